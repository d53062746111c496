/*
 * Mutable pair of an integer state and an image string, compared by value.
 */
package so.nian.android.model

data class SaveImageEvent (
    var state: Int,
    var image: String
)
