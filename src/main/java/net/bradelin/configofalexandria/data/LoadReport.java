/*
 * Holds the counts, problem messages and elapsed milliseconds of one config load, and formats a
 * one-line summary from five of the counts.
 */
package net.bradelin.configofalexandria.data;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** Totals from a config load, for the summary shown after a reload. */
public record LoadReport(
        int files,
        int entries,
        int disabled,
        int renamed,
        int attributeOverrides,
        int unknownItems,
        int itemsWithoutEntry,
        int outdated,
        List<ResourceLocation> editedButChanged,
        List<String> problems,
        long millis)
{
    public String summary()
    {
        // Example: 12 entries from 3 files with 1 disabled, 2 renamed and 0 overrides gives "12
        // entries from 3 files: 1 disabled, 2 renamed, 0 attribute override(s)".
        return String.format("%d entries from %d files: %d disabled, %d renamed, %d attribute override(s)", this.entries, this.files, this.disabled, this.renamed, this.attributeOverrides);
    }
}
