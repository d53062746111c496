/*
 * Lists the members of one dream, identified by the dream extra, in a paged, pull-to-refresh list.
 * The first refresh is posted through a Handler 500 ms after setup. Each refresh or load-more
 * calls followedLoadData, which fetches one page off the main thread. On success, toNotify appends
 * the rows, clearing them first on page 1, and toggles an empty view. Row 0 is shown as the
 * dream's owner and also decides whether the screen's invite menu item is visible. When the viewer
 * opened the screen as owner, other rows offer a remove action that deletes the member on the
 * server and then locally.
 */
package so.nian.views.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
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
import so.nian.android.datareponse.DreamUsersResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ext.ExtsKt;
import so.nian.android.model.BaseResponse;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.android.ui.PersonalActivity;
import so.nian.model.DreamUser;
import so.nian.util.AppBarUtil;
import so.nian.util.HeadUtils;
import so.nian.util.Router;
import so.nian.util.UmengUtils;
import so.nian.util.ViewHolder;

public class DreamUsersA extends BaseImplActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * These are the values of the come4 extra. Only COME4_ME (1) sets isSelf, which enables the
     * per-member remove menu.
     */
    public static final int COME4_ME = 1;
    public static final int COME4_NOT_ME = 0;

    private ArrayList<DreamUser> list;
    private String title;
    private Myadapter adapter;
    /**
     * These select the empty-list message in toNotify. followedLoadData always passes
     * TYPE_USER_WATCH.
     */
    private int TYPE_USER_WATCH = 1;
    private int TYPE_WATCH_USER = 2;
    private ListView _listBaseFollow;
    /**
     * Holds the next page number to request, per instance. onRefresh resets it to 1, and each
     * request post-increments it.
     */
    private int page = 0;
    private String dreamID;
    /**
     * dataloading blocks scroll-triggered loads while a request is in flight. datanomore stops
     * onLoadMore after an empty page until the next refresh.
     */
    private boolean dataloading = false;
    private boolean datanomore = false;
    private boolean isSelf;
    private SwipeRefreshLayout swipeLayout;
    private LinearLayout emptylayout;
    private TextView emptymsg;
    /**
     * Read from the enjoin extra. A value of 1 keeps the toolbar invite item visible even when the
     * viewer is not the owner.
     */
    private int enjoinType;
    private static final int INITDATA = 307;
    /**
     * Created in onCreate, so it delivers INITDATA on the main thread and the delayed first
     * refresh can touch views.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int msgCode = msg.what;
            switch (msgCode) {
                case INITDATA:
                    onRefresh();
                    break;
                default:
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
        title = intent.getStringExtra("title");
        dreamID = intent.getStringExtra("dream");
        // Compares against COME4_ME's value 1; a missing extra defaults to COME4_NOT_ME, giving
        // false.
        isSelf = intent.getIntExtra("come4", COME4_NOT_ME) == 1;
        enjoinType = intent.getIntExtra("enjoin", 0);

        AppBarUtil.initAppBar(this, "成员");

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.accent));
        emptylayout = (LinearLayout) findViewById(R.id.emptylayout);
        emptymsg = (TextView) findViewById(R.id.emptymsg);
        initList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dreamusersa, menu);
        // The invite item starts hidden. getView for row 0 shows it when the viewer owns the dream
        // or enjoinType is 1.
        menu.findItem(R.id.menu_dreamstep_mydream_invate).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_dreamstep_mydream_invate:
                // Because the case falls through, the returned value comes from the superclass
                // rather than being forced to true.
                Router.toDreamInviteA(this, dreamID);
                // falls through to the default handling
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void initList(){
        // Queued before the list and adapter are set up, but the 500 ms delay means onRefresh runs
        // only after initList has finished.
        handler.sendEmptyMessageDelayed(INITDATA, 500);
        _listBaseFollow = (ListView) findViewById(R.id.pullableListView);
        this.list = new ArrayList<>();
        this.adapter = new Myadapter();
        _listBaseFollow.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (dataloading) {
                    return;
                }
                // The firstVisibleItem != 0 check keeps a list that fits on one screen from
                // paging. Otherwise, reaching the last row loads more. Example: 20 items, first
                // visible 12, 8 visible gives 12 + 8 == 20, which triggers onLoadMore.
                if (firstVisibleItem != 0 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
                    onLoadMore();
                }
            }
        });
        _listBaseFollow.setAdapter(adapter);
    }

    private boolean checkData(DreamUsersResponse data){
        // Runs for every response before the filter decides. So the spinner and dataloading are
        // reset even when error is not "0" and toNotify is skipped.
        swipeLayout.setRefreshing(false);
        dataloading = false;
        return "0".equals(data.error);
    }

    private void toNotify(DreamUsersResponse data, int type) {
        // page has already moved past the requested number. A value of 2 means this response is
        // for page 1, a refresh, so the old rows are dropped first.
        if (page == 2){
            list.clear();
            adapter.notifyDataSetChanged();
        }

        // An empty page marks the end. Later scroll loads are skipped until onRefresh clears
        // datanomore.
        if (data.data.size() < 1) {
            datanomore = true;
        }

        list.addAll(data.data);

        if (null != emptylayout){
            // When there are no rows, the empty layout replaces the refresh container. Which
            // message it shows depends on type.
            if (list.size() == 0){
                emptylayout.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
                if (type == TYPE_USER_WATCH){
                    emptymsg.setText("还没有关注...");
                } else if (type == TYPE_WATCH_USER){
                    emptymsg.setText("还没有听众...");
                }
            } else {
                emptylayout.setVisibility(View.GONE);
                swipeLayout.setVisibility(View.VISIBLE);
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void followedLoadData(int page){
        // Sets dataloading before subscribing so the scroll listener cannot start a second
        // request. checkData or handleError clears it.
        swipeLayout.setRefreshing(true);
        dataloading = true;
        // The call runs on a new thread and delivers on the main thread, where checkData and
        // toNotify touch views.
        RestClient.api()
                .dreamUsers(dreamID, page + "", getUid(), getShell())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> checkData(data))
                .subscribe(data -> toNotify(data, TYPE_USER_WATCH),
                        e -> handleError(e));
    }

    /**
     * Clears the loading state so scrolling or refreshing can try again, then shows the network
     * error toast.
     */
    private void handleError(Throwable e){
        swipeLayout.setRefreshing(false);
        dataloading = false;
        Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRefresh() {
        // Trace: page is set to 1, page 1 is requested, and page becomes 2. The next onLoadMore
        // asks for page 2 and leaves page at 3.
        page = 1;
        followedLoadData(page++);
        // Reset so paging resumes after an earlier empty page.
        datanomore = false;
    }

    private void onLoadMore() {
        if (!datanomore){
            followedLoadData(page++);
        }
    }

    private class Myadapter extends BaseAdapter {

        /**
         * One circular-crop transformation, built from Glide's bitmap pool, is shared by every
         * row.
         */
        private Transformation<Bitmap> transformationc = new CropCircleTransformation(Glide.get(DreamUsersA.this).getBitmapPool());

        public Myadapter() {
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Returns no view for a negative position or an empty list.
            if (position < 0 || list.size() <= 0) {
                return null;
            }
            // A recycled row is reused as is, so everything set below must be reset for the new
            // position.
            if (null == convertView) {
                convertView = LayoutInflater.from(DreamUsersA.this).inflate(R.layout.list_item_dreamusers, null);
            }
            ImageView img = ViewHolder.get(convertView, R.id.img_headview);
            TextView name = ViewHolder.get(convertView, R.id.txt_nick);
            TextView followTxt = ViewHolder.get(convertView, R.id.txt_follow);
            RelativeLayout outLayout = ViewHolder.get(convertView, R.id.outlayout);
            Toolbar tb = ViewHolder.get(convertView, R.id.itemtb);
            DreamUser user = getItem(position);

            // Loads the avatar for this row's uid with a circular crop, falling back to the
            // default head drawable.
            HeadUtils.load(DreamUsersA.this, img, getUid(), getItem(position).getUid(), R.drawable.nian_head_default, transformationc);
            name.setText(user.getName());
            // Row 0 is treated as the dream's owner. It gets the owner label and an empty item
            // menu, and it sets the screen toolbar's invite item.
            if (position == 0){
                tb.getMenu().clear();
                tb.inflateMenu(R.menu.dreamusersitemnull);
                followTxt.setText("记本主");
                // The invite item is hidden when the viewer is not this user and enjoinType is not
                // 1, and shown otherwise. The null checks cover a toolbar menu that holds no such
                // item.
                if (!getUid().equals(user.getUid()) && enjoinType != 1){
                    if (((Toolbar)findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_mydream_invate) != null) {
                        ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_mydream_invate).setVisible(false);
                    }
                } else {
                    if (((Toolbar)findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_mydream_invate) != null) {
                        ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_mydream_invate).setVisible(true);
                    }
                }
            } else {
                followTxt.setText("");
                // Cleared first because a recycled row may still carry a menu from its previous
                // position.
                tb.getMenu().clear();
                // Only a viewer who came as the owner gets the remove action on other members.
                if (isSelf) {
                    tb.inflateMenu(R.menu.dreamusersitem);
                    tb.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            boolean result = false;
                            switch (menuItem.getItemId()) {
                                case R.id.menu_remove:
                                    result = true;
                                    // Sends the removal for the member at the position captured
                                    // when this row was bound. On success, toNotifyRemove deletes
                                    // that same index.
                                    RestClient.api()
                                            .removeDreamUsers(dreamID, getItem(position).getUid(), getUid(), getShell())
                                            .subscribeOn(Schedulers.newThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(data -> toNotifyRemove(data, position),
                                                    e -> handleError(e));
                                    break;
                            }
                            return result;
                        }
                    });
                } else {
                    tb.inflateMenu(R.menu.dreamusersitemnull);
                }
            }

            // A new listener on each bind ties clicks to the row's current position, even when the
            // view is recycled.
            ItemListener listener = new ItemListener(position);
            img.setOnClickListener(listener);
            followTxt.setOnClickListener(listener);
            outLayout.setOnClickListener(listener);
            tb.setOnClickListener(listener);

            return convertView;
        }

        @Override
        public int getCount() {
            // Reports 0 when the list is null.
            return list == null ? 0 : list.size();
        }

        @Override
        public DreamUser getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        class ItemListener implements View.OnClickListener {
            int position;

            public ItemListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                Intent intent;
                // Only the row layout, avatar and item toolbar open the member's profile.
                // txt_follow also gets this listener but matches no case, so its clicks do
                // nothing.
                switch (v.getId()) {
                    case R.id.outlayout:
                    case R.id.img_headview:
                    case R.id.itemtb:
                        intent = new Intent(DreamUsersA.this, PersonalActivity.class);
                        intent.putExtra("uid", list.get(position).getUid());
                        startActivity(intent);
                        break;
                }

            }
        }

    }

    private void toNotifyRemove(BaseResponse data, int position){
        // The row is dropped locally only when the response exists and its error is "0". Otherwise
        // the list is left unchanged.
        if (data != null && "0".equals(data.getError())){
            list.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Records a click event named follower_maina through UmengUtils before the normal back
        // handling closes the screen.
        UmengUtils.click(this, "follower_maina");
        super.onBackPressed();
    }
}
