/*
 * Names the pet table and its columns, and maps one cursor row to a FloatPet. FloatPetDbOpenHelper
 * creates the table from these names, and QueryStr.queryAll selects from it.
 */
package so.nian.model.db;

import android.database.Cursor;

import rx.functions.Func1;

import so.nian.model.FloatPet;

public abstract class FloatPetConst {
    public static final String DB_NAME = "fpet.db";
    public static final String TABLE = "fpet_list";

    public abstract long id();

    public static final String ID = "_id";
    public static final String PET_ID = "pet_id";
    public static final String PET_IMAGE = "pet_image";
    public static final String PET_MESSAGE = "pet_message";

    public static Func1<Cursor, FloatPet> MAPPER = new Func1<Cursor, FloatPet>() {
        @Override
        public FloatPet call(Cursor cursor) {
            // The id comes from the pet_id text column, not the autoincrement _id key.
            String id = Db.getString(cursor, PET_ID);
            String image = Db.getString(cursor, PET_IMAGE);
            String message = Db.getString(cursor, PET_MESSAGE);

            FloatPet model = new FloatPet.Builder().id(id).image(image).message(message).build();

            return model;
        }
    };
}
