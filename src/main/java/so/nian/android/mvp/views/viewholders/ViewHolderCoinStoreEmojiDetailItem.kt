/*
 * Caches one coin-store emoji-detail row's views so an adapter can fill them on each bind without
 * fresh lookups. Each cast throws at construction if an id is missing or names a view of another
 * type.
 */
package so.nian.android.mvp.views.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import so.nian.android.R

class ViewHolderCoinStoreEmojiDetailItem(view: View) : RecyclerView.ViewHolder(view) {
    val coin = view.findViewById(R.id.coin) as TextView
    val title = view.findViewById(R.id.title) as TextView
    val desc = view.findViewById(R.id.desc) as TextView
    val action = view.findViewById(R.id.action) as Button
    val dateLayout = view.findViewById(R.id.datelayout) as LinearLayout
    val emoji01 = view.findViewById(R.id.emoji01) as ImageView
    val emoji02 = view.findViewById(R.id.emoji02) as ImageView
    val emoji03 = view.findViewById(R.id.emoji03) as ImageView
    val emoji04 = view.findViewById(R.id.emoji04) as ImageView
    val emoji05 = view.findViewById(R.id.emoji05) as ImageView
    val emoji06 = view.findViewById(R.id.emoji06) as ImageView
    val emoji07 = view.findViewById(R.id.emoji07) as ImageView
    val emoji08 = view.findViewById(R.id.emoji08) as ImageView

    /**
     * Holds the same eight views in order, so index 0 is emoji01 and index 7 is emoji08, letting a
     * loop set images by position.
     */
    val emojis = arrayOf(emoji01, emoji02, emoji03, emoji04, emoji05, emoji06, emoji07, emoji08)
}
