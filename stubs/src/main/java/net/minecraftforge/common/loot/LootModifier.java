// Stand-in for Forge's LootModifier: conditions checked before doApply.
package net.minecraftforge.common.loot;

import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements IGlobalLootModifier {
    /** Conditions by type; the stand-in knows none, so a modifier with a condition fails to load. */
    private static final Codec<LootItemCondition[]> CONDITIONS = json -> {
        if (!json.isJsonArray()) throw new JsonParseException("conditions must be a list");
        json.getAsJsonArray().forEach(condition -> {
            throw new JsonParseException("Unknown loot condition " + condition);
        });
        return new LootItemCondition[0];
    };
    protected final LootItemCondition[] conditions;
    private final Predicate<LootContext> combined;

    protected LootModifier(LootItemCondition[] conditions) {
        this.conditions = conditions;
        Predicate<LootContext> all = context -> true;
        for (LootItemCondition condition : conditions) all = all.and(condition);
        combined = all;
    }

    protected static <T extends LootModifier> RecordCodecBuilder.Field<LootItemCondition[]> codecStart(RecordCodecBuilder.Instance<T> instance) {
        // Returns a bare field without getter, where Forge returns instance.group over the
        // conditions field.
        return new RecordCodecBuilder.Field<>("conditions", CONDITIONS);
    }

    @Override public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        return combined.test(context) ? doApply(generatedLoot, context) : generatedLoot;
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}
