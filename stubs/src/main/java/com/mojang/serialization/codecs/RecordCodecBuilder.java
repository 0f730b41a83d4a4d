// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec over named JSON fields.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;
import java.util.function.Function;

public final class RecordCodecBuilder<O> implements Codec<O> {
    private final Function<JsonElement, O> decoder;

    private RecordCodecBuilder(Function<JsonElement, O> decoder) { this.decoder = decoder; }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O>> builder) {
        return builder.apply(new Instance<>());
    }

    @Override public O decode(JsonElement json) { return decoder.apply(json); }

    public static final class Instance<O> {}

    /** One field of the record, read by its own codec. */
    public record Field<F>(String name, Codec<F> codec) {
        public <O> RecordCodecBuilder<O> apply(Instance<O> instance, Function<F, O> constructor) {
            return new RecordCodecBuilder<>(json -> {
                // A missing key throws JsonParseException; DataFixerUpper codecs return an error
                // DataResult instead of throwing.
                if (!json.isJsonObject() || !json.getAsJsonObject().has(name)) throw new JsonParseException("No key " + name + " in " + json);
                return constructor.apply(codec.decode(json.getAsJsonObject().get(name)));
            });
        }
    }
}
