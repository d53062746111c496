/*
 * Fills an emoji grid for one product with a fixed eight cells; cell position p shows emoji number
 * p + 1 of the product's code. Each cell forwards a click and a long click, with its position, to
 * the constructor callbacks. It also reports every finger lift through touchClick without
 * consuming the touch.
 */
package so.nian.android.mvp.views.adapters

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup

import com.bumptech.glide.Glide

import so.nian.android.R
import so.nian.android.ext.getEmojiStatic
import so.nian.android.model.Product
import so.nian.android.mvp.views.viewholders.ViewHolderEmojiListItem

class EmojiListAdapter

    constructor(val activity:AppCompatActivity,var item: Product?,
                val itemClick:(position:Int)->Unit,
                val itemLongClick:(position:Int)->Boolean,
                val touchClick:()->Boolean): RecyclerView.Adapter<ViewHolderEmojiListItem>(){

    override fun onBindViewHolder(holder: ViewHolderEmojiListItem?, position: Int) {
        if (holder != null && item != null){
            val h = holder
            // A null product code becomes an empty string; position 0 loads emoji 1.
            Glide.with(activity).load(activity.getEmojiStatic(item?.code ?: "",position + 1)).into(h.image)
            h.outlayout.setOnClickListener{
                itemClick.invoke(position)
            }
            // The callback's Boolean is returned as is; true consumes the long press, so no click
            // follows it.
            h.outlayout.setOnLongClickListener{
                itemLongClick.invoke(position)
            }
            // The touch listener runs before the click handlers; because checkUpEvent returns
            // false, click and long click still fire.
            h.outlayout.setOnTouchListener{v,event->
                checkUpEvent(event)
            }
        }
    }

    // Only ACTION_UP calls touchClick, and its result is ignored; the method always returns false
    // so the event keeps propagating.
    fun checkUpEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                touchClick.invoke()
            }
        }
        return false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderEmojiListItem {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.emojilistitem, parent, false)
        val holder = ViewHolderEmojiListItem(view)
        return holder
    }

    override fun getItemCount(): Int {
        // Fixed at 8 cells, independent of item, so positions 0..7 map to emojis 1..8.
        return 8
    }
}
