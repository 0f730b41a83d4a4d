// Stand-in for Minecraft's ItemArgument: an item id looked up in the item registry.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public record ItemArgument(CommandBuildContext context) implements ArgumentType<ItemInput> {
    public static ItemArgument m_235279_(CommandBuildContext context) { return new ItemArgument(context); }

    public static <S> ItemInput m_120963_(CommandContext<S> context, String name) { return context.getArgument(name, ItemInput.class); }

    /**
     * Takes only a bare id here; Minecraft's ItemArgument also reads NBT in braces after it.
     */
    @Override
    public ItemInput parse(String word) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocation.m_135820_(word);
        Item item = id == null ? null : context.registries().m_175515_(Registries.f_256913_).getValue(id);
        if (item == null) throw new CommandSyntaxException("Unknown item '" + word + "'");
        return new ItemInput(item);
    }
}
