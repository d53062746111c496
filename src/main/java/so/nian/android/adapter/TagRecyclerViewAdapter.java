package so.nian.android.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import so.nian.android.R;
import so.nian.util.Router;

/**
 * A row of tag chips (layout list_item_tag) over the caller's own tag list, which it keeps by
 * reference: callers change the list and call notifyDataSetChanged. When clickable, a tap on a chip
 * opens the search for that tag; come4 says whose tags these are (1 a topic's, 2 a dream's) and so
 * which search tab opens.
 */
public class TagRecyclerViewAdapter extends RecyclerView.Adapter<TagRecyclerViewAdapter.ViewHolder> {
    /** Search tabs: 2 is the tag (topic) search, as TagsF opens it; 0 the dream search. */
    private static final int TAB_DREAM = 0;
    private static final int TAB_TAG = 2;

    private Activity activity;
    private ArrayList<String> tags;
    private boolean clickable;
    private int come4 = 1;

    public TagRecyclerViewAdapter(Activity activity, ArrayList<String> tags, boolean clickable) {
        this.activity = activity;
        this.tags = tags;
        this.clickable = clickable;
    }

    public void setCome4(int come4) {
        this.come4 = come4;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String tag = tags.get(position);
        holder.tag.setText(tag);
        if (clickable) {
            holder.tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.toSearchA(activity, come4 == 2 ? TAB_DREAM : TAB_TAG, tag);
                }
            });
        } else {
            holder.tag.setOnClickListener(null);
            holder.tag.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tag;

        public ViewHolder(View view) {
            super(view);
            tag = (TextView) view.findViewById(R.id.tag);
        }
    }
}
