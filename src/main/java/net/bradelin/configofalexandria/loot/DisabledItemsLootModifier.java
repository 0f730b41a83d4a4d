/*
 * Removes stacks in place from the list Forge passes in, checking each stack's m_41720_() value
 * against a snapshot read from AlexandriaData once per call, then returns that same list. The
 * memoized codec is the supplier AlexandriaLootModifiers registers, so the registry and codec()
 * share one instance.
 */
package net.bradelin.configofalexandria.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.bradelin.configofalexandria.data.AlexandriaData;
import net.bradelin.configofalexandria.data.AlexandriaSnapshot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/**
 * Strips configured-disabled items from generated loot. The codec carries only the
 * standard loot modifier conditions.
 */
public final class DisabledItemsLootModifier extends LootModifier {
    /**
     * Built on the first get and reused afterwards; codecStart reads the loot conditions, and the
     * constructor reference turns them into a modifier.
     */
    public static final Supplier<Codec<DisabledItemsLootModifier>> CODEC =
            Suppliers.memoize(() ->
                    RecordCodecBuilder.create(instance ->
                            codecStart(instance).apply(instance, DisabledItemsLootModifier::new)));

    public DisabledItemsLootModifier(final LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(final ObjectArrayList<ItemStack> generatedLoot,
                                                 final LootContext context) {
        // Read once so every stack in this list is checked against the same snapshot; when the
        // snapshot has no disabled items, the list comes back untouched without a scan.
        final AlexandriaSnapshot snapshot = AlexandriaData.get();
        if (snapshot.hasDisabledItems()) {
            generatedLoot.removeIf(stack -> snapshot.isDisabled(stack.m_41720_()));
        }
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
