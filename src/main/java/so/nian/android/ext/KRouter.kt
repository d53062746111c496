/*
 * Extension functions that open the coin-store, reward-store, user-list and emoji screens, plus
 * helpers that build emoji image addresses. Each navigator creates an explicit Intent for its
 * target activity, stores any payload under that activity's own extra-key constants, and starts it
 * at once. Responses and products are serialized to JSON with Gson, so the receiving activity must
 * parse the same types back. The emoji helpers turn a code, and sometimes a position, into a path
 * and pass it through RestClient.url.
 */
package so.nian.android.ext

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AppCompatActivity

import com.google.gson.Gson

import so.nian.android.dataservice.RestClient
import so.nian.android.model.Product
import so.nian.android.model.ShopGraduateResponse
import so.nian.android.model.ShopLeaveResponse
import so.nian.android.model.ShopPromoteResponse
import so.nian.android.mvp.views.activities.BaseActivity
import so.nian.android.mvp.views.activities.CoinStoreEmojiDetailA
import so.nian.android.mvp.views.activities.CoinStoreEmojiListA
import so.nian.android.mvp.views.activities.CoinStoreGraduateA
import so.nian.android.mvp.views.activities.CoinStoreLeaveA
import so.nian.android.mvp.views.activities.CoinStoreMoreA
import so.nian.android.mvp.views.activities.CoinStorePromoteA
import so.nian.android.mvp.views.activities.CoinStoreVIPA
import so.nian.android.mvp.views.activities.RewardStoreA
import so.nian.android.mvp.views.activities.UsersListA

fun AppCompatActivity.toCoinStoreMoreA() {
    val intent = android.content.Intent(this, CoinStoreMoreA::class.java)
    startActivity(intent)

}

/**
 * Only date and leave from the response's data are forwarded, as two separate extras, and other
 * fields are not sent.
 */
fun AppCompatActivity.toCoinStoreLeaveA(shopLeaveResponse: ShopLeaveResponse) {
    val intent = android.content.Intent(this, CoinStoreLeaveA::class.java)
    intent.putExtra(CoinStoreLeaveA.DATE, shopLeaveResponse.data.date)
    intent.putExtra(CoinStoreLeaveA.LEAVE, shopLeaveResponse.data.leave)

    startActivity(intent)
}

/**
 * Unlike the leave screen, the whole response goes as a single JSON string under PROMOTE.
 */
fun AppCompatActivity.toCoinStorePromoteA(shopPromoteResponse: ShopPromoteResponse) {
    val intent = android.content.Intent(this, CoinStorePromoteA::class.java)
    intent.putExtra(CoinStorePromoteA.PROMOTE, Gson().toJson(shopPromoteResponse))

    startActivity(intent)
}

fun AppCompatActivity.toCoinStoreGraduateA(shopGraduateResponse: ShopGraduateResponse) {
    val intent = android.content.Intent(this, CoinStoreGraduateA::class.java)
    intent.putExtra(CoinStoreGraduateA.GRADUATE, shopGraduateResponse.data.graduate)
    startActivity(intent)
}

fun AppCompatActivity.toCoinStoreEmojiA() {
    val intent = android.content.Intent(this, CoinStoreEmojiListA::class.java)
    startActivity(intent)
}

/**
 * Kotlin resolves extensions by the most specific static receiver, so AppCompatActivity callers
 * get the overload above and other FragmentActivity callers get this one.
 */
fun FragmentActivity.toCoinStoreEmojiA() {
    val intent = android.content.Intent(this, CoinStoreEmojiListA::class.java)
    startActivity(intent)
}


/**
 * The receiver must read this with getIntExtra under the same MEMBER key.
 */
fun AppCompatActivity.toCoinStoreVIPA(member: Int) {
    val intent = android.content.Intent(this, CoinStoreVIPA::class.java)
    intent.putExtra(CoinStoreVIPA.MEMBER, member)
    startActivity(intent)
}

fun AppCompatActivity.toCoinStoreEmojiDetailA(product: Product) {
    val intent = android.content.Intent(this, CoinStoreEmojiDetailA::class.java)
    intent.putExtra(CoinStoreEmojiDetailA.COMESTR, Gson().toJson(product))
    startActivity(intent)
}

/**
 * The host activity serves as the Intent context, so the fragment must be attached when this is
 * called.
 */
fun Fragment.toCoinStoreEmojiDetailA(product: Product) {
    val intent = android.content.Intent(activity, CoinStoreEmojiDetailA::class.java)
    intent.putExtra(CoinStoreEmojiDetailA.COMESTR, Gson().toJson(product))
    startActivity(intent)
}

fun AppCompatActivity.toUsersListA(title: String, dream: String) {
    val intent = android.content.Intent(this, UsersListA::class.java)
    intent.putExtra(UsersListA.INTENT_EXTRA_KEY_TITLE, title)
    intent.putExtra(UsersListA.INTENT_EXTRA_KEY_DREAM, dream)
    startActivity(intent)
}

fun FragmentActivity.toCoinStoreEmojiDetailA(product: Product) {
    val intent = android.content.Intent(this, CoinStoreEmojiDetailA::class.java)
    intent.putExtra(CoinStoreEmojiDetailA.COMESTR, Gson().toJson(product))
    startActivity(intent)
}

fun BaseActivity.toRewardStoreA() {
    val intent = android.content.Intent(this, RewardStoreA::class.java)
    startActivity(intent)
}

/**
 * Same path as getEmoji with a suffix after the file name. For example, code abc and position 3
 * give emoji/abc/3.gif followed by the suffix, before RestClient.url.
 */
fun AppCompatActivity.getEmojiStatic(code: String, position: Int): String {
    return RestClient.url("http://img.sticker-cdn.example/emoji/$code/$position.gif!168xxs")
}

fun AppCompatActivity.getEmoji(code: String, position: Int): String {
    return RestClient.url("http://img.sticker-cdn.example/emoji/$code/$position.gif")
}

fun FragmentActivity.getEmoji(code: String, position: Int): String {
    return RestClient.url("http://img.sticker-cdn.example/emoji/$code/$position.gif")
}

fun AppCompatActivity.getEmojiThumb(code: String): String {
    return RestClient.url("http://img.sticker-cdn.example/emoji/$code/thumb.png")
}

/**
 * The Context receiver covers any context, and it builds the same address as the AppCompatActivity
 * overload.
 */
fun Context.getEmojiThumb(code: String): String {
    return RestClient.url("http://img.sticker-cdn.example/emoji/$code/thumb.png")
}

/**
 * This takes no position: one fixed cover image exists per emoji code.
 */
fun FragmentActivity.getEmojiCoverThumb(code: String): String {
    return RestClient.url("http://img.sticker-cdn.example/emoji/$code/type_sticker_cover.png")
}
