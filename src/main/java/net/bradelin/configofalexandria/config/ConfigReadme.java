/*
 * Keeps the user-facing Markdown README for the configuration folder as one string constant, and
 * the class does nothing beyond exposing it. The text documents item entry fields, mob entries,
 * the rules for edits and errors, the dev chat list and the commands. Some of its statements must
 * stay consistent with code elsewhere in this package, such as the 32,767-character display name
 * limit in DisplayNames and the empty default player list written by DevTeamConfig.
 */
package net.bradelin.configofalexandria.config;

/**
 * Contents of the README kept beside the generated config files.
 */
final class ConfigReadme {
    /**
     * A Java text block: the indentation shared by all lines is removed, so headings, list items
     * and code fences start at column zero, and blank lines stay empty. The closing delimiter sits
     * on its own line, so the string ends with a newline. Backticks and double quotes need no
     * escaping here, but a backslash or a run of three double quotes would. Example values must
     * still pass the checks in DevTeamConfig; for instance, YourPlayerName is 14 letters and fits
     * the 1-to-16 letters, digits or underscores rule for names.
     */
    static final String TEXT = """
            # The Config of Alexandria

            Every item from every installed mod has an entry in the `items` folder, in the file of the mod that adds it
            (`items/minecraft.json`, `items/create.json`, ...), with no exception. Under each item that has attributes you'll
            find them, ready to edit - including the attributes Curios items (rings, necklaces, belts, ...) give
            in their Curios slots.
            Edit the values, save the file, then run `/alexandria reload` in game (the vanilla `/reload` works
            too). No restart needed.

            Older item JSON files beside this README move into `items` automatically without changing their contents.
            If a different file with the same name already exists there, both are kept; the older root file gets a
            `.legacy-1.json` name. Duplicate item entries are reported so you can choose which settings to keep.
            Mob configs stay in `entities`, the dev list in `settings`, and references and `.cache` stay beside this README.

            The files are created the first time a world or server starts. New registered items receive entries
            automatically at later world starts. Existing entries are never changed at world start or on reload:
            only `/alexandria regenerate` (attributes) and `/alexandria regenerate tags` (tag lists, Apotheosis
            types and `TAGS.md`) update them, from what the running game reports at that moment. Your edited
            settings are preserved and still apply on load.

            If your pack generates item stats with scripts (for example KubeJS writing data pack or config files
            that other mods read), those stats usually only take effect after the next reload. Make sure they are
            in effect - run `/reload` once after they change - before running a regenerate command, so the files
            record the stats players actually get.

            Saved originals ending in `.bak` are kept in the `backups` folder, separate from active item files.
            Older backups beside the item files are moved there automatically. Backups are optional copies you
            can keep for restoring earlier settings; they are not loaded as item configs.

            This README, `ATTRIBUTES.md`, `TAGS.md` and the `.cache` folder are maintained by Alexandria; don't edit them.
            Ship the `.cache` folder with the configs: it records what was generated, which is how Alexandria
            tells your edits apart from defaults that a mod update changed.

            ## An entry

            ```json
            "minecraft:diamond_sword": {
              "disabled": false,
              "display_name": "",
              "apotheosis_tag": "sword",
              "tags": ["minecraft:swords", "forge:tools/swords"],
              "attributes": [
                { "attribute": "minecraft:generic.attack_damage", "amount": 6.0, "operation": "addition", "slot": "mainhand" },
                { "attribute": "minecraft:generic.attack_speed", "amount": -2.4, "operation": "addition", "slot": "mainhand" }
              ]
            }
            ```

            ### disabled
            `true` turns the item off:
            - hidden from JEI and the creative menu
            - every inspectable recipe that makes it is removed, plus recipes that can only be made with disabled
              items; recipes that throw an error during inspection are removed and reported while restrictions
              are active, rather than silently bypassing them
            - it no longer appears in chest loot, mob drops, block drops, fishing or any other loot table
            - villagers and wandering traders no longer show trades that give or cost it; their original offers
              are kept, including when the world is saved, and return when the item is enabled again
            - changing item restrictions closes open trading screens and returns payment items; reopen the trader
              to see its updated offers

            ### display_name
            `""` keeps the normal name. Anything else replaces it everywhere (tooltips, hotbar, chat, JEI search).
            - Formatting codes with `&`: `"&5&lSoul Blade"` (`&0`-`&f` colours, `&l` bold, `&o` italic,
              `&n` underline, `&m` strikethrough, `&r` reset)
            - Or a JSON text component: `{"text": "Soul Blade", "color": "dark_purple", "italic": false}`
            - Items renamed in an anvil keep their anvil name.
            - Names longer than 32,767 characters (including structured text) are reported and ignored.

            ### apotheosis_tag
            Filled by `/alexandria regenerate tags` with the item's actual Apotheosis loot category, including
            categories added by other mods. New entries start with empty text, which follows the game.
            Examples include `sword`, `heavy_weapon`, `bow`, `helmet` and `none`; `TAGS.md` lists the categories
            actually available in your game. Change the value to make Apotheosis treat that item as that type.
            `""` (or no field) uses automatic detection; `"none"` explicitly excludes it from loot categories.
            This changes classification for Apotheosis systems, not an item's physical behaviour, enchantability
            or existing affixes. Without Apotheosis the field is ignored and generated as empty text.

            ### tags
            Filled by `/alexandria regenerate tags` with every item tag the item belongs to in the loaded mods
            and data packs. New entries start with `"tags": null`, which uses game defaults until you generate
            the list or write your own. Add an id to give the item that tag, or remove an id to remove that membership. For example:
            `"tags": ["minecraft:swords", "soulrend:magic_weapons"]`.
            Any valid namespaced item tag can be used, including a new custom tag. Do not include `#` in an id.
            An edited list replaces the complete list of memberships; `"tags": []` removes them all, and deleting
            the field (or setting it to `null`) restores game defaults. A typo ignores the entire list so it cannot accidentally remove tags.
            These are real item tags used by recipes, item checks and other mods, and synced through Minecraft's
            ordinary tag packets. They apply to every copy of that item, including copies that already exist.
            Block tags (such as which tool can mine a placed block) are separate and are not edited here.
            All final memberships are listed, including those inherited from other tags. Adding a tag does not
            automatically add memberships in other tags that referenced it; list each desired membership explicitly.

            Untouched tag lists and Apotheosis categories still follow changes made by mods/data packs in game.
            Only `/alexandria regenerate tags` updates their saved lists or fills missing fields. Edited values
            stay yours. The command preserves existing names, restrictions, attributes and custom values.

            An item without attributes (most blocks, for example) has no `"attributes"` list:

            ```json
            "minecraft:dirt": {
              "disabled": false,
              "display_name": "",
              "apotheosis_tag": "none",
              "tags": []
            }
            ```

            ### attributes
            Pre-filled with every attribute the item has by default: exactly what its tooltip shows, including
            attributes other mods give it and, with Curios installed, what it gives in each Curios slot it can
            be worn in. Items with no attributes have no list; add one to give them some. The values are read
            from the game, never guessed:
            - they are read after every mod has finished starting (including mods' server configs, which some
              mods take item stats from), on the item's real default stack;
            - numbers are exact, nothing is rounded: values a mod declares as `-2.4F` are written as `-2.4`, true
              doubles keep every digit (`0.0000001` stays `0.0000001`);
            - every entry written is read back and compared with the game before Alexandria reports success;
            - if an item's attributes can't be read (a broken mod), the entry gets a `"_note"` explaining why and
              no `"attributes"` list at all, rather than a guessed one.

            Change the numbers, delete lines, or add lines to give the item extra attributes. Each line has:
            - `attribute` - the attribute id, e.g. `minecraft:generic.attack_damage`, `minecraft:generic.armor`,
              `minecraft:generic.max_health`, or any modded attribute. `ATTRIBUTES.md` lists every attribute of
              every installed mod with its in-game name.
            - `amount` - the value. Weapon damage and attack speed are added to the player's base values
              (1 damage, 4 attack speed), exactly like vanilla: `6.0` shows as "7 Attack Damage".
            - `operation` (optional, default `addition`) - `addition`, `multiply_base` or `multiply_total`
              (for the multiply operations, 0.1 = +10%)
            - `slot` (optional) - where the item must be for it to apply: `mainhand`, `offhand`, `head`, `chest`,
              `legs`, `feet`, or a Curios slot such as `curios:ring` or `curios:necklace` (`ATTRIBUTES.md` lists
              every Curios slot). Leave it out and it uses where the item is normally held or worn: the armor
              slot for armor, offhand for shields, the Curios slot for a curio that fits exactly one slot type,
              otherwise mainhand.

            With Curios, `curios:<slot>` is also an attribute: it adds slots of that type while the item is worn
            (`{ "attribute": "curios:ring", "amount": 1.0, "slot": "curios:belt" }` - a belt that adds a ring
            slot). A curio's attributes apply separately in every slot it is worn in, like in Curios itself.

            Example - make the diamond sword hit harder and give +4 max health while held:

            ```json
              "attributes": [
                { "attribute": "minecraft:generic.attack_damage", "amount": 9.0, "operation": "addition", "slot": "mainhand" },
                { "attribute": "minecraft:generic.attack_speed", "amount": -2.4, "operation": "addition", "slot": "mainhand" },
                { "attribute": "minecraft:generic.max_health", "amount": 4.0 }
              ]
            ```

            How the list is applied:
            - While it matches the item's defaults, the item is left untouched.
            - As soon as you change, add or remove a line, the list REPLACES the item's default attributes, so
              what you see in the file is exactly what the item gets.
            - `"attributes": []` removes all of them.
            - Deleting the `"attributes"` line entirely goes back to the item's defaults (`/alexandria regenerate`
              writes them back in).
            - If a mod update changes an item's default attributes:
              - entries you never edited follow the game automatically, and `/alexandria regenerate` rewrites
                them to the new values (adding a list if the item gained attributes, removing it if it lost
                them all);
              - entries you edited keep your values; `/alexandria reload` lists them so you can re-check their
                balance. Delete the `"attributes"` line of such an entry to go back to the new defaults.
              - to keep what untouched entries list instead (for example after removing a script or mod that gave
                items those attributes), run `/alexandria keep`: their lists then apply as your values.
            - Extra bonuses on individual item copies are retained, including changes to a default bonus's amount.
              If a copy changes how a default bonus is applied and it cannot be separated safely, that copy keeps
              its own version of that attribute rather than a guessed replacement.
            - Items players and loaded creatures are wearing or holding update immediately on reload, including
              worn curios; no need to re-equip. Only Curios slot counts (`curios:<slot>` attributes) on items
              already worn wait until the item is next equipped, so no worn item is ever pushed out of a slot.

            ## Mobs (the `entities` folder)
            Every mob from every mod has an entry in `entities/<mod>.json`, with a switch for each way it can spawn:

            ```json
            "minecraft:zombie": {
              "display_name": "",
              "natural_spawning": true,
              "spawners": true,
              "spawn_eggs": true,
              "conversions": true,
              "babies": true
            }
            ```

            Set `display_name` to rename that kind of mob, just like items, then run `/alexandria reload`.
            Plain text, `&` colour codes and JSON text components all work. Empty text or removing the field
            restores the normal name. Existing and newly spawned mobs use the name; personal names from name tags
            and other mods still take priority. Renaming doesn't change saved mob names or despawning.
            Clients need the matching Alexandria version to show the names locally.
            Separate boss bars or labels managed by the game or other mods may keep their own names.

            - `natural_spawning` - every way not listed below: natural spawns, structures, breeding, commands, ...
            - `spawners` - monster spawners
            - `spawn_eggs` - spawn eggs
            - `conversions` - turning into this mob, such as curing a zombie villager
            - `babies` - its baby version: `false` stops baby zombies, baby piglins and so on, and for animals and
              villagers it also stops breeding. Babies already in a world are removed as they load; ones that grow
              up count as adults.
            Set one to `false` and `/alexandria reload`. Mobs of that kind already in a world are removed as they
            load, judged by how they originally spawned; they are gone even if you turn the switch back on later.
            Leaving a field out, or a typo, keeps it allowed. Players and armor stands are never listed.

            ### Mob attributes
            Each mob also lists its max health and every attribute that differs from the attribute's normal value
            (damage, speed, armor, ...), read from the game, never guessed:

            ```json
              "attributes": [
                { "attribute": "minecraft:generic.max_health", "base": 20.0 },
                { "attribute": "minecraft:generic.attack_damage", "base": 3.0 }
              ]
            ```

            - Change a `base` to change that stat for every mob of that kind, or add a line for any other attribute
              the mob has (`ATTRIBUTES.md` lists them all). Deleting a line puts that stat back to the game's value.
            - A list you never edited follows the game, exactly like item lists. Edited lists apply to new mobs as
              they spawn and to loaded mobs at once on `/alexandria reload`. Removing an edit puts them back.
            - Bonuses on top of the base still apply: mob levels, difficulty, potions, gear.
            - Values a mob rolls when it spawns (slime size, horse stats) can't be listed; an edited value replaces
              the roll, so every mob of that kind gets exactly that value.
            - A mistake in a line (an attribute the mob doesn't have, a missing number) is reported and the whole
              list is ignored until it is fixed. Mobs whose stats can't be read get a `"_note"` and no list.
            - New mobs get their list at world start; `/alexandria regenerate` lists attributes for entries that
              have none yet. New mobs get
            entries at world start and with `/alexandria regenerate`; existing entries are never changed.

            ## Rules
            - The key (`"minecraft:diamond_sword"`) decides which item an entry is for. File names are only for
              organisation, so you can move entries between files in `items`.
            - Duplicate item keys or duplicate fields in one file are errors; its last working version stays in
              use until they are fixed. Generation never writes over a file with duplicates.
            - Leave out a field to keep its default. Extra fields (e.g. `"_note": "..."`) are ignored.
            - `//` comments are allowed.
            - Mistakes never crash the game. They are written to `logs/latest.log`, listed by
              `/alexandria reload` and shown to listed dev players when they join. The broken value is ignored: an
              `"attributes"` list with any mistake in it is ignored as a whole (the item keeps its defaults, so a
              typo can never strip an attribute). A file with a JSON error keeps working with its last good
              version until it's fixed (or is skipped if it never loaded), and is never overwritten.
            - Updates rewrite only the values that change, in whatever layout the file has (including files
              re-saved or pretty-printed by other tools); formatting, order and comments elsewhere are kept. An
              untouched attributes list with a comment inside it is left alone and reported, so notes are never lost.
            - Generation checks every planned change before saving. Item files and their generated-defaults record
              are saved together; a save failure rolls earlier writes back and reports any file that could not
              be restored. Files changed by someone else during generation are not overwritten.
              Mob files and their generated-defaults record receive the same protection.
            - On a server, the server's files are used and sent to players automatically.
            - When Alexandria is installed on both ends, use the same version on server and clients.

            ## Dev chat
            `settings/dev_team.json` controls who receives Alexandria chat notices and command replies:

            ```json
            { "players": ["YourPlayerName", "00000000-0000-0000-0000-000000000001"] }
            ```

            Replace the examples with your devs' player names or UUIDs. Player names are matched without regard
            to capital letters. New installations start with an empty list. Empty or unreadable lists hide
            Alexandria chat from players; the server console still receives reports. Run `/alexandria reload`
            after editing. This list doesn't grant command permissions, and operators outside it receive no
            Alexandria notices. Item and mob settings still apply to everyone.

            ## Commands (operators, and the owner of a single-player world even without cheats)
            - `/alexandria reload` - re-read these files and apply them immediately for everyone
            - `/alexandria regenerate` - add entries for items added since the files were generated (new mods),
              list the defaults of entries that don't show them yet, and update entries you never edited whose
              attribute defaults a mod update changed. Entries you edited are never changed. Tag lists are left alone.
            - `/alexandria keep` - entries you never edited whose items changed in the game keep the attributes they
              list, as your values, instead of following the game. To move attributes another mod or script gives
              items into these files: run `/alexandria regenerate` while it is still active, remove it, restart,
              then run `/alexandria keep`.
            - `/alexandria regenerate tags` - fill missing tag lists and Apotheosis types, refresh untouched
              lists from the loaded game, and update `TAGS.md`. Your edited tags and types are kept.
            - `/alexandria verify` - check every entry against the game (every default is read again from
              scratch): how many list exactly the game's defaults, which ones are edited, outdated or unreadable.
              Changes nothing.
            - `/alexandria inspect [item]` - show how the held (or named) item is configured, including its
              current attribute lines ready to copy into a file
            """;

    /**
     * The private constructor, with the final, package-private class, means no instance can be
     * created from outside and the class serves only as the holder of TEXT.
     */
    private ConfigReadme() {}
}
