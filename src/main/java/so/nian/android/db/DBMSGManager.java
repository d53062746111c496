/*
 * Stores chat messages in one SQLite table and reads them back as Msg objects, the type the
 * offline pull reply also uses. Every public method opens its own handle through the shared helper
 * and closes it before returning. Writes build rows in values() and reads turn rows back with
 * msg(), which finds columns by name. List reads share query(), which orders by lastdate and then
 * by insertion order, newest first.
 */
package so.nian.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import so.nian.android.datareponse.MsgOfflinePullResponse.Msg;

/**
 * Chat messages in msg.db, one table for every account on the device. Each row keeps the account
 * it belongs to in "cid" and the other side of the conversation in "uid"; "soloid" keeps the
 * message's own soloid, which is empty for messages written on this device.
 */
public class DBMSGManager {

    /**
     * Rows per page. Page 2 becomes the limit "40,20": skip 40 rows, return 20.
     */
    private static final int PAGE_SIZE = 20;

    private final MSGOpenHelper helper;

    public DBMSGManager(Context context) {
        helper = new MSGOpenHelper(context);
    }

    /**
     * Stores received messages for the account uid; a message already stored is not stored
     * twice.
     */
    public void add(List<Msg> items, String uid, String readed, String action) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // All inserts of a batch commit together. If one throws, endTransaction runs without the
        // success mark and the whole batch is rolled back.
        db.beginTransaction();
        try {
            for (Msg item : items) {
                // Matches on account and message id, using the same transaction. A repeated id
                // within one batch is therefore also skipped.
                if (!exists(db, uid, item.id)) {
                    db.insert(DBMSGConst.DB_TABLE, null, values(item, uid, readed, action));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Stores one message of the account soloid.
     */
    public void add(Msg msg, String soloid, String readed, String action) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Inserts without the duplicate check the list version does; the account passed as soloid
        // is written to cid.
        db.insert(DBMSGConst.DB_TABLE, null, values(msg, soloid, readed, action));
        db.close();
    }

    /**
     * Updates a message after sending it. Its id may have become "localId-serverId", so the row
     * is found by the local part as well.
     */
    public void update(Msg msg, String soloid, String readed, String action) {
        // An id "17-905" gives "17", and an id without a dash gives itself. The row is then found
        // whether it still holds the local id or already the joined one.
        String localId = msg.id == null ? "" : msg.id.split("-")[0];
        ContentValues cv = new ContentValues();
        cv.put(DBMSGConst.KEY_COLUMN_ID, msg.id);
        cv.put(DBMSGConst.KEY_COLUMN_READED, readed);
        cv.put(DBMSGConst.KEY_COLUMN_LASTDATE, msg.lastdate);
        cv.put(DBMSGConst.KEY_COLUMN_ACTION, action);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only id, readed, lastdate and action are rewritten; the other columns keep their stored
        // values.
        db.update(DBMSGConst.DB_TABLE, cv, DBMSGConst.KEY_COLUMN_CID + "=? and ("
                        + DBMSGConst.KEY_COLUMN_ID + "=? or " + DBMSGConst.KEY_COLUMN_ID + "=?)",
                new String[]{soloid, msg.id, localId});
        db.close();
    }

    /**
     * Every message of the account, newest first.
     */
    public List<Msg> queryAllOffline(String uid) {
        // No limit, so the whole history of the account is returned.
        return query(DBMSGConst.KEY_COLUMN_CID + "=?", new String[]{uid}, null);
    }

    /**
     * One page (page 0 first) of the conversation between the account uid and soloid, newest
     * first.
     */
    public List<Msg> queryAllC2C(String uid, String soloid, int page) {
        // Page 0 is the newest 20 rows of the conversation, page 1 the next 20.
        return query(DBMSGConst.KEY_COLUMN_CID + "=? and " + DBMSGConst.KEY_COLUMN_UID + "=?",
                new String[]{uid, soloid}, PAGE_SIZE * page + "," + PAGE_SIZE);
    }

    /**
     * The messages of the conversation stored after the message with the id lastId, newest
     * first. A sent message is stored as "lastId-serverId" once its send is confirmed.
     */
    public List<Msg> queryNewC2C(String uid, String soloid, String lastId, int page) {
        // The subquery takes the highest row key among rows whose id is lastId or starts with
        // "lastId-". Every newer row of the conversation is returned. "17" matches "17-905" but
        // not "170" because of the dash. If no row matches, max is NULL, the comparison fails for
        // every row, and the list is empty.
        return query(DBMSGConst.KEY_COLUMN_CID + "=? and " + DBMSGConst.KEY_COLUMN_UID + "=? and "
                        + DBMSGConst.KEY_ID + ">(select max(" + DBMSGConst.KEY_ID + ") from " + DBMSGConst.DB_TABLE
                        + " where " + DBMSGConst.KEY_COLUMN_CID + "=? and (" + DBMSGConst.KEY_COLUMN_ID + "=? or "
                        + DBMSGConst.KEY_COLUMN_ID + " like ?))",
                new String[]{uid, soloid, uid, lastId, lastId + "-%"}, PAGE_SIZE * page + "," + PAGE_SIZE);
    }

    public void deleteItem4C2R(Msg msg, String uid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(DBMSGConst.DB_TABLE, DBMSGConst.KEY_COLUMN_CID + "=? and " + DBMSGConst.KEY_COLUMN_ID + "=?",
                new String[]{uid, msg.id});
        db.close();
    }

    public void addItem2C2R(Msg msg, String uid) {
        // Keeps the message's own readed and action rather than taking them as arguments.
        add(msg, uid, msg.readed, msg.action);
    }

    /**
     * The oldest message of the conversation still waiting to be sent (readed "1"), or null.
     */
    public Msg querySendingMsg(String uid, String soloid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // An empty soloid marks a message written on this device. Ascending row key with limit 1
        // picks the oldest one still marked "1".
        Cursor c = db.query(DBMSGConst.DB_TABLE, null, DBMSGConst.KEY_COLUMN_CID + "=? and "
                        + DBMSGConst.KEY_COLUMN_UID + "=? and " + DBMSGConst.KEY_COLUMN_READED + "='1' and "
                        + DBMSGConst.KEY_COLUMN_SOLOID + "=''",
                new String[]{uid, soloid}, null, null, DBMSGConst.KEY_ID + " asc", "1");
        // An empty cursor gives null.
        Msg msg = c.moveToNext() ? msg(c) : null;
        c.close();
        db.close();
        return msg;
    }

    private List<Msg> query(String where, String[] args, String limit) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // lastdate is stored as text. Casting sorts 1000 above 999, whereas text order would put
        // "999" first. Equal dates fall back to the newest row key.
        Cursor c = db.query(DBMSGConst.DB_TABLE, null, where, args, null, null,
                "CAST(" + DBMSGConst.KEY_COLUMN_LASTDATE + " AS INTEGER) desc, " + DBMSGConst.KEY_ID + " desc", limit);
        List<Msg> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(msg(c));
        }
        c.close();
        db.close();
        return list;
    }

    private boolean exists(SQLiteDatabase db, String cid, String id) {
        Cursor c = db.query(DBMSGConst.DB_TABLE, new String[]{DBMSGConst.KEY_ID},
                DBMSGConst.KEY_COLUMN_CID + "=? and " + DBMSGConst.KEY_COLUMN_ID + "=?",
                new String[]{cid, id}, null, null, null);
        // Any count above zero counts as stored.
        boolean exists = c.getCount() > 0;
        c.close();
        return exists;
    }

    private static ContentValues values(Msg msg, String cid, String readed, String action) {
        ContentValues cv = new ContentValues();
        cv.put(DBMSGConst.KEY_COLUMN_CID, cid);
        cv.put(DBMSGConst.KEY_COLUMN_ID, msg.id);
        // A null soloid is stored as "" so the soloid='' test in querySendingMsg finds it.
        cv.put(DBMSGConst.KEY_COLUMN_SOLOID, msg.soloid == null ? "" : msg.soloid);
        cv.put(DBMSGConst.KEY_COLUMN_UID, msg.uid);
        cv.put(DBMSGConst.KEY_COLUMN_NAME, msg.name);
        cv.put(DBMSGConst.KEY_COLUMN_CONTENT, msg.content);
        cv.put(DBMSGConst.KEY_COLUMN_TYPE, msg.type);
        cv.put(DBMSGConst.KEY_COLUMN_READED, readed);
        cv.put(DBMSGConst.KEY_COLUMN_LASTDATE, msg.lastdate);
        cv.put(DBMSGConst.KEY_COLUMN_ACTION, action);
        return cv;
    }

    /**
     * Columns are found by name, so their order in the create statement does not matter.
     */
    private static Msg msg(Cursor c) {
        Msg msg = new Msg();
        msg.id = c.getString(c.getColumnIndex(DBMSGConst.KEY_COLUMN_ID));
        msg.soloid = c.getString(c.getColumnIndex(DBMSGConst.KEY_COLUMN_SOLOID));
        msg.uid = c.getString(c.getColumnIndex(DBMSGConst.KEY_COLUMN_UID));
        msg.name = c.getString(c.getColumnIndex(DBMSGConst.KEY_COLUMN_NAME));
        msg.content = c.getString(c.getColumnIndex(DBMSGConst.KEY_COLUMN_CONTENT));
        msg.type = c.getString(c.getColumnIndex(DBMSGConst.KEY_COLUMN_TYPE));
        msg.readed = c.getString(c.getColumnIndex(DBMSGConst.KEY_COLUMN_READED));
        msg.lastdate = c.getString(c.getColumnIndex(DBMSGConst.KEY_COLUMN_LASTDATE));
        msg.action = c.getString(c.getColumnIndex(DBMSGConst.KEY_COLUMN_ACTION));
        return msg;
    }

    private static class MSGOpenHelper extends SQLiteOpenHelper {
        /**
         * The autoincrement key records insertion order, which queryNewC2C, querySendingMsg and
         * the tie-break in query rely on.
         */
        private static final String DB_CREATE = "create table " + DBMSGConst.DB_TABLE + " ("
                + DBMSGConst.KEY_ID + " integer primary key AUTOINCREMENT, "
                + DBMSGConst.KEY_COLUMN_CID + " text, "
                + DBMSGConst.KEY_COLUMN_ID + " text, "
                + DBMSGConst.KEY_COLUMN_SOLOID + " text, "
                + DBMSGConst.KEY_COLUMN_UID + " text, "
                + DBMSGConst.KEY_COLUMN_NAME + " text, "
                + DBMSGConst.KEY_COLUMN_CONTENT + " text, "
                + DBMSGConst.KEY_COLUMN_TYPE + " text, "
                + DBMSGConst.KEY_COLUMN_READED + " text, "
                + DBMSGConst.KEY_COLUMN_LASTDATE + " text, "
                + DBMSGConst.KEY_COLUMN_ACTION + " text);";

        MSGOpenHelper(Context context) {
            // Schema version 1; raising it triggers onUpgrade.
            super(context, DBMSGConst.DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table with every stored message and recreates it empty.
            db.execSQL("DROP TABLE IF EXISTS " + DBMSGConst.DB_TABLE);
            onCreate(db);
        }
    }
}
