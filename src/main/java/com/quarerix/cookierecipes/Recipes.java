/*
 * Holds one recipe's title, category, ingredients, directions and number, and builds recipes from
 * parsed JSON. The array form maps each element through the single-object form and skips elements
 * that are not JSON objects. Being Serializable, lists of it can be passed as intent extras, as
 * RecipesListActivity does.
 */
package com.quarerix.cookierecipes;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recipes  implements Serializable {
    final String title;
    final int category;
    final String ingredients;
    final String direction;
    final int number;

    public Recipes(String title, int category, String ingredients, String direction, int number) {
        this.title = title;
        this.category = category;
        this.ingredients = ingredients;
        this.direction = direction;
        this.number = number;
    }

    /**
     * Missing keys fall back to an empty string or 0, so a partial object still yields a recipe
     * rather than throwing.
     */
    public static Recipes fromJson(JSONObject jsonObject) {
        String title = jsonObject.optString("title", "");
        int category = jsonObject.optInt("category", 0);
        String ingredients = jsonObject.optString("ingredients", "");
        String direction = jsonObject.optString("direction", "");
        int number = jsonObject.optInt("number", 0);

        return new Recipes(title, category, ingredients, direction, number);
    }

    public static ArrayList<Recipes> fromJson(JSONArray jsonObjects) {
        ArrayList<Recipes> recipes = new ArrayList<Recipes>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // getJSONObject throws JSONException when element i is not an object; the catch
                // drops just that element and continues, so the result can be shorter than the
                // input.
                Recipes recipe = fromJson(jsonObjects.getJSONObject(i));
                if (recipe != null) {
                    recipes.add(recipe);
                }
            } catch (JSONException ignored) {
            }
        }
        return recipes;
    }
}
