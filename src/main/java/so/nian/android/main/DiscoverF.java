/*
 * Shows a discover feed in one vertical RecyclerView: adapter row 0 holds a horizontal list of
 * recommended entries, row 1 a horizontal list of newest entries with promoted ones first, and
 * each later row one entry of hotsList. On view creation the fragment first draws from two JSON
 * strings cached in SPrefsApi, and it falls back to a network refresh when either string is empty.
 * Refreshes and scroll paging zip the discoverSmall and hotDream calls into one ZipData, and both
 * paths end in toNotify. hotPage, hotDataloading and hotDatanomore together gate paging, and
 * handleError rolls them back on failure.
 */
package so.nian.android.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.component.SpacesItemDecoration;
import so.nian.android.datareponse.DiscoverSmallResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.model.HotResponse;
import so.nian.android.model.NotifyEvent;
import so.nian.inject.application.AppContext;
import so.nian.model.ImageDream;
import so.nian.model.local.SPrefsApi;
import so.nian.util.BitmapLoader;
import so.nian.util.LoadMoreUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.Util;
import so.nian.views.fragments.BaseRefreshF;
import so.nian.views.listeners.UmengClickListener;

/**
 * Within this class, the lists and paging fields are changed from handler messages, scroll
 * callbacks and Rx subscribers observed on the main thread; loadingData, getUid and getShell are
 * inherited.
 */
public class DiscoverF extends BaseRefreshF {
    /**
     * Message codes for handler: INITDATA loads the cached lists and REFRESHDATA runs onRefresh.
     */
    private static final int INITDATA = 311;
    private static final int REFRESHDATA = 312;
    /**
     * Page size of the hot list; toNotify treats a page shorter than 19 entries as the last one.
     */
    private static final int PER_PAGER_HOT = 19;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private SimpleStringRecyclerViewAdapter adapter;
    /**
     * Item sizes computed once by initData from the screen width and dimension resources.
     */
    private int itemWidthPx;
    private int itemHeight;
    private int itemMargin;
    private int imageHeightdiff;

    /**
     * View types handed to RecyclerView; getItemViewType maps position 0 to TYPE_RECOMMEND,
     * position 1 to TYPE_NEWEST and every other position to TYPE_HOT.
     */
    private static final int TAB_NULL = 4;
    private static final int TYPE_RECOMMEND = 2;
    private static final int TYPE_NEWEST = 3;
    private static final int TYPE_HOT = 5;
    /**
     * True while a putData request is in flight; hotCanLoadMore returns false while it is set, so
     * scrolling cannot start a second page request.
     */
    private boolean hotDataloading = false;
    /**
     * Set when a hot page arrives with fewer than 19 entries; paging then stops until onRefresh
     * clears it.
     */
    private boolean hotDatanomore = false;
    /**
     * Next hot page to request. Starts at 1; toNotify bumps it to 2 after the first page lands in
     * an empty list, and loadmore increments it after each request it issues.
     */
    private int hotPage = 1;

    /**
     * Backing list for adapter positions 2 and up; entry i appears at adapter position i + 2.
     */
    private List<ImageDream> hotsList = new ArrayList<>();

    /**
     * Registered in initBR and unregistered in onDestroy; null when not registered.
     */
    private BroadcastReceiver doubleClickReceiver;

    private UmengClickListener umengClickListener;

    /**
     * Data for rows 0 and 1. toNotify clears and refills these in place, because the nested
     * ListAdapter and NewestListAdapter keep references to these same list objects.
     */
    private ArrayList<DiscoverSmallResponse.Data.Recommend> recommends = new ArrayList<>();
    public ArrayList<DiscoverSmallResponse.Data.Recommend> lasts = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must be MainA, or this cast throws ClassCastException; the
        // adapter's click handlers report events through this listener.
        umengClickListener = (MainA) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.personalprocessf, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Order matters: initData and initBR need the attached activity, and setupRecyclerView
        // creates the adapter that toNotify notifies before INITDATA is posted, so cached data
        // cannot arrive before the adapter exists.
        super.onViewCreated(view, savedInstanceState);
        initData();
        initBR();
        setupRecyclerView(view);
        // A zero delay still defers the cache load to a later pass of the message loop instead of
        // running it inside onViewCreated.
        handler.sendEmptyMessageDelayed(INITDATA, 0);
    }

    /**
     * Handler bound to the looper of the thread that creates the fragment. It dispatches the two
     * message codes; exceptions thrown while initDBData builds its chain are printed and dropped.
     */
    final Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            final int what = msg.what;

            switch (what) {
                case INITDATA:
                    try {
                        initDBData();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REFRESHDATA:
                    onRefresh();
                    break;
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check makes this a no-op when no receiver is registered, and resetting the
        // field to null keeps a repeated call from unregistering twice.
        if (doubleClickReceiver != null) {

            getActivity().unregisterReceiver(doubleClickReceiver);
            doubleClickReceiver = null;
        }
    }

    private void setupRecyclerView(final View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        // The adapter reads hotsList, recommends and lasts from the enclosing fragment rather than
        // holding lists of its own.
        adapter = new SimpleStringRecyclerViewAdapter(this, ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth());
        // 2dp spacing between the vertical rows, converted to pixels.
        recyclerView.addItemDecoration(new SpacesItemDecoration((int) ScreenUtils.dp2px(getActivity(), 2)));

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) can trigger paging; upward scrolls and layout
                // passes that report dy 0 never call loadmore.
                if (dy > 0) {
                    if (hotCanLoadMore()) {
                        loadmore();
                    }
                }

            }
        });
        recyclerView.setAdapter(adapter);

    }

    /**
     * Both preference reads run on the calling thread, as arguments to Observable.just, before the
     * chain subscribes; the new thread only hosts the zip. Each just emits once, so zip yields
     * exactly one ZipString.
     */
    private void initDBData() throws Exception {
        Observable.zip(Observable.just(SPrefsApi.getListHot(getActivity())), Observable.just(SPrefsApi.getListDiscovertop(getActivity())),
                new Func2<String, String, ZipString>() {
                    @Override
                    public ZipString call(String s1, String s2) {
                        ZipString zipString = new ZipString();
                        zipString.hot = s1;
                        zipString.discoverTop = s2;
                        return zipString;
                    }
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).filter(data -> checkZipData(data, true))
                .map(data -> {
                    // Reached only when both cached strings are non-empty. If either is empty,
                    // checkZipData with flag true starts onRefresh and drops the pair. A Gson
                    // parse failure here goes to handleError.
                    ZipData zipData = new ZipData();
                    zipData.hot = new Gson().fromJson(data.hot, HotResponse.class);
                    zipData.small = new Gson().fromJson(data.discoverTop, DiscoverSmallResponse.class);
                    return zipData;
                }).subscribe(data -> toNotify(data), e -> handleError(e));
    }

    /**
     * Applies a result from either the cache path or the network path, on the main thread, to the
     * three lists and the outer adapter.
     */
    void toNotify(ZipData zipData) {
        // A page of fewer than 19 hot entries is taken as the last; for example, 12 entries set
        // hotDatanomore, so loadmore stops issuing requests.
        if (zipData.hot.getData().size() < 19)
            hotDatanomore = true;

        if (zipData.hot != null) {
            // When the first page goes into an empty list, hotPage moves past 1 so the next
            // loadmore asks for page 2. Trace: onRefresh sets 1 and calls putData(1), this line
            // makes it 2, and loadmore then calls putData(2) and leaves hotPage at 3.
            if (hotsList.size() == 0)
                hotPage++;
            int oldSize = hotsList.size();
            hotsList.addAll(zipData.hot.getData());
            // The inserted range is shifted by the two header rows; 19 existing entries plus 19
            // new ones give notifyItemRangeInserted(21, 19).
            adapter.notifyItemRangeInserted(oldSize + 2, hotsList.size() - oldSize);
        }

        // The newest row is rebuilt on every result, paging results included, because every
        // putData also fetches discoverSmall.
        lasts.clear();
        lasts.addAll(zipData.small.data.newest.items);
        // Promo entries are flagged isPromo = 1 and placed ahead of the regular items. With 2
        // promos and 8 items, lasts holds the promos at 0 and 1 and the items at 2 through 9.
        // NewestListAdapter shows its promo mask from this flag.
        if (zipData.small.data.newest.promo != null && zipData.small.data.newest.promo.size() > 0) {
            for (DiscoverSmallResponse.Data.Recommend item : zipData.small.data.newest.promo)
                item.isPromo = 1;
            lasts.addAll(0, zipData.small.data.newest.promo);
        }

        // The recommend row is replaced in place. notifyDataSetChanged rebinds rows 0 and 1, and
        // each rebind creates fresh nested adapters over recommends and lasts.
        recommends.clear();
        adapter.notifyDataSetChanged();
        recommends.addAll(zipData.small.data.recommend);
        adapter.notifyDataSetChanged();
    }

    /**
     * Cache check for initDBData: an empty string for either cached value means nothing usable is
     * stored. With flag true this also starts onRefresh, so an empty cache still leads to a
     * network load. Returning false drops the pair.
     */
    boolean checkZipData(ZipString zip, boolean flag) {
        if ("".equals(zip.hot) || "".equals(zip.discoverTop)) {
            if (flag)
                onRefresh();
            return false;
        }
        return true;
    }

    /**
     * Error handler for both chains. It clears the refresh indicator and, if a request is still
     * marked in flight because checkZipData never ran, undoes loadmore's increment. For example,
     * loadmore requests page 3 and leaves hotPage at 4; a failure sets it back to 3, so the next
     * scroll retries page 3.
     */
    private void handleError(final Throwable e) {
        e.printStackTrace();
        loadingData(false);
        if (hotDataloading) {
            hotDataloading = false;
            if (hotPage > 1)
                hotPage--;
        }
        if (getActivity() == null) {
        } else {
            // The toast appears only while the fragment is attached and visible to the user; a
            // detached fragment skips it and never reaches getString.
            if (getUserVisibleHint())
                Toast.makeText(getActivity(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets paging to page 1 and empties the hot rows before the request, so the refreshed first
     * page lands in an empty list and toNotify advances hotPage to 2. It also posts a NotifyEvent
     * with an empty string on the app bus.
     */
    @Override
    public void onRefresh() {
        hotPage = 1;
        hotDatanomore = false;

        if (hotsList != null) {
            int oldSize = hotsList.size();
            hotsList.clear();
            // hot items start after the recommend and newest rows
            adapter.notifyItemRangeRemoved(2, oldSize);
        }

        putData(hotPage);
        AppContext.bus(getContext()).post(new NotifyEvent(""));
    }

    /**
     * Requests the current page and then advances hotPage, so putData(3) leaves hotPage at 4, and
     * handleError rolls it back on failure. Does nothing once hotDatanomore is set.
     */
    @Override
    public void loadmore() {
        if (!hotDatanomore)
            putData(hotPage++);
    }

    /**
     * 根据屏幕宽度计算条目尺寸
     */
    private void initData() {
        int srceenWidth = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        itemMargin = getResources().getDimensionPixelSize(R.dimen.discovertopmarginItem);
        // Four items fit across a row: the screen width minus both side margins and the three gaps
        // between items, divided by 4. A width of 1080, a side margin of 24 and a gap of 12 give
        // (1080 - 48 - 36) / 4 = 249.
        itemWidthPx = (srceenWidth - getResources().getDimensionPixelSize(R.dimen.discovertopmarginLR) * 2 - itemMargin
                * 3)
                / 4;
        // The float result is truncated: 249 / 40.0 = 6.225 becomes 6, and itemHeight is the title
        // height plus that same 6.
        imageHeightdiff = (int) (itemWidthPx / 40.0f);
        itemHeight = (getResources().getDimensionPixelSize(R.dimen.discovertopitemtitleheight) + ((int) (itemWidthPx / 40.0f)));
    }

    /**
     * 同时订阅 多个Observables
     * @param page
     */
    private void putData(int page) {
        // hotDataloading stays true until checkZipData or handleError clears it. This stops
        // onScrolled from sending overlapping page requests.
        loadingData(true);
        hotDataloading = true;
        // zip waits for both calls and emits one ZipData that pairs them; if either call fails,
        // the whole zip fails into handleError. Results then pass checkZipData, saveZip and
        // toNotify in that order, all on the main thread after observeOn.
        Observable
                .zip( RestClient.api().discoverSmall(getUid(), getShell()), RestClient.api().hotDream("" + page, getUid(), getShell()),
                        new Func2<DiscoverSmallResponse, HotResponse, ZipData>() {
                            @Override
                            public ZipData call(DiscoverSmallResponse discoverSmallResponse, HotResponse hotResponse) {
                                ZipData zipData = new ZipData();
                                zipData.hot = hotResponse;
                                zipData.small = discoverSmallResponse;
                                return zipData;
                            }
                        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .filter(data -> checkZipData(data)).doOnNext(data -> saveZip(data)).subscribe(data -> toNotify(data), e -> handleError(e));
    }

    /**
     * The hot list is cached only when hotPage is 1, which holds here on a refresh because
     * toNotify advances hotPage after this step; the stored hot JSON therefore comes from a page-1
     * request. The discover data is cached on every result that passes the check.
     */
    private void saveZip(ZipData data) {
        if (hotPage == 1)
            SPrefsApi.setListHot(getActivity(), new Gson().toJson(data.hot));
        SPrefsApi.setListDiscovertop(getActivity(), new Gson().toJson(data.small));
    }

    private boolean checkData(DiscoverSmallResponse data) {
        loadingData(false);
        hotDataloading = false;

        if (data == null || data.data == null || data.data.newest == null || "".equals(data))
            return false;

        return true;
    }

    /**
     * Network check. It first clears both loading flags whatever the outcome, since a result means
     * the request finished. A result with no discover data, no newest block or a null hot list is
     * dropped, so saveZip and toNotify do not run and the lists keep their old content.
     */
    private boolean checkZipData(ZipData data) {
        loadingData(false);
        hotDataloading = false;

        if (data == null || data.small.data == null || data.small.data.newest == null || "".equals(data.small))
            return false;
        if (data == null || data.hot.getData() == null || "".equals(data.hot))
            return false;

        return true;
    }

    /**
     * Paging needs no request in flight, more pages left, and approval from
     * LoadMoreUtils.needMore. The position passed to needMore is an adapter position, which counts
     * the two header rows.
     */
    private boolean hotCanLoadMore() {
        return !hotDataloading && !hotDatanomore && LoadMoreUtils.needMore(mLayoutManager.findLastVisibleItemPosition(), hotsList.size());
    }

    /**
     * <p>
     * 双击Tab回顶部
     * </p>
     */
    private void initBR() {
        // Unregistering an earlier receiver first keeps a second onViewCreated from leaving two
        // receivers registered.
        if (doubleClickReceiver != null) {
            getActivity().unregisterReceiver(doubleClickReceiver);
        }
        doubleClickReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // A broadcast with this action and tabPosition 2 scrolls this list to the top.
        intentFilter.addAction("nian.so.android.broadcastreceiver.tabdoubleclick");
        getActivity().registerReceiver(doubleClickReceiver, intentFilter);
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to -1, which matches no tab, so such broadcasts are
            // ignored; only the value 2 scrolls back to row 0.
            int position = intent.getIntExtra("tabPosition", -1);
            if (position == 2) {
                mLayoutManager.scrollToPosition(0);
            }
        }
    }

    /**
     * Pairs one discoverSmall response with one hot page so that both reach toNotify together.
     */
    class ZipData {
        HotResponse hot;
        DiscoverSmallResponse small;
    }

    /**
     * Raw cached JSON for the two lists, before initDBData parses it with Gson.
     */
    class ZipString {
        String hot;
        String discoverTop;
    }

    /**
     * Outer adapter. Its item count and hot rows come straight from hotsList, so each change to
     * that list needs a notify call with positions shifted by 2, as toNotify and onRefresh make.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private BitmapLoader bitmapLoaderInFragment;
        private Transformation<Bitmap> transformationr;
        /**
         * One decoration instance is shared by both nested lists; the remove-then-add in
         * onBindViewHolder keeps a rebound row from collecting copies of it.
         */
        private RecommendListItemDecoration recommendListItemDecoration = new RecommendListItemDecoration(3);

        @Override
        public int getItemViewType(int position) {
            int tmp;
            if (position == 0) {
                tmp = TYPE_RECOMMEND;
            } else if (position == 1) {
                tmp = TYPE_NEWEST;
            } else {
                tmp = TYPE_HOT;
            }
            return tmp;
        }

        public Object getValueAt(int position) {
            // Converts an adapter position to a hotsList index. Positions 0 and 1 are header rows
            // and would give -2 and -1, so call it only for TYPE_HOT positions.
            return hotsList.get(position - 2);
        }

        public SimpleStringRecyclerViewAdapter(final Fragment fragment, final int width) {
            bitmapLoaderInFragment = new BitmapLoader(fragment, getUid());
            // Hot item images get 4dp rounded corners, with a margin of 0 and bitmaps drawn from
            // Glide's bitmap pool.
            transformationr = new RoundedCornersTransformation(Glide.get(fragment.getActivity()).getBitmapPool(),
                    (int) ScreenUtils.dp2px(fragment.getActivity(), 4), 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View view;
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case TAB_NULL:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_null, parent, false);
                    holder = new ViewHolderNull(view);
                    break;
                case TYPE_RECOMMEND:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_list, parent, false);
                    holder = new ViewHolderRecommendList(view);
                    break;
                case TYPE_NEWEST:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newest_list, parent, false);
                    holder = new ViewHolderNewestList(view);
                    break;
                case TYPE_HOT:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot, parent, false);
                    holder = new ViewHolderItemHot(view);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ViewHolderRecommendList hold;
            ViewHolderNewestList hold1;
            // The type is recomputed from the position rather than read from the holder; both come
            // from getItemViewType, so they agree.
            final int type = getItemViewType(position);
            switch (type) {
                case -100:
                    break;
                case TAB_NULL:
                    break;
                case TYPE_RECOMMEND:
                    hold = (ViewHolderRecommendList) holder;
                    // A new horizontal layout manager and a new nested adapter are made on each
                    // bind of row 0, so each rebind after toNotify reads the current recommends.
                    LinearLayoutManager ms = new LinearLayoutManager(getActivity());
                    ms.setOrientation(LinearLayoutManager.HORIZONTAL);
                    hold.recyclerViewRecommend.setLayoutManager(ms);
                    // Removing before adding keeps one copy of the shared decoration on this
                    // nested list, however many times the row is rebound.
                    hold.recyclerViewRecommend.removeItemDecoration(recommendListItemDecoration);
                    hold.recyclerViewRecommend.addItemDecoration(recommendListItemDecoration);
                    ListAdapter adapter = new ListAdapter(getActivity(), recommends);
                    hold.recyclerViewRecommend.setAdapter(adapter);

                    // The button and the surrounding layout act alike: each reports click event 12
                    // and opens the dream list with the argument "0".
                    hold.recommend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            umengClickListener.onUmengClick(12);
                            Router.toDreamListA(getActivity(), "0");
                        }
                    });
                    hold.recommendLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            umengClickListener.onUmengClick(12);
                            Router.toDreamListA(getActivity(), "0");
                        }
                    });
                    break;
                // Row 1 mirrors row 0 but binds lasts, the newest list with promos first, and its
                // clicks report 11 and open the list with "1".
                case TYPE_NEWEST:
                    hold1 = (ViewHolderNewestList) holder;
                    LinearLayoutManager ms1 = new LinearLayoutManager(getActivity());
                    ms1.setOrientation(LinearLayoutManager.HORIZONTAL);
                    hold1.recyclerViewNewest.setLayoutManager(ms1);
                    hold1.recyclerViewNewest.removeItemDecoration(recommendListItemDecoration);
                    hold1.recyclerViewNewest.addItemDecoration(recommendListItemDecoration);
                    NewestListAdapter adapter1 = new NewestListAdapter(getActivity(), lasts);
                    hold1.recyclerViewNewest.setAdapter(adapter1);

                    hold1.newest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            umengClickListener.onUmengClick(11);
                            Router.toDreamListA(getActivity(), "1");
                        }
                    });
                    hold1.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            umengClickListener.onUmengClick(11);
                            Router.toDreamListA(getActivity(), "1");
                        }
                    });
                    break;
                case TYPE_HOT:
                    // Adapter position 5, for example, maps to hotsList index 3 through
                    // getValueAt.
                    final ImageDream item = (ImageDream) getValueAt(position);
                    final ViewHolderItemHot hold3 = (ViewHolderItemHot) holder;

                    // The cover image goes into the ImageView field named title, with drop_80x80
                    // as placeholder and the rounded-corner transform.
                    bitmapLoaderInFragment.loadWithTransf(Util.imageUrl(item.image, Util.ImageType.Dream), hold3.title,
                            R.drawable.drop_80x80, transformationr);

                    // The update view and the second label of the hot layout are hidden in this
                    // list.
                    hold3.txtUpdate.setVisibility(View.GONE);
                    hold3.type.setVisibility(View.GONE);
                    hold3.txtDream.getPaint().setFakeBoldText(true);
                    // Title and content are shown with HTML stripped by StrUtils.deleteHTML; likes
                    // and steps go into the first and third labels as they are.
                    hold3.txtDream.setText(StrUtils.deleteHTML(item.title));
                    hold3.txtDesc.setText(StrUtils.deleteHTML(item.content));
                    hold3.firstLabel.setText(item.likes);
                    hold3.threeLabel.setText(item.steps);
                    // The listener captures the hotsList index at bind time, not the adapter
                    // position.
                    HotItemListener listener = new HotItemListener(position - 2);
                    hold3.card.setOnClickListener(listener);
                    break;

            }
        }

        @Override
        public int getItemCount() {
            // Two fixed header rows plus one row per hot entry, so an empty hotsList still shows
            // rows 0 and 1.
            return hotsList.size() + 2;
        }

        /**
         * Row 0 views: a header button, the surrounding layout and the nested horizontal list.
         */
        public class ViewHolderRecommendList extends RecyclerView.ViewHolder {

            public final Button recommend;
            public final RecyclerView recyclerViewRecommend;
            public final LinearLayout recommendLayout;

            public ViewHolderRecommendList(final View view) {
                super(view);
                recommend = (Button) view.findViewById(R.id.recommend);
                recyclerViewRecommend = (RecyclerView) view.findViewById(R.id.recyclerview_recommend);
                recommendLayout = (LinearLayout) view.findViewById(R.id.recommendlayout);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        /**
         * Row 1 counterpart; the field named more holds the layout with id newestlayout.
         */
        public class ViewHolderNewestList extends RecyclerView.ViewHolder {

            public final Button newest;
            public final RecyclerView recyclerViewNewest;
            public final LinearLayout more;

            public ViewHolderNewestList(final View view) {
                super(view);
                newest = (Button) view.findViewById(R.id.newest);
                recyclerViewNewest = (RecyclerView) view.findViewById(R.id.recyclerview_newest);
                more = (LinearLayout) view.findViewById(R.id.newestlayout);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        public class ViewHolderNull extends RecyclerView.ViewHolder {
            public final LinearLayout btnNull;
            public final TextView msg;

            public ViewHolderNull(final View view) {
                super(view);
                btnNull = (LinearLayout) view.findViewById(R.id.list_null_outlayout);
                msg = (TextView) view.findViewById(R.id.msg);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        /**
         * Views of one hot row; the field named type is bound to txt_label_second and title to the
         * cover image view.
         */
        public class ViewHolderItemHot extends RecyclerView.ViewHolder {
            public final ImageView title;
            public final TextView txtDream;
            public final TextView txtDesc;
            public final TextView firstLabel;
            public final TextView threeLabel;
            public final TextView type;
            public final TextView txtUpdate;
            public final CardView card;

            public ViewHolderItemHot(final View view) {
                super(view);
                title = (ImageView) view.findViewById(R.id.img_headdream);
                txtDesc = (TextView) view.findViewById(R.id.txt_description);
                txtDream = (TextView) view.findViewById(R.id.txt_dream);
                txtUpdate = (TextView) view.findViewById(R.id.txt_update);
                firstLabel = (TextView) view.findViewById(R.id.txt_label_first);
                threeLabel = (TextView) view.findViewById(R.id.txt_label_three);
                type = (TextView) view.findViewById(R.id.txt_label_second);
                card = (CardView) view.findViewById(R.id.cardview_parent);
            }

            @Override
            public String toString() {
                return super.toString();
            }

        }

        /**
         * Adds a right gap of the given dp value after each horizontal item. The last item of
         * the list being laid out gets no gap.
         */
        class RecommendListItemDecoration extends RecyclerView.ItemDecoration {
            int mSpace;

            public RecommendListItemDecoration(int space) {
                // The dp value is converted to pixels once, at construction.
                this.mSpace = (int) ScreenUtils.dp2px(getActivity(), space);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int itemCount = state.getItemCount();

                final int pos = parent.getChildAdapterPosition(view);
                outRect.left = 0;
                outRect.top = 0;
                outRect.bottom = 0;

                // Compares against the item count of the list being laid out: with 5 items,
                // positions 0 to 3 get a right gap of mSpace and position 4 gets 0.
                if (pos != itemCount - 1) {
                    outRect.right = mSpace;
                } else {
                    outRect.right = 0;
                }

            }
        }

        /**
         * Nested adapter for row 0. It keeps the list object it is given, here recommends, so
         * content changes appear when the row is rebound.
         */
        public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
            private LayoutInflater mInflater;
            private ArrayList<DiscoverSmallResponse.Data.Recommend> list;

            public ListAdapter(Context context, ArrayList<DiscoverSmallResponse.Data.Recommend> list) {
                this.mInflater = LayoutInflater.from(context);
                this.list = list;
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // from is the static LayoutInflater.from, so this uses an inflater for the
                // parent's context and not the stored mInflater.
                View view = mInflater.from(parent.getContext()).inflate(R.layout.recommend_list_item, parent, false);
                return new ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                DiscoverSmallResponse.Data.Recommend item = list.get(position);
                holder.title.setText(item.title);
                // The cover loads into the SimpleDraweeView from the URL built by Util.imageUrl.
                holder.dreamCover.setImageURI(Uri.parse(Util.imageUrl(item.image, Util.ImageType.Dream)));

                // The listener stores the recommends index at bind time; RecommendItemListener
                // looks the entry up again when clicked.
                RecommendItemListener listener = new RecommendItemListener(position);
                holder.recommendcard.setOnClickListener(listener);
            }

            @Override
            public int getItemCount() {
                return list.size();
            }

            public class ViewHolder extends RecyclerView.ViewHolder {
                TextView title;
                SimpleDraweeView dreamCover;
                View recommendcard;

                public ViewHolder(View arg0) {
                    super(arg0);
                    title = (TextView) arg0.findViewById(R.id.title);
                    dreamCover = (SimpleDraweeView) arg0.findViewById(R.id.recommendimage);
                    recommendcard = arg0.findViewById(R.id.recommendcard);
                }
            }
        }

        /**
         * Nested adapter for row 1, given lasts by the outer adapter.
         */
        public class NewestListAdapter extends RecyclerView.Adapter<NewestListAdapter.ViewHolder> {
            private LayoutInflater mInflater;
            private ArrayList<DiscoverSmallResponse.Data.Recommend> list;

            public NewestListAdapter(Context context, ArrayList<DiscoverSmallResponse.Data.Recommend> list) {
                this.mInflater = LayoutInflater.from(context);
                this.list = list;
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = mInflater.from(parent.getContext()).inflate(R.layout.newest_list_item, parent, false);
                return new ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                DiscoverSmallResponse.Data.Recommend item = list.get(position);
                holder.title.setText(item.title);
                holder.dreamCover.setImageURI(Uri.parse(Util.imageUrl(item.image, Util.ImageType.Dream)));

                NewestItemListener listener = new NewestItemListener(position);
                holder.recommendcard.setOnClickListener(listener);

                // Reads lasts rather than list; they are the same object because row 1 passes
                // lasts in. Both branches set visibility because a recycled view keeps the mask
                // state of the entry it showed before.
                if (lasts.get(position).isPromo == 1) {
                    holder.itemView.findViewById(R.id.promomask).setVisibility(View.VISIBLE);
                } else {
                    holder.itemView.findViewById(R.id.promomask).setVisibility(View.GONE);
                }

            }

            @Override
            public int getItemCount() {
                return list.size();
            }

            public class ViewHolder extends RecyclerView.ViewHolder {
                TextView title;
                SimpleDraweeView dreamCover;
                View recommendcard;

                public ViewHolder(View arg0) {
                    super(arg0);
                    title = (TextView) arg0.findViewById(R.id.title);
                    dreamCover = (SimpleDraweeView) arg0.findViewById(R.id.recommendimage);
                    recommendcard = arg0.findViewById(R.id.recommendcard);
                }
            }
        }

        /**
         * Opens the steps of a hot entry, found by the hotsList index captured at bind time.
         */
        class HotItemListener implements View.OnClickListener {
            int position;

            public HotItemListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(final View v) {

                // Acts only when the clicked view is the card with id cardview_parent, which is
                // where onBindViewHolder attaches this listener.
                switch (v.getId()) {
                    case R.id.cardview_parent:
                        // The range check skips the click if hotsList has shrunk since bind, for
                        // example after onRefresh cleared it.
                        if (position >= 0 && position < hotsList.size())
                            Router.toDreamSteps(getActivity(), hotsList.get(position).id, false);
                        break;
                }
            }
        }

        class RecommendItemListener implements View.OnClickListener {
            int position;

            public RecommendItemListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Looks up recommends by index at click time, so the id comes from whichever entry
                // holds that index now.
                Router.toDreamSteps(getActivity(), recommends.get(position).id, false);
            }
        }

        class NewestItemListener implements View.OnClickListener {
            int position;

            public NewestItemListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Same lookup as for the recommend row, but in lasts, where promo entries come
                // first.
                Router.toDreamSteps(getActivity(), lasts.get(position).id, false);
            }
        }
    }

}
