/*
 * Callback fired by StepCardClickListener on a like click, with the clicked view and the card's
 * position.
 */
package so.nian.views.listeners;

import android.view.View;

public interface StepCardLikeListener {

    void onStepLike(View v,int position);
}
