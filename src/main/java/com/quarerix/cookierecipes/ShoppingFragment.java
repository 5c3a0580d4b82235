/*
 * Shows a shopping list of ingredient lines in a RecyclerView. The list is stored one line per
 * item in the private file shoplist.txt and, when a user is signed in, mirrored as one
 * newline-joined string under Ingredients/<uid> in Firebase Realtime Database. onResume picks the
 * source: for a signed-in user, synchronizeIngredients attaches a listener that either rebuilds
 * the list from the server or uploads the local file when the server node is empty; otherwise the
 * file is read directly. foodName and myChecked are parallel lists that the loaders fill together,
 * and both the adapter and the delete methods read them. The remove button opens
 * DialogShoppingFragment with this fragment as its target, and onActivityResult then deletes
 * either every line or only the checked ones, rewriting the file and, when signed in, the server
 * value.
 */
package com.quarerix.cookierecipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class ShoppingFragment extends Fragment {

    RecyclerView shopList;
    Context context;
    ListRecyclerAdapter mAdapter;
    Button buttonRemove;
    RelativeLayout top;
    RelativeLayout layoutList;
    /**
     * Item text in display order; the adapter is built on this same list object, so clearing or
     * removing entries here changes what it shows after notifyDataSetChanged.
     */
    private ArrayList<String> foodName = new ArrayList();
    /**
     * Checked flag per item; every loader adds one false next to each name it adds, so all items
     * start unchecked after a reload.
     */
    private ArrayList<Boolean> myChecked = new ArrayList();
    public static final String APP_PREFERENCES = "premium";
    public static final String APP_PREFERENCES_NUMBER = "numbers";

    SharedPreferences mSettings;
    DatabaseReference mDatabase;
    DatabaseReference myRefIngredients;
    /**
     * Kept so onPause can detach it; stays null until synchronizeIngredients runs for a signed-in
     * user, and myRefIngredients is always set whenever this is.
     */
    ValueEventListener ingredientsListener;
    /**
     * Assigned only in synchronizeIngredients; the delete methods push to the server only when it
     * is non-null.
     */
    FirebaseUser currentUser;
    FirebaseAuth mAuth;

    public ShoppingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null)
            view = inflater.inflate(R.layout.fragment_shopping, null);

        // Application context from HomeActivity, used later for layout managers and toasts.
        context = HomeActivity.getAppContext();
        mAuth = FirebaseAuth.getInstance();

        shopList = (RecyclerView) view.findViewById(R.id.shoppingList);
        buttonRemove = (Button) view.findViewById(R.id.buttonRemove);
        top = (RelativeLayout) view.findViewById(R.id.top);
        layoutList = (RelativeLayout) view.findViewById(R.id.relativeList);

        // Both panels stay hidden until onResume or the database listener knows whether the list
        // is empty; top is the panel shown when there are no items, and layoutList holds the list.
        top.setVisibility(View.INVISIBLE);
        layoutList.setVisibility(View.INVISIBLE);

        buttonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The target fragment and request code 1 tie the dialog to this fragment, so its
                // result can arrive in onActivityResult.
                bundle.putString("param1", "all");

                FragmentManager fragmentManager = getFragmentManager();
                DialogShoppingFragment alertDialog = new DialogShoppingFragment();
                alertDialog.setArguments(bundle);
                alertDialog.setTargetFragment(ShoppingFragment.this, 1);
                alertDialog.show(fragmentManager, "dialog");
            }
        });


        RelativeLayout findButton = (RelativeLayout) view.findViewById(R.id.findButton);
        // The cast requires the hosting activity to be a HomeActivity.
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).openSearch();
            }
        });


        return view;
    }

    /**
     * Cached root view; onCreateView inflates only while it is null, so a returning fragment
     * reuses the same hierarchy.
     */
    View view;

    @Override
    public void onResume() {
        super.onResume();

        // Signed-in users get their list and panels from the database listener; otherwise the file
        // is read here and the panels are set at once.
        if (mAuth.getCurrentUser() != null) {
            synchronizeIngredients();
        } else {
            readShopList();

            // An adapter is created only when the file gave items; with an empty or missing file
            // only the empty-state panel is shown.
            if (foodName.size() > 0) {
                shopList.setHasFixedSize(true);
                final LinearLayoutManager llm = new LinearLayoutManager(context);
                shopList.setLayoutManager(llm);
                mAdapter = new ListRecyclerAdapter(foodName);
                shopList.setAdapter(mAdapter);
            }
            if (foodName.size() > 0) {
                top.setVisibility(View.INVISIBLE);
                layoutList.setVisibility(View.VISIBLE);
            } else {
                top.setVisibility(View.VISIBLE);
                layoutList.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        // Detaching stops server changes from rewriting the file and views while paused; the next
        // onResume attaches a fresh listener.
        if (ingredientsListener != null) {
            myRefIngredients.removeEventListener(ingredientsListener);
        }
        super.onPause();
    }

    /**
     * Clears both lists, then appends each line of shoplist.txt with an unchecked flag. A missing
     * file throws FileNotFoundException, an IOException that is swallowed here, leaving both lists
     * empty. The return value is always false, so callers judge the result by foodName's size.
     */
    public boolean readShopList() {
        foodName.clear();
        myChecked.clear();
        try {
            InputStream inputStream = getActivity().openFileInput("shoplist.txt");
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";


                while ((receiveString = bufferedReader.readLine()) != null) {
                    foodName.add(receiveString);
                    myChecked.add(false);
                }
                inputStream.close();
            }
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * One row per item plus a trailing footer row: with 3 items getItemCount gives 4, positions 0
     * to 2 are ingredient rows and position 3 is the footer.
     */
    public class ListRecyclerAdapter extends RecyclerView.Adapter<ListRecyclerAdapter.ViewHolder> {
        /**
         * Differs from the 0 that the base getItemViewType returns for ordinary rows.
         */
        private static final int FOOTER_VIEW = 1;

        private ArrayList<String> mDataset;

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView ingr;
            ImageView icon;

            /**
             * Footer holders leave ingr and icon null; onBindViewHolder touches them only for
             * positions below the data size.
             */
            public ViewHolder(View v, int viewType) {
                super(v);
                if (viewType == FOOTER_VIEW) {
                    return;
                }
                ingr = (TextView) v.findViewById(R.id.textIngredient);
                icon = (ImageView) v.findViewById(R.id.imageCart);
            }
        }

        public ListRecyclerAdapter(ArrayList<String> mDataset) {
            this.mDataset = mDataset;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            if (viewType == FOOTER_VIEW) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.transparent_footer, parent, false);
                LinearLayout layout = (LinearLayout) v.findViewById(R.id.layout);
                // When HomeActivity.sizeAd is positive the footer's height is set to that many
                // pixels; otherwise the layout keeps the height from its XML.
                if (HomeActivity.sizeAd > 0)
                    layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HomeActivity.sizeAd));
                ViewHolder vh = new ViewHolder(v, viewType);
                return vh;
            }
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_recipe_ing, parent, false);
            ViewHolder vh = new ViewHolder(v, viewType);
            return vh;
        }


        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // - получаем элемент из набора данных по этой позиции
            // - заменяем содержимое вью с этим элементом
            if (position < mDataset.size()) {
                holder.ingr.setText(mDataset.get(position));
                // Full or empty cart icon follows the flag at the same position in myChecked.
                if (myChecked.get(position)) {
                    holder.icon.setImageResource(R.drawable.full_cart);
                } else holder.icon.setImageResource(R.drawable.empty_cart);

                // A tap flips the flag for the position captured at bind time, then redraws
                // everything through the fragment's mAdapter field.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (myChecked.get(position))
                            myChecked.set(position, false);
                        else myChecked.set(position, true);
                        mAdapter.notifyDataSetChanged();

                    }
                });
            }

        }

        /**
         * A null dataset gives 0 rows, an empty one gives 1 (just the footer), otherwise size + 1.
         */
        public int getItemCount() {
            if (mDataset == null)
                return 0;
            if (mDataset.size() == 0)
                return 1;
            return mDataset.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The position equal to the data size is the last one counted, so it gets the footer
            // layout.
            if (position == mDataset.size() || position == mDataset.size() + 1) {
                return FOOTER_VIEW;
            }
            return super.getItemViewType(position);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results act; the "what_click" extra chooses between deleting all lines
        // and deleting the checked ones.
        if (resultCode == Activity.RESULT_OK) {
            String str = data.getStringExtra("what_click");
            if (str == "all") {
                onClickDelAll();
            }
            if (str == "choosed") {
                onClickDelCheck();
            }
        }
    }


    /**
     * Walks from the end so that removing index i does not shift indices not yet visited. Example:
     * flags [false, true, true] remove index 2, then 1, leaving only the first name. Flags are
     * reset to false rather than removed.
     */
    public void onClickDelCheck() {

        if (myChecked.size() > 0) {
            for (int i = myChecked.size() - 1; i >= 0; i--) {
                if (myChecked.get(i)) {
                    myChecked.set(i, false);
                    foodName.remove(i);
                }
            }
            // The remaining names are written to the file each followed by "\n", and the same text
            // is built in str for the server: "flour" and "sugar" become "flour\nsugar\n".
            mAdapter.notifyDataSetChanged();
            try {
                FileOutputStream fos = getActivity().openFileOutput("shoplist.txt", Context.MODE_PRIVATE);
                OutputStreamWriter osw = new OutputStreamWriter(fos);
                String str = "";
                for (int i = 0; i < foodName.size(); i++) {
                    osw.write(foodName.get(i));
                    osw.write("\n");
                    str += foodName.get(i) + "\n";
                }
                if (currentUser != null)
                    myRefIngredients.setValue(str);
                osw.close();
            } catch (Throwable t) {
                // Any failure while writing is shown as a long toast with the exception text.
                Toast.makeText(HomeActivity.getAppContext(), "Exception: " + t.toString(), Toast.LENGTH_LONG).show();
            }
            // The confirmation toast appears even when the write failed above.
            Toast.makeText(context, getText(R.string.ingredientsWasDel), Toast.LENGTH_LONG).show();
        }

        // Switches to the empty-state panel once nothing is left.
        if (foodName.size() == 0) {
            top.setVisibility(View.VISIBLE);
            layoutList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears the names, truncates the file by writing an empty string and, when signed in, stores
     * "" on the server. The listener treats that short string as an empty list. The panels switch
     * to the empty state even when the list was already empty.
     */
    public void onClickDelAll() {

        if (foodName.size() > 0) {
            foodName.clear();
            mAdapter.notifyDataSetChanged();
            Toast.makeText(context, getText(R.string.ingredientsWasDel), Toast.LENGTH_LONG).show();
            try {
                FileOutputStream fos = getActivity().openFileOutput("shoplist.txt", Context.MODE_PRIVATE);
                OutputStreamWriter osw = new OutputStreamWriter(fos);
                osw.write("");
                osw.close();
                if (currentUser != null)
                    myRefIngredients.setValue("");
            } catch (Throwable t) {
                Toast.makeText(HomeActivity.getAppContext(), "Exception: " + t.toString(), Toast.LENGTH_LONG).show();
            }

        }

        top.setVisibility(View.VISIBLE);
        layoutList.setVisibility(View.INVISIBLE);
    }

    public void synchronizeIngredients() {

        currentUser = mAuth.getCurrentUser();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        if (currentUser != null) {
            // Each user's list lives at Ingredients/<uid>.
            myRefIngredients = mDatabase.child("Ingredients").child(currentUser.getUid());
        }
        if (currentUser != null) {
            // Asks Firebase to keep this node's local copy current even while no listener is
            // attached.
            myRefIngredients.keepSynced(true);
            // The listener fires on every remote change and rebuilds both lists, the file and the
            // adapter each time, until onPause removes it.
            ingredientsListener = myRefIngredients.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A non-null server value wins: it replaces both lists and the local file. A
                    // missing node instead uploads the local file.
                    if (dataSnapshot.getValue() != null) {
                        String ingredients = dataSnapshot.getValue().toString();

                        String[] itemsIng = new String[0];
                        // Values of two characters or fewer count as an empty list, so "" from
                        // delete-all yields no items. For "eggs\nmilk\n", split drops the trailing
                        // empty string and gives ["eggs", "milk"].
                        if (ingredients.length() > 2)
                            itemsIng = ingredients.split("\n");
                        foodName.clear();
                        myChecked.clear();

                        for (int i = 0; i < itemsIng.length; i++) {
                            foodName.add(itemsIng[i]);
                            myChecked.add(false);
                        }

                        try {
                            // Rewrites the file so it mirrors the server list, one name per line.
                            FileOutputStream fos = getActivity().openFileOutput("shoplist.txt", Context.MODE_PRIVATE);
                            OutputStreamWriter osw = new OutputStreamWriter(fos);
                            for (int i = 0; i < foodName.size(); i++) {
                                osw.write(foodName.get(i));
                                osw.write("\n");
                            }

                            osw.close();
                        } catch (Throwable t) {
                            Toast.makeText(HomeActivity.getAppContext(), "Exception: " + t.toString(), Toast.LENGTH_LONG).show();
                        }

                        // A new adapter is built on each server change so the list reflects the
                        // freshly loaded foodName.
                        if (foodName.size() > 0) {
                            shopList.setHasFixedSize(true);
                            final LinearLayoutManager llm = new LinearLayoutManager(context);
                            shopList.setLayoutManager(llm);
                            mAdapter = new ListRecyclerAdapter(foodName);
                            shopList.setAdapter(mAdapter);
                        }
                        if (foodName.size() > 0) {
                            top.setVisibility(View.INVISIBLE);
                            layoutList.setVisibility(View.VISIBLE);
                        } else {
                            top.setVisibility(View.VISIBLE);
                            layoutList.setVisibility(View.INVISIBLE);
                        }
                    }else {
                        // The server has nothing, so the local file is read, joined with "\n" and
                        // uploaded. That write fires this listener again with a non-null string,
                        // which then runs the branch above.
                        readShopList();

                        String str = "";
                        for (int i = 0; i < foodName.size(); i++) {
                            str += foodName.get(i) + "\n";
                            }
                        myRefIngredients.setValue(str);

                        if (foodName.size() > 0) {
                            shopList.setHasFixedSize(true);
                            final LinearLayoutManager llm = new LinearLayoutManager(context);
                            shopList.setLayoutManager(llm);
                            mAdapter = new ListRecyclerAdapter(foodName);
                            shopList.setAdapter(mAdapter);
                        }
                        if (foodName.size() > 0) {
                            top.setVisibility(View.INVISIBLE);
                            layoutList.setVisibility(View.VISIBLE);
                        } else {
                            top.setVisibility(View.VISIBLE);
                            layoutList.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // Cancellation is ignored, so whatever list was shown stays as it is.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }
}
