package so.nian.android.component;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Horizontal lists (tag rows): a gap of spacePx between neighbouring items, none after the last.
 */
public class SpacesItemDecorationHorizen extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecorationHorizen(int spacePx) {
        this.space = spacePx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        if (position != RecyclerView.NO_POSITION && position < count - 1) {
            outRect.right = space;
        }
    }
}
