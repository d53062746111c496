/*
 * Shows a popup with an inflated layout beside an anchor view and closes it on request. The
 * constructor inflates the content once and wires both the submit button and a Handler to close
 * the window, but only if it is showing. showToolTip applies the window settings again on every
 * call, measures the content and places the window at the anchor's top-right corner in screen
 * coordinates. isTooltipShown and dismissTooltip read and close that same window.
 */
package so.nian.android.mvp.views.component

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import so.nian.android.R

class TipsPopup(private val ctx: Context) {
    private val tipWindow: PopupWindow
    private val contentView: View
    private val inflater: LayoutInflater
    private val btn: TextView
    var handler: Handler

    init {
        this.tipWindow = PopupWindow(ctx)
        this.inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, so the same content view is reused on every showToolTip call.
        this.contentView = inflater.inflate(R.layout.newfunctiontips, null)
        this.btn = contentView.findViewById(R.id.submit) as TextView
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (tipWindow.isShowing()) {
                    tipWindow.dismiss()
                }
            }

        })
        // A Handler built with no Looper argument binds to the constructing thread's Looper, so
        // this class must be built on a thread that has one. Only messages whose what equals
        // MSG_DISMISS_TOOLTIP close the window; all others are ignored.
        this.handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == MSG_DISMISS_TOOLTIP) {
                    if (tipWindow.isShowing()) {
                        tipWindow.dismiss()
                    }
                }
            }
        }
    }

    fun showToolTip(anchor: View) {

        tipWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        tipWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        tipWindow.setOutsideTouchable(false)
        tipWindow.setTouchable(true)
        tipWindow.setFocusable(true)
        tipWindow.setBackgroundDrawable(BitmapDrawable() as Drawable)
        tipWindow.setContentView(contentView)

        // The anchor's bounds in screen coordinates
        val screen_pos = IntArray(2)

        // getLocationOnScreen fills [x, y] of the anchor's top-left corner; an anchor at (40, 300)
        // sized 200x50 gives the rect (40, 300, 240, 350).
        anchor.getLocationOnScreen(screen_pos)
        val anchor_rect = Rect(screen_pos[0], screen_pos[1], screen_pos[0] + anchor.getWidth(), screen_pos[1]
                + anchor.getHeight())

        // contentView has wrap_content
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        val anchor_height = contentView.getMeasuredHeight()
        val anchor_width = contentView.getMeasuredWidth()

        // Place the tooltip at the anchor's top-right corner
        val position_x = anchor_rect.right
        val position_y = anchor_rect.top

        // With NO_GRAVITY, x and y are measured from the screen's top-left; the anchor only
        // supplies the window token.
        tipWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, position_x, position_y)
    }

    /**
     * Reads live state, so it also reflects closes made by the button or the handler.
     */
    internal val isTooltipShown: Boolean
        get() = tipWindow.isShowing()

    fun dismissTooltip() {
        if (tipWindow.isShowing()) {
            tipWindow.dismiss()
        }
    }

    companion object {
        private var MSG_DISMISS_TOOLTIP = 100
    }
}
