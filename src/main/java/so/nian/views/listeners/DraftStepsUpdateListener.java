/*
 * Callback interface that reports a new count of draft steps to whoever registers it.
 */
package so.nian.views.listeners;

public interface DraftStepsUpdateListener {


    void onStepsUpdate(int size);

}
