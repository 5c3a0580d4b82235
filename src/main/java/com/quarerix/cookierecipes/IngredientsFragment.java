/*
 * Shows a recipe's ingredients as a list, with a shopping-cart toggle on each row and a footer
 * button that toggles them all, and keeps the shopping list in step with a private file and, for a
 * signed-in user, a Firebase Realtime Database node. The shopping list is stored as
 * newline-separated lines. On load, a line equal to a recipe ingredient marks that ingredient as
 * checked in myChecked and is taken out of shopList, so shopList keeps only items that match none
 * of this recipe's ingredients. Each toggle rebuilds the whole list as shopList plus the checked
 * ingredients, then writes it to the database node, or to the file when nobody is signed in.
 * onResume reads the file and then attaches a database listener whose data replaces it; onPause
 * removes the listener and onStop drops the node reference.
 */
package com.quarerix.cookierecipes;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import java.util.HashMap;

/**
 * Fragment with the list of all ingredients for a recipe
 */

@SuppressWarnings("ALL")
public class IngredientsFragment extends Fragment {

    RecyclerView mRecyclerView;
    IngredientRecyclerAdapter mAdapter;
    Context context;
    View view;

    /**
     * Shopping-list lines that match none of this recipe's ingredients; they are written back
     * unchanged on every save, so items from elsewhere survive.
     */
    private ArrayList<String> shopList = new ArrayList<>();
    /**
     * Ingredient names from the fragment arguments; adapter rows and myChecked keys use the same
     * indexes.
     */
    private ArrayList<String> foodNameIngr = new ArrayList<>();
    /**
     * Maps each ingredient index to whether it is in the cart; loops over it use size() as the
     * bound, so its keys must run exactly from 0 to foodNameIngr.size() - 1.
     */
    private HashMap<Integer, Boolean> myChecked = new HashMap<>();
    private FirebaseAuth mAuth;
    DatabaseReference mDatabase;
    FirebaseUser currentUser;
    /**
     * Per-user node under Ingredients holding the list as one newline-separated string; null while
     * signed out before the first sync and after onStop.
     */
    DatabaseReference myRefIngredients;
    ValueEventListener ingredientsListener;

    @Override


    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a later onCreateView reuses it and skips
        // reloading the arguments and rebuilding the adapter.
        if(view == null){
            view = inflater.inflate(R.layout.fragment_ingredients,
                    null);
            context = RecipeActivity.getAppContext();
            //  INGREDIENTS
            foodNameIngr = getArguments().getStringArrayList("inglist");
            printList();
            //  END INGREDIENTS
        }
            // Inflate the layout for this fragment
        return view;
    }

    /**
     * Read shoplist from InternalStorage to array
     */

    public void readShopList(){
        // Clearing first keeps repeated resumes from appending the file to what an earlier read
        // left behind.
        shopList.clear();
        try {
            // When no list has been saved yet, openFileInput throws FileNotFoundException, which
            // is an IOException; the catch then leaves shopList empty and every ingredient
            // unchecked.
            InputStream inputStream = getActivity().openFileInput("shoplist.txt");

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    shopList.add(receiveString);
                }

                inputStream.close();
            }
        }
        catch (IOException e) {

        }
        // Each ingredient starts unchecked and is checked by the first equal line, which is then
        // removed so it cannot check a second ingredient. Example: ingredients [flour, sugar,
        // flour] and lines [flour, milk] give checks {0:true, 1:false, 2:false} and shopList
        // [milk].
        for(int i = 0; i < foodNameIngr.size(); i++) {
            myChecked.put(i, false);
            for(int j = 0; j < shopList.size(); j++) {
                if (foodNameIngr.get(i).equals(shopList.get(j))){
                    myChecked.put(i, true);
                    shopList.remove(j);
                    break;
                }

            }
        }
    }

    /**
     * Returns true only when every index in myChecked is true; with no entries it returns true, so
     * an empty recipe shows the delAllFromCart footer text.
     */
    public boolean isAllChecked(){
        boolean inshopcart = true;
        for(int i = 0; i < myChecked.size(); i++) {
            if (!myChecked.get(i))
                inshopcart = false;
        }
        return inshopcart;
    }

    /**
     * Save all shoplist and checked ingredients in the DB or InternalStorage
     * @param i unused
     */

    public void saveShoppingCart(int i){
        // The cart is rebuilt from scratch: first the other items, then this recipe's checked
        // ingredients in list order. Example: shopList [milk] with checks {0:true, 1:false} over
        // [flour, sugar] gives [milk, flour].
        ArrayList<String> cart = new ArrayList();

        for(int j = 0; j < shopList.size(); j++) {
            cart.add(shopList.get(j));
        }

        for(int m = 0; m < myChecked.size(); m++) {
            if (myChecked.get(m)) {
                cart.add(foodNameIngr.get(m));
            }
        }

        // ******** Заносим список покупок в бд
        if (currentUser !=null) {
            // The database holds the cart as one string with a newline after each item, for
            // example milk\nflour\n; an empty cart gives the empty string.
            String strWrite = "";
            for (int j = 0; j < cart.size(); j++) {
                strWrite += cart.get(j) + "\n";
            }
            // After onStop the reference is null and nothing is written. While the listener is
            // attached, the value event that Firebase raises for this write makes onDataChange
            // rewrite the local file.
            if(myRefIngredients != null){
                myRefIngredients.setValue(strWrite);
            }
        } else {
            // Write ShopList in Internalstorage
            try {
                // The file is deleted and recreated in MODE_PRIVATE, so it holds exactly the
                // current cart, one item per line.
                getActivity().deleteFile("shoplist.txt");
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("shoplist.txt", Context.MODE_PRIVATE));
                for (int j = 0; j < cart.size(); j++) {
                    outputStreamWriter.write(cart.get(j));
                    outputStreamWriter.write("\n");
                }
                outputStreamWriter.close();


            } catch (Throwable e) {
                // Any failure while writing, errors included, is shown in a toast instead of being
                // thrown.
                Toast.makeText(context, "Exception: " + e.toString(), Toast.LENGTH_LONG).show();
            }
        }// Else if current == null
    }



    public void printList() {
        // Uses a vertical LinearLayoutManager; setHasFixedSize tells RecyclerView that item
        // changes do not change the list view's own size.
        mRecyclerView = view.findViewById(R.id.recipeList);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new IngredientRecyclerAdapter(foodNameIngr);
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onResume(){
        super.onResume();
        // The user is fetched again on every resume, so signing in or out while paused changes
        // which storage saveShoppingCart uses.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();

        // The local file is applied first so rows show their checks at once; for a signed-in user,
        // the database value replaces them when it arrives.
        readShopList();
        mAdapter.notifyDataSetChanged();
        if(currentUser != null){
            synchronizeIngredients();
        }
    }


    /**
     *   Listen for the user's ingredients in the database.
     *   If there is data, read it from the database
     *   and rewrite the InternalStorage file,
     *   else add the stored shoppinglist to the database
     */

    public void synchronizeIngredients(){
        mDatabase = FirebaseDatabase.getInstance().getReference();

        if(currentUser != null) {
            // keepSynced(true) keeps this node cached and refreshed locally, so it can be served
            // from the cache.
            myRefIngredients = mDatabase.child("Ingredients").child(currentUser.getUid());
            myRefIngredients.keepSynced(true);

            // A listener is added on every resume and removed again on pause.
            ingredientsListener = myRefIngredients.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    // A null value means the user has no list in the database yet; the else branch
                    // then uploads the local file.
                    if(dataSnapshot.getValue() != null) {

                        String strSum = dataSnapshot.getValue().toString();

                        String[] array = {};
                        shopList.clear();

                        // Values of two characters or fewer count as an empty list: array stays
                        // empty, the file is truncated and no ingredient stays checked. Example:
                        // the value a\n has length 2 and gives no items.
                        if(strSum.length()>2)
                            array = strSum.split("\n");

                        // Write ShopList in Internalstorage
                        try {
                            // MODE_PRIVATE output replaces the file, so it becomes a copy of the
                            // database list, one item per line.
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("shoplist.txt", Context.MODE_PRIVATE));
                            for (int i=0 ; i<array.length; i++){
                                outputStreamWriter.write(array[i]);
                                outputStreamWriter.write("\n");
                                shopList.add(array[i]);
                            }
                            outputStreamWriter.close();
                        }
                        catch (Throwable e) {
                            Toast.makeText(HomeActivity.getAppContext(), "Exception: " + e.toString(), Toast.LENGTH_LONG).show();
                        }

                        // Same matching as readShopList, now against the database lines.
                        for(int i = 0; i < foodNameIngr.size(); i++) {
                            myChecked.put(i, false);
                            for(int j = 0; j < shopList.size(); j++) {
                                if (foodNameIngr.get(i).equals(shopList.get(j))){
                                    myChecked.put(i, true);
                                    shopList.remove(j);
                                    break;
                                }

                            }
                        }
                        mAdapter.notifyDataSetChanged();


                    } else {
                        // Collects the file contents exactly as read, matched ingredients
                        // included, so the upload keeps the whole list.
                        String strWrite = "";
                        try {
                            mAdapter.notifyDataSetChanged();

                            InputStream inputStream = getActivity().openFileInput("shoplist.txt");


                            if (inputStream != null) {
                                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                                String receiveString = "";
                                while ((receiveString = bufferedReader.readLine()) != null) {
                                    shopList.add(receiveString);
                                    strWrite += receiveString + "\n";
                                }

                                inputStream.close();
                            }
                        } catch (IOException e) {

                        }
                        for (int i = 0; i < foodNameIngr.size(); i++) {
                            myChecked.put(i, false);
                            for (int j = 0; j < shopList.size(); j++) {
                                if (foodNameIngr.get(i).equals(shopList.get(j))) {
                                    myChecked.put(i, true);
                                    shopList.remove(j);
                                    break;
                                }

                            }
                        }
                        // After this upload the node is no longer null, so later events take the
                        // first branch.
                        myRefIngredients.setValue(strWrite);
                        mAdapter.notifyDataSetChanged();

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }


    @Override
    public void onPause() {
        // Removing it stops database events from updating rows and rewriting the file while the
        // fragment is paused.
        if (ingredientsListener != null) {
            myRefIngredients.removeEventListener(ingredientsListener);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Dropping the reference makes later saves skip the database write; the listener was
        // already removed in onPause.
        myRefIngredients = null;

        super.onStop();
    }

    /**
     * Adapter over the ingredient list with one extra footer row at position mDataset.size(); rows
     * read names and checks from the fragment's fields.
     */
    public class IngredientRecyclerAdapter extends RecyclerView.Adapter<IngredientRecyclerAdapter.ViewHolder> {

        /**
         * View type of the footer; ingredient rows get the default type 0 from
         * RecyclerView.Adapter.getItemViewType.
         */
        private static final int FOOTER_VIEW = 1;
        private ArrayList<String> mDataset;

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView textIngredient;
            ImageView image;
            TextView buttonAll;

            /**
             * Looks up only the views in its own layout: in a footer, textIngredient and image
             * stay null, and in a row, buttonAll stays null.
             */
            public ViewHolder(View itemView, int type) {
                super(itemView);
                if (type != FOOTER_VIEW) {
                    textIngredient = itemView.findViewById(R.id.textIngredient);
                    image = itemView.findViewById(R.id.imageCart);
                } else {
                    buttonAll = itemView.findViewById(R.id.buttonAll);
                }

            }
        }

        public IngredientRecyclerAdapter(ArrayList<String> dataset) {
            mDataset = dataset;
        }

        @Override
        public IngredientRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            IngredientRecyclerAdapter.ViewHolder vh = null;
            if (viewType != FOOTER_VIEW) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_recipe_ing, parent, false);
                vh = new IngredientRecyclerAdapter.ViewHolder(itemView, viewType);
            } else {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.button_addall, parent, false);
                vh = new IngredientRecyclerAdapter.ViewHolder(itemView, viewType);
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(final IngredientRecyclerAdapter.ViewHolder holder, final int position) {
            // Positions below the list size are ingredient rows; position mDataset.size() is the
            // footer.
            if (position != mDataset.size()) {

                holder.textIngredient.setText(foodNameIngr.get(position));
                if (myChecked == null) {
                    myChecked = new HashMap<>();
                    readShopList();
                }
                // myChecked.get is unboxed to a boolean, so an entry must exist for this position;
                // readShopList puts one entry for each ingredient.
                if (!myChecked.get(position)) {

                    holder.image.setImageResource(R.drawable.empty_cart);
                } else {
                    holder.image.setImageResource(R.drawable.full_cart);
                }

                // The listener captures this bind's position; a tap flips that index, sets the
                // icon directly and saves the whole cart at once.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (myChecked.get(position)) {
                            holder.image.setImageResource(R.drawable.empty_cart);
                            myChecked.put(position, false);
                            Toast toast = Toast.makeText(context,
                                    getText(R.string.dellIngInshoppingCart), Toast.LENGTH_SHORT);
                            // Centers the toast text when the toast's view contains the standard
                            // message TextView.
                            TextView v1 = toast.getView().findViewById(android.R.id.message);
                            if (v1 != null) v1.setGravity(Gravity.CENTER);
                            // The argument to saveShoppingCart is not read.
                            saveShoppingCart(0);
                            toast.show();
                        } else {
                            holder.image.setImageResource(R.drawable.full_cart);
                            myChecked.put(position, true);
                            Toast toast = Toast.makeText(context,
                                    getText(R.string.addIngInshoppingCart), Toast.LENGTH_SHORT);
                            TextView v1 = toast.getView().findViewById(android.R.id.message);
                            if (v1 != null) v1.setGravity(Gravity.CENTER);
                            saveShoppingCart(0);
                            toast.show();
                        }
                    }
                });

            } else {
                // The footer text follows the current checks: delAllFromCart when every ingredient
                // is checked, addAllToCart otherwise.
                if (isAllChecked()){
                    holder.buttonAll.setText(getText(R.string.delAllFromCart));
                } else {
                    holder.buttonAll.setText(getText(R.string.addAllToCart));
                }
                holder.buttonAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    // When all are checked, every check is cleared, otherwise all are set;
                    // notifyDataSetChanged rebinds each row with its new cart icon, and the cart
                    // is then saved.
                    if (isAllChecked()) {
                         for(int i = 0; i < myChecked.size(); i++) {
                             myChecked.put(i, false);
                         }
                         notifyDataSetChanged();
                         holder.buttonAll.setText(getText(R.string.addAllToCart));
                         saveShoppingCart(0);
                        Toast.makeText(context, getText(R.string.allDEllFromCart), Toast.LENGTH_LONG).show();
                     } else {
                        for(int i = 0; i < myChecked.size(); i++) {

                            myChecked.put(i, true);
                        }

                        notifyDataSetChanged();
                        saveShoppingCart(0);
                        holder.buttonAll.setText(getText(R.string.delAllFromCart));
                        Toast.makeText(context, getText(R.string.allAddToCart), Toast.LENGTH_LONG).show();
                     }

                    }
                });


            }
        }

        @Override
        public int getItemViewType(int position) {
            // The position equal to the list size is the footer. Example: with 4 ingredients,
            // positions 0 to 3 are rows and 4 is the footer.
            if (position == mDataset.size()) {
                return FOOTER_VIEW;
            }

            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // A null list shows nothing, not even the footer; otherwise the count is the number of
            // ingredients plus one footer.
            if (mDataset == null) return 0;
            if (mDataset.size() == 0) {
                //Only the footer view
                return 1;
            }

            // Add extra view to show the footer view
            return mDataset.size() + 1;
        }
    }
}
