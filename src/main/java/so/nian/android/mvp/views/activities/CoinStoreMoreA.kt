/*
 * Hub screen with three cards, each opening a coin-store detail screen, with a marker shown on a
 * card when the server reports something active for it. Every onResume fires three independent
 * requests: shopLeave, shopPromote and shopGraduate. Each successful response is cached in its
 * field and toggles its TextView. A card click forwards the cached response to the matching
 * screen, so a click works only after that request has succeeded; before then it reports an error
 * message instead.
 */
package so.nian.android.mvp.views.activities

import android.os.Bundle
import android.support.v7.widget.CardView
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import butterknife.bindView

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import so.nian.android.R
import so.nian.android.dataservice.RestClient
import so.nian.android.ext.enableSwipeBack
import so.nian.android.ext.toCoinStoreGraduateA
import so.nian.android.ext.toCoinStoreLeaveA
import so.nian.android.ext.toCoinStorePromoteA
import so.nian.android.model.ShopGraduateResponse
import so.nian.android.model.ShopLeaveResponse
import so.nian.android.model.ShopPromoteResponse
import so.nian.util.AppBarUtil
import so.nian.util.ErrorHelper

class CoinStoreMoreA : BaseImplActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coinstoremore)
        AppBarUtil.initAppBar(this, "更多功能")
        enableSwipeBack()

        qingjia.setOnClickListener {
            toLeave()
        }

        tuiguang.setOnClickListener {
            toPromote()
        }

        biyezheng.setOnClickListener {
            toGradute()
        }
    }

    val qingjia: CardView by bindView(R.id.cardview_parent_qingjia)
    val tuiguang: CardView by bindView(R.id.cardview_parent_tuiguang)
    val biyezheng: CardView by bindView(R.id.cardview_parent_biyezheng)

    val qingjia_ing: TextView by bindView(R.id.qingjia_ing)
    val tuiguang_ing: TextView by bindView(R.id.tuiguang_ing)
    val biyezheng_ing: TextView by bindView(R.id.biyezheng_ing)

    /**
     * These are null until the matching request in loadData succeeds; the to* methods read them to
     * decide whether they can navigate.
     */
    var shopLeaveResponse: ShopLeaveResponse? = null
    var shopPromoteResponse: ShopPromoteResponse? = null
    var shopGraduateResponse: ShopGraduateResponse? = null
    private var leaveSub: Subscription? = null
    private var promoteSub: Subscription? = null
    private var graduateSub: Subscription? = null

    /**
     * Reloading on every resume, not only on create, refreshes the markers after returning from a
     * detail screen.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun onPause() {
        leaveSub?.unsubscribe()
        promoteSub?.unsubscribe()
        graduateSub?.unsubscribe()
        super.onPause()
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
     * The three calls run on separate new threads and can finish in any order; one can fail
     * without affecting the others. A response with a non-zero error is filtered out silently and
     * leaves the previously cached value in place.
     */
    fun loadData() {
        leaveSub = RestClient.api().shopLeave(uid, shell)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { it.error == 0 }
                .subscribe({
                    data ->
                    showLeave(data)
                }, {
                    ErrorHelper.handle(it)
                })

        promoteSub = RestClient.api().shopPromote(uid, shell)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { it.error == 0 }
                .subscribe({
                    data ->
                    showPromote(data)
                }, {
                    ErrorHelper.handle(it)
                })

        graduateSub = RestClient.api().shopGraduate(uid, shell)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { it.error == 0 }
                .subscribe({
                    data ->
                    showGradute(data)
                }, {
                    ErrorHelper.handle(it)
                })
    }

    /**
     * Passes the cached response on without a new request; a null cache (request pending, failed
     * or filtered) takes the error-message path with no exception argument.
     */
    fun toLeave() {
        if (shopLeaveResponse != null) {
            this.toCoinStoreLeaveA(shopLeaveResponse!!)
        } else {
            ErrorHelper.handleWithMsg(null, this)
        }
    }

    fun toPromote() {
        if (shopPromoteResponse != null) {
            this.toCoinStorePromoteA(shopPromoteResponse!!)
        } else {
            ErrorHelper.handleWithMsg(null, this)
        }
    }

    fun toGradute() {
        if (shopGraduateResponse != null) {
            this.toCoinStoreGraduateA(shopGraduateResponse!!)
        } else {
            ErrorHelper.handleWithMsg(null, this)
        }
    }

    fun showLeave(response: ShopLeaveResponse) {
        shopLeaveResponse = response
        // The marker shows only for a non-zero leave count: 0 hides it, 2 shows it.
        qingjia_ing.visibility = if (response.data.leave == 0) View.GONE else View.VISIBLE
    }

    fun showPromote(response: ShopPromoteResponse) {
        shopPromoteResponse = response
        // An empty dreams list hides the marker; one or more entries shows it.
        tuiguang_ing.visibility = if (response.data.dreams.size == 0) View.GONE else View.VISIBLE
    }

    fun showGradute(response: ShopGraduateResponse) {
        shopGraduateResponse = response
        // The same rule applies to the graduate value: 0 hides the marker, and any other value
        // shows it.
        biyezheng_ing.visibility = if (response.data.graduate == 0) View.GONE else View.VISIBLE
    }
}
