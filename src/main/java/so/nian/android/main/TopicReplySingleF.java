/*
 * Shows the signed-in user's topic replies as a paged list, with voting, opening, editing and
 * deleting on each row. Once the view is created, a delayed handler message calls onRefresh, which
 * calls putData; the reply is checked by checkData and appended by toNotifyFollow, and the adapter
 * then redraws. Scrolling to the last row loads the next page through the same path. The fragment
 * and the adapter share the replies list: vote taps change it in place before the request is sent,
 * and a delete, an edit event or an accepted activity result reloads it from page 1.
 */
package so.nian.android.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import so.nian.android.component.ViewHolderTopicReply;
import so.nian.android.model.BaseResponse;
import so.nian.android.datareponse.TopicReplyResponse;
import so.nian.android.datareponse.TopicsResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.BitmapLoaderInFragment;
import so.nian.util.ErrorHelper;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.SelfCheck;
import so.nian.util.StrUtils;
import so.nian.util.TimeUtils;
import so.nian.util.Util;
import so.nian.views.fragments.BaseRefreshF;

/**
 * Fragment listing the current user's own replies to topics, one page per request, with vote,
 * open, edit and delete actions on each row. replies stays null until the first non-empty page
 * arrives; the adapter treats null and empty differently.
 */
public class TopicReplySingleF extends BaseRefreshF {
	
	private SimpleStringRecyclerViewAdapter adapter;
	/**
	 * Shared by the fragment and the adapter. It is assigned only in toNotifyFollow, so once the
	 * first response arrives it stays non-null, and later it is only cleared or appended to.
	 */
	private List<TopicReplyResponse.TopicReply> replies;
	private static final int PER_PAGER_FOLOOW = 1;
	private LinearLayoutManager mLayoutManager;
	/**
	 * View types returned by getItemViewType. TYPE_NULL and TYPE_EMPTY both use the null-cell
	 * layout; only TYPE_ITEM uses a real reply row.
	 */
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_NULL = -1;
	private static final int TYPE_EMPTY = 4;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recyclerview, container, false);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registered here and unregistered in onDestroyView; TopicEditedEvent from elsewhere triggers
		// a full refresh.
		AppContext.bus(getActivity()).register(this);
		initData();
		setupRecyclerView(view);
		// The first load runs 500 ms after the view is created. onDestroyView removes any pending
		// INITDATA, so a refresh cannot fire after the view is gone.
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
		// Removing the message first stops a queued refresh from running against a view that is
		// being torn down.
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
		// The receiver is unregistered only if it was set and is then cleared, so this block
		// cannot unregister the same receiver twice.
		if (doubleClickReceiver != null) {
			getActivity().unregisterReceiver(doubleClickReceiver);
			doubleClickReceiver = null;
		}
	}

	private BroadcastReceiver doubleClickReceiver;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request codes 294 and 295 with RESULT_OK are handled. The list reloads only when
		// the result carries a true "newreply" extra; any other result leaves the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 294:
			case 295:
				boolean newreply = data.getBooleanExtra("newreply", false);
				if (newreply) {
					onRefresh();
				}
				break;
			}
		}
	}

	private RecyclerView recyclerView;

	private void setupRecyclerView(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
		adapter = new SimpleStringRecyclerViewAdapter(TopicReplySingleF.this);
		recyclerView.addItemDecoration(new SpacesItemDecoration((int)ScreenUtils.dp2px(getActivity(),2)));
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (canLoadMore()){
					// A next page is asked for only when the first fully visible row is past the
					// top and the last visible row is the final reply. For example, with 20
					// replies and rows 5 to 19 on screen, the condition holds and loadmore runs.
					if (mLayoutManager.findFirstCompletelyVisibleItemPosition() > 0&& mLayoutManager.findLastVisibleItemPosition() == replies.size() - 1) {
						loadmore();
					}
				}
			}
		});
		recyclerView.setAdapter(adapter);
	}
	/**
	 * Resets to page 1 and clears the rows before the request, so a refresh replaces the list
	 * rather than appending to it. The adapter is told at once, so no row is bound from the old
	 * count.
	 */
	@Override
	public void onRefresh() {
		setPage(1);
		setDatanomore(false);
		if (replies != null) {
			replies.clear();
			adapter.notifyDataSetChanged();
		}
		putData(getPage());
	}
	@Override
	public void loadmore() {
		super.loadmore();
		putData(getPage());
	}
	private static final int INITDATA = 311;
	/**
	 * Handles INITDATA on the main thread and ignores any other message code.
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
	private Pattern patternImage;
	private Pattern patternDream;
	private void initData() {
		// Image tags match in any case, with lowercase letters, digits, dots and underscores in
		// the name, and digits and dots for w and h. Dream tags must be digits only and match
		// case-sensitively. The adapter's replace method uses both patterns.
		String regEx = "<image:[a-z0-9._]* w:[0-9.]* h:[0-9.]*>";
		patternImage = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
		String regEx1 = "<dream:[0-9]*>";
		patternDream = Pattern.compile(regEx1);
	}
	
	
	
	/**
	 * Marks loading before the request goes out. The response is delivered on the main thread, so
	 * toNotifyFollow and handleNetError can touch the list and views directly.
	 */
	private void putData(int page) {
		loadingData(true);
		RestClient.api().myTopicReply(getUid(), "reply", page + "", getUid(), getShell())
		.subscribeOn(Schedulers.newThread())
		.observeOn(AndroidSchedulers.mainThread())
		.filter(data-> checkData(data))
		.subscribe(data -> toNotifyFollow(data),
				           e-> handleNetError(e));
	}
    
	private void handleNetError(Throwable e) {
		loadingData(false);
	}
	private void handleNetErrorVote(Throwable e) {
		loadingData(false);
	}
	
	private final void toNotifyFollow(TopicReplyResponse data) {
		try {
			loadingData(false);
			// An empty page marks the end of paging; the list is redrawn, so an empty first page
			// shows the empty message.
			if (replies == null)
				replies = new ArrayList<TopicReplyResponse.TopicReply>();
			if (data.data.size() == 0) {
				setDatanomore(true);
				adapter.notifyDataSetChanged();
			} else {
				if (data.data != null) {
					replies.addAll(data.data);
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Clears the loading flag for every response, even one that is then dropped. A page passes
	 * only when error is "0" and data is non-null.
	 */
	private boolean checkData(TopicReplyResponse data) {
		loadingData(false);
		return data != null && "0".equals(data.error) && data.data != null
				&& data.data.size() >= 0;
	}


	/**
	 * Row count and row type both depend on the state of replies: null, empty, or holding items. A
	 * new load therefore has to call notifyDataSetChanged for the rows to change.
	 */
	public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private TopicAdapterHelper helper = new TopicAdapterHelper(TopicReplySingleF.this.getActivity());
		private Transformation<Bitmap> transformationc;
		private BitmapLoaderInFragment bitmapLoaderInFragment;
		/**
		 * Read once from preferences when the adapter is built, and shown on every row. The
		 * avatar, by contrast, comes from each item's user_id.
		 */
		private String userName;
		/**
		 * Returns null for a position past the end of the list instead of throwing.
		 */
		public TopicReplyResponse.TopicReply getValueAt(int position) {
			return position < replies.size()? replies.get(position):null;
		}
		public SimpleStringRecyclerViewAdapter(Fragment context) {
			 bitmapLoaderInFragment = new BitmapLoaderInFragment(context,getUid());
			 transformationc = new CropCircleTransformation(Glide.get(context.getActivity()).getBitmapPool());
			 userName = SharedPreferencesApi.getName(getActivity());
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Any view type not listed here leaves vh null.
			RecyclerView.ViewHolder vh = null;
			switch (viewType) {
			case TYPE_NULL:
			case TYPE_EMPTY:
				vh = new ViewHolderNull(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_null, parent, false));
				break;
			case TYPE_ITEM:
				vh = new ViewHolderTopicReply(LayoutInflater.from(parent.getContext()).inflate(R.layout.topicreplyitemsingle, parent, false));
				break;
			}
			return vh;
		}
		private String getMsg() {
			return "你还没有发起过回应...";
		}

		@Override
		public int getItemViewType(int position) {
			// For example, null gives TYPE_NULL, an empty list gives TYPE_EMPTY for its single
			// row, and three replies give TYPE_ITEM for positions 0 to 2.
			return isListNull() ? TYPE_NULL : (isTypeFollowEmpty() ? TYPE_EMPTY : TYPE_ITEM);
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (isListNull()) {
				((ViewHolderNull) holder).mView.setVisibility(View.GONE);
			} else if (isTypeFollowEmpty()) {
				// While isDataloading reports a load in progress, the empty row stays hidden.
				// After a refresh clears the list, the message therefore appears only once the
				// response has arrived and the list is still empty.
				if (isDataloading()) 
					((ViewHolderNull) holder).mView.setVisibility(View.GONE);
				else {
					((ViewHolderNull) holder).mView.setVisibility(View.VISIBLE);
					((ViewHolderNull) holder).msg.setText(getMsg());
					((ViewHolderNull) holder).btn.setVisibility(View.GONE);
				}
			} else {
				// The item is non-null here because getItemCount returns replies.size() in this
				// branch.
				final TopicReplyResponse.TopicReply item = getValueAt(position);
				((ViewHolderTopicReply) holder).content.setText(replace(item.content));
				// The helper is given item.vote to mark the up or down button. setVote then shows
				// the like and dislike counts on the up button.
				helper.setUpSelected(((ViewHolderTopicReply) holder).up, ((ViewHolderTopicReply) holder).down,  item.vote);
				helper.setVote(item.like_count, item.dislike_count, ((ViewHolderTopicReply) holder).up);
				setText(((ViewHolderTopicReply) holder).userName, userName);
				setTitle(((ViewHolderTopicReply) holder).title, item.title);
				((ViewHolderTopicReply) holder).time.setText(TimeUtils.getTimeStr(item.updated_at));
				setUserImage(((ViewHolderTopicReply) holder).userHead, item.user_id);
				// A new listener is made on each bind, holding this row's position. Clicks
				// therefore act on whatever reply is at that index when the click happens.
				FollowItemListener listener=new FollowItemListener(position);
				ItemLongListenr longListener = new ItemLongListenr(position);
				((ViewHolderTopicReply) holder).up.setOnClickListener(listener);
				((ViewHolderTopicReply) holder).down.setOnClickListener(listener);
				((ViewHolderTopicReply) holder).userHead.setOnClickListener(listener);
				((ViewHolderTopicReply) holder).userName.setOnClickListener(listener);
				((ViewHolderTopicReply) holder).view.setOnClickListener(listener);
				((ViewHolderTopicReply) holder).more.setOnClickListener(listener);
				((ViewHolderTopicReply) holder).view.setOnLongClickListener(longListener);
			}
		}
		private boolean isTypeFollowEmpty() {
			return replies.size() <= 0;
		}
		private boolean isListNull() {
			return replies == null;
		}
		@Override
		public int getItemCount() {
			// Returns 0 rows while null and exactly 1 row (the message) while empty; otherwise one
			// row per reply.
			return isListNull() ? 0 : (isTypeFollowEmpty() ? 1 : replies.size());
		}
		/**
		 * Shows the tags view for one or more tags and hides it for null or empty.
		 */
		private void setTag(RecyclerView tagsRv, ArrayList<String> tags) {
			if (tags != null && tags.size() >= 1) {
				tagsRv.setVisibility(View.VISIBLE);
			} else {
				tagsRv.setVisibility(View.GONE);
			}
		}
		/**
		 * Replaces each image tag and each dream tag with a fixed placeholder. For example,
		 * "<image:a1.jpg w:10 h:20> hi <dream:42>" becomes "<图片> hi <记本>".
		 */
		private String replace(String str) {
			Matcher matcherImage = patternImage.matcher(str);
			str = matcherImage.replaceAll("<图片>");
			Matcher matcherRail = patternDream.matcher(str);
			str = matcherRail.replaceAll("<记本>");
			return str;
		}
		private void setUserImage(ImageView image, String uid) {
			// The avatar address is built from the user id plus ".jpg" as a head image. It is
			// loaded round through the circle-crop transformation, with the default head shown as
			// placeholder.
			bitmapLoaderInFragment.loadRound(Util.imageUrl(uid+".jpg", Util.ImageType.Head),
						 					 image,R.drawable.nian_head_default,
						 					 transformationc);
		}
		private void setText(TextView tv, String str) {
			tv.setText(StrUtils.deleteHTML(str));
		}
		private void setTitle(TextView tv, String str) {
			// A null or empty title shows a fixed deleted-topic label.
			if (str == null||"".equals(str)) {
				tv.setText("[话题已删除]");
			} else {
				tv.setText(str);
			}
		}
		private void setHeadReply(TextView tv, String reply) {
			// A null count becomes an empty string, so the label never shows "null".
			tv.setText("· " + (reply == null ? "" : reply) + " 回应 ·");
		}
		private void setReply(TextView tv, String reply) {
			// No null check is made here, so a null count shows as "null 回应".
			tv.setText(reply + " 回应");
		}
		 class FollowItemListener implements View.OnClickListener{
			    int position;
		        public FollowItemListener(int position) {
		       		 this.position=position;
				}
		        public void onClick(View v) {
			        // Reads the reply at the stored position when clicked. topicQ carries only the
			        // question id to the detail screens.
			        final TopicReplyResponse.TopicReply item = replies.get(position);
			        TopicsResponse.Topic topicQ= new TopicsResponse.Topic();
			        topicQ.id=item.question_id;
			        switch (v.getId()) {
			            case R.id.up:
			            	 // Vote states are 1 for up, 0 for none and -1 for down, and the
			            	 // counts are strings parsed as ints. For example, with vote -1, likes
			            	 // "3" and dislikes "2", tapping up gives vote 1, likes "4" and
			            	 // dislikes "1", then sends voteup. The row changes at once, without
			            	 // waiting for the server.
			            	 if (item.vote == 1) {
								item.like_count = (Integer.parseInt(item.like_count) - 1)+"";
								item.vote = 0;
								voteupCancel(item.id);
							} else if (item.vote == 0) {
								item.vote = 1;
								item.like_count = (Integer.parseInt(item.like_count) + 1)+"";
								voteup(item.id);
							} else if (item.vote == -1) {
								item.vote = 1;
								item.like_count = (Integer.parseInt(item.like_count) + 1)+"";
								item.dislike_count = (Integer.parseInt(item.dislike_count) - 1)+"";
								voteup(item.id);
							}
			            	TopicReplySingleF.this.adapter.notifyDataSetChanged();
			            	break;
						case R.id.cardview_parent:
							// The row body opens the reply detail with request code 4, and the
							// reply button opens it with 5.
							Router.toTopicReplyDetailA(TopicReplySingleF.this, item,topicQ, 4);
							break;
			            case R.id.down:
			            	// This mirrors the up branch. For example, with vote 1, likes "4" and
			            	// dislikes "1", tapping down gives vote -1, likes "3" and dislikes
			            	// "2", then sends votedown.
			            	if (item.vote == -1) {
			                	 item.vote = 0;
			                	 item.dislike_count = (Integer.parseInt(item.dislike_count) - 1)+"";
			    				 votedownCancel(item.id);
			            	}else if(item.vote == 0){
			                     item.vote = -1;
			                     item.dislike_count = (Integer.parseInt(item.dislike_count) + 1)+"";
			    				 votedown(item.id);
			            	}else if(item.vote == 1){
				                     item.vote = -1;
				                     item.like_count = (Integer.parseInt(item.like_count) - 1)+"";
				                     item.dislike_count = (Integer.parseInt(item.dislike_count) + 1)+"";
				    				 votedown(item.id);
			            	}
			            	TopicReplySingleF.this.adapter.notifyDataSetChanged();
			            	break;
			            case R.id.username:
			            case R.id.userhead:
			            	Router.toPersonA(TopicReplySingleF.this.getActivity(), item.user_id);
			                break;
			  			case R.id.reply:
			  				Router.toTopicReplyDetailA(TopicReplySingleF.this, item,topicQ, 5);
			  				break;
			  			case R.id.more:
			  				TopicReplySingleF.this.popMenu(v,position);
			  				break;
			        }
		        }
			 
		 }
		 
		
		class ItemLongListenr implements View.OnLongClickListener{
		    int position;
            public ItemLongListenr(int position) {
           		 this.position=position;
	        }
			@Override
			public boolean onLongClick(View v) {
				// A long press opens the same menu as the "more" button, anchored on that button
				// inside the row. Returning true keeps the row's click from also opening the reply.
				TopicReplySingleF.this.popMenu(v.findViewById(R.id.more),position);
				return true;
			}
		}
	}
	/**
	 * Anchors the popup on the given view and reads the reply at position when the menu is built.
	 */
	private void popMenu(View v, final int position) {
		PopupMenu popup;
		popup = new PopupMenu(TopicReplySingleF.this.getActivity(), v);
		TopicReplyResponse.TopicReply topic = replies.get(position);

		// Chooses between the self and the general answer menu by checking whether the reply's
		// user_id belongs to the current user.
		if (SelfCheck.isMine(getActivity(),  topic.user_id)) {
			popup.getMenuInflater().inflate(R.menu.topic_answer_self, popup.getMenu());
		}else{
			popup.getMenuInflater().inflate(R.menu.topic_answer, popup.getMenu());
		}
		popup.setOnMenuItemClickListener(new PopMenuClickListener(v.getContext(), topic.id,topic.content));
		popup.show();
	}
	/**
	 * Sends the vote for the current user and shell. Successful responses are ignored, and errors
	 * only clear the loading flag.
	 */
	private void voteup(String topicReplyId) {
		RestClient.api().voteUp(topicReplyId, SharedPreferencesApi.getUID(getActivity()),SharedPreferencesApi.getShell(getActivity()))
		.subscribeOn(Schedulers.newThread())
		.observeOn(AndroidSchedulers.mainThread())
		.filter(data->checkBaseResponse(data))
		.subscribe(data->doNull(),
				          e-> handleNetErrorVote(e));
	}
	private void voteupCancel(String topicReplyId) {
		RestClient.api().voteUpDel(topicReplyId, SharedPreferencesApi.getUID(getActivity()),SharedPreferencesApi.getShell(getActivity()))
		.subscribeOn(Schedulers.newThread())
		.observeOn(AndroidSchedulers.mainThread())
		.filter(data->checkBaseResponse(data))
		.subscribe(data->doNull(),
				         e-> handleNetErrorVote(e));
	}
	private void votedown(String topicReplyId) {
		RestClient.api().voteDown(topicReplyId, SharedPreferencesApi.getUID(getActivity()),SharedPreferencesApi.getShell(getActivity()))
		.subscribeOn(Schedulers.newThread())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(data->doNull(),
				         e-> handleNetErrorVote(e));
	}
	/**
	 * Unlike voteup and voteupCancel, this request and votedown pass responses to doNull without
	 * first checking the error code.
	 */
	private void votedownCancel(String topicReplyId) {
		RestClient.api().voteDownDel(topicReplyId, SharedPreferencesApi.getUID(getActivity()),SharedPreferencesApi.getShell(getActivity()))
		.subscribeOn(Schedulers.newThread())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(data->doNull(),
				         e-> handleNetErrorVote(e));
	}
	private void doNull() {}
	/**
	 * Accepts a response only when it is non-null and its error is "0".
	 */
	private boolean checkBaseResponse(BaseResponse data) {
		return data != null && "0".equals(data.getError());
	}


	/**
	 * Holds the id and content of the reply whose menu was opened, for use in the edit and delete
	 * actions.
	 */
	public class PopMenuClickListener implements PopupMenu.OnMenuItemClickListener {
		Context context;
		String  id,content;

		PopMenuClickListener(Context context, String topicReplyId, String content) {
			this.context = context;
			this.id = topicReplyId;
			this.content = content;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			          //修改回应
					case R.id.menu_topic_edit:
						// The edit screen receives a Topic whose id and content are the reply's,
						// and is opened with request code 4.
						TopicsResponse.Topic bean= new TopicsResponse.Topic();
						bean.id=id;
						bean.content=content;
						Router.toForumA(TopicReplySingleF.this, bean,4);
						break;
					//删除回应
					case R.id.menu_topic_delete:
						// Nothing is deleted until the positive button is pressed; the negative
						// button and cancelling only close the dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AppCompatAlertDialogStyle);
						builder.setCancelable(true).setMessage("确定要删除这个回应？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The reply id is sent to deleteTopic. Only an accepted response
								// reaches toNotifyDelTopicReply, and errors go to ErrorHelper.
								RestClient.api().deleteTopic(id, SharedPreferencesApi.getUID(context),SharedPreferencesApi.getShell(context))
								.subscribeOn(Schedulers.newThread())
								.observeOn(AndroidSchedulers.mainThread())
								.filter(data->checkData(data))
								.subscribe(data->toNotifyDelTopicReply(data),
										         e-> ErrorHelper.handle(e));
							}
						}).setNegativeButton("取消", null);
						builder.show();
						break;
					case R.id.menu_report:
						ErrorHelper.reportBad(context);
						break;
			}
			// Returns true for every menu item, including ones not handled in the switch.
			return true;
		}
	}
	private boolean checkData(BaseResponse data) {
		return data!= null && "0".equals(data.getError());
	}
	/**
	 * After a successful delete, shows a toast and reloads from page 1, so the deleted row
	 * disappears from the list.
	 */
	final void toNotifyDelTopicReply(BaseResponse data) {
		Toast.makeText(getActivity(), "删除回应成功", Toast.LENGTH_SHORT).show();
		onRefresh();
	}

}
