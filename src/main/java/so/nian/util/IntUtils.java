package so.nian.util;

public class IntUtils {

    /**
     * Integer.parseInt that gives 0 for null, "" or anything that is not a number.
     */
    public static int parse(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
