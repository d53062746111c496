/*
 * Names the float_pet_list table, its database file and its columns. MAPPER turns the cursor's
 * current row into a FloatPet by reading the pet_id, pet_image, pet_message and user_id columns by
 * name.
 */
package so.nian.model.db;

import android.database.Cursor;
import android.provider.BaseColumns;

import rx.functions.Func1;

import so.nian.model.FloatPet;

public abstract class FloatPetList {
    public static final String TABLE = "float_pet_list";
    public static final String DB_NAME = "floatpet.db";
    public static final String ID = BaseColumns._ID;
    public static final String PET_ID = "pet_id";
    public static final String PET_IMAGE = "pet_image";
    public static final String PET_MESSAGE = "pet_message";
    public static final String USER_ID = "user_id";

    public abstract long id();

    /**
     * Reads only the current row and never moves the cursor. The _id column is not read, so the
     * FloatPet's id comes from pet_id.
     */
    public static Func1<Cursor, FloatPet> MAPPER = new Func1<Cursor, FloatPet>() {
        @Override public FloatPet call(Cursor cursor) {
            String id = Db.getString(cursor, FloatPetList.PET_ID);
            String image = Db.getString(cursor, FloatPetList.PET_IMAGE);
            String message = Db.getString(cursor, FloatPetList.PET_MESSAGE);
            String uid = Db.getString(cursor, FloatPetList.USER_ID);
            return new FloatPet.Builder()
                    .id(id)
                    .image(image)
                    .message(message)
                    .userid(uid)
                    .build();
        }
    };
}
