package net.bradelin.configofalexandria.config;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * One resolved item entry. {@code displayName} and {@code attributes} are {@code null} when the entry carries
 * no customization, so unconfigured items stay untouched. A non-null, empty {@code attributes} list means
 * "remove all attributes".
 */
public record ItemEntry(ResourceLocation id, Item item, String sourceFile, boolean disabled, @Nullable String displayName,
                        @Nullable List<AttributeEntry> attributes, @Nullable List<ResourceLocation> tags,
                        @Nullable String apotheosisTag) {

    /* Entry without tag or Apotheosis category overrides. */
    public ItemEntry(ResourceLocation id, Item item, String sourceFile, boolean disabled,
                     @Nullable String displayName, @Nullable List<AttributeEntry> attributes) {
        // Null tags and apotheosisTag mean no override, so game defaults apply, as with a missing
        // field in the file.
        this(id, item, sourceFile, disabled, displayName, attributes, null, null);
    }

    @Nullable
    public String displayName() {
        return displayName;
    }

    @Nullable
    public List<AttributeEntry> attributes() {
        return attributes;
    }

    @Nullable
    public List<ResourceLocation> tags() {
        return tags;
    }

    @Nullable
    public String apotheosisTag() {
        return apotheosisTag;
    }
}
