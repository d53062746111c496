/*
 * Shows the topics for a searched tag in a paged RecyclerView and lets the user vote on them. A
 * broadcast carrying a keyword stores it in keyword and, through the handler, calls onRefresh,
 * which resets to page 1 and calls putData; scrolling to the last row calls loadmore, which
 * requests the next page. A response is used only if it still matches the current keyword and
 * passes checkData; toNotify then replaces or extends list and refreshes the adapter. Votes change
 * the shared list at once from a locally built response, while the real request runs separately
 * and its result only matters on error. The adapter reads list, the compiled patterns and the
 * rounded-corner transformation held by the fragment.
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
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.component.SpacesItemDecoration;
import so.nian.views.viewholders.ViewHolderNull;
import so.nian.android.model.BaseResponse;
import so.nian.android.datareponse.SearchTagResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.TimeUtils;
import so.nian.views.fragments.BaseRefreshF;

public class SearchTagF extends BaseRefreshF {

	/**
	 * View type of a normal topic row.
	 */
	private static final int TAB_FOLLOW = 1;
	/**
	 * View type of the single empty-state row shown when list is empty.
	 */
	private static final int TAB_NULL = 4;
	private LinearLayoutManager mLayoutManager;
	private RecyclerView recyclerView;
	private BroadcastReceiver receiver;
	private Pattern patternImage;
	private Pattern patternDream;
	private int srceenWidth;
	/**
	 * Null until the first accepted response, which makes the adapter report zero rows; page 1
	 * replaces it and later pages append to it.
	 */
	private List<SearchTagResponse.Data.Topic> list;
	private SimpleStringRecyclerViewAdapter adapter;
	private Transformation<Bitmap> transformationr;
	private int imagePadding;
	/**
	 * Message code that the handler maps to onRefresh.
	 */
	private final static int INITDATA = 0x127;
	/**
	 * Search term set by the broadcast; putData filters out responses for any other term.
	 */
	private String keyword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.searchlist,container, false);
	}

	@Override
	public void onViewCreated(View view,Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initData must run before rows are bound, because replace uses the patterns it compiles.
		initData();
		initBR();
		setupRecyclerView(view);
	}

	private void setupRecyclerView(View view) {
		recyclerView =  (RecyclerView) view.findViewById(R.id.recyclerview);
		mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
		// Building the adapter also sets transformationr on the fragment.
		adapter = new SimpleStringRecyclerViewAdapter(this,((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.addItemDecoration(new SpacesItemDecoration((int) ScreenUtils.dp2px(getActivity(), 2)));
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView,int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Load-more fires only when the base class allows it and the last visible row is
				// the last item of list.
				if(canLoadMore())
				if(mLayoutManager.findLastVisibleItemPosition()==list.size()-1){
					loadmore();
				}

			}



		});
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from initBR so it is not left registered after the fragment is
		// destroyed.
		killBR();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// A refresh always restarts at page 1, so toNotify replaces list instead of appending to
		// it.
		setPage(1);
		putData(keyword,getPage());
	}

	@Override
	public void loadmore() {
		super.loadmore();
		// getPage() is read after the base class has handled load-more; because the page is not 1,
		// toNotify appends the result.
		putData(keyword,getPage());
	}

	private void initData() {
		// Matches inline image markers such as "<image:a1.jpg w:640 h:480>", which replace turns
		// into a placeholder; patternDream matches markers such as "<dream:123>".
		patternImage = Pattern.compile("<image:[a-z0-9._]* w:[0-9.]* h:[0-9.]*>",Pattern.CASE_INSENSITIVE);
		patternDream = Pattern.compile("<dream:[0-9]*>");
		srceenWidth = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// 4 * 4 gives 16 dp, converted to pixels.
		imagePadding = (int) ScreenUtils.dp2px(getActivity(), 4 * 4);
	}

	private void putData(String key, int page) {
		loadingData(true);
		// Sends the request on a new thread and handles the result on the main thread; the filter
		// compares the key captured at call time with the current keyword, so a response to an
		// earlier search is dropped.
		RestClient.api().searchTag(key,"" + page, SharedPreferencesApi.getUID(getActivity()),
				SharedPreferencesApi.getShell(getActivity())).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).filter(data -> TextUtils.equals(key, keyword) && checkData(data)).subscribe(data -> toNotify(data,page),e -> handleNetError(e));
	}

	private void toNotify(SearchTagResponse data, int page) {
		// When topics is null, list is left unchanged, but the follow state and adapter refresh
		// still run.
		if (data.data.topics != null) {
			if(page==1){
				list = data.data.topics;
			}else{
				List<SearchTagResponse.Data.Topic> tempSteplist = data.data.topics;
				list.addAll(tempSteplist);
			}
		}
		((SearchA) getActivity()).changeTagFollowState("1".equals(data.data.followed));
		adapter.notifyDataSetChanged();
	}

	private boolean checkData(SearchTagResponse data) {
		// Called inside the filter for responses to the current keyword, so the loading flag is
		// cleared for each of them, including ones with an error code.
		loadingData(false);
		boolean ret = false;
		// Only an error code of "0" with a data body is accepted; an empty topics page marks that
		// no more data exists, yet still returns true, so toNotify runs.
		if (data != null && "0".equals(data.error)){
			if (data != null && data.data!=null) {
				if (data.data.topics.size() < 1) {
					setDatanomore(true);
				}
				ret = true;
			}
		}
			return ret;
	}

	private void initBR() {
		// Removing any earlier receiver first keeps at most one registered.
		killBR();
		receiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter(); // 创建IntentFilter对象
		intentFilter.addAction("nian.so.android.broadcastreceiver.searchupdate");
		getActivity().registerReceiver(receiver, intentFilter); // 注册Broadcast
		// Receiver

	}

	private void killBR() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private void voteUp(int position) {
		// A local success response updates the row at once; its data tells toNotifyVoteUp the
		// earlier vote: "1" for no vote, "2" when switching from a down vote so the dislike count
		// also drops.
		BaseResponse response = new BaseResponse();
		response.setError("0");
		if(list.get(position).vote==0){
			response.setData("1");
		}else if(list.get(position).vote==1){

		}else if(list.get(position).vote==-1){
			response.setData("2");
		}

		// The local update and the server request run independently; doNull discards the server
		// reply, and only a failure reaches handleNetErrorVote.
		Observable.just(response).subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread()).filter(data -> checkBaseResponse(data)).subscribe(data -> toNotifyVoteUp(data,position),e -> handleNetErrorVote(e));
		RestClient.api().voteUp(list.get(position).id, SharedPreferencesApi.getUID(getActivity()),
				SharedPreferencesApi.getShell(getActivity())).subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread()).filter(data -> checkBaseResponse(data)).subscribe(data -> doNull(),e -> handleNetErrorVote(e));
	}

	private void voteDown(int position) {
		// Mirrors voteUp: "-1" for no earlier vote, "-2" when switching from an up vote, so
		// toNotifyVoteDown also lowers the like count.
		BaseResponse response = new BaseResponse();
		response.setError("0");
		if(list.get(position).vote==0){
			response.setData("-1");
		}else if(list.get(position).vote==1){
			response.setData("-2");
		}else if(list.get(position).vote==-1){

		}
		Observable.just(response).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> toNotifyVoteDown(data,position),e -> handleNetErrorVote(e));
		RestClient.api().voteDown(list.get(position).id, SharedPreferencesApi.getUID(getActivity()),
				SharedPreferencesApi.getShell(getActivity())).subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(data -> doNull(),e -> handleNetErrorVote(e));
	}

	private void voteUpDel(int position) {
		// Only the error field is set here, so toNotifyVoteUpDel changes the dislike count only if
		// getData() returns "2".
		BaseResponse response = new BaseResponse();
		response.setError("0");
		Observable.just(response).subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread()).filter(data -> checkBaseResponse(data)).subscribe(data -> toNotifyVoteUpDel(data,position),e -> handleNetErrorVote(e));
		RestClient.api().voteUpDel(list.get(position).id, SharedPreferencesApi.getUID(getActivity()),
				SharedPreferencesApi.getShell(getActivity())).subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread()).filter(data -> checkBaseResponse(data)).subscribe(data -> doNull(),e -> handleNetErrorVote(e));
	}

	private void voteDownDel(int position) {
		BaseResponse response = new BaseResponse();
		response.setError("0");
		Observable.just(response).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> toNotifyVoteDownDel(data,position),e -> handleNetErrorVote(e));
		RestClient.api().voteDownDel(list.get(position).id, SharedPreferencesApi.getUID(getActivity()),
				SharedPreferencesApi.getShell(getActivity())).subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(data -> doNull(),e -> handleNetErrorVote(e));
	}

	private void doNull() {
	}

	private void handleNetErrorVote(Throwable e) {
		handleNetError(e);
	}

	private boolean checkBaseResponse(BaseResponse data) {
		// Clears the loading flag for every response passed in, whether accepted or not.
		loadingData(false);
		return data != null && "0".equals(data.getError()) ? true : false;
	}

	private void toNotifyVoteUp(BaseResponse data, int position) {
		// Example: like 5, dislike 3 and vote -1 give data "2", so the topic becomes like 6,
		// dislike 2, vote 1.
		voteUpPlus1(list.get(position),"2".equals(data.getData()));
		adapter.notifyDataSetChanged();
	}

	private void toNotifyVoteDown(BaseResponse data, int position) {
		voteDownPlus1(list.get(position),"-2".equals(data.getData()));
		adapter.notifyDataSetChanged();
	}

	private void toNotifyVoteUpDel(BaseResponse data, int position) {
		voteUpDele1(list.get(position),"2".equals(data.getData()));
		adapter.notifyDataSetChanged();
	}

	private void toNotifyVoteDownDel(BaseResponse data, int position) {
		voteDownDele1(list.get(position),"-2".equals(data.getData()));
		adapter.notifyDataSetChanged();
	}
	private void voteUpPlus1(SearchTagResponse.Data.Topic topic, boolean both) {
		// Counts are stored as strings, so each change parses the value, adjusts it by one and
		// writes it back; a non-numeric count throws NumberFormatException.
		topic.like_count = ""+(Integer.parseInt(topic.like_count)+1);
		topic.vote = 1;
		if(both)
			topic.dislike_count = ""+(Integer.parseInt(topic.dislike_count)-1);
	}
	private void voteUpDele1(SearchTagResponse.Data.Topic topic, boolean both) {
		topic.like_count = ""+(Integer.parseInt(topic.like_count)-1);
		topic.vote = 0;
		if(both)
			topic.dislike_count = ""+(Integer.parseInt(topic.dislike_count)+1);
	}
	private void voteDownPlus1(SearchTagResponse.Data.Topic topic, boolean both) {
		topic.dislike_count = ""+(Integer.parseInt(topic.dislike_count)+1);
		topic.vote = -1;
		if(both)
			topic.like_count = ""+(Integer.parseInt(topic.like_count)-1);
	}
	/**
	 * Resets the vote to 0 and lowers the dislike count; when both is set, the like count rises as
	 * well.
	 */
	private void voteDownDele1(SearchTagResponse.Data.Topic topic, boolean both) {
		topic.vote = 0;
		topic.dislike_count = ""+(Integer.parseInt(topic.dislike_count)-1);
		if(both)
			topic.like_count = ""+(Integer.parseInt(topic.like_count)+1);
	}

	private void handleNetError(Throwable e) {
		// Errors only clear the loading flag; list and the view are left unchanged.
		loadingData(false);
	}

	/**
	 * Renders the fragment's list and chooses the view type by whether list is empty; it keeps no
	 * data of its own.
	 */
	public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
			public class ViewHolderNav extends RecyclerView.ViewHolder {

				public ViewHolderNav(View view) {
					super(view);
				}

				@Override
				public String toString() {
					return super.toString();
				}
			}

		public class ViewHolderItemLike  extends RecyclerView.ViewHolder {
			public final Button up;
			public final Button down;
			public final TextView title;
			public final TextView content;
			public final TextView tags ;
			public final TextView reply;
			public final TextView time;
			public final CardView view ;

			public ViewHolderItemLike (View view) {
				super(view);
				up = (Button) view.findViewById(R.id.up);
				down = (Button) view.findViewById(R.id.down);
				title = (TextView) view.findViewById(R.id.title);
				content =(TextView) view.findViewById(R.id.content);
				tags = (TextView) view.findViewById(R.id.tags);
				reply = (TextView) view.findViewById(R.id.reply);
				time = (TextView) view.findViewById(R.id.time);
				this.view = (CardView)view.findViewById(R.id.cardview_parent);
			}
			@Override
			public String toString() {
				return super.toString();
			}
		}
		public class ViewHolderItemFollow extends RecyclerView.ViewHolder {
			public final View view;
			public final Button up;
			public final Button down;
			public final TextView title;
			public final TextView content;
			public final TextView tags ;
			public final TextView reply;
			public final TextView time;

			/**
			 * view is the whole row; clicks on it reach FollowItemListener, which opens the topic
			 * only when the clicked view's id is cardview_parent.
			 */
			public ViewHolderItemFollow(View view) {
				super(view);
				this.view = view;
				up = (Button) view.findViewById(R.id.up);
				down = (Button) view.findViewById(R.id.down);
				title = (TextView) view.findViewById(R.id.title);
				content =(TextView) view.findViewById(R.id.content);
				tags = (TextView) view.findViewById(R.id.tags);
				reply = (TextView) view.findViewById(R.id.reply);
				time = (TextView) view.findViewById(R.id.time);
			}
			@Override
			public String toString() {
				return super.toString();
			}
		}


		/**
		 * Reads straight from the fragment's list, so the position must be within its bounds.
		 */
		public SearchTagResponse.Data.Topic getValueAt(int position) {
            return list.get(position);
        }
        public SimpleStringRecyclerViewAdapter(Fragment fragment, int width) {
			// Rounded-corner transformation with a 4 dp radius and no margin, stored on the
			// fragment.
			transformationr = new RoundedCornersTransformation(Glide.get(fragment.getActivity()).getBitmapPool(),(int) ScreenUtils.dp2px(fragment.getActivity(), 4), 0);
		}
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			View view;
			// Type 0 inflates the nav cell, but getItemViewType returns only TAB_FOLLOW or
			// TAB_NULL.
			switch (viewType) {
				case 0:
					view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_nav_trans, parent,false);
					holder = new ViewHolderNav(view);
					break;
				case TAB_FOLLOW:
					view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_topic, parent,false);
					holder = new ViewHolderItemFollow(view);
					break;
				case TAB_NULL:
					view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_null, parent,false);
					holder = new ViewHolderNull(view);
					break;
			}
			return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holders,final int position) {
			// This check matches getItemViewType, which returns TAB_NULL for an empty list, so the
			// cast to ViewHolderNull holds.
			if (getFollowEmpty()) {
				((ViewHolderNull) holders).msg.setText("还没有这个标签的话题...");
				((ViewHolderNull) holders).btn.setVisibility(View.GONE);
			} else {
				// The up button shows the net score from getVote rather than the like count.
				final SearchTagResponse.Data.Topic item = list.get(position);
				setUpSelected((ViewHolderItemFollow) holders, item.vote);
				((ViewHolderItemFollow) holders).title.setText(item.title);
				((ViewHolderItemFollow) holders).content.setText(replace(item.content));
				((ViewHolderItemFollow) holders).up.setText(getVote(position));
				((ViewHolderItemFollow) holders).reply.setText(item.count+" - ");
				((ViewHolderItemFollow) holders).time.setText(TimeUtils.getTimeStr(item.updated_at));
				setTag(((ViewHolderItemFollow) holders).tags, item.tags);
				// One listener per bind captures the position and is shared by up, down and the
				// row.
				FollowItemListener listener = new FollowItemListener(position);
				((ViewHolderItemFollow) holders).up.setOnClickListener(listener);
				((ViewHolderItemFollow) holders).down.setOnClickListener(listener);
				((ViewHolderItemFollow) holders).view.setOnClickListener(listener);
			}

        }

		private void setTag(TextView tag, ArrayList<String> tags) {
			// Only the first tag is shown; the view is hidden when there are no tags.
			if(tags.size()>0){
				tag.setVisibility(View.VISIBLE);
				tag.setText(tags.get(0));
			}else{
				tag.setVisibility(View.GONE);
			}
		}

		private String replace(String str) {
			// Swaps image and dream markers for short placeholders so the raw markup is not shown
			// in the preview.
			String text =   patternImage.matcher(str).replaceAll("[图片]");
			text = patternDream.matcher(text).replaceAll("[记本]");
			return text;
		}

		private void setUpSelected(ViewHolderItemFollow holders, int vote) {
			// Selection follows the sign of vote; onClick reads it back to decide whether a tap
			// adds or removes a vote.
			if(vote==0){
				holders.up.setSelected(false);
				holders.down.setSelected(false);
			}else if(vote>0){
				holders.up.setSelected(true);
				holders.down.setSelected(false);
			}else if(vote<0){
				holders.up.setSelected(false);
				holders.down.setSelected(true);
			}

		}

		@Override
        public int getItemCount() {
			// A null list gives 0 rows (nothing loaded yet), an empty list gives the single
			// empty-state row, and otherwise there is one row per topic.
			return getFollowNull() ? 0 : getFollowEmpty() ? 1 : list.size();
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

			private String getVote(int position) {
				String ret="";
				// Net score is like minus dislike, shortened: 12000 gives "1w" and 2500 gives
				// "2k", while 1000 stays "1000" because the comparisons are strict; negative
				// values are shown in full.
				int like = Integer.parseInt(getValueAt(position).like_count);
				int dislike = Integer.parseInt(getValueAt(position).dislike_count);
				int all = like-dislike;
				if(all>10000){
					ret = (all/10000)+"w";
				}else if(all>1000){
					ret = (all/1000)+"k";
				}else{
					ret = ""+all;
				}
				return ret;
			}

		class FollowItemListener implements View.OnClickListener {
			int position;
			public FollowItemListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// A selected button marks the user's current vote, so tapping it removes that
				// vote; otherwise the tap adds one.
				switch (v.getId() ) {
					case R.id.up:
						if(v.isSelected()){
							voteUpDel(position);
						}else{
							voteUp(position);
						}
						break;
					case R.id.down:
						if(v.isSelected()){
							voteDownDel(position);
						}else{
							voteDown(position);
						}
						break;
					case R.id.cardview_parent:
						// Opens the reply screen for this topic's id.
						Router.toTopicReplyA(getActivity(),getValueAt(position).id,null);
						break;
				}
			}

		}

		class ItemLongListenr implements View.OnLongClickListener{
			int position;

			public ItemLongListenr(int position) {
				this.position = position;
			}

			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long click unconsumed.
				return false;
			}
		}

		}
		/**
		 * Stores the keyword from the search-update broadcast, hands the reload to the handler and
		 * scrolls the list back to the top.
		 */
		public class MyReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				keyword = intent.getStringExtra("keyword");
				handler.sendEmptyMessage(INITDATA);
				recyclerView.smoothScrollToPosition(0);
			}
		}
		/**
		 * The handler uses the looper of the thread that builds the fragment; INITDATA runs
		 * onRefresh, and any other code is ignored.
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
}
