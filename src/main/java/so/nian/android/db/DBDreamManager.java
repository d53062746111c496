/*
 * Caches one user's dreams in a table named "user_dreams_" plus the id passed in, inside the
 * database that DBDreamOpenHelper opens. Each public operation opens the writable database, runs
 * its SQL and closes it again, so no open handle is shared between calls. The add methods create
 * the table when it is missing before inserting. queryAll reads every row back into Dream objects.
 */
package so.nian.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import so.nian.android.datareponse.DreamsResponse;

public class DBDreamManager {

    private SQLiteDatabase db = null;
    private String tab_fix = "user_dreams_";
    private DBDreamOpenHelper helper = null;
    private String userTable;

    public DBDreamManager(Context c,String soloid) {
        helper = new DBDreamOpenHelper(c);
        // The id is appended to the table name without quoting, so it must form a valid
        // identifier; for example, "42" gives the table user_dreams_42.
        userTable = tab_fix+soloid;
    }


    public void add(DreamsResponse.Data.Dream data) {
        openDB();
        // The table is created inside the same transaction as the insert, so both are committed
        // together.
        db.beginTransaction(); // 手动设置开始事务
        createTable(userTable);//创建表
        try {
            ContentValues cv = new ContentValues();
            cv.put(DBDreamConst.KEY_DREAM_COLUMN_ID, data.id);
            cv.put(DBDreamConst.KEY_DREAM_COLUMN_TITLE, data.title);
            cv.put(DBDreamConst.KEY_DREAM_COLUMN_IMAGE, data.image);
            cv.put(DBDreamConst.KEY_DREAM_COLUMN_PERCENT, data.percent);

            // SQLiteDatabase.insert returns -1 instead of throwing on a UNIQUE or NOT NULL
            // conflict. A dream with an id that is already stored is therefore skipped, and the
            // empty transaction still commits.
            db.insert(userTable, null, cv);

            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {

        } finally {
            db.endTransaction(); // 处理完成
        }
        closeDB();
    }


    public void add(List<DreamsResponse.Data.Dream> list) {
        openDB();
        int length = list.size();
        createTable(userTable);//创建表
        // Each dream gets its own transaction, so one failed row does not undo the others. For
        // example, with three dreams where the second has a stored id, the first and third are
        // saved.
        for(int i=0;i<length;i++){
            try {
                db.beginTransaction(); // 手动设置开始事务

                ContentValues cv = new ContentValues();
                cv.put(DBDreamConst.KEY_DREAM_COLUMN_ID, list.get(i).id);
                cv.put(DBDreamConst.KEY_DREAM_COLUMN_TITLE, list.get(i).title);
                cv.put(DBDreamConst.KEY_DREAM_COLUMN_IMAGE, list.get(i).image);
                cv.put(DBDreamConst.KEY_DREAM_COLUMN_PERCENT, list.get(i).percent);

                db.insert(userTable, null, cv);
                db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
            } catch (Exception e) {

            } finally {
                db.endTransaction(); // 处理完成
            }
        }

        closeDB();
    }


    public ArrayList<DreamsResponse.Data.Dream> queryAll() {
        ArrayList<DreamsResponse.Data.Dream> items = null;
        Cursor c = null;
        openDB();
        items = new ArrayList<DreamsResponse.Data.Dream>();
        try {
            // queryAllCursor uses the db field directly, so openDB must have run first.
            c = queryAllCursor();
            while (c.moveToNext()) {
                DreamsResponse.Data.Dream keepitem = new DreamsResponse.Data.Dream();
                keepitem.id = c.getString(c.getColumnIndex(DBDreamConst.KEY_DREAM_COLUMN_ID));
                keepitem.title = c.getString(c.getColumnIndex(DBDreamConst.KEY_DREAM_COLUMN_TITLE));
                keepitem.image = c.getString(c.getColumnIndex(DBDreamConst.KEY_DREAM_COLUMN_IMAGE));
                keepitem.percent = c.getString(c.getColumnIndex(DBDreamConst.KEY_DREAM_COLUMN_PERCENT));

                items.add(keepitem);
            }
            c.close();
        } catch (Exception e) {
            // On failure the error is logged, and the dreams read so far are still returned.
            ThrowableExtension.printStackTrace(e);
        }
        closeDB();
        return items;
    }

    public void deleteAll() {
        try {
            openDB();
            // This deletes the rows but keeps the table. If the table was never created, the SQL
            // fails and the error is only logged.
            db.execSQL("delete from " + userTable);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            closeDB();
        }
    }

    public Cursor queryAllCursor() {
        Cursor c = null;
        try {
            // This returns null when the query fails, for example before the user's table exists.
            // queryAll then returns an empty list.
            c = db.rawQuery("select * from " + userTable, null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return c;
    }

    public void closeDB() {
        try {
            db.close();
        } catch (Exception e) {

        }
    }

    public void openDB() {
        try {
            // On failure db keeps its previous value, which is null on a new manager.
            db = helper.getWritableDatabase();
        } catch (Exception e) {

        }
    }

    // 测试表是否存在
    private boolean isTableExist(String table) {
        boolean isTableExist = true;
        String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
        // The table name is bound as a parameter; a matching row in sqlite_master means the table
        // exists.
        Cursor c = db.rawQuery(sql, new String[]{table});
        if (!c.moveToNext()) {

            isTableExist = false;
        }
        c.close();
        return isTableExist;
    }

    private void createTable(String table) {
        // The existence check is needed because the plain "create table" statement would fail on a
        // table that already exists.
        if (!isTableExist(table)) {
            try {
                db.execSQL("create table "
                        + table
                        + " (_id integer primary key AUTOINCREMENT, "

                        + "id text not null UNIQUE, "
                        + "title text not null, "
                        + "image text not null, "
                        + "percent text not null "
                        + ");");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
