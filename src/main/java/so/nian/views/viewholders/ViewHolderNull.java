/*
 * Holder for a row holding an outer LinearLayout with a msg text and a btn text, each found once
 * by id at construction. btnNull refers to the outer layout, not the btn view.
 */
package so.nian.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import so.nian.android.R;

public class ViewHolderNull extends RecyclerView.ViewHolder {
    public final View mView;
    public final LinearLayout btnNull;
    public final TextView msg;
    public final TextView btn;


    public ViewHolderNull(View view) {
        super(view);
        mView = view;
        btnNull = (LinearLayout) view.findViewById(R.id.list_null_outlayout);
        msg = (TextView) view.findViewById(R.id.msg);
        btn = (TextView) view.findViewById(R.id.btn);
    }

    @Override
    public String toString() {
        return super.toString();
    }


}
