/*
 * Mutable record of a user's id, name and access token string.
 */
package so.nian.android.model

data class XLUserinfoResponse(var id: String, var name: String,
                              var accessToken: String)
