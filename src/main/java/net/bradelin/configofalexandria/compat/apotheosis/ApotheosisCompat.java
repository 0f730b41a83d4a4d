package net.bradelin.configofalexandria.compat.apotheosis;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Reflection bridge to Apotheosis's loot categories (dev.shadowsoffire.*) — no
 * compile-time co-dependency, and a changed API fails loudly. The lookup
 * classes are touched only once Apotheosis is confirmed present.
 */
public final class ApotheosisCompat {

    /** True on this thread while {@link #defaultCategory} reads an item's own
     *  Apotheosis category. */
    private static final ThreadLocal<Boolean> READING_DEFAULT = ThreadLocal.withInitial(() -> false);

    // Resolved once, reflectively, on first use.
    private static Method forItem;        // LootCategory.forItem(ItemStack)
    private static Method getName;        // LootCategory#getName()
    private static Map<String, ?> categories; // LootCategory.BY_ID

    private ApotheosisCompat() {}

    public static boolean isLoaded() {
        return ModList.get() != null && ModList.get().isLoaded("apotheosis");
    }

    /** One reflective resolve of the LootCategory API, shared by every query. */
    private static synchronized boolean ready() {
        // Checked before any class lookup, so Class.forName is never reached without Apotheosis
        // and callers get empty results instead.
        if (!isLoaded()) return false;
        // The map doubles as the "resolved" flag and is assigned last, so a failed resolve leaves
        // it null and the next call tries again and throws again.
        if (categories != null) return true;
        try {
            Class<?> lootCategory = Class.forName("dev.shadowsoffire.apotheosis.adventure.loot.LootCategory");
            forItem = lootCategory.getMethod("forItem", ItemStack.class);
            getName = lootCategory.getMethod("getName");
            categories = (Map<String, ?>) lootCategory.getField("BY_ID").get(null);
            return true;
        } catch (ReflectiveOperationException | LinkageError e) {
            // A renamed class, method or field propagates to the caller as this exception rather
            // than degrading to "no categories".
            throw new IllegalStateException("This Apotheosis version does not expose the supported loot categories", e);
        }
    }

    /** Every category name the installed Apotheosis build declares (sorted). Empty when
     *  Apotheosis is absent. */
    public static List<String> categoryNames() {
        if (!ready()) return List.of();
        // A sorted, unmodifiable copy; later changes to the Apotheosis map do not show through.
        return categories.keySet().stream().sorted().toList();
    }

    @Nullable
    public static Object category(String name) {
        if (!ready()) return null;
        // Null for a name Apotheosis does not declare.
        return categories.get(name);
    }

    /** True while {@link #defaultCategory} is deriving the item's own category. */
    public static boolean readingDefault() {
        return READING_DEFAULT.get();
    }

    /** The Apotheosis category the item falls into by default; empty when unknown. */
    public static String defaultCategory(Item item) {
        // Outside the try: an unsupported Apotheosis version throws from ready() instead of
        // returning "".
        if (!ready()) return "";
        // The previous value is kept so a nested call restores "true" on exit instead of clearing
        // the flag for its caller.
        boolean before = READING_DEFAULT.get();
        READING_DEFAULT.set(true);
        try {
            ItemStack stack = item.m_7968_();
            if (stack.m_41619_() || stack.m_41720_() != item) stack = new ItemStack(item);
            // forItem is static, hence the null receiver; if it returns null, getName.invoke
            // throws NullPointerException, which the catch turns into "".
            return (String) getName.invoke(forItem.invoke(null, stack));
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Any failure falls back to no category.
            LogUtils.getLogger().warn("Could not read Apotheosis category of {}: {}", item, e.toString());
            return "";
        } finally {
            // Runs on every exit path, including failures.
            READING_DEFAULT.set(before);
        }
    }
}
