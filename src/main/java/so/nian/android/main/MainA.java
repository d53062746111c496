/*
 * The logged-in home: a toolbar with the entries only this screen reaches, four tabs (dreams,
 * followed steps, discover, topics) in a pager, and a FAB that opens a new step. It broadcasts a
 * second tap on the selected tab and the app bar leaving or returning to full height, hands the
 * step events of the app bus to the followed-steps tab, starts the letter and chat services and
 * the fetch of the user's pets, asks the server once per start whether a hard-mode user has
 * missed a day, and stores the user's coin count, name, date, and follow and like counts.
 */
package so.nian.android.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.model.AuthKey;
import so.nian.android.model.StepCommentUpdateEvent;
import so.nian.android.model.StepsUpdateEvent;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.android.mvp.views.activities.FindContactsA;
import so.nian.inject.application.AppContext;
import so.nian.model.local.SPrefsApi;
import so.nian.service.LetterService;
import so.nian.service.QueryService;
import so.nian.util.AnimaUtils;
import so.nian.util.Const;
import so.nian.util.ErrorHelper;
import so.nian.util.Router;
import so.nian.util.UmengUtils;
import so.nian.views.listeners.UmengClickListener;

/**
 * Hosts the four home tabs; FollowF and DiscoverF cast their host to it for the Umeng clicks, and
 * DreamsF and FollowF for handleFab and toPage.
 */
public class MainA extends BaseImplActivity implements UmengClickListener, AppBarLayout.OnOffsetChangedListener {
	/**
	 * Tab titles in page order; the order matches the tabPosition each page tests in its
	 * double-click receiver.
	 */
	private static final int[] TITLES = new int[] { R.string.main_tab_dreams, R.string.main_tab_follow,
			R.string.main_tab_discover, R.string.main_tab_topic };

	private Toolbar toolbar;
	private AppBarLayout appbar;
	private ViewPager pager;
	private TabLayout tabLayout;
	private FloatingActionButton fab;
	private IndicatorAdapter adapter;
	/**
	 * Tracks the FAB state so each show or hide animation runs only once per direction change.
	 */
	private boolean fabisShow = true;
	/**
	 * Last offset seen by onOffsetChanged; starts at 0, the fully expanded position.
	 */
	private int appbarOffset;
	private BroadcastReceiver msgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_a);
		AppContext.bus(this).register(this);
		// The come4 extra (Const.INTENT_COME4_REGISTER) that RegisterActivity sends is accepted; the
		// home does nothing different after a registration.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		appbar = (AppBarLayout) findViewById(R.id.appbar);

		initPager();
		initFab();
		initBR();
		startServices();
		checkGameOver();
		loadAuthKey();
		syncUser();
	}

	/**
	 * The step-post notification reopens this instance with CLEAR_TOP|SINGLE_TOP and no extras;
	 * the pages and the selected tab stay as they were.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listening only while resumed means no offset broadcasts go out while the screen is
		// paused.
		appbar.addOnOffsetChangedListener(this);
		// The message entry shows the read state the services and the message list stored.
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onPause() {
		super.onPause();
		appbar.removeOnOffsetChangedListener(this);
	}

	@Override
	protected void onDestroy() {
		AppContext.bus(this).unregister(this);
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
			msgReceiver = null;
		}
		// A recreate (night mode) destroys without finishing and starts the services again, so
		// they are stopped only when the home really goes.
		if (isFinishing()) {
			stopService(new Intent(this, QueryService.class));
			stopService(new Intent(this, LetterService.class));
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_a, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem message = menu.findItem(R.id.menu_main_message);
		if (message != null) {
			message.setTitle(SPrefsApi.isMsgRead(this) ? R.string.main_message : R.string.main_message_new);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_main_search:
				Router.toSearchA(this, 0, "");
				return true;
			case R.id.menu_main_message:
				startActivity(new Intent(this, MessageA.class));
				return true;
			case R.id.menu_main_person:
				Router.toPersonA(this, getUid());
				return true;
			case R.id.menu_main_newdream:
				Router.toNewDreamA(this);
				return true;
			case R.id.menu_main_myfocus:
				startActivity(new Intent(this, MyFocusA.class));
				return true;
			case R.id.menu_main_mytopic:
				startActivity(new Intent(this, MyTopicA.class));
				return true;
			case R.id.menu_main_contacts:
				startActivity(new Intent(this, FindContactsA.class));
				return true;
			case R.id.menu_main_pet:
				startActivity(new Intent(this, PetShowA.class));
				return true;
			case R.id.menu_main_coinstore:
				startActivity(new Intent(this, CoinStoreA.class));
				return true;
			case R.id.menu_main_nightmode:
				changeNightMode();
				return true;
			case R.id.menu_main_setting:
				startActivity(new Intent(this, SettingA.class));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initPager() {
		pager = (ViewPager) findViewById(R.id.main_pager);
		// Keeps all four pages alive, so each keeps its receivers and its list while another tab
		// is shown.
		pager.setOffscreenPageLimit(TITLES.length - 1);
		adapter = new IndicatorAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only DreamsF and FollowF hide the FAB; a new page starts with it shown.
				handleFab(-1, 0);
			}
		});

		tabLayout = (TabLayout) findViewById(R.id.tablayout);
		tabLayout.setupWithViewPager(pager);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				// A second tap on the shown tab asks that page to scroll back to the top.
				Intent intent = new Intent(Const.ACTION_TAB_DOUBLECLICK);
				intent.putExtra("tabPosition", tab.getPosition());
				sendBroadcast(intent);
			}
		});
	}

	private void initFab() {
		fab = (FloatingActionButton) findViewById(R.id.fabinmain);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUtils.click(MainA.this, Const.UM_CLICK_NEWSTEP_MAINA);
				// "0" lets NewStepA pick the first dream; with no dream it opens NewDreamA instead.
				Router.toNewStepA(MainA.this, "0");
			}
		});
	}

	/**
	 * LetterService and the message list send msgupdate when the read state changes; the message
	 * entry is then redrawn.
	 */
	private void initBR() {
		msgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				supportInvalidateOptionsMenu();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Const.ACTION_MSG_UPDATE);
		registerReceiver(msgReceiver, filter);
	}

	/**
	 * The sign-in and share keys, which GuideActivity loads for a user who signs in; a stored
	 * user comes straight here, so the home loads them when the process has none.
	 */
	private void loadAuthKey() {
		if (AppContext.getAuthKey() != null) {
			return;
		}
		RestClient.api().oauth()
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.filter(data -> data != null && "0".equals(data.getError()))
				.subscribe(data -> AppContext.setAuthKey(new Gson().fromJson(
								new String(Base64.decode(data.getData().getBytes(), Base64.DEFAULT)), AuthKey.class)),
						e -> ErrorHelper.handle(e));
	}

	private void startServices() {
		startService(new Intent(this, LetterService.class));
		startService(new Intent(this, QueryService.class));
		// Stores the user's own pets, and all pets with the owned flags and the gift count, which
		// PetShowA reads from the database and the step post reads from the preferences.
		Router.startUserPetService(this, Const.DB_SQL_USERPETS);
		Router.startUserPetService(this, Const.DB_SQL_ALLPETS);
	}

	/**
	 * A hard-mode user who missed a day gets GameOverA; any other answer or an error leaves the
	 * home as it is.
	 */
	private void checkGameOver() {
		RestClient.api().gameOver(getUid(), getShell())
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.filter(result -> result != null && result.data != null && result.data.over == 1)
				.subscribe(result -> startActivity(new Intent(this, GameOverA.class)),
						e -> ErrorHelper.handle(e));
	}

	/**
	 * Stores what the pages read from storage and the server keeps: how many the user follows
	 * (FollowF shows its empty-feed card for "0"), the coin count that the pet, store and step
	 * screens read and lower, the name the cards show (sign-in stores none), the date the coin
	 * notice "birth" shows, and how many dreams and steps the user liked (MyLikesF's header).
	 */
	private void syncUser() {
		RestClient.api().userResponse(getUid(), getUid(), getShell())
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.filter(result -> result != null && result.data != null && result.data.user != null)
				.subscribe(result -> {
					SPrefsApi.setFollows(this, result.data.user.follows);
					SPrefsApi.setCoin(this, Integer.parseInt(result.data.user.coin));
					SPrefsApi.setName(this, result.data.user.name);
					SPrefsApi.setUserLastdate(this, result.data.user.lastdate);
				}, e -> ErrorHelper.handle(e));
		RestClient.api().summary(getUid(), getUid(), getShell())
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.filter(result -> result != null && result.getData() != null)
				.subscribe(result -> {
					SPrefsApi.setUserLikeDreams(this, result.getData().liked_dreams);
					SPrefsApi.setUserLikeSteps(this, result.getData().liked_steps);
				}, e -> ErrorHelper.handle(e));
	}

	/**
	 * Called by DreamsF and FollowF as their lists scroll: scrolling up shows the FAB, scrolling
	 * down away from the first item hides it.
	 */
	public void handleFab(int dy, int position) {
		if (dy < 0) {
			if (!fabisShow) {
				AnimaUtils.createAnimation11(this, fab, fabisShow);
				fabisShow = !fabisShow;
			}
		} else if (position != 0 && dy > 0) {
			if (fabisShow) {
				AnimaUtils.createAnimation11(this, fab, fabisShow);
				fabisShow = !fabisShow;
			}
		}
	}

	/**
	 * Shows the page at position; FollowF's empty feed sends the user to page 2, discover.
	 */
	public void toPage(int position) {
		pager.setCurrentItem(position);
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
		// Broadcast only when the app bar leaves or returns to its fully expanded position
		if ((appbarOffset != 0 && offset == 0) || (offset != 0 && appbarOffset == 0)) {
			Intent receiverIntent = new Intent();
			receiverIntent.putExtra(Const.INTENT_EXTRA_APPBAR_DELTA, offset);
			receiverIntent.setAction(Const.ACTION_MAIN_APPBAR_DELTA);
			sendBroadcast(receiverIntent);
		}
		appbarOffset = offset;
	}

	@Override
	public void onUmengClick(int type) {
		switch (type) {
			case Const.UM_CLICK_FOCUS_ACTIVITY_INT:
				UmengUtils.click(this, Const.UM_CLICK_FOCUS_ACTIVITY);
				break;
			case Const.UM_CLICK_MAINA_STEP_LIKE_INT:
				UmengUtils.click(this, Const.UM_CLICK_MAINA_STEP_LIKE);
				break;
			case Const.UM_CLICK_MAINA_STEP_COMMENT_INT:
				UmengUtils.click(this, Const.UM_CLICK_MAINA_STEP_COMMENT);
				break;
			case Const.UM_CLICK_MAINA_STEP_LIKENUM_INT:
				UmengUtils.click(this, Const.UM_CLICK_MAINA_STEP_LIKENUM);
				break;
			case Const.UM_CLICK_MAINA_STEP_SHARE_INT:
				UmengUtils.click(this, Const.UM_CLICK_MAINA_STEP_SHARE);
				break;
			case Const.UM_CLICK_MAINA_STEP_SAVE_INT:
				UmengUtils.click(this, Const.UM_CLICK_MAINA_STEP_SAVE);
				break;
			case Const.UM_CLICK_MAINA_STEP_COPY_INT:
				UmengUtils.click(this, Const.UM_CLICK_MAINA_STEP_COPY);
				break;
			case Const.UM_CLICK_MAINA_STEP_FLAG_INT:
				UmengUtils.click(this, Const.UM_CLICK_MAINA_STEP_FLAG);
				break;
			case Const.UM_CLICK_DISCOVER_NEW_INT:
				UmengUtils.click(this, Const.UM_CLICK_DISCOVER_NEW);
				break;
			case Const.UM_CLICK_DISCOVER_EDITORPICKS_INT:
				UmengUtils.click(this, Const.UM_CLICK_DISCOVER_EDITORPICKS);
				break;
		}
	}

	/**
	 * FollowF does not subscribe itself; like PersonalActivity, the host hands the step events on.
	 */
	@Subscribe
	public void onStepsUpdateEvent(StepsUpdateEvent event) {
		if (adapter != null) ((FollowF) adapter.getItem(1)).onStepsUpdateEvent(event);
	}

	@Subscribe
	public void onStepCommentUpdateEvent(StepCommentUpdateEvent event) {
		if (adapter != null) ((FollowF) adapter.getItem(1)).onStepCommentUpdateEvent(event);
	}

	/**
	 * The four pages are created in the constructor; instantiateItem keeps the instance the pager
	 * really shows, a restored one included, which lets the bus handlers reach FollowF through getItem(1).
	 */
	class IndicatorAdapter extends FragmentPagerAdapter {
		private Fragment[] fragments;

		public IndicatorAdapter(FragmentManager fm) {
			super(fm);
			fragments = new Fragment[] { new DreamsF(), new FollowF(), new DiscoverF(), new TopicF() };
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments[position] = fragment;
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(TITLES[position]);
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}
	}
}
