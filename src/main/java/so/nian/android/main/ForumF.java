/*
 * Shows a paged forum post list in a RecyclerView whose first row is an "add" card that opens
 * topic publishing, and tapping any other row opens TopicActivity for that post. Data comes from
 * RestClient.api().forumResponse for circle "0": a refresh is posted 500 ms after the view is
 * created, and loadmore fires when scrolling reaches the last row. Both paths go through putData,
 * which fills the shared list field that the adapter reads directly. On page 1, pinned posts are
 * placed first, and topLength records how many there are. A registered broadcast receiver scrolls
 * the list back to the top when the tab-double-click broadcast names tab 2.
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

/**
 * Paging state such as getPage, canLoadMore and the no-more flag lives in BaseRefreshF, and this
 * class only turns each page into a forumResponse request.
 */
public class ForumF extends BaseRefreshF {
    //RecyclerView
    private RecyclerView recyclerView;
    /**
     * Holds the post data for adapter rows 1..size. putData may replace this reference, and the
     * adapter still sees the new list because it reads this field rather than a copy.
     */
    private List<ForumResponse.Data.Posts> list;
    private SimpleStringRecyclerViewAdapter adapter;
    private LinearLayoutManager mLayoutManager;
    private Transformation<Bitmap> transformationr;
    /**
     * Row 0 uses TYPE_ADD and every later row uses TYPE_ITEM.
     */
    private static final int TYPE_ADD = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Number of pinned posts at the head of list, set only when page 1 arrives.
     */
    private int topLength = 0;
    private BroadcastReceiver mHomeKeyEventReceiver;
    /**
     * The message code for the delayed first refresh, so it can be removed in onDestroy.
     */
    private static final int INITDATA = 295;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.personalprocessf, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run first, because setupRecyclerView passes list to the adapter and
        // onScrolled reads list.size().
        initData();
        setupRecyclerView(view);
        initBR();
        // Delays the first load by 500 ms through the handler instead of calling onRefresh
        // directly.
        handler.sendEmptyMessageDelayed(INITDATA, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending first refresh so that it cannot fire after the fragment is destroyed.
        handler.removeMessages(INITDATA);
        killBR();
    }

    /**
     * Runs on the thread that created the fragment, where it only turns the INITDATA message into
     * onRefresh.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INITDATA:
                    onRefresh();
                    break;
                default:
                    break;
            }
        }
    };

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        // The screen width comes from the default display and is passed to the adapter, which
        // stores it.
        adapter = new SimpleStringRecyclerViewAdapter(this, list, ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
        recyclerView.addItemDecoration(
                new SpacesItemDecoration(Util.dip2px(getActivity(), 2)));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads the next page once the last visible position equals list.size() (the last
                // row, after the header row) and the base class still allows more pages.
                if (canLoadMore() && mLayoutManager.findLastVisibleItemPosition() == list.size()) {
                    // The base class's canLoadMore guard keeps repeated scroll events from
                    // requesting pages after the last short page.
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
        // Circle "0" is always requested, and the page number comes from the base class after its
        // own refresh handling.
        putData("0", getPage());
    }


    @Override
    public void loadmore() {
        super.loadmore();
        // The same request as onRefresh, but with the page that the base class's loadmore leaves
        // in getPage.
        putData("0", getPage());

    }

    /**
     * Receives a list index that has already been shifted by one, so onClick indexes list
     * directly.
     */
    class MyClickListener implements View.OnClickListener {
        private int position;

        MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), TopicActivity.class);
            // Only the post id is handed to TopicActivity, which loads the rest itself.
            intent.putExtra("id", list.get(position).id);
            startActivity(intent);
        }
    }

    /**
     * Click handler for the row-0 card, and it opens the publish-topic screen regardless of the
     * stored position.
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

    /**
     * Adapter rows are the add card at 0 followed by the posts, so row p shows list.get(p - 1).
     */
    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private BitmapLoaderInFragment bitmapLoader;
        private int screenWidth;
        private Transformation<Bitmap> transformationr;
        private Transformation<Bitmap> transformationc;
        private int padding;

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

        /**
         * Holder for the row-0 card, which has no data bound to it.
         */
        public class ViewHolderAdd extends RecyclerView.ViewHolder {
            public final CardView card;

            public ViewHolderAdd(View view) {
                super(view);
                card = (CardView) view.findViewById(R.id.forum_add);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the add card; with three posts there are four rows, typed ADD,
            // ITEM, ITEM, ITEM.
            return position == 0 ? TYPE_ADD : TYPE_ITEM;
        }

        public ForumResponse.Data.Posts getValueAt(int position) {
            // Undoes the header offset: row 3 maps to list index 2.
            return list.get(position - 1);
        }

        public SimpleStringRecyclerViewAdapter(Fragment fragment, List<ForumResponse.Data.Posts> items, int width) {
            bitmapLoader = new BitmapLoaderInFragment(fragment);
            this.screenWidth = width;
            // Measurements are converted from dp to pixels using the fragment's activity, so the
            // fragment must be attached when the adapter is built.
            padding = Util.dip2px(fragment.getActivity(), 18);
            transformationr = new RoundedCornersTransformation(Glide.get(fragment.getActivity()).getBitmapPool(), Util.dip2px(fragment.getActivity(), 6), 0);
            transformationc = new CropCircleTransformation(Glide.get(fragment.getActivity()).getBitmapPool());
        }

        @Override
        @SuppressWarnings("deprecation")
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            // Picks the layout by the type from getItemViewType, so the casts in onBindViewHolder
            // match the holder created here.
            if (viewType == TYPE_ADD) {
                return new ViewHolderAdd(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.forum_add, parent, false));
            }
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_list_land, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // For post rows, the title is run through Html.fromHtml twice, so that escaped
            // entities become markup on the first pass and are rendered on the second. Rows
            // 1..topLength show the pinned label instead of a time: with topLength 2, rows 1 and 2
            // are pinned and row 3 shows its lastdate.
            if (position == 0) {
                ((ViewHolderAdd) holder).card.setOnClickListener(new MyAddClickListener(position));
                // The header has no post behind it, so returning here avoids calling
                // getValueAt(0), which would read index -1.
                return;
            }
            ((ViewHolder) holder).textPosts.setText(Html.fromHtml(Html.fromHtml(getValueAt(position).title).toString()));
            ((ViewHolder) holder).textResponse.setText(getValueAt(position).reply);
            ((ViewHolder) holder).textTime.setText(position < topLength + 1 ? "置顶" : TimeUtils.getTimeStr(getValueAt(position).lastdate));
            ((ViewHolder) holder).card.setOnClickListener(new MyClickListener(position - 1));
        }

        @Override
        public int getItemCount() {
            // One extra row for the add card, so an empty list still shows it.
            return list.size() + 1;
        }
    }

    private void initData() {
        list = new ArrayList<>();
        // Corner radius is 6 dp with no margin, and this runs before the adapter is created.
        transformationr = new RoundedCornersTransformation(Glide.get(getActivity()).getBitmapPool(), Util.dip2px(getActivity(), 6), 0);
    }

    private void putData(String cricleId, final int page) {
        // Paired with loadingData(false) in both success and failure, so the loading state always
        // ends.
        loadingData(true);
        RestClient.api().forumResponse(cricleId, "" + page, DataClient.getUID(getActivity()), DataClient.getShell(getActivity()), new retrofit.Callback<ForumResponse>() {
            @Override
            public void success(ForumResponse dataResponse, Response response) {
                loadingData(false);
                // An empty or malformed reply only ends loading and leaves list unchanged.
                if (dataResponse == null || dataResponse.data == null)
                    return;
                // A page with fewer than 20 posts is treated as the last one; for example, 15
                // posts sets the no-more flag.
                if (dataResponse.data.bbs != null && dataResponse.data.bbs.size() < 20)
                    setDatanomore(true);
                // Page 1 replaces the contents, and pinned posts are inserted before the regular
                // posts, which keeps the row 1..topLength pinned-label rule valid.
                if (page == 1) {
                    list.clear();
                    list.addAll(dataResponse.data.top);
                    topLength = dataResponse.data.top.size();
                }
                if (dataResponse.data.bbs != null) {
                    if (list.size() == 0) {
                        // When there are no pinned posts and nothing else loaded, the response's
                        // list object itself becomes list.
                        list = dataResponse.data.bbs;
                    } else {
                        List<ForumResponse.Data.Posts> templist = dataResponse.data.bbs;
                        list.addAll(templist);
                    }
                }
                // Rebinds every row, since both replacement on page 1 and appending on later pages
                // can change any position.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A failed request only clears the loading state, so the current rows and page
                // data stay as they were.
                loadingData(false);
            }
        });
    }


    private void initBR() {
        // Unregisters any earlier receiver first, so calling initBR again never leaves two
        // receivers registered.
        killBR();
        mHomeKeyEventReceiver = new MyReceiver();
        IntentFilter mHomeFilter = new IntentFilter();
        mHomeFilter.addAction("nian.so.android.broadcastreceiver.tabdoubleclick");
        getActivity().registerReceiver(mHomeKeyEventReceiver,
                mHomeFilter);
    }

    private void killBR() {
        // The null check and reset make killBR safe to call from both initBR and onDestroy.
        if (mHomeKeyEventReceiver != null) {
            getActivity().unregisterReceiver(mHomeKeyEventReceiver);
            mHomeKeyEventReceiver = null;
        }
    }

    public class MyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing tabPosition extra defaults to -1, so only an explicit value of 2 scrolls
            // this list back to row 0.
            if (intent.getIntExtra("tabPosition", -1) == 2)
                mLayoutManager.smoothScrollToPosition(recyclerView, null, 0);
        }
    }
}
