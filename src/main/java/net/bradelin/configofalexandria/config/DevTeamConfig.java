/*
 * Keeps the set of players who receive Alexandria chat notices, loaded from settings/dev_team.json
 * under the item config directory. reload() first empties the membership and creates the file with
 * an empty players list when it is absent. It then parses the file into an immutable Members
 * snapshot of lower-cased names and UUIDs, which replaces the volatile field in one assignment.
 * contains() tests a GameProfile against whichever snapshot is current, so a file that cannot be
 * read leaves nobody listed. Every problem found is logged as a warning and also returned to the
 * caller.
 */
package net.bradelin.configofalexandria.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public final class DevTeamConfig {
    /**
     * Valid player names are 1 to 16 ASCII letters, digits or underscores. A UUID never matches
     * because of its hyphens, so the name check cannot swallow an id. A 17-character name falls
     * through to the UUID check and is reported as invalid.
     */
    private static final Pattern PLAYER_NAME = Pattern.compile("[A-Za-z0-9_]{1,16}");
    // Replaced as a whole; the immutable snapshot keeps each membership test consistent.
    private static volatile Members members = new Members(Set.of(), Set.of());

    private DevTeamConfig() {}

    public static Path file() {
        // Resolved on every call, so it follows whatever ItemConfigFiles.directory() returns at
        // that moment.
        return ItemConfigFiles.directory().resolve("settings/dev_team.json");
    }

    public static List<String> reload() {
        List<String> problems = new ArrayList<>();
        // Cleared before reading, so if anything below throws, the empty snapshot stays in place
        // and nobody receives chat, which is what the reported message says.
        clear();
        try {
            // A missing file is created with an empty players list, so a new installation lists
            // nobody and the read below has a file to parse.
            if (!ItemConfigFiles.exists(file())) {
                ItemConfigFiles.writeAtomically(file(), """
                        {
                          "players": []
                        }
                        """);
            }
            // The parsed snapshot replaces the field in a single volatile write, so concurrent
            // contains() calls see either the cleared snapshot or the new one, never a partial
            // one.
            members = parse(ItemConfigFiles.readJsonObject(file()), problems);
        } catch (IOException | RuntimeException e) {
            // Catches I/O and runtime failures from creating, reading or parsing the file; members
            // stays empty from the clear() above.
            problems.add("settings/dev_team.json could not be read; Alexandria chat is hidden from players: "
                + ItemConfigFiles.describe(e));
        }
        // Each problem is logged here as well as returned, so the console receives the reports
        // even if the caller shows them nowhere.
        problems.forEach(problem -> LogUtils.getLogger().warn("[Alexandria] {}", problem));
        return problems;
    }

    public static boolean contains(GameProfile profile) {
        // The field is read once, so the whole membership test runs against one snapshot.
        return members.contains(profile);
    }

    public static void clear() {
        members = new Members(Set.of(), Set.of());
    }

    /**
     * Package-private, so the parsing rules can be exercised on a JsonObject without a file. Each
     * entry becomes a lower-cased name or a UUID, or else it is reported and skipped, so one bad
     * entry never drops the others. Duplicate names or ids collapse in the sets.
     */
    static Members parse(JsonObject json, List<String> problems) {
        Set<String> names = new HashSet<>();
        Set<UUID> ids = new HashSet<>();
        JsonElement players = json.get("players");
        // A missing field, a null value or any non-array value such as an object or a string skips
        // the loop and is reported below with an empty membership.
        if (players != null && players.isJsonArray()) {
            for (JsonElement value : players.getAsJsonArray()) {
                // Numbers, booleans, objects and nulls become the empty string. That fails both
                // checks and is reported using the element's original JSON form.
                String text = value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                    ? value.getAsString().trim() : "";
                if (PLAYER_NAME.matcher(text).matches()) {
                    // Locale.ROOT keeps lower-casing independent of the system locale, and storing
                    // lower case makes name matching case-insensitive; for example, the list entry
                    // "Alex" matches a profile named "ALEX".
                    names.add(text.toLowerCase(Locale.ROOT));
                    continue;
                }
                try {
                    UUID id = UUID.fromString(text);
                    // UUID.fromString accepts shortened groups: "1-2-3-4-5" parses but prints as
                    // 00000001-0002-0003-0004-000000000005. The round-trip comparison rejects such
                    // forms and accepts only the full canonical text, in either letter case.
                    if (!id.toString().equalsIgnoreCase(text)) {
                        throw new IllegalArgumentException();
                    }
                    ids.add(id);
                } catch (IllegalArgumentException e) {
                    problems.add("settings/dev_team.json: invalid player name or UUID " + value + "; skipped");
                }
            }
            // Set.copyOf yields unmodifiable sets, so the snapshot cannot change after it is
            // published.
            return new Members(Set.copyOf(names), Set.copyOf(ids));
        }
        problems.add("settings/dev_team.json: \"players\" must be a list of player names or UUIDs");
        return new Members(Set.of(), Set.of());
    }

    /**
     * Immutable pair of lookups; the names are already lower-cased, so only the profile's name
     * needs converting at test time.
     */
    record Members(Set<String> names, Set<UUID> ids) {
        boolean contains(GameProfile profile) {
            // && binds tighter than ||, so a profile matches by UUID or by name. The null checks
            // let a profile that carries only a name, or only an id, still be tested without an
            // exception.
            return profile.getId() != null && ids.contains(profile.getId())
                || profile.getName() != null && names.contains(profile.getName().toLowerCase(Locale.ROOT));
        }
    }
}
