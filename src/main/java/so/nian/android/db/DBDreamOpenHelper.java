/*
 * Opens "dream.db" at schema version 1. On first creation it makes the default "dream" table, with
 * a unique text id and text title, image and percent columns. An upgrade drops that table and
 * recreates it empty.
 */
package so.nian.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBDreamOpenHelper extends SQLiteOpenHelper {
    private static final String DB_CREATE = "create table "
            + DBDreamConst.DB_TABLE
            + " (_id integer primary key AUTOINCREMENT, "

            + DBDreamConst.KEY_DREAM_COLUMN_ID + " text not null UNIQUE, "
            + DBDreamConst.KEY_DREAM_COLUMN_TITLE + " text not null, "
            + DBDreamConst.KEY_DREAM_COLUMN_IMAGE + " text not null, "
            + DBDreamConst.KEY_DREAM_COLUMN_PERCENT + " text not null "
            + ");";
    private static final int DB_VERSION = 1;

    public DBDreamOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The name, factory and version arguments are ignored, so both constructors open the same
        // file at DB_VERSION.
        super(context, DBDreamConst.DB_NAME, null, DB_VERSION);
    }

    public DBDreamOpenHelper(Context context) {
        super(context, DBDreamConst.DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the default table is dropped; the per-user tables made by DBDreamManager are left
        // as they are.
        db.execSQL("DROP TABLE IF EXISTS " + DBDreamConst.DB_TABLE);
        onCreate(db);
    }
}
