package so.nian.android.component;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import so.nian.android.R;

/**
 * One topic row of the topic lists (layout list_item_topic): vote buttons, title, content preview,
 * first tag, reply count and time. parent is the whole card.
 */
public class ViewHolderTopic extends RecyclerView.ViewHolder {
    public final View parent;
    public final Button up;
    public final Button down;
    public final TextView title;
    public final TextView content;
    public final TextView tags;
    public final TextView reply;
    public final TextView time;

    public ViewHolderTopic(View view) {
        super(view);
        parent = view.findViewById(R.id.cardview_parent);
        up = (Button) view.findViewById(R.id.up);
        down = (Button) view.findViewById(R.id.down);
        title = (TextView) view.findViewById(R.id.title);
        content = (TextView) view.findViewById(R.id.content);
        tags = (TextView) view.findViewById(R.id.tags);
        reply = (TextView) view.findViewById(R.id.reply);
        time = (TextView) view.findViewById(R.id.time);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
