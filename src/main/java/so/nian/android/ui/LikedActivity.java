/*
 * Shows a paged, pull-to-refresh list of users for the id passed in the launching intent, and lets
 * the viewer follow or unfollow each one or open their profile. initList posts a handler message
 * that triggers onRefresh, and scrolling near the end triggers onLoadMore; both go through
 * loadData, which fetches one page off the main thread and delivers it back on the main thread.
 * checkData clears the loading state on every response and passes only those whose error is "0" to
 * toNotify, which merges the page into the shared list and redraws the adapter. The page counter
 * and the dataloading and datanomore flags are the shared state that gates scroll-triggered loads.
 */
package so.nian.android.ui;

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
import so.nian.android.datareponse.LikedUserResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ext.ExtsKt;
import so.nian.android.ext.KRouterKt;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.util.AppBarUtil;
import so.nian.util.Const;
import so.nian.util.ErrorHelper;
import so.nian.util.HeadUtils;
import so.nian.util.ViewHolder;

public class LikedActivity extends BaseImplActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Message code handled by the handler below; it only has to be distinct within that switch.
	 */
	private static final int INITDATA = 0x133;
	
	private SwipeRefreshLayout swipeLayout;
	private Transformation<Bitmap> transformationc;
	
	private ListView _listLiked;
	private Myadapter _adapterLiked;
	private ArrayList<LikedUserResponse.User> _likedList;
	
	/**
	 * Next page to request; callers post-increment it, so after asking for page n it holds n+1.
	 */
	private int page = 1;
	/**
	 * True while a request is in flight; onScroll checks it so repeated scroll events start no
	 * duplicate load.
	 */
	private boolean dataloading = false;
	/**
	 * Set once a page comes back short; only onRefresh clears it.
	 */
	private boolean datanomore = false;
	
	/**
	 * Sent with every page request; getStringExtra yields null if the intent lacks "sid".
	 */
	private String sid;
	
	/**
	 * Created during construction on the main thread, so this Handler is bound to the main looper
	 * and onRefresh runs there.
	 */
	final Handler handler = new Handler() {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_view);
		ExtsKt.enableSwipeBack(this);

		sid = getIntent().getStringExtra("sid");
		
		// One circular crop shared by every row's avatar, built from Glide's bitmap pool.
		transformationc = new CropCircleTransformation(Glide.get(this).getBitmapPool());
		
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeColors(getResources().getColor(
				R.color.accent));
		
		AppBarUtil.initAppBar(this, getResources().getString(R.string.title_liked));
		
		initList();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void initList() {
		// Posting with zero delay makes onRefresh run after initList and onCreate return, so the
		// list and adapter assigned below already exist.
		handler.sendEmptyMessageDelayed(INITDATA, 0);
		_listLiked = (ListView) findViewById(R.id.pullableListView);
		_likedList = new ArrayList<LikedUserResponse.User>();
		_adapterLiked = new Myadapter();
		
		_listLiked.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads when idle, scrolled off the top and the last visible row is within two of
				// the end; e.g. total 10, first 5, visible 4 gives 9 > 8. The firstVisibleItem
				// check keeps a list that fits on screen from paging by itself.
				if (!dataloading && firstVisibleItem != 0 && (firstVisibleItem + visibleItemCount) > (totalItemCount - 2)) {
					onLoadMore();
				}
			}
		});
		_listLiked.setAdapter(_adapterLiked);
	}

	private void toNotify(LikedUserResponse data) {
		// A page of fewer than 10 users, say 7, is taken as the last one, so onLoadMore stops
		// requesting.
		if (data.data.size() < 10) {
			datanomore = true;
		}
		// page has already been advanced, so 2 means the first page was just loaded
		if (page == 2) {
			_likedList.clear();
		}
		_likedList.addAll(data.data);
		_adapterLiked.notifyDataSetChanged();
	}

	private boolean checkData(LikedUserResponse data) {
		// Runs for every response before filtering, so the spinner and flag reset even when error
		// is not "0"; such responses are then dropped without a message.
		swipeLayout.setRefreshing(false);
		dataloading = false;
		return "0".equals(data.error);
	}

	private void loadData(int page, boolean state) {
		swipeLayout.setRefreshing(true);
		dataloading = true;

		// The request runs on a new thread; results come back on the main thread because checkData
		// and toNotify touch views.
		RestClient.api()
				.likedUser(sid, page + "", getUid(), getShell())
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.filter(data -> checkData(data))
				.subscribe(result -> toNotify(result), e -> handleErrorNet(e));
	}

	private void handleErrorNet(Throwable e) {
		swipeLayout.setRefreshing(false);
		dataloading = false;
		ErrorHelper.handleWithMsg(e, LikedActivity.this);
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		datanomore = false;
		// Post-increment requests page 1 and leaves page at 2, the value toNotify checks to clear
		// old rows.
		loadData(page++, true);
	}

	private void onLoadMore() {
		if (!datanomore) {
			// page advances when the request is sent, whatever its outcome.
			loadData(page++, false);
		}
	}
	
	private class Myadapter extends BaseAdapter {
		public Myadapter() {
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < 0 || _likedList.size() <= 0) {
				return null;
			}
			if (convertView == null) {
				convertView = LayoutInflater.from(LikedActivity.this).inflate(R.layout.cell_list_liked,	null);
			}
			ImageView headImage = ViewHolder.get(convertView,
					R.id.img_headview);
			TextView nickTxt = ViewHolder.get(convertView, R.id.txt_nick);
			TextView reward = ViewHolder.get(convertView, R.id.reward);
			TextView followTxt = ViewHolder.get(convertView, R.id.txt_follow);
			RelativeLayout outLayout = ViewHolder.get(convertView,
					R.id.outlayout);

			// A fresh listener per bind, so a recycled row acts on its current position.
			ItemListener listener = new ItemListener(position);

			LikedUserResponse.User info = getItem(position);

			HeadUtils.load(LikedActivity.this, headImage, getUid(), getItem(position).uid,
					R.drawable.nian_head_default, transformationc);

			nickTxt.setText(info.username);
			// follow "0" means not followed and "1" followed; the button text, colour and
			// background follow that.
			if ("0".equals(info.follow)) {
				followTxt.setText("关注");
				followTxt.setTextColor(0xFF6CC5EE);
				followTxt.setBackgroundResource(R.drawable.follow_select);
			} else if ("1".equals(info.follow)) {
				followTxt.setText("已关注");
				followTxt.setTextColor(0xFFFFFFFF);
				followTxt.setBackgroundResource(R.drawable.follow_selected);
			}
			// Type 1 rows show the follow button; type 2 rows show a reward symbol instead, and
			// INVISIBLE keeps the button's space in the layout.
			if (info.type == 1) {
				followTxt.setVisibility(View.VISIBLE);
				reward.setVisibility(View.GONE);
			} else if (info.type == 2) {
				followTxt.setVisibility(View.INVISIBLE);
				reward.setVisibility(View.VISIBLE);
				reward.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						KRouterKt.toRewardStoreA(LikedActivity.this);
					}
				});
				// rewardtype indexes Const.REWARD_ARRAY; the entry is a code point, and
				// Character.toChars turns it into one or two chars.
				reward.setText(new String(Character.toChars(Const.REWARD_ARRAY[info.rewardtype])));
			}
			
			followTxt.setOnClickListener(listener);
			outLayout.setOnClickListener(listener);
			
			return convertView;
		}

		public int getCount() {
			// Guards against the adapter being asked for a count before the list exists.
			return _likedList == null ? 0 : _likedList.size();
		}

		public LikedUserResponse.User getItem(int position) {
			return _likedList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		class ItemListener implements View.OnClickListener {
			int position;

			public ItemListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// One listener serves both the follow button and the whole row; the clicked view's
				// id picks the action.
				switch (v.getId()) {
				case R.id.txt_follow:
					TextView tv = (TextView) v;
					String uid = _likedList.get(position).uid;
					// Kept in a final local so the error callback reverts this same object.
					final LikedUserResponse.User user = _likedList.get(position);
					// The item and button change before the request is sent. On failure the item
					// is rolled back and the error message appears.
					if ("0".equals(_likedList.get(position).follow)) {
						_likedList.get(position).follow = "1";
						tv.setText("已关注");
						tv.setTextColor(0xFFFFFFFF);
						tv.setBackgroundResource(R.drawable.follow_selected);
						RestClient.api()
								.followUser(uid, getUid(), getShell())
								.subscribeOn(Schedulers.newThread())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(result -> {}, e -> {
									// Reverting the field alone leaves the button stale; notifying
									// the adapter redraws the row from the restored value.
									user.follow = "0";
									_adapterLiked.notifyDataSetChanged();
									handleErrorNet(e);
								});
					} else if ("1".equals(_likedList.get(position).follow)) {
						_likedList.get(position).follow = "0";
						tv.setText("关注");
						tv.setTextColor(0xFF6CC5EE);
						tv.setBackgroundResource(R.drawable.follow_select);
						RestClient.api()
								.UnfollowUser(uid, getUid(), getShell())
								.subscribeOn(Schedulers.newThread())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(result -> {}, e -> {
									user.follow = "1";
									_adapterLiked.notifyDataSetChanged();
									handleErrorNet(e);
								});
					}
					break;
				case R.id.img_headview:
				case R.id.outlayout:
					Intent personalIntent = new Intent(LikedActivity.this,
							PersonalActivity.class);
					// The profile screen receives the user's uid under the "uid" extra.
					personalIntent.putExtra("uid", _likedList.get(position).uid);
					LikedActivity.this.startActivity(personalIntent);
					break;
				default:
					break;
				}
			}
		}
	}
}
