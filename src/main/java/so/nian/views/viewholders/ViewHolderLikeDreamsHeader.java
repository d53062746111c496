/*
 * Holder for a header row with two count texts, a nested RecyclerView and a CardView, all found by
 * id once when the holder is created.
 */
package so.nian.views.viewholders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import so.nian.android.R;

public class ViewHolderLikeDreamsHeader extends RecyclerView.ViewHolder {
    public final TextView dreamSize;
    public final TextView stepSize;
    public final RecyclerView recyclerView;
    public final CardView card;

    public ViewHolderLikeDreamsHeader(View view) {
        super(view);

        dreamSize = (TextView) view.findViewById(R.id.dreamsize);
        stepSize = (TextView) view.findViewById(R.id.stepsize);
        recyclerView = (RecyclerView) view.findViewById(R.id.imagedreamrv);
        // card uses the cardview_parent id, which StepCardClickListener also handles by opening
        // step detail.
        card = (CardView) view.findViewById(R.id.cardview_parent);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
