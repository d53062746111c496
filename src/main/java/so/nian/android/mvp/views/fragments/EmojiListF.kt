/*
 * Shows one emoji product's GIFs in a four-column grid. The product comes from a product list
 * cached as JSON in per-user shared preferences, picked by the "position" argument. If the product
 * is not owned, an overlay with its name, description, rounded cover and a coin-store button is
 * shown over the grid. Taps, long presses and finger lifts on the grid are posted as events on
 * AppContext.bus. The fragment registers with AppContext.bus(activity) in onCreateView and
 * unregisters in onDestroy.
 */
package so.nian.android.mvp.views.fragments

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.bindView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.google.gson.Gson

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import so.nian.android.R
import so.nian.android.ext.getEmojiCoverThumb
import so.nian.android.ext.toCoinStoreEmojiDetailA
import so.nian.android.model.LongClickGIFEvent
import so.nian.android.model.LongClickGIFUpEvent
import so.nian.android.model.Product
import so.nian.android.model.ProductsResponse
import so.nian.android.model.SendGIFEvent
import so.nian.android.mvp.views.adapters.EmojiListAdapter
import so.nian.inject.application.AppContext
import so.nian.model.local.SPrefsApi
import so.nian.util.BitmapLoader
import so.nian.util.ScreenUtils
import so.nian.views.fragments.BaseRefreshF

class EmojiListF : BaseRefreshF() {

    val recyclerView by bindView<RecyclerView>(R.id.recyclerview)
    val nothasLayout by bindView<RelativeLayout>(R.id.nothaslayout)
    val nothasImage by bindView<ImageView>(R.id.nothasimage)
    val nothasTitle by bindView<TextView>(R.id.nothastitle)
    val nothasDesc by bindView<TextView>(R.id.nothasdesc)
    val nothasBtn by bindView<Button>(R.id.nothasbtn)
    var mLayoutManager : GridLayoutManager? =null

    var product : Product? = null
    var position:Int = 0
    var bitmapLoader:BitmapLoader? =null
    var transformationr: Transformation<Bitmap>?=null
    var productsResponseSPString:String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AppContext.bus(activity).register(this)
        return inflater.inflate(R.layout.emojilistf, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        position = arguments!!.getInt("position")
        productsResponseSPString = activity?.getSharedPreferences("ksp_"+SPrefsApi.getUID(activity), Context.MODE_PRIVATE)
                ?.getString("emojilist","")
        val product_sp = Gson().fromJson(productsResponseSPString,ProductsResponse::class.java)
        if(product_sp !=null) {
            product = product_sp.data[position]
        }
        bitmapLoader = BitmapLoader(activity as Activity?, SPrefsApi.getUID(activity))
        val br = Glide.get(activity).bitmapPool
        // The cover corner radius is 4dp converted to pixels, with zero margin.
        transformationr = RoundedCornersTransformation(br, ScreenUtils.dp2px(activity, 4f).toInt(), 0)
        setSwipeLayoutEnable(false)

        if (product != null) {
            // Only owned == 1 counts as owned. Any other value shows the purchase overlay.
            if(product?.owned ==1 ){
                nothasLayout.visibility = View.GONE
            }else{
                nothasLayout.visibility = View.VISIBLE
                nothasDesc.text =product?.description ?:""
                nothasTitle.text=product?.name
                // The empty listener makes the overlay clickable, so touches on it are consumed
                // and do not reach the grid beneath.
                nothasLayout.setOnClickListener {  }
                val url = activity?.getEmojiCoverThumb(product?.code ?:"")
                if(url != null){
                    bitmapLoader?.loadWithTransf(url,nothasImage,
                            R.color.Window,transformationr)
                }
                nothasBtn.setOnClickListener {
                    // product is a mutable var, so it is checked again when the button is pressed
                    // rather than trusted from setup time.
                    if(product != null)
                        toCoinStoreEmojiDetailA(product!!)
                }
            }

            val context = recyclerView.context
            mLayoutManager = GridLayoutManager(context, 4)
            recyclerView.layoutManager = mLayoutManager
            val emojiAdapter = EmojiListAdapter(
                    activity as AppCompatActivity,product,
                    this::sendGIF,
                    this::longClickGIF,
                    this::hideGIF)
            recyclerView.adapter = emojiAdapter
            // Any finger lift on the grid hides the preview. Returning false lets the RecyclerView
            // go on handling the event normally.
            recyclerView.setOnTouchListener { v, event -> if (event != null && event.action == MotionEvent.ACTION_UP) {
                hideGIF()
            }
                false
            }
        }

    }
    /**
     * Posts the product code with the tapped item's index. The code is empty if product is null.
     */
    private fun sendGIF(position:Int){
        var code =product?.code?:""
        AppContext.bus.post(SendGIFEvent(code,position))
    }

    override fun onDestroy() {
        super.onDestroy()
        AppContext.bus(activity).unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Posts the lift event used to close a long-press preview. It is called from the touch
     * listener above and from the adapter.
     */
    fun hideGIF():Boolean{
        AppContext.bus.post(LongClickGIFUpEvent(true) )
        return false
    }
    //长按预览图 负责广播发送
    fun longClickGIF(position: Int):Boolean{
        // Mirrors sendGIF, but posts a long-press preview event. It returns true, while hideGIF
        // returns false.
        var code =product?.code ?:""
        AppContext.bus.post(LongClickGIFEvent(code,position) )
        return true
    }
}
