package so.nian.android.ui;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import so.nian.android.R;
import so.nian.android.component.NavigationBar;
import so.nian.broadcast.QuerySuccessReceiver;
import so.nian.service.QueryService;
import so.nian.util.Util;

public class NianActivity extends WrapperFragmentActivity  {

	/**
	 * Order must match the tab order added below, because the current tab index selects the
	 * fragment.
	 */
	private static final int[] TAB_FRAGMENT_ID = { R.id.nian_tab_home,
			R.id.nian_tab_explore, R.id.nian_tab_land, R.id.nian_tab_message };

	private TabHost _tabHost;
	private NavigationBar _navigationBar;
	private TabFragment[] _tabFragments = null;
	private TabFragment _tabShowing = null;
	private TextView _tabMsgNum;
	private QuerySuccessReceiver mReceiver;
	private View tabMsg;
	private boolean checkedMsg = false;
	private boolean msgFocus = false;
	public DataChanged mDataChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nian);
		
		// 启动服务
		startLetterService();
		// 注册广播
		resgistLetterBroadcast();

		_navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);

		initTabMsg();
		// Text is compared as a string; the badge is hidden when the stored counts sum to "0".
		if ("0".equals(_tabMsgNum.getText())) {
			_tabMsgNum.setVisibility(View.INVISIBLE);
		}

		_tabHost = (TabHost) findViewById(android.R.id.tabhost);
		_tabHost.setup();
		_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Null until the fragments are looked up, so tab changes fired while tabs are
				// being added do nothing here.
				if (_tabFragments != null) {
					_tabShowing.onTabHide();
					_tabShowing = _tabFragments[_tabHost.getCurrentTab()];
					_tabShowing.onTabShow();
				}
				// Opening the message tab, or a zero count, marks messages as seen; after that the
				// badge stays hidden on other tabs until new data arrives.
				if(tabId.equals("消息") ||"0".equals(_tabMsgNum.getText())){
					checkedMsg=true;
					msgFocus=true;
					_tabMsgNum.setVisibility(View.INVISIBLE);
				}else{
					 if (!checkedMsg) {
						_tabMsgNum.setVisibility(View.VISIBLE);
						msgFocus=false;
					} else {
						msgFocus=false;
					}
				}
			}
		});

		_tabHost.addTab(_tabHost
				.newTabSpec(getString(R.string.title_tab_home))
				.setIndicator(
						createImageView(R.drawable.selector_home,
								Util.dip2px(this, 20F), Util.dip2px(this, 20F)))

				.setContent(R.id.nian_tab_home));
		_tabHost.addTab(_tabHost
				.newTabSpec(getString(R.string.title_tab_explore))
				.setIndicator(
						createImageView(R.drawable.selector_explore,
								Util.dip2px(this, 20F), Util.dip2px(this, 18F)))
				.setContent(R.id.nian_tab_explore));
		_tabHost.addTab(_tabHost
				.newTabSpec(getString(R.string.title_tab_land))
				.setIndicator(
						createImageView(R.drawable.selector_land,
								Util.dip2px(this, 19F), Util.dip2px(this, 19F)))
				.setContent(R.id.nian_tab_land));
		_tabHost.addTab(_tabHost
				.newTabSpec(getString(R.string.title_tab_message))
				.setIndicator(tabMsg)
				.setContent(R.id.nian_tab_message));

		FragmentManager fragmentManager = getFragmentManager();
		// Size 4 matches the four tabs and the four ids in TAB_FRAGMENT_ID.
		_tabFragments = new TabFragment[4];

		for (int i = 0; i < TAB_FRAGMENT_ID.length; ++i) {
			_tabFragments[i] = (TabFragment) fragmentManager
					.findFragmentById(TAB_FRAGMENT_ID[i]);
			_tabFragments[i].onTabSetup();
		}

		_tabShowing = _tabFragments[_tabHost.getCurrentTab()];
		_tabShowing.onTabShow();
	}

	private void initTabMsg() {
		tabMsg = View.inflate(NianActivity.this, R.layout.tab_message, null);
		_tabMsgNum = (TextView) tabMsg.findViewById(R.id.tab_msg_num);
		_tabMsgNum.setText(calcMsgNum("notice_reply", "notice_like",
				"notice_news"));
	}

	/**
	 * Sums the count stored under each name, each in its own preferences file under the same key;
	 * a missing key counts as 0. Example: 2, 0 and 5 give "7".
	 */
	private String calcMsgNum(String... strings) {
		int number = 0;
		for (String string : strings) {
			String num = getSharedPreferences(string, MODE_PRIVATE).getString(
					string, "0");
			number += Integer.parseInt(num);
		}
		return number + "";
	}

	public NavigationBar getNavigationBar() {
		return _navigationBar;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private View createImageView(int image, int width, int height) {
		RelativeLayout ralative = new RelativeLayout(this);
		ImageView iv = new ImageView(this);
		iv.setImageResource(image);
		RelativeLayout.LayoutParams psLayoutParams = new RelativeLayout.LayoutParams(width, height);
		iv.setLayoutParams(psLayoutParams);
		ralative.addView(iv);
		ralative.setGravity(Gravity.CENTER);
		return ralative;
	}

	/**
	 * 启动服务
	 * */
	private void startLetterService() {
		Intent serviceIntent = new Intent(this, QueryService.class);
		startService(serviceIntent);
		
	}
	
	
	/**
	 * 注册广播
	 * */
	private void resgistLetterBroadcast() {
		mReceiver = new QuerySuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("receiverAction");
		registerReceiver(mReceiver, filter);
		// The listener is set after registration, so a broadcast delivered in between finds no
		// listener.
		dealWithMsg(mReceiver);
	}

	private void dealWithMsg(QuerySuccessReceiver r) {
		mReceiver
				.setOnGetDataListener(new QuerySuccessReceiver.OnGetDataListener() {

					@Override
					public void optionData(String data) {
						// Counts above 99 show as "99+"; data must be an integer string or
						// parseInt throws.
						String s = (Integer.parseInt(data) > 99) ? "99+" : data;
						_tabMsgNum.setText(s);
						// While the message tab has focus the badge stays hidden and the count is
						// treated as read.
						if (!msgFocus) {
							_tabMsgNum.setVisibility(View.VISIBLE);
						} else {
							checkedMsg=true;
							_tabMsgNum.setVisibility(View.INVISIBLE);
						}
						if (mDataChanged != null) {
							mDataChanged.dealWithData();
						}
					}
				});
	}
	
	public interface DataChanged{
		void dealWithData();
	}
	
	@Override
	protected void onDestroy() {
		// The service and receiver started in onCreate are both stopped here, before the
		// superclass teardown.
		Intent serviceIntent = new Intent(this, QueryService.class);
		stopService(serviceIntent);
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

		super.onDestroy();
	}

	public void setDataChanged(DataChanged mDataChanged){
		this.mDataChanged = mDataChanged;
	}
	
	

}
