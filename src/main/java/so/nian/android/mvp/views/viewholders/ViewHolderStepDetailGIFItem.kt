/*
 * Looks up, once per holder, the avatar, vip badge, SimpleDraweeView image, nickname, date text
 * and outer layout of one detail row, so binding code reaches them without tree searches. Field
 * names differ from the layout ids: imageHead reads comment_list_head_image, and textTime reads
 * comment_list_date.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView

import so.nian.android.R

class ViewHolderStepDetailGIFItem(view: View) : RecyclerView.ViewHolder(view){

    val imageHead:ImageView
    val vip:ImageView
    val image:SimpleDraweeView
    val textNick:TextView
    val textTime:TextView
    val outLayout:RelativeLayout

    init{
        imageHead = view.findViewById(R.id.comment_list_head_image) as ImageView
        vip = view.findViewById(R.id.vip) as ImageView
        image = view.findViewById(R.id.image) as SimpleDraweeView
        textNick = view.findViewById(R.id.comment_list_nick) as TextView
        textTime = view.findViewById(R.id.comment_list_date) as TextView
        outLayout = view.findViewById(R.id.outlayout) as RelativeLayout
    }

}
