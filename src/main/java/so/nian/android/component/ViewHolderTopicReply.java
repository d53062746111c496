package so.nian.android.component;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import so.nian.android.R;

/**
 * One answer row (layouts topicreplyitem and topicreplyitemsingle): author head and name, time,
 * content, vote buttons, reply count, the question title and the "more" menu. view is the whole
 * card.
 */
public class ViewHolderTopicReply extends RecyclerView.ViewHolder {
    public final View view;
    public final ImageView userHead;
    public final TextView userName;
    public final TextView title;
    public final TextView content;
    public final TextView time;
    public final TextView reply;
    public final Button up;
    public final Button down;
    public final View more;

    public ViewHolderTopicReply(View itemView) {
        super(itemView);
        view = itemView.findViewById(R.id.cardview_parent);
        userHead = (ImageView) itemView.findViewById(R.id.userhead);
        userName = (TextView) itemView.findViewById(R.id.username);
        title = (TextView) itemView.findViewById(R.id.title);
        content = (TextView) itemView.findViewById(R.id.content);
        time = (TextView) itemView.findViewById(R.id.time);
        reply = (TextView) itemView.findViewById(R.id.reply);
        up = (Button) itemView.findViewById(R.id.up);
        down = (Button) itemView.findViewById(R.id.down);
        more = itemView.findViewById(R.id.more);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
