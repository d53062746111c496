/*
 * Shows two paged feeds of step cards in one RecyclerView, switched by a radio group: steps from
 * the follow feed and steps from the like feed. Each feed keeps its own list, page counter,
 * in-flight flag and end-of-data flag in fields, and the adapter reads tab_now on every call to
 * decide which list it renders. On view creation both lists are filled from JSON cached through
 * SPrefsApi, then fetched from RestClient, and the first page of each response is written back to
 * that cache. Scrolling drives paging through loadmore and hides or shows the nav bar and the
 * host's FAB, while card clicks open other screens or send like and unlike requests. Adapter row 0
 * is always a header, so a list index is the adapter position minus one.
 */
package so.nian.android.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.Transformation;
import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.component.SpacesItemDecoration;
import so.nian.android.datareponse.StepCardResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ext.ExtsKt;
import so.nian.android.model.NotifyEvent;
import so.nian.android.model.StepCommentUpdateEvent;
import so.nian.android.model.StepsUpdateEvent;
import so.nian.android.model.TransformationSet;
import so.nian.android.mvp.views.activities.BaseActivity;
import so.nian.android.mvp.views.viewholders.ViewHolderStepCard;
import so.nian.android.ui.LikedActivity;
import so.nian.android.ui.PersonalActivity;
import so.nian.inject.application.AppContext;
import so.nian.model.StepCard;
import so.nian.model.local.SPrefsApi;
import so.nian.util.AnimaUtils;
import so.nian.util.ConnectManager;
import so.nian.util.ErrorHelper;
import so.nian.util.HeadUtils;
import so.nian.util.LoadMoreUtils;
import so.nian.util.PopMenuUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.Util;
import so.nian.views.adapter.StepCardAdapterHelper;
import so.nian.views.fragments.BaseRefreshF;
import so.nian.views.listeners.UmengClickListener;

public class FollowF extends BaseRefreshF{
	/**
	 * View type of the single placeholder row shown when a feed counts as empty; it must stay
	 * distinct from 0 (the header), TAB_FOLLOW and TAB_LIKE, which also serve as view types in the
	 * adapter.
	 */
	private static final int TAB_NULL=4;

	private static final int TAB_FOLLOW = 1;
	private static final int TAB_LIKE = 2;
	
	/**
	 * Selected tab; the adapter, scroll listener, paging and popup menu all branch on it, so every
	 * change must be followed by notifyDataSetChanged before the list is drawn again.
	 */
	private int tab_now=TAB_FOLLOW;

	/**
	 * True while a follow-feed request is running; followCanLoadMore checks it so repeated scroll
	 * events cannot start a second request for the next page.
	 */
	private boolean followDataloading=false;
	/**
	 * Set when the server returns an empty follow page; loadmore then stops asking until onRefresh
	 * or initDBData resets it to false.
	 */
	private boolean followDatanomore=false;
	private static final int PER_PAGER_FOLOOW=1;
	/**
	 * Last follow page requested; loadmore pre-increments it, so from 1 the next request asks for
	 * page 2.
	 */
	private int followPage = 1;
	/**
	 * Created only in initData and afterwards only cleared and refilled, so the
	 * StepCardAdapterHelper that holds this same reference always sees the current cards.
	 */
	private List<StepCard> followslist;

	private boolean likeDataloading=false;
	private boolean likeDatanomore=false;
	private static final int PER_PAGER_LIKE=1;
	private int likePage = 1;
	/**
	 * Same contract as followslist, for the like feed and its own helper.
	 */
	private List<StepCard> likeslist;

	private RecyclerView.LayoutManager mLayoutManager;
	private RecyclerView recyclerView;
	private SimpleStringRecyclerViewAdapter adapter;
	private RelativeLayout navLayout;
	
	/**
	 * Message codes the handler below switches on.
	 */
	private static final int INITDATA= 311;
	private static final int REFRESHDATA= 312;

	// Reloads cached data or refreshes from the server on request
	final Handler handler = new Handler() {
		// Each case calls the same method the fragment also calls directly; any other code is
		// ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITDATA:
				initDBData();
				break;
			case REFRESHDATA:
				onRefresh();
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver doubleClickReceiver;
	/**
	 * Scrolls the feed back to the top when a tab double-click broadcast carries tabPosition 1; a
	 * missing extra defaults to -1 and is ignored.
	 */
	public class MyReceiver extends BroadcastReceiver {  

		@Override  
		public void onReceive(Context context, Intent intent) {
			int tabPosition=intent.getIntExtra("tabPosition", -1);
			if(tabPosition==1){
				mLayoutManager.scrollToPosition(0);
			}
		}  

	} 
	
	private UmengClickListener umengClickListener;
	/**
	 * The host activity must be MainA, since the cast throws otherwise; the stored listener
	 * receives numeric codes from tab, like, comment, likes and menu actions.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		umengClickListener=(UmengClickListener)((MainA)activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personalprocessfwithnav, container, false);
		return view;
	}

	/**
	 * Order matters: initData creates the lists and multiPhotoParams that the adapter captures in
	 * setupRecyclerView, and initDBData calls adapter.notifyDataSetChanged, so it must run after
	 * the adapter exists.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
		initBR();
		setupRecyclerView(view);
		initDBData();
	}

	/**
	 * Undoes the registration done in initBR; clearing the field stops a later initBR or onDestroy
	 * from unregistering the same receiver twice.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (doubleClickReceiver != null) {
			getActivity().unregisterReceiver(doubleClickReceiver);
			doubleClickReceiver = null;
		}
	}

	/**
	 * Wires the tab radio group, builds the adapter with its three row listeners, chooses a list
	 * or staggered-grid layout and attaches the scroll listener that drives paging and bar hiding.
	 */
	private void setupRecyclerView(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		
		navLayout=(RelativeLayout)view.findViewById(R.id.cardview_parent);
		RadioGroup radioGroup=(RadioGroup)navLayout.findViewById(R.id.discovertabs);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// Switching tabs only changes tab_now and rebinds; the other feed's list is kept, so
			// returning to a tab shows its cards without a request. The final scroll to 0 runs for
			// any checked id, because positions from one feed mean nothing in the other.
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab01:
					tab_now = TAB_FOLLOW;
					adapter.notifyDataSetChanged();
					break;
				case R.id.tab02:
					umengClickListener.onUmengClick(1);
					
					tab_now = TAB_LIKE;
					adapter.notifyDataSetChanged();
					
					break;
				default:
					break;
				}
				recyclerView.scrollToPosition(0);
			}
		});
		
		// Positions reaching these listeners are already shifted by one in onBindViewHolder, so
		// they index followslist and likeslist directly.
		adapter = new SimpleStringRecyclerViewAdapter(
				getActivity(),
				new FollowItemClickListener(){
					@Override
					public void onItemClick(View view, int position) {
						switch (view.getId()) {
						case R.id.cardview_parent:
                        case R.id.content:
							// Nothing happens when the list is empty or the index equals the size,
							// one past the last card; any other index opens that card's dream.
							if(followslist.size()==0||(followslist.size()>0&&followslist.size()==position)){
							}else{
								Router.toDreamSteps(getActivity(), followslist.get(position).dream,false);
							}
							break;
						case R.id.name:
                        case R.id.head:
							// Opens the profile of the card's uid through Router.
							Router.toPersonA(getActivity(),followslist.get(position).uid);
							break;
						case R.id.more:
							popMenu(view,position);
							break;
						case R.id.like:
                            // The UI and count are updated before the request completes; a failed
                            // request shows a toast and rolls the change back.
                            final StepCard step = followslist.get(position);
                            // Only "1" and "0" are handled; any other liked value leaves both the
                            // card and the server untouched. Example: liked "1" with likes "12"
                            // becomes "0" and "11" at once, and a failed unlike restores "1" and
                            // "12" on the captured card.
                            if ("1".equals(followslist.get(position).liked)) {
                                ((ImageView) view).setSelected(false);
                                followslist.get(position).liked = "0";
                                followslist.get(position).likes = "" + (Integer.parseInt(followslist.get(position).likes) - 1);
                                adapter.notifyDataSetChanged();

                                String id = followslist.get(position).sid;
                                RestClient.api().unlike(id, getUid(), getShell())
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(
                                                data -> handleData(),
                                                e -> {
                                                    handleNetError(e);
                                                    step.liked = "1";
                                                    step.likes = "" + (Integer.parseInt(step.likes) + 1);
                                                    adapter.notifyDataSetChanged();
                                                }
                                        );
                            } else if ("0".equals(followslist.get(position).liked)) {
                                umengClickListener.onUmengClick(4);
                                ((ImageView) view).setSelected(true);
                                followslist.get(position).liked = "1";
                                followslist.get(position).likes = "" + (Integer.parseInt(followslist.get(position).likes) + 1);
                                adapter.notifyDataSetChanged();

                                String id = followslist.get(position).sid;
                                RestClient.api().like(id, getUid(), getShell())
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(
                                                data -> handleData(),
                                                e -> {
                                                    handleNetError(e);
                                                    step.liked = "0";
                                                    step.likes = "" + (Integer.parseInt(step.likes) - 1);
                                                    adapter.notifyDataSetChanged();
                                                }
                                        );
                            }
                            break;
						// Step detail receives both the step id and its dream id and is started
						// with request code 42.
						case R.id.comments:
							umengClickListener.onUmengClick(5);
							Intent pIntent = new Intent(getActivity(), StepDetailA.class);
							pIntent.putExtra("sid", followslist.get(position).sid);
							pIntent.putExtra("id", followslist.get(position).dream);
							startActivityForResult(pIntent, 42);
							break;
						case R.id.likes:
							umengClickListener.onUmengClick(6);
							Intent likeIntent = new Intent(getActivity(), LikedActivity.class);
							likeIntent.putExtra("sid", followslist.get(position).sid);
							startActivity(likeIntent);
							break;
						// The host is cast to BaseActivity here, and reward gets the step's sid
						// and the author's uid.
						case R.id.reward:
							ExtsKt.toReward(((BaseActivity) getActivity()), view, followslist.get(position).sid, followslist.get(position).uid);
							break;
						default:
							break;
						}
					}
				},
				new LikedItemClickListener(){
					@Override
					public void onItemClick(View v, int position) {
						switch (v.getId()) {
						case R.id.cardview_parent:
                        case R.id.content:
                            if (likeslist.size() == 0 || (likeslist.size() > 0 && likeslist.size() == position)) {
                            } else {
                                Router.toDreamSteps(getActivity(), likeslist.get(position).dream, false);
                            }
                            break;
						case R.id.like:
                            // Same optimistic toggle as the follow feed; each rollback writes to
                            // this captured card object rather than looking the position up again.
                            final StepCard step = likeslist.get(position);
                            if ("1".equals(likeslist.get(position).liked)) {
                                ((ImageView) v).setSelected(false);
                                likeslist.get(position).liked = "0";
                                likeslist.get(position).likes = "" + (Integer.parseInt(likeslist.get(position).likes) - 1);
                                adapter.notifyDataSetChanged();

                                String id = likeslist.get(position).sid;
                                RestClient.api().unlike(id, getUid(), getShell())
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(
                                                data -> handleData(),
                                                e -> {
                                                    handleNetError(e);
                                                    step.liked = "1";
                                                    step.likes = "" + (Integer.parseInt(step.likes) + 1);
                                                    adapter.notifyDataSetChanged();
                                                }
                                        );
                            } else if ("0".equals(likeslist.get(position).liked)) {
                                umengClickListener.onUmengClick(4);
                                ((ImageView) v).setSelected(true);
                                likeslist.get(position).liked = "1";
                                likeslist.get(position).likes = "" + (Integer.parseInt(likeslist.get(position).likes) + 1);
                                adapter.notifyDataSetChanged();

                                String id = likeslist.get(position).sid;
                                RestClient.api().like(id, getUid(), getShell())
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(
                                                data -> handleData(),
                                                e -> {
                                                    handleNetError(e);
                                                    step.liked = "0";
                                                    step.likes = "" + (Integer.parseInt(step.likes) - 1);
                                                    adapter.notifyDataSetChanged();
                                                }
                                        );
                            }
                            break;
                        case R.id.head:
                        case R.id.name:
                            Intent personalIntent = new Intent(getActivity(), PersonalActivity.class);
                            personalIntent.putExtra("uid", likeslist.get(position).uidlike);
                            startActivity(personalIntent);
                            break;
						case R.id.comments:
							umengClickListener.onUmengClick(5);
							Intent pIntent = new Intent(getActivity(), StepDetailA.class);
							pIntent.putExtra("sid", likeslist.get(position).sid);
							startActivityForResult(pIntent, 42);
							break;
						case R.id.likes:
							umengClickListener.onUmengClick(6);
							Intent likeIntent = new Intent(getActivity(), LikedActivity.class);
							likeIntent.putExtra("sid", likeslist.get(position).sid);
							startActivity(likeIntent);
							break;
						case R.id.more:
							popMenu(v,position);
							break;
						case R.id.reward:
							ExtsKt.toReward(((BaseActivity) getActivity()), v, likeslist.get(position).sid, likeslist.get(position).uid);
							break;
						default:
							break;
						}
					}
				},
				new ItemLongClickListener(){

					// A long press opens the same popup as the more button, anchored on the row's
					// more view; returning false leaves the long click unconsumed.
					@Override
					public boolean onLongClick(View v, int position) {
						popMenu(v.findViewById(R.id.more),position);
						return false;
					}});
		// Two dp of spacing between cards, converted to pixels and truncated to an int.
		recyclerView.addItemDecoration(new SpacesItemDecoration((int)ScreenUtils.dp2px(getActivity(), 2)));

		// The column count comes from an integer resource and can differ by configuration; above 1
		// gives a vertical staggered grid, otherwise a one-column list, the only two manager types
		// the scroll code and load checks handle.
		int gridCount=getActivity().getResources().getInteger(R.integer.home_steps_list_column);
		if(gridCount>1){
			mLayoutManager = new StaggeredGridLayoutManager(gridCount, StaggeredGridLayoutManager.VERTICAL);
		}else{ 
			mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
		}
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			// Every scroll event first asks whether the active feed may page, then passes the
			// visible positions to the host's FAB handler and to handleNav.
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (tab_now == TAB_FOLLOW) {
					if (followCanLoadMore()) {
						loadmore();
					}
				} else if (tab_now == TAB_LIKE) {
					if (likeCanLoadMore()) {
						loadmore();
					}
				}
				// These are adapter positions, so the header counts as row 0.
				if(mLayoutManager instanceof LinearLayoutManager){
					((MainA)getActivity()).handleFab(dy, ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition());
					handleNav(dy, ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition(), ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition());
				}else if(mLayoutManager instanceof StaggeredGridLayoutManager){
					// For the staggered grid only the first span's entry, index 0, is used; the
					// same array is refilled by each later find call.
					int[] lastPositions=new int[((StaggeredGridLayoutManager) mLayoutManager).getSpanCount()];
					((MainA)getActivity()).handleFab(dy, ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(lastPositions)[0]);
					handleNav(dy, ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(lastPositions)[0],
							((StaggeredGridLayoutManager) mLayoutManager).findFirstVisibleItemPositions(lastPositions)[0]);
				}
			}
		});
		recyclerView.setAdapter(adapter);
	}


	/**
	 * Restores both feeds from cached JSON, then decides whether to refresh from the network.
	 * Example: both caches present and not on Wi-Fi, so both lists show cached cards and no
	 * request is sent; a missing follow or like cache always leads to onRefresh. The like cache is
	 * only loaded when the follow cache is present.
	 */
	private void initDBData() {
		String dataFollow="";
		String dataLike="";
		
		// A failed read leaves the string empty, which the checks below treat as no cache.
		try {
			dataFollow = SPrefsApi.getListFollow(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			dataLike = SPrefsApi.getListLike(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (!("".equals(dataFollow))) {
			followPage=1;
			followDatanomore=false;
			try {
				StepCardResponse historyData = new Gson().fromJson(dataFollow, StepCardResponse.class);
				// An empty cached page marks the feed as finished, so scrolling will not page it
				// until a refresh resets the flag.
				if(historyData.data.items.size()<1){
					followDatanomore=true;
				}
				// Any parse or null failure above jumps to the empty catch with the list
				// unchanged, and the refresh decision still runs.
				followslist.clear();
				adapter.notifyDataSetChanged();
				followslist.addAll(historyData.data.items);
				adapter.notifyDataSetChanged();
			} catch (Exception e1) {
			}
			if (!("".equals(dataLike))) {
				likePage=1;
				likeDatanomore=false;
				try {
					StepCardResponse historyData = new Gson().fromJson(dataLike, StepCardResponse.class);
					if(historyData.data.items.size()<1){
						likeDatanomore=true;
					}
					likeslist.clear();
					adapter.notifyDataSetChanged();
					likeslist.addAll(historyData.data.items);
					adapter.notifyDataSetChanged();
				} catch (Exception e1) {
				}
				// With both caches shown, a refresh happens only on Wi-Fi.
				if(ConnectManager.isWifi(getActivity())){
					onRefresh();
				}
			}else{
				onRefresh();
			}
		}else{
			onRefresh();
		}
	}


	/**
	 * Resets paging only for the active tab; putData still fetches the other feed at page 1 if its
	 * list is empty. After starting the requests it posts a NotifyEvent with an empty string on
	 * the app bus.
	 */
	@Override
	public void onRefresh() {
		if (tab_now == TAB_FOLLOW) {
			followPage=1;
			followDatanomore=false;
			putData(followPage);
		}else if (tab_now == TAB_LIKE) {
			likePage=1;
			likeDatanomore=false;
			putData(likePage);
		}
		
		AppContext.bus(getContext())
				.post(new NotifyEvent(""));
	}

	/**
	 * Does nothing once the active feed's end flag is set; otherwise it advances that feed's page
	 * before the request, so followPage 1 becomes a request for page 2.
	 */
	@Override
	public void loadmore() {
		if (tab_now == TAB_FOLLOW) {
			if(!followDatanomore)
				putData(++followPage);
		}else if (tab_now == TAB_LIKE) {
			if(!likeDatanomore)
				putData(++likePage);
		}
	}

	private int screenWidth;
	private int[] multiPhotoParams;
	private int grip;
	/**
	 * Creates both lists, sets the swipe-refresh indicator offset and computes photo sizing.
	 * multiPhotoParams holds the screen width less 15.5dp and the space_size dimension; on a 1080
	 * px screen where 15.5dp converts to 46.5 px, the cast truncates to 46 and gives 1034.
	 * followsCount is read here for the empty-feed checks.
	 */
	private void initData() {
		followslist = new LinkedList<>();
		likeslist = new LinkedList<>();

		screenWidth= ((WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		
		getSwipeLayout().setProgressViewOffset(false, 0, getResources().getDimensionPixelOffset(
				R.dimen.refresh_ball_offset));
		screenWidth= ((WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		grip = getResources().getDimensionPixelOffset((R.dimen.space_size));
		multiPhotoParams=new int[]{screenWidth-(int)ScreenUtils.dp2px(getActivity(), 15.5f), grip};
		followsCount=SPrefsApi.getFollows(getActivity());
	}

	/**
	 * Applies a follow-feed response. Loading state is cleared first, so any outcome, even a null
	 * body, lets scrolling page again. An empty item list sets followDatanomore and returns with
	 * the list untouched; page 1 replaces the list, later pages append. The response is cached
	 * only when the list was empty before adding, which after a page-1 clear means the first page.
	 */
	private void toNotifyFollow(StepCardResponse dataResponse,int page) {
		loadingData(false);
		followDataloading = false;
		if(dataResponse==null||dataResponse.data==null) return;
		if (dataResponse.data.items.size() == 0) {
			followDatanomore = true;
			return;
		} else {
			if(page==1){
				followslist.clear();
				adapter.notifyDataSetChanged();
			}
			if (dataResponse.data.items != null) {
				if (followslist.size() == 0) {
					followslist.addAll(dataResponse.data.items);
					SPrefsApi.setListFollow(getActivity(), (new Gson()).toJson(dataResponse));
				} else {
					followslist.addAll(dataResponse.data.items);
				}
			}
			adapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Applies a like-feed response; unlike the follow version, an empty page sets likeDatanomore
	 * but does not return, so an empty page 1 still clears likeslist and caches the empty
	 * response, which initDBData later reads as a finished feed.
	 */
	private void toNotifyLike(StepCardResponse dataResponse,int page) {
		loadingData(false);
		likeDataloading = false;
		if(dataResponse==null||dataResponse.data==null) return;
		if (dataResponse.data.items.size() < 1) {
			likeDatanomore = true;
		}
		
		if(page==1){
			likeslist.clear();
			adapter.notifyDataSetChanged();
		}
		if(dataResponse.data.items!=null){
			if (likeslist.size() == 0) {
				likeslist.addAll(dataResponse.data.items);
				SPrefsApi.setListLike(getActivity(), (new Gson()).toJson(dataResponse));
			} else {
				likeslist.addAll(dataResponse.data.items);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Error path for feed requests: stops the refresh indicator and shows the network toast only
	 * while the fragment has an activity and is visible to the user.
	 */
	private void handleError(Throwable e) {
		e.printStackTrace();
		loadingData(false);
		if(getActivity()!=null&getUserVisibleHint()){
			Toast.makeText(getActivity(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Receives a StepsUpdateEvent and does nothing with it.
	 */
	public void onStepsUpdateEvent(StepsUpdateEvent event){
		
	}
	
	/**
	 * Adds the event's change to the comments count of every card whose sid matches, in both
	 * lists, so a step present in both feeds is updated in each. Example: comments "3" and change
	 * -1 give "2".
	 */
	public void onStepCommentUpdateEvent(StepCommentUpdateEvent event){
		if(followslist!=null&&followslist.size()>0){
			for (StepCard item : followslist) {
				if(item.sid.equals(event.getStepId())){
					int commentsCount=Integer.parseInt(item.comments);
					item.comments=""+(event.getChange()+commentsCount);
				}
			}
			adapter.notifyDataSetChanged();
		}
		if(likeslist!=null&&likeslist.size()>0){
			for (StepCard item : likeslist) {
				if(item.sid.equals(event.getStepId())){
					int commentsCount=Integer.parseInt(item.comments);
					item.comments=""+(event.getChange()+commentsCount);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * followsCount comes from preferences in initData; the two empty checks below compare it with
	 * "0" and "1".
	 */
	private String followsCount="";
	private String likesCount="";
	/**
	 * True when the follow tab should show the placeholder: count "0", or count "1" with nothing
	 * loaded. Any other value, including null, shows the list. Example: "1" with an empty
	 * followslist gives true, "1" with five cards gives false.
	 */
	private boolean getFollowNull() {
		if (("0".equals(followsCount)) || ("1".equals(followsCount)&&followslist.size()==0)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Same rule as getFollowNull, testing likeslist for emptiness while the count it compares is
	 * followsCount.
	 */
	private boolean getLikeNull() {
		if (("0".equals(followsCount)) || ("1".equals(followsCount)&&likeslist.size()==0)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The active tab's list is fetched at the given page, the other one at page 1. Each list is
	 * fetched when it is empty, whatever the active tab, or when its tab is active.
	 */
	private void putData(int page) {
		// Shows the refresh indicator; the response handlers and error lambdas each clear it
		// through loadingData(false).
		loadingData(true);
		// Example: on the follow tab with page 3, followReqPage is 3 and likeReqPage is 1, and the
		// like request is sent only if likeslist is empty.
		final int followReqPage = tab_now == TAB_FOLLOW ? page : 1;
		final int likeReqPage = tab_now == TAB_LIKE ? page : 1;
		// The follow feed is fetched when it is empty or its tab is active; each request sets
		// followDataloading, which the response or error resets.
		if((followslist.size()==0)||(followslist.size()>0&&tab_now==TAB_FOLLOW)){
			followDataloading=true;
			RestClient.api().followsResponse("" + followReqPage, getUid(),getShell())
			.subscribeOn(Schedulers.newThread())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
					result -> toNotifyFollow(result,followReqPage),
					e -> { followDataloading = false; handleError(e); }
			);
		}
		
		// Same rule for the like feed, using likeReqPage and likeDataloading.
		if((likeslist.size()==0)||(likeslist.size()>0&&tab_now==TAB_LIKE)){
			likeDataloading=true;
			RestClient.api().likesResponse("" + likeReqPage, getUid(),getShell())
			.subscribeOn(Schedulers.newThread())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
					result -> toNotifyLike(result,likeReqPage),
					e -> { likeDataloading = false; handleError(e); }
			);
		}
	}
	
	/**
	 * True when no follow request is running, the feed is not finished and LoadMoreUtils.needMore
	 * accepts the last visible adapter position against the list size; any other layout manager
	 * type gives false.
	 */
	private boolean followCanLoadMore() {
		boolean canFull=false;
		if(mLayoutManager instanceof LinearLayoutManager){
			if (!followDataloading
					&& !followDatanomore
					&& (LoadMoreUtils.needMore(
							((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition(),
							followslist.size()))) {
				canFull = true;
			}
		}else if(mLayoutManager instanceof StaggeredGridLayoutManager){
			int[] lastPositions=new int[((StaggeredGridLayoutManager) mLayoutManager).getSpanCount()];
				if (!followDataloading
						&& !followDatanomore
						&& (LoadMoreUtils.needMore(
								((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(lastPositions)[0],
								followslist.size()))) {
					canFull = true;
				}
		}

		return canFull;
	}

	/**
	 * Like-feed counterpart of followCanLoadMore, reading the like flags and likeslist size.
	 */
	private boolean likeCanLoadMore() {
		boolean canFull=false;
		if(mLayoutManager instanceof LinearLayoutManager){
			if (!likeDataloading
					&& !likeDatanomore
					&& (LoadMoreUtils.needMore(
							((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition(),
							likeslist.size()))) {
				canFull = true;
			}
		}else if(mLayoutManager instanceof StaggeredGridLayoutManager){
			int[] lastPositions=new int[((StaggeredGridLayoutManager) mLayoutManager).getSpanCount()];
				if (!likeDataloading
						&& !likeDatanomore
						&& (LoadMoreUtils.needMore(
								((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(lastPositions)[0],
								likeslist.size()))) {
					canFull = true;
				}
		}

		return canFull;
	}
	/**
	 * Unregisters any earlier receiver before registering a new one, so repeated calls leave
	 * exactly one registered for the tab double-click action.
	 */
	private void initBR() {
		if (doubleClickReceiver != null) {
			getActivity().unregisterReceiver(doubleClickReceiver);
		}
		doubleClickReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("nian.so.android.broadcastreceiver.tabdoubleclick");
		getActivity().registerReceiver(doubleClickReceiver, filter);
	}
	/**
	 * Row callbacks from the adapter to the fragment; position is an index into the active list,
	 * not an adapter position.
	 */
	interface FollowItemClickListener{
		void onItemClick(View view, int position);
	}
	interface LikedItemClickListener{
		void onItemClick(View view, int position);
	}
	interface ItemLongClickListener{
		boolean onLongClick(View view, int position);
	}

	/**
	 * Adapter over whichever list tab_now selects: row 0 is the header, followed either by one
	 * placeholder row or by one card per list entry.
	 */
	public class SimpleStringRecyclerViewAdapter
	extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		 
		private FollowItemClickListener listener;
		private LikedItemClickListener likedListener;
		private ItemLongClickListener longClickListener;
		/**
		 * Read once when the adapter is built and passed with each follow card's uid to showHead.
		 */
		private String appuid=getUid();
		/**
		 * Row 0 is always the header type 0; other rows get TAB_NULL when the active feed counts
		 * as empty, else the tab constant. -1 appears only if tab_now is neither tab.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position==0) {
				return 0;
			} else {
				if(tab_now==TAB_FOLLOW){
					if(getFollowNull()){
						return TAB_NULL;
					}else{
						return TAB_FOLLOW;
					}
				}else if(tab_now==TAB_LIKE){
					if(getLikeNull()){
						return TAB_NULL;
					}else{
						return TAB_LIKE;
					}
				}
			}
			return -1;
		}

		/**
		 * Maps an adapter position to a list index; position 0 would give index -1, so only card
		 * rows may call it.
		 */
		public StepCard getValueAt(int position) {
			if(tab_now==TAB_FOLLOW){
				return followslist.get(position-1);
			}else if(tab_now==TAB_LIKE){
				return likeslist.get(position-1);
			}
			return null;
		}

		/**
		 * Stable ids are on, so getItemId must give the same id to the same card across rebinds.
		 */
		public SimpleStringRecyclerViewAdapter(Activity activity, FollowItemClickListener listener, 
				LikedItemClickListener likedListener, ItemLongClickListener longClickListener) {
			setHasStableIds(true);
			this.listener=listener;
			this.likedListener=likedListener;
			this.longClickListener=longClickListener;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			RecyclerView.ViewHolder viewHolder=null;
			View view;
			switch (viewType) {
			case 0:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_nav_trans, parent, false);
				viewHolder = new ViewHolderNav(view);
				break;

			case TAB_FOLLOW:
			case TAB_LIKE:
				view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.list_item_stepcard_fb, parent, false);
				viewHolder = new ViewHolderStepCard(view);
				break;

			case TAB_NULL:
				view = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.cell_list_null, parent, false);
				viewHolder = new ViewHolderNull(view);
				break;
			}
			return viewHolder;		
		}
		
		/**
		 * Circle crop passed to HeadUtils.load for like-feed avatars.
		 */
		private Transformation<Bitmap> transformationc=TransformationSet.INSTANCE.getCropCircle();
		/**
		 * Each helper keeps the list reference it is given, relying on followslist and likeslist
		 * never being replaced after initData.
		 */
		private StepCardAdapterHelper stepCardAdapterHelper=new StepCardAdapterHelper(getActivity(),multiPhotoParams,followslist);
		private StepCardAdapterHelper stepCardAdapterHelperlike=new StepCardAdapterHelper(getActivity(),multiPhotoParams,likeslist);
		
		/**
		 * Card rows use their sid parsed as a long; the header, rows past the list end and a sid
		 * that fails to parse fall back to the default id, RecyclerView.NO_ID. Example: position 3
		 * on the follow tab gives the sid of followslist index 2.
		 */
		@Override
		public long getItemId(int position) {
			long valueAt = position - 1;
			if(valueAt<0){
				return super.getItemId(position);
			}
			try {
				if(tab_now==TAB_FOLLOW){
					if (!(followslist.size() > 0)||!(followslist.size() > position-1)) {
						return super.getItemId(position);
					}else{
						return Long.parseLong(followslist.get(position - 1).sid);
					}
				}else if(tab_now==TAB_LIKE){
					if (!(likeslist.size() > 0)||!(likeslist.size() > position-1)) {
						return super.getItemId(position);
					}else{
						return Long.parseLong(likeslist.get(position - 1).sid);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return super.getItemId(position);
			}
			return super.getItemId(position);
		}
		
		/**
		 * The header row is left unbound. A placeholder row gets its message and a button that
		 * switches the host to page 2; a card row is drawn by the helpers and gets click listeners
		 * carrying positionAbs.
		 */
		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder,int position) {
			if(holder instanceof ViewHolderNav){
			}else{
				if(tab_now==TAB_FOLLOW){
					// The cast to ViewHolderNull relies on getItemViewType having returned
					// TAB_NULL under the same condition.
					if(getFollowNull()){
						((ViewHolderNull)holder).msg.setText("\u8fd9\u662f\u8fdb\u5c55\u9875\u9762\uff01\n\u5f53\u4f60\u5173\u6ce8\u4e86\u4e00\u4e9b\u4eba\u6216\u8bb0\u672c\u65f6\uff0c\n\u8fd9\u91cc\u4f1a\u53d1\u751f\u5fae\u5999\u7684\u53d8\u5316\uff0c\n\n\u53bb\u770b\u770b\u5927\u5bb6\u90fd\u5728\u5173\u6ce8\u4ec0\u4e48\uff1f");
						((ViewHolderNull)holder).btnNull.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								((MainA)getActivity()).toPage(2);
							}});
					}else{
						if (holder instanceof ViewHolderStepCard) {
							ViewHolderStepCard hold=(ViewHolderStepCard)holder;
							StepCard follow=getValueAt(position);
							final int positionAbs=position-1;
							stepCardAdapterHelper.showFollows(hold,follow);
							stepCardAdapterHelper.showHead(hold,follow.uid,appuid);
							stepCardAdapterHelper.showMultiPhotos(hold, getValueAt(position),positionAbs,follow.type==0);
							
							hold.getHead().setOnClickListener(v -> listener.onItemClick(v, positionAbs));
							hold.getName().setOnClickListener(v -> listener.onItemClick(v, positionAbs));
							hold.getTime().setOnClickListener(v -> listener.onItemClick(v, positionAbs));
							hold.getTitle().setOnClickListener(v -> listener.onItemClick(v, positionAbs));
							hold.getComments().setOnClickListener(v -> listener.onItemClick(v, positionAbs));
							hold.getLikes().setOnClickListener(v -> listener.onItemClick(v, positionAbs));
							hold.getLike().setOnClickListener(v -> listener.onItemClick(v, positionAbs));
                            hold.getReward().setOnClickListener(v -> listener.onItemClick(v, positionAbs));
							hold.getMore().setOnClickListener(v -> listener.onItemClick(v, positionAbs));
							hold.getMView().setOnClickListener(v ->listener.onItemClick(v, positionAbs));
							hold.getView().setOnLongClickListener(v -> longClickListener.onLongClick(v, positionAbs));
						}
					}
				}else if(tab_now==TAB_LIKE){
					// Like-feed placeholder with its own message and the same jump to the host's
					// page 2.
					if(getLikeNull()){
						((ViewHolderNull)holder).msg.setText("\u8fd9\u662f\u52a8\u6001\u9875\u9762\uff01\n\u4f60\u5173\u6ce8\u7684\u4eba\u8d5e\u8fc7\u7684\u5185\u5bb9\uff0c\n\u90fd\u4f1a\u51fa\u73b0\u5728\u8fd9\u91cc\uff0c\n\n\u53bb\u770b\u770b\u5927\u5bb6\u90fd\u5728\u5173\u6ce8\u4ec0\u4e48\uff1f");
						((ViewHolderNull)holder).btnNull.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								((MainA)getActivity()).toPage(2);
							}});
					}else{
						// Unlike the follow branch, this casts without an instanceof check.
						ViewHolderStepCard hold=(ViewHolderStepCard)holder;
						StepCard item=getValueAt(position);
						
						HeadUtils.load(getActivity(), hold.getHead(), getUid(), item.uidlike, R.drawable.nian_head_default, transformationc);
						// Cards with type_of 1 use the dream layout and skip the photo block;
						// others show the step and its photos.
						if(item.type_of==1){
							stepCardAdapterHelperlike.showLikesDream(hold,item);
						}else{
							stepCardAdapterHelperlike.showLikes(hold,item);
							stepCardAdapterHelperlike.showMultiPhotos(hold, getValueAt(position),position - 1, item.type==0);
						}
						final int positionAbs=position - 1;
						hold.getComments().setOnClickListener(v -> likedListener.onItemClick(v, positionAbs));
						hold.getLike().setOnClickListener(v -> likedListener.onItemClick(v, positionAbs));
						
						hold.getHead().setOnClickListener(v->likedListener.onItemClick(v, positionAbs));
						hold.getName().setOnClickListener(v->likedListener.onItemClick(v, positionAbs));
						hold.getLikes().setOnClickListener(v -> likedListener.onItemClick(v, positionAbs));
                        hold.getReward().setOnClickListener(v -> likedListener.onItemClick(v, positionAbs));

						hold.getMView().setOnClickListener(v -> likedListener.onItemClick(v, positionAbs));
						hold.getMore().setOnClickListener(v -> likedListener.onItemClick(v, positionAbs));
						hold.getView().setOnLongClickListener(v -> longClickListener.onLongClick(v, positionAbs));
					}
				}
			}
		}

		/**
		 * Example: follow tab with 5 cards and followsCount "2" gives 0 + 5 + 1 = 6 rows; with
		 * followsCount "0" it gives 1 + 0 + 1 = 2 rows, header and placeholder, whatever the list
		 * holds.
		 */
		@Override
		public int getItemCount() {
			int tabNum = 0;
			int listSize=0;
			switch (tab_now) {
			case TAB_FOLLOW:
				if(getFollowNull()){
					tabNum = 1;
				}else{
					listSize = followslist.size();
				}
				break;

			case TAB_LIKE:
				if(getLikeNull()){
					tabNum = 1;
				}else{
					listSize = likeslist.size();
				}
				break;
			}
			return tabNum + listSize + 1;
		}

		/**
		 * Holder for the header at row 0, inflated from cell_list_nav_trans and never bound.
		 */
		public class ViewHolderNav extends RecyclerView.ViewHolder {
			public ViewHolderNav(View view) {
				super(view);
			}

			@Override
			public String toString() {
				return super.toString();
			}
		}
		
		/**
		 * Holder for the placeholder row, exposing the clickable layout and message view.
		 */
		public class ViewHolderNull extends RecyclerView.ViewHolder {
			public final LinearLayout btnNull;
			public final TextView msg;
			public ViewHolderNull(View view) {
				super(view);
				btnNull=(LinearLayout) view.findViewById(R.id.list_null_outlayout);
				msg=(TextView) view.findViewById(R.id.msg);
			}

			@Override
			public String toString() {
				return super.toString();
			}
		}
	}
	
	/**
	 * Whether navLayout is currently shown; handleNav flips it after each animation, so each
	 * animation runs once per change of direction.
	 */
	private boolean fabisShow=true;
	/**
	 * Shows the nav when scrolling up or when the header is the first visible row, and hides it on
	 * a downward scroll once the last visible row is past 0. Example: dy 12, last 7, first 4 with
	 * the nav shown runs the hide animation and sets fabisShow false; a later dy of -5 runs it
	 * again and sets true.
	 */
	public void handleNav(int dy, int position,int positionTop){
		if(dy<0||positionTop==0){
			if (!fabisShow) {
				AnimaUtils.createAnimationUp11(getActivity(),navLayout, fabisShow);
				fabisShow = (fabisShow ? false : true);
			}
		}else{
			if(position!=0){
				if (dy > 0) {
					if (fabisShow) {
						AnimaUtils.createAnimationUp11(getActivity(),navLayout, fabisShow);
						fabisShow = (fabisShow ? false : true);
					}
				}
			}
		}
	}

    /**
     * Success callback of like and unlike; nothing is needed because the card was updated before
     * the request.
     */
    private void handleData() {
    }

    /**
     * Error path of like and unlike, with the same checks as handleError; each caller then rolls
     * the card back.
     */
    private void handleNetError(Throwable e) {
        e.printStackTrace();
        loadingData(false);
        if (getActivity() != null & getUserVisibleHint()) {
            Toast.makeText(getActivity(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the step popup anchored at v, configured with the same arguments on either tab. Items
     * act on the card at position in the active list: copy puts its content on the clipboard
     * labelled "comment", save and share open StepShareCardA with false or true, and report calls
     * ErrorHelper.reportBad; each also sends a code from 7 to 10 to umengClickListener.
     */
    private void popMenu(View v, final int position) {
		PopupMenu popup = new PopupMenu(getActivity(), v);
		popup.getMenuInflater().inflate(R.menu.pop_step_edit, popup.getMenu());
		if (tab_now == TAB_FOLLOW) {
			PopMenuUtils.setUpStepMenu(popup, false, false);
		} else if (tab_now == TAB_LIKE) {
			PopMenuUtils.setUpStepMenu(popup, false, false);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				final int id = item.getItemId();
				switch (id) {
				case R.id.menu_step_copy:
					umengClickListener
							.onUmengClick(9);
					if (tab_now == TAB_FOLLOW) {
						Util.copyTextToClipboard(getActivity(),
								"comment",
								followslist.get(position).content);
					} else if (tab_now == TAB_LIKE) {
						Util.copyTextToClipboard(getActivity(),
								"comment",
								likeslist.get(position).content);
					}
					break;
				case R.id.menu_step_save:
					umengClickListener
							.onUmengClick(8);
					if (tab_now == TAB_FOLLOW) {
						Router.toStepShareCardA(getActivity(), false, followslist.get(position),2);
					} else if (tab_now == TAB_LIKE) {
						Router.toStepShareCardA(getActivity(), false, likeslist.get(position),2);
					}
					break;
				case R.id.menu_step_share:
					umengClickListener
							.onUmengClick(7);
					if (tab_now == TAB_FOLLOW) {
						Router.toStepShareCardA(getActivity(), true, followslist.get(position),2);
					} else if (tab_now == TAB_LIKE) {
						Router.toStepShareCardA(getActivity(), true, likeslist.get(position),2);
					}
					break;
				case R.id.menu_step_report:
					umengClickListener
							.onUmengClick(10);
					ErrorHelper.reportBad(getActivity());
					break;
				default:
					break;
				}
				// Returning true marks every menu click as handled, including ids with no case.
				return true;
			}
		});
		popup.show();
	}
}
