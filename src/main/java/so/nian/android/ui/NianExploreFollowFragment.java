/*
 * Shows a scrolling feed of entries from the follow endpoint, each as a card with avatar, title,
 * text, an optional image, date, comment count and like count. Half a second after the view is
 * created, the handler calls onRefresh, which loads page 1 and replaces the list. Scrolling to the
 * bottom calls onLoadMore, which appends the next page until a page of 24 or fewer items marks the
 * end. Both paths go through loadData, whose callback fills _followList and notifies the adapter,
 * so _followList, page, dataloading and datanomore are shared by the scroll listener, the refresh
 * and the callback. Taps on card parts open other activities by row position, and the like icon
 * updates the row locally before posting to the server.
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
import android.support.v7.widget.CardView;
import android.text.Html;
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
import so.nian.util.TimeUtils;
import so.nian.util.Util;
import so.nian.util.ViewHolder;

/**
 * Feed of followed users' and notebooks' updates, paged from page 1 and refreshed by swipe.
 */
public class NianExploreFollowFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeLayout;//SwipeRefreshLayout
    private ListView _listFollow;//ListView
    private ArrayList<Holder.Info> _followList;//个人数据存放
    private Myadapter _adapterFollow;//adapter
    private LayoutInflater _layoutInflater;//layoutInflater
    /**
     * Set in onPreExecute and cleared in onResult; the scroll listener checks it so a second
     * load-more is not started while one is in flight.
     */
    private boolean dataloading = false;//数据是否正在加载
    /**
     * Per instance, and kept while the fragment's view is rebuilt.
     */
    private int page = 1;//页数
    /**
     * Display width in pixels, read once per view creation; it sizes every content image and is
     * the width of the image scale-up animation.
     */
    private int srceenWidth;//屏幕宽度
    /**
     * 48dp converted to pixels; subtracted from the screen width to get the width given to each
     * content image.
     */
    private int imagePadding;//图片的padding
    /**
     * Set when a page returns 24 items or fewer; onLoadMore then does nothing until onRefresh
     * clears it.
     */
    private boolean datanomore = false;//是否没有更多数据
    private Transformation<Bitmap> transformationr;//内容图片圆角
    private Transformation<Bitmap> transformationc;//CropCircle 圆形头像
    private LinearLayout emptylayout;//没有数据时
    private TextView emptymsg;//提示

    /**
     * Message code the handler maps to onRefresh; sent with a 500 ms delay after the view is
     * created and after a result code of 42.
     */
    private static final int INITDATA = 0x123;

    //--------------------------------------------------函数-----------------------------------------------------

    //新建Fragment
    public static NianExploreFollowFragment newInstance() {
        // Creates a new fragment on every call.
        return new NianExploreFollowFragment();
    }

    //创建View时执行
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _layoutInflater = getActivity().getLayoutInflater();
        // Rounded-corner transformation with a radius of 0 dp and no margin, used for content
        // images through Glide's bitmap pool.
        transformationr = new RoundedCornersTransformation(Glide.get(getActivity()).getBitmapPool(), Util.dip2px(getActivity(), 0), 0);
        // Crops avatar images to a circle, using Glide's bitmap pool.
        transformationc = new CropCircleTransformation(Glide.get(getActivity()).getBitmapPool());
        /**初始化view */
        View view = inflater.inflate(R.layout.fragment_nian_explore_baseview, container, false);
        /**绑定SwipRefreshlayout，设置监听和颜色*/
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary),
                getResources().getColor(R.color.accent),
                getResources().getColor(R.color.primary),
                getResources().getColor(R.color.accent));
        //----------
        emptylayout=(LinearLayout)view.findViewById(R.id.emptylayout);
        emptymsg=(TextView)view.findViewById(R.id.emptymsg);
        /**获取图片padding大小*/
        imagePadding = Util.dip2px(getActivity(), 48);
        /**获取屏幕宽度*/
        WindowManager wm = (WindowManager) this
                .getActivity().getSystemService(Context.WINDOW_SERVICE);
        srceenWidth = wm.getDefaultDisplay().getWidth();
        /**绑定 ListView*/
        _listFollow = (ListView) view.findViewById(R.id.pullableListView);
        /**ListView数据源*/
        _followList = new ArrayList<Holder.Info>();
        /**初始化Adapter*/
        _adapterFollow = new Myadapter(this);
        /**ListView监听*/
        _listFollow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Opens the notebook activity with the tapped row's dream id; with an empty list, or a
            // position equal to the list size (one past the last item), nothing is started.
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long longId) {
                /**如果没有内容，则不跳转*/
                if (_followList.size() == 0) {

                } else if (_followList.size() <= 0 ? false : _followList.size() == position ? true : false) {
                    /**越界位置不跳转*/

                } else {
                    /**否则实现跳转*/
                    Intent dpIntent = new Intent(getActivity(), DreamProcessActivity.class);
                    dpIntent.putExtra("id", _followList.get(position).id);
                    startActivity(dpIntent);
                }
            }
        });
        _listFollow.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page only when no load is running, the list is not at its top and
                // the last item is on screen; e.g. first 20, visible 5, total 25 triggers it,
                // while a first visible item of 0 never does, so a list that fits on one screen
                // does not page.
                if (!dataloading && firstVisibleItem != 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    onLoadMore();
                }
            }
        });
        /**绑定adapter*/
        _listFollow.setAdapter(_adapterFollow);
        return view;
    }

    /**
     * Created as a field, so it uses the Looper of the thread that constructs the fragment;
     * onRefresh therefore runs on that thread when the delayed message arrives.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INITDATA:
                    onRefresh();
                    break;
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defers the first load by 500 ms; the swipe spinner appears once the request starts.
        handler.sendEmptyMessageDelayed(INITDATA, 500);
    }

    //加载数据
    private void loadData(final int page, final boolean state) {
        // The page is sent as a string, and page and state are captured by the callback, so the
        // result is handled with this call's values even if the field page changes meanwhile.
        Api.getExploreFollow(getActivity(), "" + page, new Api.Callback() {
            @Override
            public void onPreExecute() {
                swipeLayout.setRefreshing(true);
                dataloading = true;
            }

            @Override
            public void onResult(JSONObject result) {
                // Spinner and loading flag are cleared on every result, including a null one.
                swipeLayout.setRefreshing(false);
                dataloading = false;
                if (result != null) {
                    // A refresh clears the old rows only once the response has arrived, so they
                    // stay visible during the request.
                    if (state) {
                        _followList.clear();
                    }
                    try {
                        JSONArray jsonArray = result.getJSONArray("items");
                        //数据不超过24组时，停止加载更多
                        if (jsonArray.length() > 24 ? false : jsonArray.length() >= 25 ? false : true) {
                            // Runs when the page has 24 items or fewer: 25 fails the test, while
                            // 24 or 0 passes, so a short page ends paging until the next refresh.
                            datanomore = true;
                        }
                        // Each field is read with getString, which throws on a missing key; the
                        // catch then ends the loop, and rows already added from this page remain.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Holder.Info bean = new Holder.Info();
                            bean.nickTxt = jsonArray.getJSONObject(i).getString("user");
                            bean.gossipTxt = jsonArray.getJSONObject(i).getString("title");
                            bean.progressTxt = jsonArray.getJSONObject(i).getString("content");
                            bean.dataTxt = jsonArray.getJSONObject(i).getString("lastdate");
                            bean.praiseTxt = jsonArray.getJSONObject(i).getString("like");
                            bean.commentTxt = jsonArray.getJSONObject(i).getString("comment");
                            bean.likeImage = jsonArray.getJSONObject(i).getString("liked");
                            bean.contentImage = jsonArray.getJSONObject(i).getString("img");
                            bean.contImgWidth = jsonArray.getJSONObject(i).getString("img0");
                            bean.contImgHeight = jsonArray.getJSONObject(i).getString("img1");
                            bean.sid = jsonArray.getJSONObject(i).getString("sid");
                            bean.uid = jsonArray.getJSONObject(i).getString("uid");
                            // The avatar is addressed by user id; getView appends .jpg to it when
                            // building the image URL.
                            bean.headImage = bean.uid;
                            // This dream value is what DreamProcessActivity and ProcessActivity
                            // receive as the "id" extra.
                            bean.id = jsonArray.getJSONObject(i).getString("dream");
                            _followList.add(bean);
                        }
                    } catch (JSONException e) {
                    }
                    // Checked only after a non-null response: an empty list after a refresh or an
                    // empty first page shows the hint text.
                    if (emptylayout != null) {
                        if (_followList.size() == 0) {
                            emptylayout.setVisibility(View.VISIBLE);
                            emptymsg.setText("这是关注页面！\n 当你关注了一些人或记本时，\n 这里会发生微妙的变化");
                        } else {
                            emptylayout.setVisibility(View.GONE);
                        }
                    }
                    _adapterFollow.notifyDataSetChanged();
                } else if (!state && NianExploreFollowFragment.this.page == page) {
                    // A null load-more result steps back the page that onLoadMore already
                    // incremented, so the next scroll asks for the same page again; the field
                    // check skips this if a refresh has since reset page, e.g. page 3 failed while
                    // page is now 1.
                    NianExploreFollowFragment.this.page = page - 1;
                }
            }
        });
    }

    //SwipeRefreshLayout.OnRefreshListener
    @Override
    public void onRefresh() {
        // loadData gets 1 directly, so calling it before the reset is fine; page is set to 1 so
        // the next load-more asks for page 2, and datanomore is cleared so paging can resume.
        loadData(1, true);
        page = 1;
        datanomore = false;
    }

    //加载更多
    private void onLoadMore() {
        if (!datanomore) {
            // Pre-increment stores the requested page in the field before the request; loadData's
            // null branch undoes it.
            loadData(++page, false);
        }
    }

    /**
     * Adapter over _followList; rows read the fragment's fields directly and load images through a
     * BitmapLoaderInFragment bound to this fragment.
     */
    private class Myadapter extends BaseAdapter {
        private BitmapLoaderInFragment bitmapLoaderInFragment;

        public Myadapter(Fragment fragment) {
            bitmapLoaderInFragment = new BitmapLoaderInFragment(fragment);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return _followList == null ? 0 : _followList.size();
        }

        @Override
        public Holder.Info getItem(int position) {
            return _followList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // With an empty list or a negative position, no row is built and null is returned.
            if (position < 0 || _followList.size() <= 0) {
                convertView = null;
            } else {
                // Reuses the recycled row when given, so the settings below overwrite those left
                // by the row it showed before.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cell_list_common, null);
                }
                ImageView headImage = ViewHolder.get(convertView, R.id.base_list_head_image),
                        contentImage = ViewHolder.get(convertView, R.id.base_list_img_content),
                        ellipsisImage = ViewHolder.get(convertView, R.id.base_list_img_ellipsis),
                        likeImage = ViewHolder.get(convertView, R.id.base_list_img_like);
                RelativeLayout contentImageDefaultLayout = ViewHolder.get(convertView, R.id.base_list_img_content_defautl_layout);
                TextView nickTxt = ViewHolder.get(convertView, R.id.base_list_nick),
                        gossipTxt = ViewHolder.get(convertView, R.id.base_list_gossip),
                        dataTxt = ViewHolder.get(convertView, R.id.base_list_date),
                        progressTxt = ViewHolder.get(convertView, R.id.base_list_progress),
                        commentTxt = ViewHolder.get(convertView, R.id.base_list_comment),
                        praiseTxt = ViewHolder.get(convertView, R.id.base_list_praise);
                CardView relativeLayout = ViewHolder.get(convertView, R.id.cardview_parent);
                //将个人头像加载到头像的holder
                bitmapLoaderInFragment.loadRound(Util.imageUrl(getItem(position).headImage + ".jpg", Util.ImageType.Head), headImage, R.drawable.nian_head_default, transformationc);
                /**获取内容图片的宽和高 防止图片出现显示错误*/
                String h = _followList.get(position).contImgHeight;
                String w = _followList.get(position).contImgWidth;
                // Height follows the reported aspect ratio: width = screen width minus padding,
                // height = width * h / w in integer math. E.g. a 1080 px screen with 144 px
                // padding gives 936, and an 800x600 image gets 936 x 702. A width of "0" is
                // skipped, avoiding a division by zero.
                if (!TextUtils.isEmpty(h) && !TextUtils.isEmpty(w))
                    if (!"0".equals(w)) {
                        int height = Integer.parseInt(h);
                        int width = Integer.parseInt(w);
                        int screenWidthtemp = srceenWidth - imagePadding;
                        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidthtemp, screenWidthtemp * height / width);
                        contentImage.setLayoutParams(params);
                    }
                /**判断内容图片是否为空*/
                if (getItem(position).contentImage == null ? true : getItem(position).contentImage.length() == 0 ? true : false) {
                    // Reached when the image name is null or empty: both the image and its
                    // placeholder layout are hidden.
                    contentImage.setImageBitmap(null);
                    contentImage.setVisibility(View.GONE);
                    contentImageDefaultLayout.setVisibility(View.GONE);
                } else {
                    // The old bitmap is cleared before the new load starts, so a recycled row does
                    // not keep showing the previous picture while it loads.
                    contentImage.setImageBitmap(null);
                    contentImage.setVisibility(View.VISIBLE);
                    contentImageDefaultLayout.setVisibility(View.VISIBLE);
                    bitmapLoaderInFragment.loadRoundNoHolder(Util.imageUrl(getItem(position).contentImage, Util.ImageType.Step), contentImage, transformationr);
                }
                nickTxt.setText(getItem(position).nickTxt);
                // fromHtml is applied twice: the first pass turns escaped entities into markup
                // text, and the second renders that markup.
                gossipTxt.setText(Html.fromHtml(Html.fromHtml(getItem(position).gossipTxt).toString()));
                dataTxt.setText(TimeUtils.time2DateMMDDSHHMMwithDay(getItem(position).dataTxt));
                if (TextUtils.isEmpty(getItem(position).progressTxt))
                    progressTxt.setVisibility(View.GONE);
                else
                    progressTxt.setVisibility(View.VISIBLE);
                // Visibility is decided the same way as just above; the text is set only when it
                // is non-empty.
                if (TextUtils.isEmpty(getItem(position).progressTxt))
                    progressTxt.setVisibility(View.GONE);
                else {
                    progressTxt.setVisibility(View.VISIBLE);
                    progressTxt.setText(Html.fromHtml(Html.fromHtml(getItem(position).progressTxt).toString()));
                }
                // Counts arrive as strings; "0" shows the label alone, and any other value is
                // appended to it.
                if ("0".equals(getItem(position).commentTxt)) {
                    commentTxt.setText("回应");
                } else {
                    commentTxt.setText("回应 " + getItem(position).commentTxt);
                }
                // A like count of "0" hides the label.
                if ("0".equals(getItem(position).praiseTxt)) {
                    praiseTxt.setVisibility(View.GONE);
                } else {
                    praiseTxt.setVisibility(View.VISIBLE);
                    praiseTxt.setText("赞 " + getItem(position).praiseTxt);
                }
                // liked is expected as "1" or "0"; any other value leaves the selected state from
                // the row's previous use.
                if ("0".equals(getItem(position).likeImage)) {
                    likeImage.setSelected(false);
                } else if ("1".equals(getItem(position).likeImage)) {
                    likeImage.setSelected(true);
                }
                // A new listener per bind holds this row's position; onClick chooses its action by
                // the clicked view's id.
                ItemListener listener = new ItemListener(position);
                progressTxt.setOnClickListener(listener);
                ellipsisImage.setOnClickListener(listener);
                likeImage.setOnClickListener(listener);
                headImage.setOnClickListener(listener);
                nickTxt.setOnClickListener(listener);
                commentTxt.setOnClickListener(listener);
                praiseTxt.setOnClickListener(listener);
                contentImage.setOnClickListener(listener);
                relativeLayout.setOnClickListener(listener);
            }
            return convertView;
        }

        class ItemListener implements View.OnClickListener {
            int position = 0;

            public ItemListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.base_list_head_image:
                    case R.id.base_list_nick:
                        //"PersonalActivity"
                        Intent personalIntent = new Intent(getActivity(), PersonalActivity.class);
                        personalIntent.putExtra("uid", _followList.get(position).uid);
                        startActivity(personalIntent);
                        break;
                    case R.id.base_list_progress:
                        //"DreamProcessActivity"
                        Intent dpIntent = new Intent(getActivity(), DreamProcessActivity.class);
                        dpIntent.putExtra("id", _followList.get(position).id);
                        startActivity(dpIntent);
                        break;
                    case R.id.base_list_img_content:
                        Intent imgIntent = new Intent(getActivity(), PopupImageActivity.class);
                        // Builds the full step-image URL and opens it with a scale-up animation
                        // that starts at the centre of the tapped image.
                        final String url = Util.imageUrl(_followList.get(position).contentImage,
                                Util.ImageType.Step);
                        imgIntent.putExtra("url", url);
                        ActivityOptionsCompat options = ActivityOptionsCompat
                                .makeScaleUpAnimation(v, v.getWidth() / 2, v.getHeight() / 2,
                                        srceenWidth, v.getHeight());
                        ActivityCompat.startActivity(getActivity(), imgIntent, options.toBundle());
                        break;
                    case R.id.base_list_praise:
                        //"LikedActivity"
                        Intent likeIntent = new Intent(getActivity(), LikedActivity.class);
                        likeIntent.putExtra("sid", _followList.get(position).sid);
                        startActivity(likeIntent);
                        break;
                    case R.id.base_list_comment:
                        //"ProcessActivity"
                        Intent pIntent = new Intent(getActivity(), ProcessActivity.class);
                        pIntent.putExtra("sid", _followList.get(position).sid);
                        pIntent.putExtra("id", _followList.get(position).id);
                        // Request code 42; onActivityResult refreshes the feed when the returned
                        // result code is 42.
                        startActivityForResult(pIntent, 42);
                        break;
                    case R.id.base_list_img_like:
                        // The toggle is local first: flag and count change and the list is redrawn
                        // before the request is sent, e.g. liked with "5" becomes unliked with
                        // "4". The unlike is posted with no callback and the like with an empty
                        // one, so the local change stays whatever the server replies.
                        if ("1".equals(_followList.get(position).likeImage)) {
                            ((ImageView) v).setSelected(false);
                            _followList.get(position).likeImage = "0";
                            _followList.get(position).praiseTxt =
                                    (Integer.parseInt(_followList.get(position).praiseTxt) - 1) + "";
                            _adapterFollow.notifyDataSetChanged();
                            Api.postLike(getActivity(), _followList.get(position).sid, "0", null);
                        } else if ("0".equals(_followList.get(position).likeImage)) {
                            ((ImageView) v).setSelected(true);
                            _followList.get(position).likeImage = "1";
                            _followList.get(position).praiseTxt =
                                    (Integer.parseInt(_followList.get(position).praiseTxt) + 1) + "";
                            _adapterFollow.notifyDataSetChanged();
                            Api.postLike(getActivity(), _followList.get(position).sid, "1", new Api.Callback() {
                                @Override
                                public void onPreExecute() {
                                }

                                @Override
                                public void onResult(JSONObject result) {
                                }
                            });
                        }
                        break;
                    // Same guards as the list's item click before opening the notebook activity.
                    case R.id.cardview_parent:
                        //"DreamProcessActivity"
                        if (_followList.size() == 0) {
                        } else if (_followList.size() <= 0 ? false : _followList.size() == position ? true : false) {
                        } else {
                            Intent intent = new Intent(getActivity(), DreamProcessActivity.class);
                            intent.putExtra("id", _followList.get(position).id);
                            startActivity(intent);
                        }
                        break;
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads from page 1 through the handler, after the same 500 ms delay as the first load.
        if (resultCode == 42) {
            handler.sendEmptyMessageDelayed(INITDATA, 500);
        }
    }
}
