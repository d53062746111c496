/*
 * Shows the profile screen for the user whose uid arrives in the launching intent: a header with
 * avatar, nickname, follow counts, gender and cover, above a two-tab pager of that user's
 * notebooks and steps. onCreate wires the views, then posts accessNet, which loads the avatar and
 * fetches the user; toNotifyUser fills the header and stores the ban and follow flags that the
 * block menu and follow button later read and flip. Follow, unfollow and block requests run on a
 * new thread and report back on the main thread. The activity registers on the app event bus in
 * onCreate, unregisters in onDestroy, and forwards step events to the steps tab.
 */
package so.nian.android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.squareup.otto.Subscribe;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.UserResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ext.ExtsKt;
import so.nian.android.model.StepCommentUpdateEvent;
import so.nian.android.model.StepsUpdateEvent;
import so.nian.android.model.TransformationSet;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.inject.application.AppContext;
import so.nian.model.User;
import so.nian.util.ErrorHelper;
import so.nian.util.HeadUtils;
import so.nian.util.Router;
import so.nian.util.StrUtils;
import so.nian.util.URLUtils;
import so.nian.util.UmengUtils;
import so.nian.views.listeners.UmengClickListener;

/**
 * Acts as its own listener for view clicks, app bar offset changes and Umeng click types.
 */
public class PersonalActivity extends BaseImplActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, UmengClickListener {
	/**
	 * Tab titles; their length also sets the adapter's page count.
	 */
	private static final String[] CONTENT = new String[] { "记本", "进展" };
	/**
	 * Mirrors this instance's follow button, is set from is_followed
	 * in toNotifyUser and is toggled in onClick.
	 */
	private boolean FOLLOW_STATE = false;

	private Subscription userSubscription;

	private String isFollowed;
	/**
	 * Profile owner's uid, compared with getUid() throughout to tell whether the viewer is looking
	 * at their own profile.
	 */
	private String uid;

	private TextView _nick;
	private TextView _attention;
	private TextView _listeners;
	private TextView _look;
	private ImageView _headView;
	private Toolbar toolbar;
	private CollapsingToolbarLayout collapsingToolbar;
	private ImageView gender;
	/**
	 * Holds "0" or "1" once the user response arrives; before that neither branch of the block
	 * dialog's confirm handler matches, so confirming does nothing.
	 */
	private String isBan;
	private ImageView cover;
	private Transformation<Bitmap> transformationc;
	private RelativeLayout header;
	private TextView message;
	private AppBarLayout appbar;

	private FragmentPagerAdapter adapter;
	private TabLayout tabLayout;
	/**
	 * Last offset seen by onOffsetChanged; starts at 0, the fully expanded position.
	 */
	private int appbarOffset;
	private int maxOffset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		AppContext.bus(this).register(this);
		ExtsKt.enableSwipeBack(this);
		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		collapsingToolbar.setTitle("");
		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Sizes the cover as a square of screen width, e.g. a 1080 px wide display gives a
		// 1080x1080 cover.
		int width = wm.getDefaultDisplay().getWidth();
		cover = (ImageView) findViewById(R.id.cover);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
		cover.setLayoutParams(params);

		// Circle crop applied to the avatar in accessNet.
		transformationc=TransformationSet.INSTANCE.getCropCircle();

		// Must be read before initTitleBar, which compares it with getUid().
		uid = getIntent().getStringExtra("uid");
		header = (RelativeLayout) findViewById(R.id.header);
		appbar = (AppBarLayout) findViewById(R.id.appbar);

		initTitleBar();
		initIndicator();

		// A zero-delay post still defers the network load until onCreate and the current message
		// finish, so all views exist first.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				accessNet();
			}
		}, 0);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listening only while resumed means no offset broadcasts go out while the screen is
		// paused.
		appbar.addOnOffsetChangedListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		appbar.removeOnOffsetChangedListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only other users' profiles get the block menu; toNotifyUser retitles its item if the
		// item exists.
		if (!getUid().equals(uid)) {
			getMenuInflater().inflate(R.menu.person, menu);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppContext.bus(this).unregister(this);
		if (userSubscription != null) {
			userSubscription.unsubscribe();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_person_block:
				AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
				// Title and message are fixed from isBan when the dialog is built, not when it is
				// confirmed.
				builder.setTitle(isBan0()?"拖进小黑屋":"取消小黑屋").setCancelable(true).setMessage(isBan0()?"你将不再收到该用户的任何私信。确定要拖进小黑屋么？":"确定要取消小黑屋？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// isBan flips right after the request is issued rather than on success, so
						// the next dialog offers the opposite action even if the call failed; the
						// error path only shows a toast.
						if ("0".equals(isBan)) {
							RestClient.api().blackAdd(uid, getUid(), getShell())
								.subscribeOn(Schedulers.newThread())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(result -> {
									toolbar.getMenu().findItem(R.id.menu_person_block).setTitle("取消小黑屋");
									Toast.makeText(PersonalActivity.this, "拖进小黑屋成功", Toast.LENGTH_SHORT).show();
								}, e -> handlerNetError(e));
							isBan = "1";
						} else if ("1".equals(isBan)) {
							RestClient.api().blackRemove(uid, getUid(), getShell())
								.subscribeOn(Schedulers.newThread())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(result -> {
									toolbar.getMenu().findItem(R.id.menu_person_block).setTitle("拖进小黑屋");
									Toast.makeText(PersonalActivity.this, "取消小黑屋成功", Toast.LENGTH_SHORT).show();
								}, e -> handlerNetError(e));
							isBan = "0";
						}
					}
				}).setNegativeButton("取消", null);
				builder.show();
				break;
		}
		// Control reaches super after both handled cases too, and its result is returned.
		return super.onOptionsItemSelected(item);
	}
	private boolean isBan0(){
		return "0".equals(isBan);
	}

	private void handlerNetError(Throwable e) {
		e.printStackTrace();
		Toast.makeText(PersonalActivity.this, getString(R.string.neterror), 0).show();
	}

	private void initTitleBar() {
		_headView = (ImageView) this.findViewById(R.id.img_headview);
		Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nian_head_default);

		_headView.setImageBitmap(defaultBitmap);
		_nick = (TextView) this.findViewById(R.id.txt_nick);
		_nick.getPaint().setFakeBoldText(true);

		_attention = (TextView) this.findViewById(R.id.txt_followers);
		_listeners = (TextView) this.findViewById(R.id.txt_listeners);
		_look = (TextView) this.findViewById(R.id.txt_follow);
		cover = (ImageView) this.findViewById(R.id.cover);
		message = (TextView) this.findViewById(R.id.txt_message);

		gender = (ImageView) this.findViewById(R.id.gender);

		_headView.setOnClickListener(this);
		_nick.setOnClickListener(this);
		_attention.setOnClickListener(this);
		_listeners.setOnClickListener(this);
		_look.setOnClickListener(this);
		message.setOnClickListener(this);

		// On one's own profile the message and follow buttons are hidden.
		if (getUid().equals(uid)) {
			message.setVisibility(View.GONE);
			_look.setVisibility(View.GONE);
		} else {
			message.setVisibility(View.VISIBLE);
			_look.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only error "0" counts as success; accessNet's filter drops anything else, so the header
	 * keeps its defaults.
	 */
	private boolean checkData(UserResponse data) {
		return "0".equals(data.error);
	}

	/**
	 * The expanded title is transparent, so the name shows in the collapsed toolbar only, while
	 * _nick shows it in the expanded header.
	 */
	private void toNotifyUser(User user) {
		_nick.setText(StrUtils.deleteHTML(user.name));
		// 处理标题文本
		collapsingToolbar.setTitle(_nick.getText());
		collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.transparent));
		collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
		collapsingToolbar.setCollapsedTitleTextAppearance(R.style.personal_collapsed_title);
		collapsingToolbar.setExpandedTitleTextAppearance(R.style.personal_expanded_title);
		_attention.setText("关注 " + user.follows);
		_listeners.setText("听众 " + user.followed);
		this.isBan = user.isban;
		this.isFollowed = user.is_followed;
		// Values other than "0" or "1" leave the button text and FOLLOW_STATE as they were.
		if ("0".equals(isFollowed)) {
			_look.setText("关注");
			FOLLOW_STATE = false;
		} else if ("1".equals(isFollowed)) {
			_look.setText("正在关注");
			FOLLOW_STATE = true;
		}
		// The menu may not be inflated yet, and on one's own profile it lacks the block item,
		// hence the null checks.
		if (toolbar != null && toolbar.getMenu() != null) {
			if ("0".equals(isBan) && toolbar.getMenu().findItem(R.id.menu_person_block) != null) {
				toolbar.getMenu().findItem(R.id.menu_person_block).setTitle("拖进小黑屋");
			} else if ("1".equals(isBan) && toolbar.getMenu().findItem(R.id.menu_person_block) != null) {
				toolbar.getMenu().findItem(R.id.menu_person_block).setTitle("取消小黑屋");
			}
		}

		// A gender value other than "0", "1" or "2" leaves the icon as laid out.
		if ("0".equals(user.gender)) {
			gender.setVisibility(View.GONE);
		} else if ("1".equals(user.gender)) {
			gender.setImageResource(R.drawable.personal_male);
		} else if ("2".equals(user.gender)) {
			gender.setImageResource(R.drawable.personal_female);
		}
		String coverURL = user.cover;
		// An empty cover name shows the default cover; otherwise the name sits between a fixed
		// path prefix and the "!cover" suffix.
		if (!"".equals(coverURL)) {
			if (this == null) {
				return;
			}
			try {
				Glide.with(this).load(RestClient.url("http://img.host.example/cover/") + coverURL + "!cover").into(cover);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			cover.setImageResource(R.drawable.default_cover);
		}
	}

	/**
	 * The avatar load runs separately from the profile request, so it can appear even if that
	 * request fails.
	 */
	private void accessNet() {
		HeadUtils.load(this,_headView, getUid(), uid, R.drawable.nian_head_default, transformationc);
		userSubscription = RestClient.api().userResponse(uid, getUid(), getShell())
			.subscribeOn(Schedulers.newThread())
			.observeOn(AndroidSchedulers.mainThread())
			.filter(result -> checkData(result))
			.subscribe(result -> {
				toNotifyUser(result.data.user);
			}, e -> {
				// Errors go to ErrorHelper and the header stays at its defaults.
				ErrorHelper.handle(e);
				return;
			});

	}

	private void initIndicator() {
		final ViewPager pager = (ViewPager) findViewById(R.id.p_pager);
		// With only two pages, a limit of 2 keeps both fragments alive.
		pager.setOffscreenPageLimit(2);
		adapter = new IndicatorAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Position 1 is the steps tab; selecting it is logged to Umeng.
				if(position==1){
					UmengUtils.click(PersonalActivity.this,"personal_step");
				}
			}
		});
		
		tabLayout = (TabLayout) findViewById(R.id.tablayout);
		tabLayout.setupWithViewPager(pager);

		// This replaces the listener setupWithViewPager installed, moving the pager only when it
		// is on a different page than the tab.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if (pager.getCurrentItem() != tab.getPosition()) {
					pager.setCurrentItem(tab.getPosition());
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				if (tab.getPosition() != pager.getCurrentItem()) {
					pager.setCurrentItem(tab.getPosition());
				}
			}
		});
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
		// Broadcast only when the app bar leaves or returns to its fully expanded position
		if((appbarOffset != 0 && offset == 0) || (offset != 0 && appbarOffset ==0)){
			Intent receiverIntent = new Intent();
			receiverIntent.putExtra("appbardelta",offset);
			receiverIntent.setAction("nian.so.android.broadcastreceiver.mainappbardelta");
			sendBroadcast(receiverIntent);
		}
		appbarOffset = offset;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txt_follow:
				// The button text and listener count change before the request is sent, and
				// neither is reverted if it fails.
				if (!FOLLOW_STATE) {
					((TextView) v).setText(getString(R.string.str_following));
					FOLLOW_STATE = true;
					try {
						// The count is parsed from the second space-separated token of the label,
						// e.g. "听众 12" becomes "听众 13"; if the text has another shape, the
						// exception is printed and the label stays.
						_listeners.setText("听众 " + (Long.parseLong(_listeners.getText().toString().split(" ", -1)[1]) + 1));
					} catch (Exception e) {
						e.printStackTrace();
					}
					RestClient.api().followUser(uid, getUid(), getShell())
						.subscribeOn(Schedulers.newThread())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(result -> {

						}, e -> ErrorHelper.handleWithMsg(e, this));
				} else {
					((TextView) v).setText(getString(R.string.str_follow));
					FOLLOW_STATE = false;
					try {
						_listeners.setText("听众 " + (Long.parseLong(_listeners.getText().toString().split(" ", -1)[1]) - 1));
					} catch (Exception e) {
						e.printStackTrace();
					}
					RestClient.api().UnfollowUser(uid, getUid(), getShell())
						.subscribeOn(Schedulers.newThread())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(result -> {

						}, e -> ErrorHelper.handleWithMsg(e, this));
				}
				break;
			case R.id.img_headview://头像点击弹出单张图片
				Intent imgIntent = new Intent(this, PopupImageActivity.class);
				String url = URLUtils.getHead(uid);
				imgIntent.putExtra("url", url);
				startActivity(imgIntent);
				break;
			case R.id.txt_followers:
				Router.toFollowA(this, uid, "iwatch");
				break;
			case R.id.txt_listeners:
				Router.toFollowA(this, uid, "watchi");
				break;
			case R.id.txt_message:
				// Passes the trimmed nickname, the uid, a source tag and request code 273 to
				// Router.
				Router.toChatA(this, _nick.getText().toString().trim(), uid, "personala", 273);
				break;
		}
	}

	@Override
	public void onUmengClick(int type) {
		switch (type) {
			// Only type 14 is logged.
			case 14:
				UmengUtils.click(this, "personal_note");
				break;
		}
	}

	/**
	 * Both fragments are created once in the constructor, replaced by any restored instances in
	 * instantiateItem, and getItem returns those same instances,
	 * which lets the bus handlers reach the steps fragment through getItem(1).
	 */
	class IndicatorAdapter extends FragmentPagerAdapter {
		private final static int DREAM = 0;

		private final static int PROGRESS = 1;

		private Fragment[] fragments;

		public IndicatorAdapter(FragmentManager fm) {
			super(fm);

			fragments = new Fragment[2];
			fragments[DREAM] = new PersonalDreamF();
			fragments[PROGRESS] = new PersonaStepsF();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
				case DREAM:
					fragment = fragments[0];
					break;
				case PROGRESS:
					fragment = fragments[1];
					break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments[position] = fragment;
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the title index inside CONTENT.
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	@Subscribe
	public void onStepsUpdateEvent(StepsUpdateEvent event){
		// The cast relies on the PROGRESS slot holding the adapter's PersonaStepsF.
		if(adapter!=null) ((PersonaStepsF)adapter.getItem(1)).onStepsUpdateEvent(event);
	}
	@Subscribe
	public void onStepCommentUpdateEvent(StepCommentUpdateEvent event){
		if(adapter!=null)((PersonaStepsF)adapter.getItem(1)).onStepCommentUpdateEvent(event);
	}
}
