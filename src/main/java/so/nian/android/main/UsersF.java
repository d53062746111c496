/*
 * Shows a paged list of users from the REST API, choosing the follow list or the follower list by
 * the fragment's title argument, and lets each row open a profile or toggle following.
 * onViewCreated wires pull-to-refresh and posts a delayed handler message that starts the first
 * load; onRefresh and loadmore both funnel into loadData with the page from getPage(). Each
 * response passes through checkData, which stops the spinner and drops error replies, then
 * toNotify, which clears the list on page 1 and appends users. The adapter and its click listener
 * share _baseFollowList and edit follow flags in place, with the static FOLLOW_STATE recording the
 * latest toggle.
 */
package so.nian.android.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.UserWatchResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ui.PersonalActivity;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.BitmapLoaderInActivity;
import so.nian.util.ErrorHelper;
import so.nian.util.Util;
import so.nian.util.ViewHolder;
import so.nian.views.fragments.BaseRefreshF;

/**
 * 列出用户列表，按标题显示关注或听众
 */
public class UsersF extends BaseRefreshF {

	/**
	 * Static, so shared by every instance: set true when a row is unfollowed and false when
	 * followed, and set back if the request fails.
	 */
	public static boolean FOLLOW_STATE = false;
	/**
	 * Message code the handler turns into the first onRefresh call.
	 */
	private static final int INITDATA = 307;

	/**
	 * Type codes handed to toNotify to pick the empty-state message.
	 */
	private int TYPE_USER_WATCH = 1;
	private int TYPE_WATCH_USER = 2;

	private ImageView emptyimage;
	private LinearLayout emptylayout;
	private TextView emptymsg;

	private SwipeRefreshLayout swipeLayout;
	private ListView _listBaseFollow;
	/**
	 * Backing list read by the adapter and edited in place by its click listener; page 1 replaces
	 * it, later pages append to it.
	 */
	private ArrayList<UserWatchResponse.Data.User> _baseFollowList;
	private Myadapter _adapterBaseFollow;
	private String uid;
	private Transformation<Bitmap> transformation;

	private static final String KEY_TITLE = "title";

	/**
	 * Only the titles "关注" and "听众" make loadData send a request; with any other title it sends
	 * none.
	 */
	public static UsersF newInstance(String title) {
		Bundle arguments = new Bundle();
		arguments.putString(KEY_TITLE, title);
		UsersF fragment = new UsersF();
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Arguments are set only through newInstance, so a fragment built another way gets null here.
	 */
	private String getTitle() {
		return getArguments().getString(KEY_TITLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.usersf, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The stored user id is read once and sent as the user whose list is fetched.
		uid = SharedPreferencesApi.getUID(getActivity());

		// One circle-crop transformation, backed by Glide's bitmap pool, is shared by all row
		// avatars.
		transformation = new CropCircleTransformation(Glide.get(getActivity()).getBitmapPool());
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeColors(getResources().getColor(R.color.accent));

		emptylayout = (LinearLayout) view.findViewById(R.id.emptylayout);
		emptymsg = (TextView) view.findViewById(R.id.emptymsg);
		emptyimage = (ImageView) view.findViewById(R.id.emptyimage);
		// Runs after swipeLayout is assigned, because the delayed first load calls
		// swipeLayout.setRefreshing.
		initList(view);
	}

	/**
	 * 点击ActionBar home按钮后的动作
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home button is consumed without any action.
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The Handler binds to the looper of the thread that builds the fragment, so onRefresh runs
	 * there.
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

	private void initList(View view) {
		_listBaseFollow = (ListView) view.findViewById(R.id.pullableListView);
		_baseFollowList = new ArrayList<UserWatchResponse.Data.User>();
		_adapterBaseFollow = new Myadapter(getActivity());

		_listBaseFollow.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (canLoadMore()) {
					// Loads more only when scrolled to the bottom and not at the top; for example
					// 10 rows with 5 visible from index 5 gives 5 + 5 == 10, while a short list
					// that fits on screen with first item 0 never triggers.
					if (firstVisibleItem != 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
						loadmore();
					}
				}
			}
		});
		_listBaseFollow.setAdapter(_adapterBaseFollow);
		// The first load is deferred 500 ms through the handler instead of being called directly.
		handler.sendEmptyMessageDelayed(INITDATA, 500);
	}

	/**
	 * Stops the spinner for every response, and passes a response on only when error equals "0",
	 * so error replies are dropped without reaching toNotify.
	 */
	private boolean checkData(UserWatchResponse data) {
		swipeLayout.setRefreshing(false);
		return "0".equals(data.error);
	}

	private void toNotify(UserWatchResponse data, int type) {
		if (getPage() == 1) {
			_baseFollowList.clear();
		}
		// An empty page marks the end of paging and returns before the empty-state check, so a
		// first page with no users leaves the empty layout hidden; the list is still redrawn.
		if (data.data.users.size() == 0) {
			setDatanomore(true);
			_adapterBaseFollow.notifyDataSetChanged();
		} else {
			_baseFollowList.addAll(data.data.users);

			if (emptylayout != null) {
				if (_baseFollowList.size() == 0) {
					emptylayout.setVisibility(View.VISIBLE);
					swipeLayout.setVisibility(View.GONE);
					if (type == TYPE_USER_WATCH) {
						emptymsg.setText("还没有关注...");
					} else if (type == TYPE_WATCH_USER) {
						emptymsg.setText("还没有听众...");
					}
				} else {
					emptylayout.setVisibility(View.GONE);
					swipeLayout.setVisibility(View.VISIBLE);
				}
			}
			_adapterBaseFollow.notifyDataSetChanged();
		}
	}

	/**
	 * The page number is sent as a string; the call runs on a new thread, results come back on the
	 * main thread, and network errors go to ErrorHelper.
	 */
	private void loadData(final int page) {
		swipeLayout.setRefreshing(true);
		if ("关注".equals(getTitle())) {
			RestClient.api().userWatch(uid, "" + page, getUid(), getShell())
					.subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.filter(data -> checkData(data))
					.subscribe(data -> toNotify(data, TYPE_USER_WATCH), e -> ErrorHelper.handle(e));
		} else if ("听众".equals(getTitle())) {
			RestClient.api().watchUser(uid, "" + page, getUid(), getShell())
					.subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.filter(data -> checkData(data))
					.subscribe(data -> toNotify(data, TYPE_WATCH_USER), e -> ErrorHelper.handle(e));
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Both onRefresh and loadmore call the base method first, then request whatever page
		// getPage() returns after it.
		loadData(getPage());
	}

	@Override
	public void loadmore() {
		super.loadmore();
		loadData(getPage());
	}

	class Myadapter extends BaseAdapter {

		private BitmapLoaderInActivity bitmapLoaderInActivity;

		public Myadapter(Context context) {
			// Avatar loader built with the given context and getUid().
			bitmapLoaderInActivity = new BitmapLoaderInActivity(context, getUid());
		}

		public int getCount() {
			// Reports zero rows while the list is not yet created.
			return _baseFollowList == null ? 0 : _baseFollowList.size();
		}

		public UserWatchResponse.Data.User getItem(int position) {
			return _baseFollowList.get(position);
		}

		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		/**
		 * Holds the row position at bind time and looks the user up in _baseFollowList when
		 * clicked.
		 */
		class ItemListener implements View.OnClickListener {
			int position;

			public ItemListener(int position) {
				super();
				this.position = position;
			}

			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.img_headview:
					case R.id.outlayout:
						Intent personalIntent = new Intent(getActivity(), PersonalActivity.class);
						// Opens the profile of the clicked row's user, passing that user's uid as
						// the "uid" extra.
						personalIntent.putExtra("uid", _baseFollowList.get(position).uid);
						startActivity(personalIntent);
						break;
					case R.id.txt_follow:
						final TextView tv = (TextView) v;
						// The user object is captured so the rollback in the error callback edits
						// that same object.
						final UserWatchResponse.Data.User user = _baseFollowList.get(position);
						// The follow flag is flipped and the button restyled before the request is
						// sent, so the screen changes at once; if the request fails, the flag is
						// rolled back and ErrorHelper handles it.
						if ("1".equals(_baseFollowList.get(position).follow)) {
							_baseFollowList.get(position).follow = "0";
							tv.setText("关注");
							tv.setTextColor(0xFF6CC5EE);
							tv.setBackgroundResource(R.drawable.follow_select);
							FOLLOW_STATE = true;
							// Unfollow and follow requests send the uid and shell stored in
							// SharedPreferencesApi; a successful reply does nothing more, since
							// the view already changed.
							RestClient.api().UnfollowUser(_baseFollowList.get(position).uid, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
									.subscribeOn(Schedulers.newThread())
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe(result -> {
									}, e -> {
										user.follow = "1";
										FOLLOW_STATE = false;
										_adapterBaseFollow.notifyDataSetChanged();
										ErrorHelper.handle(e);
									});
						} else if ("0".equals(_baseFollowList.get(position).follow)) {
							_baseFollowList.get(position).follow = "1";
							tv.setText("已关注");
							tv.setTextColor(0xFFFFFFFF);
							tv.setBackgroundResource(R.drawable.follow_selected);
							FOLLOW_STATE = false;
							RestClient.api().followUser(_baseFollowList.get(position).uid, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
									.subscribeOn(Schedulers.newThread())
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe(result -> {
									}, e -> {
										user.follow = "0";
										FOLLOW_STATE = true;
										_adapterBaseFollow.notifyDataSetChanged();
										ErrorHelper.handle(e);
									});
						}
						break;
					default:
						break;
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns a row only when the list has users; otherwise null.
			if (position >= 0 && _baseFollowList.size() > 0) {
				if (convertView == null) {
					// Inflated without a parent; a recycled convertView is reused as is.
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cell_list_base_follow, null);
				}
				ImageView headImage = ViewHolder.get(convertView, R.id.img_headview);
				TextView nickTxt = ViewHolder.get(convertView, R.id.txt_nick);
				TextView followTxt = ViewHolder.get(convertView, R.id.txt_follow);
				RelativeLayout outLayout = ViewHolder.get(convertView, R.id.outlayout);
				// A fresh listener per bind, since recycled views must point at their new
				// position.
				ItemListener listener = new ItemListener(position);
				UserWatchResponse.Data.User info = getItem(position);
				// Avatar URL comes from the user's uid plus ".jpg", drawn round with the shared
				// transformation and the default head image as placeholder.
				bitmapLoaderInActivity.loadRound(Util.imageUrl(getItem(position).uid + ".jpg",
						Util.ImageType.Head), headImage, R.drawable.nian_head_default,
						transformation);
				nickTxt.setText(info.user);
				// Only follow values "0" and "1" restyle the button.
				if ("0".equals(info.follow)) {
					followTxt.setText("关注");
					followTxt.setTextColor(0xFF6CC5EE);
					followTxt.setBackgroundResource(R.drawable.follow_select);
				} else if ("1".equals(info.follow)) {
					followTxt.setText("已关注");
					followTxt.setTextColor(0xFFFFFFFF);
					followTxt.setBackgroundResource(R.drawable.follow_selected);
				}
				followTxt.setOnClickListener(listener);
				outLayout.setOnClickListener(listener);
				return convertView;
			}
			return null;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
}
