/*
 * Holder for a left-side image row that keeps the root view plus the avatar, image, image cover
 * and time widgets found at construction. Unlike ViewHolderRightImg, it has no send-state icon.
 */
package so.nian.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import so.nian.android.R;

public class ViewHolderLeftImg extends RecyclerView.ViewHolder {
    public final ImageView head;
    public final View mView;
    public final ImageView img;
    public final ImageView imgCover;
    public final TextView time;

    public ViewHolderLeftImg(View view) {
        super(view);
        mView = view;
        head = (ImageView) view.findViewById(R.id.head);
        img = (ImageView) view.findViewById(R.id.img);
        imgCover = (ImageView) view.findViewById(R.id.img_cover);
        time = (TextView) view.findViewById(R.id.time);
    }
}
