/*
 * Shows user search results as a paged list. A broadcast carrying a keyword stores it, asks a
 * main-thread handler to call onRefresh, and scrolls to the top. onRefresh resets to page 1, and
 * putData requests that page from the REST client. The callback replaces the list on page 1 and
 * appends on later pages, and scrolling near the end calls loadmore for the next page. The adapter
 * reads the shared list to choose between result rows and one empty-result row. The receiver is
 * registered when the view is created and unregistered in onDestroy.
 */
package so.nian.android.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.UserSearchResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ui.PersonalActivity;
import so.nian.util.HeadUtils;
import so.nian.util.LoadMoreUtils;
import so.nian.views.fragments.BaseRefreshF;
import so.nian.views.viewholders.ViewHolderNull;

public class SearchUserF extends BaseRefreshF {

    /**
     * View types returned by getItemViewType: TAB_FOLLOW is for a result row and TAB_NULL for the
     * single empty-result row. onCreateViewHolder switches on the same two values.
     */
    private static final int TAB_FOLLOW = 1;
    private static final int TAB_NULL = 4;

    private LinearLayoutManager mLayoutManager;
    private SimpleStringRecyclerViewAdapter adapter;

    /**
     * Shared result list, null until the first successful response, and while null getItemCount
     * reports 0. Page 1 replaces the reference with the response's own list, later pages append to
     * it, and the follow buttons change its entries in place.
     */
    private List<UserSearchResponse.Data.User> list;
    private RecyclerView recyclerView;
    /**
     * Current search term, set only by the broadcast receiver. putData drops any response whose
     * captured term no longer matches it.
     */
    private String keyword;

    /**
     * Registered receiver, or null; killBR checks this so it never unregisters the same receiver
     * twice.
     */
    private BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.searchlist, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // No search runs here; the first request starts only when a keyword arrives through the
        // receiver registered next.
        initData();
        initBR();

        setupRecyclerView(view);

    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        // The constructor uses only the fragment, to reach Glide's bitmap pool for the circular
        // avatar crop.
        adapter = new SimpleStringRecyclerViewAdapter(this,
                ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                        .getWidth()
                        );
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 监听上拉加载更多
                if (canLoadMore()
                        && LoadMoreUtils.needMore(mLayoutManager.findLastVisibleItemPosition(), list.size())) {
                    loadmore();
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        killBR();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Going back to page 1 makes the response replace the list instead of appending to it.
        setPage(1);
        putData(keyword, getPage());
    }

    @Override
    public void loadmore() {
        super.loadmore();
        // Requests whatever page the base class reports after its own load-more step, for the same
        // keyword.
        putData(keyword, getPage());

    }

    private void initData() {
    }

    /**
     * Turns on the loading state and requests one page of users. Both keyword and page are
     * captured, so the callback can spot a stale reply and pick between replace and append.
     * Example: a search for one term, then a second before the first returns; the first reply's
     * keyword no longer equals the field, so it returns early. That reply leaves the loading state
     * to the newer request.
     */
    private void putData(final String keyword, final int page) {
        loadingData(true);
        RestClient.api()
                .userSearchResponse(keyword, page + "", getUid(), getShell(), new retrofit.Callback<UserSearchResponse>() {

                    @Override
                    public void success(UserSearchResponse dataResponse, Response response) {
                        if (!TextUtils.equals(keyword, SearchUserF.this.keyword)) {
                            return;
                        }
                        loadingData(false);
                        if (dataResponse.data != null) {
                            // A missing or empty users array marks the end of results, so
                            // scrolling stops asking for more.
                            if (dataResponse.data.users == null || dataResponse.data.users.size() < 1) {
                                setDatanomore(true);
                            }
                            if (dataResponse.data.users != null) {
                                // Page 1 keeps the response's list object itself, so a new search
                                // drops all earlier results. Later pages add onto that same
                                // object.
                                if (page == 1) {
                                    list = dataResponse.data.users;
                                } else {
                                    list.addAll(dataResponse.data.users);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // The loading flag is always cleared, but the toast shows only while the
                        // fragment is attached and visible to the user.
                        loadingData(false);
                        if (getActivity() != null && getUserVisibleHint()) {
                            Toast.makeText(getActivity(), getString(R.string.neterror), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
    }

    /**
     * Error path for the follow and unfollow requests; it prints the trace and toasts only while
     * attached to an activity.
     */
    private void handleNetError(Throwable e) {
        e.printStackTrace();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adapter over the outer fragment's list with no data of its own. After list changes,
     * notifyDataSetChanged is what makes the rows match it.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Transformation<Bitmap> transformationc;

        public SimpleStringRecyclerViewAdapter(Fragment f, int width) {
            // One circular crop is built per adapter and reused for every avatar load.
            transformationc = new CropCircleTransformation(Glide.get(f.getActivity()).getBitmapPool());
        }

        public class ViewHolderItem extends RecyclerView.ViewHolder {
            public final ImageView headImage;
            public final TextView nickTxt;
            public final TextView followTxt;
            public final RelativeLayout outlayout;

            public ViewHolderItem(View view) {
                super(view);
                this.headImage = (ImageView) view.findViewById(R.id.img_headview);
                this.nickTxt = (TextView) view.findViewById(R.id.txt_nick);
                this.followTxt = (TextView) view.findViewById(R.id.txt_follow);
                this.outlayout = (RelativeLayout) view.findViewById(R.id.outlayout);

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // A viewType other than the two constants leaves this null.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case TAB_FOLLOW:
                    holder = new ViewHolderItem(LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.cell_list_base_follow_gbwhite, parent, false));
                    break;
                case TAB_NULL:
                    holder = new ViewHolderNull(LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.cell_list_null, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // In the empty case getItemCount gives exactly one row, bound to the null holder. A
            // fixed message and a hidden button replace that layout's defaults.
            if (getFollowEmpty()) {
                ((ViewHolderNull) holder).msg.setText("没有人叫这个名字...\n所以你只搜到了这只鬼");
                ((ViewHolderNull) holder).btn.setVisibility(View.GONE);
            } else {
                final UserSearchResponse.Data.User info = (UserSearchResponse.Data.User) getValueAt(position);
                ViewHolderItem hold = (ViewHolderItem) holder;

                HeadUtils.load(getActivity(), hold.headImage, getUid(), info.uid, R.drawable.nian_head_default,
                        this.transformationc);

                hold.nickTxt.setText(info.user);

                // follow is a string flag: "0" is not followed and "1" is followed. Any other
                // value leaves the text and style the recycled view already had.
                if ("0".equals(info.follow)) {
                    hold.followTxt.setText("关注");
                    hold.followTxt.setTextColor(0xff6cc5ee);
                    hold.followTxt.setBackgroundResource(R.drawable.follow_select);
                } else if ("1".equals(info.follow)) {
                    hold.followTxt.setText("已关注");
                    hold.followTxt.setTextColor(0xFFFFFFFF);
                    hold.followTxt.setBackgroundResource(R.drawable.follow_selected);
                }

                // A new listener per bind captures this row's position. All three views share it,
                // and onClick tells them apart by view id.
                ItemListener listener = new ItemListener(position);
                hold.headImage.setOnClickListener(listener);
                hold.followTxt.setOnClickListener(listener);
                hold.outlayout.setOnClickListener(listener);

            }
        }

        @Override
        public int getItemCount() {
            // A null list (nothing loaded) shows no rows, an empty list shows one placeholder row,
            // and otherwise there is one row per user. Example: the first page comes back empty,
            // so count is 1 and getItemViewType gives TAB_NULL for position 0.
            if (getFollowNull()) {
                return 0;

            }
            if (getFollowEmpty()) {
                return 1;
            }
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets the same type, because the empty state has only one row.
            if (getFollowEmpty()) {
                return TAB_NULL;
            }
            return TAB_FOLLOW;
        }

        private boolean getFollowNull() {
            return list == null;
        }

        private boolean getFollowEmpty() {

            return list.size() == 0;
        }

        public Object getValueAt(int position) {
            return list.get(position);
        }

    }

    /**
     * Click handler for one result row, tied to the position captured at bind time.
     */
    class ItemListener implements View.OnClickListener {
        int position;

        public ItemListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the avatar or the whole row opens the profile screen with the user's uid
                // as the "uid" extra.
                case R.id.img_headview:
                case R.id.outlayout:
                    Intent mIntent = new Intent(getActivity(), PersonalActivity.class);
                    mIntent.putExtra("uid", list.get(position).uid);
                    startActivity(mIntent);
                    break;
                case R.id.txt_follow:
                    TextView tv = (TextView) v;
                    // Kept in a local so the error lambdas roll back this same entry, even if a
                    // new search has since replaced list.
                    final UserSearchResponse.Data.User user = list.get(position);
                    // The UI and the list entry flip before the request is sent, so the change
                    // shows at once. A failed request rolls the local state back and shows a toast.
                    if ("1".equals(list.get(position).follow)) {
                        list.get(position).follow = "0";
                        tv.setText("关注");
                        tv.setTextColor(0xff6cc5ee);
                        tv.setBackgroundResource(R.drawable.follow_select);
                        // The request is subscribed on a new thread and observed on the main
                        // thread, so the error lambda may touch the adapter. Success needs no
                        // action because the state was already flipped.
                        RestClient.api()
                                .UnfollowUser(list.get(position).uid, getUid(), getShell())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                }, e -> {
                                    user.follow = "1";
                                    adapter.notifyDataSetChanged();
                                    handleNetError(e);
                                });
                    } else if ("0".equals(list.get(position).follow)) {
                        list.get(position).follow = "1";
                        tv.setText("已关注");
                        tv.setTextColor(0xFFFFFFFF);
                        tv.setBackgroundResource(R.drawable.follow_selected);
                        RestClient.api()
                                .followUser(list.get(position).uid, getUid(), getShell())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                }, e -> {
                                    user.follow = "0";
                                    adapter.notifyDataSetChanged();
                                    handleNetError(e);
                                });
                    }
                    // Rebinds all rows from the updated entry, after the direct text change above
                    // has already shown the new state.
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Message code for the handler; it acts on no other value.
     */
    private static final int INITDATA = 0x127;

    /**
     * Handler bound to the looper of the thread that builds the fragment. The receiver posts
     * INITDATA here, so onRefresh runs from the message queue instead of inside onReceive.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case INITDATA:
                    onRefresh();
                    break;
            }
        }

    };

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The keyword is stored before the refresh, so putData and its stale-reply check both
            // see the new term.
            keyword = intent.getStringExtra("keyword");
            handler.sendEmptyMessage(INITDATA);
            // Returns to the top so the new first page is shown from its start.
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Any earlier receiver is unregistered first, so a repeated onViewCreated does not leave two
     * registered.
     */
    private void initBR() {
        killBR();
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("nian.so.android.broadcastreceiver.searchupdate");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    private void killBR() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            // Clearing the field after unregistering makes repeated calls, such as from onDestroy,
            // harmless.
            receiver = null;
        }
    }
}
