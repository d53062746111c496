/*
 * Carries one Boolean, res, as its only payload.
 */
package so.nian.android.model

data class ChatABackPressedEvent(
        val res: Boolean
)
