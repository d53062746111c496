/*
 * Shows a pull-to-refresh, paged list of users, where the title argument picks one of four server
 * lists: two per user and two per notebook. Setup ends in initList, which posts INITDATA to the
 * handler; handling that message calls onRefresh, and onRefresh calls loadData. loadData fetches
 * on a new thread and checks the response on the main thread in checkData. It then fills or
 * appends the shared _baseFollowList in toNotify and redraws Myadapter. Each row has a follow
 * button that changes the list entry and the view at once, then sends the request and undoes the
 * change if the call fails.
 */
package so.nian.android.mvp.views.fragments

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation

import jp.wasabeef.glide.transformations.CropCircleTransformation

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import so.nian.android.R
import so.nian.android.datareponse.UserWatchResponse
import so.nian.android.dataservice.RestClient
import so.nian.android.ui.PersonalActivity
import so.nian.util.HeadUtils
import so.nian.util.ViewHolder
import so.nian.views.fragments.BaseRefreshF

/**
 * Depends on the base class for swipeLayout, page, uid, shell, canLoadMore and setDatanomore,
 * which the methods here read or call but never declare.
 */
class UsersF : BaseRefreshF() {

    private var _adapterBaseFollow: Myadapter? = null
    /**
     * Backing data shared by toNotify, which writes it, and Myadapter, which reads it; it is
     * created in initList, so it is null before the view exists.
     */
    private var _baseFollowList: ArrayList<UserWatchResponse.Data.User>? = null
    private var _listBaseFollow: ListView? = null
    private var emptylayout: LinearLayout? = null
    private var emptymsg: TextView? = null
    private var emptyimage: ImageView? = null
    /**
     * Built once per view and reused for every avatar load in getView.
     */
    private var transformation: Transformation<Bitmap>? = null

    /**
     * Throws if the fragment was not created through one of the newInstance factories, because
     * both the arguments and the title are asserted non-null.
     */
    private val title: String
        get() = arguments!!.getString(KEY_TITLE)!!

    /**
     * Only the two-argument factory stores KEY_DREAM, so this is safe to read only in the notebook
     * branches of loadData.
     */
    private val dream: String
        get() = arguments!!.getString(KEY_DREAM)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.usersf, container, false)
    }

    /**
     * swipeLayout must already be non-null here or the !! throws. initList runs last so the empty
     * views and the transformation exist before the first load is posted.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val glide = Glide.get(activity)
        val bitmapPool = glide.bitmapPool
        transformation = CropCircleTransformation(bitmapPool)
        swipeLayout!!.setOnRefreshListener(this)
        swipeLayout!!.setColorSchemeColors(resources.getColor(R.color.accent))
        emptylayout = view.findViewById<View>(R.id.emptylayout) as LinearLayout
        emptymsg = view.findViewById<View>(R.id.emptymsg) as TextView
        emptyimage = view.findViewById<View>(R.id.emptyimage) as ImageView
        initList(view)
    }

    /**
     * The home item is consumed with no action.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> return true
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun initList(view: View) {
        _listBaseFollow = view.findViewById<View>(R.id.pullableListView) as ListView
        _baseFollowList = ArrayList()
        _adapterBaseFollow = Myadapter()
        _listBaseFollow!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
            // Loads the next page only when the base class allows it and the last row is on
            // screen. With 20 rows, first 12 and visible 8, 12+8 == 20 triggers a load. When 5
            // rows all fit, first is 0, so no load happens.
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if (canLoadMore()) {
                    if (firstVisibleItem != 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                        loadmore()
                    }
                }
            }
        })
        _listBaseFollow!!.adapter = _adapterBaseFollow
        // Posting with zero delay defers the first load until after the current setup call
        // returns, on the handler's looper.
        handler.sendEmptyMessageDelayed(INITDATA, 0)
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Message codes other than INITDATA are ignored.
     */
    internal val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                INITDATA -> {
                    onRefresh()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Clears the refresh spinner for every response, then lets only responses whose error is "0"
     * reach toNotify; other responses are dropped after the error message is shown.
     */
    private fun checkData(data: UserWatchResponse): Boolean {
        // The spinner is cleared here for every response, including ones the filter then drops.
        swipeLayout!!.isRefreshing = false
        return if ("0" == data.error) {
            true
        } else {
            handlerError()
            false
        }
    }

    /**
     * type only selects the empty-list message. Page 1 replaces the list; later pages append to
     * it.
     */
    private fun toNotify(data: UserWatchResponse, type: Int) {
        if (page == 1) {
            // Clearing and notifying before adding drops the old rows even when the new page turns
            // out empty.
            _baseFollowList!!.clear()
            _adapterBaseFollow!!.notifyDataSetChanged()
        }
        // An empty page marks the data as exhausted; the empty view is then updated from the
        // list size.
        if (data.data.users.size == 0) {
            setDatanomore(true)
        }
        _baseFollowList!!.addAll(data.data.users)
        if (emptylayout != null) {
            // The empty layout and its type-specific message show only when the list is empty.
            if (_baseFollowList!!.size == 0) {
                // Example: page 1 returns 0 users, so the list is cleared and nothing is added.
                // The size is 0, the empty layout is shown, swipeLayout is hidden, and the message
                // matches type.
                emptylayout!!.visibility = View.VISIBLE
                swipeLayout!!.visibility = View.GONE
                if (type == TYPE_USER_WATCH) {
                    emptymsg!!.text = "还没有关注..."
                } else if (type == TYPE_WATCH_USER) {
                    emptymsg!!.text = "还没有听众..."
                } else if (type == TYPE_DREAM_FOLLOWS) {
                    emptymsg!!.text = "还没有人关注这个记本"
                } else if (type == TYPE_DREAM_LIKES) {
                    emptymsg!!.text = "还没有人赞过这个记本"
                }
            } else {
                emptylayout!!.visibility = View.GONE
                swipeLayout!!.visibility = View.VISIBLE
            }
        }
        // Needed after addAll so the appended rows are drawn.
        _adapterBaseFollow!!.notifyDataSetChanged()
    }

    /**
     * All four branches share one pipeline: the request runs on a new thread, results come back on
     * the main thread so views can be touched, responses whose error is not "0" are filtered out,
     * and stream errors go to handlerError. page is sent as a string.
     */
    private fun loadData(page: Int) {
        swipeLayout!!.isRefreshing = true
        // The title must exactly equal one of these literals. The user lists pass uid as the
        // subject, and the notebook lists pass dream.
        if ("关注" == title) {
            RestClient.api().userWatch(uid, page.toString(), uid, shell)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { data -> checkData(data) }
                .subscribe({ data -> toNotify(data, TYPE_USER_WATCH) }) { handlerError() }
        } else if ("听众" == title) {
            RestClient.api().watchUser(uid, page.toString(), uid, shell)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { data -> checkData(data) }
                .subscribe({ data -> toNotify(data, TYPE_WATCH_USER) }) { handlerError() }
        } else if ("记本关注" == title) {
            RestClient.api().dreamFollowers(dream, page.toString(), uid, shell)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { data -> checkData(data) }
                .subscribe({ data -> toNotify(data, TYPE_DREAM_FOLLOWS) }) { handlerError() }
        } else if ("记本赞" == title) {
            RestClient.api().dreamLikers(dream, page.toString(), uid, shell)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { data -> checkData(data) }
                .subscribe({ data -> toNotify(data, TYPE_DREAM_LIKES) }) { handlerError() }
        }
    }

    /**
     * The toast shows only while the fragment is attached and marked visible to the user, so
     * hidden pages stop their spinner silently.
     */
    private fun handlerError() {
        swipeLayout!!.isRefreshing = false
        if (activity != null && userVisibleHint) {
            Toast.makeText(activity, getString(R.string.neterror), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * page is read after the base call returns, so any page change made there applies to this
     * request.
     */
    override fun onRefresh() {
        super.onRefresh()
        loadData(page)
    }

    /**
     * Same order as onRefresh: the base class runs first, then the page it leaves is loaded.
     */
    override fun loadmore() {
        super.loadmore()
        loadData(page)

    }

    /**
     * Used only by the follow toggles. Unlike handlerError, it ignores userVisibleHint and does
     * not touch the spinner.
     */
    private fun handleNetError(e: Throwable) {
        e.printStackTrace()
        if (activity != null) {
            Toast.makeText(activity, getString(R.string.neterror), Toast.LENGTH_SHORT).show()
        }
    }

    internal inner class Myadapter : BaseAdapter() {
        override fun getCount(): Int {
            // Returns 0 before initList has created the list.
            return if (_baseFollowList == null) 0 else _baseFollowList!!.size
        }

        override fun getItem(position: Int): UserWatchResponse.Data.User {
            return _baseFollowList!![position]
        }

        override fun getItemId(position: Int): Long {
            // Ids are positions, so they are not stable across reloads.
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            if (position < 0 || _baseFollowList!!.size <= 0) {
                return null
            }
            if (convertView == null) {
                // Inflating with a null parent means the row's root layout parameters are not
                // applied from the list.
                convertView = LayoutInflater.from(activity).inflate(R.layout.cell_list_base_follow, null)
            }
            val headImage = ViewHolder.get(convertView!!, R.id.img_headview) as ImageView
            val nickTxt = ViewHolder.get(convertView, R.id.txt_nick) as TextView
            val followTxt = ViewHolder.get(convertView, R.id.txt_follow) as TextView
            val outLayout = ViewHolder.get(convertView, R.id.outlayout) as RelativeLayout
            // One listener per bind carries the current position for both click targets, so
            // recycled rows are rebound each time.
            val listener = ItemListener(position)
            HeadUtils.load(activity, headImage, uid, getItem(position).uid, R.drawable.nian_head_default, transformation)

            nickTxt.text = getItem(position).user
            // follow is a string flag: "0" draws the unfollowed style and "1" the followed style.
            if ("0" == getItem(position).follow) {
                followTxt.text = "关注"
                followTxt.setTextColor(0xff6cc5ee.toInt())
                followTxt.setBackgroundResource(R.drawable.follow_select)
            } else if ("1" == getItem(position).follow) {
                followTxt.text = "已关注"
                followTxt.setTextColor(0xffffffff.toInt())
                followTxt.setBackgroundResource(R.drawable.follow_selected)
            }
            followTxt.setOnClickListener(listener)
            outLayout.setOnClickListener(listener)

            return convertView
        }

        inner class ItemListener(var position: Int) : View.OnClickListener {

            override fun onClick(v: View) {
                when (v.id) {
                    // Opens the profile of the user at the stored position, passing that user's
                    // uid under "uid".
                    R.id.img_headview, R.id.outlayout -> {
                        val personalIntent = Intent(activity, PersonalActivity::class.java)
                        personalIntent.putExtra("uid", _baseFollowList!![position].uid)
                        startActivity(personalIntent)
                    }
                    R.id.txt_follow -> {
                        val tv_follow = v as TextView
                        // The flag and the button change at once, before the request returns; a
                        // failed request restores the flag, redraws the list and shows a toast.
                        val user = _baseFollowList!![position]
                        // "1" means already following, so the click sends an unfollow and shows
                        // the "关注" style at once.
                        if ("1" == _baseFollowList!![position].follow) {
                            _baseFollowList!![position].follow = "0"
                            tv_follow.text = "关注"
                            tv_follow.setTextColor(0xff6cc5ee.toInt())
                            tv_follow.setBackgroundResource(R.drawable.follow_select)
                            RestClient.api().UnfollowUser(_baseFollowList!![position].uid, uid, shell)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ }) { e ->
                                    user.follow = "1"
                                    // Redrawing restores the button text and colors to match the
                                    // restored flag.
                                    notifyDataSetChanged()
                                    handleNetError(e)
                                }
                        } else if ("0" == _baseFollowList!![position].follow) {
                            // "0" means not following, so the click sends a follow. A failure sets
                            // the flag back to "0".
                            _baseFollowList!![position].follow = "1"
                            tv_follow.text = "已关注"
                            tv_follow.setTextColor(0xffffffff.toInt())
                            tv_follow.setBackgroundResource(R.drawable.follow_selected)
                            RestClient.api().followUser(_baseFollowList!![position].uid, uid, shell)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ }, { e ->
                                    user.follow = "0"
                                    notifyDataSetChanged()
                                    handleNetError(e)
                                })
                        }
                    }
                }
            }
        }

        /**
         * Only delegates to BaseAdapter. It is called from the failure callbacks to redraw rows.
         */
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
        }
    }

    companion object {
        val KEY_TITLE = "title"
        val KEY_DREAM = "dream"
        /**
         * Message code read by handler to start the first load.
         */
        val INITDATA = 0x133
        /**
         * Type codes passed from loadData to toNotify. They only choose the empty-list message.
         */
        val TYPE_USER_WATCH = 1
        val TYPE_WATCH_USER = 2
        val TYPE_DREAM_LIKES = 3
        val TYPE_DREAM_FOLLOWS = 4

        /**
         * For the user lists. Titles that read dream need the two-argument factory, or the dream
         * getter throws.
         */
        fun newInstance(title: String): UsersF {
            val arguments = Bundle()
            arguments.putString(KEY_TITLE, title)
            val fragment = UsersF()
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Stores both the title and the notebook id the notebook branches of loadData send to the
         * server.
         */
        fun newInstance(title: String, dream: String): UsersF {
            val arguments = Bundle()
            arguments.putString(KEY_TITLE, title)
            arguments.putString(KEY_DREAM, dream)
            val fragment = UsersF()
            fragment.arguments = arguments
            return fragment
        }
    }

}
