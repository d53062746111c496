/*
 * Shows a single graduate button that is enabled when res.graduate is 0 and is otherwise disabled
 * and given the graduated label. Taps go to itemClick. After res is replaced, the adapter must be
 * notified so the row is bound again.
 */
package so.nian.android.mvp.views.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import so.nian.android.R
import so.nian.android.model.Graduate
import so.nian.android.mvp.views.viewholders.ViewHolderCoinStoreGraduateItem

class CoinStoreGraduteAdapter(var res:Graduate?,val itemClick:() -> Unit): RecyclerView.Adapter<ViewHolderCoinStoreGraduateItem>() {

    override fun onBindViewHolder(holder: ViewHolderCoinStoreGraduateItem?, position: Int) {
        // A null res leaves the row unbound.
        if (holder != null && res != null) {
            // The 0 branch sets no text, so the button keeps the text it already has.
            if (res?.graduate == 0) {
                holder.action.isEnabled = true
            } else {
                // Any non-zero value counts as graduated.
                holder.action.isEnabled = false
                holder.action.setText("已毕业")
            }
            // The listener is set in both branches, but a disabled button receives no taps.
            holder.action.setOnClickListener(object :View.OnClickListener{
                override fun onClick(it: View?) {
                    itemClick.invoke()
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCoinStoreGraduateItem {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.coinstoregraduateitem, parent, false)
        return ViewHolderCoinStoreGraduateItem(view)
    }

    override fun getItemCount(): Int {
        return 1
    }

}
