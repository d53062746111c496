/*
 * Drives the find-contacts screen: pages of contact users from ContactsUsecase are collected in
 * datas, mirrored as JSON in a preference, and pushed to the attached FindContactsView.
 * initPresenter first replays and clears any cached JSON, then requests page 1, and getMoreData
 * appends later pages. Every received page and every follow tap rewrites the cache with the whole
 * list. The page counter is advanced as each request is made, and onDataReceived relies on that to
 * tell a first page from an appended one.
 */
package so.nian.android.mvp.presenter

import android.content.Intent

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import rx.functions.Action1

import so.nian.android.domain.ContactsUsecase
import so.nian.android.domain.UserFollowUsecase
import so.nian.android.ext.DelegatesExt
import so.nian.android.model.ContactUser
import so.nian.android.mvp.view.FindContactsView
import so.nian.android.mvp.views.activities.BaseActivity
import so.nian.android.mvp.views.activities.FindContactsA
import so.nian.util.AppUtils
import so.nian.util.LoadMoreUtils
import so.nian.util.PermissionUtils
import so.nian.util.Router

class FindContactsPresenter(val usecase : ContactsUsecase,
                            val followcase : UserFollowUsecase,
                            val context : BaseActivity) : PresenterBaseDefault<ArrayList<ContactUser>>() {

    /**
     * Set in attachView and nulled in onDestoryView; every use is null-safe, so callbacks arriving
     * after detach do nothing.
     */
    var view : FindContactsView? = null
    var datas : ArrayList<ContactUser> = ArrayList()
    // Cached contact list, persisted as JSON in shared preferences
    var contactsInSP: String by DelegatesExt.preference(context, FindContactsA.STOREINSP, "")

    override fun onStart() {

    }

    override fun onStop() {
        unSubscribe(subscription)
    }

    override fun attachView(v: so.nian.mvp.views.View) {
        view = v as FindContactsView
    }

    override fun attachIncomingIntent(intent: Intent) {

    }

    override fun onDestoryView() {
        view = null
    }

    override fun loading(loading: Boolean) {
        super.loading(loading)
        view?.loading(loading)
    }

    override fun canLoadMore(position: Int) : Boolean {
        return super.canLoadMore(position) && LoadMoreUtils.needMore(position,datas.size)
    }

    override fun initPresenter(index: Int) {
        super.initPresenter(index)
        // The preference defaults to an empty string, meaning nothing is cached; clearing it after
        // replay means the cache is read at most once per call.
        if("" != contactsInSP){
            val gson = Gson()
            val array = gson.fromJson<ArrayList<ContactUser>>(contactsInSP, object : TypeToken<ArrayList<ContactUser>>(){}.type)
            onDataReceived(array)
            loading(true)
            dataNoMore = false
            contactsInSP = ""
        }
        // page was just reset to 1, so this requests page 1 and leaves page at 2 before any result
        // arrives.
        subscription = usecase.executeGet(page++).subscribe(Action1<ArrayList<ContactUser>> {
            result -> onDataReceived(result)
        }, Action1<Throwable> {
            throwable -> onUserReceivedNetError()
        })
    }

    override fun getMoreData() {
        super.getMoreData()
        subscription = usecase.executeGet(page++).subscribe(Action1<ArrayList<ContactUser>> {
            result -> onDataReceived(result) }, Action1<Throwable> {
            throwable -> onUserReceivedNetError()
        })
    }

    override fun onDataReceived(list: ArrayList<ContactUser>) {
        super.onDataReceived(list)
        // page is already past the request: 1 for the cached replay, 2 for the first network page,
        // and both replace the list. After getMoreData requests page 2, page is 3 and the result
        // is appended.
        if(page == 1 || page == 2)
            datas.clear()
        datas.addAll(list)
        val gson : Gson = Gson()
        var s = gson.toJson(datas)
        contactsInSP = s
        view?.showList(datas)
        if(datas.size == 0){
            view?.showEmpty()
        }
    }

    fun checkContactsPermission(){
        // When this check returns true, contacts access is requested instead of loading; otherwise
        // page 1 is loaded at once.
        if(AppUtils.checkSelfPermission(context, PermissionUtils.CONTACTS_PERMISSIONS)){
            AppUtils.requestContacts(context)
        } else {
            initPresenter(0)
        }
    }

    fun grantPermission() {
        initPresenter(0)
    }

    private fun onUserReceivedNetError(){
        loading(false)
        view?.showError("There was a problem with the network")
    }

    fun itemClick(position: Int){
        Router.toPersonA(context, datas.get(position).uid)
    }

    fun followClick(position: Int){
        // The flag and cache change before the request, so the item stays marked as followed even
        // if the request fails.
        datas.get(position).follow = 1
        var gson = Gson()
        var s = gson.toJson(datas)
        contactsInSP = s
        followcase.executeGet(datas.get(position).uid).subscribe(Action1<Boolean> {
            result -> view?.listItemUpdate()
        }, Action1<Throwable> {
            throwable -> onUserReceivedNetError()
        })
    }
}
