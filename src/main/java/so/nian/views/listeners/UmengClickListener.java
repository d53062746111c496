/*
 * Callback interface that receives the id of a clicked item, one int per call.
 */
package so.nian.views.listeners;

public interface UmengClickListener {

    void onUmengClick(int id);
}
