/*
 * Resolves each child view of one list row once, when the holder is built, so binding code can set
 * the avatar, action icon, texts and dividers directly. A missing id or a different widget type
 * makes the matching cast throw here, at construction.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import so.nian.android.R

class ViewHolderFindContactsItem(var view: View) : RecyclerView.ViewHolder(view) {

    val head:ImageView
    val action:ImageView
    val title:TextView
    val type:TextView
    val actionStr:TextView
    val divide_bottom:View
    val divide_middle:View
    val mView:View = view

    init{

        head = view.findViewById(R.id.img_headview) as ImageView
        action = view.findViewById(R.id.actionimage) as ImageView
        title = view.findViewById(R.id.txt_nick) as TextView
        // The type field reads the layout's txt_time view, not a view named after type.
        type = view.findViewById(R.id.txt_time) as TextView
        actionStr = view.findViewById(R.id.actionstr) as TextView
        // The two dividers are kept as plain Views, so no cast is applied to them.
        divide_bottom = view.findViewById(R.id.divide_bottom)
        divide_middle = view.findViewById(R.id.divide_middle)
    }
}
