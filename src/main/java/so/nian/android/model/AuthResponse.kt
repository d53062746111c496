/*
 * Holds state, error and data as strings; the name is state, not status.
 */
package so.nian.android.model

data class AuthResponse(
        var state: String,
        var error: String,
        var data: String
)
