/*
 * Holds one food's name, protein, fat, carbohydrate and energy values as strings parsed from JSON.
 * The object form reads the keys name, protein, fat, carbo and kcal with optString, so a missing
 * key gives an empty string instead of an exception; the array form converts each element in
 * order.
 */
package com.quarerix.cookierecipes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kcal {
    public final String name;
    public final String prot;
    public final String fat;
    public final String carb;
    public final String kcal;


    public Kcal(String pname, String pprot, String pfat,
                String pcarb, String pkcal){
        this.name = pname;
        this.prot = pprot;
        this.fat = pfat;
        this.carb = pcarb;
        this.kcal = pkcal;
    }

    public static Kcal fromJson(JSONObject jsonObject) {
        // Deserialize json into object fields

            String name = jsonObject.optString("name", "");
            String prot = jsonObject.optString("protein", "");
            String fat = jsonObject.optString("fat", "");
            String carb = jsonObject.optString("carbo", "");
            String kcal = jsonObject.optString("kcal", "");



        // Return new object
        return new Kcal(name, prot, fat, carb, kcal);
    }

    public static ArrayList<Kcal> fromJson(JSONArray jsonObjects) {
        ArrayList<Kcal> allItems = new ArrayList<Kcal>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // getJSONObject throws for an element that is not a JSON object; the catch skips
                // that element and keeps converting the rest.
                Kcal item = fromJson(jsonObjects.getJSONObject(i));
                if (item != null) {
                    allItems.add(item);
                }
            } catch (JSONException e) {
            }
        }

        return allItems;
    }
}
