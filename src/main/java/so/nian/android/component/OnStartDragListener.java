/*
 * Callback through which a RecyclerView view holder is handed over when a drag of its item should
 * start.
 */
package so.nian.android.component;

import android.support.v7.widget.RecyclerView;

/**
 * 开始拖动item
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
