/*
 * Dialog that lets the user pick one of two payment methods and starts a purchase through the
 * hosting CoinStoreVIPA. It registers on the app event bus in onCreate and unregisters in
 * onDestroy, so onWXPayEvent receives pay results for the fragment's whole life. It forwards each
 * result as a WXPayCoinEvent and closes the dialog. The two method rows behave as a radio pair
 * with Alipay preselected, and the cancel button calls submit, which checks the network and the
 * selection, locks the UI and hands the method code, coin and price to the activity.
 */
package so.nian.android.mvp.views.fragments

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.AppCompatRadioButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import butterknife.bindView

import com.squareup.otto.Subscribe

import so.nian.android.R
import so.nian.android.model.WXPayCoinEvent
import so.nian.android.model.WXPayEvent
import so.nian.android.mvp.views.activities.CoinStoreVIPA
import so.nian.inject.application.AppContext
import so.nian.util.ConnectManager
import so.nian.util.ErrorHelper

/**
 * 充值活动Fragment
 */
public class BuyRMBF : DialogFragment() {

    //微信支付选择
    val cboxwx: AppCompatRadioButton by bindView(R.id.cboxwx)
    //支付宝支付选择
    val cboxali: AppCompatRadioButton by bindView(R.id.cboxali)
    //支付宝选择背景
    val alipay: RelativeLayout by bindView(R.id.alipay)
    //微信支付选择背景
    val wxpay: RelativeLayout by bindView(R.id.wxpay)
    /**
     * Made visible by lockView while a payment is in progress.
     */
    val pb: ProgressBar by bindView(R.id.pb)
    /**
     * Clicking it starts payment through submit rather than closing the dialog; lockView blanks
     * its text.
     */
    val cancel: Button by bindView(R.id.cancel)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the unregister call in onDestroy; the bus is looked up through the hosting
        // activity.
        AppContext.bus(activity).register(this)
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The no-title feature has to be requested before the dialog gets its content, which is
        // why it happens here. dialog is available only when the fragment is shown as a dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val rootView = inflater.inflate(R.layout.dialog_buyrmb, container, false)
        return rootView
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Alipay starts checked, so checkboxCheck passes even if the user never touches a row.
        cboxali.isChecked = true
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                submit()
            }
        })
        // Clicking an unchecked row checks it and clears the other row. Clicking the row that is
        // already checked does nothing, so one method always stays selected.
        wxpay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                if (!cboxwx.isChecked) {
                    cboxwx.isChecked = !cboxwx.isChecked
                    if (cboxwx.isChecked) {
                        cboxali.isChecked = false
                    }
                }
            }
        })
        alipay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                if (!cboxali.isChecked) {
                    cboxali.isChecked = !cboxali.isChecked
                    if (cboxali.isChecked) {
                        cboxwx.isChecked = false
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        AppContext.bus(activity).unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun submit() {
        // With no network only an error is reported, and the dialog stays usable.
        if (ConnectManager.isNetworkConnected(activity)) {
            if (checkboxCheck()) { //判断是否有选择支付方式
                lockView() //支付加载页面
                // The code is 2 for WeChat and 1 for Alipay. Alipay is checked last, so it wins if
                // both are checked. The value 0 needs neither to be checked, which checkboxCheck
                // already excludes. The cast throws if the host activity is not a CoinStoreVIPA.
                var type = 0
                //判断选择的支付方式
                if (cboxwx.isChecked) {
                    type = 2
                }
                if (cboxali.isChecked) {
                    type = 1
                }
                (activity as CoinStoreVIPA).pay(type, getCoin(), getPrice())
            } else {
                // Reached only when neither method is checked.
                Toast.makeText(activity, "支付方式忘记选了？", Toast.LENGTH_SHORT).show()
            }
        } else {
            ErrorHelper.reportNoNet(activity)
        }
    }

    //判断是否有选择支付方式
    fun checkboxCheck(): Boolean {
        return (cboxali.isChecked
                || cboxwx.isChecked)
    }

    //加载页面
    fun lockView() {
        // Disables every input so that submit cannot run twice. Nothing here re-enables them; the
        // dialog is closed by onWXPayEvent instead.
        cancel.text = ""
        alipay.isEnabled = false
        wxpay.isEnabled = false
        cancel.isEnabled = false
        cboxali.isEnabled = false
        cboxwx.isEnabled = false


        pb.visibility = View.VISIBLE

    }

    /**
     * Both this and getCoin return 120, passed to pay as the price and coin arguments.
     */
    private fun getPrice(): Int {
        return 120
    }

    private fun getCoin(): Int {
        return 120
    }

    //支付结果回馈
    @Subscribe
    fun onWXPayEvent(event: WXPayEvent) {
        // Re-posts event.state unchanged on the same bus, then closes the dialog, after which
        // onDestroy unregisters the fragment.
        AppContext.bus(activity).post(WXPayCoinEvent(event.state))
        dismiss()
    }
}
