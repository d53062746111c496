/*
 * Shows a single membership row whose button reflects item: 0 offers to join, any other value
 * marks membership and disables the button, and null leaves the row unbound.
 */
package so.nian.android.mvp.views.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import so.nian.android.R
import so.nian.android.mvp.views.viewholders.ViewHolderCoinStoreVIPItem

class CoinStoreVIPAdapter
        constructor(var item:Int?,val itemClick:()->Unit): RecyclerView.Adapter<ViewHolderCoinStoreVIPItem>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCoinStoreVIPItem {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.coinstorevipitem, parent, false)
        val holder = ViewHolderCoinStoreVIPItem(view)
        return holder
    }

    // Only replaces the value; the caller must notify the adapter for the row to redraw.
    fun setItemValue(item: Int){
        this.item = item
    }

    override fun onBindViewHolder(holder: ViewHolderCoinStoreVIPItem?, position: Int) {
        if (holder != null && item != null){
            val h = holder
            val cur = item!!
            // The listener is attached in both branches, but a disabled button does not deliver
            // clicks, so itemClick fires only from the 0 state.
            if (cur.toInt() == 0){
                h.action.text = "成为会员"
            }else{
                h.action.text = "已成为会员"
                h.action.isEnabled = false
            }
            h.action.setOnClickListener {
                itemClick.invoke()
            }
        }
    }

    override fun getItemCount(): Int {
        // Always exactly one row, whatever item holds.
        return 1
    }
}
