/*
 * Callback that receives the list position of a step card to delete; both card listeners pass it
 * to the popup menu.
 */
package so.nian.views.listeners;

public interface StepCardDeleteListener {

    void onStepDelete(int position);
}
