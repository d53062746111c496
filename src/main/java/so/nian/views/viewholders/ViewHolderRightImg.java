/*
 * Holder for a right-side image row with an avatar, an image with a separate cover image, a time
 * text and a send-state icon, all found once by id at construction. It has the same fields as
 * ViewHolderLeftImg plus sendState.
 */
package so.nian.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import so.nian.android.R;

public class ViewHolderRightImg extends RecyclerView.ViewHolder {
    public final ImageView head;
    public final ImageView img;
    public final View mView;
    public final ImageView imgCover;
    public final TextView time;
    public final ImageView sendState;

    public ViewHolderRightImg(View view) {
        super(view);
        mView = view;
        head = (ImageView) view.findViewById(R.id.head);
        img = (ImageView) view.findViewById(R.id.img);
        imgCover = (ImageView) view.findViewById(R.id.img_cover);
        time = (TextView) view.findViewById(R.id.time);
        sendState = (ImageView) view.findViewById(R.id.sendstate);
    }
}
