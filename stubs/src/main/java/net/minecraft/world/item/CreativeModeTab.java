// Stand-in for Minecraft's CreativeModeTab: contents built by a generator through buildContents.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.flag.FeatureFlagSet;

public class CreativeModeTab {
    private final Type type;
    private final BiConsumer<ItemDisplayParameters, List<ItemStack>> generator;
    private Collection<ItemStack> f_243839_ = new ArrayList<>();
    private Set<ItemStack> f_243841_ = new LinkedHashSet<>();
    private int searchTreeRebuilds;

    public CreativeModeTab(Type type, BiConsumer<ItemDisplayParameters, List<ItemStack>> generator) {
        this.type = type;
        this.generator = generator;
    }

    public Type m_257962_() { return type; }

    public void m_269498_(ItemDisplayParameters parameters) {
        List<ItemStack> output = new ArrayList<>();
        // Every generated stack goes to both the tab and its search list; Minecraft's output lets
        // each stack choose where it is shown.
        generator.accept(parameters, output);
        f_243839_ = new ArrayList<>(output);
        f_243841_ = new LinkedHashSet<>(output);
        m_257466_();
    }

    /** Rebuilds the search tree from the search contents. */
    public void m_257466_() { searchTreeRebuilds++; }

    public Collection<ItemStack> getDisplayItems() { return f_243839_; }
    public Set<ItemStack> getSearchTabDisplayItems() { return f_243841_; }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions, RegistryAccess holders) {}

    public enum Type { CATEGORY, INVENTORY, HOTBAR, SEARCH }
}
