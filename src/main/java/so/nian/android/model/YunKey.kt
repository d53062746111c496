/*
 * Groups bucket, operator and password strings as one mutable data value.
 */
package so.nian.android.model

data class YunKey(var bucket: String, var operator: String, var password: String)
