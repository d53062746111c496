/*
 * Stores each user's pets in a table named "user_pet_" plus the user id, inside the database
 * opened by DBPetOpenHelper, and reads them back as Pet objects. The methods that take a uid run
 * CREATE TABLE IF NOT EXISTS for that user's table before touching it. Apart from the two cursor
 * helpers, which expect openDB to have run already, they also open the database themselves and
 * close it when done. add inserts pets and keeps rows whose id is already stored. addAllDefault
 * inserts or updates each pet by id, queryAllDefault lists pets in numeric id order, and
 * deleteItem removes one pet.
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
import so.nian.android.model.Pet;

public class DBPetManager {

    private SQLiteDatabase db = null;
    /**
     * This is the prefix for per-user tables; uid "7" gives user_pet_7. The uid is placed into the
     * SQL unquoted, so it must form a valid identifier.
     */
    private String tab_fix = "user_pet_";
    private DBPetOpenHelper helper = null;

    public DBPetManager(Context c) {
        helper = new DBPetOpenHelper(c);
    }


    public void add(Pet data) {
        openDB();
        db.beginTransaction(); // 手动设置开始事务
        try {
            ContentValues cv = new ContentValues();

            db.insert(DBPetConst.DB_TABLE, null, cv);

            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {

        } finally {
            db.endTransaction(); // 处理完成
        }
        closeDB();
    }


    /*
    更新该用户的小猫表
     */

    public void add(List<Pet> list, String uid) {
        openDB();
        int length = list.size();
        // An empty list closes the database and returns.
        if(length==0){
            closeDB();
            return;
        }
        String TABLE_NAME = tab_fix+uid;
        createTable(TABLE_NAME);
        // openDB only logs its failures, so db can be null here. In that case the method returns
        // without inserting anything.
        if(null == db) {
            return;
        }

        for(int i=0;i<length;i++){
            // Each pet has its own transaction, so a failing row is rolled back alone and earlier
            // rows stay committed.
            db.beginTransaction(); // 手动设置开始事务
            try {
                ContentValues cv = new ContentValues();
                cv.put(DBPetConst.KEY_PETS_COLUMN_ID,list.get(i).getId());//猫咪id
                cv.put(DBPetConst.KEY_PETS_COLUMN_LEVEL, list.get(i).getLevel());//猫咪等级
                cv.put(DBPetConst.KEY_PETS_COLUMN_NAME, list.get(i).getName());//name
                cv.put(DBPetConst.KEY_PETS_COLUMN_IMAGE, list.get(i).getImage());//图片链接
                cv.put(DBPetConst.KEY_ALLPET_COLUMN_OWNED, list.get(i).getOwned());//是否被获得
                cv.put(DBPetConst.KEY_ALLPET_COLUMN_DESCRIPTION, list.get(i).getDescription());//说明

                // A pet with an id already in the table, or with a null field, breaks a UNIQUE or
                // NOT NULL column. insert then returns -1 and that row is skipped, leaving the
                // stored row unchanged.
                db.insert(TABLE_NAME, null, cv);

                db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
            } catch (Exception e) {

            } finally {
                db.endTransaction(); // 处理完成
            }
        }


        closeDB();
    }

    /*
    更新该用户的小猫表
    */
    public void addAllDefault(List<Pet> list,String uid) {
        openDB();
        // A null list throws here after the database has been opened. AsyncPetTaskLoader checks
        // for null before calling this method.
        int length = list.size();
        if(length==0){
            closeDB();
            return;
        }
        String TABLE_NAME = tab_fix+uid;
        createTable(TABLE_NAME);
        for(int i=0;i<length;i++){
            db.beginTransaction(); // 手动设置开始事务
            try {
                ContentValues cv = new ContentValues();
                cv.put(DBPetConst.KEY_ALLPET_COLUMN_ID,list.get(i).getId());//猫咪id
                cv.put(DBPetConst.KEY_ALLPET_COLUMN_NAME, list.get(i).getName());//name
                cv.put(DBPetConst.KEY_ALLPET_COLUMN_IMAGE, list.get(i).getImage());//图片链接
                cv.put(DBPetConst.KEY_ALLPET_COLUMN_DESCRIPTION, list.get(i).getDescription());//说明
                cv.put(DBPetConst.KEY_ALLPET_COLUMN_LEVEL, list.get(i).getLevel());//等级
                cv.put(DBPetConst.KEY_ALLPET_COLUMN_OWNED, list.get(i).getOwned());//是否被获得

                // The lookup and the write share one transaction per pet, so nothing can change
                // the row between the check and the write.
                String query = "select * from " + TABLE_NAME + " where " + DBPetConst.KEY_ALLPET_COLUMN_ID + "=?";
                Cursor cursor = db.rawQuery(query,new String[]{list.get(i).getId()});
                // The cursor from this lookup is closed before writing.
                if (cursor.getCount()>0){
                    cursor.moveToNext();
                    cursor.close();
                    String[] values = {list.get(i).getId()};
                    db.update(TABLE_NAME, cv, DBPetConst.KEY_ALLPET_COLUMN_ID + "=?", values);
                } else {
                    cursor.close();
                    db.insert(TABLE_NAME, null, cv);
                }

                db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
            } catch (Exception e) {

            } finally {
                db.endTransaction(); // 处理完成
            }
        }


        closeDB();
    }





    public List<Pet> queryAllDefault(String uid) {
        List<Pet> list = null;
        Cursor c = null;
        openDB();
        // The list starts empty, so a failed query gives an empty list rather than null.
        list = new ArrayList<Pet>();
        try {
            // The cursor helper creates the table when it is missing, so a user with no stored
            // pets gets an empty list.
            c = queryAllDefaultCursor(uid);
            while (c.moveToNext()) {
                // The table stores only six fields, so the constructor's four remaining string
                // arguments are filled with empty strings.
                Pet item = new Pet(
                        c.getString(c.getColumnIndex(DBPetConst.KEY_ALLPET_COLUMN_ID)),//id
                        c.getString(c.getColumnIndex(DBPetConst.KEY_ALLPET_COLUMN_LEVEL)),//等级
                        c.getString(c.getColumnIndex(DBPetConst.KEY_ALLPET_COLUMN_NAME)),//name
                        "",
                        c.getString(c.getColumnIndex(DBPetConst.KEY_ALLPET_COLUMN_IMAGE)),//图片
                        "",
                        c.getString(c.getColumnIndex(DBPetConst.KEY_ALLPET_COLUMN_OWNED)),//是否被获得
                        "",
                        c.getString(c.getColumnIndex(DBPetConst.KEY_ALLPET_COLUMN_DESCRIPTION)),//描述
                        "");


                list.add(item);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        closeDB();
        return list;
    }

    /*查询是否有这个猫咪*/
    public boolean queryUserPetById(String uid,String id) {
        // The cursor and the database are closed on both paths.
        openDB();
        // queryUserPetByIDCursor creates the table first, so a user with no table gives false
        // instead of an SQL error.
        Cursor c = queryUserPetByIDCursor(uid,id);
        if ( c.moveToNext()){
            c.close();
            closeDB();
            return true;
        } else {
            c.close();
            closeDB();
            return false;
        }
    }

    public ArrayList<DreamsResponse.Data.Dream> queryAll() {
        ArrayList<DreamsResponse.Data.Dream> items = null;
        Cursor c = null;
        openDB();
        items = new ArrayList<DreamsResponse.Data.Dream>();
        c = queryAllCursor();
        while (c.moveToNext()) {
            DreamsResponse.Data.Dream keepitem = new DreamsResponse.Data.Dream();
            items.add(keepitem);
        }
        c.close();
        closeDB();
        return items;
    }

    /**
     * 删除
     */
    public void deleteItem(String value) {
        db.execSQL("delete from " + DBDreamConst.DB_TABLE + " where "
                + DBDreamConst.KEY_DREAM_COLUMN_ID + " = ?", new Object[]{value});
    }

    public void  deleteItem(String value,String uid){
        openDB();
        String TABLE_NAME = tab_fix+uid;
        // Creating the table first keeps the delete from failing for a user who has no table yet.
        // An id that is not present deletes nothing.
        createTable(TABLE_NAME);
        db.execSQL("delete from " + TABLE_NAME + " where "
                + DBPetConst.KEY_ALLPET_COLUMN_ID + " = ?", new Object[]{value});
        closeDB();
    }

    /**
     * 清空
     */
    public void deleteAll() {
        try {
            openDB();
            db.execSQL("delete from " + DBDreamConst.DB_TABLE);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        closeDB();
    }

    public Cursor queryAllCursor() {
        Cursor c = db.rawQuery("select * from " + DBDreamConst.DB_TABLE +" order by CAST(id AS INTEGER) desc", null);
        return c;
    }

    public Cursor queryCursorBynewsID(String newsID) {
        Cursor c = db.rawQuery(
                "select * from " + DBDreamConst.DB_TABLE + " where id=?",
                new String[]{newsID});
        return c;

    }

    /*获取是否有某个猫咪*/
    public Cursor queryUserPetByIDCursor(String uid,String id) {
        String TABLE_NAME = tab_fix+uid;
        createTable(TABLE_NAME);
        String query = "select * from "+TABLE_NAME+" where id=?";
        // The id is bound as a parameter, while the table name is placed directly into the SQL.
        Cursor c = db.rawQuery(query,new String[]{id});
        return c;
    }
    /*获取默认猫咪数据表*/
    public Cursor queryAllDefaultCursor(String uid) {
        String TABLE_NAME = tab_fix+uid;
        createTable(TABLE_NAME);
        // Ids are stored as text, so the CAST makes the order numeric: "2" comes before "10",
        // where text order would put "10" first.
        Cursor c = db.rawQuery("select * from " +TABLE_NAME +" order by CAST(id AS INTEGER) asc", null);
        return c;
    }

    public void closeDB() {
        try {
            // After this close, the next openDB gets a fresh handle from the helper.
            db.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void openDB() {
        try {
            // On failure the error is logged and db keeps its previous value, which is null on a
            // new manager.
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    // 测试表是否存在
    private boolean isTableExist(String table) {
        boolean isTableExist = true;
        String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
        // A row in sqlite_master with this name means the table exists.
        Cursor c = db.rawQuery(sql, new String[]{table});
        if (!c.moveToNext()) {

            isTableExist = false;
        }
        c.close();
        return isTableExist;
    }

    private void createTable(String table) {
        // db is null when openDB failed on a new manager; no table is created in that case.
        if (null == db) {
            return;
        }
        try {
            // IF NOT EXISTS lets every caller run this unconditionally. An existing table keeps
            // its rows and its column set.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + table
                    + " (_id integer primary key AUTOINCREMENT, "

                    + DBPetConst.KEY_ALLPET_COLUMN_ID + " text not null UNIQUE, "
                    + DBPetConst.KEY_ALLPET_COLUMN_NAME + " text not null, "
                    + DBPetConst.KEY_ALLPET_COLUMN_IMAGE + " text not null, "
                    + DBPetConst.KEY_ALLPET_COLUMN_LEVEL + " text not null, "
                    + DBPetConst.KEY_ALLPET_COLUMN_OWNED + " text not null, "
                    + DBPetConst.KEY_ALLPET_COLUMN_DESCRIPTION + " text not null "
                    + ");");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
    //清除表
    public void deleteAll(String table) {
        try {
            // This uses the current db handle without opening it, places the table name into the
            // SQL unchanged, and ignores any error.
            db.execSQL("delete from " + table);
        } catch (Exception e) {
        }
    }

}
