/*
 * Shows a single leave button. When leaveItem.leave is 0, the button shows the leave label and the
 * date row is hidden. Otherwise the button shows the continue label and the date row shows
 * leaveItem's date. Taps call itemClick in both states, so the caller must read the current leave
 * state itself.
 */
package so.nian.android.mvp.views.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import so.nian.android.R
import so.nian.android.model.Leave
import so.nian.android.mvp.views.viewholders.ViewHolderCoinStoreLeaveItem

class CoinStoreLeaveAdapter(var leaveItem:Leave?,val itemClick:() -> Unit): RecyclerView.Adapter<ViewHolderCoinStoreLeaveItem>() {

    override fun onBindViewHolder(holder: ViewHolderCoinStoreLeaveItem?, position: Int) {
        // A null leaveItem leaves the row unbound, while getItemCount still reports one row.
        if (holder != null && leaveItem != null) {
            if (leaveItem?.leave == 0) {
                holder.action.setText("请假")
                holder.dateLayout.visibility = View.GONE
            } else {
                holder.action.setText("继续请假")
                holder.dateLayout.visibility = View.VISIBLE
                // A null date clears the text instead of failing.
                holder.date.text = leaveItem?.date?:""
            }
            holder.action.setOnClickListener(object : View.OnClickListener{
                override fun onClick(it: View?) {
                    itemClick.invoke()
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCoinStoreLeaveItem {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.coinstoreleaveitem, parent, false)
        return ViewHolderCoinStoreLeaveItem(view)
    }

    override fun getItemCount(): Int {
        // There is always exactly one row.
        return 1
    }

}
