/*
 * Holds the views of one emoji list row for a RecyclerView adapter, looking up the image and its
 * enclosing layout once per holder.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import so.nian.android.R

class ViewHolderEmojiListItem(view: View) : RecyclerView.ViewHolder(view) {
    val image:ImageView = view.findViewById(R.id.image) as ImageView
    val outlayout:LinearLayout = view.findViewById(R.id.outlayout) as LinearLayout
}
