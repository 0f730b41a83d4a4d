package net.bradelin.configofalexandria.data;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.bradelin.configofalexandria.compat.curios.CuriosCompat;
import net.bradelin.configofalexandria.event.TradeFilter;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Snapshot swap with live-entity attribute reconciliation.
 *
 * <p>Equipment and Curios modifiers are removed from every living entity before
 * the new snapshot is built and applied again afterwards, so attribute values
 * follow the new configuration.</p>
 */
public final class AlexandriaData {
    /**
     * Volatile so that other threads see a newly published snapshot without locking.
     */
    private static volatile AlexandriaSnapshot current = AlexandriaSnapshot.EMPTY;

    private AlexandriaData() {}

    public static AlexandriaSnapshot get() {
        return current;
    }

    public static void install(AlexandriaSnapshot next, @Nullable MinecraftServer server) {
        install(() -> next, server);
    }

    /**
     * Build and publish a snapshot. The factory runs while the old snapshot is
     * still current; if it fails, the old modifiers are restored and the failure
     * is rethrown.
     */
    public static void install(Supplier<AlexandriaSnapshot> factory, @Nullable MinecraftServer server) {
        // With no server there is nothing to strip or reapply. If the factory throws, current is
        // left unchanged.
        if (server == null) { // no live entities to reconcile
            current = factory.get();
            return;
        }

        List<LivingEntity> holders = new ArrayList<>();
        server.m_129785_().forEach(level -> level.m_8583_().forEach(entity -> {
            if (entity instanceof LivingEntity living) holders.add(living);
        }));

        // Strip the modifiers of the current snapshot before building the next one.
        for (LivingEntity living : holders) {
            // Removal must run while the old snapshot is still current, so the same modifiers that
            // were applied are the ones removed.
            forEachEquipped(living, (slot, stack) -> living.m_21204_().m_22161_(stack.m_41638_(slot)));
            CuriosCompat.removeWornModifiers(living);
        }
        try {
            AlexandriaSnapshot next = factory.get();
            // Runs before the swap with both snapshots. If it throws, current still holds the old
            // snapshot and the rollback below applies.
            TradeFilter.onReload(server, current, next);
            current = next;
        } catch (RuntimeException | Error e) {
            // Reapply the modifiers of the unchanged old snapshot.
            for (LivingEntity living : holders) {
                forEachEquipped(living, (slot, stack) -> living.m_21204_().m_22178_(stack.m_41638_(slot)));
                CuriosCompat.addWornModifiers(living);
            }
            // Rethrown only after the old modifiers are restored, so entities are never left
            // stripped.
            throw e;
        }

        for (LivingEntity living : holders) {
            forEachEquipped(living, (slot, stack) -> living.m_21204_().m_22178_(stack.m_41638_(slot)));
            CuriosCompat.addWornModifiers(living);
            if (living.m_21223_() > living.m_21233_()) living.m_21153_(living.m_21233_());
        }
    }

    /**
     * Only resets the reference. Modifiers on live entities are neither removed nor reapplied.
     */
    public static void clear() {
        current = AlexandriaSnapshot.EMPTY;
    }

    private static void forEachEquipped(LivingEntity living, BiConsumer<net.minecraft.world.entity.EquipmentSlot, ItemStack> action) {
        for (var slot : net.minecraft.world.entity.EquipmentSlot.values()) {
            ItemStack stack = living.m_6844_(slot);
            if (!stack.m_41619_()) action.accept(slot, stack);
        }
    }
}
