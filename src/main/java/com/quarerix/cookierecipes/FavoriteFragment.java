/*
 * Shows the user's favorite recipes as a grid of cards with an image, a title, an average star
 * rating and a comment count. Favorites are a string of concatenated six-digit recipe numbers kept
 * in shared preferences; for a signed-in user a persistent Firebase listener mirrors that string
 * with a per-user node, and onResume picks which path runs. initRecipe cuts the string apart,
 * looks each number up in HomeActivity.recipes, fills recipeNameList plus two zeroed parallel
 * lists, and printList attaches a fresh adapter. One-time Firebase reads per row then fill in
 * comment counts and stars and refresh the adapter. The delete-all button opens a dialog whose
 * result returns through onActivityResult and clears both stores.
 */
package com.quarerix.cookierecipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import java.util.Map;

public class FavoriteFragment extends Fragment {

    /**
     * TITLE and NUMF are the keys of each row map in recipeNameList, holding the recipe title and
     * its number as strings taken from HomeActivity.recipes.
     */
    private static final String TITLE = "TITLE";
    View view;
    Context context;
    private ArrayList<HashMap<String, Object>> recipeNameList;
    RecyclerView recycler;
    DatabaseReference mDatabase;
    DatabaseReference myRefFavorites;
    ValueEventListener favoritesListener;
    SharedPreferences mSettings;
    SharedPreferences mSettings3;
    /**
     * Two separate preference files store their lists under the same key "numbers", so
     * APP_PREFERENCES_NUMBER and APP_PREFERENCES_NUMBER3 only differ by which SharedPreferences
     * object they are used with.
     */
    public final String APP_PREFERENCES = "myfavoritesnew";
    public final String APP_PREFERENCES_NUMBER = "numbers";
    public final String APP_PREFERENCES3 = "mymade";
    public final String APP_PREFERENCES_NUMBER3 = "numbers";

    private RecyclerView.Adapter mAdapter;
    String lang;
    /**
     * Both strings hold six-character recipe numbers with no separator, e.g. "500012500034" for
     * two recipes; initRecipe cuts them back into pieces of six.
     */
    String numbers = "";
    String numbersMade = "";
    /**
     * Numbers at or above this offset belong to languages outside uk/ru/kk/az/be; initRecipe
     * subtracts it to get the index into HomeActivity.recipes, and convertToLengthSix adds the
     * leading 5 back.
     */
    int engNumStart = 500000;        //for eng version

    private Button dellButton;
    FirebaseAuth mAuth;
    RelativeLayout top;
    RelativeLayout bottom;

    public String NUMF = "NUMBER";
    /**
     * Parallel lists: index i of kolStarsArray and kolFeedsArray describes row i of
     * recipeNameList, so initRecipe adds to all three together and the adapter reads them by the
     * same position.
     */
    ArrayList<String> listFavor = new ArrayList<>();
    ArrayList<Float> kolStarsArray = new ArrayList<>();
    ArrayList<Integer> kolFeedsArray = new ArrayList<>();
    /**
     * Chooses which stored string initRecipe shows: true for numbers, false for numbersMade;
     * nothing in this class assigns false.
     */
    boolean printFavor = true;

    /**
     * Cache for isTablet, so the screen width is checked once per fragment instance.
     */
    private boolean isTabletModeDetermined = false;
    private boolean isTabletMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The delete button and both panels start hidden; they are shown only once initRecipe and
        // onResume know whether the list has rows.
        view = inflater.inflate(R.layout.fragment_favorite, null);
        lang = getResources().getConfiguration().locale.getLanguage();
        mAuth = FirebaseAuth.getInstance();
        mSettings = getActivity().getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        mSettings3 = getActivity().getSharedPreferences(APP_PREFERENCES3, Context.MODE_PRIVATE);
        dellButton = (Button) view.findViewById(R.id.buttonDellAll);
        dellButton.setVisibility(View.INVISIBLE);
        top = (RelativeLayout) view.findViewById(R.id.top);
        bottom = (RelativeLayout) view.findViewById(R.id.bottom);
        top.setVisibility(View.INVISIBLE);
        bottom.setVisibility(View.INVISIBLE);

        RelativeLayout findButton = (RelativeLayout) view.findViewById(R.id.findButton);
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).openSearch();

            }
        });

        // The dialog gets "all" as param1 and this fragment as target with request code 1, so its
        // answer arrives in onActivityResult below.
        dellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arg = new Bundle();
                arg.putString("param1", "all");

                FragmentManager fragmentManager = getFragmentManager();
                DialogFavoriteFragment showFragment = new DialogFavoriteFragment();
                showFragment.setArguments(arg);
                showFragment.setTargetFragment(FavoriteFragment.this, 1);
                showFragment.show(fragmentManager, "dialog");

            }
        });

        recycler = (RecyclerView) view.findViewById(R.id.recycleView);
        // The application context from HomeActivity is used by Glide, the recipe file reader and
        // the layout managers, and does not depend on this fragment's view.
        context = HomeActivity.getAppContext();
        return view;
    }

    /**
     * A new adapter is built on each call and holds recipeNameList by reference; star and comment
     * values are read from the outer parallel lists at bind time.
     */
    public void printList() {
        recycler.setHasFixedSize(true);

        // specify an adapter (see also next example)
        mAdapter = new ListRecyclerAdapter(recipeNameList);
        recycler.setAdapter(mAdapter);
    }


    /**
     * Needs numbers or numbersMade set first (by readAndCheck or the Firebase listener) and the
     * views from onCreateView, since it ends by touching dellButton and recycler.
     */
    public void initRecipe() {
        String numbersCurr;
        if (printFavor){
            numbersCurr = numbers;
        } else {
            numbersCurr = numbersMade;
        }
        listFavor.clear();
        kolFeedsArray.clear();
        kolStarsArray.clear();
        // A new list object is created rather than reusing the old one; pending comment reads
        // compare their saved reference against this field and drop their answer once it changes.
        recipeNameList = new ArrayList<>();
        recipeNameList.clear();
        char[] dst = new char[6];
        if (numbersCurr != null) {
            // Only whole six-character pieces are read; a trailing partial piece is ignored, e.g.
            // a 14-character string yields two numbers and two leftover characters.
            for (int i = 0; i < (numbersCurr.length() / 6); i++) {
                numbersCurr.getChars((i * 6), (i * 6) + 6, dst, 0);
                String number = new String(dst);
                listFavor.add(number);
            }
        }

        // The recipe list is a shared static that is loaded from the file only when no other
        // screen has loaded it yet.
        if (HomeActivity.recipes == null) {
            HomeActivity.recipes = new OpenRecipeFile(context).readJson();
        }

        for (int i = 0; i < listFavor.size(); i++) {
            // A piece with non-digit characters makes parseInt throw NumberFormatException, which
            // is not caught here.
            int numST = Integer.parseInt(listFavor.get(i));
            // Example: in English "500012" gives 500012 ≥ 500000, so index 12 is used; in Russian
            // the same piece fails both tests and is skipped, while "000012" is used there as
            // index 12 directly.
            if (numST >= engNumStart && !(lang.equals("uk") | lang.equals("ru") | lang.equals("kk") | lang.equals("az") | lang.equals("be"))) {
                numST -= engNumStart;
                HashMap<String, Object> map;
                map = new HashMap<>();
                if (HomeActivity.recipes.size() > numST) {
                    map.put(TITLE, String.valueOf(HomeActivity.recipes.get(numST).title));

                    map.put(NUMF, String.valueOf(HomeActivity.recipes.get(numST).number));
                    recipeNameList.add(map);
                    kolFeedsArray.add(0);
                    kolStarsArray.add(0.0f);
                } else {
                    // An index beyond the current list triggers one reload of the recipe file and
                    // a retry; if it is still out of range the favorite is left out without
                    // notice.
                    HomeActivity.recipes = new OpenRecipeFile(context).readJson();
                    if (HomeActivity.recipes.size() > numST) {
                        map.put(TITLE, String.valueOf(HomeActivity.recipes.get(numST).title));

                        map.put(NUMF, String.valueOf(HomeActivity.recipes.get(numST).number));
                        recipeNameList.add(map);
                        kolFeedsArray.add(0);
                        kolStarsArray.add(0.0f);
                    }
                }
            }
            if (numST < engNumStart && (lang.equals("uk") | lang.equals("ru") | lang.equals("kk") | lang.equals("az") | lang.equals("be"))) {
                //эта часть считывает рецепты для других языков
                HashMap<String, Object> map;
                map = new HashMap<>();
                if (HomeActivity.recipes.size() > numST) {
                    map.put(TITLE, String.valueOf(HomeActivity.recipes.get(numST).title));

                    map.put(NUMF, String.valueOf(HomeActivity.recipes.get(numST).number));
                    recipeNameList.add(map);
                    kolFeedsArray.add(0);
                    kolStarsArray.add(0.0f);
                } else {
                    HomeActivity.recipes = new OpenRecipeFile(context).readJson();
                    if (HomeActivity.recipes.size() > numST) {
                        map.put(TITLE, String.valueOf(HomeActivity.recipes.get(numST).title));

                        map.put(NUMF, String.valueOf(HomeActivity.recipes.get(numST).number));
                        recipeNameList.add(map);
                        kolFeedsArray.add(0);
                        kolStarsArray.add(0.0f);
                    }
                }
            }
        }


        // The delete-all button is shown only when at least one favorite matched a recipe.
        if (recipeNameList.size() > 0) {
            dellButton.setVisibility(View.VISIBLE);
        } else {
            dellButton.setVisibility(View.INVISIBLE);
        }

        printList();
    }

    /**
     * Left-pads with zeros to six characters, then for languages outside uk/ru/kk/az/be replaces
     * the first '0' with '5', e.g. "12" becomes "000012" and then "500012"; input that already
     * starts with 5 is left as is.
     */
    public String convertToLengthSix(String string) {
        if (string.length() < 6) string = "0" + string;
        if (string.length() < 6) string = "0" + string;
        if (string.length() < 6) string = "0" + string;
        if (string.length() < 6) string = "0" + string;
        if (string.length() < 6) string = "0" + string;
        if (!lang.equals("uk") && !lang.equals("ru") && !lang.equals("kk") && !lang.equals("az") && !lang.equals("be")) {
            if (!string.startsWith("5"))
                string = string.replaceFirst("0", "5");
        }
        return string;
    }

    public void readAndCheck() {
        if (mSettings.contains(APP_PREFERENCES_NUMBER)) {
            numbers = mSettings.getString(APP_PREFERENCES_NUMBER, "");
        }
        if (mSettings3.contains(APP_PREFERENCES_NUMBER3)) {
            numbersMade = mSettings3.getString(APP_PREFERENCES_NUMBER3, "");
        }
    }

    public void getImageFromStorageOrNot(String name, ImageView imageView) {
        name = convertToLengthSix(name);
        // The image address is the two string resources joined with "images/img", the six-digit
        // number and ".jpg".
        String url = "" + getText(R.string.url_for_recipes) + getText(R.string.path_to_database) + "images/" + "img" + name + ".jpg";
        // Glide shows the placeholder while loading, skips the memory cache, keeps the source on
        // disk and decodes at 256 by 256 pixels.
        Glide.with(context).load(url).placeholder(R.drawable.empty_image).centerCrop().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).override(256, 256).into(imageView);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The layout manager is set before any data so the column count matches the current
        // orientation.
        formRecycleViewOrientation();
        // Signed-in users get their list from the Firebase listener; otherwise only the locally
        // stored string is used.
        if (mAuth.getCurrentUser() != null) {
            synchronizeFavorites();
        } else {
            readAndCheck();
            initRecipe();

            FirebaseDatabase database = FirebaseDatabase.getInstance();
            final DatabaseReference ref = database.getReference();

            // The top panel is shown when the list is empty and the bottom one when it has rows.
            if (recipeNameList.size() > 0) {
                top.setVisibility(View.INVISIBLE);
                bottom.setVisibility(View.VISIBLE);
            } else {
                top.setVisibility(View.VISIBLE);
                bottom.setVisibility(View.INVISIBLE);
            }


            // A one-time read is started for each row to fetch its comments. The row's count and
            // average stars are reset to 0 first, so stale values do not show while the read is
            // pending. A read that answers after the list was rebuilt is dropped.
            final ArrayList<HashMap<String, Object>> rows = recipeNameList;
            for (int i = 0; i < recipeNameList.size(); i++) {

                // The padded six-digit number is the child key under user-posts where that
                // recipe's comments are stored.
                String recipeNumb = convertToLengthSix((String) recipeNameList.get(i).get(NUMF));
                final int numb = i;
                DatabaseReference myRef = ref.child(String.valueOf(getText(R.string.name_database_posts))).child("user-posts").child(recipeNumb);
                kolFeedsArray.set(i, 0);
                kolStarsArray.set(i, 0.0f);

                ValueEventListener vel = new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (rows != recipeNameList) {
                            return;
                        }
                        float kolStars = 0.0f;
                        // The average divides by all comments, including those without starCount,
                        // e.g. stars 5 and 4 plus one comment without a star give 9 / 3 = 3.0.
                        int kolComments = (int) dataSnapshot.getChildrenCount();
                        if (kolComments > 0) {
                            Object[] vals = ((Map) dataSnapshot.getValue()).values().toArray();
                            for (int v = 0; v < kolComments; v++) {

                                if (((HashMap) vals[v]).get("starCount") != null) {
                                    kolStars = kolStars + ((long) ((HashMap) vals[v]).get("starCount"));

                                }
                            }
                            kolFeedsArray.set(numb, kolComments);
                            kolStarsArray.set(numb, (kolStars / kolComments));
                        }
                        // The list is refreshed on each callback, as they can arrive in any order.
                        mAdapter.notifyDataSetChanged();

                    }


                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                };
                myRef.addListenerForSingleValueEvent(vel);
            }
        }

    }

    @Override
    public void onPause() {
        // myRefFavorites is assigned just before favoritesListener is added, so the removal
        // targets the same node the listener was attached to.
        if (favoritesListener != null) {
            myRefFavorites.removeEventListener(favoritesListener);
        }
        super.onPause();
    }

    public boolean isTablet(Context context) {
        if (!isTabletModeDetermined) {
            // The threshold is a smallest width of 720dp; the answer is cached and not recomputed
            // after a configuration change.
            if ((context.getResources().getConfiguration().smallestScreenWidthDp >= 720)) {
                isTabletMode = true;
            }
            isTabletModeDetermined = true;
        }
        return isTabletMode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data.getStringExtra("what_click") == "delete") {
            // Clearing empties the local preference, the row list and, if present, the remote
            // node, then switches the panels to the empty state.
            SharedPreferences.Editor editor = mSettings.edit();
            numbers = "";
            editor.putString(APP_PREFERENCES_NUMBER, numbers);
            editor.apply();
            recipeNameList.clear();
            // myRefFavorites is only set after synchronizeFavorites ran for a signed-in user;
            // writing "" there fires the persistent listener again if it is still attached.
            if (myRefFavorites != null) {
                myRefFavorites.setValue(numbers);
            }
            mAdapter.notifyDataSetChanged();
            top.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A persistent listener keeps the local favorites in line with Favorites/<uid> in Firebase. It
     * is added on every resume and removed on pause.
     */
    public void synchronizeFavorites() {
        final FirebaseUser user = mAuth.getCurrentUser();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        if (user != null) {
            FragmentActivity activity = getActivity();
            // getText and getActivity need an attached fragment, so nothing is registered if it
            // has already been detached.
            if (!isAdded() || activity == null) {
                return;
            }


            myRefFavorites = mDatabase.child("Favorites").child(user.getUid());


            // keepSynced keeps a local copy of this node current, so the listener can answer from
            // cache when offline.
            myRefFavorites.keepSynced(true);


            favoritesListener = myRefFavorites.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A remote value wins: it overwrites the local preference, then readAndCheck
                    // re-reads both stores (also refreshing numbersMade) before initRecipe
                    // rebuilds the rows.
                    if (dataSnapshot.getValue() != null) {
                        numbers = dataSnapshot.getValue().toString();
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putString(APP_PREFERENCES_NUMBER, numbers);
                        editor.apply();
                        readAndCheck();
                        initRecipe();

                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                        final DatabaseReference ref = database.getReference();

                        if (recipeNameList.size() > 0) {
                            top.setVisibility(View.INVISIBLE);
                            bottom.setVisibility(View.VISIBLE);
                        } else {
                            top.setVisibility(View.VISIBLE);
                            bottom.setVisibility(View.INVISIBLE);
                        }


                        final ArrayList<HashMap<String, Object>> rows = recipeNameList;
                        for (int i = 0; i < recipeNameList.size(); i++) {
                            // Checked on each pass because this listener can fire after the
                            // fragment has been detached, when getText would fail.
                            FragmentActivity activity = getActivity();
                            if (!isAdded() || activity == null) {
                                return;
                            }
                            String recipeNumb = convertToLengthSix((String) recipeNameList.get(i).get(NUMF));
                            final int numb = i;
                            DatabaseReference myRef = ref.child(String.valueOf(getText(R.string.name_database_posts))).child("user-posts").child(recipeNumb);
                            kolFeedsArray.set(i, 0);
                            kolStarsArray.set(i, 0.0f);

                            ValueEventListener vel = new ValueEventListener() {

                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (rows != recipeNameList) {
                                        return;
                                    }
                                    float kolStars = 0.0f;
                                    int kolComments = (int) dataSnapshot.getChildrenCount();
                                    if (kolComments > 0) {
                                        Object[] vals = ((Map) dataSnapshot.getValue()).values().toArray();
                                        for (int v = 0; v < kolComments; v++) {

                                            if (((HashMap) vals[v]).get("starCount") != null) {
                                                kolStars = kolStars + ((long) ((HashMap) vals[v]).get("starCount"));

                                            }
                                        }
                                        kolFeedsArray.set(numb, kolComments);
                                        kolStarsArray.set(numb, (kolStars / kolComments));
                                    }
                                    mAdapter.notifyDataSetChanged();

                                }


                                @Override
                                public void onCancelled(DatabaseError error) {

                                }
                            };
                            myRef.addListenerForSingleValueEvent(vel);
                        }

                    } else {

                        // With no remote value, the local list is uploaded to seed the node; that
                        // write fires this listener again, this time with a value.
                        readAndCheck();
                        myRefFavorites.setValue(numbers);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });


        }

    }

    public class ListRecyclerAdapter extends RecyclerView.Adapter<ListRecyclerAdapter.ViewHolder> {
        private ArrayList<HashMap<String, Object>> mDataset;
        /**
         * The footer type 1 differs from the default 0 that super.getItemViewType returns for
         * normal cards.
         */
        final private static  int FOOTER_VIEW = 1;

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            ImageView imageView;
            RatingBar stars;
            TextView textKol;
            RelativeLayout layout;

            public ViewHolder(View v, int viewType) {
                super(v);
                // Footer holders leave every field null; onBindViewHolder skips them because their
                // positions are not below the data size.
                if (viewType != FOOTER_VIEW) {
                    stars = (RatingBar) v.findViewById(R.id.ratingBar);
                    textKol = (TextView) v.findViewById(R.id.textKol);
                    imageView = (ImageView) v.findViewById(R.id.imageRecipe);
                    textView = (TextView) v.findViewById(R.id.textTitle);
                    layout = (RelativeLayout) v.findViewById(R.id.relative);
                }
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
                // When HomeActivity.sizeAd is positive the footer is sized to that height plus 6
                // pixels; otherwise the layout keeps its own height.
                if (HomeActivity.sizeAd > 0) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HomeActivity.sizeAd + 6);
                    layout.setLayoutParams(params);
                }
            } else {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_for_recipes_list, parent, false);


            }
            ViewHolder vh = new ViewHolder(v, viewType);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int pos) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element


            if (pos < mDataset.size()) {
                // The recipe number is padded by convertToLengthSix inside
                // getImageFromStorageOrNot to build the image address.
                getImageFromStorageOrNot(String.valueOf(mDataset.get(pos).get(NUMF)), holder.imageView);
                DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
                RelativeLayout.LayoutParams relativeParams = null;

                // In portrait two columns share the screen width, e.g. 1080 pixels gives width 540
                // and height 540 / 3 * 2 = 360, with integer division before the multiply.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int width = displaymetrics.widthPixels / 2;
                    int height = width / 3 * 2;
                    relativeParams = new RelativeLayout.LayoutParams(width, height);
                    holder.imageView.setLayoutParams(relativeParams);
                } else {
                    // In landscape the 96dp of side margins set in formRecycleViewOrientation are
                    // removed, the rest split into three and 8dp taken off, e.g. 1920 pixels at
                    // density 3 gives (1920 - 288) / 3 - 24 = 520 and height 346.
                    int width = (int) ((displaymetrics.widthPixels - displaymetrics.density * 96f) / 3f - displaymetrics.density * 8);
                    int height = width / 3 * 2;
                    relativeParams = new RelativeLayout.LayoutParams(width, height);
                    holder.imageView.setLayoutParams(relativeParams);
                }

                holder.textView.setText((CharSequence) mDataset.get(pos).get(TITLE));
                // Stars and count show 0 until that row's Firebase read finishes and
                // notifyDataSetChanged rebinds it.
                holder.stars.setStar(kolStarsArray.get(pos));
                holder.textKol.setText("(" + String.valueOf(kolFeedsArray.get(pos)) + ")");
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is checked again at click time because the list may have
                        // been rebuilt smaller since this row was bound.
                        if (pos < recipeNameList.size()) {
                            String lang = getResources().getConfiguration().locale.getLanguage();
                            String numberOfRecipe;
                            if ((lang.equals("uk") | lang.equals("ru") | lang.equals("kk") | lang.equals("az") | lang.equals("be"))) {
                                numberOfRecipe = String.valueOf(recipeNameList.get(pos).get(NUMF));
                            } else {
                                numberOfRecipe = String.valueOf(recipeNameList.get(pos).get(NUMF));
                            }

                            ((HomeActivity) getActivity()).openRecipe(convertToLengthSix(numberOfRecipe));


                        }


                    }
                });
            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {

            // An empty list still yields two footer rows; otherwise the data gets two footers in
            // portrait and three in landscape, one per grid column, so a full footer row follows
            // the last cards.
            if (mDataset == null) return 0;
            if (mDataset.size() == 0) return 2;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                return mDataset.size() + 2;
            } else return mDataset.size() + 3;

        }

        @Override
        public int getItemViewType(int position) {
            // Positions size, size + 1 and size + 2 are footers; e.g. four rows in portrait make
            // six items with positions 4 and 5 as footers.
            if (position == mDataset.size() || position == mDataset.size() + 1 || position == mDataset.size() + 2)
                return FOOTER_VIEW;
            else return super.getItemViewType(position);
        }

    }
    /**
     * Portrait uses a two-column vertical grid; landscape uses three columns with 48dp side
     * margins on the recycler.
     */
    void formRecycleViewOrientation() {
        GridLayoutManager mLayoutManager;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
            recycler.setLayoutManager(mLayoutManager);
            recycler.addItemDecoration(new GridSpacingItemDecoration(0));
        } else {
            mLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
            recycler.setLayoutManager(mLayoutManager);
            recycler.addItemDecoration(new GridSpacingItemDecoration(0));
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) recycler.getLayoutParams();
            // These 48dp margins on each side are the 96dp that onBindViewHolder subtracts when
            // sizing landscape images.
            relativeParams.setMargins((int) (48f * displaymetrics.density), 0, (int) (48f * displaymetrics.density), 0);
            recycler.setLayoutParams(relativeParams);
        }
    }
}
