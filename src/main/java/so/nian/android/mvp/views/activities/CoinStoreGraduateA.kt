/*
 * Shows a single graduate item from the coin store, whose buy action depends on the stored coin
 * balance. The activity is registered on the Otto bus from onCreate until onDestroy, so
 * CoinBuyGraduateEvent reaches it only while it exists. On that event it asks the API for the
 * shop's graduate state. On the main thread, udpate copies the returned value into the Graduate
 * shown by the adapter and redraws the list.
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
import so.nian.android.model.CoinBuyGraduateEvent
import so.nian.android.model.Graduate
import so.nian.android.model.ShopGraduateResponse
import so.nian.android.mvp.views.adapters.CoinStoreGraduteAdapter
import so.nian.inject.application.AppContext
import so.nian.model.local.SPrefsApi
import so.nian.util.AppBarUtil
import so.nian.util.ErrorHelper
import so.nian.util.Router

class CoinStoreGraduateA : BaseImplActivity() {

    companion object {
        val GRADUATE = "graduate"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coinstoregraduate)
        AppBarUtil.initAppBar(this, "")
        AppContext.bus(this).register(this)
        enableSwipeBack()

        // A missing extra yields 0.
        graduate = Graduate(intent.getIntExtra(GRADUATE,0))

        swipe.isEnabled = false

        recyclerView.layoutManager = LinearLayoutManager(this)
        // buy directly with enough coins, otherwise go to the coin page first
        adapter = CoinStoreGraduteAdapter(graduate,{
            // For example, a balance of 100 opens the coin purchase screen, while 99 opens the
            // coin page with the current balance and the "buygraduate" tag.
            if (SPrefsApi.getCoin(this) >= 100){
                Router.toCoinBuyA(this, 295)
            }else {
                Router.toCoinA(this,0,SPrefsApi.getCoin(this),"buygraduate")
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
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The handler does not rely on the posting thread: it runs the request on a new thread and
     * handles the result on the main thread.
     */
    @Subscribe
    fun onCoinBuyGraduateEvent(event: CoinBuyGraduateEvent) {
        RestClient.api()
                .shopGraduate(uid, shell)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter({ it.error == 0 })
                .subscribe({ data -> udpate(data) },
                    { throwable -> ErrorHelper.handle(throwable) }
        )
    }

    fun udpate(res: ShopGraduateResponse) {
        // Only successful responses change the value. The adapter was constructed with this
        // Graduate instance, so changing its field and notifying redraws the item.
        if (res.error == 0){
            graduate?.graduate = res.data.graduate
            adapter?.notifyDataSetChanged()
        }
    }

    val recyclerView by bindView<RecyclerView>(R.id.recyclerview)
    val swipe by bindView<SwipeRefreshLayout>(R.id.swipe_container)
    /**
     * Stays null until onCreate and is read with ?. in udpate.
     */
    var graduate: Graduate? = null
    var adapter: CoinStoreGraduteAdapter? = null
}
