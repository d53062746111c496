/*
 * Runs a one-to-one chat screen that shows a conversation newest-first in a reversed list, sends
 * text and images, and retries messages that were not sent. Every message load and store goes
 * through AsyncMSGTaskLoader. Each purpose has its own fixed loader id and passes a Bundle holding
 * data and an action code. The result callbacks update the shared in-memory list, which the
 * adapter reads directly. Outgoing messages are first inserted as pending rows at index 0, then
 * sent with RestClient (text) or handed to UploadService (images), and the server's reply is
 * stored through updateMSG. Broadcast receivers pull in newly arrived messages, restart retries
 * after reconnection and apply image upload results.
 */
package so.nian.android.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import so.nian.android.R;
import so.nian.android.datareponse.MsgOfflinePullResponse.Msg;
import so.nian.android.model.MsgSendResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.db.AsyncMSGTaskLoader;
import so.nian.android.ui.PersonalActivity;
import so.nian.android.ui.PopupImageActivity;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.service.UploadService;
import so.nian.util.BitmapLoaderInFragment;
import so.nian.util.ConnectManager;
import so.nian.util.FileUtils;
import so.nian.util.ImageUtil;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.TimeUtils;
import so.nian.util.URLUtils;
import so.nian.util.Util;
import so.nian.views.fragments.BaseRefreshF;

/**
 * The peer's uid and name come from the hosting activity's intent, so the fragment needs an
 * activity started with those extras. Page state, the loading indicator and the no-more flag are
 * handled through the base class methods setPage, getPage, loadingData and setDatanomore.
 */
public class ChatF extends BaseRefreshF{

	private LinearLayoutManager mLayoutManager;
	/**
	 * Rounded-corner transform with a 4dp radius, built in initData. The adapter builds its own
	 * field of the same name, and that one is what setImg applies.
	 */
	private Transformation<Bitmap> transformationr;

	/**
	 * View types returned by getItemViewType. LEFT is for rows from the peer and RIGHT is for own
	 * rows (empty soloid). The IMG variants are for rows whose type is "2".
	 */
	private static final int TYPE_LEFT = 0;
	private static final int TYPE_RIGHT = 1;
	private static final int TYPE_LEFT_IMG = 2;
	private static final int TYPE_RIGHT_IMG = 3;

	/**
	 * Registered in initBR and removed in killBR. Each field is null while its receiver is
	 * unregistered, which lets killBR run any number of times.
	 */
	private BroadcastReceiver receiver;
	private BroadcastReceiver receiverReConnectOK;
	private BroadcastReceiver receiverUpload;
	private EditText msg;
	private Button msgCommit;
	private Button picture;
	
	/**
	 * The peer's uid from the intent. It is the conversation key for loads, the send target, and
	 * the first part of image content strings.
	 */
	private String uid;
	private String name;
	private RecyclerView recyclerView;
	private LoaderManager loaderManager;

	private SimpleStringRecyclerViewAdapter adapter;
	/**
	 * In-memory rows with index 0 as the newest. The adapter reads this field directly, so both
	 * replacing it (loaderCallbacks) and changing it in place show up on the next
	 * notifyDataSetChanged.
	 */
	private List<Msg> list;
	private int srceenWidth;
	/**
	 * maxWH is 144dp in pixels and is the largest image bubble side. halfWH is half of it and
	 * becomes the short side for very wide or very tall images.
	 */
	private int maxWH;
	private int leftImgStart;
	private int halfWH;
	/**
	 * Filled by onActivityResult with the picked image's width and height, then capped before use.
	 */
	private int[] size;
	
	private String remoteFile = "";
	/**
	 * imgName is the current time in whole seconds, set when a picture option is chosen.
	 * imgContent holds the content string of the last image sent, and UploadReceiver searches the
	 * list for it.
	 */
	private String imgName;
	private String imgContent = "";
	/**
	 * Message code handled by handler, which runs onRefresh.
	 */
	private static final int INITDATA = 295;
	private String keyword;

	public ChatF() {
		// Required empty public constructor
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Reads the peer's uid and name before anything else uses them and precomputes the bubble
	 * sizes. At a density of 2, maxWH is 288 pixels and halfWH is 144.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		uid = getActivity().getIntent().getStringExtra("uid");
		name = getActivity().getIntent().getStringExtra("name");

		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		srceenWidth = wm.getDefaultDisplay().getWidth();
		maxWH = (int) (ScreenUtils.dp2px(getActivity(), 144));
		leftImgStart = (int) (ScreenUtils.dp2px(getActivity(), 72));
		halfWH = maxWH / 2;
		return inflater.inflate(R.layout.chatlist, container, false);
	}

	/**
	 * initData must run before setupRecyclerView, initBR and resendMsg. It creates list, which the
	 * adapter's getItemCount reads, and loaderManager, which every load and receiver uses. The
	 * callbacks that refresh adapter depend on setupRecyclerView having assigned it.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initView(view);
		initData();
		initBR();

		setupRecyclerView(view);
		// Starts retrying stored messages that still wait to be sent, if the network is up.
		resendMsg();

	}

	/**
	 * Handles the picture result. Both branches fill size and set realpath. The width is then
	 * capped at 88 and the height scaled to match, so 400x300 becomes 88x66 by integer division.
	 * The content string has the form uid_imgName_width_height, for example "42_1234_88_66".
	 * setImg later splits it to size the bubble and build the image URL.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// This check runs before anything is queued, so with no network neither a pending row
			// nor an upload is created.
			if(!ConnectManager.getAvailable(getActivity())){
				Snackbar.make(recyclerView, "暂无网络，无法发送", Snackbar.LENGTH_SHORT).show();
				return;	
			}
			
			String realpath = null;
			size = new int[2];
			
			// Code 16 carries a content Uri, which Util.getPath turns into a file path. Code 15
			// reads the file named by imgName, the same name passed to FileUtils.makePic when the
			// camera option was chosen.
			if (requestCode == 16) {
				Uri uri = data.getData();
				String realFilePath = Util.getPath(getActivity(), uri);
				ImageUtil.calculateBitmapFromFile(realFilePath, size);
				File imgFile = new File(realFilePath);
				String name = imgFile.getName();
				String extension = name.substring(Math.max(0, name.lastIndexOf('.')));
				realpath = imgFile.getPath();
			} else if (requestCode == 15) {
				// Without a name set from the popup menu there is no file to look up, so nothing
				// is sent.
				if (TextUtils.isEmpty(imgName))
					return;

				String _imgPath = FileUtils.getImagePath(imgName);
				ImageUtil.calculateBitmapFromFile(_imgPath, size);
				String extension = _imgPath.substring(_imgPath.lastIndexOf('.'));
				realpath = _imgPath;
			}

			if(size[0] > 88){
				int temp = size[1] * 88 / size[0];
				size[0] = 88;
				size[1] = temp;
			}
			
			// remoteFile is the upload's target name. imgContent is kept in the field so
			// UploadReceiver can find this row later.
			imgContent = uid + "_" + imgName + "_" + size[0] + "_" + size[1];
			remoteFile = uid + "_" + imgName + ".png";
			// The placeholder row is inserted through loader 9 before the upload starts.
			// UploadReceiver later finds this row by its content and updates it.
			sendImg(imgContent, "2");
			// setImgLocal reads this stored path whenever it draws a pending image row, so all
			// such rows use the most recently picked image.
			SharedPreferencesApi.setMsgImgcontnt(getActivity(), realpath);
			
			// UploadService gets the remote name, the content string and the local path.
			// UploadReceiver applies an upload result that arrives as the uploadchatimgok
			// broadcast.
			Intent intent = new Intent(getActivity(),
					UploadService.class);
			intent.putExtra("remoteFile", remoteFile);
			intent.putExtra("imgContent", imgContent);
			intent.putExtra("realpath", realpath);
			intent.putExtra("uid", uid);
			getActivity().startService(intent);

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	

	/**
	 * Wires the text box, the send button and the picture menu. The send button stays disabled
	 * until the box holds any character, whitespace included. A whitespace-only message then fails
	 * checkMsg after trimming and shows the empty-content snackbar.
	 */
	private void initView(View view) {
		msg = (EditText) view.findViewById(R.id.msg);
		msg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!"".equals(s.toString())) {
					msgCommit.setEnabled(true);
				} else {
					msgCommit.setEnabled(false);
				}

			}
		});

		msgCommit = (Button) view.findViewById(R.id.msgcommit);
		msgCommit.setEnabled(false);
		msgCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The network is checked first. The trimmed text is sent as type "1", and the box
				// is cleared only after sendMsg has queued it.
				if(ConnectManager.getAvailable(getActivity())){
					if (checkMsg(msg.getText().toString().trim())) {
						sendMsg(msg.getText().toString().trim(), "1");
						msg.setText("");
					} else {
						Snackbar.make(recyclerView, "内容不能是空的...", Snackbar.LENGTH_SHORT).show();
					}
				}
				else{
					Snackbar.make(recyclerView, "没有网络，等等再发送吧", Snackbar.LENGTH_SHORT).show();
				}
			}

		});
		
		picture = (Button) view.findViewById(R.id.picture);
		picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// imgName is set before either option runs, so the camera file name and the later
				// lookup in onActivityResult use the same value.
				PopupMenu popup = new PopupMenu(getActivity(), v);
	            MenuInflater inflater = popup.getMenuInflater();
	            inflater.inflate(R.menu.pop_newstep, popup.getMenu());
	            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	                public boolean onMenuItemClick(MenuItem item) {
	                	imgName = System.currentTimeMillis() / 1000 + "";
	                	switch (item.getItemId()) {
	                	case R.id.menu_newstep_photo:
	            			Router.getPicture(ChatF.this, Build.VERSION.SDK_INT);
	                		break;
	                	case R.id.menu_newstep_camera:
	                		Router.toCameraA(ChatF.this,
	            					FileUtils.makePic(imgName));
	                		break;
	                	}
	                    return true;
	                }
	            });
	            popup.show();
			}
		});
		
		// Pull-to-refresh is turned off. Older messages load by scrolling instead.
		getSwipeLayout().setEnabled(false);
	}

	/**
	 * Returns false only for null or the empty string. Callers pass trimmed text.
	 */
	private boolean checkMsg(String str) {
		if (str == null || "".equals(str))
			return false;
		else
			return true;
	}

	/**
	 * Scans from index 0, the newest row. Returns the first own row (empty soloid) whose content
	 * equals the given string, or -1 when there is none.
	 */
	private int findImgRow(String content) {
		for (int i = 0; i < list.size(); i++) {
			if (content.equals(list.get(i).content) && "".equals(list.get(i).soloid))
				return i;
		}
		return -1;
	}

	/**
	 * Builds the pending row and queues its insert. The network send happens only after the insert
	 * returns, in loaderCallbacksMsgItem.
	 */
	private void sendMsg(String content, String type) {
		Msg object = makeMsg(content, type);
		sendMsg2DB(object, content, type);
	}

	/**
	 * Queues the insert of a pending image row on loader 9. No network send follows here, because
	 * UploadService performs the upload.
	 */
	private void sendImg(String content, String type) {
		Msg object = makeMsg(content, type);
		Gson gson = new Gson();
		String json = gson.toJson(object);
		
		Bundle bundle = new Bundle();
		bundle.putString("data", json);
		bundle.putInt("action", 5);

		if (loaderManager.getLoader(9) == null) {
			loaderManager.initLoader(9, bundle, loaderCallbacksMsgItemImg)
					.forceLoad();
		} else {
			loaderManager.restartLoader(9, bundle, loaderCallbacksMsgItemImg)
					.forceLoad();
		}
	}

	/**
	 * Builds an unsent own row. readed "1" marks it pending, and lastdate holds the placeholder
	 * 2147483647 until the server's date replaces it in the stored copy.
	 */
	private Msg makeMsg(String content, String type) {
		// Example: a head id of "57-9001" gives the new row id "58", and a plain head id "57" also
		// gives "58".
		Msg object = new Msg();

		// Local ids count upward from the newest row's id (its local part, when updateMSG has
		// stored it as "id-msgid"). An empty conversation starts at Integer.MAX_VALUE.
		if (list.size() < 1)
			object.id = "2147483647";
		else
			object.id = (Long.parseLong(list.get(0).id.split("-")[0]) + 1) + "";

		object.uid = uid;
		object.name = name;
		object.content = content;
		object.type = type;
		object.readed = "1";
		// soloid holds the own UID here, but each callback that adds the row to list resets it to
		// "". getItemViewType reads an empty soloid as a right-side row.
		object.soloid = SharedPreferencesApi.getUID(getActivity());
		object.action = "";
		object.lastdate = "2147483647";
		return object;
	}

	/**
	 * Serializes the row to JSON and passes it with action 5. loaderCallbacksMsgItem then receives
	 * the stored row.
	 */
	private void sendMsg2DB(Msg object, String content, String type) {
		Gson gson = new Gson();
		String json = gson.toJson(object);

		Bundle bundle = new Bundle();
		bundle.putString("data", json);
		bundle.putInt("action", 5);

		// Loader id 4 is used only for text inserts. A restart here replaces
		// an insert that is still running on that id.
		if (loaderManager.getLoader(4) == null) {
			loaderManager.initLoader(4, bundle, loaderCallbacksMsgItem)
					.forceLoad();
		} else {
			loaderManager.restartLoader(4, bundle, loaderCallbacksMsgItem)
					.forceLoad();
		}
	}

	/**
	 * The reverse layout puts index 0, the newest message, at the bottom. The last adapter
	 * position is therefore the oldest loaded row, at the top.
	 */
	private void setupRecyclerView(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
		mLayoutManager.setReverseLayout(true);
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		adapter = new SimpleStringRecyclerViewAdapter(this, wm.getDefaultDisplay().getWidth());
		
		recyclerView.setLayoutManager(mLayoutManager);
		
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
		    	// canLoadMore is the base class's guard. When it allows, reaching the oldest
		    	// loaded row starts the next older page.
		    	if(!canLoadMore())
		    		return;
		    	if (mLayoutManager.findLastVisibleItemPosition() == (list.size() - 1)) {
		    		loadmore();
		        }
			}
		});
		
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Receivers are unregistered before the loaders are stopped. killLoader stops ids 3, 4 and 5.
	 */
	@Override
	public void onDestroy() {
		killBR();
		killLoader();
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
	}
	
	/**
	 * super.loadmore runs before getPage is read, so any page change it makes applies to this
	 * fetch.
	 */
	@Override
	public void loadmore() {
		super.loadmore();
		loadMoreMsg(getPage());
	}

	/**
	 * Creates the loader manager and the empty list, then starts the first page. loadMsg(0) also
	 * sets the base class page to 0.
	 */
	private void initData() {
		loaderManager = getLoaderManager();
		list = new ArrayList<Msg>();
		transformationr = new RoundedCornersTransformation(Glide.get(
				getActivity()).getBitmapPool(), (int) ScreenUtils.dp2px(
				getActivity(), 4), 0);
		loadMsg(0);
	}

	/**
	 * Loads one page of this conversation on loader id 3, and loaderCallbacks replaces list with
	 * the result. restartLoader replaces whatever id 3 was running, including a new-message fetch
	 * from MyReceiver, which uses the same id.
	 */
	private void loadMsg(int page) {
		setPage(page);
		Bundle bundle = new Bundle();
		bundle.putString("data", uid);
		bundle.putInt("action", 4);
		bundle.putInt("page", page);

		if (loaderManager.getLoader(3) == null) {
			loaderManager.initLoader(3, bundle, loaderCallbacks).forceLoad();
		} else {
			loaderManager.restartLoader(3, bundle, loaderCallbacks).forceLoad();
		}
	}

	/**
	 * Fetches an older page on its own loader id 5, so it does not cancel a full reload on id 3.
	 * Unlike loadMsg, it leaves the page number to the caller. loaderMoreCallbacks appends the
	 * result.
	 */
	private void loadMoreMsg(int page) {

		Bundle bundle = new Bundle();
		bundle.putString("data", uid);
		bundle.putInt("action", 4);
		bundle.putInt("page", page);

		if (loaderManager.getLoader(5) == null) {
			loaderManager.initLoader(5, bundle, loaderMoreCallbacks)
					.forceLoad();
		} else {
			loaderManager.restartLoader(5, bundle, loaderMoreCallbacks)
					.forceLoad();
		}
	}

	/**
	 * killBR runs first so that a second call does not leave earlier receivers registered. Each
	 * receiver gets its own filter with one action.
	 */
	private void initBR() {
		killBR();
		receiver = new MyReceiver();
		receiverReConnectOK = new ReConnectOKReceiver();
		receiverUpload = new UploadReceiver();

		IntentFilter intentFilter = new IntentFilter();
		IntentFilter intentFilterReconnectOK = new IntentFilter();
		IntentFilter intentFilterUpload = new IntentFilter();

		intentFilter.addAction("nian.so.android.broadcastreceiver.chatnewmsg");
		intentFilterReconnectOK.addAction("nian.so.android.broadcastreceiver.reconnectok");
		intentFilterUpload.addAction("nian.so.android.broadcastreceiver.uploadchatimgok");

		getActivity().registerReceiver(receiver, intentFilter);
		getActivity().registerReceiver(receiverReConnectOK, intentFilterReconnectOK);
		getActivity().registerReceiver(receiverUpload, intentFilterUpload);
	}

	/**
	 * Unregisters each non-null receiver and nulls its field, so a repeated call skips receivers
	 * that are already removed.
	 */
	private void killBR() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		if (receiverReConnectOK != null) {
			getActivity().unregisterReceiver(receiverReConnectOK);
			receiverReConnectOK = null;
		}
		if (receiverUpload != null) {
			getActivity().unregisterReceiver(receiverUpload);
			receiverUpload = null;
		}
	}
	
	/**
	 * Stops loading on the page and insert loaders (3, 4, 5) when they exist.
	 */
	private void killLoader(){
		if (loaderManager.getLoader(3) != null)
			loaderManager.getLoader(3).stopLoading();
		if (loaderManager.getLoader(4) != null)
			loaderManager.getLoader(4).stopLoading();
		if (loaderManager.getLoader(5) != null)
			loaderManager.getLoader(5).stopLoading();
	}
	
	/**
	 * Reacts to the chatnewmsg broadcast, whose chatuid extra names the conversation it concerns.
	 */
	public class MyReceiver extends BroadcastReceiver {

		public MyReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// An empty chatuid, or an empty list for this conversation, means a full reload.
			// Otherwise only messages newer than the current
			// head are fetched, and only when the broadcast is for this conversation.
			if ("".equals(intent.getStringExtra("chatuid"))
					|| (list.isEmpty() && uid.equals(intent.getStringExtra("chatuid")))) {
				loadMsg(0);
			} else if (uid.equals(intent.getStringExtra("chatuid"))) {
				try {
					Bundle bundle = new Bundle();
					// The list is not empty here, so list.get(0) is the current head.
					bundle.putString("data", uid + "-" + list.get(0).id);
					// Action 7 gets "uid-headId", so peer uid 42 and head id "57" send "42-57".
					// loaderAddItemCallbacks prepends the rows that come back.
					bundle.putInt("action", 7);
					if (loaderManager.getLoader(3) == null) {
						loaderManager.initLoader(3, bundle,
								loaderAddItemCallbacks).forceLoad();
					} else {
						loaderManager.restartLoader(3, bundle,
								loaderAddItemCallbacks).forceLoad();
					}
				} catch (Exception e) {
					// Any exception while queuing the fetch is printed, and the broadcast is then
					// dropped.
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * On the reconnectok broadcast, restarts the retry chain. resendMsg itself does nothing while
	 * the network is still unavailable.
	 */
	public class ReConnectOKReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			resendMsg();
		}
	}
	
	/**
	 * Handles only state 0. Any other state, including a missing extra (-1), is ignored. The row
	 * in list is updated in place so the adapter redraws it, and a copy holding the server's msgid
	 * and date is stored.
	 */
	public class UploadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			int state = intent.getIntExtra("state", -1);

			if (state == 0) {
				String json = intent.getStringExtra("data");
				Gson gson = new Gson();
				MsgSendResponse data = gson.fromJson(json, MsgSendResponse.class);
				// The upload result is applied to the row holding the uploaded image's content.
				int pos = findImgRow(imgContent);
				if (pos < 0)
					return;
				Msg msg = list.get(pos);
				final Msg msgNew = new Msg();
				msgNew.id = msg.id;
				msgNew.uid = msg.uid;
				msgNew.name = msg.name;
				msgNew.content = msg.content;
				msgNew.type = msg.type;
				msgNew.lastdate = msg.lastdate;
				msgNew.soloid = msg.soloid;
				msgNew.action = msg.action;
				msgNew.readed = msg.readed;

				// A success value of "1" marks the row sent ("0"), which hides the send-state icon
				// and switches the bubble to the remote image. Any other value marks it failed
				// ("2") and keeps the icon visible.
				if(!"1".equals(data.success)){
					msgNew.readed = "2";
					msg.readed = "2";
				}else{
					msgNew.readed = "0";
					msg.readed = "0";
				}
				
				adapter.notifyDataSetChanged();

				// The stored copy gets the id "localId-msgid", such as "58-9001". The row in list
				// keeps its plain local id and empty soloid.
				msgNew.id = msgNew.id + "-" + data.msgid;
				msgNew.lastdate = data.lastdate;
				msgNew.soloid = SharedPreferencesApi.getUID(getActivity());
				updateMSG(msgNew);
			}
		}
	}

	/**
	 * Adapter over the fragment's list field. It picks one of four row layouts by sender and
	 * message type, and it sizes image bubbles from the dimensions in the content string.
	 */
	public class SimpleStringRecyclerViewAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private BitmapLoaderInFragment bitmapLoader;
		private Transformation<Bitmap> transformationr;
		private Transformation<Bitmap> transformationc;
		private int screenWidth;
		private int padding;

		/**
		 * The sender comes from soloid: empty means own, drawn on the right. The kind comes from
		 * type: "1" is text and "2" is an image. Any other type gives -1.
		 */
		@Override
		public int getItemViewType(int position) {
			if("".equals(list.get(position).soloid)){
				if("1".equals(list.get(position).type))
					return TYPE_RIGHT;
				else if("2".equals(list.get(position).type))
					return TYPE_RIGHT_IMG;
			}else{
				if("1".equals(list.get(position).type))
					return TYPE_LEFT;
				else if("2".equals(list.get(position).type))
					return TYPE_LEFT_IMG;
			}
			return -1;
		}
		
		public Msg getValueAt(int position) {
	        return list.get(position);
	    }

		/**
		 * Builds the image loader and two transforms: rounded corners of 4dp for image bubbles and
		 * a circle crop for avatars.
		 */
		public SimpleStringRecyclerViewAdapter(Fragment fragment, int width) {
			bitmapLoader = new BitmapLoaderInFragment(fragment, getUid());
			screenWidth = width;
			padding = (int) ScreenUtils.dp2px(fragment.getActivity(), 18);
			transformationr = new RoundedCornersTransformation(Glide.get(
					fragment.getActivity()).getBitmapPool(),
					(int) ScreenUtils.dp2px(fragment.getActivity(), 4), 0);
			transformationc = new CropCircleTransformation(Glide.get(
					fragment.getActivity()).getBitmapPool());
		}

		/**
		 * Maps each of the four view types to its layout and holder class.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
	        return viewType == TYPE_RIGHT ? new ViewHolderRight(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_right, parent, false))
	                :(viewType == TYPE_LEFT ? new ViewHolderLeft(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_left, parent, false))
	                :(viewType == TYPE_LEFT_IMG ? new ViewHolderLeftImg(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_left_img, parent, false))
	                :(viewType == TYPE_RIGHT_IMG ? new ViewHolderRightImg(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_right_img, parent, false)):null)));
		}

		/**
		 * setTime hides each row's time and shows it only when needed. Avatars come from the
		 * peer's uid on the left and the own UID on the right. Each row gets an ItemListener that
		 * keeps this position. Text rows pass {0, 0} as their size, and image rows pass the bubble
		 * size from setImg or setImgLocal.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int position) {
			int[] showWH = null;
			int type = getItemViewType(position);
			
			// Received text goes through Html.fromHtml and toString, which turns markup and
			// entities into plain text. Own text in the next branch is shown unchanged.
			if(type == TYPE_LEFT){
				((ViewHolderLeft) holder).time.setVisibility(View.GONE);
				((ViewHolderLeft) holder).content.setText(Html.fromHtml(getValueAt(position).content).toString());
				setHead(((ViewHolderLeft) holder).head, Util.imageUrl(uid + ".jpg",
						Util.ImageType.Head));
				
				setTime(((ViewHolderLeft) holder).time, position);
				
				ItemListener listener = new ItemListener(position, type, new int[]{0, 0});
				((ViewHolderLeft) holder).head.setOnClickListener(listener);
			}else if(TYPE_RIGHT == type){
				((ViewHolderRight) holder).time.setVisibility(View.GONE);
				((ViewHolderRight) holder).content.setText(getValueAt(position).content);
				// Own rows show the send-state icon while pending or failed.
				setSendState(((ViewHolderRight) holder).sendState, getValueAt(position).readed);
				
				setHead(((ViewHolderRight) holder).head, Util.imageUrl(SharedPreferencesApi.getUID(getActivity()) + ".jpg",
						Util.ImageType.Head));
				
				setTime(((ViewHolderRight) holder).time, position);

				ItemListener listener = new ItemListener(position, type, new int[]{0, 0});
				((ViewHolderRight) holder).head.setOnClickListener(listener);
			}else if(TYPE_LEFT_IMG == type){
				setHead(((ViewHolderLeftImg) holder).head, Util.imageUrl(uid + ".jpg",
						Util.ImageType.Head));
				
				setTime(((ViewHolderLeftImg) holder).time, position);
				
				showWH = setImg(true, ((ViewHolderLeftImg) holder).img, ((ViewHolderLeftImg) holder).imgCover, getValueAt(position).content);
				
				ItemListener listener = new ItemListener(position, type, showWH);
				((ViewHolderLeftImg) holder).img.setOnClickListener(listener);
			}else if(TYPE_RIGHT_IMG == type){
				setHead(((ViewHolderRightImg) holder).head, Util.imageUrl(SharedPreferencesApi.getUID(getActivity()) + ".jpg",
						Util.ImageType.Head));
				
				setTime(((ViewHolderRightImg) holder).time, position);
				
				setSendState(((ViewHolderRightImg) holder).sendState, getValueAt(position).readed);
				// sent messages (readed = 0) load the remote image, others the local file
				if("0".equals(getValueAt(position).readed))
					showWH = setImg(false, ((ViewHolderRightImg) holder).img, ((ViewHolderRightImg) holder).imgCover, getValueAt(position).content);
				else
					showWH = setImgLocal(((ViewHolderRightImg) holder).img, ((ViewHolderRightImg) holder).imgCover, getValueAt(position).content);
				ItemListener listener = new ItemListener(position, type, showWH);
				((ViewHolderRightImg) holder).img.setOnClickListener(listener);
			}
			
		}

		/**
		 * Decodes only the bounds first. It then decodes again, sampled by the smaller of the two
		 * size ratios, and center-crops to exactly width x height. Example: a 4000x3000 file into
		 * 432x324 gives ratios 9 and 9, so a sample size of 9, and extractThumbnail then scales
		 * and crops to 432x324, recycling the decoded input.
		 */
		private Bitmap getImageThumbnail(String imagePath, int width, int height) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			options.inJustDecodeBounds = false;
			int h = options.outHeight;
			int w = options.outWidth;
			int beWidth = w / width;
			int beHeight = h / height;
			int be = 0;
			if (beWidth < beHeight) {
				be = beWidth;
			} else {
				be = beHeight;
			}
			// be is 0 when the image is smaller than the target on either side, and 1 decodes at
			// full size.
			if (be <= 0) {
				be = 1;
			}
			options.inSampleSize = be;

			bitmap = BitmapFactory.decodeFile(imagePath, options);

			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			return bitmap;
		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		/**
		 * Holds the avatar, text and time views of a received text row.
		 */
		public class ViewHolderLeft extends RecyclerView.ViewHolder {
			public final View mView;
			public final ImageView head;
			public final TextView content;
			public final TextView time;

			public ViewHolderLeft(View view) {
				super(view);
				mView = view;
				head = (ImageView) view.findViewById(R.id.head);
				content = (TextView) view.findViewById(R.id.content);
				time = (TextView) view.findViewById(R.id.time);
			}
		}

		/**
		 * Same as ViewHolderLeft, plus the send-state icon of an own text row.
		 */
		public class ViewHolderRight extends RecyclerView.ViewHolder {
			public final View mView;
			public final ImageView head;
			public final TextView content;
			public final TextView time;

			public final ImageView sendState;

			public ViewHolderRight(View view) {
				super(view);
				mView = view;
				head = (ImageView) view.findViewById(R.id.head);
				content = (TextView) view.findViewById(R.id.content);
				time = (TextView) view.findViewById(R.id.time);
				sendState = (ImageView) view.findViewById(R.id.sendstate);
			}
		}
		
		/**
		 * Views of a received image row. imgCover always gets the same size as img.
		 */
		public class ViewHolderLeftImg extends RecyclerView.ViewHolder {
			public final View mView;
			public final ImageView head;
			public final ImageView img;
			public final ImageView imgCover;
			public final TextView time;

			public ViewHolderLeftImg(View view) {
				super(view);
				mView = view;
				head = (ImageView) view.findViewById(R.id.head);
				img = (ImageView) view.findViewById(R.id.img);
				imgCover = (ImageView) view.findViewById(R.id.img_cover);
				time = (TextView) view.findViewById(R.id.time);
			}
		}
		
		/**
		 * Views of an own image row, including the send-state icon.
		 */
		public class ViewHolderRightImg extends RecyclerView.ViewHolder {
			public final View mView;
			public final ImageView head;
			public final ImageView img;
			public final ImageView imgCover;
			public final TextView time;
			public final ImageView sendState;

			public ViewHolderRightImg(View view) {
				super(view);
				mView = view;
				head = (ImageView) view.findViewById(R.id.head);
				img = (ImageView) view.findViewById(R.id.img);
				imgCover = (ImageView) view.findViewById(R.id.img_cover);
				time = (TextView) view.findViewById(R.id.time);
				sendState = (ImageView) view.findViewById(R.id.sendstate);
			}
		}

		/**
		 * Keeps the adapter position from bind time and acts by the clicked view's id. The avatar
		 * opens PersonalActivity for the sender. The image opens PopupImageActivity with a
		 * scale-up animation from the bubble.
		 */
		class ItemListener implements View.OnClickListener {
			int position;
			int type;
			int[] showWH;

			public ItemListener(int position, int itemType, int[] showWH) {
				this.position = position;
				this.showWH= showWH;
				type = itemType;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.head:
					Intent personalIntent = new Intent(getActivity(),
							PersonalActivity.class);
					if(type == TYPE_LEFT || type == TYPE_LEFT_IMG){
						// A received row's uid is taken from the row itself, and own rows use the
						// logged-in UID.
						personalIntent.putExtra("uid", list.get(position).uid);
					}else if(type == TYPE_RIGHT || type == TYPE_RIGHT_IMG){
						personalIntent.putExtra("uid", SharedPreferencesApi.getUID(getActivity()));
					}
					startActivity(personalIntent);
					break;
				case R.id.img:
					Intent imgIntent = new Intent(getActivity(), PopupImageActivity.class);
					// The content has the form uid_imgName_width_height, and the first two parts
					// build the full image URL. For "42_1234_88_66" those are "42" and "1234".
					String[] datas = list.get(position).content.split("_", -1);
					String url = URLUtils.getChatImage(datas[0], datas[1]);
					imgIntent.putExtra("url", url);
					// The scale-up starts from the bubble's center at its current size.
					ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(v, v.getWidth() / 2, v.getHeight() / 2, v.getWidth(), v.getHeight());
					ActivityCompat.startActivity(getActivity(), imgIntent, options.toBundle());
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Changes visibility only. The icon is visible for pending ("1") and failed ("2") rows,
		 * and invisible for sent ("0") and for any other value, null included.
		 */
		private void setSendState(ImageView view, String readed) {
			if ("0".equals(readed)) {
				view.setVisibility(View.INVISIBLE);
			} else if ("1".equals(readed)) {
				view.setVisibility(View.VISIBLE);
			} else if ("2".equals(readed)) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Sizes both views to a maxWH square, then shrinks one side by the width/height ratio from
		 * the content string. A ratio above 1 up to 2 makes the height maxWH/ratio, and above 2
		 * uses halfWH. A ratio from 0.5 to 1 makes the width maxWH*ratio, and 0.5 or below uses
		 * halfWH. Example with maxWH 288: 88x66 gives ratio 1.33 and a 288x216 bubble.
		 */
		private int[] setImg(boolean clear, ImageView img, ImageView imgCover, String data) {
			if(clear){
				img.setImageBitmap(null);
			}
			
			RelativeLayout.LayoutParams paramsC = new RelativeLayout.LayoutParams(
					maxWH, maxWH);
			
			img.setLayoutParams(paramsC);
			imgCover.setLayoutParams(paramsC);
			
			String[] datas = data.split("_", -1);
			double width = Double.parseDouble(datas[2]);
			double height = Double.parseDouble(datas[3]);
			
			double radio = width / height;
			int[] showWH = {maxWH, maxWH};
			
			// A ratio of exactly 1 keeps the square. A height of 0 gives an infinite ratio and so
			// the halfWH height. 0/0 gives NaN, which matches no branch and keeps the square.
			if(radio != 1){
				if(radio > 1 && radio <= 2)
					showWH[1] = (int) (maxWH / radio);
				else if(radio > 2)
					showWH[1] = halfWH;
				else if(radio < 1 && radio > 0.5) {
					showWH[0] = (int) (maxWH * radio);
				}else if(radio <= 0.5){
					showWH[0] = halfWH;
				}
			}
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					showWH[0], showWH[1]);
			img.setLayoutParams(params);
			imgCover.setLayoutParams(params);
			// The remote image comes from the URL built from the uid and imgName parts, drawn with
			// the adapter's rounded transform.
			bitmapLoader.loadRoundNoHolder(URLUtils.getChatImage(datas[0], datas[1]), img, transformationr);
			return showWH;
		}

		/**
		 * Uses the same sizing as setImg but always clears the view first. It draws a thumbnail,
		 * cropped to the bubble size, of the path stored in SharedPreferences by onActivityResult.
		 */
		private int[] setImgLocal(ImageView img, ImageView imgCover, String data) {
			img.setImageBitmap(null);
			
			RelativeLayout.LayoutParams paramsC = new RelativeLayout.LayoutParams(
					maxWH, maxWH);
			
			img.setLayoutParams(paramsC);
			imgCover.setLayoutParams(paramsC);
			
			String[] datas = data.split("_", -1);
			double width = Double.parseDouble(datas[2]);
			double height = Double.parseDouble(datas[3]);
			
			double radio = width / height;
			int[] showWH = {maxWH, maxWH};
			
			if(radio != 1){
				if(radio > 1 && radio <= 2)
					showWH[1] = (int) (maxWH / radio);
				else if(radio > 2)
					showWH[1] = halfWH;
				else if(radio < 1 && radio > 0.5) {
					showWH[0] = (int) (maxWH * radio);
				}else if(radio <= 0.5){
					showWH[0] = halfWH;
				}
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					showWH[0], showWH[1]);
			img.setLayoutParams(params);
			imgCover.setLayoutParams(params);
			img.setImageBitmap(getImageThumbnail(SharedPreferencesApi.getMsgImgcontnt(img.getContext())
					, showWH[0], showWH[1]));
			return showWH;
		}

		/**
		 * Index position+1 is the next older row in this newest-first list. The oldest loaded row
		 * shows its time whenever TimeUtils gives a non-empty string. Other rows show it when
		 * their lastdate exceeds the older row's by more than 300, for example 1000 against 600.
		 * Pending rows carry lastdate 2147483647, so they pass this gap check.
		 */
		private void setTime(TextView view, int position) {
			view.setVisibility(View.GONE);
			if (!"".equals(getValueAt(position).lastdate)) {
				if (position == list.size() - 1) {
					// 最后一条消息显示时间
					if (!"".equals(TimeUtils.getTimeStr(getValueAt(position).lastdate))) {
						view.setText(TimeUtils.getTimeStr(getValueAt(position).lastdate));
						view.setVisibility(View.VISIBLE);
					}
				} else if (!"".equals(getValueAt(position + 1).lastdate)) {
					// 时间比上条间隔超过5分钟则显示时间
					Long jump = 5 * 60L;
					Long currentTime = Long.parseLong(getValueAt(position).lastdate);
					Long oldTime = Long.parseLong(getValueAt(position + 1).lastdate);
					
					if (currentTime - oldTime > jump) {
						view.setText(TimeUtils.getTimeStr(getValueAt(position).lastdate));
						view.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		/**
		 * Avatars use the circle-crop transform built in the constructor.
		 */
		private void setHead(ImageView head, String url) {
			bitmapLoader.loadRound(url, head, R.drawable.nian_head_default, transformationc);
		}
	}

	/**
	 * Runs onRefresh when it receives an INITDATA message and ignores other codes. The no-argument
	 * Handler binds to the looper of the thread that creates the fragment.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case INITDATA:
				onRefresh();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Handles full reloads from loadMsg. A non-empty result replaces list entirely, and a page of
	 * fewer than 20 rows sets the no-more flag. An empty or null result keeps the current rows.
	 */
	private LoaderManager.LoaderCallbacks<List> loaderCallbacks = 
			new LoaderManager.LoaderCallbacks<List>() {

		@Override
		public Loader<List> onCreateLoader(int id, Bundle bundle) {
			return new AsyncMSGTaskLoader(getActivity(), bundle);
		}

		@Override
		public void onLoadFinished(Loader<List> listLoader, List listdata) {
			if (listdata != null && listdata.size() > 0) {
				if(listdata.size() < 20)
					setDatanomore(true);

				list = listdata;
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onLoaderReset(Loader<List> listLoader) {
		}
	};
	
	/**
	 * Prepends the rows fetched for MyReceiver at index 0, in the order the loader returns them.
	 */
	private LoaderManager.LoaderCallbacks<List> loaderAddItemCallbacks = 
			new LoaderManager.LoaderCallbacks<List>() {

		@Override
		public Loader<List> onCreateLoader(int id, Bundle bundle) {
			return new AsyncMSGTaskLoader(getActivity(), bundle);
		}

		@Override
		public void onLoadFinished(Loader<List> listLoader, List listdata) {
			
			if (listdata != null && listdata.size() > 0) {
				list.addAll(0, listdata);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onLoaderReset(Loader<List> listLoader) {
		}
	};

	/**
	 * Shows the loading state while an older page is fetched. It appends the rows to the end of
	 * list, which is the top of the reversed view, and sets no-more when fewer than 6 come back.
	 * The adapter is refreshed even when nothing arrived.
	 */
	private LoaderManager.LoaderCallbacks<List> loaderMoreCallbacks = 
			new LoaderManager.LoaderCallbacks<List>() {

		@Override
		public Loader<List> onCreateLoader(int id, Bundle bundle) {
			loadingData(true);
			return new AsyncMSGTaskLoader(getActivity(), bundle);
		}

		@Override
		public void onLoadFinished(Loader<List> listLoader, List listdata) {
			loadingData(false);
			
			if (listdata != null && listdata.size() > 0) {
				if (listdata.size() < 6)
					setDatanomore(true);
				
				list.addAll(listdata);
			}

			adapter.notifyDataSetChanged();
		}

		@Override
		public void onLoaderReset(Loader<List> listLoader) {
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Used by updateMSG. The stored result needs no follow-up, so both result callbacks do
	 * nothing.
	 */
	private LoaderManager.LoaderCallbacks<List> loaderNoCallbacks = 
			new LoaderManager.LoaderCallbacks<List>() {
		
		@Override
		public Loader<List> onCreateLoader(int id, Bundle bundle) {
			return new AsyncMSGTaskLoader(getActivity(), bundle);
		}
		
		@Override
		public void onLoadFinished(Loader<List> listLoader, List listdata) {
		}
		
		@Override
		public void onLoaderReset(Loader<List> listLoader) {
		}
	};

	/**
	 * Receives the stored image row from loader 9, marks it as own with an empty soloid and puts
	 * it at the head. With readed "1" it is drawn from the local file until UploadReceiver changes
	 * its state.
	 */
	private LoaderManager.LoaderCallbacks<Object> loaderCallbacksMsgItemImg = new LoaderManager.LoaderCallbacks<Object>() {
		private Msg msg;
		private Msg msgNew;

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle bundle) {
			return new AsyncMSGTaskLoader(getActivity(), bundle);
		}

		@Override
		public void onLoadFinished(Loader<Object> listLoader, Object msgObject) {
			msg = (Msg) msgObject;
			msg.soloid = "";
			list.add(0, msg);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onLoaderReset(Loader<Object> listLoader) {
		}
	};

	/**
	 * Receives the stored text row from loader 4 and sends it. msgNew is a copy, so the stored
	 * version can carry the server id and the own UID while the row in list keeps its local id and
	 * empty soloid.
	 */
	private LoaderManager.LoaderCallbacks<Object> loaderCallbacksMsgItem = new LoaderManager.LoaderCallbacks<Object>() {
		private Msg msg;
		private Msg msgNew;

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle bundle) {
			return new AsyncMSGTaskLoader(getActivity(), bundle);
		}

		@Override
		public void onLoadFinished(Loader<Object> listLoader, Object msgObject) {
			final Msg msg = (Msg) msgObject;
			msg.soloid = "";
			// The row is shown as pending before the network send. The callback then updates
			// this same row object. A network failure leaves
			// it pending.
			list.add(0, msg);
			adapter.notifyDataSetChanged();

			final Msg msgNew = new Msg();
			msgNew.id = msg.id;
			msgNew.uid = msg.uid;
			msgNew.name = msg.name;
			msgNew.content = msg.content;
			msgNew.type = msg.type;
			msgNew.lastdate = msg.lastdate;
			msgNew.soloid = msg.soloid;
			msgNew.action = msg.action;
			msgNew.readed = msg.readed;

			// Sends to the peer uid along with the own UID, the shell and msg sid from
			// SharedPreferences, and the row's content and type.
			RestClient.apiExpired().msgSendResponse(uid,
					SharedPreferencesApi.getUID(getActivity()),
					SharedPreferencesApi.getShell(getActivity()),
					msg.content, msg.type,
					SharedPreferencesApi.getMsgSid(getActivity()),
					new Callback<MsgSendResponse>() {

						@Override
						public void success(MsgSendResponse data, Response response) {
							if (data != null && data.success != null) {
								// Any success value other than "1" marks both copies failed. If
								// data or its success field is null, both stay pending.
								if (!"1".equals(data.success)) {
									msgNew.readed = "2";
									msg.readed = "2";
								} else {
									msgNew.readed = "0";
									msg.readed = "0";
								}
								adapter.notifyDataSetChanged();

								msgNew.id = msg.id + "-" + data.msgid;
								msgNew.lastdate = data.lastdate;
								msgNew.soloid = SharedPreferencesApi.getUID(getActivity());
								updateMSG(msgNew);
							}
						}

						@Override
						public void failure(RetrofitError error) {
						}
					});

		}

		@Override
		public void onLoaderReset(Loader<Object> listLoader) {
		}
	};

	/**
	 * Handles the result of resendMsg on loader 7, which is one stored message to retry or none. A
	 * message is resent, and on a reply it is stored through updateMSGandList, whose finish calls
	 * resendMsg again. Messages are thus retried one at a time until the loader returns null or a
	 * row without an id, which triggers a full reload. A network failure, or a reply with no
	 * success value, ends the chain without a reload.
	 */
	private LoaderManager.LoaderCallbacks<Object> loaderMoreCallbackReSend = 
			new LoaderManager.LoaderCallbacks<Object>() {
		private Msg msg;
		private Msg msgNew;
		
		@Override
		public Loader<Object> onCreateLoader(int id, Bundle bundle) {
			return new AsyncMSGTaskLoader(getActivity(), bundle);
		}

		@Override
		public void onLoadFinished(Loader<Object> listLoader, Object data) {
			if (data != null && ((Msg) data).id != null) {
				msg = (Msg) data;
				msg.soloid = "";

				msgNew = new Msg();
				msgNew.id = msg.id;
				msgNew.uid = msg.uid;
				msgNew.name = msg.name;
				msgNew.content = msg.content;
				msgNew.type = msg.type;
				msgNew.lastdate = msg.lastdate;
				msgNew.soloid = msg.soloid;
				msgNew.action = msg.action;
				msgNew.readed = msg.readed;

				RestClient.apiExpired().msgSendResponse(uid,
						SharedPreferencesApi.getUID(getActivity()),
						SharedPreferencesApi.getShell(getActivity()),
						msg.content, msg.type,
						SharedPreferencesApi.getMsgSid(getActivity()),
						new Callback<MsgSendResponse>() {

							@Override
							public void success(MsgSendResponse data, Response response) {
								// Only msgNew changes here. The rows on screen pick up the new
								// state from the full reload that ends the chain.
								if (data != null && data.success != null) {
									if (!"1".equals(data.success)) {
										msgNew.readed = "2";
									} else {
										msgNew.readed = "0";
									}
									adapter.notifyDataSetChanged();

									msgNew.id = msg.id + "-" + data.msgid;
									msgNew.lastdate = data.lastdate;
									msgNew.soloid = SharedPreferencesApi.getUID(getActivity());
									updateMSGandList(msgNew);
								}
							}

							@Override
							public void failure(RetrofitError error) {
							}
						});				
			} else {
				loadMsg(0);
			}
		}

		@Override
		public void onLoaderReset(Loader<Object> listLoader) {
		}
	};
	
	/**
	 * After a resent message is stored, asks for the next one to retry.
	 */
	private LoaderManager.LoaderCallbacks<Object> loaderMoreCallbackReSendOK = 
			new LoaderManager.LoaderCallbacks<Object>() {

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle bundle) {
			return new AsyncMSGTaskLoader(getActivity(), bundle);
		}

		@Override
		public void onLoadFinished(Loader<Object> listLoader, Object data) {
			resendMsg();
		}

		@Override
		public void onLoaderReset(Loader<Object> listLoader) {
		}
	};
	
	/**
	 * Stores a row with action 6 and ignores the result.
	 */
	public void updateMSG(Msg msg) {
		Bundle bundle = new Bundle();
		Gson gson = new Gson();
		String json = gson.toJson(msg);
		bundle.putString("data", json);
		bundle.putInt("action", 6);

		// Id 6 is kept apart from sendMsg2DB's id 4, so saving a result does not cancel a send
		// that has not yet delivered its row.
		if (loaderManager.getLoader(6) == null) {
			loaderManager.initLoader(6, bundle, loaderNoCallbacks).forceLoad();
		} else {
			loaderManager.restartLoader(6, bundle, loaderNoCallbacks)
					.forceLoad();
		}
	}
	
	/**
	 * Same store as updateMSG but on loader 8, whose callbacks continue the retry chain once the
	 * write finishes.
	 */
	public void updateMSGandList(Msg msg) {
		Bundle bundle = new Bundle();
		Gson gson = new Gson();
		String json = gson.toJson(msg);
		bundle.putString("data", json);
		bundle.putInt("action", 6);

		if (loaderManager.getLoader(8) == null) {
			loaderManager.initLoader(8, bundle, loaderMoreCallbackReSendOK).forceLoad();
		} else {
			loaderManager.restartLoader(8, bundle, loaderMoreCallbackReSendOK).forceLoad();
		}
	}
	
	/**
	 * Asks the loader (action 10, this conversation's uid) for a message to retry on loader 7.
	 * Restarting id 7 replaces a lookup already in progress. Nothing happens while offline, and
	 * ReConnectOKReceiver calls this again after reconnection.
	 */
	private void resendMsg() {
		if(ConnectManager.getAvailable(getActivity())){
			Bundle bundle = new Bundle();
			bundle.putString("data", uid);
			bundle.putInt("action", 10);
			
			if (loaderManager.getLoader(7) == null) {
				loaderManager.initLoader(7, bundle, loaderMoreCallbackReSend).forceLoad();
			} else {
				loaderManager.restartLoader(7, bundle, loaderMoreCallbackReSend)
				.forceLoad();
			}
		}
	}
}
