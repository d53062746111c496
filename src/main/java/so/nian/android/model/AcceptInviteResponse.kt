/*
 * Bundles a status string and error text with an ImageDream payload.
 */
package so.nian.android.model

import so.nian.model.ImageDream

data class AcceptInviteResponse(
        var status: String,
        var error: String,
        var data: ImageDream
)
