/*
 * Shows the coin store as a fixed four-row list: a header with the stored coin balance and a buy
 * button, then three store rows whose taps open other screens. Coin purchases go through pay().
 * Type 1 checks for an Alipay account off the main thread, asks the server for an order, runs the
 * Alipay SDK and reads its status code. Type 2 fetches a WeChat order, loads the WeChat app key
 * through oauth if it is missing, and sends a PayReq. The WeChat result arrives later as a
 * WXPayCoinEvent on the bus, so the pending amount is kept in wxCoin; a success from either path
 * adds coins to the stored balance and redraws the list.
 */
package so.nian.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.BlackResponse;
import so.nian.android.datareponse.DreamsStepsResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ext.ExtsKt;
import so.nian.android.ext.KRouterKt;
import so.nian.android.model.AuthKey;
import so.nian.android.model.AuthResponse;
import so.nian.android.model.BaseResponse;
import so.nian.android.model.WXPayCoinEvent;
import so.nian.android.model.WechatPayResponse;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.android.mvp.views.viewholders.ViewHolderCoinStoreHead;
import so.nian.android.mvp.views.viewholders.ViewHolderCoinStoreItem;
import so.nian.android.wxapi.WXOrder;
import so.nian.inject.application.AppContext;
import so.nian.model.local.SPrefsApi;
import so.nian.model.rest.aliapi.PayResult;
import so.nian.util.AppBarUtil;
import so.nian.util.ErrorHelper;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.views.fragments.BuyCoinDialogF;

/**
 * 念币商店
 */
public class CoinStoreA extends BaseImplActivity implements
		SwipeRefreshLayout.OnRefreshListener, DreamChooseDialogF.DreamChoose {
	private SimpleStringRecyclerViewAdapter adapter;
	private RecyclerView recyclerView;

	private LinearLayoutManager mLayoutManager;

	private SwipeRefreshLayout swipeLayout;

	private Transformation<Bitmap> transformationr;

	private List<BlackResponse.User> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coinstore);
		AppBarUtil.initAppBar(this, "念币");
		// Pairs with the unregister in onDestroy; while registered, onWXPayCoinEvent receives
		// WeChat payment results.
		AppContext.bus(this).register(this);
		ExtsKt.enableSwipeBack(this);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeColors(getResources().getColor(
				R.color.accent));
		// Pull-to-refresh is off, so onRefresh is reached only through the INITDATA message posted
		// below.
		swipeLayout.setEnabled(false);
		// Must run before setupRecyclerView because the adapter is built with the list created
		// here.
		initData();
		setupRecyclerView();
		// A zero delay still defers onRefresh to a later main-loop turn, after onCreate has
		// returned.
		handler.sendEmptyMessageDelayed(INITDATA, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The header reads the balance from SPrefsApi on every bind, so this redraw picks up any
		// balance change made while the activity was paused.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		AppContext.bus(this).unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rewardstore, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		case R.id.menu_exchange:
			KRouterKt.toRewardStoreA(CoinStoreA.this);
			break;
		default:
			// Ids not handled here return whatever the superclass reports.
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setupRecyclerView() {
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
		// Passes the default display's width in pixels and the list created in initData.
		adapter = new SimpleStringRecyclerViewAdapter(this, list, (int) ((WindowManager) getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView
				.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView,
							int newState) {
						super.onScrollStateChanged(recyclerView, newState);
					}

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
							int dy) {
						super.onScrolled(recyclerView, dx, dy);

					}
				});
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {

	}

	private final int INITDATA = 291;

	/**
	 * Only INITDATA (291) is acted on, by calling onRefresh; any other message code is ignored.
	 */
	final Handler handler = new Handler() {
		@Override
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

	private void initData() {
		list = new ArrayList<BlackResponse.User>();
		transformationr = new RoundedCornersTransformation(Glide.get(this)
				.getBitmapPool(), (int) ScreenUtils.dp2px(this, 4), 0);
	}

	@Override
	public void onDreamChoose(DreamsStepsResponse.Dream data) { // 选中 梦想
		// Called by DreamChooseDialogF when a dream is tapped; opens the coin buy screen with
		// request code 296 and the chosen dream.
		Router.toCoinBuyAWith(this, 296, data);
	}

	/**
	 * The position held here is the adapter position minus one, so the header is excluded and the
	 * first store row is 0.
	 */
	class MyClickListener implements View.OnClickListener {
		private int position;

		MyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (position == 1) { // 表情商店
				KRouterKt.toCoinStoreEmojiA(CoinStoreA.this);
			} else if (position == 4) { // 毕业证
				// A stored VIP value of "1" only shows a toast. Otherwise a balance of at least
				// 100 opens the buy screen with request code 295, and a smaller balance opens the
				// coin screen with the current balance and the "buygraduate" tag.
				if ("1".equals(SPrefsApi.getVIP(CoinStoreA.this))) {
					Toast.makeText(CoinStoreA.this, "毕业过啦", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (SPrefsApi.getCoin(CoinStoreA.this) >= 100) {
						Router.toCoinBuyA(CoinStoreA.this, 295);

					} else {
						Router.toCoinA(CoinStoreA.this, 0, SPrefsApi.getCoin(
								CoinStoreA.this), "buygraduate");
					}
				}
			} else if (position == 2) { // 插件
                KRouterKt.toCoinStoreMoreA(CoinStoreA.this);
			} else if (position == 0) { // VIP

				KRouterKt.toCoinStoreVIPA(CoinStoreA.this,
						SPrefsApi.getMember(CoinStoreA.this));

			}
		}
	}

	/**
	 * Four rows in all: position 0 uses the header layout, and positions 1 to 3 use the item
	 * layout, reading titles, msgs, delcoin and drawables at the same index as the position.
	 */
	public class SimpleStringRecyclerViewAdapter
			extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_HEAD = 0;
		private static final int TYPE_BODY = 1;

		public BlackResponse.User getValueAt(int position) {
			return list.get(position);
		}

		public SimpleStringRecyclerViewAdapter(Activity activity,
				List<BlackResponse.User> items, int width) {

			transformationr = new RoundedCornersTransformation(Glide.get(
					activity).getBitmapPool(), (int) ScreenUtils.dp2px(activity,
					4), 0);

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(
				ViewGroup parent,
				int viewType) {
			// Returns null for any view type other than the two declared ones; getItemViewType
			// produces only those two.
			return viewType == TYPE_HEAD ? new ViewHolderCoinStoreHead(
					LayoutInflater.from(parent.getContext()).inflate(
							R.layout.coinstore_card_head, parent, false))
					: viewType == TYPE_BODY ? new ViewHolderCoinStoreItem(
							LayoutInflater.from(parent.getContext()).inflate(
									R.layout.coinstore_card, parent, false))
							: null;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				final int position) {
			int type = getItemViewType(position);
			if (type == TYPE_HEAD) {
				ViewHolderCoinStoreHead hold = (ViewHolderCoinStoreHead) holder;
				hold.getCoin().setText(SPrefsApi.getCoin(CoinStoreA.this) + "");
				hold.getBuy().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentTransaction ft = getSupportFragmentManager()
								.beginTransaction();
						// Tagged "buy" so that killDialog can find and dismiss it after a payment
						// result. commitAllowingStateLoss lets the commit proceed even after the
						// activity state has been saved.
						ft.add(BuyCoinDialogF.newInstance(0), "buy");
						ft.commitAllowingStateLoss();
					}
				});
				return;
			}
			if (type == TYPE_BODY) {
				ViewHolderCoinStoreItem hold = (ViewHolderCoinStoreItem) holder;
				// Index 0 of each array belongs to the header row and is never read here. For
				// example, position 2 shows titles[2], msgs[2], delcoin[2] = 3 coins and
				// drawables[2].
				hold.getName().setText(titles[position]);
				hold.getContent().setText(msgs[position]);
				hold.getCount().setText(delcoin[position]+" 念币");
				hold.getHead().setImageDrawable(
						getResources().getDrawable(drawables[position]));
				// Shifted by one, so position 1 gives 0 (VIP), 2 gives 1 (emoji store) and 3 gives
				// 2 (plugins).
				MyClickListener listener = new MyClickListener(position - 1);
				hold.getOutLayout().setOnClickListener(listener);
				// Rows 1 and 2 hide the shadow and keep the divider; row 3, the last row, keeps
				// the shadow and hides the divider.
				if (position < 3) {
					hold.getShadow().setVisibility(View.GONE);
				} else {
					hold.getDivideline().setVisibility(View.GONE); // 隐藏分割线
				}
			}

		}

		@Override
		public int getItemCount() {
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? TYPE_HEAD : TYPE_BODY;
		}

	}

	private String[] titles = { "念币", "会员", "表情", "插件", "推广", "毕业证" };
	private String[] msgs = { "0", "骄傲地成为念的会员", "表情商店", "一些没用的插件", "推广你的记本",
			"永不停号" };
	private int[] delcoin = {0,2,3,20,100};

    private int[] drawables = { 0, R.drawable.coin_member,
			R.drawable.coin_sticker, R.drawable.icon_function,
			R.drawable.coin_graduation };

	private IWXAPI api_wx;

	/**
	 * Coin amount of the WeChat payment in flight. It is set just before the request is sent and
	 * credited when a success event arrives.
	 */
	private int wxCoin;


	/**
	 * Looks up the buy dialog by its "buy" tag and dismisses it; does nothing when no dialog is
	 * attached under that tag.
	 */
	private void killDialog() {
		Fragment prev = getSupportFragmentManager().findFragmentByTag("buy");
		if (prev != null) {
			DialogFragment df = (DialogFragment) prev;
			df.dismiss();
		}

	}

	private void updateCoinA(float coin) {
		// Truncates the float sum to int, e.g. 50 stored + 20.0 gives 70, then redraws the list so
		// the header shows the new balance.
		SPrefsApi.setCoin(this, (int) (SPrefsApi.getCoin(this) + coin));
		adapter.notifyDataSetChanged();

	}



	/**
	 * Parses the raw string returned by the Alipay SDK into a PayResult. Only status "9000"
	 * credits coins, and every branch closes the buy dialog.
	 */
	private void toNotifyAli(String data,float coin) {
		PayResult payResult = new PayResult(data);
		String resultInfo = payResult.getResult();// 同步返回需要验证的信息
		String resultStatus = payResult.getResultStatus();

		if (TextUtils.equals(resultStatus, "9000")) {
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			updateCoinA(coin);
			killDialog();

		} else {
			// 判断resultStatus 为非“9000”则代表可能支付失败
			// “8000”代表支付结果还在等待确认
			if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();

			} else {
				// Any status other than "9000" or "8000" is reported as cancelled.
				Toast.makeText(this, "支付已取消", Toast.LENGTH_SHORT).show();
			}
			killDialog();

		}
	}

    /**
     * type 1: 支付宝, type 2: 微信
     */
    public void pay(int type, int coin, int price) {

		// A type other than 1 or 2 does nothing.
		switch (type) {
		case 1:
			// The account check runs on a new thread, and its result reaches toNotifyAliCheck on
			// the main thread.
			Observable.create(new Observable.OnSubscribe<Boolean>() {
				@Override
				public void call(final Subscriber<? super Boolean> subscriber) {
					PayTask alipay = new PayTask(CoinStoreA.this);
					boolean isExist = alipay.checkAccountIfExist();
					try {
						subscriber.onNext(isExist);
						subscriber.onCompleted();
					} catch (Exception e) {
						e.printStackTrace();
						subscriber.onError(e);
					}
				}
			}).subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(result -> {
                        toNotifyAliCheck((Boolean) result,coin,price);
                    }, e -> {
                        e.printStackTrace();
                    });

			break;
		case 2:
			// Price and coin are sent as integer strings with the "coin" type. Responses whose
			// error is not "0" are dropped by the filter with no message; only transport errors
			// reach ErrorHelper.
			RestClient
					.api()
					.payWechat("" + (int) (price),
							"" + ((int) coin), "coin", "", "",
							getUid(), getShell())
					.subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.filter(data -> checkData(data))
					.subscribe(data -> {
						toNotify((WechatPayResponse) data, coin);
					}, e -> {
						ErrorHelper.handle(e);

					});

			break;
		}

	}



    private void toNotifyAliCheck(Boolean isExist, int coin,int price) {
        // An Alipay order is requested only when an account was found; otherwise a toast is shown
        // and nothing is sent.
        if (isExist) {
            RestClient
                    .api()
                    .payAli("" + (int) (price),
                            "" + ((int) coin), "", "", "",
                            getUid(),
                            getShell())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(data -> checkData(data))
                    .subscribe(data -> {
						toNotify((BaseResponse) data, coin);
                    }, e -> {
						showServerError();
                    });

        } else {
            Toast.makeText(this, "没有发现可用的支付宝账户", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the server's order string to the Alipay SDK's pay call on a new thread, then hands
     * the returned result string to toNotifyAli on the main thread.
     */
    private void toNotify(BaseResponse data,float coin) {

		Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(final Subscriber<? super String> subscriber) {
				PayTask alipay = new PayTask(CoinStoreA.this);
				try {
					String x = alipay.pay(data.getData());
					subscriber.onNext(x);
					subscriber.onCompleted();
				} catch (Exception e) {
					e.printStackTrace();
					subscriber.onError(e);
				}
			}
		}).subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					toNotifyAli((String) result, coin);
                }, e -> {
                    e.printStackTrace();
                });
	}

	/**
	 * Each response type has its own overload, and each one passes only when the error code is
	 * "0".
	 */
	private boolean checkData(BaseResponse data) {
		return "0".equals(data.getError());
	}

	private boolean checkData(WechatPayResponse data) {
		return "0".equals(data.getError());
	}


	/**
	 * Decodes the Base64 data field into JSON for a WXOrder. If the WeChat app id is not yet
	 * cached, the auth key is fetched first and control returns here through the AuthResponse
	 * overload.
	 */
	private void toNotify(WechatPayResponse data,float coin) {
		String temp = new String(Base64.decode(data.getData().getBytes(),
				Base64.DEFAULT));
		Gson gson = new Gson();
		WXOrder order = gson.fromJson(temp, WXOrder.class);
		if (AppContext.getAuthKey() == null
				|| AppContext.getAuthKey().getWechat() == null
				|| AppContext.getAuthKey().getWechat().getAppid() == null) {
			RestClient.api()
					.oauth()
					.subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.filter(oauth -> checkData((AuthResponse) oauth))
					.subscribe(oauth -> {
						toNotify((AuthResponse) oauth, data, coin);
					}, e -> {
						ErrorHelper.handle(e);
					});
		} else {
			api_wx = WXAPIFactory.createWXAPI(this, AppContext.getAuthKey()
					.getWechat().getAppid());
			api_wx.registerApp(AppContext.getAuthKey().getWechat().getAppid());
			// Compares the WeChat app's supported API level with a fixed minimum; below it, only a
			// toast is shown and no payment starts.
			boolean canPay = api_wx.getWXAppSupportAPI() >= 570425345;
			if (!canPay)
				Toast.makeText(this, "微信版本过低，建议升级", Toast.LENGTH_SHORT).show();
			else {
				// Every PayReq field is copied directly from the decoded server order.
				PayReq req = new PayReq();
				req.appId = order.appid;
				req.partnerId = order.partnerid;
				req.prepayId = order.prepayid;
				req.nonceStr = order.noncestr;
				req.sign = order.sign;
				req.timeStamp = order.timestamp;
				req.packageValue = order.packagevalue;
				// Set before sendReq because the outcome arrives later through onWXPayCoinEvent,
				// which credits this amount.
				wxCoin = (int)coin;
				api_wx.sendReq(req);
			}
		}

	}

	private boolean checkData(AuthResponse data) {
		// Unlike the other overloads, this one also rejects a null response.
		return data != null && "0".equals(data.getError());
	}

	/**
	 * Decodes the Base64 auth data into an AuthKey, caches it in AppContext and retries the WeChat
	 * payment with the same order and amount; a null AuthKey only shows the network error toast.
	 */
	private void toNotify(AuthResponse data,
			WechatPayResponse wechatpay,float coin) {
		String temp = new String(Base64.decode(data.getData().getBytes(),
				Base64.DEFAULT));
		Gson gson = new Gson();
		AuthKey authKey = gson.fromJson(temp, AuthKey.class);
		if (authKey != null) {
			AppContext.setAuthKey(authKey);
			toNotify(wechatpay, coin);
		} else {
			Toast.makeText(this, getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Subscribe
	public void onWXPayCoinEvent(WXPayCoinEvent event) {
		// Only state 0 credits wxCoin; any other state leaves the balance unchanged.
		if (event.getState() == 0) {
			updateCoinA(wxCoin);
		}
	}

}
