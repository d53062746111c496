/*
 * Creates and opens the pet database through SQLiteOpenHelper. The constructor fixes the file name
 * and schema version. The framework calls onCreate the first time the file is opened, and
 * onUpgrade when the stored version is lower than DB_VERSION.
 */
package so.nian.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the pet.db file; version 1 creates the preset "pets" table, and DBPetManager adds one
 * table per user on demand.
 */
public class DBPetOpenHelper extends SQLiteOpenHelper {
    /**
     * The _id column gives each row an automatic key. Because the pet id column is UNIQUE,
     * inserting a second row with an existing id fails. Every other column, level and owned
     * included, is non-null text.
     */
    private static final String DB_CREATE = "create table "
            + DBPetConst.DB_TABLE
            + " (_id integer primary key AUTOINCREMENT, "

            + DBPetConst.KEY_ALLPET_COLUMN_ID + " text not null UNIQUE, "
            + DBPetConst.KEY_ALLPET_COLUMN_NAME + " text not null, "
            + DBPetConst.KEY_ALLPET_COLUMN_IMAGE + " text not null, "
            + DBPetConst.KEY_ALLPET_COLUMN_LEVEL + " text not null, "
            + DBPetConst.KEY_ALLPET_COLUMN_OWNED + " text not null, "
            + DBPetConst.KEY_ALLPET_COLUMN_DESCRIPTION + " text not null "
            + ");";
    /**
     * Raising this number makes onUpgrade run on devices that still hold a file at the older
     * version.
     */
    private static final int DB_VERSION = 1;

    public DBPetOpenHelper(Context context) {
        super(context, DBPetConst.DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops only the preset table and rebuilds it empty, so its rows are lost. Any other
        // tables in the file stay in place.
        db.execSQL("DROP TABLE IF EXISTS " + DBPetConst.DB_TABLE);
        onCreate(db);
    }
}
