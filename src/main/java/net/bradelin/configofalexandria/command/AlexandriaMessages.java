/*
 * Gates command feedback behind one check. Each send method first calls visibleTo, which reads the
 * source's reply recipient through a mixin accessor. Output goes through unless that recipient is
 * a server player whom DevTeamConfig does not contain. Hidden messages are dropped, not queued.
 */
package net.bradelin.configofalexandria.command;

import java.util.function.Supplier;

import net.bradelin.configofalexandria.config.DevTeamConfig;
import net.bradelin.configofalexandria.mixin.CommandSourceStackAccessor;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Command feedback that is only shown to sources allowed to see it. */
public final class AlexandriaMessages {
    private AlexandriaMessages() {
    }

    /**
     * Whether command output for this source may be shown: true unless the
     * reply goes to a player who is not on the dev team.
     */
    public static boolean visibleTo(CommandSourceStack source) {
        // The check looks at whoever the reply is addressed to, read through the accessor, so any
        // non-player recipient always gets output.
        CommandSource replyRecipient = ((CommandSourceStackAccessor) source).alexandria$replyRecipient();
        return !(replyRecipient instanceof ServerPlayer recipient)
                || DevTeamConfig.contains(recipient.m_36316_());
    }

    public static void sendSystemMessage(CommandSourceStack source, Component message) {
        if (visibleTo(source)) {
            source.m_288197_(() -> message, false);
        }
    }

    /**
     * Failures are filtered the same way as successes, so a player outside the dev team sees no
     * error text either.
     */
    public static void sendFailure(CommandSourceStack source, Component message) {
        if (visibleTo(source)) {
            source.m_81352_(message);
        }
    }

    /** Sends a success message that is built on demand. */
    public static void sendSuccess(CommandSourceStack source, Supplier<Component> message) {
        if (visibleTo(source)) {
            source.m_288197_(message, false);
        }
    }
}
