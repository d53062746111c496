/*
 * Shows a swipe-refreshable, two-tab list of forum topics, one tab filled by topicAll and one by
 * topicFollow, each with its own list, page counter, loading flag and no-more flag. When the view
 * is created it registers on the event bus and for a tab double-click broadcast, builds the
 * RecyclerView, and half a second later restores each tab's first page from JSON cached in shared
 * preferences, refreshing from the network when a cache is empty. Refresh and scroll-triggered
 * load-more go through putData, whose Rx requests run on a new thread, are checked, cache page one
 * and append on the main thread. Row 0 of the adapter is a nav cell, and vote clicks change counts
 * locally before the vote request is sent.
 */
package so.nian.android.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.inject.application.AppContext;
import so.nian.android.R;
import so.nian.android.adapter.TopicAdapterHelper;
import so.nian.android.busEvent.TopicEditedEvent;
import so.nian.android.component.SpacesItemDecoration;
import so.nian.views.viewholders.ViewHolderNull;
import so.nian.android.component.ViewHolderTopic;
import so.nian.android.model.BaseResponse;
import so.nian.android.datareponse.TopicsResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.AnimaUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.views.fragments.BaseRefreshF;

/**
 * Extends BaseRefreshF, whose getSwipeLayout and loadingData drive the refresh spinner here;
 * onRefresh and loadmore override members of that base.
 */
public class TopicF extends BaseRefreshF {

    private RecyclerView recyclerView;
    private SimpleStringRecyclerViewAdapter adapter;

    /**
     * Message codes for the handler; onDestroyView removes pending INITDATA messages so the
     * delayed cache load does not run after the view is gone.
     */
    private static final int INITDATA = 311, REFRESHDATA = 312;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment,
     * normally the main thread, so initDBData and onRefresh run where they may touch views.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case INITDATA:
                    initDBData();
                    break;
                case REFRESHDATA:
                    onRefresh();
                    break;
            }
        }

    };
    /**
     * Set in setupRecyclerView; both the load-more checks and the double-click receiver read its
     * visible positions.
     */
    private LinearLayoutManager mLayoutManager;
    /**
     * Compiled in initData and used by the adapter's replace to turn inline markup into short
     * placeholders.
     */
    private Pattern patternImage;
    private Pattern patternDream;
    /**
     * Pixel values of 16dp and 6dp, computed once in initData and used as the content view's
     * bottom padding.
     */
    private int DP16;
    private int DP6;
    private RelativeLayout navLayout;
    private BroadcastReceiver doubleClickReceiver;

    //动态数据
    private List<TopicsResponse.Topic> topics;
    /**
     * Backs TAB_LIKE as topics backs TAB_FOLLOW; initDBData can replace either field with the list
     * Gson builds, so always read the field rather than keeping a reference.
     */
    private List<TopicsResponse.Topic> likeslist;

    /**
     * These values double as adapter view types: 1 and 2 give topic rows, 4 gives the empty
     * placeholder row, and 0 is the nav row.
     */
    private static final int TAB_FOLLOW = 1;
    private static final int TAB_LIKE = 2;
    private static final int TAB_NULL = 4;
    private int tab_now = TAB_FOLLOW;

    //动态我关注 分页，是否正在加载，钝化
    private boolean followDataloading = false;
    /**
     * Set when a page comes back with no items, which stops further load-more for this tab until
     * the next refresh.
     */
    private boolean followDatanomore = false;
    private static final int PER_PAGER_FOLOOW = 1;
    /**
     * Holds the next page to request and is incremented right after a request is issued, so after
     * requesting page 1 it is 2; toNotifyFollow and saveDataAll test for 2 to recognise the first
     * page.
     */
    private int followPage = 1;

    //动态我喜欢 分页，是否正在加载，钝化
    private boolean likeDataloading = false;
    private boolean likeDatanomore = false;
    private static final int PER_PAGER_LIKE = 1;
    /**
     * Same scheme as followPage: 2 after the first page was requested, which toNotifyLike and
     * saveDataFollow rely on.
     */
    private int likePage = 1;

    //动态热门 分页,是否正在加载，钝化
    private boolean hotDataloading = false;
    private boolean hotDatanomore = false;
    private static final int PER_PAGER_HOT = 100;
    private int hotPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personalprocessfwithnav3, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration lets onTopicChange receive TopicEditedEvent; onDestroyView unregisters with
        // the same bus.
        AppContext.bus(getActivity()).register(this);
        // initData must run before setupRecyclerView, because the adapter's item count reads
        // topics and likeslist and the swipe offset is set there.
        initData();
        initBR();
        setupRecyclerView(view);
        // The cache load is delayed 500 ms rather than run inline; the pending message is removed
        // in onDestroyView.
        handler.sendEmptyMessageDelayed(INITDATA, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Subscribe
    public void onTopicChange(TopicEditedEvent evetn) {
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeMessages(INITDATA);
        AppContext.bus(getActivity()).unregister(this);
        // The receiver is registered on the activity, so it is unregistered here and nulled so a
        // later call does not unregister it twice.
        if (doubleClickReceiver != null) {
            getActivity().unregisterReceiver(doubleClickReceiver);
            doubleClickReceiver = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for request codes 294 and 295 that carry newreply set to true
        // trigger a refresh of the active tab.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 294:
                case 295:
                    if (data.getBooleanExtra("newreply", false)) {
                        onRefresh();
                    }
                    break;
            }
        }
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        navLayout = (RelativeLayout) view.findViewById(R.id.cardview_parent);
        navLayout = (RelativeLayout) view.findViewById(R.id.cardview_parent);

        // Switching tabs only changes tab_now and redraws; no request is made, because putData
        // already loads the other tab's first page whenever that tab's list is empty.
        RadioGroup radioGroup = (RadioGroup) navLayout.findViewById(R.id.discovertabs);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab01:
                        tab_now = TAB_FOLLOW;
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.tab02:
                        MobclickAgent.onEvent(getActivity(), "Topic_focus");
                        tab_now = TAB_LIKE;
                        adapter.notifyDataSetChanged();
                        break;
                }
                // Scrolls to the top after a switch so the scroll offset of one list is not
                // carried over to the other.
                recyclerView.scrollToPosition(0);
            }
        });
        Button newTopic = (Button) navLayout.findViewById(R.id.newtopic);

        newTopic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "NewTopic");
                // Posting is only opened when the stored passport value is "1"; otherwise a dialog
                // explains that a key bought with 10 coins is needed.
                if ("1".equals(SharedPreferencesApi.getPassport(getActivity()))) {
                    Router.toForumA(TopicF.this, "0", SharedPreferencesApi.getUID(getActivity()), 1);
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                    builder.setCancelable(true)
                            .setMessage("念的广场目前处于半开放状态，发帖需要用 10 念币购买钥匙。\n" +
                                    "发布不适内容，可能导致钥匙被回收。\n" +
                                    "你目前还没有钥匙。")
                            .setPositiveButton("去买一把！", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // With at least 10 coins the passport screen opens; otherwise
                                    // the coin screen opens with the current balance and the
                                    // "passport" tag.
                                    if (SharedPreferencesApi.getCoin(getActivity()) >= 10) {
                                        Router.toPassporA(TopicF.this);
                                    } else {
                                        Router.toCoinA(getActivity(), 0, SharedPreferencesApi.getCoin(getActivity()), "passport");
                                    }

                                }
                            })
                            .setNegativeButton("好吧", null);
                    builder.show();
                }

            }
        });
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        adapter = new SimpleStringRecyclerViewAdapter(this);
        recyclerView.addItemDecoration(new SpacesItemDecoration((int) ScreenUtils.dp2px(getActivity(), 2)));
        recyclerView.setLayoutManager(mLayoutManager);
        // Every scroll event checks the active tab's load-more conditions and then updates the nav
        // bar's visibility.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (tab_now == TAB_FOLLOW) {
                    if (followCanLoadMore()) {
                        loadmore();
                    }
                } else if (tab_now == TAB_LIKE) {
                    if (likeCanLoadMore())
                        loadmore();
                }

                // Passes the last and first visible adapter positions, which handleNav uses to
                // tell whether the list is at its top.
                handleNav(dy, mLayoutManager.findLastVisibleItemPosition(), mLayoutManager.findFirstVisibleItemPosition());
            }

        });

        recyclerView.setAdapter(adapter);
    }


    /**
     * Restores each tab's first page from its cached JSON. An empty follow cache calls onRefresh,
     * which also fetches the like list because likeslist is still empty at that point; the like
     * cache is therefore read only when a follow cache exists.
     */
    private void initDBData() {
        String dataFollow = SharedPreferencesApi.getListTopicAll(getActivity());
        String dataLike = SharedPreferencesApi.getListTopicMe(getActivity());

        if ("".equals(dataFollow))
            onRefresh();
        else {
            followPage = 1;
            followDatanomore = false;
            try {
                TopicsResponse historyData = new Gson().fromJson(dataFollow, TopicsResponse.class);
                // A cached page with no items marks the tab as exhausted, as a live empty page
                // would.
                if (historyData.data.size() < 1)
                    this.followDatanomore = true;
                topics.clear();

                // The field now refers to the deserialised list, and later pages are appended into
                // it. A parse failure, including cached JSON without data, is caught and leaves
                // topics unchanged.
                topics = historyData.data;

                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }


            if ("".equals(dataLike))
                onRefresh();
            else {
                likePage = 1;
                likeDatanomore = false;
                try {
                    TopicsResponse historyData = new Gson().fromJson(dataLike, TopicsResponse.class);
                    if (historyData.data.size() < 1)
                        this.likeDatanomore = true;
                    likeslist.clear();
                    likeslist = historyData.data;
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onRefresh() {

        // Shows the spinner, resets the active tab's paging and passes page 1, leaving the counter
        // at 2; the old follow list is cleared only when the new first page arrives in
        // toNotifyFollow.
        loadingData(true);
        if (tab_now == TAB_FOLLOW) {
            followPage = 1;
            followDatanomore = false;
            putData(followPage++);
        } else if (tab_now == TAB_LIKE) {
            likePage = 1;
            likeDatanomore = false;
            // Emptying likeslist here makes putData's like condition true even when the follow tab
            // is not active.
            likeslist.clear();
            putData(likePage++);
        }
    }

    @Override
    public void loadmore() {

        // Requests the next page of the active tab unless that tab is exhausted; the page counter
        // moves forward as the request is issued.
        loadingData(true);
        if (tab_now == TAB_FOLLOW) {
            if (!followDatanomore)
                putData(followPage++);
        } else if (tab_now == TAB_LIKE) {
            if (!likeDatanomore)
                putData(likePage++);
        }
    }

    private void initData() {
        // patternImage matches markup such as <image:abc.jpg w:100 h:80> in any letter case and
        // patternDream matches <dream:42>; replace swaps each match for a fixed placeholder.
        patternImage = Pattern.compile("<image:[a-z0-9._]* w:[0-9.]* h:[0-9.]*>", Pattern.CASE_INSENSITIVE);
        patternDream = Pattern.compile("<dream:[0-9]*>");
        topics = new ArrayList<>();
        likeslist = new ArrayList<>();

        DP16 = (int) ScreenUtils.dp2px(getActivity(), 16);
        DP6 = (int) ScreenUtils.dp2px(getActivity(), 6);
        // Moves the swipe refresh indicator down by the refresh_ball_offset dimension, starting
        // from 0.
        getSwipeLayout().setProgressViewOffset(false, 0,
                getResources().getDimensionPixelOffset(R.dimen.refresh_ball_offset));
    }


    /**
     * Sends up to two requests. The follow request goes out when topics is empty or the follow tab
     * is active, using page on the active tab and otherwise followPage++; the like request follows
     * the same rule. Example: the first refresh on the follow tab with both lists empty requests
     * follow page 1 and like page "1" (likePage++ gives 1), leaving both counters at 2 so both
     * responses are treated as first pages.
     */
    private void putData(final int page) {

        if (topics.size() == 0 || (topics.size() > 0 && tab_now == TAB_FOLLOW)) {
            followDataloading = true;
            // The filter drops responses rejected by checkData without calling toNotifyFollow;
            // doOnNext writes the cache before the list is updated. On error the counter is
            // stepped back so the same page is requested again.
            RestClient.api().topicAll("" + (tab_now == TAB_FOLLOW ? page : followPage++), SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(data -> checkData(data))
                    .doOnNext(data -> saveDataAll(data))
                    .subscribe(data -> toNotifyFollow(data),
                            e -> { followPage--; handleNetError(e); });
        }
        if (likeslist.size() == 0 || (likeslist.size() > 0 && tab_now == TAB_LIKE)) {
            likeDataloading = true;
            // The user id is passed twice: once as the whose-follows argument and once with the
            // shell value for authentication.
            RestClient.api().topicFollow(SharedPreferencesApi.getUID(getActivity()), "" + (tab_now == TAB_LIKE ? page : likePage++), SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(data -> checkData(data))
                    .doOnNext(data -> saveDataFollow(data))
                    .subscribe(data -> toNotifyLike(data),
                            e -> { likePage--; handleNetError(e); });
        }
    }

    /**
     * Network failures only clear the spinner and loading flags. The caller steps its page counter
     * back first, so the next load-more requests the same page again.
     */
    private void handleNetError(Throwable e) {
        loadingData(false);
        followDataloading = false;
        likeDataloading = false;
    }

    /**
     * Vote requests ignore failures, so a local vote change stays as it is when the request fails.
     */
    private void handleNetErrorVote(Throwable e) {

    }

    /**
     * Runs on the main thread after checkData passed. An empty page marks the follow tab
     * exhausted; when followPage is 2 the response is for page 1, so the old list is replaced
     * rather than extended. checkData already rejects null data, so the null test is a second
     * guard.
     */
    private void toNotifyFollow(TopicsResponse data) {
        try {
            loadingData(false);

            followDataloading = false;

            if (data.data.size() < 1)
                followDatanomore = true;
            if (followPage == 2)
                topics.clear();
            if (data.data != null) {
                topics.addAll(data.data);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors toNotifyFollow for the like list, using likePage == 2 to detect a first-page
     * response that replaces the list.
     */
    private void toNotifyLike(TopicsResponse data) {
        try {
            loadingData(false);

            likeDataloading = false;

            if (data.data.size() < 1)
                likeDatanomore = true;
            if (likePage == 2)
                likeslist.clear();
            if (data.data != null) {
                likeslist.addAll(data.data);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the first page is cached, as the whole response serialised to JSON; this is the string
     * initDBData parses on the next start.
     */
    private void saveDataAll(TopicsResponse data) {
        if (followPage == 2) {
            SharedPreferencesApi.setListTopicAll(getActivity(), new Gson().toJson(data));
        }

    }

    private void saveDataFollow(TopicsResponse data) {
        if (likePage == 2)
            SharedPreferencesApi.setListTopicMe(getActivity(), new Gson().toJson(data));
    }

    /**
     * Runs for every response, so it clears the spinner and both tabs' loading flags whichever
     * request returned. It accepts only a non-null response with error "0" and non-null data.
     */
    private boolean checkData(TopicsResponse data) {
        loadingData(false);
        followDataloading = false;
        likeDataloading = false;

        if (data != null && "0".equals(data.error) && data.data != null && data.data.size() >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Row 0 is the nav cell and row n shows list index n - 1 of the active tab; an empty active
     * list shows a single placeholder row, so the count is always at least 2 on either tab.
     */
    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        TopicAdapterHelper helper;

        public SimpleStringRecyclerViewAdapter(Fragment dateF) {
            helper = new TopicAdapterHelper(getActivity());
        }


        /**
         * View type 0 builds the nav row, 1 and 2 build topic rows and TAB_NULL builds the
         * placeholder row.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            RecyclerView.ViewHolder item = null;
            switch (viewType) {
                case 0: {
                    item = new ViewHolderNav(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.cell_list_nav_trans, parent, false));
                    break;
                }
                case 1:
                case 2: {
                    item = new ViewHolderTopic(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_topic, parent, false));
                    break;
                }
                case TAB_NULL: {
                    item = new ViewHolderNull(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.cell_list_null, parent, false));
                    break;
                }
            }
            return item;
        }


        /**
         * Example: on the follow tab with 3 topics, position 0 gives 0 and positions 1 to 3 give
         * TAB_FOLLOW; with no topics, position 1 gives TAB_NULL.
         */
        @Override
        public int getItemViewType(int position) {
            int type = TAB_NULL;
            if (position == 0) {
                type = 0;
            } else if (tab_now == TAB_FOLLOW) {
                if (!isTypeFollowNull())
                    type = TAB_FOLLOW;
            } else if (tab_now == TAB_LIKE) {
                if (!isTypeLikeNull())
                    type = TAB_LIKE;
            } else {
                type = -1;//无效数据
            }

            return type;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The nav row has nothing to bind.
            if (holder instanceof ViewHolderNav) {

            } else if (holder instanceof ViewHolderNull) {
                ((ViewHolderNull) holder).msg.setText("关注一些标签后\n这里会出现新的东西");
                ((ViewHolderNull) holder).btn.setVisibility(View.GONE);
            } else {
                // getValueAt subtracts one for the nav row, so position 1 binds the first topic.
                TopicsResponse.Topic item = getValueAt(position);

                helper.setUpSelected(((ViewHolderTopic) holder).up, ((ViewHolderTopic) holder).down, item.vote);
                ((ViewHolderTopic) holder).title.setText(item.title);
                setContent(((ViewHolderTopic) holder).content, replace(item.content));
                helper.setVote(item.like_count, item.dislike_count, ((ViewHolderTopic) holder).up);
                helper.setTime(((ViewHolderTopic) holder).time, item.created_at);
                setReply(((ViewHolderTopic) holder).reply, item.answers_count, item.tags);
                setTags(((ViewHolderTopic) holder).tags, item.tags);

                // The listener gets the list index, position - 1; it adds the one back only when
                // calling getValueAt for the reply screen.
                FollowItemListener listener = new FollowItemListener(position - 1);
                ((ViewHolderTopic) holder).up.setOnClickListener(listener);
                ((ViewHolderTopic) holder).down.setOnClickListener(listener);
                ((ViewHolderTopic) holder).parent.setOnClickListener(listener);
            }
        }

        /**
         * The text is reset first because recycled views keep old content; empty content gets the
         * smaller 6dp bottom padding and text gets 16dp.
         */
        private void setContent(TextView tv, String content) {
            tv.setText("");
            if ("".equals(content)) {
                tv.setPadding(0, 0, 0, DP6);
            } else {
                tv.setText(content);
                tv.setPadding(0, 0, 0, DP16);
            }
        }

        /**
         * Expects a non-null list and shows only its first tag, hiding the view when there are
         * none.
         */
        private void setTags(TextView tag, ArrayList tags) {
            if (tags.size() == 0)
                tag.setVisibility(View.GONE);
            else {
                tag.setText((CharSequence) tags.get(0));
                tag.setVisibility(View.VISIBLE);
            }
        }

        /**
         * With tags present, a leading " · " separates this text from the tag view. Example: reply
         * "3" gives "3 回应 · " without tags and " · 3 回应 · " with tags.
         */
        private void setReply(TextView tv, String reply, ArrayList tags) {
            if (tags.size() == 0)
                tv.setText(reply == null ? "" : reply + " 回应 · ");
            else
                tv.setText(" · " + (reply == null ? "" : reply) + " 回应 · ");
        }

        /**
         * Image markup is replaced before dream markup. Example: "a <image:x.png w:1 h:2> b
         * <dream:7>" becomes "a <图片> b <记本>".
         */
        private String replace(String str) {
            Matcher matcherImage = patternImage.matcher(str);
            String content = matcherImage.replaceAll("<图片>");
            Matcher matcherDream = patternDream.matcher(content);
            content = matcherDream.replaceAll("<记本>");
            return content;
        }

        private boolean isTypeFollowNull() {
            if (topics.size() <= 0)
                return true;
            else
                return false;
        }

        private boolean isTypeLikeNull() {
            if (likeslist.size() <= 0)
                return true;
            else
                return false;
        }

        /**
         * Example: the like tab with 5 items gives 6 rows; with none it gives 2, the nav row plus
         * the placeholder.
         */
        @Override
        public int getItemCount() {
            int count = 0;

            if (tab_now == TAB_FOLLOW) {
                if (isTypeFollowNull()) {
                    count = 1;
                } else
                    count = topics.size();
            } else if (tab_now == TAB_LIKE) {
                if (isTypeLikeNull()) {
                    count = 1;
                } else
                    count = likeslist.size();
            }
            count += 1;
            return count;
        }

        /**
         * Returns null when tab_now is neither tab; callers pass adapter positions, which start at
         * 1 for content.
         */
        public TopicsResponse.Topic getValueAt(int position) {
            return tab_now == TAB_FOLLOW ? topics.get(position - 1) : tab_now == TAB_LIKE ? likeslist.get(position - 1) : null;
        }

        /**
         * Holds a list index and reads the topic from the active tab's list when clicked, not when
         * bound.
         */
        class FollowItemListener implements View.OnClickListener {

            int position;

            public FollowItemListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                TopicsResponse.Topic topic = null;
                if (tab_now == TAB_FOLLOW) {
                    topic = topics.get(position);
                } else if (tab_now == TAB_LIKE) {
                    topic = likeslist.get(position);
                }

                // The card opens the reply screen; up and down change the vote locally, send the
                // matching request and redraw without waiting for the reply.
                switch (v.getId()) {
                    case R.id.cardview_parent:
                        Router.toTopicReplyA(getActivity(), getValueAt(position + 1));
                        break;
                    case R.id.up:
                        // vote is 1 for up, 0 for none and -1 for down, and the counts are strings
                        // parsed and rewritten. Example: vote -1 with like "4" and dislike "2"
                        // becomes vote 1, like "5", dislike "1", then voteup is sent.
                        if (topic.vote == 1) {
                            //取消VoteUp
                            topic.like_count = (Integer.parseInt(topic.like_count) - 1) + "";
                            topic.vote = 0;
                            voteupCancel(topic.id);
                        } else if (topic.vote == 0) {
                            topic.vote = 1;
                            topic.like_count = (Integer.parseInt(topic.like_count) + 1) + "";
                            voteup(topic.id);
                        } else if (topic.vote == -1) {
                            topic.vote = 1;
                            topic.like_count = (Integer.parseInt(topic.like_count) + 1) + "";
                            topic.dislike_count = (Integer.parseInt(topic.dislike_count) - 1) + "";
                            voteup(topic.id);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.down:
                        // Mirror of the up case. Example: vote 1 with like "5" and dislike "1"
                        // becomes vote -1, like "4", dislike "2", then votedown is sent.
                        if (topic.vote == -1) {
                            topic.vote = 0;
                            topic.dislike_count = (Integer.parseInt(topic.dislike_count) - 1) + "";
                            votedownCancel(topic.id);
                        } else if (topic.vote == 0) {
                            topic.vote = -1;
                            topic.dislike_count = (Integer.parseInt(topic.dislike_count) + 1) + "";
                            votedown(topic.id);
                        } else if (topic.vote == 1) {
                            topic.vote = -1;
                            topic.like_count = (Integer.parseInt(topic.like_count) - 1) + "";
                            topic.dislike_count = (Integer.parseInt(topic.dislike_count) + 1) + "";
                            votedown(topic.id);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Returning false leaves the long press unconsumed, so other handlers still receive it.
         */
        class ItemLongListenr implements View.OnLongClickListener {

            int position;

            public ItemLongListenr(int position) {
                this.position = position;
            }

            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        }

        /**
         * Holder for row 0; it exposes no child views, so onBindViewHolder skips it.
         */
        public class ViewHolderNav extends RecyclerView.ViewHolder {

            public ViewHolderNav(View itemView) {
                super(itemView);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }

    /**
     * The reply is only filtered and then ignored, so success and a non-"0" error look the same to
     * the user.
     */
    private void voteup(String id) {
        RestClient.api().voteUp(id, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> checkBaseResponse(data))
                .subscribe(data -> doNull(),
                        e -> handleNetErrorVote(e));
    }

    private void voteupCancel(String id) {
        RestClient.api().voteUpDel(id, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> checkBaseResponse(data))
                .subscribe(data -> doNull(),
                        e -> handleNetErrorVote(e));
    }

    /**
     * votedown and votedownCancel skip the checkBaseResponse filter; because the success handler
     * ignores the response, the visible result is the same.
     */
    private void votedown(String id) {
        RestClient.api().voteDown(id, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> doNull(),
                        e -> handleNetErrorVote(e));
    }

    private void votedownCancel(String id) {
        RestClient.api().voteDownDel(id, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> doNull(),
                        e -> handleNetErrorVote(e));
    }

    private void doNull() {

    }

    /**
     * Accepts only a non-null response whose error field is "0".
     */
    private boolean checkBaseResponse(BaseResponse data) {
        if (data != null && "0".equals(data.getError()))
            return true;
        return false;
    }

    /**
     * Because row 0 is the nav row, the last topic sits at position topics.size(). Example: 10
     * topics fill rows 0 to 10, so seeing row 10 starts a load when no load is running and the tab
     * is not exhausted.
     */
    private boolean followCanLoadMore() {
        return !followDataloading && !followDatanomore && mLayoutManager.findLastVisibleItemPosition() == topics.size();
    }

    private boolean likeCanLoadMore() {
        return !likeDataloading && !likeDatanomore && mLayoutManager.findLastVisibleItemPosition() == likeslist.size();
    }

    private boolean hotCanLoadMore() {
        return !hotDataloading && !hotDatanomore;
    }

    /**
     * Registers against the activity for the tab double-click action; onDestroyView unregisters
     * it.
     */
    private void initBR() {

        doubleClickReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("nian.so.android.broadcastreceiver.tabdoubleclick");
        getActivity().registerReceiver(doubleClickReceiver, intentFilter);

    }

    /**
     * Tracks whether the nav layout is shown; handleNav passes the current value to the animation
     * and then flips it.
     */
    private boolean fabisShow = true;

    /**
     * Hides the nav only when scrolling down while neither the first nor the last visible row is
     * row 0; any upward scroll, or reaching row 0 at the top, shows it again. Scrolling with dy of
     * 0 away from the top changes nothing, and the flag keeps each animation from repeating.
     */
    public void handleNav(int dy, int position, int positionTop) {
        //navTab 向下滚动时隐藏，向上滚动或回到顶部时显示
        if (dy >= 0 && positionTop != 0) {
            if (position != 0) {
                if (dy > 0) {//隐藏
                    if (fabisShow) {
                        AnimaUtils.createAnimationUp11(getActivity(), navLayout, fabisShow);
                        fabisShow = fabisShow ? false : true;
                    }
                }
            }

        } else {//显示
            if (!fabisShow) {
                AnimaUtils.createAnimationUp11(getActivity(), navLayout, fabisShow);
                fabisShow = fabisShow ? false : true;
            }
        }
    }


    /**
     * Scrolls to the top only when the broadcast's tabPosition extra is 3; a missing extra reads
     * as -1 and is ignored.
     */
    public class MyReceiver extends BroadcastReceiver {
        public MyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("tabPosition", -1) == 3) {
                mLayoutManager.scrollToPosition(0);
            }
        }
    }
}
