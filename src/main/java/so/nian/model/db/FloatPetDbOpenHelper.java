/*
 * Creates and versions the local pet database. SQLiteOpenHelper calls onCreate when the file is
 * first opened, and onUpgrade when VERSION is above the stored version. onCreate builds the table
 * from the FloatPetConst names and seeds sixteen rows, each with a pet id, an image name and a
 * message. onUpgrade drops the table, so the seeded rows come back but any other rows are lost.
 */
package so.nian.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import so.nian.model.FloatPet;

public class FloatPetDbOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the next open call onUpgrade, which rebuilds and reseeds the
     * table.
     */
    private static final int VERSION = 1;

    /**
     * Every column except the key is not null, so a row missing a pet id, image or message is
     * rejected. In that case db.insert returns -1 rather than throwing. SQLite fills the _id key
     * itself.
     */
    private static final String DB_CREATE =
            "create table " + FloatPetConst.TABLE + " ("
                    + FloatPetConst.ID + " integer primary key AUTOINCREMENT, "
                    + FloatPetConst.PET_ID + " text not null, "
                    + FloatPetConst.PET_IMAGE + " text not null, "
                    + FloatPetConst.PET_MESSAGE + " text not null );";


    public FloatPetDbOpenHelper(Context context) {
        super(context, FloatPetConst.DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_CREATE);
        // Seeding runs in the same call that creates the table. The pet ids are set as text to
        // match the pet_id column. _id is left to AUTOINCREMENT, so on a fresh table the first row
        // gets 1.
        db.insert(FloatPetConst.TABLE, null,
                new FloatPet.CVBuilder().id("1").image("pet_plankton_1").message("虽然没有抽到宠物\n但你抽到了一个抱抱").build());
        db.insert(FloatPetConst.TABLE, null,
                new FloatPet.CVBuilder().id("2").image("pet_plankton_2").message("作为一个烧麦\n不知道被吃掉\n是幸运还是不幸呀").build());
        db.insert(FloatPetConst.TABLE, null,
                new FloatPet.CVBuilder().id("3").image("pet_plankton_3").message("(・ω・) -__- )・∀・)\n好挤呀").build());
        db.insert(FloatPetConst.TABLE, null,
                new FloatPet.CVBuilder().id("4").image("pet_plankton_4").message("今天我从天空飘着时\n看到地上有个\n可爱的女孩子在玩念").build());
        db.insert(FloatPetConst.TABLE, null,
                new FloatPet.CVBuilder().id("5").image("pet_plankton_5").message("我们还会见面的！\n吖，别摔手机啊").build());
        db.insert(FloatPetConst.TABLE, null,
                new FloatPet.CVBuilder().id("6").image("pet_plankton_6").message("作为一个医生\n我每天都被自己帅晕").build());
        db.insert(FloatPetConst.TABLE, null,
                new FloatPet.CVBuilder().id("7").image("pet_plankton_7").message("打劫念币啦").build());
        db.insert(FloatPetConst.TABLE, null,
                new FloatPet.CVBuilder().id("8").image("pet_plankton_8").message("谢谢你的念币\n终于凑够钱买别墅了").build());
        db.insert(FloatPetConst.TABLE, null,
                new FloatPet.CVBuilder().id("9").image("pet_plankton_9").message("不好意思\n跑错片场了").build());
        db.insert(FloatPetConst.TABLE, null,
                new FloatPet.CVBuilder().id("10").image("pet_plankton_10").message("谢谢你喂我\n我已经快十分钟没吃过东西了").build());
        db.insert(FloatPetConst.TABLE, null,
                new FloatPet.CVBuilder().id("11").image("pet_plankton_11").message("是 你 在 召 唤 我 吗").build());
        db.insert(FloatPetConst.TABLE, null,
                new FloatPet.CVBuilder().id("12").image("pet_plankton_12").message("同样是独角\n为什么它是传说中的宠物\n而我只能做美男子呢").build());
        db.insert(FloatPetConst.TABLE, null,
                new FloatPet.CVBuilder().id("13").image("pet_plankton_13").message("你说你原本想抽的不是我？\n我的心碎了").build());
        db.insert(FloatPetConst.TABLE, null,
                new FloatPet.CVBuilder().id("14").image("pet_plankton_14").message("如果看到一只拉风的炸鸡\n接下来一辈子都会交好运").build());
        db.insert(FloatPetConst.TABLE, null,
                new FloatPet.CVBuilder().id("15").image("pet_plankton_15").message("我妈说花开的时候\n就会遇到真爱").build());
        db.insert(FloatPetConst.TABLE, null,
                new FloatPet.CVBuilder().id("16").image("pet_plankton_16").message("每当有人对我说 \ngive me five 的时候\n我都既快乐又困扰").build());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the drop succeed even when the table is absent. onCreate then recreates
        // the table and inserts the sixteen rows again.
        db.execSQL("DROP TABLE IF EXISTS " + FloatPetConst.TABLE);
        onCreate(db);
    }
}
