/*
 * Shows one recipe in tabs for ingredients, directions and reviews, taking the recipe from the
 * launching intent or, when opened from a link, from the bundled JSON list. onCreate runs its
 * steps in a fixed order: ads, the recipe and its six-digit id, Firebase listeners built from that
 * id, favorites state, the split ingredient and direction lists, then the pager whose fragments
 * receive those lists. Favorites are one string of concatenated six-digit ids kept in shared
 * preferences and, while a user is signed in, mirrored to the database between onStart and onStop.
 */
package com.quarerix.cookierecipes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hedgehog.ratingbar.RatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RecipeActivity extends AppCompatActivity {

    /**
     * Three preference files each keep their value under the same key name; this first file holds
     * the favorites string.
     */
    public static final String APP_PREFERENCES = "myfavoritesnew";
    public static final String APP_PREFERENCES_NUMBER = "numbers";
    public static final String APP_PREFERENCES2 = "premium"; // Имя файла
    public static final String APP_PREFERENCES_NUMBER2 = "numbers";
    /**
     * Favorite ids joined with no separator, six characters each, e.g. "000012000345"; read by
     * readFavorites, edited by onClickIzbr and replaced by the database listener in onStart.
     */
    String numbers = "";
    public static final String APP_PREFERENCES3 = "mymade"; // Имя файла
    public static final String APP_PREFERENCES_NUMBER3 = "numbers";
    String numbersMade = "";
    /**
     * 1 while the shown recipe is among the favorites; decides whether a tap on the button adds or
     * removes it.
     */
    int flagIzbr = 0;
    int flagMade = 0;
    SharedPreferences mSettings;
    SharedPreferences mSettings2;
    SharedPreferences mSettings3;
    /**
     * The shown recipe's number zero-padded to six characters; used as the database path segment,
     * the image name and the favorites entry.
     */
    String numRecipe;

    DatabaseReference myRef;
    ValueEventListener postListener;
    ValueEventListener favoritesListener;
    DatabaseReference myRefFavorites;

    private FirebaseAuth mAuth;
    private FirebaseAnalytics mFirebaseAnalytics;
    private DatabaseReference mDatabase;

    ArrayList<Recipes> recipe;
    int flagIng;

    TextView textKcal;
    private TabLayout tabLayout;
    ViewPager viewPager;
    String fullName;
    CardView cardBig;
    ImageButton buttonFavor;

    private ArrayList<String> foodNameIngr = new ArrayList<>();
    private ArrayList<String> directions = new ArrayList<>();

    InterstitialAd mInterstitialAd;
    String lang;
    /**
     * Application context saved in onCreate, returned by getAppContext and used for Glide loads
     * and ad sizes.
     */
    private static Context context;

    /**
     * One map per review under the key names below, filled by postListener and handed to the
     * reviews fragment.
     */
    ArrayList<HashMap<String, Object>> reviews = new ArrayList<>();

    String ICON = "ICON";
    String TEXT = "TEXT";
    String ID = "ID";
    String NAME = "NAME";
    String STARS = "STARS";
    View header1;

    View footer1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_tabs);

        Uri data = getIntent().getData();

        // Runs before viewPager is assigned, so the banner's load listener checks viewPager for
        // null.
        onOrOffAds();

        context = getApplicationContext();
        // Only the first element is used as the recipe shown.
        recipe = (ArrayList<Recipes>)getIntent().getSerializableExtra("numRecipe");

        // opened from a link: load the recipe by its "num" query parameter
        if (recipe == null){
            // Replaces the shared HomeActivity.recipes list with the file's contents and picks the
            // entry whose list index equals the num parameter.
            HomeActivity.recipes = new OpenRecipeFile(context).readJson();
            recipe = new ArrayList<Recipes>();
            recipe.add(HomeActivity.recipes.get(Integer.parseInt(data.getQueryParameter("num"))));
        }
        // Must run before setupFirebase, which builds the reviews path from numRecipe; number 42
        // becomes "000042".
        numRecipe = convertToLengthSix(String.valueOf(recipe.get(0).number));

        lang = getResources().getConfiguration().locale.getLanguage();

        setupFirebase();

        foodNameIngr.clear();

        buttonFavor = (ImageButton) findViewById(R.id.buttonFavor);

        // Needs buttonFavor found first, since it sets the button's icon.
        readFavorites();

        // Fills foodNameIngr and directions, which setupViewPager then puts into the fragments'
        // arguments.
        initFull( );

        setupToolbar();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager so that tabs 0 to 2 already exist.
        setupTab();
    }

    public void setupToolbar(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_grey600_24dp);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.setTitleTextColor(getResources().getColor(R.color.text70));

    }

    public void setupFirebase(){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //Events
        Bundle params = new Bundle();
        params.putString("full_text", "recipe screen");
        mFirebaseAnalytics.logEvent("recipe_screen", params);

        // Посмотреть отзывы
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Reviews live under a database name taken from resources, then user-posts, then the
        // six-digit recipe id.
        myRef = mDatabase.child(String.valueOf(getText(R.string.name_database_posts))).child("user-posts").child(numRecipe);
        mAuth = FirebaseAuth.getInstance();

        // Recomputes the review count and average rating on each change under the recipe's reviews
        // node; the views are reset to zero first, so an empty node shows "(0)" and no stars.
        postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
                TextView textKol = (TextView) findViewById(R.id.textKol);
                textKol.setText("(0)");
                ratingBar.setStar(0);
                int countChild = (int) dataSnapshot.getChildrenCount();
                float summStars = 0;

                if (countChild >0) {
                    reviews.clear();
                    // Each child is one review's map of fields; the child keys themselves are not
                    // used.
                    Map<String,Object> dataMap = (Map<String, Object>) dataSnapshot.getValue();
                    Object[] myKeyValues = dataMap.values().toArray();

                    for (int i=0; i<countChild ; i++) {
                        if (((HashMap<String, Object>) myKeyValues[i]).get("starCount") != null) {
                            // The database returns whole numbers as Long. Reviews without
                            // starCount still count in the divisor: stars 5, 4 and none give 9 / 3
                            // = 3.0.
                            summStars = summStars + (long) ((HashMap<String, Object>) myKeyValues[i]).get("starCount");
                        }

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put(TEXT, String.valueOf(((HashMap<String, Object>)myKeyValues[i]).get("body")));
                        map.put(ICON, String.valueOf(((HashMap<String, Object>)myKeyValues[i]).get("photoUser")));
                        map.put(ID, String.valueOf(((HashMap<String, Object>)myKeyValues[i]).get("uid")));
                        map.put(NAME, String.valueOf(((HashMap<String, Object>)myKeyValues[i]).get("author")));
                        map.put(STARS, String.valueOf(((HashMap<String, Object>)myKeyValues[i]).get("starCount")));

                        reviews.add(map);
                    }
                    textKol.setText("(" + String.valueOf(countChild) + ")");

                    // countChild is above zero here, so the division is defined.
                    ratingBar.setStar(summStars / countChild);

                }

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // Kept in postListener so onDestroy can detach it.
        myRef.addValueEventListener(postListener);

    }

    ///favorite on click button
    public void onClickIzbr(View view){
        // Toggles the current recipe in the favorites string, saves it to preferences and, when a
        // user is signed in (myRefFavorites set in onStart), writes the whole string to the
        // database.
        SharedPreferences.Editor editor = mSettings.edit();

        if (flagIzbr == 0) {

            buttonFavor.setImageDrawable(getResources().getDrawable(R.drawable.favor_active_for_recipe));
            flagIzbr = 1;

            // Appending a six-character id keeps every entry the width the chunked scans rely on.
            numbers = numbers + numRecipe;
            editor.putString(APP_PREFERENCES_NUMBER, numbers);
            editor.apply();

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "WISHLIST");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "WISHLIST");
            mFirebaseAnalytics.logEvent("add_to_wishlist", params);

            if (myRefFavorites!=null){
                myRefFavorites.setValue(numbers);
            }

        } else {
            buttonFavor.setImageDrawable(getResources().getDrawable(R.drawable.favor_inactive_for_recipe));
            flagIzbr = 0;
            String remaining = "";

            // Rebuilds the string without this id: "000012000345" minus "000345" leaves "000012".
            // Trailing characters short of a full six are dropped by the integer division.
            for (int i = 0; i < (numbers.length() / 6); i++) {
                String number = numbers.substring((i * 6), (i * 6) + 6);
                if (!number.equals(numRecipe)) {
                    remaining = remaining + number;
                }
            }

            // Preferences are rewritten only when an entry was actually removed.
            if (!remaining.equals(numbers)) {
                numbers = remaining;
                editor.putString(APP_PREFERENCES_NUMBER, numbers);
                editor.apply();
            }

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "dell_from_wishlist");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "recipe");
            mFirebaseAnalytics.logEvent("dell_from_wishlist", params);

            if (myRefFavorites!=null){
                myRefFavorites.setValue(numbers);
            }

        }
    }

    public void readFavorites(){

        // Loads the saved favorites and sets the icon and flagIzbr by scanning the string six
        // characters at a time for numRecipe.
        mSettings = getSharedPreferences(APP_PREFERENCES,
                Context.MODE_PRIVATE);

        if (mSettings.contains(APP_PREFERENCES_NUMBER)) {
            numbers = mSettings.getString(APP_PREFERENCES_NUMBER, "");
        }
        // Reset first so a recipe missing from the list shows as inactive.
        flagIzbr = 0;

        buttonFavor.setImageDrawable(getResources().getDrawable(R.drawable.favor_inactive_for_recipe));

        if (numbers!=null) {
            for (int i = 0; i < (numbers.length() / 6); i++) {
                String number = numbers.substring((i * 6), (i * 6) + 6);
                if (number.equals(numRecipe)) {
                    buttonFavor.setImageDrawable(getResources().getDrawable(R.drawable.favor_active_for_recipe));
                    flagIzbr = 1;
                }
            }
        }

    }

    public void initFull( ){

        // Splits the recipe's directions and ingredients on newlines into one list entry per line,
        // sets the title, sizes the header image and enlarged card, loads both images and wires
        // the tap-to-enlarge toggle.
        foodNameIngr.clear();
        flagIng = 0;
        String direction;
        fullName = recipe.get(0).title;
        direction = recipe.get(0).direction;
        String [] arrayDirection = direction.split("\n");

        for (int i = 0; i<arrayDirection.length;i++){
            directions.add(arrayDirection[i]);
        }

        String ingredients = recipe.get(0).ingredients;
        String [] arrayIngre = ingredients.split("\n");
        for (int i = 0; i<arrayIngre.length;i++){
            foodNameIngr.add(arrayIngre[i]);
        }


        TextView recipeTitle = (TextView) findViewById(R.id.recipeTitle);
        ImageView recipeImage = (ImageView) findViewById(R.id.recipeImage);
        recipeTitle.setText(fullName);//name
        int width = 0, height = 0;


        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        if (this.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT)
        {
            // Portrait header takes half the screen height less 88 dp; 1920 px tall at density 3
            // gives 960 - 264 = 696 px.
            height = (int) ((displayMetrics.heightPixels/2) - (88 * displayMetrics.density));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            recipeImage.setLayoutParams(layoutParams);
        }

        ImageView imageBig = (ImageView) findViewById(R.id.imageBig);
        getImageFromStorageOrNot(numRecipe, imageBig);
        getImageFromStorageOrNot(numRecipe, recipeImage);

        cardBig = (CardView) findViewById(R.id.cardBig);

        if (this.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT)
        {
            // In portrait the card is a centered square half the screen width; in landscape its
            // sides are half the screen height less 32 dp.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((displayMetrics.widthPixels/2), (displayMetrics.widthPixels/2));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            cardBig.setLayoutParams(layoutParams);
        }else {
            width = (int) (displayMetrics.heightPixels/2 - (32 * displayMetrics.density));
            height = (int) (displayMetrics.heightPixels/2 - (32 * displayMetrics.density));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            cardBig.setLayoutParams(layoutParams);
        }

        recipeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the card and grows it to 1.9 times over 200 ms; the shared flag flips on
                // every tap.
                if(!isImageScaled){
                    cardBig.setVisibility(View.VISIBLE);
                    cardBig.animate().scaleX(1.9f).scaleY(1.9f).setDuration(200);
                }
                isImageScaled = !isImageScaled;
            }
        });

        imageBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shrinks the card back and hides it; flipping the flag again lets the next header
                // tap enlarge it.
                if(isImageScaled){
                    cardBig.animate().scaleX(1f).scaleY(1f).setDuration(200);
                }
                isImageScaled = !isImageScaled;
                cardBig.setVisibility(View.INVISIBLE);

            }
        });

    }

    boolean isImageScaled = false;

    public void onClickShare(View view){
        // Builds plain text of the title, ingredients, directions and the app's store page, then
        // offers it through a chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String sharetext = "";

        sharetext = sharetext + fullName + "\n";

        sharetext = sharetext + getText(R.string.textIngr) + "\n" + "\n";

        for (int i =0; i < foodNameIngr.size() ; i++){
            sharetext = sharetext + foodNameIngr.get(i) + "\n";
        }

        sharetext = sharetext + "\n" + getText(R.string.textDirect) + "\n" + "\n";

        for (int i =0; i < directions.size() ; i++){
            sharetext = sharetext + directions.get(i) + "\n";
        }

        sharetext = sharetext + "\n" + "http://play.google.com/store/apps/details?id=" + getPackageName() + "\n";

        intent.putExtra(Intent.EXTRA_TEXT, sharetext);

        // The analytics event is logged before the chooser opens; if no app can take the text, a
        // short centered toast reports it instead.
        try {

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "share");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Recipe");
            mFirebaseAnalytics.logEvent("share", params);

            startActivity(Intent.createChooser(intent, getText(R.string.textShare)));
        } catch (ActivityNotFoundException ex) {
            Toast toast = Toast.makeText(getApplicationContext(),
                    getText(R.string.textShareError), Toast.LENGTH_SHORT);
            // The toast's message view may be absent, hence the null check.
            TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
            if( v != null) {
                v.setGravity(Gravity.CENTER);
            }
            toast.show();
        }

    }

    /**
     * Loads the next interstitial; only called once onOrOffAds has created mInterstitialAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // Detaches the reviews listener registered in setupFirebase so it stops touching this
        // screen's views.
        myRef.removeEventListener(postListener);
        myRef = null;
        System.gc();

        super.onDestroy();
    }

    public boolean readAndCheckPremium(){
        // Returns true when the premium file holds a non-empty value or checkTimeNoAds reports a
        // reward within the last day.
        mSettings2 = getSharedPreferences(APP_PREFERENCES2,
                Context.MODE_PRIVATE);

        String numbersPrem = "";

        if (mSettings2.contains(APP_PREFERENCES_NUMBER2)) {
            numbersPrem = mSettings2.getString(APP_PREFERENCES_NUMBER2, "");
        }

        if (numbersPrem.length() == 0 && checkTimeNoAds()){
            numbersPrem = "1";
        }

        if (numbersPrem.length() == 0 ) return false;
        else return true;
    }

    public void getImageFromStorageOrNot(String numImage, ImageView imageView){
        // URL is two string resources, then "images/img", the padded id and ".jpg"; Glide skips
        // its memory cache, keeps the downloaded source on disk, shows a placeholder meanwhile and
        // center-crops.
        String storePath = String.valueOf(getText(R.string.url_for_recipes)) + String.valueOf(getText(R.string.path_to_database)) + "images/img" + convertToLengthSix(numImage) + ".jpg";
        Glide.with(context)
                .load(storePath)
                .placeholder(R.drawable.empty_image)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .into(imageView);
    }

    public String convertToLengthSix(String numRecipe){

        // Prepends at most five zeros, one per check, until the length reaches six: "7" becomes
        // "000007"; inputs of six or more characters come back unchanged.
        String tempNum = numRecipe;
        if (tempNum.length()<6){
            tempNum = "0" + tempNum;
        }
        if (tempNum.length()<6){
            tempNum = "0" + tempNum;
        }
        if (tempNum.length()<6){
            tempNum = "0" + tempNum;
        }
        if (tempNum.length()<6){
            tempNum = "0" + tempNum;
        }
        if (tempNum.length()<6){
            tempNum = "0" + tempNum;
        }

        return tempNum;
    }

    public void onOrOffAds(){

        // Premium users get the banner hidden and no interstitial, so mInterstitialAd stays null
        // and onBackPressed skips it.
        if (readAndCheckPremium()){///here we read our premium status

            AdView mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setVisibility(View.INVISIBLE);

        } else {

            final AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(String.valueOf(getText(R.string.interstitial)));
            requestNewInterstitial();

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    // Once the banner loads, the content gets a bottom margin of the banner height
                    // plus 8 px so the ad does not cover it; portrait adjusts the pager inside the
                    // CoordinatorLayout, landscape the main layout.
                    if (getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_PORTRAIT)
                    {
                        if( viewPager != null)
                        {
                            // Any exception here leaves the pager's margin as it was.
                            try {
                                CoordinatorLayout.LayoutParams coordinatorParam = (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
                                coordinatorParam.setMargins(0, 0, 0, mAdView.getAdSize().getHeightInPixels(context) + 8);
                                viewPager.setLayoutParams(coordinatorParam);
                            }catch(Exception ex){

                            }
                        }
                    } else {

                        float bottomMargin = mAdView.getAdSize().getHeightInPixels(context) + 8;
                        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
                        if(mainLayout != null) {
                            RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
                            mainParams.setMargins(0, 0, 0, (int)bottomMargin);
                            mainLayout.setLayoutParams(mainParams);
                        }

                    }

                }
            });
        }
    }

    public void openSearch(){
        Intent intent = new Intent(this,  FindActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_list, menu);


        // The first menu item opens search; returning false lets normal menu handling go on as
        // well.
        MenuItem searchItem = menu.getItem(0);

        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                openSearch();
                return false;
            }
        });

        return true;
    }


    @Override
    public void onBackPressed() {
        // Shows the interstitial if one has loaded, then leaves the screen either way.
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }

        super.onBackPressed();

    }

    /**
     * Reads a millisecond timestamp saved under "numbers" in the "reward" file and reports whether
     * less than a day has passed: 23 hours ago is 82,800,000 ms, under 86,400,000, so true.
     */
    public boolean checkTimeNoAds(){

        String numbers = "";
        long currentTime = System.currentTimeMillis();
        boolean timeToRemoveAds = false ;
        SharedPreferences mSettings;
        mSettings = getSharedPreferences("reward", Context.MODE_PRIVATE);

        if (mSettings.contains("numbers")) {
            numbers = mSettings.getString("numbers", "");
        }

        // ads stay off for one day after a reward
        if (numbers.length()>1) {
            // Only values longer than one character are parsed; shorter ones count as no reward.
            long timeOnceRewarded = Long.parseLong(numbers);
            long timeComparison = currentTime - timeOnceRewarded;
            if (timeComparison < TimeUnit.DAYS.toMillis(1)) timeToRemoveAds = true;
        }

        return timeToRemoveAds;
    }


    private void setupViewPager(ViewPager viewPager) {
        // Tabs in order: ingredients, directions, reviews; each fragment gets its list through its
        // arguments, and the reviews fragment also gets the recipe id.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        Bundle bundle = new Bundle();
        IngredientsFragment ingredientsFragment = new IngredientsFragment();
        bundle.putStringArrayList("inglist", foodNameIngr);
        ingredientsFragment.setArguments(bundle);
        adapter.addFragment( ingredientsFragment, "ONE");

        bundle = new Bundle();
        DirectionsFragment directionsFragment = new DirectionsFragment();
        bundle.putStringArrayList("dirlist", directions);
        directionsFragment.setArguments(bundle);
        adapter.addFragment( directionsFragment, "TWO");

        bundle = new Bundle();
        FeedbacksFragment feedbacksFragment = new FeedbacksFragment();
        bundle.putSerializable("rewiews", reviews);
        bundle.putString("numRecipe", numRecipe);
        feedbacksFragment.setArguments(bundle);
        adapter.addFragment( feedbacksFragment, "THREE");

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page position; all three pages
     * are added before setAdapter.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {

            return mFragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    private void setupTab() {


        // Custom tab views replace the placeholder titles; the first tab starts purple as selected
        // and the others grey.
        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_recipe, null);
        tabOne.setText(getText(R.string.textProducts));
        tabOne.setTextColor(getResources().getColor(R.color.purple));
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_recipe, null);
        tabTwo.setText(getText(R.string.textWhatToDo));
        tabTwo.setTextColor(getResources().getColor(R.color.text54));
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_recipe, null);
        tabThree.setText(getText(R.string.textFeeds));
        tabThree.setTextColor(getResources().getColor(R.color.text54));
        tabLayout.getTabAt(2).setCustomView(tabThree);

        // Selection changes only recolor the text inside each tab's custom view.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab);
                textView.setTextColor(getResources().getColor(R.color.purple));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab);
                textView.setTextColor(getResources().getColor(R.color.text54));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Returns the context saved by the most recent onCreate; null before any instance has been
     * created.
     */
    public static Context getAppContext() {
        return context;
    }

    public void onClickReg(){
        Intent intent = new Intent(this,  RegistrationActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // mAuth is set in setupFirebase during onCreate, which runs before onStart.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if(currentUser != null){
            // While signed in, favorites are mirrored at Favorites/<uid>; keepSynced keeps a local
            // copy of that node up to date.
            myRefFavorites = mDatabase.child("Favorites").child(currentUser.getUid());
            myRefFavorites.keepSynced(true);
            favoritesListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        // The remote string replaces the local one without being saved to
                        // preferences, and the icon is re-evaluated the same way as in
                        // readFavorites.
                        numbers = dataSnapshot.getValue().toString();
                        flagIzbr = 0;
                        buttonFavor.setImageDrawable(getResources().getDrawable(R.drawable.favor_inactive_for_recipe));
                        if (numbers!=null) {
                            for (int i = 0; i < (numbers.length() / 6); i++) {
                                String number = numbers.substring((i * 6), (i * 6) + 6);
                                if (number.equals(numRecipe)) {
                                    buttonFavor.setImageDrawable(getResources().getDrawable(R.drawable.favor_active_for_recipe));
                                    flagIzbr = 1;
                                }
                            }
                        }

                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            };
            myRefFavorites.addValueEventListener(favoritesListener);
        }

    }

    @Override
    protected void onStop() {
        // The listener exists only when a user was signed in at onStart.
        if (favoritesListener != null) {
            myRefFavorites.removeEventListener(favoritesListener);
        }
        super.onStop();
    }
}
