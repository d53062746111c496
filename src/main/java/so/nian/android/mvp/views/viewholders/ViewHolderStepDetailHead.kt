/*
 * Holds the header views of a RecyclerView row: avatar, vip badge, nickname, date, progress text,
 * a text view with the id goparent, and a grid of nine image views. Every view is looked up once,
 * in init. Each cast to a widget type means a layout that lacks an id, or uses another widget for
 * it, fails when the holder is created.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.GridLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView

import java.util.ArrayList

import so.nian.android.R

class ViewHolderStepDetailHead(view: View) : RecyclerView.ViewHolder(view) {

    var gridLayout: GridLayout

    var multi_photo_divide: View

    /**
     * Filled in init in a fixed order, so a cell's position in the list matches the digit in its
     * id: index 0 is g0 and index 8 is g8.
     */
    var images = ArrayList<SimpleDraweeView>()

    var headImage: ImageView

    var vip: ImageView

    var nick: TextView

    var date: TextView

    var process: TextView

    var goParent: TextView

    init {
        gridLayout = view.findViewById<View>(R.id.gridlayout) as GridLayout
        multi_photo_divide = view.findViewById<View>(R.id.multi_photo_divide)
        headImage = view.findViewById<View>(R.id.process_head_image) as ImageView
        vip = view.findViewById<View>(R.id.vip) as ImageView
        nick = view.findViewById<View>(R.id.process_nick) as TextView
        date = view.findViewById<View>(R.id.process_date) as TextView
        process = view.findViewById<View>(R.id.txt_progress) as TextView
        goParent = view.findViewById<View>(R.id.goparent) as TextView

        // The cells are searched inside gridLayout rather than the whole row, so g0 to g8 must be
        // descendants of that grid.
        images.add(gridLayout.findViewById<SimpleDraweeView>(R.id.g0))
        images.add(gridLayout.findViewById<SimpleDraweeView>(R.id.g1))
        images.add(gridLayout.findViewById<SimpleDraweeView>(R.id.g2))
        images.add(gridLayout.findViewById<SimpleDraweeView>(R.id.g3))
        images.add(gridLayout.findViewById<SimpleDraweeView>(R.id.g4))
        images.add(gridLayout.findViewById<SimpleDraweeView>(R.id.g5))
        images.add(gridLayout.findViewById<SimpleDraweeView>(R.id.g6))
        images.add(gridLayout.findViewById<SimpleDraweeView>(R.id.g7))
        images.add(gridLayout.findViewById<SimpleDraweeView>(R.id.g8))
    }

}
