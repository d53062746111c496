/*
 * Immutable error and status codes plus an ArrayList of ContactUser entries.
 */
package so.nian.android.model

import java.util.ArrayList

data class FindContactsResponse(val error: Int, val status: Int, val data: ArrayList<ContactUser>)
