// Stand-in for Minecraft's ReloadableServerResources: commands, recipes, loot tables, loot modifiers and item tags of one datapack load.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.loot.LootTables;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ReloadableServerResources {
    private final Commands commands = new Commands();
    private final RecipeManager recipes = new RecipeManager();
    private LootTables lootTables;
    private Map<ResourceLocation, Collection<Holder<Item>>> itemTags = Map.of();

    public Commands m_206888_() { return commands; }
    public RecipeManager m_206887_() { return recipes; }
    public LootTables lootTables() { return lootTables; }

    /** Tags are read off the game thread, then vanilla data and every added listener apply in order on it. */
    public static CompletableFuture<ReloadableServerResources> load(ResourceManager manager, Executor background, Executor game) {
        ReloadableServerResources resources = new ReloadableServerResources();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(resources.commands.m_82094_(), new CommandBuildContext(RegistryAccess.BUILT_IN)));
        AddReloadListenerEvent event = new AddReloadListenerEvent(resources);
        MinecraftForge.EVENT_BUS.post(event);
        Registry<Item> items = BuiltInRegistries.f_257033_;
        TagLoader<Holder<Item>> tagLoader = new TagLoader<>(id -> items.m_203636_(ResourceKey.m_135785_(Registries.f_256913_, id)), "tags/items");
        CompletableFuture<Void> chain = CompletableFuture.runAsync(() -> resources.itemTags = tagLoader.m_203898_(tagLoader.load(manager)), background)
                .thenRunAsync(() -> resources.applyVanilla(manager), game);
        for (SimplePreparableReloadListener<?> listener : event.getListeners()) {
            // Each listener starts preparing only after the one before it has applied; in
            // Minecraft all listeners prepare first, and applying waits behind a shared barrier.
            chain = chain.thenCompose(v -> listener.reload(manager, background, game));
        }
        return chain.thenApply(v -> resources);
    }

    private void applyVanilla(ResourceManager manager) {
        recipes.apply(manager.listJson("recipes"));
        lootTables = new LootTables(manager.listJson("loot_tables"));
        Registry<Codec<? extends IGlobalLootModifier>> serializers = Registry.byKey(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        Map<ResourceLocation, JsonElement> modifierFiles = manager.listJson("loot_modifiers");
        List<IGlobalLootModifier> modifiers = new ArrayList<>();
        // Only the highest-priority copy of this list is read, since listJson keeps one file per
        // id; Forge merges the entries of every pack's copy and clears them when one sets replace.
        JsonElement list = modifierFiles.get(new ResourceLocation("forge", "global_loot_modifiers"));
        if (list != null) {
            for (JsonElement entry : list.getAsJsonObject().getAsJsonArray("entries")) {
                JsonElement json = modifierFiles.get(new ResourceLocation(entry.getAsString()));
                Codec<? extends IGlobalLootModifier> codec = serializers.getValue(new ResourceLocation(json.getAsJsonObject().get("type").getAsString()));
                modifiers.add(codec.decode(json));
            }
        }
        ForgeHooks.setLootModifiers(modifiers);
    }

    /** Binds the loaded item tags to the item registry and tells the game. */
    public void m_206868_() {
        Registry<Item> items = BuiltInRegistries.f_257033_;
        Map<TagKey<Item>, List<Holder<Item>>> bound = new LinkedHashMap<>();
        itemTags.forEach((id, holders) -> bound.put(TagKey.m_203882_(Registries.f_256913_, id), List.copyOf(holders)));
        items.m_203652_(bound);
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(RegistryAccess.BUILT_IN, false, false));
    }
}
