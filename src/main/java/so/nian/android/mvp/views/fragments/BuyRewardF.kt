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
import android.widget.TextView
import android.widget.Toast

import butterknife.bindView

import com.squareup.otto.Subscribe

import so.nian.android.R
import so.nian.android.ext.payReward
import so.nian.android.ext.setEmoji
import so.nian.android.model.AliPayEvent
import so.nian.android.model.WXPayCoinEvent
import so.nian.android.model.WXPayEvent
import so.nian.android.mvp.views.activities.BaseActivity
import so.nian.inject.application.AppContext
import so.nian.util.ConnectManager
import so.nian.util.Const
import so.nian.util.ErrorHelper

/**
 * Dialog for paying a reward on a step. It shows the chosen reward and lets the user pick one of
 * two payment methods. It then hands the payment to the hosting activity and closes when a payment
 * result event arrives on the bus.
 */
class BuyRewardF : DialogFragment() {

    /**
     * These views are bound lazily by id from the dialog_buyreward layout, so they can only be
     * read after onCreateView has inflated it.
     */
    val cboxwx by bindView<AppCompatRadioButton>(R.id.cboxwx)
    val cboxali by bindView<AppCompatRadioButton>(R.id.cboxali)
    val alipay by bindView<RelativeLayout>(R.id.alipay)
    val wxpay by bindView<RelativeLayout>(R.id.wxpay)
    val pb by bindView<ProgressBar>(R.id.pb)
    val cancel by bindView<Button>(R.id.cancel)
    val titletv by bindView<TextView>(R.id.diaglogtitle)
    val msgicon by bindView<TextView>(R.id.msgicon)
    val msgtv by bindView<TextView>(R.id.msg)
    val pricetv by bindView<TextView>(R.id.price)

    companion object {
        val KEY_REWARD_TYPE = "rewardtype"
        val KEY_STEPID = "stepid"
        val KEY_RECEIVERID = "receiverid"
        // Packs the reward type, step id and receiver id into the arguments Bundle so they survive
        // fragment re-creation. The private getters below read them back from there.
        fun newInstance(rewardtype: Int, stepid: String, receiverid: String): BuyRewardF {

            val args = Bundle()
            args.putInt(KEY_REWARD_TYPE, rewardtype)
            args.putString(KEY_STEPID, stepid)
            args.putString(KEY_RECEIVERID, receiverid)
            val fragment = BuyRewardF()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here lets the two @Subscribe methods receive payment results. It is paired
        // with the unregister in onDestroy.
        AppContext.bus(activity).register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Drops the dialog's own title bar because the layout has its own title view. It has to
        // run before the content view is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_buyreward, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titletv.setText("奖励")
        showView(rewardtype)
        // Alipay starts selected. The row handlers below only switch a method on and the other
        // off, so a method stays selected unless the buttons themselves are toggled.
        cboxali.setChecked(true)
        cancel.setOnClickListener { submit() }
        // Tapping a row whose button is unchecked checks it and clears the other one. Tapping an
        // already-checked row does nothing.
        wxpay.setOnClickListener {
            if (!cboxwx.isChecked) {
                cboxwx.setChecked(!cboxwx.isChecked)
                if (cboxwx.isChecked) {
                    cboxali.setChecked(false)
                }
            }
        }
        alipay.setOnClickListener {
            if (!cboxali.isChecked) {
                cboxali.setChecked(!cboxali.isChecked)
                if (cboxali.isChecked) {
                    cboxwx.setChecked(false)
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops bus events from reaching a destroyed
        // fragment.
        AppContext.bus(activity).unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each access reads the arguments Bundle again. The !! throws if the fragment was built
     * without newInstance.
     */
    private val rewardtype: Int
        get() = arguments!!.getInt(KEY_REWARD_TYPE)

    private val stepid: String
        get() = arguments!!.getString(KEY_STEPID)

    private val receiverid: String
        get() = arguments!!.getString(KEY_RECEIVERID)

    /**
     * Maps the reward type to the amount string passed to payReward. For example, type 2 gives
     * "5.00", matching the "¥ 5" that showView displays. Types outside 0..5 leave p unchanged.
     */
    private val price: String
        get() {
            var p = ""
            when (rewardtype) {
                0 -> p = "0.50"
                1 -> p = "1.00"
                2 -> p = "5.00"
                3 -> p = "10.00"
                4 -> p = "50.00"
                5 -> p = "200.00"
            }
            return p
        }

    fun submit() {
        // When offline, only an error is reported and the views stay enabled.
        if (ConnectManager.isNetworkConnected(activity)) {
            if (checkboxCheck()) {
                // Disabling every control before starting the payment keeps a second tap from
                // launching another one. The views stay locked until a payment event dismisses the
                // dialog.
                lockView()
                // payment type: 1 = Alipay, 2 = WeChat Pay
                var type = 0
                if (cboxwx.isChecked) {
                    type = 2
                }
                // This check runs after the WeChat one, so if both boxes were checked Alipay wins
                // with type 1.
                if (cboxali.isChecked) {
                    type = 1
                }
                (activity as BaseActivity).payReward(type, rewardtype, price, stepid, receiverid)
            } else {
                Toast.makeText(activity, "支付方式忘记选了？", Toast.LENGTH_SHORT).show()
            }
        } else {
            ErrorHelper.reportNoNet(activity)
        }
    }

    fun checkboxCheck(): Boolean {
        return cboxali.isChecked || cboxwx.isChecked
    }

    fun lockView() {
        cancel.setText("")
        alipay.setEnabled(false)
        wxpay.setEnabled(false)
        cancel.setEnabled(false)
        cboxali.setEnabled(false)
        cboxwx.setEnabled(false)
        pb.setVisibility(View.VISIBLE)
    }

    @Subscribe
    fun onWXPayEvent(event: WXPayEvent) {
        // Re-posts the WeChat result state as a WXPayCoinEvent for other subscribers, then closes
        // the dialog.
        AppContext.bus(activity).post(WXPayCoinEvent(event.state))
        dismiss()
    }

    @Subscribe
    fun onAliPayEvent(event: AliPayEvent) {
        if (event.state == 0) {
        }
        // The dialog closes whatever state the Alipay result carries.
        dismiss()
    }


    fun showView(type: Int) {
        // The type indexes Const.REWARD_ARRAY for the emoji. The labels and prices below follow
        // the same 0..5 order as the price getter.
        msgicon.setEmoji(Const.REWARD_ARRAY[type])
        when (type) {
            0 -> {
                msgtv.setText("棒棒糖")
                pricetv.setText("¥ 0.5")
            }
            1 -> {
                msgtv.setText("布丁")
                pricetv.setText("¥ 1")
            }
            2 -> {
                msgtv.setText("咖啡")
                pricetv.setText("¥ 5")
            }
            3 -> {
                msgtv.setText("啤酒")
                pricetv.setText("¥ 10")
            }
            4 -> {
                msgtv.setText("刨冰")
                pricetv.setText("¥ 50")
            }
            5 -> {
                msgtv.setText("巧克力蛋糕")
                pricetv.setText("¥ 200")
            }
        }
    }

}
