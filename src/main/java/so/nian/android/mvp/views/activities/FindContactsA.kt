/*
 * Activity that lists users found from the phone's contacts and hands loading, paging, item clicks
 * and follow clicks to a FindContactsPresenter. setupActivityComponent must assign the presenter
 * before onCreate attaches the view, because the lateinit property is read there. onCreate wires
 * the list, scroll paging and pull-to-refresh, then starts loading through the contacts permission
 * check. The presenter answers through the view callbacks showList, loading, listItemUpdate and
 * showEmpty. The refresh spinner only changes through delayed handler messages.
 */
package so.nian.android.mvp.views.activities

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.design.widget.BottomSheetDialog
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.TextView

import butterknife.bindView

import so.nian.android.R
import so.nian.android.domain.ContactsUsecase
import so.nian.android.domain.UserFollowUsecase
import so.nian.android.ext.enableSwipeBack
import so.nian.android.main.ShareA
import so.nian.android.model.ContactUser
import so.nian.android.mvp.presenter.FindContactsPresenter
import so.nian.android.mvp.view.FindContactsView
import so.nian.android.mvp.views.adapters.FindContactsAdapter
import so.nian.android.mvp.views.adapters.SharesAdapter
import so.nian.inject.application.ApplicationComponent
import so.nian.model.rest.RestRepository
import so.nian.util.AppBarUtil
import so.nian.util.AppUtils

class FindContactsA : BaseActivity(), FindContactsView, SwipeRefreshLayout.OnRefreshListener {

    val recyclerView: RecyclerView by bindView(R.id.recyclerview)
    val swipe: SwipeRefreshLayout by bindView(R.id.swipe_container)
    val emptytv: TextView by bindView(R.id.emptytv)
    /**
     * Reading this before setupActivityComponent runs throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: FindContactsPresenter
    /**
     * Assigned only in showList, so it is set only after the presenter has delivered a list.
     */
    lateinit var adapter: FindContactsAdapter
    lateinit var layoutManager: LinearLayoutManager

    companion object {
        val TYPE_HEAD = 0
        val TYPE_BODY = 1
        /**
         * Message codes for the handler below. DELAYLOADING shows the refresh spinner and
         * DELAYLOADINGFLASE hides it.
         */
        val DELAYLOADING = 123
        val DELAYLOADINGFLASE = 124
        val STOREINSP = "contacts"
    }

    /**
     * Turns the delayed messages sent by loading into the spinner state. Any code other than
     * DELAYLOADING also hides the spinner.
     */
    internal val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            swipe.isRefreshing = when (msg.what) {
                DELAYLOADING -> true
                DELAYLOADINGFLASE -> false
                else -> false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.findcontactsa)
        this.enableSwipeBack()
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Runs on every scroll event. The presenter decides from the last visible position
                // whether another page is due, so it must guard against repeat requests while a
                // load is running.
                if (presenter.canLoadMore(layoutManager.findLastVisibleItemPosition()))
                    presenter.getMoreData()
            }

        })
        swipe.setOnRefreshListener(this)
        swipe.setColorSchemeColors(resources.getColor(R.color.accent))
        AppBarUtil.initAppBar(this, "发现好友")
        presenter.attachView(this)
        // Loading starts only through this permission path, either directly or after
        // onRequestPermissionsResult calls grantPermission.
        presenter.checkContactsPermission()
    }

    override fun setupActivityComponent(appComponent: ApplicationComponent) {
        presenter = FindContactsPresenter(
                ContactsUsecase(RestRepository(application)),
                UserFollowUsecase(RestRepository(application)), this
        )
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * A new adapter wraps the presenter's list on every call. Row clicks and follow clicks pass
     * the position back to the presenter, and the third callback opens the share sheet.
     */
    override fun showList(list: MutableList<ContactUser>) {
        //发现好友用
        adapter = FindContactsAdapter(this, list,uid,
                { position -> presenter.itemClick(position) },
                { position -> presenter.followClick(position) },
                { showShareSheet() })
        recyclerView.adapter = adapter
        if (list.isNotEmpty()) emptytv.visibility = android.view.View.GONE
    }

    override fun showError(s: String) {

    }

    /**
     * Both states wait 500 ms, so messages run in the order they were sent. For example,
     * loading(true) followed 100 ms later by loading(false) shows the spinner at 500 ms and hides
     * it at 600 ms.
     */
    override fun loading(loading: Boolean) {
        if (loading)
            handler.sendEmptyMessageDelayed(DELAYLOADING, 500)
        else handler.sendEmptyMessageDelayed(DELAYLOADINGFLASE, 500)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only request code 102 is handled here. If verifyPermissions rejects the results, nothing
        // loads and the list stays empty.
        if (requestCode == 102) {
            if (AppUtils.verifyPermissions(grantResults)) {
                presenter.grantPermission()
            }
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onRefresh() {
        // Pull-to-refresh repeats the same permission-then-load path as the first launch.
        presenter.checkContactsPermission()
    }

    override fun listItemUpdate() {
        // Redraws all rows after the presenter has changed the shared list, for example after a
        // follow.
        if(adapter!=null) adapter.notifyDataSetChanged()
    }

    override fun showEmpty() {
        // Only shows the empty text. showList hides it again when a later non-empty list
        // arrives.
        emptytv.visibility = android.view.View.VISIBLE
    }

    /**
     * Opens a bottom sheet of share options built from the sharesheetsdialog layout.
     */
    fun showShareSheet() {
        val dialog = BottomSheetDialog(this@FindContactsA)
        val view = LayoutInflater.from(this@FindContactsA).inflate(R.layout.sharesheetsdialog, null)
        //init recyclerview
        view.findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this@FindContactsA)
        val sharesAdapter = SharesAdapter(this@FindContactsA,
                { position ->

                    dialog.dismiss()

                    val share = ShareA(this@FindContactsA, this@FindContactsA, 10003,"念")
                    share.setWebpageUrl("http://a.app.qq.com/o/simple.jsp?pkgname=so.nian.android")
                    share.setDesc("以游戏化的方式连接全世界的目标、进展与壮举")

                    // share target for the picked list position
                    val s = when (position) {
                        // Positions 0 to 3 become targets 1 to 4, and any other position becomes
                        // 5. For example, position 2 calls show(3) and position 9 calls show(5).
                        0 -> 1;1 -> 2;2 -> 3;3 -> 4
                        4 -> 5
                        else -> 5
                    }
                    share.show(s)
                })
        view.findViewById<RecyclerView>(R.id.recyclerview).adapter = sharesAdapter
        dialog.setContentView(view)
        dialog.show()
    }
}
