/*
 * Mutable wrapper of a StepCard list; error and status are strings here, not Ints.
 */
package so.nian.android.model

import java.util.ArrayList

import so.nian.model.StepCard

data class StepLikesResponse(
    var error: String,
    var status: String,
    var data: ArrayList<StepCard>

)
