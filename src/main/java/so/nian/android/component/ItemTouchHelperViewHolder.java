/*
 * Declares the callbacks a view holder receives when it is selected for a move and when it is
 * restored.
 */
package so.nian.android.component;

/**
 * 获取item的移动更改事件
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected(); // 选中状态

    void onItemClear(); // 恢复
}
