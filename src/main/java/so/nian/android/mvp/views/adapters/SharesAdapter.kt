/*
 * Lists five fixed share targets in a sheet. Each row takes its title and icon from the titles and
 * icon arrays at the same position and reports taps via itemClick(position).
 */
package so.nian.android.mvp.views.adapters

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import so.nian.android.R
import so.nian.android.mvp.views.viewholders.ViewHolderShareSheet

class SharesAdapter(val activity: AppCompatActivity, val itemClick: (position : Int) -> Unit) : RecyclerView.Adapter<ViewHolderShareSheet>() {

    /**
     * titles and icon are parallel arrays and must keep the same order and a length of at least
     * the 5 returned by getItemCount.
     */
    val titles = arrayOf("微博","微信","朋友圈","QQ","更多")
    val icon = arrayOf(R.drawable.share_weibo,R.drawable.share_wechat,R.drawable.share_wechat_moment,R.drawable.share_qq,R.drawable.share_more)

    override fun getItemCount(): Int {
        return 5
    }

    override fun onBindViewHolder(hold: ViewHolderShareSheet?, position: Int) {
        if(hold != null){

            hold.title.text = titles[position]

            hold.image.setImageResource(icon[position])

            hold.sharelayout.setOnClickListener {
                itemClick(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolderShareSheet? {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.sharessheetitem,parent,false)
        return ViewHolderShareSheet(view)
    }
}
