/*
 * Shows steps that match a search keyword in a vertically scrolling list, loading results page by
 * page from the search API. The keyword arrives by broadcast: the receiver stores it, posts
 * INITDATA to the handler, and the handler runs onRefresh, which fetches page 1 through putData.
 * Scrolling near the end calls loadmore for the next page. Responses are checked in checkData and
 * merged into the shared list in toNotify, and the adapter draws that same list. Taps on a card go
 * through FollowItemListener, which opens screens, toggles likes or shows the step menu.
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
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.component.SpacesItemDecoration;
import so.nian.android.datareponse.SearchStepResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ext.ExtsKt;
import so.nian.android.mvp.views.activities.BaseActivity;
import so.nian.android.mvp.views.viewholders.ViewHolderStepCard;
import so.nian.android.ui.LikedActivity;
import so.nian.android.ui.PersonalActivity;
import so.nian.model.StepCard;
import so.nian.util.ErrorHelper;
import so.nian.util.LoadMoreUtils;
import so.nian.util.PopMenuUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.ToastHelper;
import so.nian.util.Util;
import so.nian.views.adapter.StepCardAdapterHelper;
import so.nian.views.fragments.BaseRefreshF;
import so.nian.views.viewholders.ViewHolderNull;

public class SearchStepF extends BaseRefreshF {

    /**
     * View type for a normal step card row. TAB_NULL is the type for the single placeholder row
     * shown when the list is empty.
     */
    private static final int TAB_FOLLOW = 1;
    private static final int TAB_NULL = 4;

    private int srceenWidth;
    private Transformation<Bitmap> transformationr;

    /**
     * Holds the loaded steps for every page so far. The adapter and all listeners read it by
     * position, and the adapter helper is built from it, so it must exist before setupRecyclerView
     * runs.
     */
    private List<StepCard> list;

    private LinearLayoutManager mLayoutManager;

    private BroadcastReceiver receiver;

    /**
     * Message code that the receiver sends to the handler to start a refresh.
     */
    private static final int INITDATA = 295;

    private RecyclerView recyclerView;
    /**
     * Built in initData as {screen width minus 15.5 dp in pixels, grip}. For example, if dp2px
     * gives 46.5, the cast drops it to 46, and a 1080 px wide screen yields 1034.
     */
    private int[] multiPhotoParams;
    private SimpleStringRecyclerViewAdapter adapter;
    private int imagePadding;

    private int grip;

    /**
     * Set only by the broadcast receiver; putData sends it to the API and uses it to drop
     * responses meant for an older keyword.
     */
    private String keyword;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.searchlist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run before setupRecyclerView because the adapter constructor reads list
        // and multiPhotoParams.
        initData();
        initBR();
        setupRecyclerView(view);
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        adapter = new SimpleStringRecyclerViewAdapter(this, ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration((int) ScreenUtils.dp2px(getActivity(), 2)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll event, so canLoadMore is what stops duplicate page requests
                // while one is already loading or when there is no more data.
                if (canLoadMore() && LoadMoreUtils.needMore(mLayoutManager.findLastVisibleItemPosition(), list.size())) {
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

    /**
     * Created when the fragment is created, so it handles messages on the main looper. This means
     * the refresh a broadcast asks for runs in a later turn of the main loop, after onReceive has
     * returned.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INITDATA:
                    onRefresh();
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // The page is reset to 1 after the base class's refresh handling, so putData always asks
        // for the first page here.
        super.onRefresh();
        setPage(1);
        putData(keyword, getPage());
    }

    @Override
    public void loadmore() {
        super.loadmore();
        // Asks for whatever page getPage returns after the base class's loadmore has run.
        putData(keyword, getPage());
    }


    private void initData() {
        // Screen width in pixels. It is taken from the default display, not from this fragment's
        // view.
        srceenWidth = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        imagePadding = (int) ScreenUtils.dp2px(getActivity(), 16.0f);
        list = new ArrayList<>();
        // Corners are rounded with a 4 dp radius and no margin. The adapter constructor builds
        // this same transformation again.
        transformationr = new RoundedCornersTransformation(Glide.get(getActivity()).getBitmapPool(), (int) ScreenUtils.dp2px(getActivity(), 4), 0);
        multiPhotoParams = new int[]{srceenWidth - (int) ScreenUtils.dp2px(getActivity(), 15.5f), grip};
    }

    private void putData(String keyword, int page) {
        loadingData(true);
        // The page is sent as a decimal string, for example "2". The lambda parameter keyword is
        // the value this request was made with. The filter compares it to the field, so a response
        // that arrives after the user searched again is dropped before checkData or toNotify see
        // it. throttleWithTimeout holds the response for one second without a newer emission
        // before passing it on.
        RestClient.api().searchStep(keyword, page + "", getUid(), getShell())
                .subscribeOn(Schedulers.newThread())
                .throttleWithTimeout(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> TextUtils.equals(keyword, SearchStepF.this.keyword) && checkData(data))
                .subscribe(data -> toNotify(data, page), e -> handleError(e));
    }


    /**
     * Called only when the request itself fails. It ends the loading state, and it shows the
     * network toast only while an activity is attached and the fragment is visible to the user.
     */
    private void handleError(Throwable e) {
        loadingData(false);
        ThrowableExtension.printStackTrace(e);
        if (getActivity() == null || !getUserVisibleHint()) {
            return;
        }
        ToastHelper.show(getActivity(), getString(R.string.neterror));

    }


    /**
     * Page 1 replaces the list and any later page appends to it. For example, 10 steps on page 1
     * followed by 10 on page 2 leave 20 cards. If steps is null the list is untouched, but the
     * adapter is still notified.
     */
    private void toNotify(SearchStepResponse data, int page) {
        if (data.data.steps != null) {
            if (page == 1) {
                list.clear();
                // The adapter is notified between clear and addAll, so it sees the empty list
                // before the new results arrive.
                adapter.notifyDataSetChanged();
                list.addAll(data.data.steps);
            } else {
                list.addAll(data.data.steps);
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Success callback for like and unlike. It has nothing to do because the card was already
     * updated before the request was sent.
     */
    private void handleData() {
    }

    /**
     * Runs on the main thread before toNotify, for responses to the current keyword only, and
     * always ends the loading state. Responses whose error is not "0" or whose data is missing
     * are dropped silently, with no toast. A missing or empty step list sets "no more data" so
     * scrolling stops requesting further pages.
     */
    private boolean checkData(SearchStepResponse data) {
        loadingData(false);
        if (data == null || !"0".equals(data.error)) {
            return false;
        }
        if (data.data == null) {
            return false;
        }
        if (data.data.steps == null || data.data.steps.size() < 1) {
            setDatanomore(true);
        }
        return true;
    }


    /**
     * Error path for like and unlike. It uses a plain Toast, with the same activity and visibility
     * checks as handleError.
     */
    private void handleNetError(Throwable e) {
        ThrowableExtension.printStackTrace(e);
        loadingData(false);
        if (getActivity() == null || !getUserVisibleHint()) {
            return;
        }
        Toast.makeText(getActivity(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
    }

    
    /**
     * Registered against the activity in onViewCreated, replacing any earlier registration, and
     * unregistered in onDestroy; killBR nulls the field so it never unregisters twice.
     */
    private void initBR() {
        killBR();
        receiver = new SearchStepF.MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("nian.so.android.broadcastreceiver.searchupdate");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * Uses getActivity, so it has to run while the fragment is still attached. onDestroy calls it
     * before the activity reference goes away.
     */
    private void killBR() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The keyword is stored before the refresh message is sent, so onRefresh and the
            // response filter both see the new value.
            keyword = intent.getStringExtra("keyword");
            handler.sendEmptyMessage(INITDATA);
            // Scrolls to the top at once, while the refresh happens later through the handler.
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Built per bound row with the row's position at bind time. One instance handles every
     * clickable child view and tells them apart by view id.
     */
    class FollowItemListener implements View.OnClickListener {
        int position;

        public FollowItemListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The position can be out of date if the list shrank after the row was bound;
            // returning here avoids an index error.
            if (position >= list.size()) {
                return;
            }
            switch (v.getId()) {
                case R.id.reward:
                    ExtsKt.toReward((BaseActivity) getActivity(), v, list.get(position).sid, list.get(position).uid);
                    break;
                case R.id.head:
                case R.id.name:
                    // Opens the profile of the card's author by passing its uid.
                    Intent personalIntent = new Intent(getActivity(), PersonalActivity.class);
                    personalIntent.putExtra("uid", list.get(position).uid);
                    startActivity(personalIntent);
                    break;
                case R.id.cardview_parent:
                case R.id.content: {
                    if (list.size() == 0) {
                        return;
                    }
                    if (list.size() > 0 && list.size() == position) {
                        return;
                    }
                    // Opens the steps of the dream this card belongs to.
                    Router.toDreamSteps(getActivity(), list.get(position).dream, false);
                    break;
                }
                case R.id.like: {
                    // Likes are toggled optimistically: the flag and count change locally and the
                    // adapter refreshes before the request is sent. A failed request shows a toast
                    // and rolls the flag and count back. Any liked value other than "1" or "0"
                    // leaves the item unchanged.
                    final StepCard step = list.get(position);
                    if ("1".equals(list.get(position).liked)) {
                        ((ImageView) v).setSelected(false);
                        list.get(position).liked = "0";
                        // likes must hold a plain integer string. For example, unliking a card
                        // with "5" writes "4" and sets liked to "0".
                        list.get(position).likes = String.valueOf(Integer.parseInt(list.get(position).likes) - 1);
                        adapter.notifyDataSetChanged();
                        RestClient.api().unlike(list.get(position).sid, getUid(), getShell())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(data -> handleData(), e -> {
                                    handleNetError(e);
                                    // The rollback writes to step, the card captured before the
                                    // request, so it reaches the same card even if a refresh has
                                    // replaced the list.
                                    step.liked = "1";
                                    step.likes = String.valueOf(Integer.parseInt(step.likes) + 1);
                                    adapter.notifyDataSetChanged();
                                });
                    } else if ("0".equals(list.get(position).liked)) {
                        ((ImageView) v).setSelected(true);
                        list.get(position).liked = "1";
                        list.get(position).likes = String.valueOf(Integer.parseInt(list.get(position).likes) + 1);
                        adapter.notifyDataSetChanged();
                        RestClient.api().like(list.get(position).sid, getUid(), getShell())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(data -> handleData(), e -> {
                                    handleNetError(e);
                                    step.liked = "0";
                                    step.likes = String.valueOf(Integer.parseInt(step.likes) - 1);
                                    adapter.notifyDataSetChanged();
                                });
                    }
                    break;
                }
                case R.id.likes: {
                    Intent likeIntent = new Intent(getActivity(), LikedActivity.class);
                    likeIntent.putExtra("sid", list.get(position).sid);
                    startActivity(likeIntent);
                    break;
                }
                case R.id.more:
                    popMenu(v, position);
                    break;
                case R.id.comments:
                    Intent pIntent = new Intent(getActivity(), StepDetailA.class);
                    pIntent.putExtra("sid", list.get(position).sid);
                    pIntent.putExtra("id", list.get(position).dream);
                    // Opens the step detail screen with the step id and dream id, using request
                    // code 42.
                    startActivityForResult(pIntent, 42);
                    break;
            }
        }
    }

    /**
     * Anchors the step menu to the step_more child of the long-pressed view. It returns false, so
     * the long click is not consumed.
     */
    class ItemLongListener implements View.OnLongClickListener {
        int position;

        public ItemLongListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            View more = v.findViewById(R.id.step_more);
            popMenu(more, position);
            return false;
        }
    }

    /**
     * Out-of-range positions are ignored, as in FollowItemListener.
     */
    private void popMenu(View v, final int position) {
        if (position >= list.size()) {
            return;
        }
        final StepCard dataItem = list.get(position);
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenuInflater().inflate(R.menu.pop_step_edit, popup.getMenu());
        PopMenuUtils.setUpStepMenu(popup, false, false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The item was looked up when the menu opened, so a list changed in between does
                // not affect which step the action applies to.
                switch (item.getItemId()) {
                    case R.id.menu_step_copy:
                        Util.copyTextToClipboard(getActivity(), "comment", dataItem.content);
                        break;
                    case R.id.menu_step_report:
                        ErrorHelper.reportBad(getActivity());
                        break;
                    case R.id.menu_step_share:
                        // Share and save both go to the same share-card screen; the boolean is
                        // true for share and false for save.
                        Router.toStepShareCardA(getActivity(), true, dataItem, 3);
                        break;
                    case R.id.menu_step_save:
                        Router.toStepShareCardA(getActivity(), false, dataItem, 3);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Draws the fragment's list. An empty list becomes a single placeholder row instead of no rows
     * at all.
     */
    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private String appuid;
        private StepCardAdapterHelper stepCardAdapterHelper;

        public StepCard getValueAt(int position) {
            return list.get(position);
        }

        public SimpleStringRecyclerViewAdapter(Fragment fragment, int w) {
            transformationr = new RoundedCornersTransformation(Glide.get(fragment.getActivity()).getBitmapPool(), (int) ScreenUtils.dp2px(fragment.getActivity(), 4), 0);
            // Built with the fragment's list and multiPhotoParams, so onViewCreated must have run
            // initData first.
            stepCardAdapterHelper = new StepCardAdapterHelper(getActivity(), multiPhotoParams, list);

            // The current user id is read once when the adapter is created and then passed to
            // showHead for every card.
            appuid = getUid();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only TAB_FOLLOW and TAB_NULL are ever returned by getItemViewType, so the default
            // branch is not reached.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case TAB_FOLLOW:
                    holder = new ViewHolderStepCard(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_stepcard_fb, parent, false));
                    break;
                case TAB_NULL:
                    holder = new ViewHolderNull(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.cell_list_null, parent, false));
                    break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // This check matches getItemViewType, so the cast to ViewHolderNull always meets a
            // holder of the placeholder type.
            if (getFollowEmpty()) {
                ((ViewHolderNull) holder).msg.setText("没有一个进展里有这个关键字！");
                ((ViewHolderNull) holder).btn.setVisibility(View.GONE);
            } else {
                ViewHolderStepCard hold = (ViewHolderStepCard) holder;

                StepCard follow = getValueAt(position);
                stepCardAdapterHelper.showFollows(hold, follow);
                stepCardAdapterHelper.showHead(hold, follow.uid, appuid);
                stepCardAdapterHelper.showMultiPhotos(hold, getValueAt(position), position, follow.type == 0);

                // Binding a recycled holder replaces the listeners on all eleven child views, so
                // each tap reports the position of the card shown now.
                FollowItemListener listener = new FollowItemListener(position);
                ((ViewHolderStepCard) holder).getName().setOnClickListener(listener);
                ((ViewHolderStepCard) holder).getHead().setOnClickListener(listener);
                ((ViewHolderStepCard) holder).getTime().setOnClickListener(listener);
                ((ViewHolderStepCard) holder).getTitle().setOnClickListener(listener);
                ((ViewHolderStepCard) holder).getContent().setOnClickListener(listener);
                ((ViewHolderStepCard) holder).getComments().setOnClickListener(listener);
                ((ViewHolderStepCard) holder).getLikes().setOnClickListener(listener);
                ((ViewHolderStepCard) holder).getLike().setOnClickListener(listener);
                ((ViewHolderStepCard) holder).getReward().setOnClickListener(listener);
                ((ViewHolderStepCard) holder).getMore().setOnClickListener(listener);
                ((ViewHolderStepCard) holder).getMView().setOnClickListener(listener);
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives 0 rows, an empty list gives 1 placeholder row, and otherwise there
            // is one row per step. For example, 0 steps give 1 row and 12 steps give 12 rows.
            return getFollowNull() ? 0 : (getFollowEmpty() ? 1 : list.size());
        }

        @Override
        public int getItemViewType(int position) {
            return getFollowEmpty() ? TAB_NULL : TAB_FOLLOW;
        }

        private boolean getFollowNull() {
            return list == null;
        }

        private boolean getFollowEmpty() {
            return list.size() == 0;
        }
    }
}
