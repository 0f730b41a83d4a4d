/*
 * Two hooks on TagLoader.build cooperate through the alexandria$tagRules field. At the head, the
 * configured tag lists are read and each named tag gets an empty entry list if absent; at the
 * return, the same rules go with the built map to ItemTagLoading.apply. Both hooks act only when
 * alexandria$isItemRegistry passes, and the head hook must run first in each build because the
 * return hook reuses the rules it stored.
 */
package net.bradelin.configofalexandria.mixin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.bradelin.configofalexandria.config.ConfigReader;
import net.bradelin.configofalexandria.data.ItemTagLoading;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagLoader;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When item tags are built, makes sure every tag named in the configured tag lists exists
 * (empty if nothing else defines it) and then applies the configured tag lists to the
 * built item tags.
 */
@Mixin(value = TagLoader.class, priority = 1100)
public abstract class TagLoaderMixin<T> {
    @Shadow
    @Final
    private String f_13449_;

    @Shadow
    @Final
    private Function<ResourceLocation, Optional<? extends T>> f_13448_;

    @Unique
    private Map<ResourceLocation, List<ResourceLocation>> alexandria$tagRules = Map.of();

    /**
     * Both checks must pass: f_13449_ must equal tags/items, and looking up minecraft:dirt through
     * f_13448_ must give a Holder whose key is in Registries.f_256913_. An empty lookup, a
     * non-Holder value or an empty key all give false.
     */
    private boolean alexandria$isItemRegistry() {
        if (!f_13449_.equals("tags/items")) {
            return false;
        }
        // The tag loader is shared by all tag kinds, so probe a known id and check that
        // its holder belongs to the item registry.
        final Object probe = f_13448_.apply(ResourceLocation.fromNamespaceAndPath("minecraft", "dirt")).orElse(null);
        return probe instanceof Holder<?> holder
                && holder.m_203543_().map(key -> key.m_135783_(Registries.f_256913_)).orElse(false);
    }

    @ModifyVariable(method = "build(Ljava/util/Map;)Ljava/util/Map;", at = @At("HEAD"), argsOnly = true)
    private Map<ResourceLocation, List<TagLoader.EntryWithSource>> alexandria$knownGroups(
            final Map<ResourceLocation, List<TagLoader.EntryWithSource>> builders) {
        if (!alexandria$isItemRegistry()) {
            return builders;
        }

        // Copying leaves the caller's map untouched and keeps its order, with added tags at the
        // end. putIfAbsent never replaces an existing entry, so only a configured tag that nothing
        // else defines gets an empty list, which still lets it build.
        final Map<ResourceLocation, List<TagLoader.EntryWithSource>> withConfigured =
                new LinkedHashMap<>(builders);
        // Kept on this loader instance for the return hook of the same build call.
        alexandria$tagRules = ConfigReader.readTagLists();
        for (final List<ResourceLocation> tags : alexandria$tagRules.values()) {
            for (final ResourceLocation tag : tags) {
                withConfigured.putIfAbsent(tag, new ArrayList<>());
            }
        }
        return withConfigured;
    }

    @Inject(method = "build(Ljava/util/Map;)Ljava/util/Map;", at = @At("RETURN"))
    private void alexandria$itemTags(
            final Map<ResourceLocation, List<TagLoader.EntryWithSource>> builders,
            final CallbackInfoReturnable<Map<ResourceLocation, Collection<T>>> cir) {
        if (!alexandria$isItemRegistry()) {
            return;
        }

        ItemTagLoading.apply((Map) cir.getReturnValue(), alexandria$tagRules);
    }
}
