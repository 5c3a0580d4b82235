/*
 * Holds one recipe review as a Firebase Realtime Database record: the public fields are the stored
 * properties, and toMap returns the same six values keyed by their field names for writes that
 * take a map.
 */
package com.quarerix.cookierecipes;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Post {
    public String uid;
    public String author;
    public String body;
    public int starCount = 0;
    public Map<String, Boolean> stars = new HashMap<>();
    public String photoUser;


    public Post(String uid, String author, String body, int starCount, String photoUser) {
        this.uid = uid;
        this.author = author;
        this.body = body;
        this.starCount = starCount;
        this.photoUser = photoUser;
    }

    /**
     * Excluded so the map is not itself stored as a property of the record.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("author", author);
        result.put("body", body);
        result.put("starCount", starCount);
        result.put("stars", stars);
        result.put("photoUser", photoUser);

        return result;
    }
}
