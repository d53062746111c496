/*
 * Pairs a PromoteDream array with an Int; generated equality compares the array by reference.
 */
package so.nian.android.model

data class PromoteDreams(var dreams: Array<PromoteDream>, var promote: Int)
