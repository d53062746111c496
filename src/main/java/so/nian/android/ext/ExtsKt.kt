/*
 * Collects extension functions for activities, views and strings: promotion date-range formatting,
 * reward emoji lookup, contact phone gathering, float-GIF margins, status bar tinting and a reward
 * payment flow. toReward shows an animated emoji popup, and a tap calls emojiClick, which opens a
 * BuyRewardF fragment. payReward branches on payType to the Alipay chain (toNotiyRewardAliRes,
 * toNotify, toNotifyAli) or the WeChat chain (toNotiyRewardWeChatRes). Network and payment work
 * runs on new RxJava threads, and results come back on the main thread. checkData drops any
 * response whose error field is not "0" before a payment step starts.
 */
@file:JvmName("ExtsKt")

package so.nian.android.ext

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.tencent.mm.sdk.modelpay.PayReq
import com.tencent.mm.sdk.openapi.WXAPIFactory

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import so.nian.android.R
import so.nian.android.dataservice.RestClient
import so.nian.android.model.AliPayEvent
import so.nian.android.model.BaseResponse
import so.nian.android.model.NianContacts
import so.nian.android.model.WechatPayResponse
import so.nian.android.mvp.views.activities.BaseActivity
import so.nian.android.mvp.views.fragments.BuyRewardF
import so.nian.android.wxapi.WXOrder
import so.nian.inject.application.AppContext
import so.nian.model.rest.aliapi.PayResult
import so.nian.util.Const
import so.nian.util.ErrorHelper
import so.nian.util.ScreenUtils

/**
 * Treats the receiver as an epoch time in seconds and formats the one-day window that ends at it,
 * in GMT+8. Any parse failure, such as a non-numeric string, is caught and yields "--".
 */
public fun String.toDreamPromoteTime(): String{


    return try {

        // 86400000 ms is one day, so the window runs from end minus 24 hours to end.
        val time = java.lang.Long.parseLong(this) * 1000 - 86400000
        val timeEnd = java.lang.Long.parseLong(this) * 1000
        val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm")
        sdf.timeZone = TimeZone.getTimeZone("GMT+8")
        val dateStr = sdf.format(Date(time))
        val dateStrEnd = sdf.format(Date(timeEnd))
        val promoteStr: String

        // The first four characters are the year digits. When both ends share a year,
        // subSequence(5) drops the year and its 年 character, leaving "MM月dd日 HH:mm" on each side.
        // Reusing dateStr.length for the end string works because the fixed pattern gives both
        // strings equal length.
        if (dateStr.subSequence(0, 4) == dateStrEnd.subSequence(0, 4)) {
            promoteStr="" + dateStr.subSequence(5, dateStr.length) + " － " + dateStrEnd.subSequence(5, dateStr.length)
        }else{
            promoteStr=dateStr +" － " + dateStrEnd
        }

        promoteStr

    } catch (e: Exception) {

        e.printStackTrace()
        "--"
    }
}

/**
 * Maps a reward notice text to the matching emoji from Const.REWARD_ARRAY by replacing the single
 * placeholder "x" at index 0. Text that matches none of the six cases returns "x" unchanged.
 */
public fun String.getEmojiRewardNotify(): String{
    val contentinfo = StringBuilder("x")
    val xindex = contentinfo.indexOf("x")
     when(this){
        "奖励了棒棒糖" -> contentinfo.replace(xindex,xindex+1, String(Character.toChars(Const.REWARD_ARRAY[0])))
        "奖励了布丁" -> contentinfo.replace(xindex,xindex+1, String(Character.toChars(Const.REWARD_ARRAY[1])))
        "奖励了咖啡" -> contentinfo.replace(xindex,xindex+1, String(Character.toChars(Const.REWARD_ARRAY[2])))
        "奖励了啤酒" -> contentinfo.replace(xindex,xindex+1, String(Character.toChars(Const.REWARD_ARRAY[3])))
        "奖励了刨冰" -> contentinfo.replace(xindex,xindex+1, String(Character.toChars(Const.REWARD_ARRAY[4])))
        "奖励了巧克力蛋糕" -> contentinfo.replace(xindex,xindex+1, String(Character.toChars(Const.REWARD_ARRAY[5])))
    }
    return contentinfo.toString()
}

public fun Activity.enableSwipeBack() {
    // Attaches the swipe behavior to your activity
    Slidr.attach(this, SlidrConfig.Builder().edge(true).edgeSize(0.18f).build())
}

/**
 * Builds a list of phone numbers by querying every contact, then querying that contact's phone
 * rows. Any exception, including a null contacts cursor hitting !!, is printed and the numbers
 * gathered so far are returned.
 */
public fun Context.getContacts():ArrayList<NianContacts>
{
    val phones: ArrayList<NianContacts> = arrayListOf()
    var cursor: Cursor? = null
    try {
        cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
        while (cursor!!.moveToNext()) {
            //得到手机号码
            //当前联系人的ID
            val ContactId = cursor.getString(
                    cursor.getColumnIndex(ContactsContract.Contacts._ID))//当手机号码为多个时
            val phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId, null, null)
            while (phone.moveToNext()) {
                var PhoneNumber = phone.getString(phone.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER))
                // Strips dashes and spaces so the same number written with different formatting is
                // compared as one string.
                PhoneNumber = PhoneNumber.replace("-", "").replace(" ", "")
                val item = NianContacts(PhoneNumber)
                // Deduplication relies on contains, so it depends on how NianContacts defines
                // equality.
                if (!phones.contains(item)){
                    phones.add(item)
                }
            }
            phone.close()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        if (cursor != null) {
            cursor.close()
        }
    }
    return phones
}

/**
 * Places one of eight floating GIFs in two rows of four, using half the card width and 48 dp and
 * 72 dp offsets. Example: dpOf1=3, widthOfCard=600 gives canvasW=300, h=144, spacing=216. Position
 * 2 then gets a left margin of 684 and a top of 144, and position 6 a top of 360. Any other
 * position returns the params unchanged.
 */
public fun RelativeLayout.LayoutParams.layoutOfFloatGIF(position:Int,dpOf1:Int,widthOfCard:Int):RelativeLayout.LayoutParams{
    val canvasW = widthOfCard /2
    val h = dpOf1 * 48
    val spacing = dpOf1 * 72
    when(position){
        1 -> this.setMargins(0,h,0,0)
        2 -> this.setMargins(3 * canvasW - spacing,h,0,0)
        3 -> {
            // Right-aligned positions mirror the left ones by using the right margin instead of
            // the left.
            this.setMargins(0,h,3 * canvasW - spacing,0)
            this.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        4-> {
            this.setMargins(0,h,0,0)
            this.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }

        5 -> this.setMargins(0,h + spacing,0,0)
        6 -> this.setMargins(3 * canvasW - spacing,h + spacing ,0,0)

        7 -> {
            this.setMargins(0,h + spacing,3 * canvasW - spacing,0)
            this.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

        }

        8 -> {
            this.setMargins(0,h + spacing,0,0)
            this.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }

    }

    return this



}

 /**
  * Shows a 248×48 dp popup of six reward emojis under v, scale-bouncing them in a loop until the
  * popup is dismissed.
  */
 public fun BaseActivity.toReward(v: View, stepid: String, receiverid: String)
{
    val popupView = layoutInflater.inflate(R.layout.rewardlist,null)
    val w = ScreenUtils.dp2px(this,248f).toInt()
    val h = ScreenUtils.dp2px(this,48f).toInt()


    val emoji01 =  popupView.findViewById<TextView>(R.id.r01)
    val emoji02 =  popupView.findViewById<TextView>(R.id.r02)
    val emoji03 =  popupView.findViewById<TextView>(R.id.r03)
    val emoji04 =  popupView.findViewById<TextView>(R.id.r04)
    val emoji05 =  popupView.findViewById<TextView>(R.id.r05)
    val emoji06 =  popupView.findViewById<TextView>(R.id.r06)

    val emojis = arrayOf(emoji01,emoji02,emoji03,emoji04,emoji05,emoji06)

// Staggers each emoji's start by 80 ms so the bounce ripples left to right.
val times = arrayListOf(0L,80L,160L,240L,320L,400L)
    val startScale = 1.8f
    for (i in 0..5){
        val view  = emojis[i]
        view.setEmoji(Const.REWARD_ARRAY[i])
    }

    val anilist = ArrayList<Animator>()
    for (i in 0..5){

        val anitmp = (ObjectAnimator.ofFloat(emojis[i],"scaleX",startScale,1f))
        val anistmp = (ObjectAnimator.ofFloat(emojis[i],"scaleY",startScale,1f))
        anitmp.startDelay=times[i]
        anistmp.startDelay=times[i]
        anilist.add(anitmp)
        anilist.add(anistmp)
    }

    val set = AnimatorSet()
    set.interpolator = (OvershootInterpolator())
    // The first bounce and every replay wait 10 seconds, because start() reuses this delay.
    set.startDelay = 10000
    // Replays the bounce animation after each run
    set.addListener(object :Animator.AnimatorListener{
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {

            // This restarts the same set while the popup is showing and the activity is not finishing.
            if (!isFinishing && popupView.isShown) {
                set.start()
            }
        }

        override fun onAnimationStart(animation: Animator?) {
        }

    })
    set.playTogether(anilist)
    set.start()


     val mPopupWindow =  PopupWindow(popupView,w,h,true)
    // Clearing listeners before cancel keeps onAnimationEnd from restarting the set after the
    // popup closes.
    mPopupWindow.setOnDismissListener {
        set.removeAllListeners()
        set.cancel()
    }


    for (i in 0..5){
        emojis[i].setOnClickListener(){
            // The emoji index i is passed on as the reward type, matching the order of
            // Const.REWARD_ARRAY.
            emojiClick(this,mPopupWindow,i,stepid,receiverid)
        }
    }





    mPopupWindow.setTouchable(true)
    mPopupWindow.setOutsideTouchable(true)

    // The popup gets a background drawable alongside setOutsideTouchable, so taps outside the
    // window can dismiss it.
    val dw =  BitmapDrawable(resources,null as Bitmap?);
    mPopupWindow.setBackgroundDrawable(dw);


    mPopupWindow.showAsDropDown(v,0,ScreenUtils.dp2px(v.getContext(),0f).toInt())
}

/**
 * Closes the popup first, then adds the purchase fragment under the tag "buyreward".
 * commitAllowingStateLoss avoids the exception a plain commit throws after the activity has saved
 * its state.
 */
private fun emojiClick(activity: BaseActivity, mPopupWindow: PopupWindow, type: Int, stepid: String, receiverid: String
) {

    mPopupWindow.dismiss()

val  transaction = activity.supportFragmentManager.beginTransaction()
transaction.add(BuyRewardF.newInstance(type, stepid, receiverid),"buyreward")
transaction.commitAllowingStateLoss()

}

/**
 * payType 1 first checks for an Alipay account off the main thread and passes the answer to
 * toNotiyRewardAliRes. payType 2 requests a WeChat order using this activity's uid and shell. Any
 * other value does nothing.
 */
public fun BaseActivity.payReward(payType:Int,rewardType:Int,price:String,stepid: String,receiverid: String)
{

    if (payType == 1){
        Observable.create(Observable.OnSubscribe<Boolean>{
            subscriber ->
            run {
                val alipay = PayTask(this)
                val isExist = alipay.checkAccountIfExist()
                try {
                    subscriber!!.onNext(isExist)
                    subscriber.onCompleted()
                } catch (e: Exception) {
                    e.printStackTrace()
                    subscriber.onError(e)
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { result -> toNotiyRewardAliRes(result,price,rewardType,stepid,receiverid)}
                , {
            e -> e.printStackTrace()
        })
    }
    else if (payType == 2) {
            // Responses rejected by checkData are silently dropped, so neither the success nor the
            // error callback runs for them.
            RestClient.api().payWechat(price, rewardType.toString(), "reward", stepid, receiverid, uid, shell).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).filter {
                data ->
                checkData(data)
            }.subscribe ({
                data ->
                               toNotiyRewardWeChatRes(this,data)
            },{
                e ->  ErrorHelper.handle(e)
            })
    }

}

private fun checkData(data: WechatPayResponse): Boolean {

   // Calling equals on the literal makes a null error count as failure instead of throwing.
   return  "0".equals(data.error)
}
private fun checkData(data: BaseResponse): Boolean{
    return  "0".equals(data.error)
}

/**
 * Only requests an Alipay order when an account exists. Server or network errors show the
 * activity's server-error message.
 */
public fun BaseActivity.toNotiyRewardAliRes(isExist:Boolean, price:String, rewardType:Int, stepid:String, receiverid:String)
{
    if(isExist){
        RestClient.api().payAli(price, rewardType.toString(), "reward",stepid,receiverid, uid, shell)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .filter {
            data -> checkData(data)
        }
                .subscribe({
            data ->

            toNotify(this,data)

        },{
            e -> showServerError()
        })
    }
    else
    {
        Toast.makeText(this, "没有发现可用的支付宝账户", Toast.LENGTH_SHORT).show();

    }
}

/**
 * Runs PayTask.pay with the order string from the server on a new thread and hands the raw result
 * string to toNotifyAli on the main thread.
 */
private fun toNotify(activity: BaseActivity, data: BaseResponse) {

    Observable.create(Observable.OnSubscribe<String>{
        subscriber ->
        run {
            val alipay = PayTask(activity)
            try {
                val x = alipay.pay(data.data)
                subscriber!!.onNext(x)
                subscriber.onCompleted()
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        }


    }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { result -> toNotifyAli(activity,result)}
            , {
        e -> e.printStackTrace()
    })

}

/**
 * Reports the payment outcome as a toast and posts an AliPayEvent on the app bus: code 0 for
 * "9000", 8000 for "8000", and 7000 for every other status, including null.
 */
private fun toNotifyAli(activity: BaseActivity,data:String) {

    val payResult = PayResult(data)
    payResult.result
    val resultStatus = payResult.resultStatus

    // 判断resultStatus 为“9000”则代表支付成功

    if (TextUtils.equals(resultStatus, "9000")) {
        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
        val event = AliPayEvent(0);
        AppContext.bus(activity).post(event)
    } else if (TextUtils.equals(resultStatus, "8000")) {
        Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
        val event = AliPayEvent(8000);
        AppContext.bus(activity).post(event);
    }else {
        Toast.makeText(activity, "支付已取消", Toast.LENGTH_SHORT).show();
        val event = AliPayEvent(7000);
        AppContext.bus(activity).post(event);
    }

}

/**
 * Tints the status bar on Lollipop and later. Earlier versions are left untouched, and any failure
 * is only printed.
 */
public fun Activity.setStatusBarColor(){
    try {
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           // The window must draw system bar backgrounds, or the statusBarColor setting has no
           // effect.
           this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
           this.window.statusBarColor = this.resources.getColor(R.color.primary_dark)
       }
    }catch (e:Exception){
        e.printStackTrace()
    }
}

public fun TextView.setEmoji(unicodeEmoji: Int) {
    val emojiString = unicodeEmoji.getEmojiString()
    this.setText(emojiString)
}

/**
 * Converts a Unicode code point to a string. Code points above U+FFFF become a surrogate pair, and
 * an invalid value makes Character.toChars throw.
 */
public fun Int.getEmojiString() = String(Character.toChars(this))

/**
 * Decodes the Base64 payload as UTF-8 JSON into a WXOrder, then sends it as a PayReq through the
 * WeChat API. If the auth key or its wechat appid is missing, nothing happens and no message is
 * shown.
 */
private fun toNotiyRewardWeChatRes(activity: BaseActivity,data:WechatPayResponse){
    val gson = Gson()
    val tmp = String(Base64.decode(data.data.toByteArray(),Base64.DEFAULT))
    val obj =  gson.fromJson(tmp,WXOrder::class.java)

    if(AppContext.getAuthKey() != null && AppContext.getAuthKey().wechat != null && AppContext.getAuthKey().wechat.appid != null){
        var api_wx = WXAPIFactory.createWXAPI(activity, AppContext.getAuthKey().wechat.appid)
        api_wx.registerApp(AppContext.getAuthKey().wechat.appid)
        // Payment is sent only when the installed WeChat reports a supported API level at or above
        // this threshold. Otherwise the user is told to upgrade.
        val isPaySupported = api_wx.getWXAppSupportAPI() >= 0x22000001
        if (isPaySupported){
            val req = PayReq()
            req.appId = obj.appid
            req.partnerId = obj.partnerid
            req.prepayId = obj.prepayid
            req.nonceStr = obj.noncestr
            req.sign = obj.sign
            req.timeStamp = obj.timestamp
            req.packageValue = obj.packagevalue
            api_wx.sendReq(req)
        }else{
                Toast.makeText(activity, "微信版本过低，建议升级", Toast.LENGTH_SHORT).show()

        }
    }
}
