/*
 * Lets the user toggle two privacy flags, phone and Weibo, and sends both to the server after each
 * change. The switches hold the live state: the getters turn them into 1 or 0, each click flips
 * one switch and calls updateData, and only a successful response copies the switch states into
 * preferences. On a network error the switches are reset from the stored values.
 */
package so.nian.android.mvp.views.activities

import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.view.MenuItem
import android.widget.RelativeLayout
import android.widget.Toast

import butterknife.bindView

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import so.nian.android.R
import so.nian.android.dataservice.RestClient
import so.nian.android.ext.enableSwipeBack
import so.nian.android.model.BaseResponse
import so.nian.model.local.SPrefsApi
import so.nian.util.AppBarUtil
import so.nian.util.Router

class UserPrivateA : BaseImplActivity() {

    private var phoneState: Int = 0
    private var weiboState: Int = 0
    val phoneSwitch by bindView<SwitchCompat>(R.id.phone_switch)
    val weiboSwitch by bindView<SwitchCompat>(R.id.wb_switch)
    val phoneLayout by bindView<RelativeLayout>(R.id.phonelayout)
    val weiboLayout by bindView<RelativeLayout>(R.id.wblayout)
    val blackLayout by bindView<RelativeLayout>(R.id.blacklayout)

    /**
     * Lazy, so preferences are read once on first access; they set the switches at start, while
     * reverts read the stored values again.
     */
    val find_phone by lazy { SPrefsApi.getFindPhone(this) }
    val find_weibo by lazy { SPrefsApi.getFindWeibo(this) }

    /**
     * Derived from the switch rather than the phoneState field: checked gives 1, unchecked gives
     * 0.
     */
    fun getPhoneState(): Int {
        if (phoneSwitch.isChecked) {
            return 1
        } else {
            return 0
        }
    }

    fun setPhoneState(phoneState: Int) {
        this.phoneState = phoneState
    }

    fun getWeiboState(): Int {
        if (weiboSwitch.isChecked) {
            return 1
        } else {
            return 0
        }
    }

    fun setWeiboState(weiboState: Int) {
        this.weiboState = weiboState
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_userprivate)
        AppBarUtil.initAppBar(this, "隐私")
        this.enableSwipeBack()
        blackLayout.setOnClickListener { Router.toBlackListA(this@UserPrivateA) }
        // Sets both switches from the stored flags before any click can send them.
        updateView(find_phone, find_weibo)
        phoneLayout.setOnClickListener {
            phoneSwitch.isChecked
            phoneSwitch.isChecked = !phoneSwitch.isChecked
            updateData()
        }
        weiboLayout.setOnClickListener {
            weiboSwitch.isChecked
            weiboSwitch.isChecked = !weiboSwitch.isChecked
            updateData()
        }

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun updateData() {
        // Both flags are sent together, so toggling one also resends the other's current value. A
        // response whose error is not the string "0" shows a toast and resets the switches from
        // the stored values without a preference write.
        RestClient.api().findSetting(getPhoneState(), getWeiboState(), uid, shell)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t ->
                    if ("0" == t.error) {
                        updateView(t)
                    } else {
                        Toast.makeText(this@UserPrivateA, "更新隐私失败", Toast.LENGTH_SHORT).show()
                        updateView(SPrefsApi.getFindPhone(this@UserPrivateA), SPrefsApi.getFindWeibo(this@UserPrivateA))
                    }
                }, { t -> handleError(t) })


    }

    fun handleError(e: Throwable) {
        ThrowableExtension.printStackTrace(e)
        updateView(SPrefsApi.getFindPhone(this), SPrefsApi.getFindWeibo(this))
    }

    fun updateView(data: BaseResponse) {
        Toast.makeText(this, "更新隐私成功", Toast.LENGTH_SHORT).show()
        // Saved from the current switch states, not from the response.
        SPrefsApi.setFindPhone(this, getPhoneState())
        SPrefsApi.setFindWeibo(this, getWeiboState())
    }

    fun updateView(phone: Int, weibo: Int) {
        // Only 1 turns a switch on; 0 or any other value leaves it off.
        phoneSwitch.isChecked = phone == 1
        weiboSwitch.isChecked = weibo == 1

    }

}
