/*
 * Shows a paged, pull-to-refresh list of users with a follow toggle on each row, and picks its
 * endpoint from the "title" extra: "关注" loads userWatch and "听众" loads watchUser, both for the
 * "uid" extra. onCreate calls initList, which queues an INITDATA message so that onRefresh runs
 * once the list and adapter exist. onRefresh and onLoadMore call a load method with page++, and
 * each reply passes checkData before toNotify appends its users and redraws. The scroll listener,
 * loaders and error handlers share the dataloading and datanomore flags and the page counter, all
 * on the main thread where replies are observed.
 */
package so.nian.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.UserWatchResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ext.ExtsKt;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.util.AppBarUtil;
import so.nian.util.HeadUtils;
import so.nian.util.UmengUtils;
import so.nian.util.ViewHolder;

public class BaseFollowActivity extends BaseImplActivity implements SwipeRefreshLayout.OnRefreshListener {
    private Myadapter _adapterBaseFollow;
    private ArrayList<UserWatchResponse.Data.User> _baseFollowList;
    private ListView _listBaseFollow;
    /**
     * Static, so it outlives this activity. It becomes true after an unfollow is applied and false
     * after a follow, and a failed request flips it back.
     */
    public static boolean FOLLOW_STATE = false;
    private SwipeRefreshLayout swipeLayout;
    private String title;
    private Toolbar toolbar;
    private String uid;
    private LinearLayout emptylayout;
    private TextView emptymsg;
    private ImageView emptyimage;
    /**
     * Built once from Glide's bitmap pool and shared by every row's avatar load to crop it to a
     * circle.
     */
    private Transformation<Bitmap> transformation;
    /**
     * Passed to toNotify only to pick the empty-list message: 1 for the userWatch list, 2 for the
     * watchUser list.
     */
    private int TYPE_USER_WATCH = 1;
    private int TYPE_WATCH_USER = 2;
    /**
     * Per instance, so each open list keeps its own page counter; onRefresh always resets it to 1
     * before loading.
     */
    private int page = 0;
    private static final int INITDATA = 307;
    /**
     * True from the moment a request starts until checkData or an error handler clears it.
     * onScroll checks it so that one reply is awaited before the next page is requested.
     */
    private boolean dataloading = false;
    /**
     * Set when a page comes back with no users, which stops onLoadMore; only onRefresh clears it.
     */
    private boolean datanomore = false;
    /**
     * Bound to the main Looper because the activity is created there, so INITDATA runs onRefresh
     * on the UI thread after onCreate has returned.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INITDATA:
                    onRefresh();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followa);
        ExtsKt.enableSwipeBack(this);
        ExtsKt.setStatusBarColor(this);
        Intent intent = getIntent();
        // title is both the toolbar text and the switch between the two endpoints in onRefresh and
        // onLoadMore.
        title = intent.getStringExtra("title");
        uid = intent.getStringExtra("uid");
        transformation = new CropCircleTransformation(Glide.get(this).getBitmapPool());

        AppBarUtil.initAppBar(BaseFollowActivity.this, title);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(BaseFollowActivity.this.getResources()
                .getColor(R.color.accent));
        emptylayout = (LinearLayout) this.findViewById(R.id.emptylayout);
        emptymsg = (TextView) this.findViewById(R.id.emptymsg);
        emptyimage = (ImageView) this.findViewById(R.id.emptyimage);

        initList();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes through onBackPressed so that its analytics click is recorded too.
        boolean goBack = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                goBack = true;
                break;
        }
        if (goBack)
            return true;
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    private class Myadapter extends BaseAdapter {

        public Myadapter() {
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vh;
            if (position >= 0 && _baseFollowList.size() > 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(BaseFollowActivity.this).inflate(
                            R.layout.cell_list_base_follow, null);
                }
                ImageView headImage = ViewHolder.get(convertView, R.id.img_headview);
                TextView nickTxt = ViewHolder.get(convertView, R.id.txt_nick);
                TextView followTxt = ViewHolder.get(convertView, R.id.txt_follow);
                RelativeLayout outLayout=ViewHolder.get(convertView,R.id.outlayout);

                // A new listener is made on each bind; it captures this row's position and serves
                // both the follow text and the whole row.
                ItemListener listener = new ItemListener(position);
                UserWatchResponse.Data.User info = getItem(position);
                HeadUtils.load(BaseFollowActivity.this, headImage, getUid(), getItem(position).uid, R.drawable.nian_head_default, transformation);
                nickTxt.setText(info.user);
                // follow is a string flag: "0" gets the unfollowed style and "1" the followed
                // style.
                if ("0".equals(info.follow)) {
                    followTxt.setText("关注");
                    followTxt.setTextColor(0xff6cc5ee);
                    followTxt.setBackgroundResource(R.drawable.follow_select);

                } else if ("1".equals(info.follow)) {
                    followTxt.setText("已关注");
                    followTxt.setTextColor(0xffffffff);
                    followTxt.setBackgroundResource(R.drawable.follow_selected);
                }
                followTxt.setOnClickListener(listener);
                outLayout.setOnClickListener(listener);
                vh = convertView;
            } else {
                vh = null;
            }
            return vh;

        }

        /**
         * Uses the position captured at bind time, so it indexes _baseFollowList as it stood when
         * the row was drawn.
         */
        class ItemListener implements View.OnClickListener {
            int position;

            public ItemListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.img_headview:
                    case R.id.outlayout:
                        Intent personalIntent = new Intent(BaseFollowActivity.this, PersonalActivity.class);
                        personalIntent.putExtra("uid", _baseFollowList.get(position).uid);
                        BaseFollowActivity.this.startActivity(personalIntent);
                        break;
                    case R.id.txt_follow:
                        TextView tv = (TextView) v;
                        // Kept as a final reference so the error callbacks roll back this same
                        // object even if the list is cleared or refilled while the request runs.
                        final UserWatchResponse.Data.User user = _baseFollowList.get(position);
                        // The row and the list item change before the request returns, and a
                        // request that fails on the network rolls them back.
                        if ("1".equals(_baseFollowList.get(position).follow)) {
                            _baseFollowList.get(position).follow = "0";
                            tv.setText("关注");
                            tv.setTextColor(0xff6cc5ee);
                            tv.setBackgroundResource(R.drawable.follow_select);
                            FOLLOW_STATE = true;
                            RestClient.api().UnfollowUser(_baseFollowList.get(position).uid, getUid(), getShell())
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            result -> {
                                            },
                                            e -> {
                                                // The TextView was changed directly above, so the
                                                // rollback restores "1" on the user and asks the
                                                // adapter to redraw the row from it.
                                                user.follow = "1";
                                                FOLLOW_STATE = false;
                                                _adapterBaseFollow.notifyDataSetChanged();
                                                handleNetError(e);
                                            }
                                    );

                        } else if ("0".equals(_baseFollowList.get(position).follow)) {
                            _baseFollowList.get(position).follow = "1";
                            tv.setText("已关注");
                            tv.setTextColor(0xffffffff);
                            tv.setBackgroundResource(R.drawable.follow_selected);
                            FOLLOW_STATE = false;
                            RestClient.api().followUser(_baseFollowList.get(position).uid, getUid(), getShell())
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            result -> {
                                            },
                                            e -> {
                                                // The same rollback for a failed follow: the user
                                                // returns to "0" and FOLLOW_STATE to true.
                                                user.follow = "0";
                                                FOLLOW_STATE = true;
                                                _adapterBaseFollow.notifyDataSetChanged();
                                                handleNetError(e);
                                            }
                                    );
                        }
                        break;
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public UserWatchResponse.Data.User getItem(int position) {
            return _baseFollowList.get(position);
        }

        @Override
        public int getCount() {
            return _baseFollowList == null ? 0 : _baseFollowList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private void initList() {
        // Posted before the list exists but handled later on the main queue, by which time the
        // lines below have built the list and adapter that onRefresh needs.
        handler.sendEmptyMessageDelayed(INITDATA, 0);
        _listBaseFollow = (ListView) findViewById(R.id.pullableListView);
        _baseFollowList = new ArrayList<>();
        _adapterBaseFollow = new Myadapter();
        _listBaseFollow.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!dataloading) {
                    // Loads the next page when the last item is visible, but only if the top item
                    // is not the first visible one. For example, 5 users all on screen give first
                    // 0, visible 5, total 5, so a list that already fits sends no request.
                    if (firstVisibleItem != 0
                            && firstVisibleItem + visibleItemCount == totalItemCount) {
                        onLoadMore();
                    }
                }
            }
        });
        _listBaseFollow.setAdapter(_adapterBaseFollow);
    }

    /**
     * Used as an Rx filter. It ends the loading state for every reply, and a reply whose error is
     * not "0" shows a toast and returns false, so toNotify never sees it.
     */
    private boolean checkData(UserWatchResponse data) {
        swipeLayout.setRefreshing(false);
        dataloading = false;
        boolean result = "0".equals(data.error);
        if (!result) {
            Toast.makeText(BaseFollowActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    private void toNotify(UserWatchResponse data, int type) {

        // page is 2 right after a refresh loaded the first page
        if (page == 2) {
            // Old rows are replaced only here, so the list stays visible during a refresh until
            // the first page arrives.
            _baseFollowList.clear();
            _adapterBaseFollow.notifyDataSetChanged();
        }

        // An empty page marks the end. For example, after pages 1 and 2 load, a page 3 with no
        // users sets datanomore and onLoadMore stops requesting.
        if (data.data.users.size() < 1) {
            datanomore = true;
        }
        _baseFollowList.addAll(data.data.users);
        // When the combined list is empty, the empty layout replaces the refresh container, and
        // its text depends on type.
        if (emptylayout != null) {
            if (_baseFollowList.size() == 0) {
                emptylayout.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
                if (type == TYPE_USER_WATCH) {
                    emptymsg.setText("还没有关注...");
                } else if (type == TYPE_WATCH_USER) {
                    emptymsg.setText("还没有听众...");
                }
            } else {
                emptylayout.setVisibility(View.GONE);
                swipeLayout.setVisibility(View.VISIBLE);
            }
        }

        _adapterBaseFollow.notifyDataSetChanged();


    }

    /**
     * Fetches one page of the userWatch list; the page number is sent as a string.
     */
    private void followedLoadData(int page) {
        swipeLayout.setRefreshing(true);
        dataloading = true;
        RestClient.api().userWatch(uid, page + "", getUid(), getShell())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data ->
                        {
                            return checkData(data);
                        }
                )
                .subscribe((data) -> {
                            toNotify(data, TYPE_USER_WATCH);
                        }
                        , (e) -> {
                            // handleError resets the loading state like handleNetError but does
                            // not print the stack trace.
                            handleError(e);
                        });
    }

    private void handleError(Throwable e) {
        swipeLayout.setRefreshing(false);
        dataloading = false;
        Toast.makeText(BaseFollowActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same flow as followedLoadData, but against watchUser, and replies are tagged
     * TYPE_WATCH_USER.
     */
    private void followLoadData(int page) {
        swipeLayout.setRefreshing(true);
        dataloading = true;
        RestClient.api().watchUser(uid, page + "", getUid(), getShell())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data ->
                        {
                            return checkData(data);
                        }
                )
                .subscribe((data) -> {
                            toNotify(data, TYPE_WATCH_USER);
                        }
                        , (e) -> {
                            handleNetError(e);
                        });
    }

    /**
     * Clears the spinner and the loading flag so that pull-to-refresh and scroll paging can start
     * a new request.
     */
    private void handleNetError(Throwable e) {
        e.printStackTrace();
        swipeLayout.setRefreshing(false);
        dataloading = false;
        Toast.makeText(BaseFollowActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRefresh() {
        // Restarting at 1 and passing page++ sends page 1 and leaves page at 2, the value toNotify
        // looks for to clear old rows. A title other than the two below loads nothing.
        page = 1;
        if ("关注".equals(title)) {
            followedLoadData(page++);
        } else if ("听众".equals(title)) {
            followLoadData(page++);
        }
        // Cleared after the request is issued. The reply is delivered later on the main thread, so
        // an empty first page can still set it again.
        datanomore = false;

    }

    /**
     * Sends the current page and advances it: with page 3 it requests 3 and leaves 4. Does nothing
     * once datanomore is set.
     */
    private void onLoadMore() {
        if (!datanomore) {
            if ("关注".equals(title)) {
                followedLoadData(page++);
            } else if ("听众".equals(title)) {
                followLoadData(page++);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Records the named analytics click before the normal back handling finishes the activity.
        UmengUtils.click(this, "follower_maina");
        super.onBackPressed();
    }
}
