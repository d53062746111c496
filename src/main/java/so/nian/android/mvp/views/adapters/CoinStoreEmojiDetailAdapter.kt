/*
 * Shows one product's detail in a single row: its title, price or free label, buy button state,
 * description and one static image per emoji view in the holder. Each emoji view sends long
 * presses to gifClick and finger releases, through checkUpEvent, to touchClick. The action button
 * sends taps to itemClick. The caller owns item, and because getItemCount is fixed at one, the
 * adapter must be notified after item changes so the row is bound again.
 */
package so.nian.android.mvp.views.adapters

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import so.nian.android.R
import so.nian.android.ext.getEmojiStatic
import so.nian.android.model.Product
import so.nian.android.mvp.views.viewholders.ViewHolderCoinStoreEmojiDetailItem

class CoinStoreEmojiDetailAdapter(val activity: AppCompatActivity,
                                  var item:Product?,
                                  val itemClick:() -> Unit,
                                  val gifClick:(imageView: ImageView) -> Boolean,
                                  val touchClick:() -> Boolean): RecyclerView.Adapter<ViewHolderCoinStoreEmojiDetailItem>() {

    override fun onBindViewHolder(holder: ViewHolderCoinStoreEmojiDetailItem?, position: Int) {
        // A null item leaves the row unbound, but it still counts as the one row.
        if (holder != null && item != null) {
            holder.title.setText(item?.name)
            // A free product skips both the price and the ownership check, so it shows the owned
            // label whatever its owned value is.
            if (item?.free == 1) {
                holder.coin.setText("免费")
                holder.action.setText("已拥有")
            } else {
                holder.coin.setText(item?.cost)
                if (item?.owned == 1) {
                    holder.action.setText("已购买")
                    // Only an owned paid product disables the button, which stops itemClick from
                    // firing for it.
                    holder.action.isEnabled = false
                } else {
                    holder.action.setText("购买")
                }
            }
            holder.desc.setText(item?.description)
            // index starts at zero and getEmojiStatic gets index+1, so the first image view asks
            // for emoji 1 of the product code.
            for ((index, value) in holder.emojis.withIndex()) {
                // A failed load is swallowed so the remaining images still load and every view
                // still gets its listeners.
                try {
                    Glide.with(activity).load(activity.getEmojiStatic(item?.code?:"", index+1)).into(value)
                } catch (e: Exception) {

                }
                value.setOnLongClickListener(object :View.OnLongClickListener{
                    override fun onLongClick(it: View?): Boolean {
                        // gifClick's result decides whether the long press is consumed.
                        return gifClick.invoke(value)
                    }
                })
                value.setOnTouchListener(object :View.OnTouchListener{
                    override fun onTouch(it: View?, event: MotionEvent?): Boolean {
                        // Returning false leaves the event unconsumed, so the view's own
                        // long-click detection still runs and a long press then release can reach
                        // gifClick and then touchClick; a null event throws here.
                        return checkUpEvent(event!!)
                    }
                })
            }
            holder.action.setOnClickListener(object :View.OnClickListener{
                override fun onClick(it: View?) {
                    itemClick.invoke()
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCoinStoreEmojiDetailItem {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.coinstoreemojidetailitem, parent, false)
        return ViewHolderCoinStoreEmojiDetailItem(view)
    }

    override fun getItemCount(): Int {
        // There is always exactly one row, even when item is null.
        return 1
    }

    // Calls touchClick when the touch is released; never consumes the event.
    fun checkUpEvent(event: MotionEvent):Boolean {
        when(event.action){
            MotionEvent.ACTION_UP ->{touchClick.invoke()}
        }
        return false
    }

}
