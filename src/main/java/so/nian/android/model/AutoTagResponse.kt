/*
 * Holds status and error strings with a mutable list of tag strings.
 */
package so.nian.android.model

data class AutoTagResponse(
        var status: String,
        var error: String,
        var data: ArrayList<String>
)
