/*
 * Shows a pull-to-refresh list of activity items fetched page by page through
 * Api.getExploreDynamic, with more pages loaded as the user scrolls. Each JSON page is parsed into
 * Holder.Info beans in _dynamicList, which Myadapter renders. Each row's ItemListener turns taps
 * into activity launches or a like toggle. A refresh comes from the swipe gesture, or from a
 * delayed INITDATA handler message sent after view creation or after an activity result; it
 * reloads page 0 and resets the paging state. The dataloading and datanomore flags are shared by
 * the request callback, the scroll listener and onLoadMore, and they decide whether another page
 * may be requested.
 */
package so.nian.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.nian.android.R;
import so.nian.android.bean.Holder;
import so.nian.api.Api;
import so.nian.util.BitmapLoaderInFragment;
import so.nian.util.Util;
import so.nian.util.ViewHolder;

/**
 * Implements OnRefreshListener so the swipe container calls onRefresh directly when the user pulls
 * down.
 */
public class NianExploreDynamicFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private Myadapter _adapterDynamic;
	private ListView _listDynamic;

	/**
	 * Backing list for the adapter; it is cleared only when a load with state true returns a
	 * non-null result, otherwise pages are appended.
	 */
	private ArrayList<Holder.Info> _dynamicList; // 动态信息列表
	private LayoutInflater _layoutInflater;
	/**
	 * Message code that the handler turns into a call to onRefresh.
	 */
	private static final int INITDATA = 292;
	
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Set in onPreExecute and cleared in onResult; while true, the scroll listener does not
	 * request another page.
	 */
	private boolean dataloading = false;
	/**
	 * Set when a page returns fewer than 27 items and cleared by onRefresh; while true, onLoadMore
	 * does nothing.
	 */
	private boolean datanomore = false;
	/**
	 * Rounded-corner transform with a 0 dp radius, applied to content images; transformationc
	 * crops avatars to a circle.
	 */
	private Transformation<Bitmap> transformationr ;
	private Transformation<Bitmap> transformationc ;
	/**
	 * 48 dp in pixels, subtracted from the screen width when sizing content images.
	 */
	private int imagePadding;
	/**
	 * Display width in pixels, read once in onCreateView and used for image sizing and the zoom
	 * animation.
	 */
	private int srceenWidth;
	/* 空布局 */
	private LinearLayout emptylayout;
	private TextView emptymsg;
	private ImageView emptyimage;

	/**
	 * Creates a new fragment on every call.
	 */
	public static NianExploreDynamicFragment newInstance() {
		return new NianExploreDynamicFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_layoutInflater = getActivity().getLayoutInflater();
		// Both transformations reuse Glide's shared bitmap pool for the activity.
		transformationr = new RoundedCornersTransformation(Glide.get(getActivity()).getBitmapPool(), Util.dip2px(getActivity(),0), 0);
		transformationc = new CropCircleTransformation(Glide.get(getActivity()).getBitmapPool());
		imagePadding =  Util
				.dip2px(getActivity(), 48);
		
		View view = inflater.inflate(R.layout.fragment_nian_explore_baseview,
				container,false);

		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary), getResources().getColor(R.color.accent),
		        getResources().getColor(R.color.primary), getResources().getColor(R.color.accent));
		
		emptylayout = (LinearLayout) view
				.findViewById(R.id.emptylayout);
		emptymsg = (TextView) view.findViewById(R.id.emptymsg);
		emptyimage = (ImageView) view.findViewById(R.id.emptyimage);

		imagePadding =  Util
				.dip2px(getActivity(), 48);
		
		srceenWidth = ((WindowManager)(getActivity().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getWidth(); 
	
		_listDynamic = (ListView) view
				.findViewById(R.id.pullableListView);
		_dynamicList = new ArrayList<Holder.Info>();
		// The adapter receives the fragment so its BitmapLoaderInFragment can tie image loads to
		// this fragment.
		_adapterDynamic = new Myadapter(NianExploreDynamicFragment.this);
		 _listDynamic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
     			public void onItemClick(AdapterView<?> adapterView, View view,
     											int position, long l) {
 				 // Ignores taps when the list is empty or when the position equals the size, which
 				 // would make get() throw.
 				 if(_dynamicList.size()==0||_dynamicList.size() <= 0|| _dynamicList.size()==position){
 					return ;
 				 } 
 				Intent _intent = new Intent(getActivity(), DreamProcessActivity.class);
 				_intent.putExtra("id", _dynamicList.get(position).id);
 				startActivity(_intent);
     			}
            });
		
		_listDynamic.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// onScroll fires many times during a fling, so this flag stops duplicate requests
				// while a page is still loading.
				if(dataloading == false){
			            int lastPosition = firstVisibleItem+visibleItemCount;
						
			            // 列表已滚动且到达底部时加载下一页
			            if(firstVisibleItem!=0){
			            // Example: firstVisibleItem 20 and visibleItemCount 7 with 27 rows give
			            // lastPosition 27 == totalItemCount, so the next page is requested; a list
			            // that fits on screen keeps firstVisibleItem at 0 and never triggers this.
			            if (lastPosition == totalItemCount){
			                onLoadMore();
			            }
			            }
			        }
			    }  
			
		});
		_listDynamic.setAdapter(_adapterDynamic);  
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first load waits 500 ms and goes through the handler to onRefresh, so page and
		// datanomore are reset as well.
		handler.sendEmptyMessageDelayed(INITDATA, 500);
	};

	/**
	 * page is sent as a decimal string; state true replaces the current rows with the result,
	 * false appends to them.
	 */
	private void loadData(int page,boolean state){
		Api.getExploreDynamic(getActivity(),""+page,
				new Api.Callback(){

					@Override
					public void onPreExecute() {
						// Shows the spinner and blocks scroll-triggered loads before the request
						// starts.
						swipeLayout.setRefreshing(true);
						dataloading = true;
						
					}

					@Override
					public void onResult(JSONObject result) {
						// Runs for null results too, so the spinner stops and paging can resume
						// after a failed request.
						swipeLayout.setRefreshing(false);
						dataloading =false;
						// A null result leaves the list, the empty view and the adapter untouched.
						if(result!=null){
							if(state == true){
								_dynamicList.clear();
							}
							try {
								JSONArray jsonArray = result.getJSONArray("items");
								// A short page marks the end: 12 items sets datanomore, while
								// exactly 27 keeps paging open.
								if(jsonArray.length()<=27){
									if(jsonArray.length() < 27){
										datanomore = true;
									}
									
								}
								// Every item reads "title". Type "1" fills the full set of step
								// fields; type "0" fills only the user, id and dataTxt (taken from
								// "img"). Any other type keeps just the title. A missing key makes
								// getString throw, which ends the loop at that item.
								for(int i=0;i<jsonArray.length();i++){
									Holder.Info bean = new Holder.Info();

									bean.gossipTxt = jsonArray.getJSONObject(i).getString("title");
									if("1".equals(jsonArray.getJSONObject(i).getString("type"))){
										bean.nickTxt = jsonArray.getJSONObject(i).getString("userlike");
										bean.uid = jsonArray.getJSONObject(i).getString("uidlike");
										bean.sid = jsonArray.getJSONObject(i).getString("sid");
										bean.dataTxt = jsonArray.getJSONObject(i).getString("lastdate");
										bean.progressTxt = jsonArray.getJSONObject(i).getString("content");
										bean.praiseTxt = jsonArray.getJSONObject(i).getString("like");
										bean.commentTxt = jsonArray.getJSONObject(i).getString("comment");
										bean.likeImage = jsonArray.getJSONObject(i).getString("liked");
										bean.contentImage = jsonArray.getJSONObject(i).getString("img");
										bean.contImgWidth = jsonArray.getJSONObject(i).getString("img0");
										bean.contImgHeight = jsonArray.getJSONObject(i).getString("img1");
										bean.id = jsonArray.getJSONObject(i).getString("id");
									}else if("0".equals(jsonArray.getJSONObject(i).getString("type"))){
										bean.nickTxt = jsonArray.getJSONObject(i).getString("userlike");
										bean.uid = jsonArray.getJSONObject(i).getString("uidlike");
										bean.dataTxt = jsonArray.getJSONObject(i).getString("img");
										bean.id = jsonArray.getJSONObject(i).getString("id");
									}
									// The avatar key is the liking user's uid; getView appends
									// ".jpg" to build its URL.
									bean.headImage = bean.uid;
									_dynamicList.add(bean);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(emptylayout!=null){
								// The empty-state image and message appear only when no rows
								// remain after parsing.
								if(_dynamicList.size() == 0){
									emptylayout
									.setVisibility(View.VISIBLE);
									
									emptyimage
											.setImageResource(R.drawable.no_action);
									emptymsg.setText("这是动态页面！\n 你关注的人赞过的内容，\n 都会出现在这里");
									
								}else{
									emptylayout
											.setVisibility(View.GONE);
								}
								
							}

							_adapterDynamic.notifyDataSetChanged();					
						}
									
							
							
						}
						
					
					});
		}
	
	@Override
	public void onRefresh() {
		// The request asks for page 0 directly, so resetting page afterwards does not affect it;
		// clearing datanomore lets scrolling load pages again.
		loadData(0,true);
		page = 0;
		datanomore =false;
	}
	/**
	 * Per instance. onLoadMore pre-increments it, so the first load-more after a refresh requests
	 * page 1.
	 */
	private int page = 0;
	 /**
	  * page is incremented before the request and never rolled back, so after a failed page the
	  * next scroll asks for the following one.
	  */
	 private void onLoadMore(){
		 if(datanomore== false){
				loadData(++page,false);
			 }
	    }

	/**
	 * Builds rows from _dynamicList. Child views are looked up through ViewHolder.get on a
	 * possibly recycled cell, and every row gets a fresh ItemListener bound to its position.
	 */
	private class Myadapter extends BaseAdapter {
		 private BitmapLoaderInFragment bitmapLoaderInFragment ;
			public Myadapter(Fragment fragment) {
				bitmapLoaderInFragment = new BitmapLoaderInFragment(fragment);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Returns no view for a negative position or an empty list.
				if(position<0||_dynamicList.size()<=0){
					return null;
				}
				
			View	cellView = convertView;
			if(cellView==null){
				cellView = LayoutInflater.from(getActivity()).inflate(R.layout.cell_list_common, null);
			}
			ImageView headImage = (ImageView) ViewHolder.get(cellView, R.id.base_list_head_image);
			ImageView contentImage = (ImageView) ViewHolder.get(cellView, R.id.base_list_img_content);
			ImageView ellipsisImage = (ImageView) ViewHolder.get(cellView, R.id.base_list_img_ellipsis);
			ImageView likeImage = (ImageView) ViewHolder.get(cellView, R.id.base_list_img_like);
			
			RelativeLayout contentImageDefaultLayout =  (RelativeLayout) ViewHolder.get(cellView,R.id.base_list_img_content_defautl_layout);
			RelativeLayout btn_layout=  (RelativeLayout) ViewHolder.get(cellView,R.id.btn_layout);
			TextView nickTxt = (TextView) ViewHolder.get(cellView, R.id.base_list_nick);
			TextView gossipTxt = (TextView) ViewHolder.get(cellView, R.id.base_list_gossip);
			TextView dataTxt = (TextView) ViewHolder.get(cellView, R.id.base_list_date);
			TextView progressTxt = (TextView) ViewHolder.get(cellView, R.id.base_list_progress);
			TextView commentTxt = (TextView) ViewHolder.get(cellView, R.id.base_list_comment);
			TextView praiseTxt = (TextView) ViewHolder.get(cellView, R.id.base_list_praise);
			
			// A new listener is made on each call and attached to every clickable view, so a
			// recycled cell never keeps the previous row's position.
			ItemListener listener = new ItemListener(position);
			
			Holder.Info info =  getItem(position);	
			
			String h = _dynamicList.get(position).contImgHeight;
			String w = _dynamicList.get(position).contImgWidth;
			// Keeps the aspect ratio at the available width. Example: a 1080 px screen minus 144
			// px padding gives 936; an 800x600 image then gets height 936*600/800 = 702.
			// Multiplying before dividing limits integer truncation, and the "0" width check
			// avoids division by zero.
			if(!TextUtils.isEmpty(h)&&!TextUtils.isEmpty(w)&&!"0".equals(w)){
				 int	height = Integer.parseInt(h);
				int	width = Integer.parseInt(w);

				int screenWidthtemp = srceenWidth-imagePadding;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidthtemp,screenWidthtemp*height/width);
				contentImage.setLayoutParams(params);
			}
			
			// The avatar is requested only when a uid-based key exists, with nian_head_default as
			// the placeholder.
			if(info.headImage!=null&&info.headImage.length()!=0){
				
				bitmapLoaderInFragment.loadRound(Util.imageUrl(getItem(position).headImage + ".jpg",Util.ImageType.Head),
						headImage, R.drawable.nian_head_default, transformationc);
			}
							
			nickTxt.setText(info.nickTxt);
			gossipTxt.setText("赞了「"+info.gossipTxt+"」");
			
			if(info.contentImage!=null&&info.contentImage.length()!=0){
				
				// Clears the recycled bitmap before the asynchronous load, so the previous row's
				// picture is not shown while loading.
				contentImage.setImageBitmap(null);
				
				contentImage.setVisibility(View.VISIBLE);
				contentImageDefaultLayout.setVisibility(View.VISIBLE);
				bitmapLoaderInFragment.loadRoundNoHolder(Util.imageUrl(getItem(position).contentImage,Util.ImageType.Step), contentImage, transformationr);
			}else{
				contentImage.setImageBitmap(null);
				contentImage.setVisibility(View.GONE);
				contentImageDefaultLayout.setVisibility(View.GONE);
			}
			
			// The date text and its drawables are set only when the value is empty or contains no
			// "."; otherwise the view keeps what it had.
			if(TextUtils.isEmpty(info.dataTxt)||!info.dataTxt.contains(".")){
				dataTxt.setText(info.dataTxt);
				dataTxt.setCompoundDrawables(null, null, null, null);

			}
			if(!TextUtils.isEmpty(info.progressTxt)){
				progressTxt.setVisibility(View.VISIBLE);
				progressTxt.setText(info.progressTxt);
			}else{
				progressTxt.setVisibility(View.GONE);
			}
			
			// A count of "0" shows the bare reply label and any other count is appended; a null
			// count hides the view.
			if(info.commentTxt!=null){
				if("0".equals(info.commentTxt)){
					commentTxt.setText("回应");
				}else{
					commentTxt.setText("回应 "+info.commentTxt);
				}
				
				commentTxt.setVisibility(View.VISIBLE);
			}else{
				commentTxt.setVisibility(View.GONE);
			}
			// A praise count of "0" or null hides the praise label.
			if(info.praiseTxt!=null){
				if("0".equals(info.praiseTxt)){
					praiseTxt.setVisibility(View.GONE);
				}else{
					praiseTxt.setText("赞 "+info.praiseTxt);
					praiseTxt.setVisibility(View.VISIBLE);
				}
				

			}else{
				praiseTxt.setVisibility(View.GONE);
			}
			
			// "0" shows the like icon unselected and "1" shows it selected; null hides it. Any
			// other value leaves the icon as the recycled cell had it.
			if("0".equals(info.likeImage)){
				likeImage.setVisibility(View.VISIBLE);
				likeImage.setSelected(false);
			}else if("1".equals(info.likeImage)){
				likeImage.setVisibility(View.VISIBLE);
				likeImage.setSelected(true);
			}else if(info.likeImage==null){
				likeImage.setVisibility(View.GONE);
			}
				
			// The button row is hidden only when the like, praise and comment views are all gone.
			if(likeImage.getVisibility() ==View.GONE && praiseTxt.getVisibility() == View.GONE && commentTxt.getVisibility() == View.GONE)
			{	
				btn_layout.setVisibility(View.GONE);
		
			}else{
				btn_layout.setVisibility(View.VISIBLE);
			}
		
			commentTxt.setOnClickListener(listener);
			ellipsisImage.setOnClickListener(listener);
			likeImage.setOnClickListener(listener);
			headImage.setOnClickListener(listener);
			nickTxt.setOnClickListener(listener);
			praiseTxt.setOnClickListener(listener);
			contentImage.setOnClickListener(listener);
			dataTxt.setOnClickListener(listener);
			progressTxt.setOnClickListener(listener);
			
			return cellView;
			}

			@Override
			public int getCount() {
				return _dynamicList == null ? 0 : _dynamicList.size();
			}

			@Override
			public Holder.Info getItem(int position) {
				return _dynamicList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
			}
			

			
			 class ItemListener implements View.OnClickListener{

				 int position;
				 
				 
				/**
				 * Captures the adapter position at bind time; onClick reads _dynamicList at that
				 * index.
				 */
				public ItemListener(int position) {
					super();
					this.position = position;
				}

				@Override
				public void onClick(View v) {
					
					switch (v.getId()) {
					// Avatar and nickname taps both open PersonalActivity for the liking user's
					// uid.
					case R.id.base_list_head_image:
					case R.id.base_list_nick:
						
						Intent personalIntent = new Intent(getActivity(), PersonalActivity.class);
						personalIntent.putExtra("uid", _dynamicList.get(position).uid);
						startActivity(personalIntent);
						break;
						
					case R.id.base_list_date:
						// A date tap opens the item only when it has an id.
						if(_dynamicList.get(position).id !=null){
							Intent _intent = new Intent(getActivity(), DreamProcessActivity.class);
							_intent.putExtra("id", _dynamicList.get(position).id);
							startActivity(_intent);
						}
					
						
						
						break;
						
					case R.id.base_list_img_content:
						
						Intent imgIntent = new Intent(getActivity(),PopupImageActivity.class);
						String url = Util.imageUrl(_dynamicList.get(position).contentImage,Util.ImageType.Step);
						
						imgIntent.putExtra
						("url",url);
						
						// Zoom-style transition that starts from the centre of the tapped image,
						// sized to the screen width and the image's height.
						ActivityOptionsCompat options = ActivityOptionsCompat.
			            		makeScaleUpAnimation(v,
			                             v.getWidth()/2, v.getHeight()/2,
			                             srceenWidth, v.getHeight());
			
			             ActivityCompat.startActivity(getActivity(), imgIntent, options.toBundle());
						
						break;
					
					case R.id.base_list_progress:
						Intent progressIntent = new Intent(getActivity(), DreamProcessActivity.class);
						progressIntent.putExtra("id", _dynamicList.get(position).id);
						startActivity(progressIntent);
						
						break;
					case R.id.base_list_img_like:
						
						
						// The like change is shown at once: the local flag and count change and
						// the list redraws before postLike is sent, and the callback ignores the
						// response. Example: liked with "5" becomes "0" with "4". Values other
						// than "0" or "1" do nothing.
						if("1".equals(_dynamicList.get(position).likeImage)){
							((ImageView)v).setSelected(false);
							_dynamicList.get(position).likeImage = "0";
							_dynamicList.get(position).praiseTxt = _dynamicList.get(position).praiseTxt = 
									""+(Integer.parseInt(_dynamicList.get(position).praiseTxt)-1);
							_adapterDynamic.notifyDataSetChanged();
							
							// Sends the step sid with "0" to remove the like; the branch below
							// sends "1" to add one.
							Api.postLike(getActivity(), _dynamicList.get(position).sid, "0", new Api.Callback(){

								@Override
								public void onPreExecute() {
									
								}

								@Override
								public void onResult(JSONObject result) {
									
								}});
							
						}else if("0".equals(_dynamicList.get(position).likeImage)){
							((ImageView)v).setSelected(true);
							_dynamicList.get(position).likeImage = "1";
							_dynamicList.get(position).praiseTxt = _dynamicList.get(position).praiseTxt = 
									""+(Integer.parseInt(_dynamicList.get(position).praiseTxt)+1);
							_adapterDynamic.notifyDataSetChanged();
							
							
							Api.postLike(getActivity(), _dynamicList.get(position).sid, "1", new Api.Callback(){

								@Override
								public void onPreExecute() {
									
								}

								@Override
								public void onResult(JSONObject result) {
									
								}});
						}						
						break;
						
					// Opens LikedActivity for this step's sid.
					case R.id.base_list_praise:
						  Intent likeIntent = new Intent(getActivity(),LikedActivity.class);
						  likeIntent.putExtra("sid", _dynamicList.get(position).sid);
						  startActivity(likeIntent);
						
						break;
					case R.id.base_list_comment:
						
						Intent pIntent = new Intent(getActivity(),ProcessActivity.class);
						pIntent.putExtra("sid", _dynamicList.get(position).sid);
						// Opens ProcessActivity for the step's sid with request code 42;
						// onActivityResult refreshes only when the returned result code is 42.
						startActivityForResult(pIntent,42);
						break;
				
					}

				}

				
			}

		}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The check is on the result code, so the returning activity must set result 42 for a
		// refresh to be scheduled 500 ms later.
		if(resultCode == 42){
			handler.sendEmptyMessageDelayed(INITDATA, 500);
		}
	}	
	
	/**
	 * The no-argument Handler uses the Looper of the thread that builds the fragment, so onRefresh
	 * runs on that thread.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			// Only INITDATA is handled; any other message code is ignored.
			switch (what) {
			case INITDATA:
				 onRefresh();
			break;
			}
		}
	};
}
