/*
 * Feeds a RecyclerView with one share header row followed by one row per ContactUser in items,
 * each showing name, avatar, a source label and either a follow button or a followed marker.
 * getItemCount adds one slot for the header, and getItemViewType marks position 0 as the head
 * type. onCreateViewHolder inflates the matching layout, and onBindViewHolder shifts the position
 * down by one before indexing items. Clicks are not handled here but passed back through itemClick
 * and followClick with the item index, and through shareClick for the header.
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

import jp.wasabeef.glide.transformations.CropCircleTransformation

import so.nian.android.R
import so.nian.android.model.ContactUser
import so.nian.android.mvp.views.activities.FindContactsA
import so.nian.android.mvp.views.viewholders.ViewHolderFindContactsHead
import so.nian.android.mvp.views.viewholders.ViewHolderFindContactsItem
import so.nian.util.HeadUtils

class FindContactsAdapter(val activity: AppCompatActivity, var items : MutableList<ContactUser>,var uid : String,val itemClick: (position: Int) -> Unit,val followClick: (position: Int) -> Unit,val shareClick: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once from Glide's bitmap pool and reused for every avatar load, so each head is
     * cropped to a circle.
     */
    val transformation: Transformation<Bitmap> = CropCircleTransformation(Glide.get(activity).bitmapPool)

    override fun getItemCount(): Int {
        // The extra slot is the header, so an empty items list still gives a count of 1.
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if(position == 0){
            FindContactsA.TYPE_HEAD
        }else{
            FindContactsA.TYPE_BODY
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if(holder != null){
            if(position == 0){
                val hold = holder as ViewHolderFindContactsHead
                // The header row only wires the share action and binds no item data.
                hold.shareLayout.setOnClickListener{
                    shareClick()
                }
            }else{
                // The head occupies the first row, so items start one row later
                val position = position - 1
                if(items[position] != null){
                    val hold = holder as ViewHolderFindContactsItem
                    val userdata = items[position]
                    hold.title.text = userdata.name
                    // Passes the adapter's uid alongside the contact's uid, plus the default head
                    // drawable and the shared circle transformation.
                    HeadUtils.load(activity, hold.head, uid, userdata.uid, R.drawable.nian_head_default, transformation)
                    // Types 1 and 2 each get their own source label, and any other value falls
                    // back to a third label.
                    hold.type.text = when(userdata.type){
                        1 -> "通讯录联系人"
                        2 -> "微博好友"
                        else -> "谜一般的存在"
                    }
                    // follow 0 shows the tappable join image and hides the text, while follow 1
                    // hides the image and shows the followed text instead.
                    if(userdata.follow == 0){
                        hold.action.visibility = View.VISIBLE
                        hold.action.setImageResource(R.drawable.message_join)
                        hold.actionStr.visibility = View.GONE
                    }else if(userdata.follow == 1){
                        hold.action.visibility = View.GONE
                        hold.actionStr.text = "已关注"
                        hold.actionStr.visibility = View.VISIBLE
                    }
                    // Both callbacks receive the shifted index into items, not the adapter
                    // position, so the first contact at adapter position 1 reports 0.
                    hold.mView.setOnClickListener {
                        itemClick(position)
                    }
                    hold.action.setOnClickListener {
                        followClick(position)
                    }
                    // The last contact swaps the middle divider for a bottom one, so with three
                    // items only index 2 gets the bottom divider.
                    if(position + 1 == items.size){
                        hold.divide_middle.visibility = View.GONE
                        hold.divide_bottom.visibility = View.VISIBLE
                    }else{
                        hold.divide_middle.visibility = View.VISIBLE
                        hold.divide_bottom.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder : RecyclerView.ViewHolder
        if(viewType == FindContactsA.TYPE_HEAD){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.findcontactlisthead,parent,false)
            holder = ViewHolderFindContactsHead(view)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.findcontactlistitem,parent,false)
            holder = ViewHolderFindContactsItem(view)
        }
        return holder
    }
}
