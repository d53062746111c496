/*
 * Shows one progress step, with its author header, optional picture and text, above a paged list
 * of comments, plus an input box for posting a new comment. All loading goes through initData. A
 * refresh (page 0) fills the header and replaces the comment list, while scrolling to the end
 * requests the next page and appends to it. The fields _processList, page, dataloading and
 * datanomore are shared by the scroll listener, the swipe refresh and the network callbacks.
 * Posting or deleting a comment leads to result code 42 when the screen closes, and replying
 * through another screen that returns code 50 triggers a reload.
 */
package so.nian.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import so.nian.api.Api;
import so.nian.util.AppBarUtil;
import so.nian.util.BitmapLoaderInActivity;
import so.nian.util.Util;
import so.nian.util.ViewHolder;

public class ProcessActivity extends WrapperActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private Myadapter _adapterProcess;
    private ListView _listProcess;
    private ImageView headImage, contentImage;
    private TextView nick, date, process;
    /**
     * Set once a comment is posted on this screen, so the caller is told its comments changed.
     */
    private boolean commentSuccess=false;
    private Intent responseIntent;
    private EditText edit;
    private Button msgCommit;
    private String dream, img, sid, headUid, imgWidth, imgHeight;
    /**
     * transformationr rounds the step picture's corners with a 0 dp radius, and transformationc
     * crops avatars to a circle; both draw on Glide's shared bitmap pool.
     */
    private Transformation<Bitmap> transformationr, transformationc;
    private SwipeRefreshLayout swipeLayout;
    private ArrayList<Comment> _processList;
    private RelativeLayout contentImageDefaultLayout;
    /**
     * srceenWidth is the default display width in pixels, and imagePadding (32 dp in pixels) is
     * taken off it to size the step picture.
     */
    private int srceenWidth,imagePadding;
    /**
     * True when the logged-in user wrote this step; it makes every comment's popup use the owner
     * menu, which has delete.
     */
    private boolean mySelf = false;
    /**
     * Set while a page request is in flight so the scroll listener does not start another one.
     */
    private boolean dataloading=false;
    /**
     * Set once a page comes back with 14 or fewer comments; it stops onLoadMore until the next
     * refresh resets it.
     */
    private boolean datanomore=false;
    /**
     * The current comment page of this screen.
     */
    private int page=0;
    private static String[] params={"回应@nick","复制","删除","取消"};

    /**
     * Posting INITDATA here runs onRefresh later from the main message queue; it is used at
     * start-up and when the reply screen returns code 50.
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
        }
    };
    private static final int INITDATA = 0x131;


							/*--------------------------------*
     * ---------LIFE---CYCLE----------*
							 *---------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process);
        AppBarUtil.initAppBar(this, "");

        // A corner radius of 0 dp means the step picture keeps square corners.
        transformationr = new RoundedCornersTransformation(Glide.get(this).getBitmapPool(), Util.dip2px(this, 0), 0);
        transformationc = new CropCircleTransformation(Glide.get(this).getBitmapPool());
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        srceenWidth = wm.getDefaultDisplay().getWidth();
        imagePadding=Util.dip2px(this,32);

        edit = (EditText) findViewById(R.id.process_comment);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary),
                getResources().getColor(R.color.accent),
                getResources().getColor(R.color.primary),
                getResources().getColor(R.color.accent));

        msgCommit = (Button) findViewById(R.id.msgcommit);
        // Stays disabled until the text watcher sees non-empty text.
        msgCommit.setEnabled(false);
        msgCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(edit.getText().toString())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // The text goes through Util.encode before sending; the step is identified by
                    // dream plus sid.
                    Api.postDreamStepComment(ProcessActivity.this, dream, sid, Util.encode(edit.getText().toString()), new Api.Callback() {

                        @Override
                        public void onPreExecute() {
							// Making the button unclickable while the request runs prevents a
							// double post; it is made clickable again on every result, success or
							// not.
							msgCommit.setClickable(false);
                        }

                        @Override
                        public void onResult(JSONObject result) {
							msgCommit.setClickable(true);
                            if(result!=null){
                                // On success the new comment is inserted locally at index 0
                                // instead of reloading. It is built from the edit text, which must
                                // be read before the field is cleared below, and from the user's
                                // own name and uid, with "刚刚" as its time label and no id.
                                Comment bean=new Comment();
                                bean.comment=edit.getText().toString();
                                bean.time="刚刚";
                                bean.nick= Api.name(ProcessActivity.this);
                                bean.uid= Api.uid(ProcessActivity.this);
                                _processList.add(0, bean);
                                edit.setText("");
                                _adapterProcess.notifyDataSetChanged();
                                commentSuccess=true;
                            }
                        }
                    });
                }
            }
        });

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, including only spaces, enables sending.
                if (!"".equals(s.toString())) {
                    msgCommit.setEnabled(true);
                } else {
                    msgCommit.setEnabled(false);
                }
            }
        });

        // sid identifies the step and is used for loading, posting and replying.
        sid = getIntent().getStringExtra("sid");
        initList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving through the toolbar's home button reports code 42 only if a comment was
                // posted here, which matches onBackPressed.
                if(commentSuccess){
                    setResult(42);
                }
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

								/*----------------
     * ---------UI----------*
								-----------------*/

    private void initProcess() {
        // The header holds the step itself and becomes the list's header row, so it scrolls with
        // the comments.
        View headerView = View.inflate(this, R.layout.process_info, null);
        headImage = (ImageView) headerView.findViewById(R.id.process_head_image);
        LinearLayout outlayout = (LinearLayout) headerView.findViewById(R.id.outlayout);
        outlayout.setOnClickListener(this);
        nick = (TextView) headerView.findViewById(R.id.process_nick);
        date = (TextView) headerView.findViewById(R.id.process_date);

        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent personalIntent = new Intent(ProcessActivity.this, PersonalActivity.class);
                personalIntent.putExtra("uid", headUid);
                startActivity(personalIntent);
            }
        });
        nick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent personalIntent = new Intent(ProcessActivity.this, PersonalActivity.class);
                personalIntent.putExtra("uid", headUid);
                startActivity(personalIntent);
            }
        });
        contentImage = (ImageView) headerView.findViewById(R.id.process_img_content);
        contentImageDefaultLayout = (RelativeLayout) headerView.findViewById(R.id.base_list_img_content_defautl_layout);
        contentImage.setOnClickListener(this);
        process= (TextView) headerView.findViewById(R.id.txt_progress);

        // On the first call the adapter does not exist yet, because initList creates it after this
        // method. The header is therefore added before setAdapter.
        if (_adapterProcess == null) {
            _listProcess.addHeaderView(headerView);
        }
    }

    /**
     * page is the zero-based page index sent to the API; state true means a refresh that replaces
     * the list, and false means an append.
     */
    private void initData(final int page, final boolean state) {
        Api.getStep2(this, sid, "" + page, new Api.Callback() {

            @Override
            public void onPreExecute() {
                // The spinner and dataloading stay on from the request's start until its result,
                // whether or not it succeeds.
                swipeLayout.setRefreshing(true);
                dataloading=true;
            }

            @Override
            public void onResult(JSONObject result) {
                swipeLayout.setRefreshing(false);
                dataloading=false;
                // A failed append rolls page back only if no newer request has moved it. For
                // example, if page 3 fails while page is still 3, it returns to 2 and the next
                // scroll to the bottom asks for page 3 again.
                if (result == null && !state && ProcessActivity.this.page == page) {
                    ProcessActivity.this.page--;
                }
                if (result != null) {
                    try {
                        // The header is filled before the comments. A JSONException skips the rest
                        // quietly, and the adapter is still notified, so any rows already parsed
                        // appear.
                        initHeadData(result);
                        initCommentData(result);
                    } catch (JSONException e) {
                    }
                    _adapterProcess.notifyDataSetChanged();
                }

            }

            public void initCommentData(JSONObject result) throws JSONException {
                // The list is cleared only inside a successful response, so a failed refresh keeps
                // the old comments on screen.
                if(state){
                    _processList.clear();
                }
                JSONArray jsonArray = result.getJSONObject("comments").getJSONArray("items");
                // A page with 14 or fewer items is treated as the last one: 15 items allow more
                // loads, and 14 stop them.
                if (jsonArray.length() <=14 && jsonArray.length() <=14) {
                    datanomore = true;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    Comment bean = new Comment();
                    bean.comment = jsonArray.getJSONObject(i).getString("content");
                    bean.time = jsonArray.getJSONObject(i).getString("lastdate");
                    bean.nick = jsonArray.getJSONObject(i).getString("user");
                    bean.uid = jsonArray.getJSONObject(i).getString("uid");
                    bean.id = jsonArray.getJSONObject(i).getString("id");
                    _processList.add(bean);
                }
            }

            public void initHeadData(JSONObject result) {
                try {
                    JSONObject step = result.getJSONObject("step");
                    if (!TextUtils.isEmpty(step.toString())) {
                        nick.setText(step.getString("user"));
                        headUid = step.getString("uid");
                        imgWidth = step.getString("img0");
                        imgHeight = step.getString("img1");
                        // Recomputed on every load, so the owner menu follows whoever is logged
                        // in.
                        if (Api.uid(ProcessActivity.this).equals(headUid)) {
                            mySelf = true;
                        } else {
                            mySelf = false;
                        }
                        date.setText(step.getString("lastdate"));
                        dream = step.getString("dream");

                        // The avatar URL is built from the author's uid plus ".jpg"; the default
                        // head drawable shows until the image loads.
                        new BitmapLoaderInActivity(ProcessActivity.this).loadRound(
                                Util.imageUrl(step.getString("uid") + ".jpg", Util.ImageType.Head), headImage, R.drawable.nian_head_default, transformationc);
                        img = step.getString("img");
                        String imgWidth=step.getString("img0");
                        String imgHeight=step.getString("img1");
                        // The picture is sized only when both dimensions are present and the width
                        // is not "0". Its height keeps the aspect ratio in integer pixels. For
                        // example, with a 1080 px screen and 96 px padding the width is 984, and a
                        // 800x600 image gets 984*600/800 = 738 px.
                        if (!TextUtils.isEmpty(imgWidth) && !TextUtils.isEmpty(imgHeight) && !"0".equals(imgWidth)) {
                            int height=Integer.parseInt(imgHeight);
                            int width=Integer.parseInt(imgWidth);
                            int screenWidthtemp=srceenWidth-imagePadding;
                            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(screenWidthtemp,screenWidthtemp*height/width);
                            contentImageDefaultLayout.setVisibility(View.VISIBLE);
                            contentImage.setLayoutParams(params);
                            contentImage.setVisibility(View.VISIBLE);
                        } else {
                            contentImage.setImageBitmap(null);
                            contentImageDefaultLayout.setVisibility(View.GONE);
                            contentImage.setVisibility(View.GONE);
                        }
                        // Clears any earlier bitmap before the new load, so a refresh does not
                        // briefly show the previous picture.
                        contentImage.setImageBitmap(null);
                        if(!TextUtils.isEmpty(step.getString("content"))){
                            process.setVisibility(View.VISIBLE);
                            process.setText(step.getString("content"));
                        }else {
                            // This condition reduces to "img is non-empty and the width is not 0".
                            // In that case the text view is hidden because the picture stands
                            // alone. Otherwise a sign-in icon span replaces the "[签到]" text.
                            if(!TextUtils.isEmpty(img) && (TextUtils.isEmpty(img) || !"0".equals(imgWidth))){
                                process.setVisibility(View.GONE);
                            }else {
                                ImageSpan imageSpan = new ImageSpan(ProcessActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.icon_sign));
                                SpannableString spannableString = new SpannableString("[签到]");
                                spannableString.setSpan(imageSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                process.setText(spannableString);
                            }
                        }
                        // The step picture load is requested on every successful header fill,
                        // whether or not the picture view is visible.
                        new BitmapLoaderInActivity(ProcessActivity.this).loadRoundNoHolder(
                                Util.imageUrl(img, Util.ImageType.Step), contentImage, transformationr);
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    // 初始化数据
    private void initList() {
        // Sent before the list and adapter exist. Delivery through the queue makes onRefresh run
        // only after onCreate has finished creating them.
        handler.sendEmptyMessage(INITDATA);
        _listProcess = (ListView) findViewById(R.id.process_list);
        if (_listProcess != null)
            initProcess();// 实例化此view

        _processList = new ArrayList<Comment>();

        _adapterProcess = new Myadapter(this);
        _listProcess.setAdapter(_adapterProcess);

        _listProcess.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A next page is requested only when the last row is visible, nothing is loading
                // and the first visible row is not the header. A list short enough to fit on
                // screen therefore never loads more. totalItemCount includes the header row.
                if (!dataloading && firstVisibleItem != 0) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        onLoadMore();
                    }
                }
            }
        });
        hideInput(_listProcess);
    }

    private void hideInput(View v) {
        // Any touch on the list hides the keyboard; returning false lets scrolling and row clicks
        // proceed normally.
        _listProcess.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideInput(ProcessActivity.this);
                return false;
            }
        });
    }

    @Override
    public void onRefresh() {
        // initData only queues the request, so page and datanomore are reset here before its
        // result arrives; resetting datanomore lets load-more resume.
        initData(0,true);
        page=0;
        datanomore=false;
    }

    private void onLoadMore() {
        if (!datanomore) {
            // The page number goes up before the request and is rolled back if the request
            // fails.
            initData(++page,false);
        }
    }

    // 适配器
    private class Myadapter extends BaseAdapter {

        private BitmapLoaderInActivity bitmapLoader;

        public Myadapter(Context context) {
            this.bitmapLoader = new BitmapLoaderInActivity(context);
        }

        @Override
        public int getCount() {
            // The count excludes the header row; the ListView offsets positions for it.
            return _processList == null ? 0 : _processList.size();
        }

        @Override
        public Comment getItem(int position) {
            return _processList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            // Recycled rows are reused, and their child views are looked up through
            // ViewHolder.get.
            if (position >= 0 && _processList.size() > 0) {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(ProcessActivity.this);
                    convertView = inflater.inflate(R.layout.cell_list_process_comment, null);
                }
                ImageView imageHead = ViewHolder.get(convertView, R.id.comment_list_head_image);
                TextView textNick = ViewHolder.get(convertView, R.id.comment_list_nick);
                TextView textTime = ViewHolder.get(convertView, R.id.comment_list_date);
                TextView textComment = ViewHolder.get(convertView, R.id.comment_list_gossip);
                RelativeLayout outLayout = ViewHolder.get(convertView, R.id.outlayout);

                // A fresh listener per bind captures this row's position, so clicks on a recycled
                // row refer to the comment it currently shows.
                InnerButtonTagClickListener itemListener = new InnerButtonTagClickListener(position);

                Comment comment = getItem(position);
                bitmapLoader.loadRound(
                        Util.imageUrl(getItem(position).uid + ".jpg",
                                Util.ImageType.Head), imageHead, R.drawable.nian_head_default, transformationc);
                textNick.setText(comment.nick);
                textTime.setText(comment.time);
                textComment.setText(comment.comment);
                imageHead.setOnClickListener(itemListener);
                outLayout.setOnClickListener(itemListener);
                view = convertView;
            }
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Handles both the avatar and the row body, telling them apart by view id; position
         * indexes _processList.
         */
        class InnerButtonTagClickListener implements View.OnClickListener {
            int position;

            public InnerButtonTagClickListener(int postion) {
                position = postion;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.outlayout:
                        // The popup gets the owner menu when the comment was written by the
                        // logged-in user.
                        boolean isSelf = _processList.get(position).uid.equals(Api.uid(ProcessActivity.this));
                        popupResponse(v,position,isSelf);
                        break;

                    case R.id.comment_list_head_image:
                        Intent personalIntent = new Intent(ProcessActivity.this, PersonalActivity.class);
                        personalIntent.putExtra("uid", _processList.get(position).uid);
                        startActivity(personalIntent);
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The caller receives code 42 only if a comment was posted; a deletion has already set it
        // directly.
        if(commentSuccess){
            setResult(42);
        }
        super.onBackPressed();
    }

						/*--------------------------------
     * ---------Inner--------------*
							----------------------------------*/

    private static class Comment {
        public String id, img;
        public String comment, time, nick, uid;

    }

							/*----------------------------------
     * ---------UI--Listener-----------*
							*-------------------------------------*/


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 comes back from the reply screen started below, and the whole step and its
        // comments are reloaded.
        if(resultCode == 50){
            handler.sendEmptyMessage(INITDATA);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.process_head_image:
                Intent personalIntent = new Intent(ProcessActivity.this, PersonalActivity.class);
                personalIntent.putExtra("uid", headUid);
                startActivity(personalIntent);
                break;

            case R.id.process_img_content:
                // Opens the full-size picture with a scale-up animation starting from the centre
                // of the tapped view, spanning the screen width.
                Intent imgIntent = new Intent(ProcessActivity.this, PopupImageActivity.class);
                String url = Util.imageUrl(img, Util.ImageType.Step);
                imgIntent.putExtra("url", url);

                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeScaleUpAnimation(v, v.getWidth() / 2, v.getHeight() / 2, srceenWidth, v.getHeight());
                ActivityCompat.startActivity(this, imgIntent, options.toBundle());
                break;
        }
    }

    public void popupResponse(View v,final int position,final boolean isSelf) {
        // The popup is anchored to the pop_view inside the tapped row.
        PopupMenu popup = new PopupMenu(this, v.findViewById(R.id.pop_view));

        //定义菜单项
        if (mySelf||isSelf) {
            popup.getMenuInflater().inflate(R.menu.pop_process_self, popup.getMenu());
            popup.getMenu().findItem(R.id.menu_processs_self_response).setTitle("回应@" + _processList.get(position).nick);
        } else {
            popup.getMenuInflater().inflate(R.menu.pop_process, popup.getMenu());
            popup.getMenu().findItem(R.id.menu_processs_response).setTitle("回应@" + _processList.get(position).nick);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_processs_response:
					case R.id.menu_processs_self_response:
                        // Replying opens the reply screen prefilled with "@nick" and carrying sid
                        // and dream, with request code 50 so a reload can follow.
                        responseIntent = new Intent(ProcessActivity.this, ResponseTopicActivity.class);
                        responseIntent.putExtra("step", "回应进展");
                        responseIntent.putExtra("params", "@" + _processList.get(position).nick);
                        responseIntent.putExtra("sid", sid);
                        responseIntent.putExtra("dream", dream);
                        startActivityForResult(responseIntent,50);
                        break;

                    case R.id.menu_processs_copy:
						case R.id.menu_processs_self_copy:
                        String comment=_processList.get(position).comment;
                        Util.copyTextToClipboard(getApplication(), "comment", comment);
                        break;

                    case R.id.menu_processs_self_delete:
                        // Deletes by server id. On success the row is removed at the position
                        // captured when the popup opened, and code 42 is set at once; on failure a
                        // toast asks the user to retry.
                        Api.postDeleteComment(ProcessActivity.this,_processList.get(position).id, new Api.Callback() {
                            @Override
                            public void onPreExecute() {
                            }

                            @Override
                            public void onResult(JSONObject result) {
                                if(result == null){
                                    Util.showToast(ProcessActivity.this,"删除失败，再删一次试试");
                                }else{
                                    _processList.remove(position);
                                    _adapterProcess.notifyDataSetChanged();
                                    setResult(42);
                                }
                            }
                        });
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch down outside other handlers hides the keyboard if a view holds focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                Util.hideInput(ProcessActivity.this);
            }
        }
        return super.onTouchEvent(event);
    }
}
