/*
 * Shows the same popup menu as a tap on the card's more button when the card is long-pressed,
 * anchoring it to the more view found inside the pressed view.
 */
package so.nian.views.listeners;

import android.app.Activity;
import android.view.View;

import so.nian.android.R;
import so.nian.model.StepCard;
import so.nian.util.PopMenuUtils;

public class StepCardLongListener implements View.OnLongClickListener {

    private StepCard item;
    private Activity context;
    private boolean myDream;
    private int position;
    private StepCardDeleteListener deleteListener;
    private boolean myStep;

    public void setDeleteListener(StepCardDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public StepCardLongListener(Activity context, StepCard item, int position, boolean myDream, boolean myStep) {
        this.context = context;
        this.item = item;
        this.myDream = myDream;
        this.position = position;
        this.myStep = myStep;
    }


    @Override
    public boolean onLongClick(View v) {

        PopMenuUtils.popMenu(context, v.findViewById(R.id.more), position, myDream, item, deleteListener, myStep);

        // Returning false reports the long press as not consumed.
        return false;
    }
}
