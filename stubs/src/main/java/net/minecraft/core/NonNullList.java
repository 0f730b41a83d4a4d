// Stand-in for Minecraft's NonNullList.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Accepts null here; Minecraft's NonNullList rejects it.
 */
public class NonNullList<E> extends ArrayList<E> {
    public NonNullList() {}
    public NonNullList(Collection<? extends E> values) { super(values); }
}
