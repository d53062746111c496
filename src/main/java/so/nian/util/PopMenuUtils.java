/*
 * Builds and configures popup menus for step cards and topic replies. popMenu inflates the step
 * menu and lets setUpStepMenu toggle the report, edit and delete items. It then routes each
 * clicked item to editing, deletion through a listener, clipboard copy, the share or save screen,
 * or a report. Analytics clicks are sent only when myDream is true.
 */
package so.nian.util;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import so.nian.android.R;
import so.nian.model.StepCard;
import so.nian.views.listeners.StepCardDeleteListener;

public class PopMenuUtils {
    /**
     * Order matters: the myStep block runs last and overrides whatever the isMime branch set. With
     * isMime true and myStep false, report is shown and edit hidden. With myStep true, edit and
     * delete show and report hides whatever isMime is. Items not touched keep the visibility from
     * the menu resource.
     */
    public static void setUpStepMenu(PopupMenu menu, boolean isMime, boolean myStep) {
        if (isMime) {
            menu.getMenu().findItem(R.id.menu_step_report).setVisible(false);
            menu.getMenu().findItem(R.id.menu_step_delete).setVisible(true);
            menu.getMenu().findItem(R.id.menu_step_report).setVisible(false);
            if (!myStep) {
                menu.getMenu().findItem(R.id.menu_step_report).setVisible(true);
                menu.getMenu().findItem(R.id.menu_step_edit).setVisible(false);
            }
        } else {
            menu.getMenu().findItem(R.id.menu_step_edit).setVisible(false);
            menu.getMenu().findItem(R.id.menu_step_delete).setVisible(false);
        }

        if (myStep) {
            menu.getMenu().findItem(R.id.menu_step_edit).setVisible(true);
            menu.getMenu().findItem(R.id.menu_step_delete).setVisible(true);
            menu.getMenu().findItem(R.id.menu_step_report).setVisible(false);
        }
    }

    /**
     * Inflates one of two menu resources into the popup's menu. For a reply that is not the user's
     * own, the respond item's title names the author, and delete stays visible only when myTopic
     * is true.
     */
    public static void inflateTopicReplyMenu(PopupMenu menu, String author, boolean myReply, boolean myTopic) {
        if (myReply) {
            menu.getMenuInflater().inflate(R.menu.topic_reply_self, menu.getMenu());
        } else {
            menu.getMenuInflater().inflate(R.menu.topic_reply, menu.getMenu());
            menu.getMenu().findItem(R.id.respond_btn).setTitle("回应@" + author);
            if (!myTopic) {
                menu.getMenu().findItem(R.id.del_btn).setVisible(false);
            }
        }
    }

    /**
     * myDream is passed as isMime to setUpStepMenu, and also decides whether the click events below are
     * reported.
     */
    public static void popMenu(final Activity context, View v, final int positoin, final boolean myDream, final StepCard item, final StepCardDeleteListener deleteListener, boolean myStep) {
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        // The menu must be inflated before setUpStepMenu, which looks items up by id and would
        // fail on a missing one.
        inflater.inflate(R.menu.pop_step_edit, popup.getMenu());
        PopMenuUtils.setUpStepMenu(popup, myDream, myStep);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item2) {
                switch (item2.getItemId()) {
                    case R.id.menu_step_edit:
                        Router.toNewStepA(context, item, 2);
                        break;
                    case R.id.menu_step_delete:
                        if (deleteListener != null) {
                            // Deletion is left to the listener, which gets the list position; with
                            // no listener the click does nothing.
                            deleteListener.onStepDelete(positoin);
                        }
                        break;
                    case R.id.menu_step_copy:
                        if (myDream) {
                            UmengUtils.click(context, "note_mine_step_copy");
                        }
                        Util.copyTextToClipboard(context, "comment", item.content);
                        break;

                    case R.id.menu_step_share:
                        if (myDream) {
                            UmengUtils.click(context, "note_mine_step_share");
                        }
                        // Share and save open the same share-card screen; the boolean tells it
                        // which of the two actions to take.
                        Router.toStepShareCardA(context, true, item, 2);
                        break;
                    case R.id.menu_step_save:
                        if (myDream) {
                            UmengUtils.click(context, "note_mine_step_save");
                        }
                        Router.toStepShareCardA(context, false, item, 2);
                        break;
                    case R.id.menu_step_report:
                        if (myDream) {
                            UmengUtils.click(context, "note_mine_step_flag");
                        }
                        ErrorHelper.reportBad(context);
                        break;
                }
                // Returns true for every id, including ones not handled here, so the click always
                // counts as consumed.
                return true;
            }
        });
        popup.show();
    }
}
