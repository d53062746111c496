/*
 * Shows one discussion topic as a list: a header view with the opening post, followed by reply
 * rows loaded in pages, with pull-to-refresh, a sort-order toggle and reply actions. initList
 * posts a delayed INITDATA message whose handler calls onRefresh, and onRefresh and onLoadMore
 * both go through loadData, whose callback fills _topicList and notifies Myadapter. The flags
 * ORDER, orderIsChange, dataloading, datanomore and page are shared between the menu, the scroll
 * listener and the load callback, and they decide whether a response replaces or extends the list.
 * Activity results with result code 50 reset the order and reload from page 0.
 */
package so.nian.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.nian.android.R;
import so.nian.android.component.OptionsDialog;
import so.nian.api.Api;
import so.nian.util.BitmapLoaderInActivity;
import so.nian.util.Util;
import so.nian.util.ViewHolder;

public class TopicActivity extends WrapperActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    private final static int INITDATA = 0x133;
    private String   id;
    private String   uid;
    private  Intent responseIntent;
    /**
     * The first entry is overwritten with the tapped reply's nick before the row popup opens; the
     * array is not passed to any dialog here.
     */
    private String[] params = {"回应@nick","复制","标记为不合适","取消"};
    /**
     * Choices for the header's more button, shown through OptionsDialog.
     */
    private String[] more = {"标记为不合适","取消"};
    private Toolbar toolbar;
    private Myadapter _adapterTopic;
    private ListView _listTopic;
    private TextView _order;
    private boolean ORDER = false;// 排序标志，true时flow=0，false时flow=1
    private SwipeRefreshLayout swipeLayout;
    private boolean orderIsChange = false; // 判断排序是否改编，改编后注意清空数据
    /**
     * Page index of the last request; onRefresh sets it to 0 and onLoadMore pre-increments it, so
     * the first load-more asks for page 1.
     */
    private int page = 0;
    /**
     * True from onPreExecute until onResult, so the scroll listener does not start a second
     * request while one is pending.
     */
    private boolean dataloading = false;
    /**
     * Set when a response holds fewer than 29 items; onLoadMore then stops requesting until the
     * next onRefresh clears it.
     */
    private boolean datanomore = false;
    private ArrayList<Comment> _topicList;
    private CropCircleTransformation cropCircleTransformation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topica);
        id = getIntent().getStringExtra("id");
        swipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary),getResources().getColor(R.color.accent),
                getResources().getColor(R.color.primary),getResources().getColor(R.color.accent));
        // One circle-crop transformation shared by the header avatar and every row avatar, built
        // on Glide's bitmap pool.
        cropCircleTransformation = new CropCircleTransformation(Glide.get(this).getBitmapPool());
        // The toolbar is set up before initList so the action bar exists when the menu is
        // inflated.
        initToolBar();
        initList();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.topic, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_submit:
                // Request code 50 is passed here, but onActivityResult reacts to result code 50
                // and does not check the request code.
                responseIntent = new Intent(this,ResponseTopicActivity.class);
                responseIntent.putExtra("id",id);
                startActivityForResult(responseIntent,50);
                return true;
            case R.id.menu_sort:
                // Flipping ORDER switches the flow parameter between "0" and "1"; the title shows
                // the order the next tap would switch to.
                if (ORDER) {
                    item.setTitle("正序阅读");
                    ORDER = false;
                } else {
                    item.setTitle("倒序阅读");
                    ORDER = true;
                }
                // orderIsChange makes the next response clear the old rows, and page 0 restarts
                // paging in the new order.
                orderIsChange = true;
                page = 0;
                // There is no return in this case, so control falls through to
                // super.onOptionsItemSelected.
                onRefresh();
        }
        return super.onOptionsItemSelected(item);
    }
    private void initList()
    {
        // The first load is deferred 500 ms through the handler; its INITDATA case calls
        // onRefresh.
        handler.sendEmptyMessageDelayed(INITDATA, 500);    //第二个参数为延迟执行时间
        _listTopic = (ListView) findViewById(R.id.pullableListView);
        if (null != _listTopic) {
            // initTopic runs while _adapterTopic is still null, so its null check adds the header
            // before setAdapter is called below.
            initTopic();
        }
        _topicList = new ArrayList<Comment>();
        _adapterTopic = new Myadapter(this);
        _listTopic.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Loads more only when the last row is visible and the first visible item is not
                // 0; with just the header shown (first 0, visible 1, total 1) nothing is
                // requested.
                if (!dataloading && (firstVisibleItem != 0) && (firstVisibleItem + visibleItemCount) == totalItemCount) {
                    onLoadMore();
                }
            }
        });
        _listTopic.setAdapter(_adapterTopic);
    }
    /**
     * state true means a refresh that replaces the list; false appends the page to the rows
     * already shown.
     */
    private void loadData(final int page,String flow,final boolean state)
    {
        Api.getBBSComment(this, page + "", flow, getIntent().getStringExtra("id"), new Api.Callback() {
            @Override
            public void onPreExecute() {
                // The spinner is shown for every request, including load-more triggered by
                // scrolling.
                swipeLayout.setRefreshing(true);
                dataloading = true;
            }

            @Override
            public void onResult(JSONObject result) {
                // The spinner and dataloading are reset even if the result is null; a null result
                // leaves the rows unchanged.
                swipeLayout.setRefreshing(false);
                dataloading = false;

                if (result != null) {
                    if (state) {
                        // Clearing happens only when the response arrives, so the old rows stay
                        // visible while a refresh is pending.
                        _topicList.clear();
                    }
                    try {
                        if (orderIsChange)
                        {
                            orderIsChange = false;
                            _topicList.clear();
                        }
                        JSONArray jsonArray = result.getJSONArray("items");
                        // A short page ends paging: with 29 or more items scrolling may request
                        // the next page, with 12 items datanomore is set.
                        if (jsonArray.length()<29&&jsonArray.length()<29)
                        {
                            datanomore = true;
                        }
                        // A JSONException partway through leaves the items parsed so far in the
                        // list, and the adapter is still notified below.
                        for (int i=0;i<jsonArray.length();i++)
                        {
                            Comment bean = new Comment();
                            bean.nick = jsonArray.getJSONObject(i).getString("user");
                            bean.comment = jsonArray.getJSONObject(i).getString("content");
                            bean.time = jsonArray.getJSONObject(i).getString("lastdate");
                            bean.uid = jsonArray.getJSONObject(i).getString("uid");
                            // headView holds the uid, from which getView builds the avatar URL as
                            // uid + ".jpg".
                            bean.headView = bean.uid;
                            _topicList.add(bean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    _adapterTopic.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onRefresh(){
        // Flow is "0" when ORDER is true and "1" otherwise; page 0 with state true replaces the
        // whole list.
        loadData(0,ORDER ? 0+"":1+"",true);
        page = 0;
        // Resetting here lets load-more resume after a refresh even if the previous order had
        // reached its last page.
        datanomore = false;// 刷新更新有还有是否更多的状态
    }
    private void onLoadMore() {
        // Once the last page is reached, scrolling to the end sends no request.
        if (!datanomore) {// 若没有更多的数据，则不再进行加载
            loadData(++page,ORDER ? 0+"":1+"",false);
        }
    }
    private void initTopic()
    {
        // The header is inflated with no parent and handed to the ListView, so it scrolls together
        // with the replies.
        View headerView = View.inflate(this, R.layout.topic_detail, null);
        ImageView headView = (ImageView) headerView.findViewById(R.id.img_headview);
        ImageView moreView = (ImageView) headerView.findViewById(R.id.img_more);
        TextView topic = (TextView)headerView.findViewById(R.id.txt_topic);
        TextView nick = (TextView)headerView.findViewById(R.id.txt_nick);
        TextView time = (TextView)headerView.findViewById(R.id.txt_time);
        TextView content = (TextView)headerView.findViewById(R.id.txt_content);
        RelativeLayout outLayout = (RelativeLayout) headerView.findViewById(R.id.outlayout);
        _order = (TextView)headerView.findViewById(R.id.txt_order);
        // Only the header's text and avatar are filled in asynchronously; the click listeners
        // below work at once.
        initHeadView(headView,topic,nick,time,content);
        headView.setOnClickListener(this);
        outLayout.setOnClickListener(this);
        moreView.setOnClickListener(this);
        _order.setOnClickListener(this);
        if (_adapterTopic == null)
            _listTopic.addHeaderView(headerView);
    }
    private void initHeadView(final ImageView headView, final TextView topic, final TextView nick, final TextView time,final TextView content)
    {

        Api.getBBSTop(this,id,new Api.Callback() {
            @Override
            public void onPreExecute() {

            }
            @Override
            public void onResult(JSONObject result) {
               if (result != null)
               {
                   try {
                       JSONObject jsonObject = result.getJSONObject("bbstop");
                       // uid is stored for the header avatar click; until this response arrives it
                       // is null and PersonalActivity receives a null extra.
                       uid = jsonObject.getString("uid");
                       new BitmapLoaderInActivity(TopicActivity.this).loadRound(Util.imageUrl(uid + ".jpg", Util.ImageType.Head), headView, R.drawable.nian_head_default,cropCircleTransformation);
                       topic.setText(jsonObject.getString("title"));
                       nick.setText(jsonObject.getString("user"));
                       time.setText(jsonObject.getString("lastdate"));
                       content.setText(jsonObject.getString("content"));
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Only the avatar and more button are handled here; taps on outLayout and _order reach
        // this method and fall through the switch.
        switch (v.getId())
        {
            case R.id.img_headview:
                Intent personalIntent = new Intent(this, PersonalActivity.class);
                personalIntent.putExtra("uid", uid);
                startActivity(personalIntent);
                break;
            case R.id.img_more:
                OptionsDialog dialogAccess = OptionsDialog.create(more);
                dialogAccess.setOnOptionListener(new OptionsDialog.OnOptiontListener() {
                    @Override
                    public void onOptionSelect(int tag) {
                        switch (tag) {
                            case 0:

                                break;
                            case 1:
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialogAccess.show(getFragmentManager(), "");
                break;
        }
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Result code 50 resets ORDER, marks the order as changed and reloads from page 0, so the
        // response list is rebuilt from the first page.
        if (resultCode == 50)
        {
            _order.setText("倒序");
            ORDER = false;
            orderIsChange = true;
            page = 0;
            onRefresh();
        }
    }
    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // The title is blank because the topic title is shown in the list header.
        ab.setTitle("");
    }
    private class Myadapter extends BaseAdapter{
        private BitmapLoaderInActivity bitmapLoader;

        public Myadapter(Context context) {
            bitmapLoader = new BitmapLoaderInActivity(context);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A row is built only while _topicList has items; convertView is reused when the
            // ListView recycles a row.
            if (position >= 0 && _topicList.size() > 0)
            {
                if (convertView == null)
                {
                    convertView = LayoutInflater.from(TopicActivity.this).inflate(R.layout.cell_list_process_comment,null);
                }
                ImageView headView = ViewHolder.get(convertView, R.id.comment_list_head_image);
                TextView nick= ViewHolder.get(convertView, R.id.comment_list_nick);
                TextView time = ViewHolder.get(convertView, R.id.comment_list_date);
                TextView comment = ViewHolder.get(convertView, R.id.comment_list_gossip);
                RelativeLayout outlayout = ViewHolder.get(convertView,R.id.outlayout);
                // A new listener per bind captures this row's position, so a recycled view acts on
                // the reply it currently shows.
                ItemListener listener = new ItemListener(position);

                Comment info = getItem(position);
                bitmapLoader.loadRound(Util.imageUrl(getItem(position).headView + ".jpg", Util.ImageType.Head), headView, R.drawable.nian_head_default,cropCircleTransformation);
                nick.setText(info.nick);
                time.setText(info.time);
                comment.setText(info.comment);
                headView.setOnClickListener(listener);
                outlayout.setOnClickListener(listener);
                view = convertView;
            }
            return view;
        }
        @Override
        public int getCount() {
            // Counts only the replies; the header view is added to the ListView and is not one of
            // these positions.
            return _topicList == null ? 0 : _topicList.size();
        }

        @Override
        public Comment getItem(int position) {
            return _topicList.get(position);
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

            int position;

            public ItemListener(int position) {
                this.position = position;
            }

            /**
             * Looks up _topicList at click time by the captured position, so it reads whatever
             * reply now sits at that index.
             */
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.outlayout:
                        // The popup's response item is retitled with the tapped reply's nick
                        // before it is shown.
                        params[0] = "回应@" + _topicList.get(position).nick;
                        // The popup is anchored to the pop_view child of the tapped row, so it
                        // opens next to that reply.
                        PopupMenu popup = new PopupMenu(TopicActivity.this, v.findViewById(R.id.pop_view));
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.pop_topic, popup.getMenu());
                        popup.getMenu().findItem(R.id.menu_topic_response).setTitle(params[0]);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.menu_topic_response:
                                        responseIntent = new Intent(TopicActivity.this, ResponseTopicActivity.class);
                                        responseIntent.putExtra("id",id);
                                        // Passes "@nick" so the reply screen can address that
                                        // user; result code 50 from it reloads the list.
                                        responseIntent.putExtra("params", "@"+_topicList.get(position).nick);
                                        startActivityForResult(responseIntent,50);
                                        break;
                                    case R.id.menu_topic_copy:
                                        String comment = _topicList.get(position).comment;
                                        // Copies the reply's text to the clipboard under the label
                                        // "comment".
                                        Util.copyTextToClipboard(getApplication(),"comment",comment);
                                        break;
                                    default:
                                        break;
                                }
                                return true;
                            }
                        });
                        popup.show();
                        break;
                    case R.id.comment_list_head_image:
                        Intent personalIntent = new Intent(TopicActivity.this, PersonalActivity.class);
                        // Opens the profile of the reply's author, not the topic author stored in
                        // uid.
                        personalIntent.putExtra("uid", _topicList.get(position).uid);
                        startActivity(personalIntent);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Created as a field initializer, so it is bound to the thread that builds the activity; it
     * only reacts to INITDATA.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what){
                case INITDATA:
                    onRefresh();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * One reply parsed from the items array; headView and uid hold the same value.
     */
    private static class Comment{
        public String nick;
        public String time;
        public String comment;
        public String headView;
        public  String uid;
    }
}
