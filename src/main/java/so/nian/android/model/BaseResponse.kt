/*
 * Each of its four string fields defaults to empty, so it builds without arguments.
 */
package so.nian.android.model

data class BaseResponse(
        var status: String = "",
        var error: String = "",
        var message: String = "",
        var data: String = ""
)
