/*
 * RecyclerView holder for a single image row that keeps the root view and its imagedream
 * ImageView, looked up once at construction.
 */
package so.nian.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import so.nian.android.R;

public class ImageDreamViewHolder extends RecyclerView.ViewHolder {
    public final View mView;

    public final ImageView imageDream;

    public ImageDreamViewHolder(View view) {
        super(view);
        mView = view;
        imageDream = (ImageView) view.findViewById(R.id.imagedream);
    }

    @Override
    public String toString() {
        return super.toString();
    }


}
