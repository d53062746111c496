/*
 * Shows a promotion screen as a RecyclerView: one header row, then one row per dream in
 * promoteDreams. getItemViewType marks position 0 as the header. onCreateViewHolder picks the
 * layout and holder class from that type, and onBindViewHolder casts to the same classes, so the
 * two must stay paired. Body rows read dreams at position - 1, and getItemCount counts that list
 * plus the header. The caller may replace promoteDreams, so it must notify the adapter afterwards
 * to keep positions in range.
 */
package so.nian.android.mvp.views.adapters

import android.graphics.Bitmap
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import so.nian.android.R
import so.nian.android.ext.toDreamPromoteTime
import so.nian.android.model.PromoteDreams
import so.nian.android.mvp.views.activities.CoinStorePromoteA
import so.nian.android.mvp.views.viewholders.ViewHolderCoinStorePromoteBody
import so.nian.android.mvp.views.viewholders.ViewHolderCoinStorePromoteItem
import so.nian.model.local.SPrefsApi
import so.nian.util.BitmapLoader
import so.nian.util.ScreenUtils
import so.nian.util.StrUtils
import so.nian.util.Util

class CoinStorePromoteAdapter

constructor(var context: AppCompatActivity,
            var promoteDreams: PromoteDreams?,
            val itemClick:()->Unit,
            val headClick:()->Unit):RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    // Built once with the stored user id and shared by every body row's image load.
    val bitmapLoader: BitmapLoader
    // Rounds image corners by 2dp converted to pixels, with zero margin, using Glide's bitmap
    // pool; one instance serves all rows.
    val transformationr:Transformation<Bitmap>

    init {
        val uid = SPrefsApi.getUID(context)
        bitmapLoader = BitmapLoader(context,uid)
        transformationr = RoundedCornersTransformation(Glide.get(context).bitmapPool, ScreenUtils.dp2px(context,2f).toInt(), 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The header layout goes with ViewHolderCoinStorePromoteItem and the item layout with
        // ViewHolderCoinStorePromoteBody, which is what the casts in onBindViewHolder expect.
        val holder = if (viewType == CoinStorePromoteA.TYPE_HEAD){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.coinstorepromotehead, parent, false)
            ViewHolderCoinStorePromoteItem(view)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.coinstorepromoteitem, parent, false)
            ViewHolderCoinStorePromoteBody(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The header is filled only when promoteDreams is non-null; otherwise it keeps its
        // inflated defaults.
        if (position == 0){
            if (holder != null && promoteDreams != null){
                val h = holder as ViewHolderCoinStorePromoteItem
                // A promote value of 0 hides the date section and shows the first label; any other
                // value shows the dates, the second label and the count of promoted dreams.
                if (promoteDreams?.promote == 0){
                    h.action.text = "推广"
                    h.dateLayout.visibility = View.GONE
                }else{
                    h.action.text = "继续推广"
                    h.dateLayout.visibility = View.VISIBLE
                    h.desc.text = "已推广 ${promoteDreams?.dreams?.size} 个记本\n（该记本将于所显示的时间进行置顶推广）"
                }
                // The listener is reset on every bind, so a recycled header always calls the
                // current headClick.
                h.action.setOnClickListener {
                    headClick.invoke()
                }
            }
        }else{
            if (holder != null && promoteDreams != null){
                // body rows are offset by one because of the header row
                val cur = promoteDreams?.dreams?.get(position - 1)
                val h = holder  as ViewHolderCoinStorePromoteBody
                // HTML is stripped from the title, and a null result becomes an empty string.
                h.title.text = StrUtils.deleteHTML(cur?.title) ?: ""
                bitmapLoader.loadWithTransf(Util.imageUrl(cur?.image, Util.ImageType.Dream),h.image,R.drawable.icon_loading_drop,transformationr)
                // A row without lastdate shows "--" instead of a formatted time.
                h.timeRange.text = cur?.lastdate?.toDreamPromoteTime() ?: "--"
                // Only private == 0 hides the flag; any other value, including a null cur, shows
                // it.
                h.privateFlag.visibility = if (cur?.private == 0) View.GONE else View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int {
        // The count is the dream count plus one header, so a null list still yields 1 (header
        // only); 3 dreams give 4 rows.
        return (promoteDreams?.dreams?.size ?: 0) + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) CoinStorePromoteA.TYPE_HEAD else CoinStorePromoteA.TYPE_BODY
    }
}
