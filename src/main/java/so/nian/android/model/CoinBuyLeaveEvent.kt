/*
 * Holds a Boolean result, an Int levae and a date kept as a plain String.
 */
package so.nian.android.model

data class CoinBuyLeaveEvent(val res: Boolean, val levae: Int, val date: String)
