/*
 * Holder for a right-side row with avatar, text content, time and a send-state icon, each looked
 * up once when the holder is built. It is the text counterpart of ViewHolderRightImg, which has an
 * image and cover in place of content.
 */
package so.nian.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import so.nian.android.R;

public class ViewHolderRight extends RecyclerView.ViewHolder {
    public final TextView content;
    public final ImageView head;
    public final View mView;
    public final TextView time;
    public final ImageView sendState;

    public ViewHolderRight(View view) {
        super(view);
        mView = view;
        head = (ImageView) view.findViewById(R.id.head);
        content = (TextView) view.findViewById(R.id.content);
        time = (TextView) view.findViewById(R.id.time);
        sendState = (ImageView) view.findViewById(R.id.sendstate);
    }
}
