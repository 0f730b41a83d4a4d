// Stand-in for the Curios API's ICuriosItemHandler: a wearer's curio slots by type.
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;

public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();
}
