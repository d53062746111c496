/*
 * Builds the query that selects every row and column of the float_pet_list table.
 */
package so.nian.model.db;

public class FloatPetQuery {
    public static String queryAll() {
        return "SELECT * FROM " + FloatPetList.TABLE;
    }
}
