// Stand-in for Minecraft's CreativeModeTabs: two category tabs over the registered items and the search tab.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    public static final CreativeModeTab COMBAT = BuiltInRegistries.f_279662_.register(new ResourceLocation("combat"),
            new CreativeModeTab(CreativeModeTab.Type.CATEGORY, (parameters, output) -> BuiltInRegistries.f_257033_.forEach(item -> {
                if (!item.kind().isEmpty()) output.add(new ItemStack(item));
            })));
    public static final CreativeModeTab INGREDIENTS = BuiltInRegistries.f_279662_.register(new ResourceLocation("ingredients"),
            new CreativeModeTab(CreativeModeTab.Type.CATEGORY, (parameters, output) -> BuiltInRegistries.f_257033_.forEach(item -> {
                if (item.kind().isEmpty() && item != Items.f_41852_) output.add(new ItemStack(item));
            })));
    public static final CreativeModeTab SEARCH = BuiltInRegistries.f_279662_.register(new ResourceLocation("search"),
            new CreativeModeTab(CreativeModeTab.Type.SEARCH, (parameters, output) -> {
                // Only these two tabs feed search here; Minecraft's search tab gathers the search
                // items of every category tab.
                output.addAll(COMBAT.getSearchTabDisplayItems());
                output.addAll(INGREDIENTS.getSearchTabDisplayItems());
            }));
}
