/*
 * Fragment that lists tags, fetched page by page through RestClient.api().tagsFollow, with a
 * follow/unfollow toggle on each row. onViewCreated binds the views and calls initList, which
 * attaches the adapter and posts INITDATA after 500 ms; the handler turns that into onRefresh, and
 * scrolling to the end calls loadmore, and both go to loadData(getPage()). Responses come back on
 * the main thread, pass checkData, and toNotify merges them into _baseFollowList. That list is
 * shared by the adapter, the row click listeners and toNotify, and all of them touch it on the
 * main thread.
 */
package so.nian.android.main;

import android.content.Context;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.model.BaseResponse;
import so.nian.android.datareponse.TagsResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.BitmapLoaderInActivity;
import so.nian.util.ErrorHelper;
import so.nian.util.Router;
import so.nian.util.StrUtils;
import so.nian.util.ViewHolder;
import so.nian.views.fragments.BaseRefreshF;

public class TagsF extends BaseRefreshF {
    private static final String KEY_TITLE = "title";
    private ListView _listBaseFollow;
    private ArrayList<TagsResponse.Tag> _baseFollowList;
    private Myadapter _adapterBaseFollow;
    private SwipeRefreshLayout swipeLayout;
    private LinearLayout emptylayout;
    private TextView emptymsg;
    private ImageView emptyimage;
    private String uid;

    private Transformation<Bitmap> transformation;
    
    public static boolean FOLLOW_STATE = false;

    /**
     * Stores an empty string under KEY_TITLE so the arguments bundle is never null for this
     * fragment.
     */
    public static TagsF newInstance() {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, "");
        TagsF fragment = new TagsF();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain swipe_container, pullableListView and the empty-state views,
        // because onViewCreated and initList look them up by id.
        View view = inflater.inflate(R.layout.usersf, container, false);
       
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The uid is read once here and reused as the first argument of every tagsFollow request.
        uid = SharedPreferencesApi.getUID(getActivity());
        transformation = new CropCircleTransformation(Glide.get(getActivity()).getBitmapPool());
        swipeLayout=(SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Pull-to-refresh calls back into onRefresh below, which reloads through loadData.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.accent));
        emptylayout = (LinearLayout)view.findViewById(R.id.emptylayout);
        emptymsg = (TextView)view.findViewById(R.id.emptymsg);
        emptyimage = (ImageView)view.findViewById(R.id.emptyimage);
        initList(view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed with no action (returns true), so the superclass never sees
        // it; every other item is passed on.
        boolean r = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                break;
            default:
                r = super.onOptionsItemSelected(item);
                break;
        }
        return r;
    }

    private void initList(View view) {
        _listBaseFollow = (ListView) view.findViewById(R.id.pullableListView);
        // The list is created before the adapter and before the delayed load, so getCount and
        // getView never run against a missing list.
        _baseFollowList = new ArrayList<TagsResponse.Tag>();
        _adapterBaseFollow = new Myadapter(getActivity());
        _listBaseFollow.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the last item is visible
                if (canLoadMore()) {
                    // A load only starts when the last row is on screen and the list is scrolled.
                    // For example, 20 rows with 8 visible starting at 12 gives 12+8=20, so it
                    // loads. A short list with 5 rows all visible starting at 0 gives 0+5=5, but
                    // firstVisibleItem is 0, so nothing loads.
                    if (firstVisibleItem != 0 &&  firstVisibleItem + visibleItemCount ==  totalItemCount) {
                        loadmore();
                    }
                }
            }
        });
        _listBaseFollow.setAdapter(_adapterBaseFollow);
        // Starts the first load 500 ms after setup through the handler, instead of calling
        // onRefresh directly.
        handler.sendEmptyMessageDelayed(INITDATA, 500);
    }

    private boolean checkData(TagsResponse data) {
        // Stops the spinner for every response that arrives, even one the filter then drops. A
        // response whose error is not "0" never reaches toNotify, so the list stays as it was.
        swipeLayout.setRefreshing(false);
        return "0".equals(data.error);
    }

    private void toNotify(TagsResponse data,int type) {
        // Page 1 replaces the list and later pages append to it. A page with no items marks the
        // data as exhausted and leaves the list unchanged.
        if (getPage() == 1) {
            _baseFollowList.clear();
        }
        if (data.data.size() == 0) {
            setDatanomore(true);
        } else {
            _baseFollowList.addAll(data.data);
        }
            if(emptylayout!=null){
            	// When the merged list is empty, the message view replaces the swipe container.
            	// The text depends on type: loadData passes TYPE_USER_WATCH, which shows the "no
            	// follows yet" text.
            	if (_baseFollowList.size() == 0) {
					emptylayout.setVisibility(View.VISIBLE);
					swipeLayout.setVisibility(View.GONE);
                	if(type==TYPE_USER_WATCH){
                		emptymsg.setText("还没有关注...");
                    } else if(type==TYPE_WATCH_USER){
                		emptymsg.setText("还没有听众...");
                    }
				}else{
					emptylayout.setVisibility(View.GONE);
					swipeLayout.setVisibility(View.VISIBLE);
				}
            }
            
            // Called after every merge so the ListView redraws from _baseFollowList.
            _adapterBaseFollow.notifyDataSetChanged();
    }

    private void loadData(int page) {
        // The spinner is switched off again either in checkData, when a response arrives, or in
        // the error handler.
        swipeLayout.setRefreshing(true);
        // The page number is sent as a string. The network call runs on a new thread and the
        // result is delivered on the main thread, which keeps list and view changes on the UI
        // thread.
        RestClient.api().tagsFollow(uid, page+"",getUid(), getShell())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> {
                    return checkData(data);
                })
                .subscribe(data -> {
                    toNotify(data, TYPE_USER_WATCH);
                }, throwable -> {
                    swipeLayout.setRefreshing(false);
                    ErrorHelper.handle(throwable);
                });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Reloads with whatever page the base class reports after its own onRefresh has run.
        loadData(getPage());
    }

    @Override
    public void loadmore() {
        super.loadmore();
        // Same path as refresh; toNotify appends unless the page is 1.
        loadData(getPage());
    }

    class Myadapter extends BaseAdapter {

        private BitmapLoaderInActivity bitmapLoaderInActivity;

        @SuppressWarnings("deprecation")
		public Myadapter(Context context) {
            bitmapLoaderInActivity = new BitmapLoaderInActivity(context, getUid());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // With an empty list this returns null; otherwise it reuses convertView when there is
            // one and inflates cell_list_base_tags when there is not.
            if (position >= 0 && _baseFollowList.size() > 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cell_list_base_tags, null);
                }
                ImageView avatarImg = ViewHolder.get(convertView, R.id.img_headview);
                TextView nickTxt = ViewHolder.get(convertView, R.id.txt_nick);
                TextView followTxt = ViewHolder.get(convertView, R.id.txt_follow);
                RelativeLayout outLayout = ViewHolder.get(convertView,R.id.outlayout);

                // A new listener is built on each bind so that it holds the row's current
                // position.
                ItemListener itemlistener = new ItemListener(position);
                TagsResponse.Tag info = getItem(position);
                nickTxt.setText(info.tag);
                // follow "0" shows the follow label in opaque light blue (ARGB 0xff6cc5ee) with
                // the unselected background; "1" shows the followed label in white with the
                // selected background.
                if ("0".equals(info.follow)) {
                    followTxt.setText("关注");
                    followTxt.setTextColor(0xff6cc5ee);
                    followTxt.setBackgroundResource(R.drawable.follow_select);
                } else if ("1".equals(info.follow)) {
                    followTxt.setText("已关注");
                  followTxt.setTextColor(0xffffffff);
                   followTxt.setBackgroundResource(R.drawable.follow_selected);
                }
                followTxt.setOnClickListener(itemlistener);
                outLayout.setOnClickListener(itemlistener);
                view = convertView;
            }
            return view;
        }

        @Override
        public int getCount() {
            // Returns 0 while the list is null, so the ListView can query the adapter safely.
            return _baseFollowList == null ? 0 : _baseFollowList.size();
        }

        @Override
        public TagsResponse.Tag getItem(int position) {
            return _baseFollowList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        class ItemListener implements View.OnClickListener {
            /**
             * Index into _baseFollowList, fixed when the row was bound.
             */
            int position = 0;

            public ItemListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Looks the tag up by the stored position, so it reads whatever entry is at that
                // index when the click happens.
                TagsResponse.Tag tag = _baseFollowList.get(position);
                switch (v.getId()) {
                    case R.id.outlayout:
                    case R.id.img_headview:
                        // Opens search with mode argument 2 and the tag text after
                        // StrUtils.deleteHTML.
                        Router.toSearchA(getActivity(),2,StrUtils.deleteHTML(tag.tag));
                        break;
                    case R.id.txt_follow:
                    	TextView tv1 = (TextView) v;
                        // The model and the label are flipped before the request is sent, so the
                        // row shows the new state at once; a later getView redraws from the
                        // updated follow field.
                        if ("1".equals(_baseFollowList.get(position).follow)) {
                    		tag.follow = "0";
                            tv1.setText("关注");
                            tv1.setTextColor(0xff6cc5ee);
                            tv1.setBackgroundResource(R.drawable.follow_select);
                            // The static flag is set to true after an unfollow and to false after
                            // a follow.
                            TagsF.FOLLOW_STATE = true;
                            Toast.makeText(getActivity(), "已取消关注标签\n #"+tag.tag, Toast.LENGTH_SHORT).show();
                            // Errors go to ErrorHelper. The BaseResponse checkData
                            // lets only error "0" with non-null data reach toNotify(BaseResponse).
                            RestClient.api().topicTagFollow(tag.tag,"unfollow", getUid(), getShell())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .filter(data -> {
                                return checkData(data);
                            })
                            .subscribe(data -> {
                                toNotify(data);
                            }, throwable -> {
                                ErrorHelper.handle(throwable);
                            });
                        	
                        } else if ("0".equals(_baseFollowList.get(position).follow)) {
                    		 // Same change in the other direction: a tag at "0" becomes "1" and
                    		 // then a follow request is sent.
                    		 _baseFollowList.get(position).follow = "1";
                            tv1.setText("已关注");
                            tv1.setTextColor(0xffffffff);
                            tv1.setBackgroundResource(R.drawable.follow_selected);
                            TagsF.FOLLOW_STATE = false;
                            Toast.makeText(getActivity(), "已关注标签\n #"+tag.tag, Toast.LENGTH_SHORT).show();
                            RestClient.api().topicTagFollow(tag.tag,"follow", getUid(), getShell())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .filter(data -> {
                                return checkData(data);
                            })
                            .subscribe(data -> {
                                toNotify(data);
                            }, throwable -> {
                                ErrorHelper.handle(throwable);
                            });
                        } 
                        break;
                }
            }
        }

    }

    private void toNotify(BaseResponse data) {
        
    }
    
    private boolean checkData(BaseResponse data) {
        // Accepts only a non-null response whose error is "0" and whose data is non-null.
        return data != null && "0".equals(data.getError()) && data.getData() != null;
    }

    private int TYPE_USER_WATCH = 1;
    private int TYPE_WATCH_USER = 2;
    /**
     * Message code that handleMessage maps to onRefresh.
     */
    private static final int INITDATA = 307;
    /**
     * Created without a Looper argument, so it delivers on the looper of the thread that
     * constructs the fragment. Messages other than INITDATA are ignored.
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

        };

    };

}
