/*
 * Builds the recipe list from a bundled raw resource chosen by language, plus an optional update
 * file in the app's data directory. Each source is read line by line into one string, parsed as a
 * JSON object, and its Recipes array is converted with Recipes.fromJson. When the update file
 * yields at least one recipe, the result is the bundled recipes followed by the updated ones;
 * otherwise only the bundled recipes are returned. Read and parse errors are logged and leave that
 * source's array empty.
 */
package com.quarerix.cookierecipes;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenRecipeFile {
    Context mContext;
    public OpenRecipeFile(Context con){
        mContext = con;
    }

    public ArrayList<Recipes> readJson(){

        String lang = mContext.getResources().getConfiguration().locale.getLanguage();
        boolean rus = lang.equals("uk") | lang.equals("ru") | lang.equals("kk") | lang.equals("az");

        // Same language rule as the calorie table: be, uk, ru, kk and az select reciperu, any
        // other language recipeen.
        String name = ((lang.equals("be")) | (rus))?
                "reciperu" : "recipeen";
        // The update file name follows the same choice, so a language change reads a different
        // update file.
        String fileName = ((lang.equals("be")) | (rus))?
                "updateru.json" : "updateen.json";

            final InputStream is = mContext.getResources().openRawResource(
                    mContext.getResources().getIdentifier(name,
                            "raw", "com.quarerix.cookierecipes"));
            Writer writer = new StringWriter();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = reader.readLine();
                while (line != null) {
                    writer.write(line);
                    line = reader.readLine();
                }
            } catch (Exception e) {
                Log.e("1", "Unhandled exception while using JSONResourceReader", e);
            } finally {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e("1", "Unhandled exception while using JSONResourceReader", e);
                }
        }
        /** Read updated recipes from file on phone */

        String packageName = mContext.getPackageName();
                // The path is built from the package name and the chosen file name; when no file
                // exists there, only the bundled resource is used.
                File file = new File("data/data/" + packageName + "/" + fileName);

        ArrayList<Recipes> recipesArrayList = new ArrayList<>();

        if (file.exists()) {

            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }


            final Writer writerFile = new StringWriter();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line = reader.readLine();
                while (line != null) {
                    writerFile.write(line);
                    line = reader.readLine();
                }
            } catch (Exception e) {
                Log.e("1", "Unhandled exception while using JSONResourceReader", e);
            } finally {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Log.e("1", "Unhandled exception while using JSONResourceReader", e);
                }

            }

            // Parsed like the bundled resource; a parse failure leaves jsonArray empty.
            String sfile = writerFile.toString();

            JSONArray jsonArray = new JSONArray();
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject(sfile);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonArray = json.getJSONArray("Recipes");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            recipesArrayList = Recipes.fromJson(jsonArray);


        }

        String sfile = writer.toString();

        JSONArray jsonArray = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(sfile);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonArray = json.getJSONArray("Recipes");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<Recipes> recipesArrayList2 = new ArrayList<>();
        // Example: 40 bundled and 3 updated recipes give 43, with the 3 updates last; an update
        // list of size 0 returns just the 40 bundled recipes.
        if(recipesArrayList.size()>0) {
            recipesArrayList2.addAll(Recipes.fromJson(jsonArray));
            recipesArrayList2.addAll(recipesArrayList);

            recipesArrayList.clear();
            return recipesArrayList2;
        } else
            return Recipes.fromJson(jsonArray);


    }


}
