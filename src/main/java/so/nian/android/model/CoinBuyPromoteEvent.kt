/*
 * Wraps one Boolean result; two instances with the same value compare equal.
 */
package so.nian.android.model

data class CoinBuyPromoteEvent(val res: Boolean)
