/*
 * Declares an empty public class with no fields or methods.
 */
package so.nian.android.dataservice;

public class DataConst {
}
