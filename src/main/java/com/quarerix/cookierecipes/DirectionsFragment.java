package com.quarerix.cookierecipes;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DirectionsFragment extends Fragment {

    View v;
    Context context;
    private ArrayList<String> directions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached in v, so when the fragment comes back from the back stack
        // the same view is returned and the list is not rebuilt.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_directions, null);
            context = RecipeActivity.getAppContext();
            Bundle extras = getArguments();
            // Each entry is expected to contain ". ", and only the text after that marker is
            // displayed. getArguments() must contain "dirlist", because a missing bundle or key
            // leads to a failure in printList or in binding.
            directions = extras.getStringArrayList("dirlist");
            printList();
        }
        return v;
    }

    public void printList() {
        RecyclerView recycler = (RecyclerView) v.findViewById(R.id.directList);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(context));

        // specify an adapter
        DirectionRecyclerAdapter adapter = new DirectionRecyclerAdapter(directions);
        recycler.setAdapter(adapter);
    }

    /**
     * This adapter reads items from the outer directions list, while it takes its size from
     * mDataset. Both refer to the same list only because printList passes in directions.
     */
    public class DirectionRecyclerAdapter extends RecyclerView.Adapter<DirectionRecyclerAdapter.ViewHolder> {
        private ArrayList<String> mDataset;

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            TextView mark;
            RelativeLayout line;

            public ViewHolder(View v, int viewType) {
                super(v);
                textView = (TextView) v.findViewById(R.id.textDirect);
                mark = (TextView) v.findViewById(R.id.mark);
                line = (RelativeLayout) v.findViewById(R.id.line);
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public DirectionRecyclerAdapter(ArrayList<String> myDataset) {
            mDataset = myDataset;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_recipe_direction, parent, false);

            ViewHolder vh = new ViewHolder(v, viewType);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            int posPoint = directions.get(position).indexOf(". ");
            // If ". " is missing, indexOf returns -1 and the substring starts at index 1, which
            // drops only the first character. For example, "3. Mix butter" becomes "Mix butter".
            holder.textView.setText(directions.get(position).substring(posPoint + 2, directions.get(position).length()));
            // Steps are numbered by position, starting at 1, so any numbering in the source text
            // is replaced.
            holder.mark.setText(String.valueOf(position + 1) + ".");
            // The divider is hidden only on the last row; a recycled holder gets it back.
            if (position == mDataset.size()-1){
                holder.line.setVisibility(View.INVISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        @Override
        public int getItemViewType(int position) {

            return super.getItemViewType(position);
        }

    }
}
