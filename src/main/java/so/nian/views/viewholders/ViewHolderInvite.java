package so.nian.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import so.nian.android.R;

/**
 * One user row of the dream invite lists (layout list_item_dreaminvite): head, name, a source tag
 * and the invite button.
 */
public class ViewHolderInvite extends RecyclerView.ViewHolder {
    public final View mView;
    public final ImageView head;
    public final TextView name;
    public final TextView tag;
    public final TextView inviteState;

    public ViewHolderInvite(View view) {
        super(view);
        mView = view;
        head = (ImageView) view.findViewById(R.id.head);
        name = (TextView) view.findViewById(R.id.name);
        tag = (TextView) view.findViewById(R.id.tag);
        inviteState = (TextView) view.findViewById(R.id.invitestate);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
