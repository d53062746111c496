/*
 * Runs a membership purchase screen that lists VIP options and takes payment through Alipay or
 * WeChat. Tapping an option opens a BuyRMBF dialog, which leads to pay(). For Alipay, pay() checks
 * for an account, requests a signed order, runs PayTask, and reads the result here. For WeChat, it
 * decodes a Base64 JSON order, first fetching and storing the app's auth key if it is missing,
 * then sends a PayReq; the outcome arrives later as a WXPayCoinEvent on the event bus. Both paths
 * end in updateShow(), which marks the user as a member and redraws the adapter.
 */
package so.nian.android.mvp.views.activities

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Base64
import android.view.MenuItem
import android.widget.Toast

import butterknife.bindView

import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.squareup.otto.Subscribe
import com.tencent.mm.sdk.modelpay.PayReq
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.WXAPIFactory

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import so.nian.android.R
import so.nian.android.dataservice.RestClient
import so.nian.android.ext.enableSwipeBack
import so.nian.android.model.AuthKey
import so.nian.android.model.AuthResponse
import so.nian.android.model.BaseResponse
import so.nian.android.model.WXPayCoinEvent
import so.nian.android.model.WechatPayResponse
import so.nian.android.mvp.views.adapters.CoinStoreVIPAdapter
import so.nian.android.mvp.views.fragments.BuyRMBF
import so.nian.android.wxapi.WXOrder
import so.nian.inject.application.AppContext
import so.nian.model.local.SPrefsApi
import so.nian.model.rest.aliapi.PayResult
import so.nian.util.AppBarUtil
import so.nian.util.ErrorHelper

class CoinStoreVIPA : BaseImplActivity() {
    companion object {
        /**
         * Intent extra key for the current membership value, read in onCreate with a default of 0.
         */
        val MEMBER: String = "member"
    }

    val recyclerView: RecyclerView by bindView(R.id.recyclerview)
    val swipe: SwipeRefreshLayout by bindView(R.id.swipe_container)

    /**
     * Membership value passed to the adapter at creation; updateShow later sets the adapter's
     * value to 1 without changing this field.
     */
    var item: Int? = null
    var adapter: CoinStoreVIPAdapter? = null
    private var api_wx: IWXAPI? = null
    /**
     * Coin count of the WeChat payment in progress, set just before sendReq.
     */
    private var wxCoin: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coinstorevipa)
        AppBarUtil.initAppBar(this, "")
        // Registration lets onWXPayCoinEvent receive bus events; onDestroy unregisters it.
        AppContext.bus(this).register(this)
        enableSwipeBack()
        item = intent.getIntExtra(MEMBER, 0)

        swipe.isEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter callback adds the purchase dialog under the tag "buy", and killDialog looks
        // it up by that same tag; commitAllowingStateLoss keeps the add from throwing if state was
        // already saved.
        adapter = CoinStoreVIPAdapter(item, {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(BuyRMBF(), "buy")
            transaction.commitAllowingStateLoss()
        })
        recyclerView.adapter = adapter
    }

    override fun onSaveInstanceState(outState: Bundle?) {

    }

    override fun onDestroy() {
        AppContext.bus(this).unregister(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Type 1 takes the Alipay route and type 2 the WeChat route; any other value does nothing.
     * Price and coin are sent to the server as strings with the order kind "member".
     */
    public fun pay(type: Int, coin: Int, price: Int) {
        if (type == 1) {
            // PayTask calls run on a new thread, and the boolean result is delivered on the main
            // thread to toNotifyAliCheck.
            Observable.create(Observable.OnSubscribe<Boolean> { subscriber ->
                val payTask = PayTask(this)
                val isExist = payTask.checkAccountIfExist()
                try {
                    subscriber?.onNext(isExist)
                    subscriber?.onCompleted()
                } catch (e: Exception) {
                    e.printStackTrace()
                    subscriber?.onError(e)
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({ x ->
                toNotifyAliCheck(x, coin, price)
            }, { e ->
                e.printStackTrace()
            })
        } else if (type == 2) {
            //微信支付
            RestClient.api().payWechat(price.toString(), coin.toString(), "member", "", "", uid, shell)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter { data -> checkData(data) }
                    .subscribe({ data -> toNotify(data, coin.toFloat()) }, { e -> ErrorHelper.handle(e) })
        }
    }

    /**
     * Dismisses the purchase dialog if it is attached and does nothing otherwise, so it is safe to
     * call after every Alipay outcome.
     */
    private fun killDialog() {
        val prev = supportFragmentManager.findFragmentByTag("buy")
        if (prev != null) {
            val df = prev as DialogFragment
            df.dismiss()
        }
    }

    /**
     * Stores member = 1 in preferences and refreshes the list. It is reached from Alipay status
     * "9000" and from a WeChat event with state 0.
     */
    public fun updateShow() {
        SPrefsApi.setMember(this, 1)
        adapter?.setItemValue(1)
        adapter?.notifyDataSetChanged()
    }

    private fun toNotifyAliCheck(x: Boolean?, coin: Int, price: Int) {
        // When no account is found, only a toast is shown and no order is requested.
        if (x!!) {
            RestClient.api().payAli(price.toString(), coin.toString(), "member", "", "", uid, shell)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter { data -> checkData(data) }
                    .subscribe({ data -> toNotify(data, coin.toFloat()) }, { e -> showServerError() })
        } else {
            Toast.makeText(this, "没有发现可用的支付宝账户", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * data.data is the order string passed to PayTask.pay, which runs on a new thread; the
     * returned result string is handled on the main thread by toNotifyAli.
     */
    private fun toNotify(data: BaseResponse, coin: Float) {
        Observable.create(Observable.OnSubscribe<String> { subscriber ->
            val alipay = PayTask(this@CoinStoreVIPA)
            try {
                val x = alipay.pay(data.data)
                subscriber?.onNext(x)
                subscriber?.onCompleted()
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber?.onError(e)
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({ x ->
            toNotifyAli(x, coin)
        }, { e ->
            e.printStackTrace()
        })
    }

    private fun toNotifyAli(data: String, coin: Float) {
        val payResult: PayResult = PayResult(data)
        payResult.getResult()
        val resultStatus = payResult.getResultStatus()

        // Only status "9000" updates membership. "8000" and every other status show a toast and
        // close the dialog, so a payment still being confirmed does not change the display.
        if (TextUtils.equals(resultStatus, "9000")) {
            Toast.makeText(this@CoinStoreVIPA, "支付成功", Toast.LENGTH_SHORT).show()
            updateShow()
            killDialog()
        } else {
            if (TextUtils.equals(resultStatus, "8000")) {
                Toast.makeText(this@CoinStoreVIPA, "支付结果确认中", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@CoinStoreVIPA, "支付已取消", Toast.LENGTH_SHORT).show()
            }
            killDialog()
        }
    }

    /**
     * These overloads are picked by response type; the AuthResponse version also treats null as
     * failure.
     */
    private fun checkData(data: BaseResponse): Boolean {
        return "0" == data.error
    }

    private fun checkData(data: WechatPayResponse): Boolean {
        return "0" == data.error
    }

    private fun toNotify(data: WechatPayResponse, coin: Float) {
        // The WeChat order arrives as Base64 of a JSON WXOrder. It is decoded with the platform
        // default charset.
        val bs = Base64.decode(data.data.toByteArray(), Base64.DEFAULT)
        val temp = String(bs)
        val gson: Gson = Gson()
        val order: WXOrder = gson.fromJson(temp, WXOrder::class.java)

        // With no usable WeChat appid, the auth key is fetched and stored, then this method runs
        // again with the same order. For example, the first call goes to oauth, then
        // toNotify(AuthResponse, …) sets the key and calls back here, and the else branch is
        // taken.
        if (AppContext.getAuthKey() == null || AppContext.getAuthKey().wechat == null || AppContext.getAuthKey().wechat.appid == null) {
            //当auth key为空的时候
            RestClient.api().oauth()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter { oauth -> checkData(oauth) }
                    .subscribe({ oauth -> toNotify(oauth, data, coin) }, { e -> ErrorHelper.handle(e) })
        } else {
            // A new IWXAPI is created and registered with the stored appid on every payment.
            api_wx = WXAPIFactory.createWXAPI(this, AppContext.getAuthKey().wechat.appid)
            api_wx!!.registerApp(AppContext.getAuthKey().wechat.appid)
            // Payment is attempted only when the installed app reports a support level at or above
            // this constant; otherwise a toast asks the user to upgrade.
            val isPaySupported: Boolean = api_wx!!.getWXAppSupportAPI() >= 570425345
            if (isPaySupported) {
                // Request fields are copied from the server-signed order. sendReq returns no
                // payment result here; the result comes back through the bus.
                val req: PayReq = PayReq()
                req.appId = order.appid
                req.partnerId = order.partnerid
                req.prepayId = order.prepayid
                req.nonceStr = order.noncestr
                req.sign = order.sign
                req.timeStamp = order.timestamp
                req.packageValue = order.packagevalue
                wxCoin = coin.toInt()
                api_wx!!.sendReq(req)
            } else {
                Toast.makeText(this, "微信版本过低，建议升级", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun checkData(data: AuthResponse?): Boolean {
        return data != null && "0" == data.error
    }

    /**
     * data.data is Base64 of a JSON AuthKey. A null parse shows the network error string and
     * abandons the WeChat payment.
     */
    private fun toNotify(data: AuthResponse, wechatpay: WechatPayResponse, coin: Float) {
        val bs = Base64.decode(data.data.toByteArray(), Base64.DEFAULT)
        val temp = String(bs)
        val gson: Gson = Gson()
        val authKey: AuthKey? = gson.fromJson(temp, AuthKey::class.java)
        if (authKey != null) {
            AppContext.setAuthKey(authKey)
            toNotify(wechatpay, coin)
        } else {
            Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show()
        }
    }

    @Subscribe
    fun onWXPayCoinEvent(event: WXPayCoinEvent) {
        // Only state 0 updates membership; other states are ignored, and the dialog is not
        // dismissed on this path.
        if (event.state == 0) {
            updateShow()
        }
    }
}
