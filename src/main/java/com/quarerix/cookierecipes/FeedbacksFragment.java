/*
 * Shows a recipe's reviews in a list, with a header row at the top whose content depends on
 * whether someone is signed in. onCreateView inflates the layout once and takes the recipe number
 * and the review list from the fragment arguments. Each onResume reads the current Firebase user,
 * builds the matching header into the shared header field and rebuilds reviewsNew, then printList
 * attaches a fresh adapter. That adapter shows header at position 0 and the reviews after it. A
 * signed-in user edits their own review in the header, and sending it writes a Post into the
 * Realtime Database under the recipe and user id.
 */
package com.quarerix.cookierecipes;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.hedgehog.ratingbar.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FeedbacksFragment extends Fragment{

    /**
     * Application context from RecipeActivity, used for the layout manager, the toasts and the
     * Glide image loads.
     */
    Context context;
    View view;
    RecyclerView feedsList;
    FirebaseUser user;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    EditText textBody;
    RatingBar rating;
    String numRecipe;
    View header;
    /**
     * reviews holds every review passed in. reviewsNew is the subset the list actually shows,
     * rebuilt by whichever header builder runs last.
     */
    ArrayList<HashMap<String, Object>> reviews = new ArrayList<HashMap<String, Object>>();
    ArrayList<HashMap<String, Object>> reviewsNew = new ArrayList<HashMap<String, Object>>();

    String ICON = "ICON";
    String TEXT = "TEXT";
    String ID = "ID";
    String NAME = "NAME";
    String STARS = "STARS";
    /**
     * Star value the send button submits: preloaded from the user's saved review, then updated by
     * the rating bar's listener.
     */
    float ratingValue;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached in a field, so later calls return the same hierarchy and the
        // arguments are read only on the first call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_feedbacks, null);
            numRecipe = getArguments().getString("numRecipe");
            context = RecipeActivity.getAppContext();
            feedsList = (RecyclerView) view.findViewById(R.id.feedsRecycler);
            // Must not be null: both header builders iterate this list on every onResume.
            reviews = (ArrayList<HashMap<String, Object>>) getArguments().getSerializable("rewiews");
        }
        return view;
    }

    /**
     * Builds a new adapter over reviewsNew on each call, so header must already hold the view for
     * position 0 before this runs.
     */
    public void printList(){
        if (feedsList!=null) {
            feedsList.setHasFixedSize(false);
            RecyclerView.LayoutManager
                    mFeedsLayout = new LinearLayoutManager(context);
            feedsList.setLayoutManager(mFeedsLayout);

            FeedsRecyclerAdapter mFeedsAdapter = new FeedsRecyclerAdapter(reviewsNew);

            feedsList.setAdapter(mFeedsAdapter);
        }
    }

    /**
     * Needs user to be non-null, which onResume checks before calling this.
     */
    View createHeaderWithUser(){
        View topfeed = getLayoutInflater().inflate(R.layout.top_feeds_user, null);
        textBody = (EditText)topfeed.findViewById(R.id.textBody);
        rating = (RatingBar)topfeed.findViewById(R.id.ratingBar);
        // The new rating bar is empty, so an earlier selection is dropped with it.
        ratingValue = 0;
        reviewsNew.clear();

        // The signed-in user's own review fills the header fields and is left out of the list. For
        // example, three reviews with one by this user leave two in reviewsNew, and the adapter
        // then reports three rows.
        for(int i = 0; i < reviews.size(); i++){
            if(user.getUid().equals(reviews.get(i).get(ID))) {
                textBody.setText((CharSequence) reviews.get(i).get(TEXT));
                // Going through String.valueOf lets STARS be stored either as a number or as text.
                // For example, a stored 4 becomes "4" and then 4.0f.
                float stars = Float.parseFloat(String.valueOf(reviews.get(i).get(STARS)));
                rating.setStar(stars);
                ratingValue = stars;

            } else {
                reviewsNew.add(reviews.get(i));
            }
        }

        rating.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                ratingValue = ratingCount;
            }
        });

        ImageButton send = (ImageButton)topfeed.findViewById(R.id.buttonSend);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is read again when clicked rather than taken from the field, so the id
                // and name sent are those signed in at that moment.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // The cast truncates, so 3.5 stars are sent as 3. Any selection under 1 becomes 0
                // and only shows the no-stars toast.
                int starsValue = (int)ratingValue;
                if (starsValue>0) {
                    writeNewPost(user.getUid(), user.getDisplayName(), String.valueOf(textBody.getText()), starsValue, String.valueOf(user.getPhotoUrl()));
                } else {
                    Toast out = Toast.makeText(context, getText(R.string.no_stars), Toast.LENGTH_SHORT);
                    out.show();
                }
            }
        });
        return topfeed;
    }

    /**
     * For a signed-out user the header offers registration through the hosting RecipeActivity, and
     * every review is listed.
     */
    View createHeaderNoUser(){
        View topfeed = getLayoutInflater().inflate(R.layout.top_feeds_nouser, null);
        reviewsNew.clear();
        TextView reg = (TextView)topfeed.findViewById(R.id.buttonSign);
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecipeActivity myActivity = (RecipeActivity) getActivity();
                myActivity.onClickReg();
            }
        });
        for(int i = 0; i < reviews.size(); i++) {
            reviewsNew.add(reviews.get(i));
        }

        return topfeed;
    }

    /**
     * Position 0 is the header view built by the fragment, and position n shows review n-1 of the
     * dataset.
     */
    public class FeedsRecyclerAdapter extends RecyclerView.Adapter<FeedsRecyclerAdapter.ViewHolder> {
        private ArrayList<HashMap<String, Object>> mDataset;
        private static final int HEADER_VIEW = 1;

        public class ViewHolder extends RecyclerView.ViewHolder{
            TextView userName;
            TextView feedBody;
            RatingBar stars;
            CircleImageView userImage;
            LinearLayout mainView;

            public ViewHolder(View v, int viewType) {
                super(v);
               if(viewType != HEADER_VIEW) {
                   stars = (RatingBar) v.findViewById(R.id.ratingBar);
                   userName = (TextView) v.findViewById(R.id.userName);
                   userImage = (CircleImageView) v.findViewById(R.id.userImage);
                   feedBody = (TextView) v.findViewById(R.id.feedBody);
                   mainView = (LinearLayout) v.findViewById(R.id.mainView);
               }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0){
                return HEADER_VIEW;
            }
            return super.getItemViewType(position);
        }

        public FeedsRecyclerAdapter(ArrayList<HashMap<String, Object>> myDataSet){
            mDataset = myDataSet;
        }

        @Override
        public FeedsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                  int viewType) {
            View v;
            if(viewType == HEADER_VIEW){
                // The fragment's single header view is handed out as the row rather than inflated,
                // so only one header holder can exist per adapter.
                v = header;
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_for_feeds, parent, false);
            }
            FeedsRecyclerAdapter.ViewHolder vh = new FeedsRecyclerAdapter.ViewHolder(v, viewType);
            return vh;
        }

        @Override
        public void onBindViewHolder(FeedsRecyclerAdapter.ViewHolder holder, final int pos) {

            if (pos != 0) {
                // Shifts by one because the header takes position 0. For example, position 1 shows
                // mDataset entry 0.
                int index = pos - 1;
                float stars = Float.parseFloat(String.valueOf(mDataset.get(index).get(STARS)));
                String icon = String.valueOf(mDataset.get(index).get(ICON));
                // A missing or null icon becomes the string "null", which is 4 characters, so it
                // falls to the default avatar. A stored String.valueOf of a null photo URL is
                // caught the same way.
                if(icon.length() > 5) {
                    Glide.with(context).load(icon).placeholder(R.drawable.avatar_for_recipe).centerCrop().into(holder.userImage);
                } else {
                    Glide.with(context).load(R.drawable.avatar_for_recipe).placeholder(R.drawable.avatar_for_recipe).centerCrop().into(holder.userImage);
                }
                holder.stars.setStar(stars);
                holder.userName.setText(String.valueOf(mDataset.get(index).get(NAME)));
                // The review body is hidden when its text is empty, leaving only name, avatar and
                // stars.
                if(String.valueOf(mDataset.get(index).get(TEXT)).length() > 0) {
                    holder.feedBody.setText(String.valueOf(mDataset.get(index).get(TEXT)));
                    holder.feedBody.setVisibility(View.VISIBLE);
                } else {
                    holder.feedBody.setVisibility(View.GONE);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                holder.itemView.setLayoutParams(params);
            }
        }

        @Override
        public int getItemCount() {
            // An empty list still yields one row so the header is shown. Otherwise the count is
            // the review count plus the header.
            if(mDataset == null){
                return 0;
            } else if (mDataset.size() == 0) {
                return 1;
            } else {
                return mDataset.size() + 1;
            }
        }
    }

    private void writeNewPost(String userId, String username, String body, int stars, String photo) {
        // Stores the review under the recipe, keyed by the user id
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("posts").push().getKey();
        Post post = new Post(userId, username, body, stars, photo);
        Map<String, Object> postValues = post.toMap();
        Map<String, Object> childUpdates = new HashMap<>();
        // One entry per user per recipe, for example <posts name>/user-posts/12/<uid>. Sending
        // again replaces the earlier review at that path.
        childUpdates.put(getText(R.string.name_database_posts) + "/user-posts/"+ numRecipe+ "/" + userId, postValues);

        mDatabase.updateChildren(childUpdates);

        // The toast shows as soon as updateChildren is called. Nothing here waits for the write to
        // finish.
        Toast out = Toast.makeText(context, getText(R.string.textCommentWasSend), Toast.LENGTH_SHORT);
        out.show();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so signing in or out elsewhere changes the header and the filtered
        // list when the fragment returns.
        user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
           header = createHeaderWithUser();
           printList();
        } else {
            header = createHeaderNoUser();
            printList();
        }
    }
}
