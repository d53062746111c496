/*
 * Holds a status string, an error string and a UserSummary payload.
 */
package so.nian.android.model

import so.nian.model.UserSummary

data class UserInfoResponse(
    var status: String,
    var error: String,
    var data: UserSummary
)
