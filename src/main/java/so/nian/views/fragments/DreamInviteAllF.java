/*
 * Shows a two-section list of users who can be invited to a dream, and sends an invite when a
 * row's button is tapped. The dream id comes from the hosting activity's intent. A search keyword
 * arrives by broadcast: the receiver stores it and posts a message whose handler calls onRefresh.
 * Scrolling to the last row loads the next page through the paging state kept by BaseRefreshF.
 * Each response fills or extends two lists, local and all, which the adapter shows back to back by
 * mapping positions below the local count into the first list and the rest into the second.
 */
package so.nian.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.DreamInviteSearchAllResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.model.DreamUser;
import so.nian.util.ErrorHelper;
import so.nian.util.HeadUtils;
import so.nian.util.Router;
import so.nian.views.viewholders.ViewHolderInvite;

/**
 * 选择好友
 */
public class DreamInviteAllF extends BaseRefreshF {
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyRecyclerViewAdapter adapter;
    /**
     * Local matches, shown first. This list is replaced on each page-one response and left
     * untouched by later pages.
     */
    private ArrayList<DreamUser> list;
    /**
     * Matches from the wider search, shown after list. Page one replaces this list and later pages
     * append to it.
     */
    private ArrayList<DreamUser> alllist;
    private BroadcastReceiver receiver;

    /**
     * Read from the activity's "dreamid" extra in onViewCreated and sent with every search and
     * invite request.
     */
    private String dreamID;
    /**
     * Null until the first broadcast sets it, then reused by every later page request.
     */
    private String keyword;
    /**
     * Message code the receiver posts to the handler to start a refresh.
     */
    private final static int INITDATA = 311;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.searchlistbgwhite, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dreamID = getActivity().getIntent().getStringExtra("dreamid");
        // A receiver registered this way gets its broadcasts on the main thread, so onReceive
        // cannot run until this method returns and recyclerView is already set.
        initBR();
        setupRecyclerView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with initBR so the activity stops delivering keywords to a destroyed fragment.
        killBR();
    }


    /**
     * 初始化列表，滚动到底部时加载更多
     */
    private void setupRecyclerView(View view) {
        list = new ArrayList<>();
        alllist = new ArrayList<>();
        // One circle-crop transformation, built from Glide's bitmap pool, is shared by every row's
        // avatar load.
        transformation = new CropCircleTransformation(Glide.get(getActivity()).getBitmapPool());

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        adapter = new MyRecyclerViewAdapter();

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (canLoadMore()) {
                    int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                    // With 3 local and 10 other users the last index is 12, so showing row 12 asks
                    // for the next page, and only when canLoadMore allows it.
                    if (lastVisibleItemPosition == list.size() + alllist.size() - 1) {
                        loadmore();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private Transformation<Bitmap> transformation;

    private void handleError(Throwable throwable) {
        ThrowableExtension.printStackTrace(throwable);
    }

    private boolean checkData(DreamInviteSearchAllResponse response) {
        // Loading is switched off first, so a rejected response still ends the loading state.
        loadingData(false);
        // Only error "0" with a non-null data body counts as success. Any other response is
        // dropped by the filter in putData, and the lists stay as they were.
        if (response != null && "0".equals(response.error) && response.data != null) {
            return true;
        }
        return false;
    }

    private void toNotify(DreamInviteSearchAllResponse response) {
        // Page one replaces both lists and tags the first user of each, so onBindViewHolder shows
        // a section label above it.
        if (getPage() == 1) {
            list = response.data.local;
            alllist = response.data.all;
            if (list.size() > 0) {
                list.get(0).setType(1);
            }
            if (alllist.size() > 0) {
                alllist.get(0).setType(2);
            }
        } else {
            //无更多数据
            if (response.data.all.size() < 5) {
                // A later page with fewer than 5 users is taken as the last one; for example, 3
                // users are still appended and the no-more flag is set.
                setDatanomore(true);
            }
            alllist.addAll(response.data.all);
        }
        // Every row is rebound, which also gives each ItemListener the position it has in the
        // updated lists.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // putData sends whatever page getPage reports once the super call has run.
        putData(getPage());
    }

    @Override
    public void loadmore() {
        super.loadmore();
        putData(getPage());
    }


    private void putData(int page) {
        loadingData(true);
        // The page is sent as a string. The request runs on a new thread and its result comes back
        // on the main thread, where checkData and toNotify touch the views; errors go to
        // ErrorHelper.
        RestClient.api().DreamInviteAll(getUid(), keyword, dreamID, "" + page, getUid(), getShell())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(response -> checkData(response))
                .subscribe(response -> toNotify(response), throwable -> ErrorHelper.handle(throwable));
    }

    /**
     * Lets the receiver queue a refresh as a message instead of calling onRefresh inside
     * onReceive.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case INITDATA:
                    onRefresh();
                    break;
            }
        }
    };


    private void initBR() {
        // Unregistering any earlier receiver first keeps repeated calls from leaving two receivers
        // on the same action.
        killBR();
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("nian.so.android.broadcastreceiver.searchmentionuser");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    private void killBR() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a keyword extra sets keyword to null.
            keyword = intent.getStringExtra("keyword");
            handler.sendEmptyMessage(INITDATA);
            // Scrolls to the top so the new results start in view.
            recyclerView.smoothScrollToPosition(0);
        }
    }

    class ItemListener implements View.OnClickListener {
        /**
         * Captured when the row is bound. Each data change rebinds all rows, so it matches the
         * current lists.
         */
        int position;

        public ItemListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            DreamUser user;
            // Same mapping as getValueAt: with 2 local users, position 5 is alllist index 3.
            if (position < list.size()) {
                user = list.get(position);
            } else {
                user = alllist.get(position - list.size());
            }
            switch (v.getId()) {
                case R.id.head:
                    Router.toPersonA(getActivity(), user.getUid());
                    break;
                case R.id.invitestate:
                    if (list != null) {
                        // The button's state flips before the request is sent, so the button shows
                        // "已邀请" at once. A failed request is printed and resets the state.
                        if (user.getInviting() == 0) {
                            user.setInviting(1);
                            adapter.notifyDataSetChanged();
                            RestClient.api().dreamInvate(user.getUid(), dreamID, getUid(), getShell())
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(baseResponse -> {
                                        // The response may arrive after the fragment has left its
                                        // activity, so the toast is shown only while an activity
                                        // is attached.
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), "邀请成功", Toast.LENGTH_SHORT).show();
                                        }
                                    }, throwable -> {
                                        user.setInviting(0);
                                        adapter.notifyDataSetChanged();
                                        handleError(throwable);
                                    });
                        } else if (1 == user.getInviting()) {
                            // A second tap only flips the button back locally; no request is sent.
                            user.setInviting(0);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    }


    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Read once when setupRecyclerView builds the adapter, so the fragment must be attached at
         * that point.
         */
        private int color = getResources().getColor(R.color.accent);

        public DreamUser getValueAt(int position) {
            if (position < list.size()) {
                return list.get(position);
            } else {
                return alllist.get(position - list.size());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            return new ViewHolderInvite(LayoutInflater.from(parent
                    .getContext()).inflate(R.layout.list_item_dreaminvite,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DreamUser user = getValueAt(position);
            ViewHolderInvite hold = (ViewHolderInvite) holder;
            // Only the first user of each section carries type 1 or 2, so the label appears once
            // per section and is hidden when a recycled row shows any other user.
            if (user.getType() == 1) {
                hold.tag.setVisibility(View.VISIBLE);
                hold.tag.setText("本地");
            } else if (user.getType() == 2) {
                hold.tag.setVisibility(View.VISIBLE);
                hold.tag.setText("来自念");
            } else {
                hold.tag.setVisibility(View.GONE);
            }

            if (user.getInviting() == 0) {
                hold.inviteState.setText("邀请");
                hold.inviteState.setTextColor(color);
                hold.inviteState.setBackgroundResource(R.drawable.follow_select);
            } else if (user.getInviting() == 1) {
                hold.inviteState.setText("已邀请");
                hold.inviteState.setTextColor(Color.WHITE);
                hold.inviteState.setBackgroundResource(R.drawable.follow_selected);
            }
            setTitleStyle(hold.name, user.getName());
            HeadUtils.load(getActivity(), hold.head, getUid(), user.getUid(), R.drawable.nian_head_default, transformation);


            // A new listener per bind carries this position. The row, the invite button and the
            // avatar share it, and the clicked view's id picks the action.
            ItemListener listener = new ItemListener(position);
            hold.mView.setOnClickListener(listener);
            hold.inviteState.setOnClickListener(listener);
            hold.head.setOnClickListener(listener);
        }

        private void setTitleStyle(TextView tv, String title) {
            tv.setText(title);
        }


        @Override
        public int getItemCount() {
            // Sum of both sections, matching the mapping in getValueAt.
            return list.size() + alllist.size();
        }


    }
}
