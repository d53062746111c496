/*
 * Shows the signed-in user's own topics as a paged RecyclerView list, with local up/down voting
 * and a tap-through to each topic's replies. A delayed INITDATA message calls onRefresh, which
 * resets paging, clears the list and has putData request the page on a new thread, with results
 * delivered on the main thread. toNotifyFollow appends each accepted page and marks the end of
 * data when a page is short. The fragment and its inner adapter share the topics list, which stays
 * null until the first accepted response. Vote clicks change counts and vote state in memory
 * first, then send the matching request.
 */
package so.nian.android.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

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
import so.nian.util.BitmapLoaderInFragment;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.TimeUtils;
import so.nian.views.fragments.BaseRefreshF;

/**
 * 话题
 */
public class TopicSingleF extends BaseRefreshF {

    private SimpleStringRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Stays null until the first accepted response, and the adapter reports zero rows while it is
     * null; onRefresh clears it in place rather than nulling it, so after the first load an empty
     * list yields the single placeholder row.
     */
    private List<TopicsResponse.Topic> topics;

    /**
     * View types returned by getItemViewType; INITDATA is not a view type but the Handler message
     * code that starts the first load.
     */
    private static final int TYPE_NULL = -1;
    private static final int TYPE_ITEM = 1;
    private static final int INITDATA = 311;
    private static final int TYPE_EMPTY = 4;

    /**
     * Page size used to detect the last page: a response with fewer than 15 topics sets
     * datanomore, which stops loadmore.
     */
    private static final int PER_PAGER_FOLOOW = 15;

    private LinearLayoutManager mLayoutManager;
    /**
     * Compiled once in initData and used by replace to turn image and dream tags into short
     * placeholders for the list preview.
     */
    private Pattern patternDream, patternImage;
    private BroadcastReceiver doubleClickReceiver;
    /**
     * Pixel values of 16 dp and 6 dp, used by setContent as the content's bottom padding.
     */
    private int DP16, DP6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bus registration here is paired with the unregister in onDestroyView. TopicEditedEvent
        // then triggers a full refresh.
        AppContext.bus(getActivity()).register(this);
        // initData fills the patterns and padding sizes that onBindViewHolder reads, so it runs
        // before the adapter is attached.
        initData();
        setupRecyclerView(view);
        // The first load is posted 500 ms later through the handler instead of running inline;
        // onDestroyView removes a still-pending message.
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

    @Override
    public void onDestroyView() {
        // Drops a pending INITDATA so onRefresh is not called after this view is gone.
        handler.removeMessages(INITDATA);
        AppContext.bus(getActivity()).unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onTopicChange(TopicEditedEvent event) {
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when a receiver is set, then clears the field so a second call does
        // nothing.
        if (doubleClickReceiver != null) {
            getActivity().unregisterReceiver(doubleClickReceiver);
            doubleClickReceiver = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request codes 294 and 295 whose intent carries newreply=true reload the
        // list; other codes and canceled results leave it unchanged.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case 294:
                case 295:
                    if (data.getBooleanExtra("newreply", false)) {
                        onRefresh();
                    }
                    break;
            }
        }
    }

    /**
     * Handler bound to the Looper of the thread that constructs the fragment; it acts only on
     * INITDATA and ignores every other code.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case INITDATA: {
                        onRefresh();
                }
                break;
                default:
                    break;

            }
        }
    };

	private void setupRecyclerView(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

		mLayoutManager = new LinearLayoutManager(recyclerView.getContext());

        adapter = new SimpleStringRecyclerViewAdapter(this);

        // Adds 2 dp of spacing between rows.
        recyclerView.addItemDecoration(new SpacesItemDecoration((int) ScreenUtils.dp2px(getActivity(), 2)));
        recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// With 15 topics loaded, the check passes once findLastVisibleItemPosition returns
				// 14, the index of the last row.
				super.onScrolled(recyclerView, dx, dy);
				// 最后一个可见item到达列表末尾时加载更多
                if (canLoadMore() && mLayoutManager.findLastVisibleItemPosition() == topics.size() - 1) {
					loadmore();
				}
			}

		});
		recyclerView.setAdapter(adapter);
	}

	@Override
    public void onRefresh() {
		// Page and end flag are reset before clearing, so a datanomore flag left by an earlier
		// short page cannot block the reload.
		setPage(1);
		setDatanomore(false);
        if (topics != null) {
            topics.clear();
        }
		putData(getPage());
	}

    @Override
    public void loadmore() {
		// Once a short page has marked the end, no further requests are made until onRefresh
		// resets the flag.
		if(isDatanomore()){
			return;
		}
		putData(getPage());

	}
	private void initData() {
		// Matches tags such as "<image:a1.jpg w:100 h:200>" in any letter case; the dream pattern
		// matches "<dream:42>"-style tags.
		patternImage = Pattern.compile("<image:[a-z0-9._]* w:[0-9.]* h:[0-9.]*>", Pattern.CASE_INSENSITIVE);
		patternDream = Pattern.compile("<dream:[0-9]*>");
		DP16 = (int) ScreenUtils.dp2px(getActivity(), 16);
		DP6 = (int) ScreenUtils.dp2px(getActivity(), 6);
	}

	private void putData(int page){
        // The loading flag set here makes onBindViewHolder hide the placeholder row until the
        // request ends.
        loadingData(true);
        // The UID is sent twice, with "topic" as the type, the page number as a string and the
        // shell token; the call runs on a new thread and results and errors arrive on the main
        // thread.
        RestClient.api().myTopic(SharedPreferencesApi.getUID(getActivity()), "topic", "" + page,
                SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.filter(data -> checkData(data))
				.subscribe(data -> toNotifyFollow(data), e -> handleNetError(e));
	}

	/**
	 * A network error only ends the loading state; the list, page and end flag stay unchanged.
	 */
	private void handleNetError(Throwable e) {
        loadingData(false);
    }
    private void handleNetErrorVote(Throwable e) {
        loadingData(false);
    }
	/**
	 * Appends one page and rebinds every row. For example, a page of 9 topics is below 15, so it
	 * sets datanomore and is then appended. The list is created on the first accepted response, so
	 * an empty first page moves the adapter from 0 rows to 1 placeholder row.
	 */
	private void toNotifyFollow(TopicsResponse data) {
		try {
            loadingData(false);
			if (data.data.size() < PER_PAGER_FOLOOW) {
				setDatanomore(true);
			}
            if (topics == null) {
                topics = new ArrayList<>();
            }
            if (data.data != null) {
                topics.addAll(data.data);
                adapter.notifyDataSetChanged();
            }
		} catch (Exception e) {
			// Any exception while applying the page is printed and swallowed, and the list keeps
			// whatever was added before it.
			e.printStackTrace();
		}
	}

    /**
     * Clears the loading flag itself, because responses it rejects skip toNotifyFollow; a response
     * passes only with error "0" and a non-null data list.
     */
    private boolean checkData(TopicsResponse data) {
        loadingData(false);
        return data != null && "0".equals(data.error)  && data.data != null && data.data.size() >= 0;
    }

    /**
     * Runs after TopicListener has already changed the vote locally; a success response is
     * discarded through doNull, and a failure only clears the loading flag, so the local state
     * stays as set.
     */
    private void voteup(String id) {
        RestClient.api().voteUp(id, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> checkBaseResponse(data))
                .subscribe(data -> doNull(), e -> handleNetErrorVote(e));
    }

    private void voteupCancel(String id) {
        RestClient.api().voteUpDel(id, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> checkBaseResponse(data))
                .subscribe(data -> doNull(), e -> handleNetErrorVote(e));
    }

    /**
     * Has no filter step, so every response goes to doNull whatever its error field holds.
     */
    private void votedown(String id) {
        RestClient.api().voteDown(id, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> doNull(), e -> handleNetErrorVote(e));
    }

    private void votedownCancel(String id) {
        RestClient.api().voteDownDel(id, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> doNull(), e -> handleNetErrorVote(e));
    }

    private void doNull() {

    }

    /**
     * Success means a non-null response whose error field is "0".
     */
    private boolean checkBaseResponse(BaseResponse data) {
        return data != null && "0".equals(data.getError());
    }

    /**
     * Adapter for the topic list. It shows nothing while topics is null, a single placeholder
     * row while the list is empty, and otherwise one row per topic.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private BitmapLoaderInFragment bitmapLoaderInFragment;
        private Transformation<Bitmap> transformationc;

        /**
         * Created with getActivity() when the adapter is built in setupRecyclerView, while the
         * fragment is attached.
         */
        private TopicAdapterHelper helper = new TopicAdapterHelper(getActivity());

        /**
         * Builds a bitmap loader tied to the fragment and the uid from getUid, and a circle-crop
         * transformation backed by Glide's shared bitmap pool.
         */
        public SimpleStringRecyclerViewAdapter(Fragment fragment) {
            bitmapLoaderInFragment = new BitmapLoaderInFragment(fragment, getUid());
            transformationc = new CropCircleTransformation(Glide.get(fragment.getActivity()).getBitmapPool());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // TYPE_NULL and TYPE_EMPTY share the cell_list_null layout; onBindViewHolder decides
            // what that row shows.
            switch (viewType){
                case TYPE_ITEM:
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_topic, parent, false);
                    holder = new ViewHolderTopic(v);
                    break;
                case TYPE_NULL:
                case TYPE_EMPTY:
                    holder = new ViewHolderNull(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_null, parent, false));
                    break;
            }
            return holder;
        }

        private String getMsg() {
            return "你还没有发起过话题...";
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends on the list's state, not on the position, so all rows share one
            // type at a time; an empty list gives a count of 1, and that row is TYPE_EMPTY.
            return isListNull()?TYPE_NULL:isTypeFollowEmpty()?TYPE_EMPTY:TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (isListNull()) {
                ((ViewHolderNull) holder).mView.setVisibility(View.GONE);
                return;
            }
            if (isTypeFollowEmpty()) {
                // While a request is running, such as just after onRefresh cleared the list, the
                // placeholder stays hidden, so the no-topics message appears only after the
                // response is handled.
                if (isDataloading()) {
                    ((ViewHolderNull) holder).mView.setVisibility(View.GONE);
                }else{
                    ((ViewHolderNull) holder).mView.setVisibility(View.VISIBLE);
                    ((ViewHolderNull) holder).msg.setText(getMsg());
                    ((ViewHolderNull) holder).btn.setVisibility(View.GONE);
                }
                return;
            }

            // A position past the list end yields a blank Topic rather than an exception.
            TopicsResponse.Topic item = getValueAt(position);

            helper.setUpSelected(((ViewHolderTopic) holder).up, ((ViewHolderTopic) holder).down, item.vote);

            ((ViewHolderTopic) holder).title.setText(item.title);

            // Content has its image and dream tags replaced with placeholders before display; null
            // content becomes "".
            setContent(((ViewHolderTopic) holder).content, replace(item.content));

            helper.setVote(item.like_count, item.dislike_count, ((ViewHolderTopic) holder).up);
            ((ViewHolderTopic) holder).time.setText(TimeUtils.getTimeStr(item.created_at));
            setReply(((ViewHolderTopic) holder).reply, item.answers_count, item.tags);
            setTags(((ViewHolderTopic) holder).tags, item.tags);

            // A new listener per bind captures this position, and a click reads topics at that
            // index when it happens.
            TopicListener listener = new TopicListener(position);
            ((ViewHolderTopic) holder).up.setOnClickListener(listener);
            ((ViewHolderTopic) holder).down.setOnClickListener(listener);
            ((ViewHolderTopic) holder).parent.setOnClickListener(listener);

        }

        private void setContent(TextView tv, String content) {
            // Text is cleared first so a recycled row does not keep an earlier topic's text; empty
            // content gets 6 dp of bottom padding, any other content 16 dp.
            tv.setText("");
            if ("".equals(content)) {
                tv.setPadding(0, 0, 0, DP6);
            }else{
                tv.setText(content);
                tv.setPadding(0, 0, 0, DP16);
            }
        }
        private void setTags(TextView tag, ArrayList tags) {
            // When tags is null, the view keeps the text and visibility from its previous binding;
            // otherwise only the first tag is shown.
            if (tags != null) {
                if (tags.size() == 0) {
                    tag.setVisibility(View.GONE);
                }else{
                    tag.setText((CharSequence) tags.get(0));
                    tag.setVisibility(View.VISIBLE);
                }
            }
        }
        private void setReply(TextView tv, String reply, ArrayList tags) {
            // With reply "5" and no tags the text is "5 回应 · "; with tags it becomes " · 5 回应 · ".
            // A null reply gives "" without tags and " ·  回应 · " with tags; null tags leave the
            // view as it was.
            if (tags != null) {
                if (tags.size() == 0) {
                    tv.setText(reply == null?"":(reply + " 回应 · "));
                } else {
                    tv.setText(" · " + (reply == null?"":reply) + " 回应" + " · ");
                }

            }
        }
        private String replace(String text) {
            if (text == null) {
                return "";
            }
            // Image tags are replaced before dream tags; for example "look <dream:42>" becomes
            // "look <记本>".
            Matcher matcherImage = patternImage.matcher(text);// 实例化Matcher对象
            String targetStr = matcherImage.replaceAll("<图片>");// 替换成<>
            Matcher matcherDream = patternDream.matcher(targetStr);// 实例化Matcher对象
            targetStr = matcherDream.replaceAll("<记本>");// 替换成<>
            return targetStr;
        }

        public TopicsResponse.Topic getValueAt(int position) {

            if (position < topics.size()) {
                return topics.get(position);
            } else {
                return new TopicsResponse.Topic();
            }
        }
        /**
         * Dereferences topics, so callers check isListNull first.
         */
        private boolean isTypeFollowEmpty() {
            return topics.size() <= 0;
        }
        private boolean isListNull() {
            return topics == null;
        }
        @Override
        public int getItemCount() {

            // Row count: 0 while topics is null, 1 placeholder while it is empty, otherwise one
            // row per topic.
            return isListNull() ? 0 : isTypeFollowEmpty() ? 1 : topics.size();
        }
        class TopicListener implements View.OnClickListener{

            int position;
            public TopicListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                TopicsResponse.Topic topic = topics.get(position);
                switch (v.getId()) {
                    case R.id.up: {
                        // Vote 1 means up, -1 down and 0 none, and counts are numeric strings
                        // parsed on each click. Example: vote 0 and like_count "7" become vote 1
                        // and "8". Going from -1 to 1 also drops dislike_count by one but sends
                        // only voteup.
                        if (topic.vote == 1) {
                            topic.like_count = (Integer.parseInt(topic.like_count) - 1) + "";
                            topic.vote = 0;
                            voteupCancel(topic.id);
                        }else if (topic.vote == 0) {
                            topic.vote = 1;
                            topic.like_count = (Integer.parseInt(topic.like_count) + 1) + "";
                            voteup(topic.id);
                        }else if (topic.vote == -1) {
                            topic.vote = 1;
                            topic.like_count = (Integer.parseInt(topic.like_count) + 1) + "";
                            topic.dislike_count = (Integer.parseInt(topic.dislike_count) - 1) + "";
                            voteup(topic.id);
                        }
                        // Rebinds all rows so both buttons and counts show the new state.
                        adapter.notifyDataSetChanged();
                    }
                    break;
                    case R.id.down: {
                        // Mirrors the up case: -1 cancels, 0 adds a dislike, and 1 moves a like to
                        // a dislike while sending only votedown.
                        if (topic.vote == -1) {
                            topic.vote = 0;
                            topic.dislike_count = (Integer.parseInt(topic.dislike_count) - 1) + "";
                            votedownCancel(topic.id);
                        }
                        else if (topic.vote == 0) {
                            topic.vote = -1;
                            topic.dislike_count = (Integer.parseInt(topic.dislike_count) + 1) + "";
                            votedown(topic.id);
                        }
                        else if(topic.vote == 1) {
                            topic.vote = -1;
                            topic.like_count = (Integer.parseInt(topic.like_count) - 1) + "";
                            topic.dislike_count = (Integer.parseInt(topic.dislike_count) + 1) + "";
                            votedown(topic.id);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                    case R.id.cardview_parent: {
                        // Passes the topic through getValueAt, which yields a blank Topic if the
                        // position is past the list end.
                        Router.toTopicReplyA(getActivity(), getValueAt(position));
                    }
                    break;
                }
            }
        }

    }

}
