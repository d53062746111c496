/*
 * Caches one share-sheet entry's layout, icon and title at construction so the adapter can bind
 * each entry without searching the view tree.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import so.nian.android.R

class ViewHolderShareSheet(view: View) : RecyclerView.ViewHolder(view){
    val sharelayout:LinearLayout
    val title:TextView
    val image:ImageView
    init {
        sharelayout =  view.findViewById(R.id.sharelayout) as LinearLayout
        image = view.findViewById(R.id.image) as ImageView
        title = view.findViewById(R.id.title) as TextView
    }
}
