/*
 * Injects at the return of three ForgeHooks statics. Attribute modifiers for a stack and slot are
 * always replaced by whatever ItemAttributeHandler.apply makes of the computed result. Living
 * drops and modified loot lists are filtered in place against the current snapshot, keyed by each
 * stack's m_41720_() value. Both filters skip the scan when the snapshot has no disabled items,
 * and neither changes the hooked method's return value.
 */
package net.bradelin.configofalexandria.mixin;

import com.google.common.collect.Multimap;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collection;

import net.bradelin.configofalexandria.data.AlexandriaData;
import net.bradelin.configofalexandria.data.AlexandriaSnapshot;
import net.bradelin.configofalexandria.event.ItemAttributeHandler;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.ForgeHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks into ForgeHooks to apply configured attribute changes to item attribute modifiers,
 * and to strip configured-disabled items from non-player entity drops and from modified loot.
 */
@Mixin(value = ForgeHooks.class, remap = false)
public abstract class ForgeHooksMixin {
    /**
     * Every call's result is passed through ItemAttributeHandler.apply and replaced by what it
     * returns, so the configured change sits on top of whatever ForgeHooks computed for that stack
     * and slot.
     */
    @Inject(method = "getAttributeModifiers", at = @At("RETURN"), cancellable = true)
    private static void alexandria$attributes(final ItemStack stack, final EquipmentSlot slot,
                                              final Multimap<Attribute, AttributeModifier> original,
                                              final CallbackInfoReturnable<Multimap<Attribute, AttributeModifier>> cir) {
        cir.setReturnValue(ItemAttributeHandler.apply(stack, slot, cir.getReturnValue()));
    }

    @Inject(method = "onLivingDrops", at = @At("RETURN"))
    private static void alexandria$drops(final LivingEntity entity, final DamageSource source,
                                         final Collection<ItemEntity> drops, final int looting,
                                         final boolean recentlyHit,
                                         final CallbackInfoReturnable<Boolean> cir) {
        // Player drops are left untouched.
        if (entity instanceof Player) {
            return;
        }
        // This runs after ForgeHooks has finished, so the drops collection it was given is mutated
        // directly. For each entity, the m_41720_() value of its m_32055_() stack decides whether
        // it is removed.
        final AlexandriaSnapshot snapshot = AlexandriaData.get();
        if (snapshot.hasDisabledItems()) {
            drops.removeIf(drop -> snapshot.isDisabled(drop.m_32055_().m_41720_()));
        }
    }

    /**
     * The full descriptor pins the three-argument modifyLoot overload. The returned list is edited
     * in place rather than replaced, which relies on the returned ObjectArrayList being mutable.
     */
    @Inject(method = "modifyLoot(Lnet/minecraft/resources/ResourceLocation;Lit/unimi/dsi/fastutil/objects/ObjectArrayList;Lnet/minecraft/world/level/storage/loot/LootContext;)Lit/unimi/dsi/fastutil/objects/ObjectArrayList;",
            at = @At("RETURN"))
    private static void alexandria$loot(final ResourceLocation table,
                                        final ObjectArrayList<ItemStack> original,
                                        final LootContext context,
                                        final CallbackInfoReturnable<ObjectArrayList<ItemStack>> cir) {
        final AlexandriaSnapshot snapshot = AlexandriaData.get();
        if (snapshot.hasDisabledItems()) {
            cir.getReturnValue().removeIf(stack -> snapshot.isDisabled(stack.m_41720_()));
        }
    }
}
