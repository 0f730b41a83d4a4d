// Stand-in for JEI's IIngredientManager, with the host's list-backed implementation.
package mezz.jei.api.runtime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import mezz.jei.api.ingredients.IIngredientType;

public interface IIngredientManager {
    <V> Collection<V> getAllIngredients(IIngredientType<V> type);

    <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients);

    /** The ingredient list the host fills and shows. */
    final class ListIngredientManager implements IIngredientManager {
        private final List<Object> ingredients;

        public ListIngredientManager(Collection<?> ingredients) { this.ingredients = new ArrayList<>(ingredients); }

        @Override
        public <V> Collection<V> getAllIngredients(IIngredientType<V> type) {
            return ingredients.stream().filter(type.getIngredientClass()::isInstance).map(i -> (V) i).toList();
        }

        /**
         * This stub ignores the type and removes equal objects of any kind; JEI removes them under
         * the given ingredient type.
         */
        @Override
        public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> removed) { ingredients.removeAll(removed); }
    }
}
