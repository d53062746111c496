package so.nian.mvp.presenters;

import android.content.Intent;

import so.nian.mvp.views.View;

/**
 * Base class for a presenter. Handle lifecycle of a View.
 */
public interface Presenter<T> {


    /**
     * Initialize presenter
     */
    void initPresenter(int page);

    /**
     * Method that control the lifecycle of the view.
     */
    void onStart();

    /**
     * Method that control the lifecycle of the view.
     */
    void onStop();

    /**
     * Called when the view is destroyed; implementations drop their view reference so late results
     * are ignored.
     */
    void onDestoryView();

    /**
     * Called when data is received
     */
    void onDataReceived(T data);

    /**
     * Internally monitors when large dataset details are being loaded
     */
    void loading(boolean isLoading);

    /**
     * Called when we need to load more data
     */
    void getMoreData();

    /**
     * Checks if we can load more items
     *
     * @param pastVisibleItems  number of visible items
     */
    boolean canLoadMore(int pastVisibleItems);

    /**
     * The View passed in must match the presenter's own view type, since implementations cast it.
     */
    void attachView(View v);

    void attachIncomingIntent(Intent intent);

}
