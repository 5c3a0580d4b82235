/*
 * Recipe search screen: loads every recipe from OpenRecipeFile, lists the first 70 by default and
 * filters by title and ingredients as the toolbar search text changes. findRecipe rebuilds
 * recipeNameList in place and printList attaches a new ListRecyclerAdapter over it. Each row loads
 * its image from a URL built from the recipe number and opens RecipeActivity with that recipe. An
 * ad banner is loaded unless a premium value or a reward time under one day old is stored in
 * SharedPreferences. When ads do load, the list ends with a blank footer as tall as the banner.
 */
package com.quarerix.cookierecipes;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class FindActivity extends AppCompatActivity {
    ListRecyclerAdapter mAdapter;
    RecyclerView foodList;
    Toolbar toolbar;
    /**
     * Shared by reference with the adapter and read again in the row click handler, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<HashMap<String, Object>> recipeNameList;
    /**
     * Every recipe read from the recipe file. Row clicks index into this list, not into the
     * filtered one.
     */
    private ArrayList<Recipes> recipes;
    public String NUMF = "NUMBER";
    private final String TITLE = "TITLE";
    AdView mAdView;
    Context context;
    SharedPreferences mSettings;
    /**
     * Preference file name, read by readAndCheckPremium.
     */
    public final String APP_PREFERENCES = "premium";
    /**
     * Key used in both the premium file and the "reward" file.
     */
    public final String APP_PREFERENCES_NUMBER = "numbers";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        context= this;
        mAdView = (AdView)findViewById(R.id.adView);
        onOrOffAds();
        foodList=(RecyclerView) findViewById(R.id.recipeListFind);
        setupToolbar();
        recipeNameList = new ArrayList<HashMap<String, Object>>();
        OpenRecipeFile openR = new OpenRecipeFile(this);
        recipes = openR.readJson();

        // The default list is the first 70 recipes, so recipes must hold at least 70 entries. The
        // same loop runs again in findRecipe for an empty query.
        for (int i = 0; i < 70; i++) {
            HashMap<String, Object> recipeMap = new HashMap<String, Object>();
            recipeMap.put(TITLE, String.valueOf(recipes.get(i).title));
            recipeMap.put(NUMF, String.valueOf(recipes.get(i).number));
            recipeNameList.add(recipeMap);
        }
        printList();
        // Show the keyboard right away for the search field
        InputMethodManager keyboard = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opens the keyboard at start, since the search view is expanded as soon as the menu is
        // built.
        keyboard.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Each call creates a new layout manager, a new adapter and another item decoration, and
     * applies the landscape margins again.
     */
    public void printList(){
        if (foodList!=null) {
            foodList.setHasFixedSize(true);
            RecyclerView.LayoutManager
                    mFoodsLayout = new LinearLayoutManager(this);
            RecyclerView.ItemDecoration itemDecoration = new GridSpacingItemDecoration(0);
            foodList.addItemDecoration(itemDecoration);
            foodList.setLayoutManager(mFoodsLayout);
            formRecycleViewOrientation();
            mAdapter = new ListRecyclerAdapter(recipeNameList);

            foodList.setAdapter(mAdapter);
        }
    }

    /**
     * The match is case-insensitive on title plus ingredients. For example, "choc" matches a
     * recipe whose title or ingredient list contains "Chocolate".
     */
    public void findRecipe(String query){
        recipeNameList.clear();
        String words = String.valueOf(query).toLowerCase();



        if(words.length()>0) {
            HashMap<String, Object> recipeMap;
            String concatString;

            for (int i = 0; i < recipes.size(); i++) {

                // Title and ingredients are joined with no separator, so a query can also match
                // text that spans the end of the title and the start of the ingredients.
                concatString = String.valueOf(recipes.get(i).title).toLowerCase()
                        + String.valueOf(recipes.get(i).ingredients).toLowerCase();

                if (concatString.contains(words)) {
                    recipeMap = new HashMap<String, Object>();
                    recipeMap.put(TITLE, String.valueOf(recipes.get(i).title));
                    recipeMap.put(NUMF, String.valueOf(recipes.get(i).number));
                    recipeNameList.add(recipeMap);
                }
            }
        } else {
            // An empty query, for example after the close button clears the text, restores the
            // default first 70 recipes.
            for (int i = 0; i < 70; i++) {
                HashMap<String, Object> recipeMap = new HashMap<String, Object>();
                recipeMap.put(TITLE, String.valueOf(recipes.get(i).title));
                recipeMap.put(NUMF, String.valueOf(recipes.get(i).number));
                recipeNameList.add(recipeMap);
            }
        }
        printList();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Premium is any non-empty stored "numbers" value. Failing that, a reward time under one day
     * old counts as premium, and the placeholder "1" only serves to pass the length test below.
     */
    public boolean readAndCheckPremium(){
        boolean premium;
        String param = "";
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        if (mSettings.contains(APP_PREFERENCES_NUMBER)) {
            param = mSettings.getString(APP_PREFERENCES_NUMBER,"");
        }
        if(param.length() == 0 && checkTimeNoAds()){
            param = "1";
        }
        if(param.length() != 0) {
            premium = true;
        } else {
            premium = false;
        }
        return premium;
    }
    /**
     * For premium users the banner is only hidden, so it still takes its layout space.
     */
    public void onOrOffAds(){
        if(readAndCheckPremium()){
            mAdView.setVisibility(View.INVISIBLE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Rows 0 to size-1 are recipes and row size is a transparent footer.
     */
    public class ListRecyclerAdapter extends RecyclerView.Adapter<ListRecyclerAdapter.ViewHolder> {

        private ArrayList<HashMap<String, Object>> mDataset;
        private static final int FOOTER_VIEW = 1;

        public class ViewHolder extends RecyclerView.ViewHolder{

            TextView recipeTitle;
            ImageView recipeImage;

            public ViewHolder(View v, int viewType) {
                super(v);
                if(viewType != FOOTER_VIEW) {
                    recipeTitle = (TextView) v.findViewById(R.id.recipeTitle);
                    recipeImage = (ImageView) v.findViewById(R.id.recipeImage);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With an empty list, position 0 is the footer, which matches getItemCount returning
            // 1.
            if(position == mDataset.size()){
                return FOOTER_VIEW;
            }
            return super.getItemViewType(position);
        }

        public ListRecyclerAdapter(ArrayList<HashMap<String, Object>> myDataSet){
            mDataset = myDataSet;
        }
        @Override
        public ListRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                 int viewType) {
            View v;
            if(viewType == FOOTER_VIEW){
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transparent_footer, parent, false);
                LinearLayout layout = (LinearLayout)v.findViewById(R.id.layout);
                if(mAdView!=null) {
                    // The footer is as tall as the ad banner, so there is room at the end to
                    // scroll the last recipe above the banner.
                    v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAdView.getAdSize().getHeightInPixels(context)));
                }
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_for_search, parent, false);
            }
            ListRecyclerAdapter.ViewHolder vh = new ListRecyclerAdapter.ViewHolder(v, viewType);
            return vh;
        }

        @Override
        public void onBindViewHolder(ListRecyclerAdapter.ViewHolder holder, final int pos) {
            // Guards the footer position, whose holder has no title or image views.
            if(pos < mDataset.size()) {
                getImageFromStorageOrNot(String.valueOf(mDataset.get(pos).get(NUMF)), holder.recipeImage);
                holder.recipeTitle.setText((CharSequence) mDataset.get(pos).get(TITLE));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads recipeNameList at click time and checks the position again, since
                        // the list may have been refiltered after this row was bound.
                        if (pos < recipeNameList.size()) {
                            String number = String.valueOf(recipeNameList.get(pos).get(NUMF));
                            Intent intent = new Intent(FindActivity.this, RecipeActivity.class);
                            ArrayList<Recipes> recipeOne = new ArrayList<Recipes>();

                            String language = getResources().getConfiguration().locale.getLanguage();

                            // Converts the displayed number to an index into recipes.
                            String oldNumber = convertToLengthSix(number);
                            int numberWithDB = Integer.parseInt(oldNumber);
                            // For locales other than uk, ru, kk, az and be, the number is offset
                            // by 500000. For example, 500012 becomes index 12, while in those five
                            // languages 12 would stay 12.
                            if (!language.equals("uk") && !language.equals("ru") && !language.equals("kk") && !language.equals("az") && !language.equals("be")) {
                                numberWithDB = numberWithDB - 500000;
                            }

                            recipeOne.add(recipes.get(numberWithDB));

                            // The extra is a one-element list holding the chosen recipe, under the
                            // key numRecipe.
                            intent.putExtra("numRecipe", recipeOne);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null dataset shows nothing, and any other dataset gets one extra row for the
            // footer.
            if(mDataset==null) return 0;
            else if(mDataset.size()==0) return 1;
            else return mDataset.size() + 1;
        }
    }

    /**
     * The URL is two string resources plus images/img, the six-digit number and .jpg. For example,
     * recipe 37 loads img000037.jpg. The memory cache is skipped, the source is kept on disk and
     * the image is sized to 256 by 256.
     */
    public void getImageFromStorageOrNot(String numberRecipe, ImageView view){
        String paddedNumber = convertToLengthSix(numberRecipe);
        String img = "" + getText(R.string.url_for_recipes) + getText(R.string.path_to_database) + "images/img" + paddedNumber + ".jpg";
        Glide.with(this).load(img).placeholder(R.drawable.empty_image).centerCrop()
                .skipMemoryCache(true)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .override(256, 256).into(view);
    }

    /**
     * Prepends up to five zeros until the length reaches 6. For example, "42" becomes "000042",
     * and strings already 6 or more characters long are returned unchanged.
     */
    public String convertToLengthSix(String oldString){
        String newString = oldString;
        if(oldString.length() < 6){
            newString = "0"+newString;
        }
        if(newString.length() < 6){
            newString = "0"+newString;
        }
        if(newString.length() < 6){
            newString = "0"+newString;
        }
        if(newString.length() < 6){
            newString = "0"+newString;
        }
        if(newString.length() < 6){
            newString = "0"+newString;
        }
        return newString;
    }

    public void setupToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_grey600_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle("");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu){
        getMenuInflater().inflate(R.menu.for_kcal, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = null;
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            searchView.setQueryHint(getText(R.string.findText));
            // Opens the search field immediately instead of showing only the icon.
            searchView.setIconified(false);
            SearchView.SearchAutoComplete txtSearch = ((SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text));
            txtSearch.setHintTextColor(getResources().getColor(R.color.text30));
            txtSearch.setTextColor(getResources().getColor(R.color.md_black_1000));
            ImageView closeButton = (ImageView)searchView.findViewById(R.id.search_close_btn);
            closeButton.setImageResource(R.drawable.ic_close_grey600_24dp);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires onQueryTextChange with an empty query, which
                    // restores the default list.
                    EditText et = (EditText)findViewById(R.id.search_src_text);
                    et.setText("");
                }
            });
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return false;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing the search item leaves the activity.
                    onBackPressed();
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String query) {
                    // filter recycler view as the query text changes
                    findRecipe(query);
                    // findRecipe has just made mAdapter a new adapter through printList, so this
                    // notifies that new one.
                    mAdapter.notifyDataSetChanged();
                    return false;
                }
            });
        }

        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * True only when the "reward" file holds a millisecond time less than one day before now. For
     * example, a value saved 3 hours ago gives a delta under 86,400,000 ms.
     */
    public boolean checkTimeNoAds(){
        boolean newTime = false;
        String param = "";
        long currentDate = System.currentTimeMillis();
        SharedPreferences prefsReward = getSharedPreferences("reward", Context.MODE_PRIVATE);
        if (prefsReward.contains(APP_PREFERENCES_NUMBER)) {
            param = prefsReward.getString(APP_PREFERENCES_NUMBER,"");
        }
        // Values of 0 or 1 characters are ignored. Anything longer must parse as a long, or
        // parseLong throws.
        if(param.length() > 1) {
            long savedDate = Long.parseLong(param);
            long delta = currentDate - savedDate;
            long oneDay = TimeUnit.DAYS.toMillis(1);
            if (delta < oneDay) {
                newTime = true;
            }
        }
        return newTime;
    }

    void formRecycleViewOrientation(){
        // In landscape the list gets 48 dp side margins. For example, a density of 2.0 gives 96 px
        // on each side. The list must sit in a RelativeLayout for the cast to work.
        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)foodList.getLayoutParams();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int margin = (int)(displayMetrics.density*48.0f);
            layoutParams.setMargins(margin, 0, margin, 0);
            foodList.setLayoutParams(layoutParams);
        }
    }
}
