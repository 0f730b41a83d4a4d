// Stand-in for Minecraft's AttributeSupplier: the base attribute values of a kind of living entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.IdentityHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> bases;

    private AttributeSupplier(Map<Attribute, Double> bases) { this.bases = bases; }

    public Map<Attribute, Double> bases() { return bases; }
    public boolean m_22258_(Attribute attribute) { return bases.containsKey(attribute); }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, Double> bases = new IdentityHashMap<>();

        public Builder add(Attribute attribute) { return add(attribute, attribute.m_22082_()); }

        /**
         * The builder stays usable after build, unlike Minecraft's, which throws on an add after
         * build.
         */
        public Builder add(Attribute attribute, double base) {
            bases.put(attribute, base);
            return this;
        }

        public AttributeSupplier build() { return new AttributeSupplier(Map.copyOf(bases)); }
    }
}
