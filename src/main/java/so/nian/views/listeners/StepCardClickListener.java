/*
 * Routes clicks on a step card's child views, chosen by the clicked view's id, to profile or step
 * navigation, a popup menu, a like callback, a reward action or a follow callback. Each instance
 * is bound to one card item, its list position and two flags at construction, and the delete, like
 * and follow callbacks are supplied afterwards through setters. The myDream flag only adds Umeng
 * analytics events before the like, comment and like-count actions. Both flags are also forwarded
 * to the popup menu together with the delete callback.
 */
package so.nian.views.listeners;

import android.app.Activity;
import android.view.View;

import so.nian.android.R;
import so.nian.android.ext.ExtsKt;
import so.nian.android.mvp.views.activities.BaseActivity;
import so.nian.model.StepCard;
import so.nian.util.PopMenuUtils;
import so.nian.util.Router;
import so.nian.util.UmengUtils;

public class StepCardClickListener implements View.OnClickListener {


    private StepCard item;
    private Activity context;
    private boolean myDream;
    private int position;
    private StepCardDeleteListener deleteListener;
    private StepCardLikeListener likeListener;
    private DreamFollowListener dreamFollowListener;
    private boolean myStep;

    public void setDeleteListener(StepCardDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setLikeListener(StepCardLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setDreamFollowListener(DreamFollowListener dreamFollowListener){
        this.dreamFollowListener = dreamFollowListener;
    }

    public StepCardClickListener(Activity context, StepCard item, int position, boolean myDream, boolean myStep) {
        this.context = context;
        this.item = item;
        this.myDream = myDream;
        this.position = position;
        this.myStep = myStep;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clicks on the avatar and on the name both open the card author's profile.
            case R.id.head:
            case R.id.name:
                Router.toPersonA(context, item.uid);
                break;
            case R.id.cardview_parent:
                Router.toStepDetailA(context, item.sid);
                break;
            case R.id.more:
                PopMenuUtils.popMenu(context, v, position, myDream, item, deleteListener, myStep);
                break;
            case R.id.like:
                if (myDream) {
                    UmengUtils.click(context, "note_mine_step_like");
                }
                // likeListener is used without a null check, so setLikeListener must be called
                // before a view with the like id can be clicked.
                likeListener.onStepLike(v, position);
                break;
            case R.id.comments:
                if (myDream) {
                    UmengUtils.click(context, "note_mine_step_comment");
                }
                // The comments view opens the same step detail screen as a tap on the card body;
                // only the analytics event differs.
                Router.toStepDetailA(context, item.sid);
                break;
            case R.id.likes:
                if (myDream) {
                    UmengUtils.click(context, "note_mine_step_likenum");
                }
                Router.toLikedActivity(context, item.sid);
                break;
            case R.id.reward:
                // The cast requires the Activity given to the constructor to be a BaseActivity
                // whenever the reward view is clicked.
                ExtsKt.toReward((BaseActivity) context, v, item.sid, item.uid);
                break;

            case R.id.txt_update:
                // Unlike the like callback, the follow callback is optional, and the click is
                // ignored when none was set.
                if(dreamFollowListener != null)
                    dreamFollowListener.onDreamFollow();
                break;
        }
    }

}
