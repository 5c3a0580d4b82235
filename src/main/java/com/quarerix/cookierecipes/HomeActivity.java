package com.quarerix.cookierecipes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Home screen: tabs for HomeFragment, FavoriteFragment and ShoppingFragment above a banner.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * The recipes the splash loaded, shared with the fragments and used by openRecipe.
     */
    public static ArrayList<Recipes> recipes;
    /**
     * The banner's height in pixels once it has loaded; the list footers take this height.
     */
    public static int sizeAd;
    /**
     * Static so that getAppContext works from classes without a Context. It is the application
     * context, so it holds no activity.
     */
    private static Context context;
    public final String APP_PREFERENCES = "premium";
    public final String APP_PREFERENCES_NUMBER = "numbers";
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Both are set before the pager makes the fragments, which read them in onCreateView.
        context = getApplicationContext();
        recipes = ((ArrayStore) getApplication()).array;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mAdView = (AdView) findViewById(R.id.adView);
        onOrOffAds();

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) return new HomeFragment();
                if (position == 1) return new FavoriteFragment();
                return new ShoppingFragment();
            }

            @Override
            public int getCount() {
                // Must match the branches of getItem and getPageTitle: position 2, and anything
                // above it, falls through to the shopping tab.
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0) return getText(R.string.tabHome);
                if (position == 1) return getText(R.string.tabFavorites);
                return getText(R.string.tabShopping);
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    public static Context getAppContext() {
        return context;
    }

    public void openSearch() {
        startActivity(new Intent(this, FindActivity.class));
    }

    public void openListCategory(int numCategory) {
        Intent intent = new Intent(this, RecipesListActivity.class);
        intent.putExtra("numCategory", numCategory);
        startActivity(intent);
    }

    /**
     * Takes a six-digit recipe number. Outside uk, ru, kk, az and be the numbers start at 500000,
     * which is subtracted to get the index into recipes, as FindActivity does.
     */
    public void openRecipe(String numberRecipe) {
        // A non-numeric string throws here, and an index outside recipes throws at get. For
        // example, outside those languages "500002" gives index 2.
        int index = Integer.parseInt(numberRecipe);
        String lang = getResources().getConfiguration().locale.getLanguage();
        if (!lang.equals("uk") && !lang.equals("ru") && !lang.equals("kk") && !lang.equals("az") && !lang.equals("be")) {
            index = index - 500000;
        }
        ArrayList<Recipes> recipeOne = new ArrayList<>();
        // The "numRecipe" extra is always a one-element list; readers take element 0.
        recipeOne.add(recipes.get(index));
        Intent intent = new Intent(this, RecipeActivity.class);
        intent.putExtra("numRecipe", recipeOne);
        startActivity(intent);
    }

    /**
     * Premium or a reward within the last day hides the banner; otherwise it loads and, once
     * loaded, its height goes to sizeAd.
     */
    public void onOrOffAds() {
        if (readAndCheckPremium()) {
            // INVISIBLE, not GONE, so the banner still takes its space in the layout.
            mAdView.setVisibility(View.INVISIBLE);
        } else {
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Static and never reset: it stays 0 until a banner loads and keeps the last
                    // loaded height after that.
                    sizeAd = mAdView.getAdSize().getHeightInPixels(HomeActivity.this);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    public boolean readAndCheckPremium() {
        String numbers = "";
        SharedPreferences mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        if (mSettings.contains(APP_PREFERENCES_NUMBER)) {
            numbers = mSettings.getString(APP_PREFERENCES_NUMBER, "");
        }
        // Any non-empty value in "premium" counts; its content is not checked.
        return numbers.length() != 0 || checkTimeNoAds();
    }

    /**
     * The "reward" preferences hold a time in milliseconds; ads stay off for a day after it.
     */
    public boolean checkTimeNoAds() {
        String numbers = "";
        SharedPreferences prefsReward = getSharedPreferences("reward", Context.MODE_PRIVATE);
        if (prefsReward.contains("numbers")) {
            numbers = prefsReward.getString("numbers", "");
        }
        // A one-character value is ignored, and a longer non-numeric one makes parseLong throw.
        if (numbers.length() > 1) {
            long rewardTime = Long.parseLong(numbers);
            // A reward saved at t keeps ads off until t + 86,400,000 ms. A t in the future gives a
            // negative difference, so ads stay off.
            return System.currentTimeMillis() - rewardTime < TimeUnit.DAYS.toMillis(1);
        }
        return false;
    }
}
