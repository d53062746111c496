/*
 * Shows the user's reward balance in a list and routes the adapter's action to another screen
 * based on that balance. onCreate builds the adapter from the cached balance, and every onResume
 * fetches a fresh one; a successful response replaces the cached balance and WeChat name and
 * rebuilds the adapter.
 */
package so.nian.android.mvp.views.activities

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem

import butterknife.bindView

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import so.nian.android.R
import so.nian.android.dataservice.RestClient
import so.nian.android.ext.enableSwipeBack
import so.nian.android.model.BalanceInfo
import so.nian.android.model.BalanceResponse
import so.nian.android.mvp.views.adapters.RewardStoreAdapter
import so.nian.inject.application.AppContext
import so.nian.model.local.SPrefsApi
import so.nian.util.AppBarUtil
import so.nian.util.ErrorHelper
import so.nian.util.Router

class RewardStoreA : BaseImplActivity() {

    val recyclerView by bindView<RecyclerView>(R.id.recyclerview)
    val swipe by bindView<SwipeRefreshLayout>(R.id.swipe_container)

    var adapter: RewardStoreAdapter? = null
    lateinit var data: BalanceInfo
    private var balanceSub: Subscription? = null

    /**
     * Read from shared preferences on every access, so before a response arrives it returns
     * whatever the last successful fetch stored.
     */
    val balance: Int
        get() = SPrefsApi.getUserBalance(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rewardstorea)
        AppBarUtil.initAppBar(this, "奖励提现")
        AppContext.bus(this).register(this)
        this.enableSwipeBack()
        swipe.isEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = RewardStoreAdapter(balance) { exchange() }
        recyclerView.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from a routed screen refreshes the balance; a
        // response with a nonzero error is dropped by the filter and reaches neither callback.
        balanceSub = RestClient.api().balance(uid, uid, shell)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { it.error == 0 }
                .subscribe({
                    data -> updateView(data)
                }) { throwable -> ErrorHelper.handle(throwable) }
    }

    override fun onSaveInstanceState(outState: Bundle?) {

    }

    override fun onPause() {
        balanceSub?.unsubscribe()
        balanceSub = null
        super.onPause()
    }

    override fun onDestroy() {
        AppContext.bus(this).unregister(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun updateView(data: BalanceResponse) {
        if (adapter != null) {
            adapter = null
        }
        this.data = data.data
        SPrefsApi.setUserBalance(this, this.data.balance)
        SPrefsApi.setOAuthInfoWXName(this, this.data.wechat.name)
        // A new adapter is built rather than the old one updated, because the balance enters only
        // through the constructor.
        adapter = RewardStoreAdapter(this.data.balance) { exchange() }
        recyclerView.adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    /**
     * Reads data, which only updateView assigns.
     */
    private fun exchange() {
        if (!this::data.isInitialized) return
        // A balance of exactly 2000 takes the first branch and 1999 takes the else branch; inside
        // the first branch, the route argument depends on whether the WeChat account reports has.
        if (this.data.balance >= 2000) {
            if (this.data.wechat.has) {
                Router.toCoinBuyA(this, 305)
            } else {
                Router.toCoinBuyA(this, 297)
            }
        } else {
            Router.toCoinA(this, 0, 0, "reward")
        }
    }

}
