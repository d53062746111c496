/*
 * Argument-free callback that StepCardClickListener fires when a view with the txt_update id is
 * clicked.
 */
package so.nian.views.listeners;

public interface DreamFollowListener {

    void onDreamFollow();
}
