/*
 * Shows a forum post list in a RecyclerView, fetching pages from RestClient's forum endpoint and
 * merging them into one shared list. After the view is created, a delayed handler message triggers
 * onRefresh, and the scroll listener calls loadmore when the final row is visible; both go through
 * putData with the page number from the base class. The outer adapter puts a header row at
 * position 0 and maps every other position to list index position minus one. The header holds a
 * publish button and a horizontal nested adapter that reads the same list with no offset. A
 * broadcast receiver registered in onViewCreated scrolls back to the top on a tab double-click
 * broadcast for tab 2, and it is unregistered when the view or the fragment is destroyed.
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import retrofit.RetrofitError;
import retrofit.client.Response;

import so.nian.android.R;
import so.nian.views.fragments.BaseRefreshF;
import so.nian.android.component.SpacesItemDecoration;
import so.nian.android.datareponse.ForumResponse;
import so.nian.android.dataservice.DataClient;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ui.TopicActivity;
import so.nian.util.BitmapLoaderInFragment;
import so.nian.util.Router;
import so.nian.util.TimeUtils;
import so.nian.util.Util;

public class ForumF2 extends BaseRefreshF {

    /**
     * Message code for the delayed first load; handleMessage reacts to no other code.
     */
    private static final int INITDATA = 295;

    private BroadcastReceiver doubleClickReceiver;

    /**
     * Number of pinned posts at the front of list, reset on each page-1 load. Rows whose list
     * index is below it show the pinned label instead of a time; e.g. with 3 pinned posts the
     * outer adapter labels positions 1 to 3.
     */
    private int topLength = 0;

    /**
     * Posts in display order: pinned posts first, then each loaded page appended. Adapters and
     * click listeners read this field itself, so when putData replaces the reference they pick up
     * the new list.
     */
    private List<ForumResponse.Data.Posts> list;

    private RecyclerView recyclerView;
    private SimpleStringRecyclerViewAdapter adapter;
    /**
     * Rebuilt, together with mLayoutManager2, each time the outer adapter binds its header row.
     */
    private SimpleStringRecyclerViewAdapter2 adapter2;
    private LinearLayoutManager mLayoutManager;
    private LinearLayoutManager mLayoutManager2;

    private static final int TYPE_ADD = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Rounded-corner transform with a 6 dp radius, built in initData from Glide's bitmap pool.
     */
    private Transformation<Bitmap> transformationr;

    /**
     * Bound to the looper of the thread that constructs the fragment; it turns the delayed
     * INITDATA message into a call to onRefresh.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case INITDATA:
                    ForumF2.this.onRefresh();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personalprocessf, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run before setupRecyclerView, because the adapter and the scroll listener
        // read list, which is null until initData creates it.
        initData();
        setupRecyclerView(view);
        initBR();
        // The first load is posted 500 ms after the view is created and then goes through
        // onRefresh on the main thread. A pending message is removed in onDestroyView.
        handler.sendEmptyMessageDelayed(INITDATA, 500);
    }

    @Override
    public void onDestroyView() {
        // Dropping the pending message first keeps a delayed first load from running after the
        // view has been torn down.
        handler.removeMessages(INITDATA);
        killBR();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // killBR also runs in onDestroyView; because it nulls the field, this second call does
        // nothing when the receiver is already gone.
        killBR();
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        // The screen width is the default display's width in pixels.
        adapter = new SimpleStringRecyclerViewAdapter(this, list, ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
        recyclerView.addItemDecoration(new SpacesItemDecoration(Util.dip2px(getActivity(), 2)));
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 计算最后可见条目的索引
                if (canLoadMore() && mLayoutManager.findLastVisibleItemPosition() == list.size()) {
                    // Because of the header row the adapter has list.size() + 1 items, so index
                    // list.size() is the final row: with 20 posts, more are requested once row 20
                    // is the last visible one.
                    loadmore();
                }
                ((MainA) getActivity()).handleFab(dy, mLayoutManager.findLastVisibleItemPosition());
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Circle id "0" is used for both refresh and load-more; getPage is read after
        // super.onRefresh has run.
        putData("0", getPage());
    }

    @Override
    public void loadmore() {
        super.loadmore();
        putData("0", getPage());
    }


    private void initData() {
        list = new ArrayList<>();

        transformationr = new RoundedCornersTransformation(Glide.get(getActivity()).getBitmapPool(), Util.dip2px(getActivity(), 6), 0);
    }

    /**
     * Shows the loading state, requests one page with the page number sent as a decimal string,
     * and on success merges the result into list. On failure it only clears the loading state, so
     * list and the no-more flag stay as they were.
     */
    private void putData(String cricleId, final int page) {

        loadingData(true);

        RestClient.api().forumResponse(cricleId, page + "", DataClient.getUID(getActivity()), DataClient.getShell(getActivity()), new retrofit.Callback<ForumResponse>() {
            @Override
            public void success(ForumResponse dataResponse, Response response) {

                // Loading state ends before the body is checked, so a null response or null data
                // also ends it without touching the list.
                loadingData(false);

                if (dataResponse != null && dataResponse.data != null) {
                    // A page with fewer than 20 posts is taken as the last page.
                    if (dataResponse.data.bbs != null && dataResponse.data.bbs.size() < 20)
                        setDatanomore(true);//无更多数据

                    // Page 1 starts over: the list is cleared and refilled with the pinned posts,
                    // and topLength records their count, so pinned rows come before normal posts.
                    if (page == 1) {
                        list.clear();
                        list.addAll(dataResponse.data.top);
                        topLength = dataResponse.data.top.size();
                    }
                    if (dataResponse.data.bbs != null) {
                        // When the list is still empty, e.g. page 1 with no pinned posts, the
                        // field is pointed at the response's own list rather than copied; later
                        // pages then append into that same list object.
                        if (list.size() == 0) {
                            list = dataResponse.data.bbs;
                        } else {
                            List<ForumResponse.Data.Posts> templist = dataResponse.data.bbs;
                            list.addAll(templist);
                        }
                    }

                    // Full rebind; the header row is bound again too, which builds a fresh nested
                    // adapter.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                loadingData(false);
            }

        });
    }

    /**
     * 注册广播接收器，双击标签时滚动到顶部
     *
     * @see #onDestroy()
     */
    private void initBR() {

        doubleClickReceiver = new MyReceiver();

        IntentFilter intentFilter = new IntentFilter();

        // Only this action is received; onReceive then filters on the tab position extra.
        intentFilter.addAction("nian.so.android.broadcastreceiver.tabdoubleclick");

        getActivity().registerReceiver(doubleClickReceiver, intentFilter);
    }

    /**
     * Nulls the field after unregistering, so calls from both onDestroyView and onDestroy
     * unregister only once; Android throws IllegalArgumentException when the same receiver is
     * unregistered a second time.
     */
    private void killBR() {
        if (doubleClickReceiver != null) {
            getActivity().unregisterReceiver(doubleClickReceiver);
            doubleClickReceiver = null;
        }
    }


    /**
     * Horizontal list inside the header row, over the same posts with no header offset: position n
     * is list index n, and a row counts as pinned when n is below topLength.
     */
    public class SimpleStringRecyclerViewAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Transformation<Bitmap> transformationr, transformationc;
        private BitmapLoaderInFragment bitmapLoader;

        private int screenWidth, padding;

        /**
         * Direct index into list, so position 0 is the first post.
         */
        public ForumResponse.Data.Posts getValueAt(int position) {
            return list.get(position);
        }

        public SimpleStringRecyclerViewAdapter2(Fragment fragment, List<ForumResponse.Data.Posts> items, int screenWidth) {
            bitmapLoader = new BitmapLoaderInFragment(fragment);
            this.screenWidth = screenWidth;
            padding = Util.dip2px(fragment.getActivity(), 18);

            transformationr = new RoundedCornersTransformation(Glide.get(fragment.getActivity()).getBitmapPool(), Util.dip2px(fragment.getActivity(), 6), 0);
            transformationc = new CropCircleTransformation(Glide.get(fragment.getActivity()).getBitmapPool());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_list_land2, parent, false));
        }

        /**
         * The title goes through Html.fromHtml twice: the first pass turns entities such as
         * &lt;b&gt; into literal tags, and the second parses those tags into styled text. The
         * click listener captures the position at bind time and looks the post up in list only
         * when clicked.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder2,
                                     final int position) {

            ((ViewHolder) holder2).textPosts.setText(Html.fromHtml(Html.fromHtml(getValueAt(position).title).toString()));
            ((ViewHolder) holder2).textResponse.setText(getValueAt(position).reply);
            ((ViewHolder) holder2).textTime.setText(position < topLength ? "置顶" : TimeUtils.getTimeStr(getValueAt(position).lastdate));
            ((ViewHolder) holder2).card.setOnClickListener(new MyClickListener(position));
        }

        @Override
        public int getItemCount() {
            // Reads the fragment's list field, so the count follows any replacement made in
            // putData.
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView textPosts;
            public final TextView textResponse;
            public final TextView textTime;
            public final CardView card;

            public ViewHolder(View view) {
                super(view);
                textPosts = (TextView) view.findViewById(R.id.textView_post);
                textResponse = (TextView) view.findViewById(R.id.textView_response);
                textTime = (TextView) view.findViewById(R.id.textView_time);
                card = (CardView) view.findViewById(R.id.cardview_parent);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + textPosts.getText();
            }
        }

    }

    /**
     * Vertical list with one header row at position 0, followed by one row per post in list order.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Transformation<Bitmap> transformationr, transformationc;
        private BitmapLoaderInFragment bitmapLoader;

        private int screenWidth, padding;

        /**
         * Only position 0 gets the header type; every other position is a post row.
         */
        @Override
        public int getItemViewType(int position) {
            int type = position == 0 ? TYPE_ADD : TYPE_ITEM;
            return type;
        }

        /**
         * Shifts past the header: position 1 is list index 0. Position 0 must not reach this
         * method, since it would index -1.
         */
        public ForumResponse.Data.Posts getValueAt(int position) {
            return list.get(position - 1);
        }

        public SimpleStringRecyclerViewAdapter(Fragment fragment, List<ForumResponse.Data.Posts> items, int screenWidth) {
            bitmapLoader = new BitmapLoaderInFragment(fragment);
            this.screenWidth = screenWidth;
            padding = Util.dip2px(fragment.getActivity(), 18);

            transformationr = new RoundedCornersTransformation(Glide.get(fragment.getActivity()).getBitmapPool(), Util.dip2px(fragment.getActivity(), 6), 0);
            transformationc = new CropCircleTransformation(Glide.get(fragment.getActivity()).getBitmapPool());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == TYPE_ADD) {
                holder = new ViewHolderAdd(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.forum_add2, parent, false));
            } else {
                holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_list_land, parent, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder2,
                                     final int position) {
            // Each bind of the header creates a new horizontal layout manager and nested adapter
            // and stores them in the fragment fields. Post rows are pinned when position <
            // topLength + 1, i.e. list index < topLength; e.g. with topLength 2, positions 1 and 2
            // show the pinned label and position 3 shows its lastdate time. The click listener
            // gets position - 1, the list index.
            if (position == 0) {

                ((ViewHolderAdd) holder2).card.setOnClickListener(new MyAddClickListener(position));

                mLayoutManager2 = new LinearLayoutManager(getActivity());
                mLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
                adapter2 = new SimpleStringRecyclerViewAdapter2(ForumF2.this, list, ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
                ((ViewHolderAdd) holder2).recyclerView.setLayoutManager(mLayoutManager2);
                ((ViewHolderAdd) holder2).recyclerView.setAdapter(adapter2);

            } else {
                ((ViewHolder) holder2).textPosts.setText(Html.fromHtml(Html.fromHtml(getValueAt(position).title).toString()));
                ((ViewHolder) holder2).textResponse.setText(getValueAt(position).reply);
                ((ViewHolder) holder2).textTime.setText(position < topLength + 1 ? "置顶" : TimeUtils.getTimeStr(getValueAt(position).lastdate));
                ((ViewHolder) holder2).card.setOnClickListener(new MyClickListener(position - 1));

            }
        }

        @Override
        public int getItemCount() {
            // One extra item for the header, so the header row still shows when list is empty.
            return list.size() + 1;
        }

        public class ViewHolderAdd extends RecyclerView.ViewHolder {

            public final RecyclerView recyclerView;
            public final LinearLayout card;

            public ViewHolderAdd(View view) {
                super(view);
                card = (LinearLayout) view.findViewById(R.id.forum_add);
                recyclerView = (RecyclerView) view.findViewById(R.id.forumrecyclerview);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView textPosts;
            public final TextView textResponse;
            public final TextView textTime;
            public final CardView card;

            public ViewHolder(View view) {
                super(view);
                textPosts = (TextView) view.findViewById(R.id.textView_post);
                textResponse = (TextView) view.findViewById(R.id.textView_response);
                textTime = (TextView) view.findViewById(R.id.textView_time);
                card = (CardView) view.findViewById(R.id.cardview_parent);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + textPosts.getText();
            }
        }
    }

    /**
     * Holds a list index, not an adapter position; on click it opens TopicActivity with that
     * post's id under the "id" extra, reading list at click time.
     */
    class MyClickListener implements View.OnClickListener {
        private int position;

        MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), TopicActivity.class);
            intent.putExtra("id", list.get(position).id);
            startActivity(intent);
        }
    }

    /**
     * Every click opens the publish-topic screen through Router, whatever position was stored.
     */
    class MyAddClickListener implements View.OnClickListener {
        private int position;

        MyAddClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Router.toPublishTopicA(getActivity());
        }
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra gives -1, so such broadcasts are ignored; only tab 2 scrolls this
            // list back to its first row, the header.
            int tabPosition = intent.getIntExtra("tabPosition", -1);

            if (tabPosition == 2) {
                mLayoutManager.smoothScrollToPosition(recyclerView, null,
                        0);
            }
        }
    }

}
