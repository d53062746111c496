/*
 * Shows a list of products as fixed-size cards, each with its title, price or free label, an
 * animation badge, a rounded banner and a background colour taken from the product. Tapping a card
 * opens that product's detail through toCoinStoreEmojiDetailA. The bitmap loader and the
 * rounded-corner transformation are built once per adapter and shared by every bind.
 */
package so.nian.android.mvp.views.adapters

import android.graphics.Bitmap
import android.graphics.Color
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import so.nian.android.R
import so.nian.android.ext.toCoinStoreEmojiDetailA
import so.nian.android.model.Product
import so.nian.android.mvp.views.viewholders.ViewHolderCoinStoreEmojiListItem
import so.nian.model.local.SPrefsApi
import so.nian.util.BitmapLoader
import so.nian.util.ScreenUtils

class CoinStoreEmojiListAdapter(val activity: AppCompatActivity,
                                var items: ArrayList<Product>,
                                var widthOfCard:Float,
                                var heightOfCard:Float
) : RecyclerView.Adapter<ViewHolderCoinStoreEmojiListItem>() {

    /**
     * The loader is keyed to the user id stored in SPrefsApi at the time the adapter is built.
     */
    val bitmapLoader = BitmapLoader(activity, SPrefsApi.getUID(activity))
    /**
     * The corner radius is 4dp converted to pixels and truncated (8px at density 2), with a margin
     * of 0.
     */
    val transformationr: Transformation<Bitmap> =  RoundedCornersTransformation(Glide.get(activity).bitmapPool,ScreenUtils.dp2px(activity,4f).toInt(), 0);

    override fun onBindViewHolder(holder: ViewHolderCoinStoreEmojiListItem?, position: Int) {
        if (holder != null) {
            val product = items[position]
            holder.title.setText(product.name)
            if (product.free == 1) {
                // The price group is hidden for free products and shown again for paid ones, so
                // reused holders stay correct.
                holder.notfree.visibility = View.GONE
                holder.cost.setText("免费")
            } else {
                holder.notfree.visibility = View.VISIBLE
                holder.cost.setText(product.cost)
            }
            // The badge is shown only when animation is exactly 1.
            holder.desc.visibility = if (product.animation == 1 )View.VISIBLE else View.GONE
            // A malformed colour string makes parseColor throw, which aborts this bind.
            val color = Color.parseColor(product.background_color)
            bitmapLoader.loadWithTransfNofade(product.banner, holder.image,R.color.Window,transformationr)
            // New params are made on every bind with the float sizes truncated (180.7 becomes
            // 180), which replaces any rules the card had before.
            val params = RelativeLayout.LayoutParams(widthOfCard.toInt(), heightOfCard.toInt())
            holder.cardView.layoutParams = params
            holder.cardView.setCardBackgroundColor(color)
            holder.outlayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    // The listener captures this bind's product, so a reused holder opens the
                    // product it was last bound to.
                    activity.toCoinStoreEmojiDetailA(product)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCoinStoreEmojiListItem {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.coinstoreemojiitem, parent, false)
        return ViewHolderCoinStoreEmojiListItem(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
