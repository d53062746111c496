/*
 * Names the SQLite file, the dream table and its columns used by DBManager; the four column names
 * match the fields of DreamsResponse.Data.Dream.
 */
package so.nian.android.db;

public class DBConst {
	public static final String DB_NAME = "dream.db";//数据库名
	public static final String DB_TABLE = "dream";//表名
	public static final String KEY_ID = "_id";
	public static final String KEY_DREAM_COLUMN_ID = "id";//梦想的id
	public static final String KEY_DREAM_COLUMN_TITLE = "title";//梦想的标题
	public static final String KEY_DREAM_COLUMN_IMAGE = "image";
	public static final String KEY_DREAM_COLUMN_PERCENT = "percent";
}
