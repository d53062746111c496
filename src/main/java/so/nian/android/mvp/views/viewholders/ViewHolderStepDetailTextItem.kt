/*
 * Looks up the views of a text comment row once, when the holder is built: outer layout, avatar,
 * vip badge, nickname, time and comment text.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import so.nian.android.R

/**
 * 文字种类的 item_comment 的 viewholder
 */
class ViewHolderStepDetailTextItem(view: View) : RecyclerView.ViewHolder(view) {

    val outLayout: RelativeLayout

    val imageHead: ImageView

    /**
     * vip is a var while the other views are val, so vip alone can be reassigned after
     * construction.
     */
    var vip: ImageView

    val textNick: TextView

    val textTime: TextView

    val textComment: TextView

    init {
        // A missing id or another widget type makes the cast throw during construction.
        this.outLayout = view.findViewById<View>(R.id.outlayout) as RelativeLayout
        this.imageHead = view.findViewById<View>(R.id.comment_list_head_image) as ImageView
        this.vip = view.findViewById<View>(R.id.vip) as ImageView
        this.textNick = view.findViewById<View>(R.id.comment_list_nick) as TextView
        this.textTime = view.findViewById<View>(R.id.comment_list_date) as TextView
        this.textComment = view.findViewById<View>(R.id.comment_list_gossip) as TextView
    }

}
