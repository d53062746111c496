/*
 * Shows one forum topic and its replies in a single RecyclerView. Row 0 is the topic header, row 1
 * is a two-tab bar, and the remaining rows are replies from whichever of two lists the selected
 * tab picks. After the view is built, a delayed handler message triggers onRefresh, which reloads
 * the topic through getTopic and fetches reply pages through putData. The responses arrive in
 * toNotifyTopic, toNotifyFollow and toNotifyLike on the main thread, and each ends in
 * notifyDataSetChanged. Image and dream tags in the topic text become bitmaps in the images map,
 * which is handed to the adapter's TopicAdapterHelper. Votes, deletes, paging and FAB hiding all
 * change fragment fields that the adapter reads on its next bind.
 */
package so.nian.android.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.inject.application.AppContext;
import so.nian.android.R;
import so.nian.android.adapter.TagRecyclerViewAdapter;
import so.nian.android.adapter.TopicAdapterHelper;
import so.nian.android.busEvent.TopicEditedEvent;
import so.nian.android.component.SpacesItemDecorationHorizen;
import so.nian.android.component.ViewHolderTopicReply;
import so.nian.android.model.BaseResponse;
import so.nian.android.datareponse.TopicDreamResponse;
import so.nian.android.datareponse.TopicReplyResponse;
import so.nian.android.datareponse.TopicResponse;
import so.nian.android.datareponse.TopicsResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.AnimaUtils;
import so.nian.util.AppUtils;
import so.nian.util.BitmapEffect;
import so.nian.util.BitmapLoaderInFragment;
import so.nian.util.ErrorHelper;
import so.nian.util.FileUtils;
import so.nian.util.PermissionUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.SelfCheck;
import so.nian.util.StrUtils;
import so.nian.util.URLUtils;
import so.nian.util.Util;
import so.nian.views.fragments.BaseRefreshF;

public class TopicReplyF extends BaseRefreshF{

    private RecyclerView recyclerView;
    private SimpleStringRecyclerViewAdapter adapter;
    private LinearLayoutManager mLayoutManager;
    private RelativeLayout navLayout;
    private TabLayout tabLayout;

    private static final int TAB_FOLLOW = 1;
    private static final int TAB_LIKE = 2;
    private static final int TAB_NULL = 4;
    /**
     * Selects which reply list the adapter shows; tabNavNow position 0 maps to TAB_FOLLOW and
     * position 1 to TAB_LIKE.
     */
    private int tab_now = TAB_FOLLOW;

    /**
     * followPage starts at this value; onRefresh sets it back to 1 and loadmore pre-increments it,
     * so the second request asks for page 2.
     */
    private static final int PER_PAGER_FOLOOW = 1;
    /**
     * followDataloading is true while a follow-list page request is in flight and blocks
     * followCanLoadMore; followDatanomore is set once an empty page arrives and cleared by
     * onRefresh.
     */
    private boolean followDataloading = false;
    private boolean followDatanomore = false;
    private int followPage = PER_PAGER_FOLOOW;

    private static final int PER_PAGER_LIKE = 1;
    /**
     * Same roles as the follow flags, for likeslist and the second tab.
     */
    private boolean likeDataloading = false;
    private boolean likeDatanomore = false;
    private int likePage = PER_PAGER_LIKE;

    private static final int PER_PAGER_HOT = 100;
    private boolean hotDataloading = false;
    private boolean hotDatanomore = false;
    private int hotPage = 1;

    private static final int TYPE_HEAD = 0;
    /**
     * Kept distinct from TYPE_HEAD (0), TAB_FOLLOW (1) and TAB_LIKE (2), because getItemViewType
     * returns the tab constants directly as the view type of reply rows.
     */
    private static final int TYPE_NAV = 3;

    private int recyclerViewDy = 0;//RecyclerView累计的纵向滑动距离
    TopicsResponse.Topic topic = new TopicsResponse.Topic();

    private BroadcastReceiver doubleClickReceiver;
    private FloatingActionButton fab;
    /**
     * Tracks whether the FAB is currently shown; handleFab flips it after each animation so only
     * changes of direction animate, and handleNav reads and flips the same flag.
     */
    private boolean fabisShow = true;
    /**
     * Index of the selected tab, kept so the list's own tab row can reselect the same tab whenever
     * its row is rebound.
     */
    private int tabNavNow = 0;

    private int maxHeight;
    private int srceenWidth;
    private int topImageWidth;

    /**
     * Keyed by the full tag text found in the topic content, such as a whole image tag; a key maps
     * to null until its bitmap is ready. The same map object is passed to TopicAdapterHelper in
     * the adapter constructor.
     */
    private HashMap<String, Bitmap> images = new HashMap<>();
    /**
     * Both are compiled in initData; mapContent uses them to find tags in the topic, and the
     * adapter's replace method uses them to mask tags in reply text.
     */
    private Pattern patternImage;
    private Pattern patternDream;

    private Canvas canvas;
    private Paint paint;
    private int Color_Gray = 0xffe6e6e6;
    /**
     * Pixel geometry for the dream card drawn in toNotifyDream, computed once in initCanvas from
     * dp and sp values.
     */
    private int dreamlayoutW;
    private int dreamlayoutH;
    private int dreamlayoutHdiff;
    private int imageW;
    private int imageL;
    private int imageT;
    private int imageR;
    private int imageB;
    private int greyL;
    private int greyT;
    private int greyR;
    private int greyB;
    private int roundPx;
    private int dreamTitleW;
    private int dreamTitleH;
    private int titlesp;
    private int stepsp;
    private int imagePadding;

    private Transformation<Bitmap> transformationr;
    /**
     * replies holds pages from topicReplyHot for the first tab, and likeslist holds pages from
     * topicReplyNew for the second. Both are created in initData and may be replaced by the first
     * page's list in the notify methods.
     */
    private List<TopicReplyResponse.TopicReply> replies;
    private List<TopicReplyResponse.TopicReply>  likeslist;


    private TagRecyclerViewAdapter tagAdapter;
    private LinearLayoutManager tagLayoutManager;
    private Paint imgPaint;
    private Paint textPaint;
    private int maxTextWidth;
    private int dimen8;

    /**
     * Spacing for the header's tag row; the header bind removes it before adding it, so repeated
     * binds do not stack the spacing.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration with the event bus here is paired with the unregister in onDestroy.
        AppContext.bus(getActivity()).register(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // topic.user_id holds the value from the launching intent until getTopic replaces topic
        // with the server copy.
        if(SelfCheck.isMine(getActivity(),topic.user_id)){
            inflater.inflate(R.menu.topic_appbar_self, menu);
        }else {
            inflater.inflate(R.menu.topic_appbar, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);//需要执行super的
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;
            case R.id.menu_topic_edit:
                Router.toForumA(this,topic,3);
                break;
            case R.id.menu_topic_delete:
                // Deletion asks for confirmation first. On a response with error "0",
                // toNotifyDelTopic posts TopicEditedEvent and closes the activity; a network error
                // only clears the loading state.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setCancelable(true)
                        .setMessage("确定要删除这个话题？")
                        .setPositiveButton("确定", (dialog, which) -> {
                            RestClient.api().deleteTopic(topic.id, SharedPreferencesApi.getUID(getActivity()),SharedPreferencesApi.getShell(getActivity()))
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .filter(data -> checkData(data))
                                    .subscribe(data -> toNotifyDelTopic(data), e -> {handleNetError(e);});
                        })
                        .setNegativeButton("取消",null);
                builder.show();
                break;
            case R.id.menu_share:
                // When AppUtils.checkSelfPermission returns true, the storage permission is
                // requested under code 101 and sharing continues in onRequestPermissionsResult;
                // otherwise shareTopic runs at once.
                if (AppUtils.checkSelfPermission(getActivity(), PermissionUtils.EXTERNAL_PERMISSIONS)) {
                    AppUtils.requestPermission(getActivity(), PermissionUtils.EXTERNAL_PERMISSIONS,101);
                }else {
                    shareTopic();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.topicreplyf,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. initData creates the lists, patterns and widths that the adapter
        // constructor in setupRecyclerView reads, and initCanvas must run before any dream bitmap
        // is drawn. The first load is posted 500 ms later through the handler.
        initData();
        initBR();
        initFAB(view);
        setupRecyclerView(view);
        initCanvas();
        handler.sendEmptyMessageDelayed(INITDATA,500);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Drops a pending initial refresh so onRefresh cannot run after the fragment is gone; the
        // receiver is then unregistered to balance initBR.
        handler.removeMessages(INITDATA);
        AppContext.bus(getActivity()).unregister(this);

        if (doubleClickReceiver != null) {
            getActivity().unregisterReceiver(doubleClickReceiver);
            doubleClickReceiver = null;
        }
        images = null;
        System.gc();

        super.onDestroy();
    }

    private static final int INITDATA = 311;
    private static final int REFRESHDATA = 312;
    /**
     * Both message codes lead to onRefresh on the main thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case INITDATA:
                    onRefresh();
                    break;
                case REFRESHDATA:
                    onRefresh();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request codes 294 and 295, the lists are refreshed only when the returned intent
        // carries newreply set to true; data must be non-null for these codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 294:
                case 295:
                    if(data.getBooleanExtra("newreply",false)){
                        onRefresh();
                    }
                    break;
            }
        }
    }

    /**
     * Used for delete responses. The TopicReplyResponse overload further down is picked instead
     * whenever the value is statically a TopicReplyResponse.
     */
    private boolean checkData(BaseResponse data) {
        return data != null && "0".equals(data.getError());
    }

    final void toNotifyDelTopic(BaseResponse data){
        Toast.makeText(getActivity(),"删除话题成功",Toast.LENGTH_SHORT).show();
        AppContext.bus(getActivity()).post(new TopicEditedEvent());
        getActivity().finish();
    }

    /**
     * Refreshes the current tab so the deleted reply leaves the list.
     */
    final void toNotifyDelTopicReply(BaseResponse data){
        Toast.makeText(getActivity(),"删除回应成功",Toast.LENGTH_SHORT).show();
        onRefresh();
    }
    /**
     * Tapping opens the reply editor with request code 2; a long press jumps the list back to the
     * header and consumes the event.
     */
    private void initFAB(View view){
        fab=(FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.toForumA(TopicReplyF.this,topic.id,SharedPreferencesApi.getUID(getActivity()),2);
            }
        });
        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(recyclerView!=null)
                    recyclerView.scrollToPosition(0);
                return true;
            }
        });
    }

    private void setupRecyclerView(View view) {
        recyclerView =(RecyclerView) view.findViewById(R.id.recyclerview);
        navLayout =(RelativeLayout) view.findViewById(R.id.cardview_parent);
        // The tab bar inside navLayout is a pinned copy of the list's own tab row; it stays hidden
        // until the header scrolls away.
        tabLayout =(TabLayout) navLayout.findViewById(R.id.tabs);
        initTabNav(tabLayout);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if("hot".equals(tab.getTag()))
                {

                }else if("new".equals(tab.getTag()))
                {

                }

                // Switching tabs only rebinds, because the first load fetched both lists.
                TopicReplyF.this.tabNavNow = tab.getPosition();
                if(adapter!=null)
                {
                    if(TopicReplyF.this.tabNavNow==0)tab_now = TAB_FOLLOW;
                    else if(TopicReplyF.this.tabNavNow==1)tab_now = TAB_LIKE;

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        navLayout.setVisibility(View.GONE);
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        // The adapter is built after initData so that its TopicAdapterHelper receives the images
        // map and the widths already set.
        adapter = new SimpleStringRecyclerViewAdapter(this,((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recyclerViewDy+=dy;
                // Once position 0 (the header) is off the top, the list's own tab row has reached
                // the top edge, so the pinned copy is shown in its place.
                if(mLayoutManager.findFirstVisibleItemPosition()>=1)
                {
                    navLayout.setVisibility(View.VISIBLE);
                }else{
                    navLayout.setVisibility(View.GONE);
                }

                // Each scroll event checks whether the end of the active list is in view; see
                // followCanLoadMore for the exact position.
                if(tab_now == TAB_FOLLOW){
                    if(followCanLoadMore())loadmore();
                }else if(tab_now == TAB_LIKE){
                    if(likeCanLoadMore())loadmore();
                }
                //向上滑动的时候，p不能为0
                handleFab(dy,mLayoutManager.findLastVisibleItemPosition());
            }
        });
        recyclerView.setAdapter(adapter);

        // Created once and reused by the header's tag row in onBindViewHolder.
        tagLayoutManager = new LinearLayoutManager(getActivity());
        tagLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    }

    @Override
    public void onRefresh() {
        if(tab_now == TAB_FOLLOW){
            followPage = 1;
            followDatanomore=false;
            replies.clear();
            putData(followPage);
        }else if(tab_now == TAB_LIKE){
            likePage = 1;
            likeDatanomore=false;
            likeslist.clear();
            putData(likePage);
        }
        getTopic();
    }

    @Override
    public void loadmore(){
        if(tab_now == TAB_FOLLOW){
            if(!followDatanomore)
                putData(++followPage);
        }else if(tab_now == TAB_LIKE){
            if(!likeDatanomore)
                putData(++likePage);
        }
    }

    private void getTopic(){
        // Runs the request on a new thread and delivers the result to toNotifyTopic on the main
        // thread; failures only clear the loading state.
        RestClient.api().topic(topic.id, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> toNotifyTopic(data), e -> {handleNetError(e);});
    }

    private void toNotifyTopic(TopicResponse data){
        // On error "0", the server topic replaces the one built from the intent, the tag adapter
        // is rebuilt for its tags, and its content is scanned for image and dream tags. A status
        // of "404" means the topic is gone, so the screen closes.
        if(data!=null&&"0".equals(data.error)){
            topic = data.data;
            tagAdapter = new TagRecyclerViewAdapter(getActivity(),topic.tags,true);
            tagAdapter.setCome4(1);
            mapContent(topic.content);
            adapter.notifyDataSetChanged();
        }else if("404".equals(data.status)){
            Toast.makeText(getActivity(),"话题已删除",Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    private void mapContent(String str){
        // Image tags look like "<image:name.png w:100 h:200>". Splitting on spaces and dropping
        // the prefix yields "name.png" for URLUtils.getTopicImage, while the whole tag text stays
        // the map key.
        if("".equals(str))return;
        Matcher matcherImage = patternImage.matcher(str);
        while (matcherImage.find()) {
            String imgUrlOrigin = str.substring(matcherImage.start(), matcherImage.end());
            String imgUrlNew  = URLUtils.getTopicImage(imgUrlOrigin.split(" ",-1)[0].replace("<image:",""));
            loadImage(imgUrlOrigin,imgUrlNew);
        }

        Matcher matcherDream = patternDream.matcher(str);
        while (matcherDream.find()) {
            String imgUrlOrigin = str.substring(matcherDream.start(), matcherDream.end());
            // For "<dream:42>", splitting on ":" gives "42>", and removing ">" leaves the id "42".
            String dreamID  = imgUrlOrigin.split(":",-1)[1].replace(">","");
            loadDream(imgUrlOrigin,dreamID);
        }
    }

    private void loadImage(String origin,String imageUrl){
        // A null entry is stored only when no bitmap exists yet, so the tag has a key while it
        // loads. Glide requests a 720 by 720 target and caches the source on disk, and the result
        // passes through BitmapEffect.mapLongBitmap before being stored.
        if(images.get(origin)==null)
            images.put(origin,null);
        Glide.with(getActivity()).load(imageUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<Bitmap>(720,720) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                        images.put(origin,BitmapEffect.mapLongBitmap(bitmap));
                        adapter.notifyDataSetChanged();
                    }
                });
    }
    private void loadDream(String origin,String dreamID){
        if(images.get(origin)==null)
            images.put(origin,null);
        // Only a dream response with error "0" reaches toNotifyDream. Errors go to ErrorHelper
        // instead of handleNetError, so the paging flags are untouched.
        RestClient.api().topicDream(dreamID, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).filter(data -> checkDream(data))
                .subscribe(data -> toNotifyDream(origin,dreamID,data), e -> ErrorHelper.handle(e));
    }
    private boolean checkDream(TopicDreamResponse data) {
        return data != null&&"0".equals(data.error);
    }
    /**
     * Loads the dream's cover, draws a card with a grey strip, the rounded cover, the title and
     * the step count, stores it under the tag text and rebinds.
     */
    private void toNotifyDream(String origin,String dreamID,TopicDreamResponse data){
        Glide.with(getActivity())
                .load(Util.imageUrl(data.data.image, Util.ImageType.Dream))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<Bitmap>(720,720) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                        bitmap = BitmapEffect.mapScale120(bitmap,getActivity());
                        // The card is topImageWidth wide (screen width minus 88 dp) and
                        // dreamlayoutH high, because dreamlayoutHdiff is 0.
                        Bitmap baseBitmap = Bitmap.createBitmap(topImageWidth,dreamlayoutH+dreamlayoutHdiff, Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(baseBitmap);

                        canvas.drawRect(greyL,greyT,greyR,greyB,paint);//绘制一个底色灰色长方形
                        // The cover is drawn with 2 dp rounded corners at (imageL, imageT), which
                        // is 12 dp in and 8 dp down.
                        canvas.drawBitmap(BitmapEffect.createRoundImage(bitmap,roundPx),imageL,imageT,paint);

                        textPaint.setTextSize(titlesp);
                        // Font metrics are read at the title size. top is negative, so drawing at
                        // dreamTitleH minus top puts the top of the title glyphs at dreamTitleH, 8
                        // dp from the card's top edge.
                        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                        textPaint.setColor(getResources().getColor(R.color.accent));
                        float widthOfAllText = textPaint.measureText(StrUtils.deleteHTML(data.data.title));// 文本总长

                        // maxTextWidth reserves 64 dp of the card width, and the title gets the
                        // rest.
                        float widthOfText = baseBitmap.getWidth() - maxTextWidth;// 本行可用宽度
                        // radio is the fraction of the title that fits. For example, 200 px
                        // available for a 400 px title of 20 characters gives 0.5, so the first 10
                        // characters are kept and "..." is added; the cut assumes characters of
                        // even width.
                        float radio = widthOfText / widthOfAllText;
                        int lengthOfAllText = StrUtils.deleteHTML(data.data.title).length();
                        // 放不下时截断标题并加省略号
                        if (radio >= 1 || lengthOfAllText - 1 < (int)(lengthOfAllText * radio)) {
                            canvas.drawText(StrUtils.deleteHTML(data.data.title), dreamTitleW, dreamTitleH - fontMetrics.top, textPaint);
                        } else {
                            canvas.drawText(StrUtils.deleteHTML(data.data.title).substring(0, (int)(lengthOfAllText * radio)) + "...", dreamTitleW, dreamTitleH - fontMetrics.top, textPaint);
                        }

                        textPaint.setTextSize(stepsp);
                        textPaint.setColor(getResources().getColor(R.color.c7));
                        // Drawn at 12 sp, with its baseline set by the title-size descent above
                        // imageB, the bottom edge of the cover. The finished card then replaces
                        // the null entry in images.
                        canvas.drawText(data.data.steps_count+" 进展", dreamTitleW, imageB-fontMetrics.descent, textPaint);

                        images.put(origin,baseBitmap);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Converts the dream card layout from dp and sp to pixels once; most positions derive from the
     * cover image box.
     */
    private void initCanvas(){
        dreamlayoutW = (int) ScreenUtils.dp2px(getActivity(), 256);
        dreamlayoutH =  (int) ScreenUtils.dp2px(getActivity(), 56);
        dreamlayoutHdiff = 0;

        imageW = (int) ScreenUtils.dp2px(getActivity(), 40);
        imageL = (int) ScreenUtils.dp2px(getActivity(), 12);
        imageT = (int) ScreenUtils.dp2px(getActivity(), 8);
        dimen8 = imageT;

        // The cover box is 40 dp square at (12, 8) dp, so it spans 12 to 52 dp across and 8 to 48
        // dp down.
        imageR = imageL+imageW;
        imageB = imageT+imageW;
        roundPx = (int) ScreenUtils.dp2px(getActivity(), 2);

        // The grey rectangle is a 4 dp wide strip at the left edge, running from 8 dp to 48 dp
        // down, level with the cover.
        greyL = 0;
        greyT = (int) ScreenUtils.dp2px(getActivity(), 8);
        greyB = dreamlayoutH - greyT;
        greyR = (int) ScreenUtils.dp2px(getActivity(), 4);

        // 40 + 4 + 8*2 + 4 gives 64 dp; the title starts at 52 + 8 = 60 dp across and 8 dp down.
        maxTextWidth=imageW+greyR+dimen8*2+greyR;
        dreamTitleW = imageR+dimen8;
        dreamTitleH = imageT;

        paint = new Paint();
        paint.setColor(Color_Gray);

        titlesp = (int) ScreenUtils.sp2px(getActivity(), 14);
        stepsp = (int) ScreenUtils.sp2px(getActivity(), 12);
        imgPaint  = new Paint();
        imgPaint.setAntiAlias(true);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    private void initData(){
        // Image tags match case-insensitively, with a name of letters, digits, dots and
        // underscores followed by w: and h: fields; dream tags take digits only.
        patternImage = Pattern.compile("<image:[a-z0-9._]* w:[0-9.]* h:[0-9.]*>", Pattern.CASE_INSENSITIVE);
        patternDream = Pattern.compile("<dream:[0-9]*>");
        // The topic starts from the launching intent's extras so the header has values before the
        // server copy arrives; vote defaults to 0 when absent.
        topic.id = getActivity().getIntent().getStringExtra("id");
        topic.title = getActivity().getIntent().getStringExtra("title");
        topic.vote = getActivity().getIntent().getIntExtra("vote",0);
        topic.dislike_count = getActivity().getIntent().getStringExtra("dislike");
        topic.like_count = getActivity().getIntent().getStringExtra("like");
        topic.answers_count = getActivity().getIntent().getStringExtra("reply");
        topic.created_at = getActivity().getIntent().getStringExtra("time");
        topic.user_id = getActivity().getIntent().getStringExtra("user_id");

        replies = new ArrayList<>();
        likeslist = new ArrayList<>();

        transformationr = new jp.wasabeef.glide.transformations.RoundedCornersTransformation(Glide.get(getActivity()).getBitmapPool(), (int) ScreenUtils.dp2px(getActivity(), 4),0);
        srceenWidth = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // topImageWidth leaves 88 dp of margin; it sizes the dream cards and is passed to
        // TopicAdapterHelper.
        topImageWidth = srceenWidth-(int) ScreenUtils.dp2px(getActivity(), 88);
        imagePadding = (int) ScreenUtils.dp2px(getActivity(), 16);

        itemDecoration = new SpacesItemDecorationHorizen((int) ScreenUtils.dp2px(getActivity(), 8));
    }

    /**
     * Requests a page for each list that is empty or belongs to the active tab. On the first load
     * both lists are empty, so the hot list and the new list are both requested with the same page
     * number. Later, only the active tab's list is requested.
     */
    private void putData(int page){
        loadingData(true);
        if(replies.size()==0||(replies.size()>0&&tab_now == TAB_FOLLOW)){
            followDataloading = true;
            RestClient.api().topicReplyHot(topic.id,"" + page,SharedPreferencesApi.getUID(getActivity()),SharedPreferencesApi.getShell(getActivity()))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(data -> checkData(data))
                    .subscribe(data -> toNotifyFollow(data), e -> {handleNetError(e);});
        }if(likeslist.size()==0||(likeslist.size()>0&&tab_now == TAB_LIKE)){
            likeDataloading = true;
            RestClient.api().topicReplyNew( topic.id,"" + page,SharedPreferencesApi.getUID(getActivity()),SharedPreferencesApi.getShell(getActivity()))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(data -> checkData(data))
                    .subscribe(data -> toNotifyLike(data), e -> {handleNetError(e);});
        }

    }

    /**
     * Any failed request clears the loading indicator and both lists' in-flight flags, so
     * scrolling can trigger paging again.
     */
    private void handleNetError(Throwable e){
        loadingData(false);
        followDataloading = false;
        likeDataloading = false;
    }
    private void handleNetErrorVote(Throwable e){
    }

    /**
     * An empty page marks the follow list as finished. The first page becomes the list itself, and
     * later pages are appended. Exceptions here are caught and only printed.
     */
    private void toNotifyFollow(TopicReplyResponse data){
        try {
            loadingData(false);
            followDataloading = false;
            if(data.data.size()<1)
                followDatanomore=true;
            if(data.data!=null){

                if(replies.size()==0){
                    replies = data.data;
                }else {
                    List<TopicReplyResponse.TopicReply> templist =  data.data;
                    replies.addAll(templist);
                }
            }

            adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same steps as toNotifyFollow, applied to likeslist with likeDataloading and likeDatanomore.
     */
    private void toNotifyLike(TopicReplyResponse data){
        try {
            loadingData(false);
            likeDataloading = false;
            if(data.data.size()<1)
                likeDatanomore=true;
            if(data.data!=null){

                if(likeslist.size()==0){
                    likeslist = data.data;
                }else {
                    List<TopicReplyResponse.TopicReply> templist =  data.data;
                    likeslist.addAll(templist);
                }
            }

            adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears both lists' flags before judging, because a response rejected here never reaches
     * toNotifyFollow or toNotifyLike, which would otherwise clear them. Only error "0" with a
     * non-null list passes.
     */
    private boolean checkData(TopicReplyResponse data) {
        loadingData(false);
        followDataloading = false;
        likeDataloading = false;
        if (data != null&&"0".equals(data.error)) {
            if (data.data != null&&data.data.size()>=0)
                return true;
        }
        return false;

    }

    /**
     * vote is 1 for up, 0 for none and -1 for down. Counts are decimal strings, so each change
     * parses, adjusts and writes them back; for example, vote -1 with like "5" and dislike "3"
     * becomes vote 1, like "6", dislike "2", and voteup is sent. The screen updates before the
     * server replies.
     */
    private void headUpClick(){
        if(topic.vote==1){
            topic.like_count = ""+(Integer.parseInt(topic.like_count)-1);
            topic.vote = 0;
            voteupCancel(topic.id);
        }else if(topic.vote==0){
            topic.vote = 1;
            topic.like_count = ""+(Integer.parseInt(topic.like_count)+1);
            voteup(topic.id);
        }else if(topic.vote == -1){
            topic.vote = 1;
            topic.like_count = ""+(Integer.parseInt(topic.like_count)+1);
            topic.dislike_count = ""+(Integer.parseInt(topic.dislike_count)-1);
            voteup(topic.id);
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Mirrors headUpClick for the down button; from vote 1 it lowers likes and raises dislikes in
     * one step.
     */
    private void headDownClick(){
        if(topic.vote == -1){
            topic.vote = 0;
            topic.dislike_count = ""+(Integer.parseInt(topic.dislike_count)-1);
            votedownCancel(topic.id);
        }else if(topic.vote==0){
            topic.vote = -1;
            topic.dislike_count = ""+(Integer.parseInt(topic.dislike_count)+1);
            votedown(topic.id);
        }else if(topic.vote==1){
            topic.vote = -1;
            topic.like_count = ""+(Integer.parseInt(topic.like_count)-1);
            topic.dislike_count = ""+(Integer.parseInt(topic.dislike_count)+1);
            votedown(topic.id);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The response is filtered and then discarded by doNull, and failures go to the empty
     * handleNetErrorVote, so the local counts changed by the caller stand whatever the outcome.
     */
    private void voteup(String id){
        RestClient.api().voteUp(id,SharedPreferencesApi.getUID(getActivity()),SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> checkBaseResponse(data))
                .subscribe(data -> doNull(), e -> {handleNetErrorVote(e);});
    }

    private void voteupCancel(String id){
        RestClient.api().voteUpDel(id,SharedPreferencesApi.getUID(getActivity()),SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> checkBaseResponse(data))
                .subscribe(data -> doNull(), e -> {handleNetErrorVote(e);});
    }
    /**
     * Sends the down vote in the same way and discards the result.
     */
    private void votedown(String id){
        RestClient.api().voteDown(id,SharedPreferencesApi.getUID(getActivity()),SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> doNull(), e -> {handleNetErrorVote(e);});
    }
    private void votedownCancel(String id){
        RestClient.api().voteDownDel(id,SharedPreferencesApi.getUID(getActivity()),SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> doNull(), e -> {handleNetErrorVote(e);});
    }
    private void doNull(){

    }

    private boolean checkBaseResponse(BaseResponse data) {
        return data != null&&"0".equals(data.getError());
    }

    /**
     * Rows 0 and 1 are the header and the tab bar, so with 20 replies the rows run from 0 to 21.
     * This returns true when the last visible row is 20, one row before the end, and neither the
     * in-flight flag nor the end flag is set.
     */
    private boolean followCanLoadMore(){
        return !followDataloading
                && !followDatanomore
                && mLayoutManager.findLastVisibleItemPosition() == (replies.size());

    }
    /**
     * Same rule as followCanLoadMore, applied to likeslist.
     */
    private boolean likeCanLoadMore(){
        return !likeDataloading
                && !likeDatanomore
                && mLayoutManager.findLastVisibleItemPosition() == (likeslist.size());

    }
    private boolean hotCanLoadMore(){
        return !hotDataloading
                && !hotDatanomore;

    }
    /**
     * Binds the header, the tab row and the reply rows from the fragment's fields. It holds no
     * list of its own, so every change to replies, likeslist, topic or tab_now needs a notify call
     * to show.
     */
    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private BitmapLoaderInFragment bitmapLoaderInFragment;
        private Transformation<Bitmap> transformationc;
        private TopicAdapterHelper helper;

        /**
         * f must be attached to an activity. The constructor also sets the fragment's
         * transformationr, and the helper receives the images map and the widths from the
         * fragment.
         */
        public SimpleStringRecyclerViewAdapter(Fragment f,int width) {
            bitmapLoaderInFragment = new BitmapLoaderInFragment(f,getUid());
            transformationc = new CropCircleTransformation(Glide.get(f.getActivity()).getBitmapPool());
            transformationr = new jp.wasabeef.glide.transformations.RoundedCornersTransformation(Glide.get(f.getActivity()).getBitmapPool(), (int) ScreenUtils.dp2px(f.getActivity(), 4),0);
            helper = new TopicAdapterHelper(getActivity(),images,topImageWidth,srceenWidth);
        }

        public class ViewHolderNav extends RecyclerView.ViewHolder{
            public final TabLayout tabs;
            public ViewHolderNav(View view) {
                super(view);
                tabs = (TabLayout) view.findViewById(R.id.tabs);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
        public class ViewHolderHead extends RecyclerView.ViewHolder{
            public final TextView title;
            public final TextView time;
            public final TextView reply;
            public final Button down;
            public final Button up;
            public final TextView username;
            public final TextView content;
            public final RadioGroup tabs;

            public final RecyclerView tagsRecycler;
            public ViewHolderHead(View view) {
                super(view);
                up = (Button)view.findViewById(R.id.up);
                down = (Button) view.findViewById(R.id.down);
                tabs = (RadioGroup) view.findViewById(R.id.discovertabs);
                tagsRecycler = (RecyclerView) view.findViewById(R.id.tagrecycler);
                content = (TextView) view.findViewById(R.id.content);
                title = (TextView) view.findViewById(R.id.title);
                time = (TextView) view.findViewById(R.id.time);
                reply = (TextView) view.findViewById(R.id.reply);
                username = (TextView) view.findViewById(R.id.username);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        public class ViewHolderNull extends RecyclerView.ViewHolder {

            public final LinearLayout btnNull;
            public final TextView msg;

            public ViewHolderNull(View view){
                super(view);
                btnNull = (LinearLayout) view.findViewById(R.id.list_null_outlayout);
                msg = (TextView) view.findViewById(R.id.msg);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }



        @Override
        public int getItemViewType(int position) {
            int viewtype = -1;
            if(position == 0)viewtype = TYPE_HEAD;
            else if(position == 1)viewtype = TYPE_NAV;
            else if(tab_now == TAB_FOLLOW)viewtype = TAB_FOLLOW;
            else if(tab_now == TAB_LIKE)viewtype = TAB_LIKE;

            return viewtype;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view ;
            RecyclerView.ViewHolder holder = null;
            switch(viewType){
                case TYPE_HEAD:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_topic_head, parent, false);
                    holder = new ViewHolderHead(view);
                    break;
                case TYPE_NAV:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.cell_list_tabnav, parent, false);
                    holder = new ViewHolderNav(view);
                    break;
                case TAB_FOLLOW:
                case TAB_LIKE:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.topicreplyitem, parent, false);
                    holder = new ViewHolderTopicReply(view);
                    break;
                case TAB_NULL:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.cell_list_null, parent, false);
                    holder = new ViewHolderNull(view);
                    break;
            }

            return holder;
        }


        private void setText(TextView textview,String text){
            textview.setText(StrUtils.deleteHTML(text));
        }
        private void setHeadReply(TextView textview,String text){
            // A null count shows as an empty number between the dots.
            textview.setText("· "+(text==null?"":text)+" 回应 · ");
        }
        private void setReply(TextView textview,String text){
            textview.setText(text+" 回应");
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof ViewHolderNav){
                // Tabs are added only when the row has none, so a recycled holder is not given a
                // second pair. After this block the row reselects tabNavNow on every bind, which
                // keeps it in step with the pinned bar.
                if(((ViewHolderNav) holder).tabs.getTabCount()==0)
                {
                    initTabNav(((ViewHolderNav) holder).tabs);
                    ((ViewHolderNav) holder).tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            if("hot".equals(tab.getTag()))
                            {

                            }else if("new".equals(tab.getTag()))
                            {

                            }
                            // Forwards the choice to the pinned bar, whose listener sets tabNavNow
                            // and tab_now and rebinds.
                            checkTabNav(tab.getPosition(),tabLayout);
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                }
                ((ViewHolderNav) holder).tabs.getTabAt(tabNavNow).select();
            }else if(holder instanceof ViewHolderHead){
                // The header binds only once an id is set; the row count stays zero until
                // topic.content arrives.
                if(topic.id!=null){
                    helper.setContent(((ViewHolderHead) holder).content,topic.content);
                    setText(((ViewHolderHead) holder).title, topic.title);
                    setText(((ViewHolderHead) holder).username, topic.username);
                    setHeadReply(((ViewHolderHead) holder).reply, topic.answers_count);
                    helper.setTime(((ViewHolderHead) holder).time, topic.created_at);

                    helper.setUpSelected(((ViewHolderHead) holder).up,((ViewHolderHead) holder).down,topic.vote);

                    setTag(((ViewHolderHead) holder).tagsRecycler, topic.tags);
                    helper.setVote(topic.like_count,topic.dislike_count,((ViewHolderHead) holder).up);

                    // A fresh listener is made on each bind; it holds no state and reads topic
                    // when clicked.
                    FollowItemHeadListener listener = new FollowItemHeadListener();
                    ((ViewHolderHead) holder).up.setOnClickListener(listener);
                    ((ViewHolderHead) holder).down.setOnClickListener(listener);
                    ((ViewHolderHead) holder).username.setOnClickListener(listener);

                    ((ViewHolderHead) holder).tagsRecycler.setLayoutManager(tagLayoutManager);
                    ((ViewHolderHead) holder).tagsRecycler.removeItemDecoration(itemDecoration);
                    ((ViewHolderHead) holder).tagsRecycler.addItemDecoration(itemDecoration);

                    // tagAdapter stays null until the first toNotifyTopic succeeds.
                    if (tagAdapter != null)
                    {
                        ((ViewHolderHead) holder).tagsRecycler.setAdapter(tagAdapter);
                        tagAdapter.notifyDataSetChanged();
                    }
                }
            }else {
                // Position minus 2 indexes the active list, and image and dream tags are masked in
                // the preview text.
                final TopicReplyResponse.TopicReply item = getValueAt(position);
                ((ViewHolderTopicReply) holder).content.setText(replace(item.content));

                helper.setUpSelected(((ViewHolderTopicReply) holder).up,((ViewHolderTopicReply) holder).down,item.vote);
                helper.setVote(item.like_count,item.dislike_count,((ViewHolderTopicReply) holder).up);

                setText(((ViewHolderTopicReply) holder).userName, item.username);
                setReply(((ViewHolderTopicReply) holder).reply, item.comments_count);
                helper.setTime(((ViewHolderTopicReply) holder).time, item.updated_at);

                setUserImage(((ViewHolderTopicReply) holder).userHead,item.user_id);

                // p is the list index captured at bind time; it is applied to whichever list is
                // active when the click happens.
                FollowItemListener listener = new FollowItemListener(position-2);
                ItemLongListenr longListenr = new ItemLongListenr(position-2);
                ((ViewHolderTopicReply) holder).up.setOnClickListener(listener);
                ((ViewHolderTopicReply) holder).down.setOnClickListener(listener);
                ((ViewHolderTopicReply) holder).reply.setOnClickListener(listener);
                ((ViewHolderTopicReply) holder).more.setOnClickListener(listener);
                ((ViewHolderTopicReply) holder).userHead.setOnClickListener(listener);
                ((ViewHolderTopicReply) holder).userName.setOnClickListener(listener);
                ((ViewHolderTopicReply) holder).view.setOnClickListener(listener);
                ((ViewHolderTopicReply) holder).view.setOnLongClickListener(longListenr);
            }
        }

        /**
         * Subtracts the two header rows; for a tab value other than the two lists it returns null.
         */
        public TopicReplyResponse.TopicReply getValueAt(int position) {
            if (tab_now == TAB_FOLLOW) return replies.get(position-2);
            else if (tab_now == TAB_LIKE) return likeslist.get(position-2);
            else return null;
        }

        @Override
        public int getItemCount() {
            // Count is the active tab's replies plus two header rows (topic head and tab nav).
            // While topic.content is null, before getTopic returns, no rows are counted, so
            // nothing shows until the topic arrives; with an empty list and loaded topic the count is 2.
            int size = 0;
            if (tab_now == TAB_FOLLOW) size+= replies.size();
            else if (tab_now == TAB_LIKE) size+= likeslist.size();

            if (topic.content == null) size=0;
            else  size+=2;

            return size;
        }

        /**
         * Only toggles visibility; the tag items come from tagAdapter, which is set in the header
         * bind.
         */
        private void setTag(RecyclerView tagsRecycler, ArrayList<String> tags) {
            if(tags==null||tags.size()<1){
                tagsRecycler.setVisibility(View.GONE);
            }else{
                tagsRecycler.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Image tags are replaced first, then dream tags in the result; for example, "see
         * <dream:42>" becomes "see <记本>".
         */
        private String replace(String content){
            Matcher matcherImage = patternImage.matcher(content);
            String rep = matcherImage.replaceAll("<图片>");

            matcherImage = patternDream.matcher(rep);
            rep = matcherImage.replaceAll("<记本>");
            return rep;
        }


        /**
         * The avatar URL is the user id plus ".jpg" passed through Util.imageUrl with the Head
         * type, shown round through the crop-circle transformation with the default head drawable.
         */
        private void setUserImage(ImageView imageView,String id) {
            bitmapLoaderInFragment.loadRound(Util.imageUrl(id + ".jpg", Util.ImageType.Head), imageView, so.nian.android.R.drawable.nian_head_default, transformationc);
        }

        /**
         * Dispatches a reply row's clicks by view id. up and down follow the same vote rules as
         * headUpClick and headDownClick, applied to reply t. The card opens reply detail with
         * request code 1, and the reply count opens it with code 3.
         */
        class FollowItemListener implements View.OnClickListener {
            int p;
            public FollowItemListener(int p) {
                this.p = p;
            }

            @Override
            public void onClick(View v) {
                TopicReplyResponse.TopicReply t = null;
                if(tab_now == TAB_FOLLOW) t = replies.get(p);
                else if(tab_now == TAB_LIKE) t = likeslist.get(p);
                switch (v.getId()) {
                    case R.id.cardview_parent:
                        Router.toTopicReplyDetailA(TopicReplyF.this,t,topic,1);
                        break;
                    case R.id.up:
                        if(t.vote==1){
                            t.like_count = ""+(Integer.parseInt(t.like_count)-1);
                            t.vote = 0;
                            voteupCancel(t.id);
                        }else if(t.vote==0){
                            t.vote = 1;
                            t.like_count = ""+(Integer.parseInt(t.like_count)+1);
                            voteup(t.id);
                        }else if(t.vote == -1){
                            t.vote = 1;
                            t.like_count = ""+(Integer.parseInt(t.like_count)+1);
                            t.dislike_count = ""+(Integer.parseInt(t.dislike_count)-1);
                            voteup(t.id);
                        }
                        adapter.notifyDataSetChanged();
                        break;

                    case R.id.down:
                        if(t.vote == -1){
                            t.vote = 0;
                            t.dislike_count = ""+(Integer.parseInt(t.dislike_count)-1);
                            votedownCancel(t.id);
                        }else if(t.vote==0){
                            t.vote = -1;
                            t.dislike_count = ""+(Integer.parseInt(t.dislike_count)+1);
                            votedown(t.id);
                        }else if(t.vote==1){
                            t.vote = -1;
                            t.like_count = ""+(Integer.parseInt(t.like_count)-1);
                            t.dislike_count = ""+(Integer.parseInt(t.dislike_count)+1);
                            votedown(t.id);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.username:
                    case R.id.userhead:
                        Router.toPersonA(getActivity(), t.user_id);
                        break;
                    case R.id.reply:
                        Router.toTopicReplyDetailA(TopicReplyF.this, t, topic, 3);
                        break;
                    case R.id.more:
                        popMenu(v,p);
                        break;
                }
            }
        }
        /**
         * Sends the header's vote buttons to headUpClick and headDownClick, and the name to the
         * author's profile.
         */
        class FollowItemHeadListener implements View.OnClickListener {

            public FollowItemHeadListener() {
            }
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.up:
                        headUpClick();
                        break;
                    case R.id.down:
                        headDownClick();
                        break;
                    case R.id.username:
                        Router.toPersonA(getActivity(), topic.user_id);
                        break;
                }
            }
        }
        class ItemLongListenr implements View.OnLongClickListener {
            int p;
            public ItemLongListenr(int p) {
                this.p = p;
            }

            @Override
            public boolean onLongClick(View v) {
                // Long press opens the same menu as the "more" button, anchored to it. Returning
                // true consumes the event so the click listener does not also fire.
                popMenu(v.findViewById(R.id.more),p);
                return true;
            }
        }
    }

    /**
     * Adds the two tabs in a fixed order, so position 0 is the hot list and position 1 the new
     * list. It is used for both the pinned bar and the list's own tab row.
     */
    private void initTabNav(TabLayout tabLayout) {
        tabLayout.addTab(tabLayout.newTab()
                .setText("热门")
                .setTag("hot"));
        tabLayout.addTab(tabLayout.newTab()
                .setText("最新")
                .setTag("new"));
    }

    /**
     * Selects position p only when it differs from the current selection, so listeners that call
     * back into each other stop once both bars agree.
     */
    private void checkTabNav(int p,TabLayout tabLayouttabs) {
        if(p!=tabLayouttabs.getSelectedTabPosition())
        {
            tabLayouttabs.getTabAt(p).select();
        }
    }

    /**
     * Inflates the owner's menu when the reply belongs to the current user, and the general one
     * otherwise; the listener keeps the reply's id and content. p must be a valid index in the
     * active list.
     */
    private void popMenu(View v,int p) {
        final PopupMenu popup = new PopupMenu(getActivity(), v);
        TopicReplyResponse.TopicReply t = null;
        if(tab_now == TAB_FOLLOW) t = replies.get(p);
        else if(tab_now == TAB_LIKE) t = likeslist.get(p);
        if(SelfCheck.isMine(getActivity(),t.user_id))popup.getMenuInflater().inflate(R.menu.topic_answer_self, popup.getMenu());
        else popup.getMenuInflater().inflate(R.menu.topic_answer, popup.getMenu());
        popup.setOnMenuItemClickListener(new TopicReplyF.PopMenuClickListener(v.getContext(),t.id,t.content));
        popup.show();
    }
    /**
     * Report goes to ErrorHelper.reportBad. Edit opens the editor with code 4, using a Topic that
     * carries only the reply's id and content. Delete asks for confirmation, then on error "0"
     * shows a toast and refreshes.
     */
    public class PopMenuClickListener implements PopupMenu.OnMenuItemClickListener{
        Context mContext;
        String id,content;
        PopMenuClickListener(Context mContext,String id,String content){
            this.mContext = mContext;
            this.id = id;
            this.content = content;
        }
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch(item.getItemId()){
                case R.id.menu_report:
                    ErrorHelper.reportBad(mContext);
                    break;
                case R.id.menu_topic_edit:
                    TopicsResponse.Topic j = new TopicsResponse.Topic();
                    j.id = id;
                    j.content=content;
                    Router.toForumA(TopicReplyF.this,j,4);
                    break;
                case R.id.menu_topic_delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
                    builder.setCancelable(true)
                            .setMessage("确定要删除这个回应？")
                            .setPositiveButton("确定", (dialog, which) -> {
                                RestClient.api().deleteTopicReply(id, SharedPreferencesApi.getUID(getActivity()),SharedPreferencesApi.getShell(getActivity()))
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .filter(data -> checkData(data))
                                        .subscribe(data -> toNotifyDelTopicReply(data), e -> {handleNetError(e);});
                            })
                            .setNegativeButton("取消",null);
                    builder.show();
                    break;
            }
            return true;
        }

    }

    /**
     * Follows the same direction rule as handleFab but animates navLayout; it shares fabisShow, so
     * both methods track one flag.
     */
    public void handleNav(int dy,int p) {
        if (dy < 0) {
            if (!fabisShow) {
                AnimaUtils.createAnimationUp11(getActivity(), navLayout , fabisShow);
                fabisShow=fabisShow?false:true;
            }
        } else if (p != 0 && dy > 0) {
            if (fabisShow) {
                AnimaUtils.createAnimationUp11(getActivity(), navLayout , fabisShow);
                fabisShow=fabisShow?false:true;
            }
        }
    }

    /**
     * Scrolling up (dy < 0) shows a hidden FAB, and scrolling down hides a shown one unless the
     * last visible position is 0. The current flag is passed to the animation before it flips, so
     * each call animates at most one change.
     */
    public void handleFab(int dy,int p) {
        if (dy < 0) {
            if (!fabisShow) {
                AnimaUtils.createAnimation11(getActivity(), fab , fabisShow);
                fabisShow=fabisShow?false:true;
            }
        } else if (p != 0 && dy > 0) {
            if (fabisShow) {
                AnimaUtils.createAnimation11(getActivity(), fab , fabisShow);
                fabisShow=fabisShow?false:true;
            }
        }
    }

    /**
     * Any earlier receiver is unregistered first so that rebuilding the view does not register
     * two; onDestroy removes the receiver.
     */
    private void initBR() {
        if (doubleClickReceiver != null) {
            getActivity().unregisterReceiver(doubleClickReceiver);
        }
        doubleClickReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("nian.so.android.broadcastreceiver.tabdoubleclick");
        getActivity().registerReceiver(doubleClickReceiver, intentFilter);
    }

    public class MyReceiver extends  BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a double tap reported for tab position 1 scrolls this list to the top; the
            // default of -1 ignores broadcasts without the extra.
            int tabPosition = intent.getIntExtra("tabPosition", -1);
            if (tabPosition == 1) {
                mLayoutManager.scrollToPosition(0);
            }
        }
    }

    /**
     * Saves the app icon as a picture named "念" to use as the share image. It then builds a title
     * in corner brackets, a share link from the topic id and text with dream and image tags
     * replaced, and hands them to SharesA.
     */
    private void shareTopic(){
        Bitmap bitmap= BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon);
        FileUtils.savePic(getActivity(),bitmap,"念");

        String title = "「"+topic.title+"」- 来自念";
        String imagePath = FileUtils.getImagePNGPath("念");
        String target = URLUtils.getTopicShare(topic.id);
        String text = StrUtils.replaceDreamImageTag(topic.content);

        SharesA.Sharer sharer = new SharesA.Sharer(10003, title, imagePath, target, text);
        Router.toSharesA(getActivity(),sharer);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 101 matches the request made in onOptionsItemSelected; if permission is denied, a
        // toast is shown and nothing is shared.
        if (requestCode == 101) {
            if (AppUtils.verifyPermissions(grantResults)) {
                shareTopic();
            } else {
                Toast.makeText(getActivity(), "没有给权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
