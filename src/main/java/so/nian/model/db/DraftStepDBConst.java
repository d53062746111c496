/*
 * Holds the table and column names for saved step drafts, and a mapper that turns the cursor's
 * current row into a Step. QueryStr builds its draft queries from these names, and MAPPER reads
 * each column by name.
 */
package so.nian.model.db;

import android.database.Cursor;

import rx.functions.Func1;

import so.nian.model.Step;

public abstract class DraftStepDBConst {
    public static final String DB_NAME = "step.db";
    public static final String TABLE = "step";

    public abstract long id();

    /**
     * ID and STEP_DBID both name the _id column. QueryStr filters drafts on ID, while MAPPER reads
     * STEP_DBID, so changing one alone splits them apart.
     */
    public static final String ID = "_id";
    public static final String STEP_DBID = "_id";
    public static final String STEP_UID = "uid";
    public static final String STEP_STEPID = "stepid";
    public static final String STEP_DREAMID = "dreamid";
    public static final String STEP_DREAM_TITLE = "dreamtitle";
    public static final String STEP_CONTENT = "content";
    public static final String STEP_TYPE = "type";
    public static final String STEP_PHOTOS = "photo";

    public static Func1<Cursor, Step> MAPPER = new Func1<Cursor, Step>() {
        @Override
        public Step call(Cursor cursor) {
            String dreamid = Db.getString(cursor, STEP_DREAMID);
            String dreamtitle = Db.getString(cursor, STEP_DREAM_TITLE);
            String stepid = Db.getString(cursor, STEP_STEPID);
            String content = Db.getString(cursor, STEP_CONTENT);
            String images = Db.getString(cursor, STEP_PHOTOS);
            String type = Db.getString(cursor, STEP_TYPE);
            String uid = Db.getString(cursor, STEP_UID);
            // The row id is read as an int and made a String by concatenation, so 7 becomes "7".
            String dbid = "" + Db.getInt(cursor, STEP_DBID);

            Step step = new Step.Builder().dbid(dbid).uid(uid).dreamid(dreamid).dreamtitle(dreamtitle).stepid(stepid)
                    .content(content).images(images).type(type).build();
            return step;
        }
    };
}
