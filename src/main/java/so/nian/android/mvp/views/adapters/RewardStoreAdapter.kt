/*
 * Shows a single row holding a money amount and a button whose taps are reported through
 * itemClick.
 */
package so.nian.android.mvp.views.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import java.util.Locale

import so.nian.android.R
import so.nian.android.mvp.views.viewholders.ViewHolderRewardStoreItem

class RewardStoreAdapter(var item : Int,val itemClick: () -> Unit) : RecyclerView.Adapter<ViewHolderRewardStoreItem>() {
    override fun getItemCount(): Int {
        return 1
    }

    override fun onBindViewHolder(holder: ViewHolderRewardStoreItem?, position: Int) {
        if(holder != null){
            // item holds the amount in hundredths, and Locale.US keeps the decimal separator a
            // dot, so 1990 is shown as ￥ 19.90.
            holder.allcoin.text = "￥ ${String.format(Locale.US, "%.2f", item / 100.0)}"
            holder.action.setOnClickListener{
                itemClick()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderRewardStoreItem {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rewardstoreitem,parent,false)
        return ViewHolderRewardStoreItem(view)
    }
}
