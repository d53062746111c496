/*
 * Mutable status and error strings together with an ArrayList of ImageDream.
 */
package so.nian.android.model

import java.util.ArrayList

import so.nian.model.ImageDream

data class HotResponse(var status: String, var error: String, var data: ArrayList<ImageDream>)
