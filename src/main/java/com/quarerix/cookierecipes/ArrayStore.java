package com.quarerix.cookierecipes;

import android.app.Application;

import java.util.ArrayList;

/**
 * Holds the recipes SplashScreenActivity loads (update included) for the later screens.
 */
public class ArrayStore extends Application {
    /**
     * Null until assigned; HomeActivity copies this reference into its static recipes in onCreate.
     */
    public ArrayList<Recipes> array;
}
