/*
 * Shows the detail screen for one emoji pack sold for coins. The pack is a Product decoded from
 * JSON in the launching intent, and it supplies the header colour, the banner and the list
 * adapter. The adapter calls back into the activity to buy the pack, to float an animated preview
 * over a tapped emoji, or to remove that preview. A bus event marks the pack owned and redraws the
 * list; the activity registers with the bus in onCreate and unregisters in onDestroy.
 */
package so.nian.android.mvp.views.activities

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import butterknife.bindView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.squareup.otto.Subscribe

import so.nian.android.R
import so.nian.android.ext.enableSwipeBack
import so.nian.android.ext.getEmoji
import so.nian.android.ext.layoutOfFloatGIF
import so.nian.android.model.CoinBuyEmojiEvent
import so.nian.android.model.Product
import so.nian.android.mvp.views.adapters.CoinStoreEmojiDetailAdapter
import so.nian.inject.application.AppContext
import so.nian.model.local.SPrefsApi
import so.nian.util.AppBarUtil
import so.nian.util.BitmapLoader
import so.nian.util.Router
import so.nian.util.ScreenUtils

class CoinStoreEmojiDetailA : BaseImplActivity() {

    val recyclerView: RecyclerView by bindView(R.id.recyclerview)
    val swipe: SwipeRefreshLayout by bindView(R.id.swipe_container)
    val cover: ImageView by bindView(R.id.cover)
    val appBarLayout: AppBarLayout by bindView(R.id.appbar)
    val backdrop: RelativeLayout by bindView(R.id.backdrop)

    var data: Product? = null
    var adapter: CoinStoreEmojiDetailAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coinstoreemojidetail)
        AppBarUtil.initAppBar(this, "")
        AppContext.bus(this).register(this)

        this.enableSwipeBack()
        // Gson returns null for a null string, so a missing extra leaves data null; every later
        // read goes through safe calls for that reason.
        this.data = Gson().fromJson(this.intent.getStringExtra(COMESTR), Product::class.java)
        // The preview is a square, and this pixel size for 144dp is used as both its width and its
        // height.
        this.widthOfFloatGIF = ScreenUtils.dp2px(this, 144F)
        this.appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {
                // any scroll of the app bar dismisses the floating preview
                if (gifPosition != verticalOffset) {
                    hideGIF()
                }
                // Because the last offset is stored, a repeated callback with an unchanged offset
                // leaves the preview in place.
                gifPosition = verticalOffset
            }

        })
        // The header is styled only when the product has a code.
        if (this.data?.code != null) {
            this.backdrop.setBackgroundColor(Color.parseColor(this.data?.background_color))
            BitmapLoader(this, this.uid).load(this.data?.banner, this.cover)
        }
        this.swipe.setEnabled(false)
        this.recyclerView.layoutManager = LinearLayoutManager(this)
        // The three lambdas are, in order, the buy action, the show action (which receives the
        // tapped ImageView) and the hide action.
        this.adapter = CoinStoreEmojiDetailAdapter(this,
                this.data,
                {
                    buyData()
                },
                {
                    showFloatGIF(it)
                },
                {
                    hideGIF()
                }
        )
        this.recyclerView.adapter = this.adapter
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

    @Subscribe
    fun onCoinBuyEmojiEvent(event: CoinBuyEmojiEvent) {
        // Setting owned to 1 also turns any later buyData call into a no-op.
        this.data?.owned = 1
        this.adapter?.notifyDataSetChanged()
    }

    /**
     * Compares the stored coin balance with the pack cost. For example, with cost 30 and 50 coins
     * it opens the purchase screen with request code 304, the pack code and 30. With only 20 coins
     * it opens the coin screen with 30, 20 and "emoji". A missing cost counts as 0.
     */
    fun buyData() {
        if (this.data?.owned != 1) {
            var score = SPrefsApi.getCoin(this)
            if (score >= (this.data?.cost?.toInt() ?: 0)) {
                Router.toCoinBuyAWith(this,
                        304,
                        this.data?.code.toString(),
                        this.data?.cost?.toInt() ?: 0)
            } else {
                Router.toCoinA(this, this.data?.cost?.toInt() ?: 0, SPrefsApi.getCoin(this), "emoji")
            }
        }
    }

    companion object {
        /**
         * Intent extra key under which the product JSON arrives.
         */
        val COMESTR = "come4"
    }

    /**
     * Holds the preview currently attached to detaillayout, or the last one removed.
     */
    var gifLayout: LinearLayout? = null
    var gifView: SimpleDraweeView? = null
    var widthOfFloatGIF = 0F
    var gifPosition = 0

    /**
     * Uses layoutOfFloatGIF to place the square from the slot number, a 1dp value and the tapped
     * view's width, then loads that slot's image. An id outside emoji01 to emoji08 gets slot 0 and
     * the layout is still added, but no image is loaded. Returns false in every case.
     */
    fun showFloatGIF(view: ImageView): Boolean {
        val detailLayout = this.findViewById(R.id.detaillayout) as ViewGroup;

        // Each call removes any preview still attached, then inflates a fresh one into gifLayout.
        hideGIF()
        // The layout is inflated without a parent, so its RelativeLayout params are set explicitly
        // below.
        this.gifLayout = layoutInflater.inflate(R.layout.floatgif, null) as LinearLayout?
        this.gifView = this.gifLayout?.findViewById(R.id.gif)
        var param = RelativeLayout.LayoutParams(widthOfFloatGIF.toInt(), widthOfFloatGIF.toInt())
        gifLayout?.layoutParams = param.layoutOfFloatGIF(
                getPosition(view.id),
                ScreenUtils.dp2px(this, 1F).toInt(),
                view.width)
        detailLayout.addView(gifLayout)
        when (view.id) {
            R.id.emoji01 -> {
                showGIFat(gifView, 1)
            }
            R.id.emoji02 -> {
                showGIFat(gifView, 2)
            }
            R.id.emoji03 -> {
                showGIFat(gifView, 3)
            }
            R.id.emoji04 -> {
                showGIFat(gifView, 4)
            }
            R.id.emoji05 -> {
                showGIFat(gifView, 5)
            }
            R.id.emoji06 -> {
                showGIFat(gifView, 6)
            }
            R.id.emoji07 -> {
                showGIFat(gifView, 7)
            }
            R.id.emoji08 -> {
                showGIFat(gifView, 8)
            }
        }
        return false
    }

    /**
     * Maps the eight emoji view ids to slots 1 to 8, and any other id to 0.
     */
    fun getPosition(id: Int): Int {
        return when (id) {
            R.id.emoji01 -> return 1
            R.id.emoji02 -> return 2
            R.id.emoji03 -> return 3
            R.id.emoji04 -> return 4
            R.id.emoji05 -> return 5
            R.id.emoji06 -> return 6
            R.id.emoji07 -> return 7
            R.id.emoji08 -> return 8
            else -> return 0
        }
    }


    /**
     * The URI comes from getEmoji for the pack code and the slot, and autoplay makes animated
     * images run. An empty code is passed when data is null.
     */
    fun showGIFat(view: SimpleDraweeView?, position: Int) {
        if (view != null) {
            var builder = Fresco.newDraweeControllerBuilder();
            var uri = this.getEmoji(this.data?.code ?: "", position)
            builder.setUri(uri)
            builder.autoPlayAnimations = true
            view.controller = builder.build()
        }
    }

    /**
     * Removes the attached preview when both it and detaillayout exist, but does not clear
     * gifLayout. Returns false in every case.
     */
    fun hideGIF(): Boolean {
        val detailLayout = this.findViewById(R.id.detaillayout) as ViewGroup?;
        if (gifLayout != null && detailLayout != null) {
            detailLayout.removeView(gifLayout);
        }
        return false;
    }

}
