/*
 * needMore is true when position is within the last two items; with 10 items, positions 8 and 9
 * ask for more.
 */
package so.nian.util;

public class LoadMoreUtils {
    public static boolean needMore(int position, int totalItems) {
        int lastInScreen = position;
        if (lastInScreen > (totalItems - 3))
            return true;
        return false;
    }
}
