/*
 * Removes recipes that disabled items make unusable from the server recipe list.
 * onAddReloadListeners remembers each new recipe manager, and onTagsUpdated captures that
 * manager's full list and filters it. applyAtServerStart does the same for the startup manager,
 * and refilter reruns the filter on demand. All these paths share static state: the tracked
 * manager, its unfiltered baseline, the last removal count and the uninspectable ids, and
 * onServerStopped resets all of it.
 */
package net.bradelin.configofalexandria.event;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.bradelin.configofalexandria.data.AlexandriaData;
import net.bradelin.configofalexandria.data.AlexandriaSnapshot;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Enforces {@code disabled_items} on the server: removes every recipe that produces a disabled
 * item or has an ingredient whose options are all disabled. Recipes that cannot be checked are
 * removed as well and remembered.
 *
 * <p>The live recipe list is rebuilt from a snapshot taken after each datapack load, so a config
 * change can both remove and restore recipes. Nothing is touched while no items are disabled and
 * nothing was removed before.
 */
public final class RecipeFilter {
    private static final Logger LOGGER = LogUtils.getLogger();
    // the manager of a datapack reload in progress, picked up once its server tags are updated
    private static @Nullable RecipeManager pendingManager;
    // the manager whose recipes were captured in unfilteredRecipes
    private static @Nullable RecipeManager trackedManager;
    // filtering always starts from this list, so removals never accumulate and can be undone
    private static List<Recipe<?>> unfilteredRecipes = List.of();
    /**
     * Holds how many recipes the last apply removed. A nonzero value forces a rebuild even after
     * items are re-enabled, which restores the removed recipes.
     */
    private static int lastRemoved;
    /**
     * Ids of recipes that threw while being checked, kept in the order they were found.
     */
    private static final Set<String> uninspectable = new LinkedHashSet<>();

    private RecipeFilter() {
    }

    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // The manager is not filtered yet; onTagsUpdated picks it up after the SERVER_DATA_LOAD
        // tag update.
        pendingManager = event.getServerResources().m_206887_();
    }

    /** Filters the reloaded recipes once the server data load has updated the tags. */
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        // The pending manager is consumed once, so a second tag update cannot recapture an already
        // filtered list as the baseline.
        if (event.getUpdateCause() != TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD || pendingManager == null) {
            return;
        }
        track(pendingManager);
        pendingManager = null;
        apply(event.getRegistryAccess());
    }

    /** Applies the initial config to this world's startup recipe manager. */
    public static void applyAtServerStart(MinecraftServer server) {
        // A manager that is already tracked keeps its baseline, because recapturing it after
        // filtering would make the removals permanent.
        if (server.m_129894_() != trackedManager) {
            track(server.m_129894_());
        }
        apply(server.m_206579_());
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        pendingManager = null;
        trackedManager = null;
        unfilteredRecipes = List.of();
        lastRemoved = 0;
        uninspectable.clear();
    }

    /**
     * Recomputes the recipe list from the captured baseline, then resends the recipes to online
     * players. Returns how many recipes were removed.
     */
    public static int refilter(MinecraftServer server) {
        // A different manager may already hold a filtered list, so the baseline captured from it
        // cannot bring back recipes removed earlier.
        RecipeManager manager = server.m_129894_();
        if (manager != trackedManager) {
            LOGGER.warn("Recipe manager changed without a data reload; recipes removed earlier can only return after /reload");
            track(manager);
        }
        apply(server.m_206579_());
        server.m_6846_().m_11315_();
        return lastRemoved;
    }

    public static int removedCount() {
        return lastRemoved;
    }

    public static List<String> uninspectableRecipes() {
        return List.copyOf(uninspectable);
    }

    private static void track(RecipeManager manager) {
        trackedManager = manager;
        // The list is copied, so later replacements of the manager's recipes leave the baseline
        // unchanged, and the removal count restarts for it.
        unfilteredRecipes = List.copyOf(manager.m_44051_());
        lastRemoved = 0;
    }

    private static void apply(RegistryAccess registryAccess) {
        if (trackedManager == null) {
            return;
        }
        AlexandriaSnapshot snapshot = AlexandriaData.get();
        uninspectable.clear();
        // With nothing disabled and nothing removed before, the manager already holds the full
        // baseline, so the rebuild is skipped.
        if (!snapshot.hasDisabledItems() && lastRemoved == 0) {
            return;
        }
        long start = System.nanoTime();
        List<Recipe<?>> kept = new ArrayList<>(unfilteredRecipes.size());
        for (Recipe<?> recipe : unfilteredRecipes) {
            if (!isAffected(recipe, registryAccess, snapshot)) {
                kept.add(recipe);
            }
        }
        // Example: a baseline of 1200 recipes with 1150 kept gives lastRemoved 50.
        trackedManager.m_44024_(kept);
        lastRemoved = unfilteredRecipes.size() - kept.size();
        LOGGER.info("Removed {} recipe(s) for disabled items ({} ms)", lastRemoved, (System.nanoTime() - start) / 1_000_000);
    }

    /**
     * A recipe is affected when its result is disabled, or when some checked ingredient offers
     * only disabled items. Ingredients for which m_43947_ holds, and ingredients with no options,
     * are skipped.
     */
    static boolean isAffected(Recipe<?> recipe, RegistryAccess registryAccess, AlexandriaSnapshot snapshot) {
        if (!snapshot.hasDisabledItems()) {
            return false;
        }
        try {
            ItemStack result = recipe.m_8043_(registryAccess);
            if (result != null && !result.m_41619_() && snapshot.isDisabled(result.m_41720_())) {
                return true;
            }
            for (Ingredient ingredient : recipe.m_7527_()) {
                if (ingredient.m_43947_()) {
                    continue;
                }
                ItemStack[] options = ingredient.m_43908_();
                if (options.length == 0) {
                    continue;
                }
                // Example: an ingredient with options A and B where only A is disabled finds B
                // enabled, so the recipe stays; if both are disabled, the recipe is removed.
                boolean anyEnabled = false;
                for (ItemStack option : options) {
                    if (!snapshot.isDisabled(option.m_41720_())) {
                        anyEnabled = true;
                        break;
                    }
                }
                if (!anyEnabled) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException e) {
            // Any runtime failure during the check counts as affected, and the recipe id is
            // recorded for the login warning.
            String id = String.valueOf(recipe.m_6423_());
            uninspectable.add(id);
            LOGGER.warn("Removed recipe {} because it could not be checked for disabled items: {}", id, e.toString());
            return true;
        }
    }
}
