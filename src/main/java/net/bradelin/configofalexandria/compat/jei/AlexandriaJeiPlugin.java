/*
 * Hides disabled items from JEI's ingredient list. JEI finds the plugin through the JeiPlugin
 * annotation and tells it apart by a UID under the mod id. The filter runs only when
 * onRuntimeAvailable is called, and it uses the snapshot held at that moment.
 */
package net.bradelin.configofalexandria.compat.jei;

import com.mojang.logging.LogUtils;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.bradelin.configofalexandria.ConfigOfAlexandria;
import net.bradelin.configofalexandria.data.AlexandriaData;
import net.bradelin.configofalexandria.data.AlexandriaSnapshot;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Alexandria's optional JEI plugin. Once the runtime is available, it reads the
 * {@link AlexandriaData} snapshot and removes every disabled item stack from
 * the ingredient list.
 */
@JeiPlugin
public final class AlexandriaJeiPlugin implements IModPlugin {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath(
            ConfigOfAlexandria.MOD_ID, "item_visibility");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        AlexandriaSnapshot snapshot = AlexandriaData.get();
        // When nothing is disabled, the full ingredient list is never scanned.
        if (!snapshot.hasDisabledItems()) return;
        IIngredientManager ingredients = runtime.getIngredientManager();
        // The filter tests the stack's item rather than the stack, so every listed variant of a
        // disabled item is removed.
        List<ItemStack> hide = ingredients.getAllIngredients(VanillaTypes.ITEM_STACK).stream()
                .filter(stack -> snapshot.isDisabled(stack.m_41720_()))
                .toList();
        // If no listed stack matches, for example because the disabled items never reached JEI,
        // nothing is removed and nothing is logged.
        if (!hide.isEmpty()) {
            ingredients.removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, hide);
            LOGGER.info("JEI: hid {} disabled item stack(s)", hide.size());
        }
    }
}
