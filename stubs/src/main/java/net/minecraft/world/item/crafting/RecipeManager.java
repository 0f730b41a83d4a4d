// Stand-in for Minecraft's RecipeManager: crafting recipes read from datapack JSON.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class RecipeManager {
    private Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();

    public Collection<Recipe<?>> m_44051_() { return List.copyOf(recipes.values()); }

    public void m_44024_(Iterable<Recipe<?>> kept) {
        Map<ResourceLocation, Recipe<?>> replaced = new LinkedHashMap<>();
        // A repeated id silently replaces the earlier recipe, where the game throws.
        kept.forEach(recipe -> replaced.put(recipe.m_6423_(), recipe));
        recipes = replaced;
    }

    public Recipe<?> byId(ResourceLocation id) { return recipes.get(id); }

    /** Reads every recipes/*.json of the datapacks; a recipe with an unknown item is skipped. */
    public void apply(Map<ResourceLocation, JsonElement> files) {
        Map<ResourceLocation, Recipe<?>> read = new LinkedHashMap<>();
        files.forEach((id, json) -> {
            try {
                JsonObject object = json.getAsJsonObject();
                NonNullList<Ingredient> ingredients = new NonNullList<>();
                // Every file is read as crafting, with its type and any Forge conditions ignored;
                // smelting and special recipes lack ingredients, fail and are skipped, unlike in
                // the game.
                if (object.has("key")) {
                    JsonObject key = object.getAsJsonObject("key");
                    for (JsonElement row : object.getAsJsonArray("pattern")) {
                        for (char c : row.getAsString().toCharArray()) {
                            // Rows stay as written, whereas the game trims empty edge rows and
                            // columns.
                            ingredients.add(c == ' ' ? new Ingredient(List.of(), List.of()) : ingredient(key.get(String.valueOf(c))));
                        }
                    }
                } else {
                    object.getAsJsonArray("ingredients").forEach(element -> ingredients.add(ingredient(element)));
                }
                JsonObject result = object.getAsJsonObject("result");
                int count = result.has("count") ? result.get("count").getAsInt() : 1;
                read.put(id, new CraftingRecipe(id, ingredients, new ItemStack(item(result.get("item").getAsString()), count)));
            } catch (RuntimeException e) {
                System.err.println("Parsing error loading recipe " + id + ": " + e.getMessage());
            }
        });
        recipes = read;
    }

    private static Ingredient ingredient(JsonElement json) {
        List<Item> items = new ArrayList<>();
        List<ResourceLocation> tags = new ArrayList<>();
        for (JsonElement option : json.isJsonArray() ? json.getAsJsonArray() : List.of(json)) {
            JsonObject object = option.getAsJsonObject();
            if (object.has("tag")) tags.add(new ResourceLocation(object.get("tag").getAsString()));
            else items.add(item(object.get("item").getAsString()));
        }
        return new Ingredient(items, tags);
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.f_257033_.getValue(new ResourceLocation(id));
        if (item == null) throw new IllegalArgumentException("Unknown item '" + id + "'");
        return item;
    }
}
