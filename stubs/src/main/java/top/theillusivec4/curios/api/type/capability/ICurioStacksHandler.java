// Stand-in for the Curios API's ICurioStacksHandler: stacks and render switches of one slot type.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.core.NonNullList;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();
    NonNullList<Boolean> getRenders();
}
