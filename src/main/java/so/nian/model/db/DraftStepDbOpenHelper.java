package so.nian.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the local table of draft steps, one row per step that could not be posted yet.
 */
public class DraftStepDbOpenHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    /**
     * The row id is the draft's database id; the other columns are the step's text fields.
     */
    private static final String DB_CREATE =
            "create table " + DraftStepDBConst.TABLE + " ("
                    + DraftStepDBConst.ID + " integer primary key AUTOINCREMENT, "
                    + DraftStepDBConst.STEP_UID + " text, "
                    + DraftStepDBConst.STEP_STEPID + " text, "
                    + DraftStepDBConst.STEP_DREAMID + " text, "
                    + DraftStepDBConst.STEP_DREAM_TITLE + " text, "
                    + DraftStepDBConst.STEP_CONTENT + " text, "
                    + DraftStepDBConst.STEP_TYPE + " text, "
                    + DraftStepDBConst.STEP_PHOTOS + " text );";

    public DraftStepDbOpenHelper(Context context) {
        super(context, DraftStepDBConst.DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + DraftStepDBConst.TABLE);
        onCreate(db);
    }
}
