/*
 * Loads the calorie table as a JSONArray from a raw resource chosen by the device language. The
 * resource is read line by line into one string, parsed as a JSON object, and its KcalTab array is
 * returned; read and parse failures are logged and give an empty array.
 */
package com.quarerix.cookierecipes;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenKcalFile {
    Context mContext;

    public OpenKcalFile(Context con){
        mContext = con;
    }

    /** Read the calorie table from the raw resources */
    public JSONArray readJson(){

        String lang = mContext.getResources().getConfiguration().locale.getLanguage();
        // The non-short-circuit | evaluates every comparison but gives the same result as ||.
        boolean rus = lang.equals("uk") | lang.equals("ru") | lang.equals("kk") | lang.equals("az");

        // Languages be, uk, ru, kk and az select kcaltabru, any other language kcaltaben; for
        // example, de gives kcaltaben.
        String name = ((lang.equals("be")) | (rus))?
                "kcaltabru" : "kcaltaben";

            // The resource id is found by name in this package's raw folder; an unknown name gives
            // id 0, for which openRawResource throws.
            InputStream is = mContext.getResources().openRawResource(
                    mContext.getResources().getIdentifier(name,
                            "raw", "com.quarerix.cookierecipes"));
            Writer writer = new StringWriter();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = reader.readLine();
                // Lines are joined without separators, which is enough for JSON because it needs
                // no line breaks between tokens.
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
        String sfile = writer.toString();

        // If parsing fails, json stays an empty object, getJSONArray then throws, and this empty
        // default array is returned.
        JSONArray jsonArray = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(sfile);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonArray = json.getJSONArray("KcalTab");
        } catch (JSONException e) {
            e.printStackTrace();
        }


    return jsonArray;

    }
}
