/*
 * Callback interface that passes an updated count of draft topics to its implementer.
 */
package so.nian.views.listeners;

public interface DraftTopicsUpdateListener {


    void onTopicUpdate(int size);

}
