/*
 * Shows one Leave entry taken from intent extras in a list, and routes purchase taps according to
 * the coin balance. The extras are wrapped in a single Leave that is shared with the adapter. A
 * CoinBuyLeaveEvent on the app bus refetches leave data, writes it into that Leave and notifies
 * the adapter. Bus registration in onCreate is paired with unregistration in onDestroy, so no
 * events reach a destroyed activity.
 */
package so.nian.android.mvp.views.activities

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem

import butterknife.bindView

import com.squareup.otto.Subscribe

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import so.nian.android.R
import so.nian.android.dataservice.RestClient
import so.nian.android.ext.enableSwipeBack
import so.nian.android.model.CoinBuyLeaveEvent
import so.nian.android.model.Leave
import so.nian.android.model.ShopLeaveResponse
import so.nian.android.mvp.views.adapters.CoinStoreLeaveAdapter
import so.nian.inject.application.AppContext
import so.nian.model.local.SPrefsApi
import so.nian.util.AppBarUtil
import so.nian.util.ErrorHelper
import so.nian.util.Router

class CoinStoreLeaveA : BaseImplActivity() {
    companion object {
        val DATE = "date"
        val LEAVE = "leave"
    }

    var leaveItem: Leave? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coinstoreleave)
        AppBarUtil.initAppBar(this, "")
        AppContext.bus(this).register(this)
        enableSwipeBack()

        // A missing LEAVE extra becomes 0.
        leaveItem = Leave(intent.getStringExtra(DATE), intent.getIntExtra(LEAVE, 0))

        // Pull-to-refresh stays off, so only the bus event refreshes the data.
        swipe.isEnabled = false

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = CoinStoreLeaveAdapter(leaveItem, {
            // A balance of 2 or more, for example 5, opens the buy screen; a balance of 0 or 1
            // opens the coin screen with the balance and the buyleave tag.
            if (SPrefsApi.getCoin(this) >= 2) {
                Router.toCoinBuyA(this, 294)
            } else {
                Router.toCoinA(this, 0, SPrefsApi.getCoin(this), "buyleave")
            }
        })
        recyclerView.adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()

        AppContext.bus(this).unregister(this)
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

    /**
     * Responses with a non-zero error are dropped by the filter, so neither udpate nor the error
     * handler runs for them.
     */
    @Subscribe
    public fun onCoinBuyLeaveEvent(event: CoinBuyLeaveEvent) {
        RestClient.api().shopLeave(uid, shell)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { it.error == 0 }
                .subscribe({
                    dataTime ->
                    udpate(dataTime)
                }, {
                    ErrorHelper.handle(it)
                })
    }

    /**
     * Bound lazily on first access, so these can be used only after setContentView.
     */
    val recyclerView : RecyclerView by bindView(R.id.recyclerview)
    val swipe : SwipeRefreshLayout by bindView(R.id.swipe_container)

    var adapter : CoinStoreLeaveAdapter? = null

    /**
     * Writes into the Leave object given to the adapter and then redraws; a null leaveItem skips
     * the writes.
     */
    fun udpate(res : ShopLeaveResponse) {
        if (res.error == 0) {
            leaveItem?.leave = res.data.leave
            leaveItem?.date = res.data.date
            adapter?.notifyDataSetChanged()
        }
    }
}
