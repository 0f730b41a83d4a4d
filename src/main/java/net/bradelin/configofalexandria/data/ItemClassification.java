package net.bradelin.configofalexandria.data;

import java.util.HashSet;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * How the game classified one item: its tags and its Apotheosis category.
 */
public record ItemClassification(@Nullable List<ResourceLocation> tags, @Nullable String apotheosisTag) {
	/** Order-insensitive; false when either side is missing */
	public static boolean sameTags(List<ResourceLocation> a, List<ResourceLocation> b) {
		// Duplicates and order are ignored: [a, b, a] equals [b, a].
		return a != null && b != null && new HashSet<>(a).equals(new HashSet<>(b));
	}

	/**
	 * Whether the configured tags differ both from the item's tags now and from what was
	 * recorded for the entry.
	 * 
	 * @param configured the tags the configuration currently names, or {@code null} when it
	 *                   names none
	 * @param recorded   what was recorded for the entry, or {@code null} when nothing was
	 * @param present    the tags the item actually holds now
	 */
	public static boolean overridesTags(
			@Nullable List<ResourceLocation> configured,
			@Nullable List<ResourceLocation> recorded, List<ResourceLocation> present) {
		// With recorded null, sameTags is false, so only the present tags decide. A configured
		// empty list counts as an override unless the item holds no tags.
		return configured != null && !sameTags(configured, present) && !sameTags(configured, recorded);
	}

	/**
	 * Whether a configured category has to be applied.
	 *
	 * <p>Compared against {@code recorded} when there is one, otherwise against {@code current}.
	 * 
	 * @param configured the category the configuration currently names, or {@code null} when it
	 *                   names none
	 * @param recorded   what was recorded for the entry, or {@code null} when nothing was
	 * @param current    the category in force for this entry now
	 */
	public static boolean overridesCategory(@Nullable String configured, @Nullable String recorded, String current) {
		// A blank or missing name stands for no category, so nothing is applied.
		if (configured == null || configured.isBlank()) return false;
		return recorded != null ? !configured.equals(recorded) : !configured.equals(current);
	}
}
