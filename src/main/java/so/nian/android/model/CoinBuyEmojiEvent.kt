/*
 * Immutable value pairing a Boolean result with a code string.
 */
package so.nian.android.model

data class CoinBuyEmojiEvent(val res: Boolean, val code: String)
