/*
 * Shows the coin store's dream promotion page, built from a JSON promotion response passed in the
 * starting intent. onCreate parses that response, keeps its data in promoteDreams and hands it to
 * CoinStorePromoteAdapter, whose promote action either opens a dream chooser or sends the user to
 * buy coins. The chosen dream comes back through onDreamChoose and goes to the purchase screen.
 * While the activity is registered on the event bus, a CoinBuyPromoteEvent reloads the promotion
 * data from the server, and udpate writes it into the same promoteDreams object before redrawing
 * the list.
 */
package so.nian.android.mvp.views.activities

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem

import butterknife.bindView

import com.google.gson.Gson
import com.squareup.otto.Subscribe

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import so.nian.android.R
import so.nian.android.datareponse.DreamsStepsResponse
import so.nian.android.dataservice.RestClient
import so.nian.android.ext.enableSwipeBack
import so.nian.android.main.DreamChooseDialogF
import so.nian.android.model.CoinBuyPromoteEvent
import so.nian.android.model.PromoteDreams
import so.nian.android.model.ShopPromoteResponse
import so.nian.android.mvp.views.adapters.CoinStorePromoteAdapter
import so.nian.inject.application.AppContext
import so.nian.model.local.SPrefsApi
import so.nian.util.AppBarUtil
import so.nian.util.ErrorHelper
import so.nian.util.Router

class CoinStorePromoteA : BaseImplActivity(), DreamChooseDialogF.DreamChoose {

    companion object {
        val TYPE_HEAD = 0
        /**
         * Key of the intent extra that holds the ShopPromoteResponse JSON parsed in onCreate.
         */
        val PROMOTE = "promote"
        val TYPE_BODY = 1
    }

    val recyclerView: RecyclerView by bindView(R.id.recyclerview)
    val swipe: SwipeRefreshLayout by bindView(R.id.swipe_container)
    var promoteDreams: PromoteDreams? = null
    var adapter: CoinStorePromoteAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coinstorepromote)
        AppBarUtil.initAppBar(this, "")

        // Registering here and unregistering in onDestroy keeps onCoinBuyPromoteEvent receiving
        // events for the activity's whole lifetime.
        AppContext.bus(this).register(this)
        this.enableSwipeBack()

        promoteDreams = Gson().fromJson(intent.getStringExtra(PROMOTE),ShopPromoteResponse::class.java).data

        // Pull-to-refresh is turned off, so the list only reloads through onCoinBuyPromoteEvent.
        swipe.isEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = CoinStorePromoteAdapter(this, promoteDreams, {}, {
            // Promoting a dream needs at least 20 coins, otherwise go buy coins first
            val coin = SPrefsApi.getCoin(this)
            if (coin>=20) {
                // The dream picked in this dialog returns through onDreamChoose, which this
                // activity implements.
                DreamChooseDialogF.newInstance(1)
                        .show(supportFragmentManager, "dialog_fragment")
            }else{
                Router.toCoinA(this,0,SPrefsApi.getCoin(this), "buypopdream")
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

    override fun onDreamChoose(data: DreamsStepsResponse.Dream?) {
        // Forwards the chosen dream, which may be null, to the purchase screen.
        Router.toCoinBuyAWith(this, 296, data)
    }

    @Subscribe fun onCoinBuyPromoteEvent(event: CoinBuyPromoteEvent) {
        // The request runs on a new thread and its result is delivered on the main thread, because
        // udpate touches the adapter.
        RestClient.api().shopPromote(uid, shell)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    // Responses with a nonzero error are dropped and reach neither callback.
                    it.error == 0
                }
                .subscribe( {
                    data ->
                    udpate(data)
                }, {
                    ErrorHelper.handle(it)
                })
    }

    fun udpate(res: ShopPromoteResponse) {
        if (res.error == 0) {
            // The new values are copied into the existing object rather than replacing
            // promoteDreams. If promoteDreams is null, nothing is copied, but the adapter is still
            // notified.
            promoteDreams?.dreams = res.data.dreams
            promoteDreams?.promote = res.data.promote
            adapter?.notifyDataSetChanged()
        }
    }


}
