/*
 * Builds SQL strings from the pet and draft table constants.
 */
package so.nian.model.db;

public class QueryStr {
    public static String queryAll(int limit) {
        return "SELECT * FROM " + FloatPetConst.TABLE + " limit " + limit;
    }

    public static String queryAllDraft() {
        return "SELECT * FROM " + DraftStepDBConst.TABLE;
    }

    public static String queryDraftItemWhere() {
        // Returns only a where clause whose placeholder takes the draft id.
        return DraftStepDBConst.ID + " = ?";
    }
}
