/*
 * Shows the coin store's emoji products in a grid whose column count and card size follow the
 * screen width. onCreate builds the grid and fills it from a Gson-serialized ProductsResponse kept
 * in preferences. Every onResume then fetches products from the REST API on a new thread. On the
 * main thread, toNotify stores the new response as the cache and refills the list. Responses whose
 * error field is nonzero are dropped, so the cached list stays on screen; failures go to
 * ErrorHelper.
 */
package so.nian.android.mvp.views.activities

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem

import butterknife.bindView

import com.google.gson.Gson

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import so.nian.android.R
import so.nian.android.dataservice.RestClient
import so.nian.android.ext.DelegatesExt
import so.nian.android.ext.enableSwipeBack
import so.nian.android.model.Product
import so.nian.android.model.ProductsResponse
import so.nian.android.mvp.views.adapters.CoinStoreEmojiListAdapter
import so.nian.util.AppBarUtil
import so.nian.util.ErrorHelper
import so.nian.util.ScreenUtils

class CoinStoreEmojiListA : BaseImplActivity() {

    companion object {
        val EMOJILSIT = "emojilist"
        val EMOJI_GHOST = "1001"
        val EMOJI_CAT = "1002"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coinstoreemoji)
        AppBarUtil.initAppBar(this, "表情")
        enableSwipeBack()
        // Pull-to-refresh is turned off; the list is reloaded only by onResume.
        swipeLayout.isEnabled = false

        numOfCard = ScreenUtils.getWidthNum(this) - 1
        // Leaves numOfCard + 1 gutters of 16 dp across the first entry of getScreenRectDP,
        // converts the rest to px and splits it evenly. For example, with 4 columns on a 360 dp
        // width: 360 - 5*16 = 280 dp, so each card gets the px of 70 dp.
        widthOfCard = ScreenUtils.dp2px(this, (ScreenUtils.getScreenRectDP(this)[0] - (numOfCard + 1) * 16).toFloat()) / numOfCard
        // Cards keep a 3:4 width-to-height shape, e.g. 210 px wide gives 280 px tall.
        heightOfCard = widthOfCard * 4 / 3

        recyclerView.layoutManager = GridLayoutManager(this, numOfCard)
        adapter = CoinStoreEmojiListAdapter(this, products, widthOfCard, heightOfCard)
        recyclerView.adapter = adapter

        // show the cached product list until fresh data arrives
        val productsResponseSP = Gson().fromJson(productsResponseSPString, ProductsResponse::class.java)
        // When nothing could be parsed from the cache, the list stays empty until loadData
        // succeeds.
        if (productsResponseSP != null) {
            products.addAll(productsResponseSP.data)
            adapter?.notifyDataSetChanged()
        }
    }

    val swipeLayout by bindView<SwipeRefreshLayout>(R.id.swipe_container)
    val recyclerView by bindView<RecyclerView>(R.id.recyclerview)

    var adapter: CoinStoreEmojiListAdapter? = null
    /**
     * toNotify changes this list in place and then notifies the adapter that was built with it.
     */
    val products = ArrayList<Product>()
    var numOfCard = 0
    var widthOfCard = 0f
    var heightOfCard = 0f
    private var productsSubscription: Subscription? = null

    /**
     * Reads and writes go through the preference delegate under key EMOJILSIT. Assigning in
     * toNotify persists the latest response for the next onCreate.
     */
    var productsResponseSPString: String by DelegatesExt.preferenceEmojiList(this, EMOJILSIT, "")

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including right after onCreate, so cached items show first and are
        // then replaced.
        loadData()
    }

    override fun onDestroy() {
        productsSubscription?.unsubscribe()
        super.onDestroy()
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

    fun loadData() {
        productsSubscription?.unsubscribe()
        productsSubscription = RestClient.api().products(uid, shell)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter({ it.error == 0 })
                .subscribe({ data -> toNotify(data) },
                        { throwable -> ErrorHelper.handle(throwable) }
                )
    }

    fun toNotify(productsResponse: ProductsResponse) {
        // The response is cached before the list is rebuilt, so the next launch starts from this
        // data.
        productsResponseSPString = Gson().toJson(productsResponse)
        products.clear()
        adapter?.notifyDataSetChanged()
        products.addAll(productsResponse.data)
        adapter?.notifyDataSetChanged()
    }
}
