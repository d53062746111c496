/*
 * Holds the views of one step card, found in a single pass. Most widgets are found by property
 * initializers, and the nine grid images are collected into a list in init. Property initializers
 * run before init, in declaration order, so every named field is ready by the time images is
 * filled. Binding code can index images 0 to 8 to match the g0 to g8 cells.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView

import java.util.ArrayList

import so.nian.android.R

class ViewHolderStepCard(var view: View) : RecyclerView.ViewHolder(view) {

    /**
     * mView is the card found by cardview_parent, not the root view passed to the constructor.
     */
    val mView:CardView = view.findViewById(R.id.cardview_parent) as CardView
    val imageDivide:View = view.findViewById(R.id.multi_photo_divide)
    val head:ImageView = view.findViewById(R.id.head) as ImageView
    val gridlayout:GridLayout = view.findViewById(R.id.gridlayout) as GridLayout
    val like:ImageView = view.findViewById(R.id.like) as ImageView
    val reward:ImageView = view.findViewById(R.id.reward) as ImageView
    val more:ImageView = view.findViewById(R.id.more) as ImageView
    val vip:ImageView = view.findViewById(R.id.vip) as ImageView
    val dreamImage:ImageView = view.findViewById(R.id.dreamimage) as ImageView
    val btn_layout:RelativeLayout = view.findViewById(R.id.btn_layout) as RelativeLayout

    val name:TextView = view.findViewById(R.id.name) as TextView
    val time:TextView = view.findViewById(R.id.time) as TextView
    val content:TextView = view.findViewById(R.id.content) as TextView
    val comments:TextView = view.findViewById(R.id.comments) as TextView
    val title:TextView = view.findViewById(R.id.title) as TextView
    val likes:TextView = view.findViewById(R.id.likes) as TextView

    /**
     * Holds exactly nine image views, one for each grid slot.
     */
    val images:ArrayList<SimpleDraweeView>

    init{
        this.view = view
        images = ArrayList<SimpleDraweeView>()
        // Adding in g0 to g8 order makes list index i match grid cell gi; keep this order if cells
        // are added or removed.
        images.add(view.findViewById(R.id.g0))
        images.add(view.findViewById(R.id.g1))
        images.add(view.findViewById(R.id.g2))
        images.add(view.findViewById(R.id.g3))
        images.add(view.findViewById(R.id.g4))
        images.add(view.findViewById(R.id.g5))
        images.add(view.findViewById(R.id.g6))
        images.add(view.findViewById(R.id.g7))
        images.add(view.findViewById(R.id.g8))
    }
}
