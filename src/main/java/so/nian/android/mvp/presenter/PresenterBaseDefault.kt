/*
 * Shared paging state for list presenters: initPresenter resets page to 1 and marks loading,
 * getMoreData cancels the previous subscription, and a list result shorter than 10 sets
 * dataNoMore, which then blocks canLoadMore.
 */
package so.nian.android.mvp.presenter

import rx.Subscription

import so.nian.mvp.presenters.PresenterBase

abstract class PresenterBaseDefault<T> : PresenterBase<T>() {
    var page : Int = 1
    var subscription : Subscription? = null
    var dataLoading : Boolean = false
    var dataNoMore : Boolean = false

    override fun loading(loading: Boolean) {
        dataLoading = loading
    }

    override fun canLoadMore(position: Int): Boolean {
        return !dataLoading && !dataNoMore
    }

    override fun initPresenter(index: Int) {
        loading(true)
        page = 1
        dataNoMore = false
    }

    override fun getMoreData() {
        loading(true)
        unSubscribe(subscription)
    }

    override fun onDataReceived(t: T) {
        loading(false)
        if(t is ArrayList<*> && t.size < 10){
            dataNoMore = true
        }
    }
}
