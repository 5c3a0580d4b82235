/*
 * Shows a home screen with four recipe categories, each offering three randomly chosen recipes
 * with their images, titles, average star rating and review count. The first onCreateView loads
 * the recipe list if needed, sorts recipe indices into per-category pools, and draws three
 * distinct recipes for each of the first four categories. On recreation it restores those picks
 * from the saved state instead. It then builds the adapter and attaches one database listener per
 * picked cell. Each listener writes the count and average into shared arrays and refreshes the
 * adapter, and onDestroy detaches every listener again.
 */
package com.quarerix.cookierecipes;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import java.util.Random;

public class HomeFragment extends Fragment {
    /**
     * Map key under which each category row's display title is stored in foodNameList.
     */
    String TITLE = "TITLE";
    RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * One entry per category row, in display order; the row position doubles as the category index
     * used by arrayRandom and openListCategory.
     */
    ArrayList<HashMap<String, Object>> foodNameList = new ArrayList<>();
    /**
     * Both arrays are indexed [category][slot]. arrayRandom holds the recipe index in
     * HomeActivity.recipes shown in that slot, and kolFeedsRecipe holds the number of posts read
     * for that recipe.
     */
    int[][] arrayRandom, kolFeedsRecipe;
    /**
     * Average starCount per picked recipe, indexed like arrayRandom; it stays 0 until a listener
     * reports at least one post.
     */
    float[][] kolStarsRecipe;
    /** The rating listeners and their references, removed when the fragment is destroyed. */
    HashMap<ValueEventListener, DatabaseReference> ratingListeners = new HashMap<>();
    /**
     * Pools of recipe indices per category, filled by recipesForCategores. initRandomNew draws
     * from these pools and removes what it takes, so a pool shrinks by three per use.
     */
    ArrayList<Integer> numRecipe0 = new ArrayList<>(),
            numRecipe1 = new ArrayList<>(),
            numRecipe2 = new ArrayList<>(),
            numRecipe3 = new ArrayList<>(),
            numRecipe4 = new ArrayList<>(),
            numRecipe5 = new ArrayList<>();
    /**
     * The inflated layout is kept so a later onCreateView returns the same view without reloading
     * picks or re-adding listeners.
     */
    View view;
    Context context;
    int numDay;
    String lang;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Setup runs only while no view is cached; later calls skip straight to the analytics
        // event and return the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, null);

            context = HomeActivity.getAppContext();
            lang = context.getResources().getConfiguration().locale.getLanguage();

            // The recipe list is shared through HomeActivity and read from file only if no screen
            // has loaded it yet.
            if (HomeActivity.recipes == null) {
                OpenRecipeFile openRecipeFile = new OpenRecipeFile(context);
                HomeActivity.recipes = openRecipeFile.readJson();
            }

            // List from data base and for save random list
            arrayRandom = new int[6][3];
            // Both stats arrays are fresh zero-filled arrays on every setup, so ratings are never
            // restored from saved state and are always refetched.
            kolFeedsRecipe = new int[6][3];
            kolStarsRecipe = new float[6][3];

            //if first start
            if (savedInstanceState == null) {
                //for new random
                recipesForCategores();
                // Needs at least three recipes in each of categories 0 to 3, because each draw
                // calls nextInt on the pool size and nextInt(0) throws IllegalArgumentException.
                initRandomNew();
            } else {
                //for uploading data
                arrayRandom = (int[][]) savedInstanceState.getSerializable("randomarray");
            }

            // Must run before the listeners below are attached, because every listener callback
            // calls notifyDataSetChanged on the adapter created here.
            initList();

            // find activity
            RelativeLayout findButton = view.findViewById(R.id.findButton);
            findButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity activity = (HomeActivity) getActivity();
                    activity.openSearch();
                }
            });

            //firebase for gets a kol-feds
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            // One listener is attached for every cell of the 6x3 array, and each is stored with
            // its reference so onDestroy can remove it.
            for (int i = 0; i < arrayRandom.length; i++) {
                for (int j = 0; j < arrayRandom[i].length; j++) {
                    // Copies of the loop counters, because the anonymous listener can only capture
                    // effectively final locals.
                    final int finalI = i;
                    final int finalJ = j;
                    // Resetting to 0 means a recipe with no posts shows zero stars and "(0)".
                    kolFeedsRecipe[finalI][finalJ] = 0;
                    kolStarsRecipe[finalI][finalJ] = 0;
                    // The posts node is keyed by the same six-character id used for images and for
                    // opening a recipe.
                    String numberRecipe = convertToLengthSix(String.valueOf(arrayRandom[finalI][finalJ]));
                    DatabaseReference ratingRef = mDatabase.child(String.valueOf(getText(R.string.name_database_posts)))
                            .child("user-posts")
                            .child(numberRecipe);
                    // addValueEventListener returns the listener it was given, so the listener
                    // itself becomes the map key.
                    ratingListeners.put(ratingRef.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // Each child of the snapshot is one post for this recipe. An
                                    // empty node leaves the earlier zeros in place.
                                    long posts = dataSnapshot.getChildrenCount();
                                    long kolStars = 0;
                                    if (posts > 0) {
                                        int numPosts = (int) posts;
                                        // The node's value is read as a map of posts, and each
                                        // post is read as a map that may carry a starCount field.
                                        Object[] datas = ((Map) dataSnapshot.getValue()).values().toArray();
                                        for (int i = 0; i < numPosts; i++) {
                                            Object starCount = ((HashMap) datas[i]).get("starCount");
                                            if (starCount != null) {
                                                // Firebase returns whole numbers as Long, hence the
                                                // cast. Posts without starCount add nothing but
                                                // still count in the divisor.
                                                kolStars += (long) ((HashMap) datas[i]).get("starCount");
                                            }
                                        }
                                        kolFeedsRecipe[finalI][finalJ] = numPosts;
                                        // For example, posts with starCount 5, 4 and none give 9 /
                                        // 3 = 3.0 stars and a count of 3.
                                        kolStarsRecipe[finalI][finalJ] = (float) kolStars / numPosts;
                                    }
                                    // The adapter is refreshed whenever any listener fires.
                                    mAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                }
                            }), ratingRef);
                }
            }
        }

        FirebaseAnalytics mFirebaseAnalytics;
        // Logs the home_screen event on every onCreateView call, including calls that reuse the
        // cached view.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("full_text", "home screen");
        mFirebaseAnalytics.logEvent("home_screen", bundle);

        return view;
    }

    /**
     * Appends the index of each recipe to the pool for its category, 0 to 5; other category values
     * are ignored. The method adds without clearing, so repeated calls would duplicate entries.
     */
    public void recipesForCategores() {
        for (int i = 0; i < HomeActivity.recipes.size(); i++) {
            switch (HomeActivity.recipes.get(i).category) {
                case 0:
                    numRecipe0.add(i);
                    break;
                case 1:
                    numRecipe1.add(i);
                    break;
                case 2:
                    numRecipe2.add(i);
                    break;
                case 3:
                    numRecipe3.add(i);
                    break;
                case 4:
                    numRecipe4.add(i);
                    break;
                case 5:
                    numRecipe5.add(i);
                    break;
            }
        }
    }

    /**
     * Fills the four category titles in row order and attaches a new adapter over that list. The
     * layout manager is set separately in onResume.
     */
    public void initList() {

        foodNameList.clear();

        HashMap<String, Object> hashMap;

        hashMap = new HashMap<>();
        hashMap.put(TITLE, getText(R.string.textCategory1));
        foodNameList.add(hashMap);

        hashMap = new HashMap<>();
        hashMap.put(TITLE, getText(R.string.textCategory2));
        foodNameList.add(hashMap);

        hashMap = new HashMap<>();
        hashMap.put(TITLE, getText(R.string.textCategory3));
        foodNameList.add(hashMap);

        hashMap = new HashMap<>();
        hashMap.put(TITLE, getText(R.string.textCategory4));
        foodNameList.add(hashMap);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        //transparent background
        mRecyclerView.setBackgroundColor(0);
        // setHasFixedSize(false) leaves the RecyclerView free to change size as its contents
        // change.
        mRecyclerView.setHasFixedSize(false);

        // specify an adapter
        mAdapter = new CategoryRecyclerAdapter(foodNameList);

        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Picks three distinct recipes per category for categories 0 to 3. A random pool position is
     * drawn, its recipe index is stored in the slot, and that entry is removed so it cannot be
     * drawn again. Rows 4 and 5 of arrayRandom keep their default 0.
     */
    public void initRandomNew() {
        int numRandom, numRecipes;
        //for first category
        for (int i = 0; i < arrayRandom[0].length; i++) {
            numRandom = new Random().nextInt(numRecipe0.size());
            numRecipes = numRecipe0.get(numRandom);
            arrayRandom[0][i] = numRecipes;
            numRecipe0.remove(numRandom);
        }
        for (int i = 0; i < arrayRandom[1].length; i++) {
            numRandom = new Random().nextInt(numRecipe1.size());
            numRecipes = numRecipe1.get(numRandom);
            arrayRandom[1][i] = numRecipes;
            numRecipe1.remove(numRandom);
        }
        for (int i = 0; i < arrayRandom[2].length; i++) {
            numRandom = new Random().nextInt(numRecipe2.size());
            numRecipes = numRecipe2.get(numRandom);
            arrayRandom[2][i] = numRecipes;
            numRecipe2.remove(numRandom);
        }
        for (int i = 0; i < arrayRandom[3].length; i++) {
            numRandom = new Random().nextInt(numRecipe3.size());
            numRecipes = numRecipe3.get(numRandom);
            arrayRandom[3][i] = numRecipes;
            numRecipe3.remove(numRandom);
        }
    }

    /**
     * Builds the image URL from two string resources plus "images/img", the id and ".jpg". Glide
     * then loads it into the view with a placeholder, a centre crop, no memory cache, the source
     * cached on disk and a 256x256 target size.
     */
    public void getImageFromStorageOrNot(String idRecipe, ImageView imageView, Context context) {
        //create adress
        String url = "" + context.getText(R.string.url_for_recipes) + context.getText(R.string.path_to_database) + "images/img" + idRecipe + ".jpg";

        Glide.with(context).load(url)
                .placeholder(R.drawable.empty_image)
                .centerCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .override(256, 256)
                .into(imageView);
    }

    /**
     * Left-pads the id with zeros to six characters. For example "42" becomes "000042". Unless the
     * locale language is uk, ru, kk, az or be, or the id already starts with "5", the first "0" in
     * the padded string is then replaced by "5", giving "500042".
     */
    public String convertToLengthSix(String id) {
        if (id.length() < 6) {
            id = "0" + id;
        }
        if (id.length() < 6) {
            id = "0" + id;
        }
        if (id.length() < 6) {
            id = "0" + id;
        }
        if (id.length() < 6) {
            id = "0" + id;
        }
        if (id.length() < 6) {
            id = "0" + id;
        }
        if (!lang.equals("uk") && !lang.equals("ru") && !lang.equals("kk")
                && !lang.equals("az") && !lang.equals("be") && !id.startsWith("5")) {
            id = id.replaceFirst("0", "5");
        }
        return id;
    }

    //cards for categories
    public class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerAdapter.ViewHolder> {

        /**
         * View type of the single extra row after the categories; it is bound as a footer without
         * any category data.
         */
        private static final int FOOTER_VIEW = 1;
        private ArrayList<HashMap<String, Object>> mDataset;

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView nameCategory;
            Button buttonMore;
            ImageView image1, image2, image3;
            RatingBar rating1, rating2, rating3;
            TextView title1, title2, title3;
            RelativeLayout layout1, layout2, layout3;
            TextView kolStars1, kolStars2, kolStars3;
            RelativeLayout mainLayout;

            ViewHolder(View itemView, int viewType) {
                super(itemView);

                // Footer rows leave every field null, which is why onBindViewHolder must skip
                // them.
                if (viewType != FOOTER_VIEW) {
                    nameCategory = itemView.findViewById(R.id.nameCategory);
                    buttonMore = itemView.findViewById(R.id.buttonMore);
                    image1 = itemView.findViewById(R.id.imageRecipe1);
                    image2 = itemView.findViewById(R.id.imageRecipe2);
                    image3 = itemView.findViewById(R.id.imageRecipe3);
                    rating1 = itemView.findViewById(R.id.ratingBar1);
                    rating2 = itemView.findViewById(R.id.ratingBar2);
                    rating3 = itemView.findViewById(R.id.ratingBar3);
                    title1 = itemView.findViewById(R.id.textTitle1);
                    title2 = itemView.findViewById(R.id.textTitle2);
                    title3 = itemView.findViewById(R.id.textTitle3);
                    layout1 = itemView.findViewById(R.id.layout1);
                    layout2 = itemView.findViewById(R.id.layout2);
                    layout3 = itemView.findViewById(R.id.layout3);
                    kolStars1 = itemView.findViewById(R.id.textKol1);
                    kolStars2 = itemView.findViewById(R.id.textKol2);
                    kolStars3 = itemView.findViewById(R.id.textKol3);
                    mainLayout = itemView.findViewById(R.id.mainLayout);
                }
            }
        }

        int height = 64;

        // Provide a suitable constructor (depends on the kind of dataset)
        CategoryRecyclerAdapter(ArrayList<HashMap<String, Object>> myDataset) {
            mDataset = myDataset;
        }

        // Create new views (invoked by the layout manager)
        @NonNull
        @Override
        public CategoryRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
            View view;
            // Category rows and the footer use different layouts, chosen by getItemViewType.
            if (viewType != FOOTER_VIEW) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_for_home,
                        parent, false);
            } else {
                //footer
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_two,
                        parent, false);
            }
            return new ViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // The footer sits at position mDataset.size() and has no category views to fill.
            if (position != mDataset.size()) {
                holder.buttonMore.setText(getText(R.string.textMore));
                holder.buttonMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity activity = (HomeActivity) getActivity();
                        // The row position is passed on as the category number to open.
                        activity.openListCategory(position);
                    }
                });
                holder.nameCategory.setText((CharSequence) mDataset.get(position).get(TITLE));

                // The three slots of this row show the recipes picked for the category at this
                // position.
                getImageFromStorageOrNot(convertToLengthSix(String.valueOf(arrayRandom[position][0])), holder.image1, context);
                getImageFromStorageOrNot(convertToLengthSix(String.valueOf(arrayRandom[position][1])), holder.image2, context);
                getImageFromStorageOrNot(convertToLengthSix(String.valueOf(arrayRandom[position][2])), holder.image3, context);

                //On Measuring
                DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    // In portrait, each card is half the screen width less 11dp and two thirds as
                    // tall, with the division done first. On a 1080px screen at density 3 this
                    // gives 540 - 33 = 507 wide and 507 / 3 * 2 = 338 high.
                    int widthCard = (int) ((displaymetrics.widthPixels / 2) - (11f * displaymetrics.density));
                    int heightCard = widthCard / 3 * 2;

                    holder.image1.setLayoutParams(new RelativeLayout.LayoutParams(widthCard, heightCard));
                    holder.image2.setLayoutParams(new RelativeLayout.LayoutParams(widthCard, heightCard));
                    // The third image spans two cards plus 30dp of gap. Continuing the example,
                    // that is 338 * 2 + 90 = 766 px.
                    int heightCard3 = (int) (heightCard * 2 + 30f * displaymetrics.density);
                    holder.image3.setLayoutParams(new RelativeLayout.LayoutParams(widthCard, heightCard3));
                } else {

                    RelativeLayout.LayoutParams recParams = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
                    // In landscape, each category card is a square of half the screen width minus
                    // the list's left margin, which is already in pixels.
                    int recWidth = (displaymetrics.widthPixels / 2) - recParams.leftMargin;

                    RelativeLayout.LayoutParams rlParams =
                            new RelativeLayout.LayoutParams(recWidth, recWidth);

                    holder.mainLayout.setLayoutParams(rlParams);
                }

                holder.image1.setBackgroundResource(R.drawable.rectangle_rounded_white);

                holder.title1.setText(HomeActivity.recipes.get(arrayRandom[position][0]).title);
                holder.title2.setText(HomeActivity.recipes.get(arrayRandom[position][1]).title);
                holder.title3.setText(HomeActivity.recipes.get(arrayRandom[position][2]).title);

                // These values stay 0 until a listener fills them, and the row refreshes on each
                // notifyDataSetChanged.
                holder.rating1.setStar(kolStarsRecipe[position][0]);
                holder.rating2.setStar(kolStarsRecipe[position][1]);
                holder.rating3.setStar(kolStarsRecipe[position][2]);

                holder.kolStars1.setText("(" + String.valueOf(kolFeedsRecipe[position][0]) + ")");
                holder.kolStars2.setText("(" + String.valueOf(kolFeedsRecipe[position][1]) + ")");
                holder.kolStars3.setText("(" + String.valueOf(kolFeedsRecipe[position][2]) + ")");

                //set listeners
                holder.layout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity activity = (HomeActivity) getActivity();
                        activity.openRecipe(convertToLengthSix(String.valueOf(arrayRandom[position][0])));
                    }
                });
                holder.layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity activity = (HomeActivity) getActivity();
                        activity.openRecipe(convertToLengthSix(String.valueOf(arrayRandom[position][1])));
                    }
                });
                holder.layout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity activity = (HomeActivity) getActivity();
                        activity.openRecipe(convertToLengthSix(String.valueOf(arrayRandom[position][2])));
                    }
                });
            }
        }

        // Return the size of your dataset plus the footer (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // A null list gives no rows; otherwise there is one row per category plus the footer,
            // so an empty list still shows the footer.
            if (mDataset == null) return 0;
            else if (mDataset.size() == 0) return 1;
            return mDataset.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == mDataset.size()) return FOOTER_VIEW;
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout manager is chosen on every resume: a vertical list in portrait and a
        // two-column grid in landscape, matching the card sizing in onBindViewHolder.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(mLayoutManager);
        } else {
            GridLayoutManager lLayout = new GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(lLayout);

        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the picks are saved, so a recreated screen shows the same recipes and fetches their
        // ratings again.
        outState.putSerializable("randomarray", arrayRandom);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Detaches every rating listener from the reference it was added to, so later database
        // changes no longer write into this fragment's arrays.
        for (Map.Entry<ValueEventListener, DatabaseReference> rating : ratingListeners.entrySet()) {
            rating.getValue().removeEventListener(rating.getKey());
        }
        super.onDestroy();
    }

}
