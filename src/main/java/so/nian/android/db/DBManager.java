/*
 * Stores dreams in a local SQLite table and reads them back as DreamsResponse.Data.Dream objects.
 * Each public read or write except deleteItem opens the database from the helper, does its work
 * and closes it again, so no connection is held between those calls. queryAllCursor,
 * queryCursorBynewsID and deleteItem do not open the database themselves, so they need openDB
 * called first and closeDB afterwards. Exceptions in opening, closing and inserting are caught and
 * dropped, so callers get no signal that a write failed.
 */
package so.nian.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import so.nian.android.datareponse.DreamsResponse.Data.Dream;

import static so.nian.android.db.DBConst.DB_TABLE;
import static so.nian.android.db.DBConst.KEY_DREAM_COLUMN_ID;
import static so.nian.android.db.DBConst.KEY_DREAM_COLUMN_IMAGE;
import static so.nian.android.db.DBConst.KEY_DREAM_COLUMN_PERCENT;
import static so.nian.android.db.DBConst.KEY_DREAM_COLUMN_TITLE;

@SuppressWarnings("ALL")
public class DBManager {

	/**
	 * Set by openDB and reused by every query; after closeDB it still points at the closed
	 * database until the next openDB.
	 */
	private SQLiteDatabase db;
	private DBDreamOpenHelper helper;

	public DBManager(Context context) {
		helper = new DBDreamOpenHelper(context);
	}

	/****
	 * 插入一条梦想
	 */
	public void add(Dream dream) {
		openDB();
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put(KEY_DREAM_COLUMN_ID, dream.id);
			cv.put(KEY_DREAM_COLUMN_TITLE, dream.title);
			cv.put(KEY_DREAM_COLUMN_IMAGE, dream.image);
			cv.put(KEY_DREAM_COLUMN_PERCENT, dream.percent);

			// SQLiteDatabase.insert returns -1 instead of throwing on a constraint clash, so a
			// rejected row still reaches setTransactionSuccessful.
			db.insert(DB_TABLE, null, cv);

			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
		closeDB();
	}

	/****
	 * 添加所有的梦想，每条一个事务
	 */
	public void add(List<Dream> list) {
		openDB();
		int tempSize = list.size();
		// Each dream gets its own transaction, so an exception on one row rolls back only that row
		// and the loop carries on; for 10 dreams that is 10 separate commits.
		for (int i = 0; i < tempSize; i++) {
			db.beginTransaction();
			try {
				ContentValues cv = new ContentValues();
				cv.put(KEY_DREAM_COLUMN_ID, list.get(i).id);
				cv.put(KEY_DREAM_COLUMN_TITLE, list.get(i).title);
				cv.put(KEY_DREAM_COLUMN_IMAGE, list.get(i).image);
				cv.put(KEY_DREAM_COLUMN_PERCENT, list.get(i).percent);
				db.insert(DB_TABLE, null, cv);
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
		}
		closeDB();
	}

	/****
	 * 通过id来查询
	 * @param keyID keyID
	 * @return true or false
     */
	public boolean query(String keyID) {
		openDB();
		ArrayList<Dream> persons = new ArrayList<Dream>();
		Cursor c = queryCursorBynewsID(keyID);
		boolean isID = false;
		// Only the first matching row is checked, so the result is true when at least one row has
		// this id, even if that id was stored more than once.
		if (c.moveToNext()) {
			Dream keepitem = new Dream();
			keepitem.id = c.getString(c.getColumnIndex(KEY_DREAM_COLUMN_ID));
			keepitem.title = c.getString(c.getColumnIndex(KEY_DREAM_COLUMN_TITLE));
			keepitem.image = c.getString(c.getColumnIndex(KEY_DREAM_COLUMN_IMAGE));
			keepitem.percent = c.getString(c.getColumnIndex(KEY_DREAM_COLUMN_PERCENT));
			persons.add(keepitem);
			isID = true;
			c.close();
			closeDB();
		} else {
			c.close();
			closeDB();
		}
		return isID;
	}

	/****
	 * 查询所有梦想
	 * @return ArrayList<>
	 */
	public ArrayList<Dream> queryAll() {
		openDB();
		ArrayList<Dream> items = new ArrayList<Dream>();
		Cursor c = queryAllCursor();
		while (c.moveToNext()) {
			Dream keepitem = new Dream();
			keepitem.id = c.getString(c.getColumnIndex(KEY_DREAM_COLUMN_ID));
			keepitem.title = c.getString(c.getColumnIndex(KEY_DREAM_COLUMN_TITLE));
			keepitem.image = c.getString(c.getColumnIndex(KEY_DREAM_COLUMN_IMAGE));
			keepitem.percent = c.getString(c.getColumnIndex(KEY_DREAM_COLUMN_PERCENT));
			items.add(keepitem);
		}
		c.close();
		closeDB();
		return items;
	}

	/****
	 * 删除单条数据
	 * @param s 梦想的id
	 */
	public void deleteItem(String s) {
		db.execSQL("delete from " + DB_TABLE + " where id" + " = ?", new Object[]{s});
	}

	/****
	 * 删除数据库的表内容
	 */
	public void deleteAll() {
		openDB();
		db.execSQL("delete from " + DB_TABLE);
		closeDB();
	}

	/**
	 * 查询所有梦想的游标
	 * @return Cursor
	 */
	public Cursor queryAllCursor() {
		Cursor c = db.rawQuery("select * from " + DB_TABLE + " order by id desc", null);
		return c;
	}

	/****
	 * 按照newsID去查询游标
	 * @param newsID 索引id
	 * @return Cursor
	 */
	public Cursor queryCursorBynewsID(String newsID) {
		Cursor c = db.rawQuery("select * from " + DB_TABLE + " where id=?", new String[]{String.valueOf(newsID)});
		return c;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		try {
			db.close();
		} catch (Exception e) {

		}
	}

	/**
	 * 打开数据库
	 */
	public void openDB() {
		try {
			db = helper.getWritableDatabase();
		} catch (Exception e) {

		}
	}
}
