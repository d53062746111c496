/*
 * Shows a grid of dreams loaded page by page from the REST API, and fills it again when first
 * shown, on refresh, or after a new-dream broadcast. onViewCreated registers two receivers, reads
 * the list source and grid sizes, builds the RecyclerView, then posts INITDATA so that onRefresh
 * clears the list and putData requests the current page. Each response goes through checkData and
 * then toNotify, which adds the items to the shared list that the adapter reads directly.
 * Scrolling near the end calls loadmore for the next page, a page shorter than 10 items sets the
 * no-more flag, and onDestroyView unregisters the receivers.
 */
package so.nian.android.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.model.HotResponse;
import so.nian.model.ImageDream;
import so.nian.util.LoadMoreUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.Util;
import so.nian.views.fragments.BaseRefreshF;
import so.nian.views.listeners.UmengClickListener;

public class DreamListF extends BaseRefreshF {

    /**
     * Message code the handler answers by calling onRefresh; it is posted on view creation and
     * again after a new-dream broadcast.
     */
    private static final int INITDATA = 295;
    /**
     * Key in the fragment arguments read by getCome4; the come4 field comes from a different
     * place, the host activity's intent.
     */
    private static final String KEY_COME4 = "come4";
    /**
     * List source taken from the activity intent: "0", "1" and "2" each pick one request in
     * putData, and any other value or null picks none of them.
     */
    private String come4;
    private GridLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private SimpleStringRecyclerViewAdapter adapter;
    /**
     * The one backing list shared by the adapter, the scroll listener and toNotify; initData
     * creates it before the adapter is attached, so getItemCount does not meet a null list there.
     */
    private List<ImageDream> list;
    /**
     * Column count from ScreenUtils, used as the grid's span count.
     */
    private int widthNum;
    /**
     * Used as padding on all four sides of the RecyclerView and on the top and bottom of each
     * cell.
     */
    private int padding;
    private BroadcastReceiver receiver;
    private BroadcastReceiver doubleClickReceiver;
    /**
     * Set only when the host activity is MyFocusA; with any other host it stays null.
     */
    private UmengClickListener umengClickListener;


    /**
     * Puts come4 into the fragment arguments, which Android keeps when it recreates the fragment.
     */
    public static DreamListF newInstance(String come4) {
        Bundle args = new Bundle();
        args.putString(KEY_COME4, come4);
        DreamListF fragment = new DreamListF();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives "" when there are no arguments; if the key is missing getString gives null, and the
     * "2".equals checks accept that.
     */
    private String getCome4() {
        return getArguments() == null ? "" : getArguments().getString(KEY_COME4);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MyFocusA) {
            umengClickListener = (MyFocusA) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.personalprocessf, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData has to run before setupRecyclerView, which reads widthNum and padding and whose
        // adapter and scroll listener read list.
        initBR();
        initData();
        setupRecyclerView(view);
        // Posting the message instead of calling onRefresh directly puts the first load on a later
        // pass of the main looper, after view setup is done.
        handler.sendEmptyMessageDelayed(INITDATA, 0);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters both receivers so the activity stops delivering broadcasts to this fragment
        // once its view is gone.
        killBR();
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that creates the fragment;
     * only INITDATA triggers work.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //在这里可以进行UI操作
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
        recyclerView.setPadding(padding, padding, padding, padding);
        // Span count is widthNum, so each row holds that many dream cells.
        mLayoutManager = new NpaGridLayoutManager(recyclerView.getContext(), widthNum);
        adapter = new
                SimpleStringRecyclerViewAdapter(this, ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Checked on every scroll callback: loadmore runs only when canLoadMore allows it
                // and LoadMoreUtils judges the last visible position close enough to list.size().
                if (canLoadMore() && LoadMoreUtils.needMore(mLayoutManager.findLastVisibleItemPosition(), list.size())) {
                    loadmore();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Empties the list and reports the removed range before asking for a page; the removal count
     * must equal the old size, or the adapter's positions no longer match the data.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        // The null check covers a call made before initData has created the list.
        if (list != null) {
            int oldsize = list.size();
            list.clear();
            adapter.notifyItemRangeRemoved(0, oldsize);
        }
        // The page number is read from BaseRefreshF after super.onRefresh() has run.
        putData(getPage());
    }

    @Override
    public void loadmore() {
        super.loadmore();
        // As in onRefresh, the page number is read after the super call has run.
        putData(getPage());
    }

    /**
     * Grid layout manager that returns false from supportsPredictiveItemAnimations, so
     * RecyclerView skips the pre-layout pass used for predictive item animations.
     */
    private static class NpaGridLayoutManager extends GridLayoutManager {

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        public NpaGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public NpaGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public NpaGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }
    }

    /**
     * Reads its items directly from the fragment's list, so every change to list has to be
     * followed by a matching notify call.
     */
    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {


        public SimpleStringRecyclerViewAdapter(Fragment fragment, int width) {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_grid_dream, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Strips HTML from the title before showing it; the image URL is built by Util for the
            // dream image type.
            holder.textTitle.setText(StrUtils.deleteHTML(getValueAt(position).title).toString());
            holder.imageDream.setImageURI(Uri.parse(Util.imageUrl(getValueAt(position).image, Util.ImageType.Dream)));
            holder.mView.setPadding(0, padding, 0, padding);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the click to the listener with code 13, but only when the fragment
                    // argument is "2".
                    if ("2".equals(getCome4())) {
                        umengClickListener.onUmengClick(13);
                    }
                    // The target depends on the source: activity extra "2" passes 2, fragment
                    // argument "2" passes 3, and anything else uses the shorter overload. The
                    // extra is checked first, so it wins when both are "2". position is fixed when
                    // the cell is bound.
                    if ("2".equals(come4)) {
                        Router.toDreamSteps(getActivity(), list.get(position).id, false, 2);
                    } else if ("2".equals(getCome4())) {
                        Router.toDreamSteps(getActivity(), list.get(position).id, false, 3);
                    } else {
                        Router.toDreamSteps(getActivity(), list.get(position).id, false);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Keeps the cell's root view, title and image, looked up once each time a cell is
         * inflated.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView textTitle;
            public final ImageView imageDream;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                imageDream = (ImageView) view.findViewById(R.id.img_cell_dream_img);
                textTitle = (TextView) view.findViewById(R.id.txt_cell_dream_title);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + textTitle.getText();
            }
        }

        public ImageDream getValueAt(int position) {
            return list.get(position);
        }
    }


    /**
     * Needs an attached activity: it reads the list source from the activity's intent and the grid
     * sizes from the screen.
     */
    private void initData() {
        come4 = getActivity().getIntent().getStringExtra("come4");
        list = new ArrayList<>();
        widthNum = ScreenUtils.getWidthNum(getActivity());
        padding = ScreenUtils.getPadding(getActivity());
    }

    /**
     * Starts at most one request chosen by come4, plus a separate followed-dreams request when the
     * fragment argument is "2". Every request feeds toNotify, so when two run, their items go into
     * the same list in the order the responses arrive.
     */
    private void putData(int page) {
        // Loading is switched on here and switched off by checkData or handleError.
        loadingData(true);
        if ("0".equals(come4)) {//推荐
            // Each request runs on a new thread and delivers on the main thread, because toNotify
            // changes the adapter. The page goes out as a decimal string.
            RestClient.api().recommendDream("" + page, getUid(), getShell())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(data -> checkData(data))
                    .subscribe(data -> toNotify(data), this::handleError);
        } else if ("1".equals(come4)) {//最新
            RestClient.api().newestDream("" + page, getUid(), getShell())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(data -> checkData(data))
                    .subscribe(data -> toNotify(data), this::handleError);
        }  //2表示喜欢的梦想
        else if ("2".equals(come4)) {
            // getUid() fills both the first and the third argument of this call.
            RestClient.api().likeDreams(getUid(), "" + page, getUid(), getShell())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(data -> checkData(data))
                    .subscribe(data -> toNotify(data), this::handleError);
        }

        if (getCome4() != null && "2".equals(getCome4())) {
            RestClient.api().dreamsFollow(getUid(), "" + page, getUid(), getShell())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(data -> checkData(data))
                    .subscribe(data -> toNotify(data), this::handleError);
        }
    }

    /**
     * Ends the loading state, and shows the network-error toast only while the fragment is
     * attached and visible to the user.
     */
    private void handleError(Throwable throwable) {
        loadingData(false);
        if (getActivity() != null && getUserVisibleHint()) {
            Toast.makeText(getActivity(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used as a filter that also ends the loading state, so loading stops even when a null
     * response or a response with null data is dropped.
     */
    private boolean checkData(HotResponse hotResponse) {
        loadingData(false);
        return hotResponse != null && hotResponse.getData() != null;
    }

    /**
     * A page of fewer than 10 items sets the no-more flag; for example, 7 items set it and 10 do
     * not. getData() is already known to be non-null because checkData filtered out null data.
     */
    private void toNotify(HotResponse hotResponse) {
        try {
            if (hotResponse.getData().size() < 10) {
                setDatanomore(true);
            }
            if (hotResponse.getData() != null) {
                int oldsize = list.size();
                // An empty list means a first page: the removal notice covers zero items and the
                // new items go in from 0. Otherwise they are added after the old size, so 20
                // existing plus 10 new gives an insert at 20 for 10 items.
                if (list.size() == 0) {
                    list.clear();
                    adapter.notifyItemRangeRemoved(0, oldsize);
                    list.addAll(hotResponse.getData());
                    adapter.notifyItemRangeInserted(0, list.size());
                } else {
                    list.addAll(hotResponse.getData());
                    adapter.notifyItemRangeInserted(oldsize, list.size() - oldsize);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both receivers are registered on the activity, not on the fragment, and killBR unregisters
     * each of them.
     */
    private void initBR() {
        receiver = new MyReceiver();
        doubleClickReceiver = new DoubleClickReceiver();
        IntentFilter filter = new IntentFilter();
        IntentFilter doubleClickReceiverFilter = new IntentFilter();
        filter.addAction("nian.so.android.broadcastreceiver.newdream");
        doubleClickReceiverFilter.addAction("nian.so.android.broadcastreceiver.tabdoubleclick");
        getActivity().registerReceiver(receiver, filter);
        getActivity().registerReceiver(doubleClickReceiver, doubleClickReceiverFilter);
    }

    /**
     * Each field is set to null after unregistering, so a second call skips it.
     */
    private void killBR() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        if (doubleClickReceiver != null) {
            getActivity().unregisterReceiver(doubleClickReceiver);
            doubleClickReceiver = null;
        }
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new-dream broadcast reloads the list after 200 ms through the same INITDATA path
            // as the first load.
            handler.sendEmptyMessageDelayed(INITDATA, 200);

        }
    }

    public class DoubleClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which is ignored; only tab 0 scrolls this grid back to the
            // top.
            int tabPosition = intent.getIntExtra("tabPosition", -1);
            if (tabPosition == 0) {
                mLayoutManager.smoothScrollToPosition(recyclerView, null, 0);
            }
        }
    }

}
