/*
 * Names the dream database file, its default table and the four text columns used by
 * DBDreamOpenHelper and by DBDreamManager's per-user tables.
 */
package so.nian.android.db;

public class DBDreamConst {
    public final static String DB_TABLE = "dream";

    public final static String DB_NAME = "dream.db";

    public final static String KEY_ID = "_id";

    public final static String KEY_DREAM_COLUMN_ID = "id";
    public final static String KEY_DREAM_COLUMN_TITLE = "title";// title
    public final static String KEY_DREAM_COLUMN_IMAGE = "image";
    public final static String KEY_DREAM_COLUMN_PERCENT = "percent";

}
