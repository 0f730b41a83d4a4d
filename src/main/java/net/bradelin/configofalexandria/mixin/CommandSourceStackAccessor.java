/*
 * Mixin accessor that reads the CommandSource held in a CommandSourceStack's source field, exposed
 * as alexandria$replyRecipient.
 */
package net.bradelin.configofalexandria.mixin;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CommandSourceStack.class)
public interface CommandSourceStackAccessor {
    @Accessor("source")
    CommandSource alexandria$replyRecipient();
}
