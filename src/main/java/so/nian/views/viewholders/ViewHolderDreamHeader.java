/*
 * RecyclerView holder for a header row that looks up its text views, buttons, divider views and
 * two nested RecyclerViews once in the constructor, so binding code can reach them as final
 * fields. Each cast requires the inflated layout's widget for that id to have the matching type,
 * or construction fails with a ClassCastException. An id absent from the layout leaves its field
 * null instead.
 */
package so.nian.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import so.nian.android.R;

public class ViewHolderDreamHeader extends RecyclerView.ViewHolder {
    public final TextView dream;
    public final TextView description;
    public final Button followDream;
    public final Button invitebtn;
    public final LinearLayout cardView;
    public final View divideboth;
    public final View dividetag;
    public final TextView firstLabel;
    public final TextView threeLabel;
    public final RecyclerView tagsRecycler;
    public final RecyclerView usersRecycler;
    public final TextView users;

    public ViewHolderDreamHeader(View view) {
        super(view);

        dream = (TextView) view.findViewById(R.id.txt_dream);
        description = (TextView) view.findViewById(R.id.txt_description);
        // followDream is bound to the txt_update id, the same id that StepCardClickListener turns
        // into a follow callback.
        followDream = (Button) view.findViewById(R.id.txt_update);
        invitebtn = (Button) view.findViewById(R.id.invitebtn);
        cardView = (LinearLayout) view.findViewById(R.id.head_cardview_parent);
        divideboth = view.findViewById(R.id.divideboth);
        dividetag = view.findViewById(R.id.dividetag);
        firstLabel = (TextView) view.findViewById(R.id.txt_label_first);
        threeLabel = (TextView) view.findViewById(R.id.txt_label_three);
        tagsRecycler = (RecyclerView) view.findViewById(R.id.tagrecycler);
        usersRecycler = (RecyclerView) view.findViewById(R.id.usersrecycler);
        users = (TextView) view.findViewById(R.id.txt_label_people);
    }

    @Override
    public String toString() {
        return super.toString();
    }


}
