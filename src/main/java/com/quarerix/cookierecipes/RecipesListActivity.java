/*
 * Shows the recipes of one category, chosen by the "numCategory" intent extra, as a grid of cards
 * with an image, title, average star rating and review count. onCreate loads the shared recipe
 * array once and filters it into recipes. It turns each recipe into a title/number row in
 * recipeNameList and keeps kolStarsRecipe and kolFeedsRecipe index-aligned with those rows. It
 * then queries Firebase once per row and refreshes the adapter as replies fill in their slots.
 * Tapping a card sends that recipe to RecipeActivity, and ads are hidden when a premium or one-day
 * reward flag is stored in shared preferences.
 */
package com.quarerix.cookierecipes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hedgehog.ratingbar.RatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RecipesListActivity extends AppCompatActivity {

    /**
     * One row per shown recipe, with the title under TITLE and the recipe number as a string under
     * NUMF; row i matches recipes.get(i).
     */
    private ArrayList<HashMap<String, Object>> recipeNameList;
    private RecyclerView.Adapter mAdapter;
    private DatabaseReference mDatabase;
    RecyclerView mRecyclerView;

    public String NUMF = "NUMBER";
    private final String TITLE = "TITLE";
    int recipeType = 0;
    Toolbar toolbar;
    Context context;
    int width;
    DatabaseReference myRef;
    /**
     * Average star rating and review count per row, at the same index as recipeNameList; initFull
     * seeds zeros and the Firebase replies overwrite them.
     */
    ArrayList<Float> kolStarsRecipe = new ArrayList<>();
    ArrayList<Integer> kolFeedsRecipe = new ArrayList<>();
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Preferences file and key for the premium flag; any non-empty stored string counts as premium
     * in readAndCheckPremium.
     */
    public final String APP_PREFERENCES = "premium";
    public final String APP_PREFERENCES_NUMBER = "numbers";
    SharedPreferences mSettings;
    private AdView mAdView;
    /**
     * Recipes of the current category only, in the shared array's order; the click handler indexes
     * it with the adapter position.
     */
    private ArrayList<Recipes> recipes = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipes_list);

        // Category index, 0 when the extra is absent; setupToolbar has titles for 0 to 5.
        recipeType = getIntent().getIntExtra("numCategory", 0);
        ArrayStore arrayStore = (ArrayStore) getApplicationContext(); // глобальный массив

        mAdView = (AdView) findViewById(R.id.adView);
        onOrOffAds();

        // The application object caches the parsed recipe file, so it is read once per process and
        // later screens only filter it.
        if (arrayStore.array == null) {
            OpenRecipeFile openRecipeFile = new OpenRecipeFile(this);
            arrayStore.array = openRecipeFile.readJson(); //  добавляю рецепты в глобальную переменную
        }
        for (int i = 0; i < arrayStore.array.size(); i++) {
            if (arrayStore.array.get(i).category == recipeType) {
                recipes.add(arrayStore.array.get(i));
            }
        }

        // mDatabase must be set here before the rating loop below uses it; setupToolbar assigns
        // toolbar, which the navigation listener needs.
        setupFirebase(); // Подключаюсь к Firebase
        setupToolbar(); // подключаю тулбар

        // context must be set before printList, whose grid layout manager is built from it.
        context = this;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;

        // initFull must run before printList, which hands recipeNameList to the adapter, and
        // before the loop, whose set calls need the zero slots initFull adds.
        initFull();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        printList();


        //получаю данные оценки каждого рецепта с fireBase для печати в списке


        for (int i = 0; i < recipeNameList.size(); i++) {
            // Ratings live under name_database_posts/user-posts/<six-digit number>; for example,
            // number 42 reads child 000042.
            String num = convertToLengthSix((String) recipeNameList.get(i).get(NUMF));
            myRef = mDatabase.child(""+getText(R.string.name_database_posts)).child("user-posts").child(num);
            kolFeedsRecipe.set(i, 0);
            kolStarsRecipe.set(i, 0f);
            // The listener runs later, when the reply arrives, so it captures a copy of the row
            // index.
            final int finalI = i;
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // получаю данные с firebase
                    int number = (int) dataSnapshot.getChildrenCount();

                    // With no posts the row keeps its zeros, which also avoids dividing by zero.
                    if (number > 0) {
                        float kolZvezdi = 0;
                        Map<String, Object> posts = (Map<String, Object>) dataSnapshot.getValue();
                        Object[] postValues = posts.values().toArray();

                        // Sums starCount over all posts, read as Long, and divides by the post
                        // count, so posts without starCount lower the average: stars 5 and 4 plus
                        // one post without stars give 9 / 3 = 3.0.
                        for (int j = 0; j < number; j++) {
                            if (((HashMap<String, Object>) postValues[j]).get("starCount") != null) {
                                kolZvezdi = kolZvezdi + (long) ((HashMap<String, Object>) postValues[j]).get("starCount");
                            }
                        } // заполняю стпсок ArrayList кол-во сообщений
                        kolFeedsRecipe.set(finalI, number);
                        kolStarsRecipe.set(finalI, kolZvezdi / number);

                    } // записываю массив количества отзывов и среднего значения оценки
                    // The list is refreshed on each reply, as replies can come back in any order.
                    mAdapter.notifyDataSetChanged();
                }

                // On a cancelled read the row keeps 0 stars and a (0) count.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }


    }

    /**
     * Logs a list_screen analytics event and keeps the database root reference used for the rating
     * lookups.
     */
    public void setupFirebase() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("full_text", "list screen");
        mFirebaseAnalytics.logEvent("list_screen", params);
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * INVISIBLE hides the banner but keeps its space in the layout; non-premium users get an ad
     * request instead.
     */
    public void onOrOffAds() {
        if (readAndCheckPremium())
            mAdView.setVisibility(View.INVISIBLE);
        else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar); // Attaching the layout to the toolbar object
        // Category indexes 0 to 5 map to textCategory1 to textCategory6; any other value leaves
        // the title unset.
        switch (recipeType) {
            case 0:
                toolbar.setTitle(getString(R.string.textCategory1));
                break;
            case 1:
                toolbar.setTitle(getString(R.string.textCategory2));
                break;
            case 2:
                toolbar.setTitle(getString(R.string.textCategory3));
                break;
            case 3:
                toolbar.setTitle(getString(R.string.textCategory4));
                break;
            case 4:
                toolbar.setTitle(getString(R.string.textCategory5));
                break;
            case 5:
                toolbar.setTitle(getString(R.string.textCategory6));
                break;
        }
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_grey600_24dp);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text70));
        // getSupportActionBar returns this toolbar only after setSupportActionBar has run.
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list, menu);
        // The first menu item opens the search screen; returning false leaves the click
        // unconsumed, so normal menu handling still runs.
        menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openSearch();
                return false;
            }
        });

        return true;
    }

    public void initFull() {

        recipeNameList = new ArrayList<HashMap<String, Object>>();
        recipeNameList.clear();
        // Every recipe here already matches recipeType, so each one adds a row plus zero rating
        // slots, keeping all four lists at the same length and order.
        for (int i = 0; i < recipes.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();

            if (recipes.get(i).category == recipeType) {
                String title = String.valueOf(recipes.get(i).title);
                map.put(TITLE, title);
                String num = String.valueOf(recipes.get(i).number);
                map.put(NUMF, num);
                recipeNameList.add(map);
                kolFeedsRecipe.add(0);
                kolStarsRecipe.add(0f);
            }
        }

    }

    public void printList() {
        //открываю таблицу
        mRecyclerView = (RecyclerView) findViewById(R.id.recycleView);
        // Sets the grid layout manager, which needs context to be assigned first.
        formRecycleViewOrientation(); // установл. в зав. от ориент. кол-во стоолб.

        mRecyclerView.setHasFixedSize(true);
        // The adapter keeps the same recipeNameList reference, not a copy.
        mAdapter = new ListRecyclerAdapter(recipeNameList);
        mRecyclerView.setAdapter(mAdapter);
    }

    public class ListRecyclerAdapter extends RecyclerView.Adapter<ListRecyclerAdapter.ViewHolder> {
        /**
         * Footer spacer rows use this type; recipe rows keep the default type returned by
         * super.getItemViewType.
         */
        private static final int FOOTER_VIEW = 1;
        private ArrayList<HashMap<String, Object>> mDataset;

        public class ViewHolder extends RecyclerView.ViewHolder {
            RatingBar stars;
            TextView textKol;
            ImageView imageView;
            TextView textView;
            RelativeLayout layout;

            /**
             * Footer holders leave every view field null; onBindViewHolder never touches them
             * because it returns early at footer positions.
             */
            public ViewHolder(View v, int viewType) {
                super(v);
                if (viewType == FOOTER_VIEW) {
                    return;
                }
                stars = (RatingBar) v.findViewById(R.id.ratingBar);
                textKol = (TextView) v.findViewById(R.id.textKol);
                imageView = (ImageView) v.findViewById(R.id.imageRecipe);
                textView = (TextView) v.findViewById(R.id.textTitle);
                layout = (RelativeLayout) v.findViewById(R.id.relative);
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public ListRecyclerAdapter(ArrayList<HashMap<String, Object>> myDataset) {
            mDataset = myDataset;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            // create a new view
            View v;
            if (viewType == FOOTER_VIEW) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.transparent_footer, parent, false);
                LinearLayout layout = (LinearLayout) v.findViewById(R.id.layout);
                if (mAdView != null) {
                    // The footer is as tall as the ad banner plus 6 pixels, giving the list that
                    // much extra scroll room below the last cards.
                    int height = mAdView.getAdSize().getHeightInPixels(context)+6;
                    layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                }
            } else
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_for_recipes_list, parent, false);
            ViewHolder holder = new ViewHolder(v, viewType);
            return holder;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int pos) {
            // Positions from mDataset.size() onward are footers, which have nothing to bind.
            if (pos >= mDataset.size()) {
                return;
            }

            holder.stars.setStar(kolStarsRecipe.get(pos));
            holder.textKol.setText("("+String.valueOf(kolFeedsRecipe.get(pos))+")");
            getImageFromStorageOrNot(String.valueOf(mDataset.get(pos).get(NUMF)), holder.imageView);

            // размер рисунка рецепта в зависимости от ориентации экрана
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Portrait images are half the screen width at a 3:2 ratio, dividing before
            // multiplying: 1080 px gives 540 wide and 540 / 3 * 2 = 360 high.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                int width = displayMetrics.widthPixels/2;
                int height = width/3*2;
                holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            }else{
                // Landscape takes the width minus the 48dp side margins set in
                // formRecycleViewOrientation, splits it into three columns and subtracts 8dp: at
                // 1920 px and density 3 that is (1920 - 288) / 3 - 24 = 520 wide and 346 high.
                int width = (int) ((displayMetrics.widthPixels-(displayMetrics.density*96))/3-(displayMetrics.density*8));
                int height = width/3*2;
                holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            }

            holder.textView.setText((CharSequence) mDataset.get(pos).get(TITLE));

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pos is the position captured at bind time; this guard stops a tap from
                    // reading past recipeNameList.
                    if (pos >= recipeNameList.size()) {
                        return;
                    }
                    boolean lang_uk, lang_ru, lang_be, lang_kk, lang_az;
                    String locale = getResources().getConfiguration().locale.getLanguage();
                    lang_uk = locale.equals("uk");
                    lang_ru = locale.equals("ru");
                    lang_kk = locale.equals("kk");
                    lang_az = locale.equals("az");
                    lang_be = locale.equals("be");
                    if (lang_kk | lang_ru | lang_uk | lang_az | lang_be) {
                        String num = String.valueOf(recipeNameList.get(pos).get(NUMF));
                    } else {
                        String num = String.valueOf(recipeNameList.get(pos).get(NUMF));
                    }
                    Intent recipeIntent = new Intent(RecipesListActivity.this, RecipeActivity.class);
                     ArrayList<Recipes> recipeOne = new ArrayList<>();
                     // Zero-padding pos and parsing it back yields pos itself, so this takes the
                     // recipe at the card's index and relies on recipes and recipeNameList sharing
                     // their order.
                     recipeOne.add(recipes.get(Integer.parseInt(convertToLengthSix(String.valueOf(pos)))));
                    // The one-element list is passed as a Serializable extra, which works because
                    // ArrayList and Recipes are both Serializable.
                    recipeIntent.putExtra("numRecipe", recipeOne);
                    startActivity(recipeIntent);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Each spacer footer fills one grid cell, so portrait (two columns) appends two and
            // landscape (three columns) appends three, while an empty list shows just two. For
            // example, 5 recipes in landscape give 8 items, with positions 5 to 7 as footers.
            if (mDataset == null) {
                return 0;
            } else if (mDataset.size() == 0) {
                return 2;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                return mDataset.size() + 2;
            } else {
                return mDataset.size() + 3;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The three positions right after the data are footers; in portrait only the first two
            // exist.
            if (position == mDataset.size() + 0) {
                return FOOTER_VIEW;
            } else if (position == mDataset.size() + 1) {
                return FOOTER_VIEW;
            } else if (position == mDataset.size() + 2) {
                return FOOTER_VIEW;
            }
            return super.getItemViewType(position);
        }

    }

    /**
     * Builds the URL from two string resources plus images/img<six-digit number>.jpg, so 42
     * becomes img000042.jpg. Glide then loads it at 256x256, center-cropped, skipping the memory
     * cache but caching the source on disk, and shows empty_image until it arrives.
     */
    public void getImageFromStorageOrNot(String number, ImageView imageView) {
        String num= convertToLengthSix(number);
        String url = getText(R.string.url_for_recipes) + ""+getText(R.string.path_to_database)+"images/" + "img" + num + ".jpg";
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.empty_image)
                .centerCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .override(256, 256)
                .into(imageView);
    }

    /**
     * Premium if the premium preference holds any non-empty string; otherwise a reward granted
     * within the last day also counts.
     */
    public boolean readAndCheckPremium() {
        String numbers = "";
        mSettings = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        if (mSettings.contains(APP_PREFERENCES_NUMBER)) {
            numbers = mSettings.getString(APP_PREFERENCES_NUMBER, "");
        }
        if (numbers.length() == 0) {
            boolean reward = checkTimeNoAds();
            if (reward) numbers = "1";
        }
        if (numbers.length() != 0)
            return true;
        else return false;
    }

    /**
     * Left-pads with zeros toward six characters in at most five steps, so 7 becomes 000007;
     * strings of six or more characters come back unchanged.
     */
    public String convertToLengthSix(String number) {
        if (number.length() < 6) {
            number = "0" + number;
        }
        if (number.length() < 6) {
            number = "0" + number;
        }
        if (number.length() < 6) {
            number = "0" + number;
        }
        if (number.length() < 6) {
            number = "0" + number;
        }
        if (number.length() < 6) {
            number = "0" + number;
        }
        return number;
    }

    public void openSearch() {
        Intent recipeIntent = new Intent(this, FindActivity.class);
        startActivity(recipeIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reads the reward time as epoch milliseconds from the reward preferences and grants ad-free
     * status while less than one day has passed. Values of one character or fewer are ignored, and
     * a non-numeric value makes parseLong throw.
     */
    public boolean checkTimeNoAds() {
        String numbers = "";
        boolean reward = false;
        long currentTime = System.currentTimeMillis();
        SharedPreferences prefsReward = getSharedPreferences("reward", Context.MODE_PRIVATE);
        if (prefsReward.contains("numbers")) {
            numbers = prefsReward.getString("numbers", "");
        }
        if (numbers.length() > 1) {
            long rewardTime = Long.parseLong(numbers);
            reward = ((currentTime - rewardTime) < TimeUnit.DAYS.toMillis(1)) ? true : false;
        }
        return reward;
    }

    @Override
    protected void onDestroy() {
        // Clears only this screen's filtered list; the recipe objects stay in the application's
        // shared array.
        recipes.clear();
        super.onDestroy();
    }

    private boolean isTabletModeDetermined = false;
    private boolean isTabletMode = false;

    /**
     * The first call decides and caches the result, treating a smallest width of 720dp or more as
     * a tablet; later calls return the cached value whatever context they pass.
     */
    public boolean isTablet(Context context) {
        if (!isTabletModeDetermined) {
            if (context.getResources().getConfiguration().smallestScreenWidthDp >= 720 )
                isTabletMode = true;
            isTabletModeDetermined = true;
        }
        return isTabletMode;
    }

    /**
     * Two columns in portrait and three in landscape; landscape also adds 48dp side margins, which
     * onBindViewHolder subtracts when sizing images. The margin cast needs the RecyclerView's
     * parent to give it FrameLayout.LayoutParams.
     */
    void formRecycleViewOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Create a grid layout with two columns
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
            // Set the layout manager to your recyclerview
            mRecyclerView.setLayoutManager(layoutManager);
            GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(0);
            mRecyclerView.addItemDecoration(itemDecoration);

        } else {
            // Create a grid layout with three columns
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
            // Set the layout manager to your recyclerview
            mRecyclerView.setLayoutManager(layoutManager);
            GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(0);
            mRecyclerView.addItemDecoration(itemDecoration);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRecyclerView.getLayoutParams();
            params.setMargins((int)(48*displayMetrics.density),0,(int)(48*displayMetrics.density),0);
            mRecyclerView.setLayoutParams(params);


        }

    }
}
