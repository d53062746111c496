/*
 * Declares the callbacks an adapter implements to react when an item is dragged to a new position
 * or swiped away.
 */
package so.nian.android.component;

/**
 * 拖动item的事件处理
 */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition); // 移动事件

    void onItemDismiss(int position); // 侧滑事件
}
