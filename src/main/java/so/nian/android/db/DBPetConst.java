/*
 * Names the pet database file, its "pets" table and the column names for pet rows. DBPetManager
 * builds its per-user tables from the KEY_ALLPET names. The KEY_PETS names for id, name, image and
 * level map to the same strings, so both sets address the same columns.
 */
package so.nian.android.db;

public class DBPetConst {
    public final static String DB_TABLE = "pets";//预设猫咪表

    public final static String DB_NAME = "pet.db";

    public final static String KEY_ID = "_id";

    public final static String KEY_PETS_COLUMN_ID = "id";// id
    public final static String KEY_PETS_COLUMN_UPDATED_AT = "updated_at";// 更新时间
    public final static String KEY_PETS_COLUMN_GET_AT = "get_at";// 获得时间
    public final static String KEY_PETS_COLUMN_PROPERTY = "property";// 属性
    public final static String KEY_PETS_COLUMN_NAME = "name";// name
    public final static String KEY_PETS_COLUMN_IMAGE = "image";// 图片
    public final static String KEY_PETS_COLUMN_LEVEL= "level";// 级别

    public final static String KEY_ALLPET_COLUMN_ID = "id";
    public final static String KEY_ALLPET_COLUMN_LEVEL = "level";// 级别
    public final static String KEY_ALLPET_COLUMN_NAME = "name";// name
    public final static String KEY_ALLPET_COLUMN_IMAGE = "image";// 图片
    /**
     * Like every column of the per-user pet tables, this one is stored as text.
     */
    public final static String KEY_ALLPET_COLUMN_OWNED = "owned";//是否被获得
    public final static String KEY_ALLPET_COLUMN_DESCRIPTION = "description";//猫咪介绍

}
