/*
 * Shows one dream's header and its paged list of steps, and lets the viewer like, follow, join,
 * quit, complete, edit, delete or share the dream, while reacting to step events posted on the app
 * bus. onCreate reads the dream id and flags from the intent, wires the views and calls onRefresh,
 * which resets paging and calls loadData; toNotify then stores the dream in listHead on page 1,
 * rebuilds the menu, cover, tag and user adapters, and appends steps to the shared list that
 * MyRecyclerViewAdapter renders below a header at position 0. Scrolling toward the end calls
 * onLoadMore, guarded by the dataloading and datanomore flags. Server calls run on a new thread
 * and deliver their results on the main thread.
 */
package so.nian.views.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.component.SpacesItemDecoration;
import so.nian.android.component.SpacesItemDecorationHorizen;
import so.nian.android.datareponse.DreamStepCardsResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ext.ExtsKt;
import so.nian.android.ext.KRouterKt;
import so.nian.android.main.SharesA;
import so.nian.android.model.AcceptInviteResponse;
import so.nian.android.model.DreamInviteOKEvent;
import so.nian.android.model.StepCommentUpdateEvent;
import so.nian.android.model.StepsCreateEvent;
import so.nian.android.model.StepsUpdateEvent;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.android.mvp.views.activities.NewDreamA;
import so.nian.android.mvp.views.adapters.UsersAdapter;
import so.nian.android.mvp.views.component.TipsPopup;
import so.nian.android.mvp.views.viewholders.ViewHolderStepCard;
import so.nian.inject.application.AppContext;
import so.nian.model.Dream;
import so.nian.model.NianPhoto;
import so.nian.model.StepCard;
import so.nian.model.local.SPrefsApi;
import so.nian.util.AnimaUtils;
import so.nian.util.AppBarUtil;
import so.nian.util.ErrorHelper;
import so.nian.util.FileUtils;
import so.nian.util.HeadUtils;
import so.nian.util.IntUtils;
import so.nian.util.LoadMoreUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.URLUtils;
import so.nian.util.UmengUtils;
import so.nian.util.UserUtils;
import so.nian.util.Util;
import so.nian.views.adapter.StepCardAdapterHelper;
import so.nian.android.adapter.TagRecyclerViewAdapter;
import so.nian.views.listeners.DreamFollowListener;
import so.nian.views.listeners.StepCardClickListener;
import so.nian.views.listeners.StepCardDeleteListener;
import so.nian.views.listeners.StepCardLikeListener;
import so.nian.views.listeners.StepCardLongListener;
import so.nian.views.viewholders.ViewHolderDreamHeader;

/**
 * Acts as its own pull-to-refresh, step delete, step like and dream follow listener, and follows
 * the app bar offset to shrink the floating cover and to toggle pull-to-refresh.
 */
public class DreamStepsA extends BaseImplActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        StepCardDeleteListener,
        StepCardLikeListener,
        DreamFollowListener,
        AppBarLayout.OnOffsetChangedListener
{

    /**
     * Values of the come4 intent extra; when the first page comes back with status 404 or 403, the
     * like menu item unfollows for 3, unlikes for 2 and quits a joined dream for 1, and initMenu
     * titles that item to match.
     */
    public static final int COME4_ACTIVITY_BASEMSG = 1;
    public static final int COME4_ACTIVITY_LIKE = 2;
    public static final int COME4_ACTIVITY_FOLLOW = 3;

    /**
     * Intent extra keys read in onCreate; the dream id itself is read under the literal key "id".
     */
    public static final String KEY_DRREAM_TITLE = "title";
    public static final String KEY_DRREAM_CUID  = "cuid";
    public static final String KEY_DRREAM_IS_MINE = "mine";

    /**
     * Values of the joined field sent by the server; the header invite button quits the dream for
     * 1 and accepts an invite for 0 or 2, and checkInvite acts only on these three values.
     */
    public static final int DREAM_JOINSTATE_NOTHING = 0;
    public static final int DREAM_JOINSTATE_JOINED = 1;
    public static final int DREAM_JOINSTATE_JOINING = 2;

    private CollapsingToolbarLayout collapsingToolbar;
    private String id;
    private boolean myDream;
    private String cuid;
    private String dreamTitle;
    private int come4;
    private LinearLayout emptylayout;
    private TextView emptymsg;
    private SimpleDraweeView dreamimage;
    private LinearLayout floatlayout;
    private ImageView cover;
    private FloatingActionButton fabInDreamSteps;
    /**
     * Toggled by the order menu item and sent to the server by loadData as "asc" when true and
     * "desc" when false.
     */
    private boolean isASC;
    private Dream listHead;
    /**
     * First entry is the width available to step photos (screen width minus 15.5dp), second is the
     * spacing between them; it is handed to StepCardAdapterHelper when the adapter is built, so it
     * must be set before setupRecyclerView runs.
     */
    private int[] multiPhotoParams;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private int recyclerViewTransY;
    private int recyclerViewTransYLimit;
    private int srceenWidth;
    private int grip;
    private RecyclerView.ItemDecoration itemDecoration;
    private ArrayList<StepCard> list;
    private AppBarLayout appbar;
    /**
     * True while floatlayout is scaled to zero, so each offset callback starts the shrink or grow
     * animation only on a change of side of the threshold.
     */
    private boolean mIsImageHidden;
    /**
     * Percentage of the app bar's total scroll range at or beyond which the floating cover is
     * hidden.
     */
    private static final int PERCENTAGE_TO_SHOW_IMAGE = 20;
    /**
     * Total scroll range of the app bar, read on the first offset callback and reused afterwards.
     */
    private int mMaxScrollSize;
    /**
     * Offset seen by the previous callback, compared with the new one to find moves to or away
     * from the fully expanded position.
     */
    private int appbarOffset;
    private LinearLayoutManager mLayoutManager;
    private LinearLayoutManager tagLayoutManager;
    private LinearLayoutManager usersLayoutManager;
    /**
     * View types of MyRecyclerViewAdapter: position 0 is the dream header and every later position
     * is a step card.
     */
    private final int TYPE_HEAD = 0;
    private final int TYPE_BODY = 1;
    private String uid;
    private TagRecyclerViewAdapter tagAdapter;
    private UsersAdapter usersAdapter;
    /**
     * Created in onResume right before the delayed SHOWTIPS message, which the handler uses to
     * show it under the toolbar.
     */
    private TipsPopup tipsPopup;

    //刷新和加载更多
    private int page = 1;
    /**
     * dataloading is true from loadData until a result or error arrives; datanomore becomes true
     * when a page returns fewer than 15 steps; either one stops canLoadMore from asking for
     * another page.
     */
    private boolean dataloading = false;
    private boolean datanomore = false;
    /**
     * Status of the latest first-page response; "404" and "403" switch the like menu item and the
     * invite button to their deleted-dream behaviour.
     */
    private String status = "";
    /**
     * Whether the FAB is currently shown, flipped by handleFab after each show or hide animation.
     */
    private boolean fabisShow = true;

    private int maxOffset;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dreamstepsa);

        //注册事件
        AppContext.bus(this).register(this);

        ExtsKt.enableSwipeBack(this);
        //intent
        final Intent intent = getIntent();
        // A missing id extra leaves this null, which the invite button checks before sending a
        // request.
        id = intent.getStringExtra("id");
        myDream = intent.getBooleanExtra(KEY_DRREAM_IS_MINE, false);
        cuid = intent.getStringExtra(KEY_DRREAM_CUID);
        dreamTitle = intent.getStringExtra(KEY_DRREAM_TITLE);
        // Defaults to 0 when absent, which matches none of the come4 branches in the menu and
        // header code.
        come4 = intent.getIntExtra("come4", 0);

        this.emptylayout = (LinearLayout) findViewById(R.id.emptylayout);
        this.emptymsg = (TextView) findViewById(R.id.emptymsg);

        //封面数据加载
        this.floatlayout = (LinearLayout) findViewById(R.id.floatlayout);
        this.dreamimage = (SimpleDraweeView) findViewById(R.id.dreamimage);
        this.cover = (ImageView) findViewById(R.id.cover);

        appbar = (AppBarLayout) findViewById(R.id.appbar);
        // Registers onOffsetChanged, which hides the cover and toggles pull-to-refresh as the bar
        // collapses.
        appbar.addOnOffsetChangedListener(this);

        AppBarUtil.initAppBar(this);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle("");

        try {
            // The dp-to-pixel conversion is wrapped so a failure only leaves the limit at 0
            // instead of stopping onCreate.
            recyclerViewTransYLimit = (int) ScreenUtils.dp2px(this, 64);

        } catch (Exception e) {
            e.printStackTrace();
        }
        fabInDreamSteps = (FloatingActionButton) findViewById(R.id.fabindreamsteps);
        // Does nothing before the first page sets listHead; a joined member opens the new-step
        // screen with the dream title and 1, anyone else with only the dream id.
        fabInDreamSteps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listHead != null) {
                    UmengUtils.click(DreamStepsA.this, "newstep_note");
                    if (listHead.joined == 1) {
                        Router.toNewStepA(DreamStepsA.this, id, dreamTitle, 1);
                    } else {
                        Router.toNewStepA(DreamStepsA.this, id);
                    }
                }
            }
        });
        // The intent flag gives a first guess; myDreamInviteState and header binding reset the FAB
        // once the dream data arrives.
        if (myDream)
            fabInDreamSteps.setVisibility(View.VISIBLE);
        // Long press scrolls the list back to the header.
        fabInDreamSteps.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                recyclerView.smoothScrollToPosition(0);
                return true;
            }
        });
        // Shared 8dp spacing for the tag and user rows in the header; binding removes it before
        // adding it so repeated binds do not stack the spacing.
        itemDecoration = new SpacesItemDecorationHorizen((int) ScreenUtils.dp2px(this, 8));

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);

        // Tints the pull-to-refresh spinner with the accent colour.
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.accent));


        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        srceenWidth = wm.getDefaultDisplay().getWidth();
        grip = getResources().getDimensionPixelOffset(R.dimen.space_size);
        // For example, on a 1080 px wide screen where 15.5dp converts to 46 px, the photo width
        // entry is 1034 and the second entry is the space_size dimension.
        multiPhotoParams = new int[]{srceenWidth - (int) ScreenUtils.dp2px(this, 15.5f), grip};

        // The same list instance is given to the adapter, so clear and addAll here are seen by the
        // adapter after each notifyDataSetChanged.
        list = new ArrayList<>();

        // Builds the adapter before onRefresh, because toNotify notifies it when the first page
        // arrives.
        setupRecyclerView();
        onRefresh();

    }

    /**
     * <br/>
     * 滑动监听
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Caches the range on the first callback; later callbacks reuse it.
        if (mMaxScrollSize == 0)
            mMaxScrollSize = appBarLayout.getTotalScrollRange();

        // For example, an offset of -60 with a range of 300 gives 60 * 100 / 300 = 20 percent,
        // which reaches the threshold and shrinks the cover.
        int currentScrollPercentage = (Math.abs(verticalOffset)) * 100
                / mMaxScrollSize;

        if (currentScrollPercentage >= PERCENTAGE_TO_SHOW_IMAGE) {
            if (!mIsImageHidden) {
                mIsImageHidden = true;
                ViewCompat.animate(floatlayout).scaleY(0).scaleX(0).start();
            }
        }

        if (currentScrollPercentage < PERCENTAGE_TO_SHOW_IMAGE) {
            if (mIsImageHidden) {
                mIsImageHidden = false;
                ViewCompat.animate(floatlayout).scaleY(1).scaleX(1).start();
            }
        }

        // Fires only when the offset moves from 0 to non-zero or back, so one broadcast is sent
        // per crossing instead of one per pixel, and pull-to-refresh is enabled only while the bar
        // is fully expanded so the pull gesture does not compete with expanding the bar.
        if((appbarOffset != 0 && verticalOffset == 0)||(verticalOffset != 0 && appbarOffset == 0)){
            Intent intent = new Intent();
            intent.putExtra("appbardelta", verticalOffset);
            intent.setAction("nian.so.android.broadcastreceiver.mainappbardelta");
            sendBroadcast(intent);
            if(verticalOffset == 0){
                swipeLayout.setEnabled(true);
            }else{
                swipeLayout.setEnabled(false);
            }
        }
        // Stored after the comparison so the next callback can detect the next crossing.
        appbarOffset = verticalOffset;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For the user's own dream the tip is shown once; the preference is saved immediately so
        // later resumes skip it.
        if(myDream && !SPrefsApi.getNewfuncMultidreamScopeSettingIsopened(this)){
            tipsPopup = new TipsPopup(this);
            // 292 equals 0x124, the SHOWTIPS code, so after half a second the handler shows the
            // popup under the toolbar.
            handler.sendEmptyMessageDelayed(292, 500);
            SPrefsApi.setNewfuncMultidreamScopeSettingIsopened(this, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the bus registration in onCreate so no more events reach this finished
        // activity.
        AppContext.bus(this).unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every item is inflated here; initMenu, checkMenu, menuInvite and header binding later
        // show, hide or retitle items once the dream has loaded.
        getMenuInflater().inflate(R.menu.dreamstep_mydream, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Passes the current dream fields to NewDreamA under request code 56; a result code of
            // 56 reloads the list in onActivityResult.
            case R.id.menu_dreamstep_edit:
                if(listHead != null) {
                    try {
                        Intent i = new Intent(this, NewDreamA.class);
                        i.putExtra("title", "编辑记本");
                        i.putExtra("id", id);
                        i.putExtra("dream", listHead.title);
                        i.putExtra("desc", listHead.content);
                        i.putExtra("img", listHead.image);
                        i.putExtra("pri", listHead.isprivate);
                        i.putExtra("permission", listHead.permission);
                        i.putStringArrayListExtra("tag", listHead.tags);

                        startActivityForResult(i, 56);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    return true;
                }
                break;
            // percent "1" marks the dream as complete; the field and menu title change before the
            // request, and the list reloads when the server answers.
            case R.id.menu_dreamstep_finish:
                if(listHead != null) {
                    if ("1".equals(listHead.percent)) {
                        listHead.percent = "0";
                        ((Toolbar) this.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_finish).setTitle("未完成记本");
                        RestClient.api().
                                dreamIncomplete(id, getUid(), getShell())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(data -> onRefresh(), e -> ErrorHelper.handle(e));
                    } else if ("0".equals(listHead.percent)) {
                        listHead.percent = "1";
                        ((Toolbar) this.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_finish).setTitle("完成记本");
                        RestClient.api().
                                dreamComplete(id, getUid(), getShell())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((data) -> onRefresh(), e -> ErrorHelper.handle(e));
                        // Confetti is played only when the dream is being marked complete.
                        showEGG();
                    }
                }else{
                    return true;
                }
                break;
            // The dialog's onClick parameter named id hides the dream id field, which is why the
            // request reads DreamStepsA.this.id.
            case R.id.menu_dreamstep_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(this,
                        R.style.AppCompatAlertDialogStyle);
                builder.setCancelable(true).setMessage("再见了，记本 #" + id)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                RestClient.api().dreamDelete(
                                        DreamStepsA.this.id, getUid(), DreamStepsA.this.getShell())
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe((data) -> {
                                            // Result 64 and the newdream broadcast tell the caller
                                            // and other screens that the dream is gone before this
                                            // screen closes.
                                            DreamStepsA.this.setResult(64);
                                            Router.sendBRwithStr(DreamStepsA.this, "", "", "nian.so.android.broadcastreceiver.newdream");
                                            DreamStepsA.this.finish();
                                        }, (e) -> ErrorHelper.handle(e));

                            }
                        }).setNegativeButton("取消", null);
                builder.show();
                break;
            case android.R.id.home:
                this.finish();
                break;
            case R.id.menu_dreamstep_bad:
                ErrorHelper.reportBad(this);
                break;

            // While the first-page status is 404 or 403 the item's meaning depends on come4, and
            // each such branch returns early so the normal like toggle below does not run.
            case R.id.menu_dreamstep_like:
                if(listHead != null) {
                    if ("404".equals(this.status) || "403".equals(status)) {
                        if (come4 == 3) {
                            RestClient.api().dreamUnfollow(listHead.id, getUid(), getShell())
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(result -> {
                                        Toast.makeText(DreamStepsA.this, "已取消关注", Toast.LENGTH_SHORT).show();
                                        ((Toolbar)DreamStepsA.this.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_like).setVisible(false);
                                    }, e -> ErrorHelper.handleWithMsg(e, DreamStepsA.this));
                            return true;
                        } else if (come4 == 2) {
                            RestClient.api().dreamUnlike(id, getUid(), getShell())
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((data) -> {
                                        Toast.makeText(DreamStepsA.this, "已取消赞", Toast.LENGTH_SHORT).show();
                                        ((Toolbar)DreamStepsA.this.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_like).setVisible(false);
                                    }, e -> ThrowableExtension.printStackTrace(e));
                            return true;
                        } else if (come4 == 1) {
                            // Only a joined member gets the quit dialog; otherwise the item does
                            // nothing.
                            if (listHead.joined == 1) {
                                quitDream();
                            }
                            return true;
                        }
                    }

                    // Updates the header locally before the request; for example isliked "1" with
                    // like "5" becomes "0" and "4", and the header total is recalculated on
                    // rebind.
                    if ("1".equals(listHead.isliked)) {
                        listHead.isliked = "0";
                        listHead.like = "" + (IntUtils.parse(listHead.like) - 1);
                        ((Toolbar) this.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_like).setTitle("赞记本");

                        RestClient.api().
                                dreamUnlike(this.id, this.getUid(), this.getShell())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(data -> Toast.makeText(this, "已取消赞", Toast.LENGTH_SHORT).show(), e -> ThrowableExtension.printStackTrace(e));
                        adapter.notifyDataSetChanged();
                    } else if ("0".equals(listHead.isliked)) {
                        listHead.isliked = "1";
                        listHead.like = "" + (IntUtils.parse(listHead.like) + 1);
                        ((Toolbar) this.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_like).setTitle("取消赞");
                        RestClient.api().
                                dreamLike(this.id, this.getUid(), this.getShell()).subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(data -> Toast.makeText(this, "已赞记本", Toast.LENGTH_SHORT).show(), e -> ThrowableExtension.printStackTrace(e));
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    return true;
                }
                break;

            // Reloads from page 1 in the new order; the scroll to the top keeps the header in view
            // while the new pages arrive.
            case R.id.menu_dreamstep_order:
                isASC = !isASC;

                onRefresh();

                Toast.makeText(this, isASC ? "倒序阅读" : "正序阅读", Toast.LENGTH_SHORT).show();
                UmengUtils.click(this, "sort");

                recyclerView.scrollToPosition(0);

                break;
            case R.id.menu_dreamstep_share:
                if(listHead != null) {
                    shareDream();
                }else{
                    return true;
                }
                break;

            case R.id.menu_dreamstep_quit:
                quitDream();
                break;
            case R.id.menu_dreamstep_invate:
                Router.toDreamInviteA(this, this.id);
                break;
        }
        // Branches that break fall through to the superclass; branches that return true, such as
        // those taken before the dream has loaded, skip it.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The coin and total strings must parse as integers; if parsing fails or data is null the
        // coin dialog is skipped but the reload still happens.
        if (resultCode == 42||resultCode == 48) {//判断是否需要显示积分对话框
            if(data != null){
                try {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = Integer.parseInt(data.getStringExtra("coin"));
                    msg.arg2 = Integer.parseInt(data.getStringExtra("totalCoin"));
                    msg.what = MSG_WHAT_SHOW_COINDIALOG;
                    // The half-second delay lets the returning screen settle before the pet or
                    // coin screen opens.
                    handler.sendMessageDelayed(msg, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 274 equals 0x112, the MSG_WHAT_LOADDATA code, so the list reloads from page 1 after
            // 200 ms.
            handler.sendEmptyMessageDelayed(274, 200);
        } else if(resultCode == 56){//判断是否需要刷新

            handler.sendEmptyMessageDelayed(274, 200);
            // Result 64 passes the edit on to this screen's caller.
            setResult(64);
        }
    }

    /**
     * <br/> 接收事件
     */
    private final int MSG_WHAT_SHOW_COINDIALOG = 0x111;
    /**
     * The handler's message codes; other methods send the literals 274 and 292, which equal 0x112
     * and 0x124.
     */
    private final int MSG_WHAT_LOADDATA = 0x112;
    private final int INITDATA = 0x123;
    private final int SHOWTIPS = 0x124;
    /**
     * Created with the activity, so delayed messages are handled on the main thread, where views
     * can be touched.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_SHOW_COINDIALOG:
                    // arg1 and arg2 carry the coins earned and the total; with more than 2 coins
                    // and not all pets owned the pet screen opens, otherwise the coin screen.
                    if(SPrefsApi.getCoin(DreamStepsA.this)>2&&!SPrefsApi.isPetisAll(DreamStepsA.this)){
                        Router.toPetA(DreamStepsA.this, msg.arg1, msg.arg2,"dream");
                    }else {
                        Router.toCoinA(DreamStepsA.this, msg.arg1, msg.arg2, "step");
                    }
                    break;
                case MSG_WHAT_LOADDATA:
                    onRefresh();
                    break;
                case INITDATA:
                    onRefresh();
                    break;
                case SHOWTIPS:

                    // Relies on tipsPopup having been created in onResume before SHOWTIPS was
                    // sent.
                    tipsPopup.showToolTip((Toolbar) DreamStepsA.this.findViewById(R.id.toolbar));
                    break;
            }

        }
    };

    /**
     * <br/>
     * 设置recylerview
     */
    private MyRecyclerViewAdapter adapter;

    /**
     * Sets up the step list and the horizontal layout managers that header binding reuses for the
     * tag and user rows.
     */
    private void setupRecyclerView() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());

        // The adapter keeps a reference to the activity's list, so the activity changes the list
        // and then notifies.
        adapter = new MyRecyclerViewAdapter(this, list);

        recyclerView.addItemDecoration(new SpacesItemDecoration((int) ScreenUtils.dp2px(this, 2)));
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Running total of vertical scroll in pixels.
                recyclerViewTransY = recyclerViewTransY + dy;
                // A positive dy means the content moved toward its end; canLoadMore then decides
                // whether the next page is needed.
                if (dy > 0) { // scroll down
                    if (canLoadMore()) onLoadMore();
                }

                // Only the user's own dream hides and shows the FAB while scrolling; the last
                // visible position lets handleFab keep it while only the header shows.
                if (myDream) handleFab(dy, mLayoutManager.findLastVisibleItemPosition());
            }
        });
        recyclerView.setAdapter(adapter);
        tagLayoutManager = new LinearLayoutManager(this);
        tagLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        usersLayoutManager = new LinearLayoutManager(this);
        usersLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    }

    /**
     * Scrolling back shows a hidden FAB; scrolling forward hides a shown one unless the last
     * visible item is the header at position 0. The animation receives the state before the flip.
     */
    public void handleFab(int dy, int position) {

        if (dy < 0) {   //向上滑动
            if (!fabisShow) {
                AnimaUtils.createAnimation11(this, fabInDreamSteps, fabisShow);
                fabisShow = !fabisShow;
            }
        } else if(position!=0&&dy>0) {
            if (fabisShow) {
                AnimaUtils.createAnimation11(this, fabInDreamSteps, fabisShow);
                fabisShow = !fabisShow;
            }
        }
    }

    /**
     * Resets paging but keeps the old rows on screen until the first-page result arrives, where
     * toNotify clears them.
     */
    @Override
    public void onRefresh() { //下拉刷新
        this.datanomore = false;
        this.page = 1;
        loadData(page);
    }

    /**
     * The page number is raised before the request; handlerError lowers it again if the request
     * fails.
     */
    private void onLoadMore() {
        if (!this.datanomore) {
            page++;
            loadData(page);
        }
    }

    //是否刷新
    public void loadingData(boolean b) {
        this.swipeLayout.setRefreshing(b);
        this.dataloading = b;
    }

    //加载数据
    private void loadData(int page) {
        loadingData(true);
        // Sends the page number as a string and the sort order chosen by isASC.
        RestClient.api().dreamSteps(this.id, page + "", isASC ? "asc" : "desc", this.getUid(), this.getShell())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((data) -> toNotify(data), (e) -> handlerError(e));
    }

    private void handlerError(Throwable e) {
        ThrowableExtension.printStackTrace(e);
        // A failed later page is asked for again on the next scroll.
        if (page > 1) {
            page--;
        }
        // Clears the loading flag so scrolling can try again.
        loadingData(false);
        Toast.makeText(DreamStepsA.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
    }

    public void toNotify(DreamStepCardsResponse data) {
        loadingData(false);

        // A missing response body closes the screen and broadcasts newdream so other screens can
        // refresh their dream lists.
        if (data == null || data.data == null) {
            fabInDreamSteps.setVisibility(View.GONE);
            Router.sendBRwithStr(this, "", "", "nian.so.android.broadcastreceiver.newdream");
            Toast.makeText(this, "无法查看该记本", Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            // A page with fewer than 15 steps is treated as the last; for example 12 steps stops
            // paging, while exactly 15 lets one more page be requested, and if that one is empty
            // it stops paging then.
            if (data.data.steps.size() < 15) {
                datanomore = true;
            }
            // On a deleted or forbidden dream the step list is replaced by a message chosen from
            // the dream's isprivate value.
            if (this.page == 1
                    && ("404".equals(data.status) || "403".equals(data.status))) {
                checkDreamView(getDreamState(data.data.dream));
            }

            if (this.page == 1) {
                // listHead and status must be set before initMenu, checkInvite and the adapters
                // below read them.
                this.listHead = data.data.dream;
                this.status = data.status;

                tagAdapter = new TagRecyclerViewAdapter(this, listHead.tags, true);
                tagAdapter.setCome4(2);

                //划归初始化操作
                list.clear();
                // Notifies right after clearing so the adapter does not keep positions for rows
                // that are gone before the new steps are added.
                adapter.notifyDataSetChanged();
                initMenu(data.status);
                checkInvite(data.status, data.data.dream.joined);

                HeadUtils.setCover(this, cover, data.data.dream.cover);

                // The users row calls back here to open the full member list, passing the current
                // joined value.
                usersAdapter = new UsersAdapter(this, listHead.total_users, this.getUid(), listHead.editors,new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        showDreamUsers(listHead.joined);
                        return null;
                    }
                });

                this.dreamimage.setImageURI(Uri.parse(Util.imageUrl(this.listHead.image, Util.ImageType.Dream)));
                this.dreamimage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDreamIMG();
                    }
                });
                // Samples colours from the dream image for the confetti in showEGG; it also finds
                // the confetti view that showEGG uses.
                initColorOfEgg();
                collapsingToolbar.setTitle(StrUtils.deleteHTML(listHead.title));
                collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.transparent));
                collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.white));

                collapsingToolbar.setCollapsedTitleTextAppearance(R.style.personal_collapsed_title);
                collapsingToolbar.setExpandedTitleTextAppearance(R.style.personal_expanded_title);
            }

            // On page 1 this fills the list just cleared; on later pages it appends after the
            // existing steps.
            list.addAll(data.data.steps);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Private and removed dreams hide the list, show an explanation, and keep only the like item
     * among these four.
     */
    private void checkDreamView(int dreamState) {
        if (dreamState == DREAM_STATE_PRIVATE) {
            recyclerView.setVisibility(View.GONE);

            emptylayout.setVisibility(View.VISIBLE);
            emptymsg.setText("你发现了\n一个私密的记本\n里面记着什么？");
            checkMenu(R.id.menu_dreamstep_share, false);
            checkMenu(R.id.menu_dreamstep_order, false);
            checkMenu(R.id.menu_dreamstep_bad, false);
            checkMenu(R.id.menu_dreamstep_like, true);

        } else if (dreamState == DREAM_STATE_REMOVE) {
            recyclerView.setVisibility(View.GONE);
            emptylayout.setVisibility(View.VISIBLE);
            emptymsg.setText("这个记本\n不见了");
            checkMenu(R.id.menu_dreamstep_share, false);
            checkMenu(R.id.menu_dreamstep_order, false);
            checkMenu(R.id.menu_dreamstep_bad, false);
            checkMenu(R.id.menu_dreamstep_like, true);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptylayout.setVisibility(View.GONE);
        }
    }

    private static final int DREAM_STATE_NORMAL = 0;
    private static final int DREAM_STATE_REMOVE = 1;
    private static final int DREAM_STATE_PRIVATE = 2;

    /**
     * isprivate "1" means private and "2" removed; any other value, including null, counts as
     * normal.
     */
    private int getDreamState(Dream dream) {
        if ("1".equals(dream.isprivate)) { //私密
            return DREAM_STATE_PRIVATE;
        } else if ("2".equals(dream.isprivate)) {
            return DREAM_STATE_REMOVE;
        }

        return DREAM_STATE_NORMAL;
    }

    /**
     * Only the known joined values update the FAB; any other value leaves it as it is.
     */
    private void checkInvite(String status, int joined) {
        switch (joined) {
            case DREAM_JOINSTATE_NOTHING:
            case DREAM_JOINSTATE_JOINED:
            case DREAM_JOINSTATE_JOINING:
                myDreamInviteState(status,joined);
                break;
        }
    }

    /**
     * 受邀加入的记本 处理
     */
    private void myDreamInviteState(String status, int joined) {
        // The checks run in order and later ones win: visible for an own dream or a joined member,
        // but hidden for a 404 or 403 status in every case.
        if (!myDream) {
            fabInDreamSteps.setVisibility(View.GONE);
        } else {
            fabInDreamSteps.setVisibility(View.VISIBLE);
        }
        //已加入
        if (joined == 1) {
            fabInDreamSteps.setVisibility(View.VISIBLE);
        }
        //删除的情况
        if ("404".equals(status) || "403".equals(status)) {
            fabInDreamSteps.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化记本  menu
     */
    private void initMenu(String status) {
        // An owned dream shows quit to a joined member, and edit, finish and delete only when the
        // logged-in user is the owner; other viewers get like and report, titled by the current
        // like state.
        int joined = listHead.joined;
        if(myDream) {
            if(joined == 1){
                checkMenu(R.id.menu_dreamstep_quit, true);
            } else if (joined == 0) {//我的记本
                if(getUid().equals(listHead.uid)) {//自己操作
                    checkMenu(R.id.menu_dreamstep_edit, true);
                    checkMenu(R.id.menu_dreamstep_finish, true);
                    checkMenu(R.id.menu_dreamstep_delete, true);
                }
            }
        }else{
            checkMenu(R.id.menu_dreamstep_like, true);
            checkMenu(R.id.menu_dreamstep_bad, true);

            if (findViewById(R.id.toolbar) != null
                    && ((Toolbar) findViewById(R.id.toolbar)).getMenu() != null
                    && ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_like)!=null) {
                ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_like).setTitle("1".equals(listHead.isliked) ? "取消赞" : "赞记本");
            }
        }



        // For deleted dreams the like item is retitled to unfollow or unlike depending on come4,
        // and for come4 1 the four items are hidden.
        if ("404".equals(status) || "403".equals(status)) {//已删除的情况

            if(come4 == 3){//我的关注
                ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_like).setTitle("取消关注");
            }else if(come4 == 2){
                ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_like).setTitle("取消赞");
            }else if(come4 == 1){
                checkMenu(R.id.menu_dreamstep_share, false);
                checkMenu(R.id.menu_dreamstep_order, false);
                checkMenu(R.id.menu_dreamstep_bad, false);
                checkMenu(R.id.menu_dreamstep_like, false);
            }
        }

    }

    /**
     * Items missing from the current menu are skipped.
     */
    private void checkMenu(int menuid, boolean isVisible) {
        if (((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(menuid)!=null)
            ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(menuid).setVisible(isVisible);
    }

    /**
     * The last visible position counts the header while list.size does not; LoadMoreUtils decides
     * how close to the end counts as needing more.
     */
    private boolean canLoadMore() {
        return !dataloading && !datanomore && LoadMoreUtils.needMore(mLayoutManager.findLastVisibleItemPosition(), list.size());
    }

    /**
     * 分享
     */
    private void shareDream() {
        // Loads the dream image at 720 by 720, saves it as a file named after the title, and opens
        // the share screen with that image path, the share link and the description.
        try {
            Glide.with(this)
                    .load(Util.imageUrl(listHead.image, Util.ImageType.Dream))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(720, 720) {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {
                            FileUtils.savePic(DreamStepsA.this, bitmap, DreamStepsA.this.listHead.title);
                            Router.toSharesA(DreamStepsA.this, new SharesA.Sharer(10003, "「" + DreamStepsA.this.listHead.title + "」- 来自念", FileUtils.getImagePNGPath(listHead.title),
                                    URLUtils.getDreamShare(DreamStepsA.this.id), DreamStepsA.this.listHead.content));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(DreamStepsA.this, "玩坏了，有空再试吧", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStepDelete(final int position) {
        // Adapter positions include the header, so position 1 is the first step in the list.
        final StepCard item = list.get(position - 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.AppCompatAlertDialogStyle);

        // Removal happens only in the success callback, so a failed request leaves the step on
        // screen and shows the error.
        builder.setCancelable(true).setMessage("再见了，进展 #" + item.sid)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RestClient.api().stepDelete(
                                item.sid, DreamStepsA.this.getUid(),
                                DreamStepsA.this.getShell())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((data) -> {
                                    // The step is removed from the list once the server has
                                    // deleted it.
                                    DreamStepsA.this.list.remove(position - 1);
                                    DreamStepsA.this.adapter.notifyDataSetChanged();
                                }, (e) -> ErrorHelper.handleWithMsg(e, DreamStepsA.this));

                    }
                }).setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    public void onStepLike(View v, int position) {
        // The position comes from the click listener, which was given the adapter position, hence
        // the minus 1.
        final StepCard item = list.get(position - 1);

        // The like state and count change on screen before the request returns, and a failed
        // request changes them back.
        if ("1".equals(item.liked)) {
            ((ImageView) v).setSelected(false);
            item.liked = "0";
            item.likes = "" + (Integer.parseInt(item.likes) - 1);

            adapter.notifyDataSetChanged();
            RestClient.api().unlike(item.sid, this.getUid(),
                    this.getShell())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((data) -> {

                    }, (e) -> {
                        ErrorHelper.handle(e);
                        item.liked = "1";
                        item.likes = "" + (Integer.parseInt(item.likes) + 1);
                        adapter.notifyDataSetChanged();
                    });
        } else if (item.liked.equals("0")) {
            ((ImageView) v).setSelected(true);
            item.liked = "1";
            item.likes = "" + (Integer.parseInt(item.likes) + 1);
            adapter.notifyDataSetChanged();
            RestClient.api().like(item.sid, this.getUid(),
                    this.getShell())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((data) -> {
                    }, (e) -> {
                        ErrorHelper.handle(e);
                        item.liked = "0";
                        item.likes = "" + (Integer.parseInt(item.likes) - 1);
                        adapter.notifyDataSetChanged();
                    });
        }
    }

    @Override
    public void onDreamFollow() {
        // Flips followed and rebinds the header, whose follow button reads it; on failure the
        // error is shown and the flipped value remains.
        if ("1".equals(listHead.followed)) {
            listHead.followed = "0";
            adapter.notifyDataSetChanged();

            RestClient.api().dreamUnfollow(listHead.id, DreamStepsA.this.getUid(), DreamStepsA.this.getShell())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                    }, e -> ErrorHelper.handleWithMsg(e, DreamStepsA.this));
        } else if ("0".equals(listHead.followed)) {
            listHead.followed = "1";
            adapter.notifyDataSetChanged();

            RestClient.api().dreamFollow(listHead.id, DreamStepsA.this.getUid(), DreamStepsA.this.getShell())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                    }, e -> ErrorHelper.handleWithMsg(e, DreamStepsA.this));
        }
    }

    /**
     * A new step anywhere reloads the list from page 1.
     */
    @Subscribe
    public void onStepsCreateEvent(StepsCreateEvent event){
        onRefresh();
    }

    @Subscribe
    public void onStepCommentUpdateEvent(StepCommentUpdateEvent event) {
        // Adds the posted change to each step whose sid matches; for example comments "4" with a
        // change of -1 becomes "3".
        if (list.size() > 0) {
            for(int i = 0;i<list.size();i++){
                if(list.get(i).sid.equals(event.getStepId())){
                    int sum = Integer.parseInt(list.get(i).comments);
                    list.get(i).comments = "" + (event.getChange() + sum);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onStepsUpdateEvent(StepsUpdateEvent event) {
        // Replaces content, type and photos of the matching step; the images arrive as a JSON
        // string and are parsed into a NianPhoto list.
        if (list.size() > 0) {
            for(int i = 0;i<list.size();i++){
                StepCard step = list.get(i);
                if(step.sid.equals(event.getStepId())) {//更新
                    step.content = event.getContent();
                    step.type = event.getType();
                    step.images = (ArrayList<NianPhoto>) new Gson().fromJson(event.getImage(), new TypeToken<ArrayList<NianPhoto>>() {}.getType());
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Renders the dream header at position 0 and one step card per list entry, reading listHead
     * and other activity state directly.
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        private StepCardAdapterHelper stepCardAdapterHelper;
        private ArrayList<StepCard> mlist;

        /**
         * Converts an adapter position to a list index by skipping the header.
         */
        public StepCard getValueAt(int position) {
            return mlist.get(position - 1);
        }

        @Override
        public int getItemCount() {
            // Reports nothing until the first page sets listHead, so the header is never bound
            // without data; 15 steps give 16 items.
            return (mlist != null && listHead != null) ? mlist.size() + 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEAD;
            }
            return TYPE_BODY;
        }

        @Override
        public long getItemId(int position) {
            // The header gets id 0 and each step its sid parsed as a long, which the stable ids
            // enabled in the constructor depend on.
            if (position == 0) {
                return 0;
            }
            return Long.parseLong(getValueAt(position).sid);
        }

        public MyRecyclerViewAdapter(Activity activity, ArrayList<StepCard> list) {
            this.mlist = list;
            // The helper gets the same list and the photo size parameters.
            this.stepCardAdapterHelper = new StepCardAdapterHelper(activity, multiPhotoParams, mlist);
            setHasStableIds(true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEAD) {
                return new ViewHolderDreamHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.dreamstep_head, parent, false));
            } else if (viewType == TYPE_BODY) {
                return new ViewHolderStepCard(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_stepcard_fb, parent, false));
            }
            return null;
        }


        private void setFollowDream(TextView followBtn, boolean isFollowed) {
            followBtn.setText(isFollowed ? "已关注" : "关注");
            followBtn.setSelected(isFollowed);
        }

        /**
         * <br/> 着色标题
         */
        private SpannableStringBuilder getColorTitle(String title, int colorType) {
            // The suffix is four characters, so the span covers exactly the suffix; for example
            // "Run" becomes "Run（私密）", seven characters, coloured from index 3 to 7. Callers pass
            // only 1 or 2.
            String titletemp = "";
            int color = 0;
            if (colorType == 1) {
                titletemp = StrUtils.deleteHTML(title) + "（私密）";
                color = getResources().getColor(R.color.accent);
            } else if (colorType == 2) {
                titletemp = StrUtils.deleteHTML(title) + "（完成）";
                color = getResources().getColor(R.color.Accomplish);
            }

            SpannableStringBuilder style = new SpannableStringBuilder(titletemp);
            style.setSpan(new ForegroundColorSpan(color), titletemp.length() - 4, titletemp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            return style;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            final int type = getItemViewType(position);
            if (type == TYPE_HEAD) {
                final ViewHolderDreamHeader hold = (ViewHolderDreamHeader) holder;

                // A private dream shows the private suffix even when it is also complete.
                if ("1".equals(listHead.isprivate)) {//私密
                    hold.dream.setText(getColorTitle(listHead.title, 1));
                } else if ("1".equals(listHead.percent)) {//完成
                    hold.dream.setText(getColorTitle(listHead.title, 2));
                } else {
                    hold.dream.setText(StrUtils.deleteHTML(listHead.title));
                }

                if (!TextUtils.isEmpty(listHead.content)) {
                    hold.description.setVisibility(View.VISIBLE);
                    hold.description.setText(StrUtils.deleteHTML(listHead.content));
                    // The scrolling movement method lets a long description scroll inside its own
                    // view.
                    hold.description.setMovementMethod(new ScrollingMovementMethod());
                } else {
                    hold.description.setVisibility(View.GONE);
                }
                uid = listHead.uid;
                // Recomputed from the owner uid on every header bind, replacing the intent flag;
                // FAB handling, menus and step cards use this value afterwards.
                myDream = uid.equals(UserUtils.uid(DreamStepsA.this));
                if (myDream) {
                    hold.followDream.setVisibility(View.GONE);
                    if ("1".equals(listHead.percent)) {//完成
                        // The finish item is retitled from percent, and the toolbar and item are
                        // checked because the menu may not be inflated yet.
                        if (findViewById(R.id.toolbar) != null &&
                                ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_finish) != null)
                            ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_finish).setTitle("未完成记本");
                    } else if ("0".equals(listHead.percent)) {
                        if (findViewById(R.id.toolbar) != null &&
                                ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_finish) != null)
                            ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_finish).setTitle("完成记本");
                    }
                } else {//非本人
                    hold.followDream.setVisibility(View.VISIBLE);
                    if ("1".equals(listHead.isliked) && ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_like) != null) {
                        ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_like).setTitle("取消赞");
                    } else if ("0".equals(listHead.isliked) && ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_like) != null) {
                        ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_like).setTitle("赞记本");
                    }
                    setFollowDream(hold.followDream, "1".equals(listHead.followed));
                    // A joined member who is not the owner gets quit in place of like and report.
                    if (listHead.joined == 1) {
                        menuInvite(true);
                    }
                }

                // Joined members never see the follow button, whatever the ownership branch set.
                if (listHead.joined == 1) {
                    hold.followDream.setVisibility(View.GONE);
                }

                hold.followDream.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDreamFollow();
                    }
                });

                String like_dream = listHead.like;

                String like_step = listHead.like_step;

                hold.threeLabel.setText(listHead.step + " 进展");
                // Shows dream likes plus step likes; for example like "3" and like_step "10" give
                // "13 赞".
                hold.firstLabel.setText(IntUtils.parse(like_dream) + IntUtils.parse(like_step) + " 赞");
                hold.users.setText(listHead.followers + " 关注");

                hold.users.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KRouterKt.toUsersListA(DreamStepsA.this, "记本关注", listHead.id);
                    }
                });
                hold.firstLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KRouterKt.toUsersListA(DreamStepsA.this, "记本赞", listHead.id);
                    }
                });

                hold.threeLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                hold.invitebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Guards against a click arriving before the id or dream data exists.
                        if (id == null||listHead == null)
                            return;
                        if (listHead.joined == DREAM_JOINSTATE_JOINED) {//退出
                            quitDream();
                        } else if (listHead.joined == DREAM_JOINSTATE_JOINING
                                ||listHead.joined == DREAM_JOINSTATE_NOTHING) {//已邀请 加入
                            // Accepts with the cuid extra, or "a" when none was passed; success
                            // goes to acceptInvite, which ends this screen.
                            RestClient.api()
                                    .acceptInvite(id, cuid == null ? "a" : cuid, getUid(), getShell())
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(data -> acceptInvite(data), e -> handlerError(e));
                        }
                    }
                });

                // The rules below run in order and later ones override the button's visibility:
                // the join state first, then come4, then the dream's permission.
                myDreamInviteState(hold.invitebtn, status, listHead.joined);

                if (come4 != 1) {
                    hold.invitebtn.setVisibility(View.GONE);
                }

                // Permission 2 offers the button to any non-owner who has not joined; permission 1
                // also needs is_friend to be 1.
                if (listHead.permission != 0) {
                    if (listHead.permission == 2) {
                        if (listHead.joined == 0 && !myDream)
                            hold.invitebtn.setVisibility(View.VISIBLE);
                    } else if (listHead.permission == 1) {
                        if (listHead.joined == 0 && listHead.is_friend == 1 && !myDream)//好友可以加入
                            hold.invitebtn.setVisibility(View.VISIBLE);
                    }
                }

                ////////////tag 和user
                if (listHead.tags.size() < 1) {
                    // With no tags the tag row and its divider are hidden and the combined divider
                    // is shown in their place.
                    hold.tagsRecycler.setVisibility(View.GONE);
                    hold.dividetag.setVisibility(View.GONE);
                    hold.divideboth.setVisibility(View.VISIBLE);
                } else {
                    hold.tagsRecycler.setVisibility(View.VISIBLE);
                    hold.dividetag.setVisibility(View.VISIBLE);
                    hold.divideboth.setVisibility(View.GONE);
                }

                hold.tagsRecycler.setLayoutManager(tagLayoutManager);

                // Removing first keeps a single copy of the spacing when the header is rebound.
                hold.tagsRecycler.removeItemDecoration(itemDecoration);
                hold.tagsRecycler.addItemDecoration(itemDecoration);
                hold.tagsRecycler.setAdapter(tagAdapter);
                tagAdapter.notifyDataSetChanged();

                hold.usersRecycler.setLayoutManager(usersLayoutManager);

                hold.usersRecycler.removeItemDecoration(itemDecoration);
                hold.usersRecycler.addItemDecoration(itemDecoration);


                // Sets the invite flag before the adapter is attached and notified, so the row
                // draws with it.
                initMenu(usersAdapter);
                hold.usersRecycler.setAdapter(usersAdapter);
                usersAdapter.notifyDataSetChanged();


            } else if (type == TYPE_BODY) {

                // Step rows map to list index position - 1.
                final StepCard info = getValueAt(position);
                final int typeOf = info.type;
                final ViewHolderStepCard hold = (ViewHolderStepCard) holder;
                stepCardAdapterHelper.showDreamSteps(hold, info, myDream, getUid());
                // The photo helper is given the list index and whether the step type is 0.
                stepCardAdapterHelper.showMultiPhotos(hold, getValueAt(position), position - 1, typeOf == 0);

                // Tells the click listeners whether the logged-in user wrote this step.
                boolean isMyData = info.uid.equals(getUid());
                //点击
                StepCardClickListener listener = new StepCardClickListener(DreamStepsA.this, getValueAt(position), position, myDream, isMyData);
                StepCardLongListener longlistener = new StepCardLongListener(DreamStepsA.this, getValueAt(position), position, myDream, isMyData);

                // Delete and like clicks come back to onStepDelete and onStepLike with the adapter
                // position.
                listener.setDeleteListener(DreamStepsA.this);
                listener.setLikeListener(DreamStepsA.this);
                stepCardAdapterHelper.bindClickListener(hold, listener);
                stepCardAdapterHelper.bindLongClickListener(hold, longlistener);

            }
        }

        /**
         * Not joined hides the button; an invite in progress shows it except for a deleted dream
         * opened with come4 1; a joined member sees it, relabelled as quit, only in that deleted
         * case.
         */
        private void myDreamInviteState(Button btn, String status, int joined) {
            if (joined == DREAM_JOINSTATE_NOTHING) {//未加入
                btn.setVisibility(View.GONE);
            } else if (joined == DREAM_JOINSTATE_JOINING) {//正在邀请中
                btn.setVisibility(View.VISIBLE);
                if (come4 == 1) {//已删除的不显示
                    if ("404".equals(status) || "403".equals(status)) {
                        btn.setVisibility(View.GONE);
                    }
                }
            } else if (joined == DREAM_JOINSTATE_JOINED) {//已加入
                btn.setVisibility(View.GONE);
                if (come4 == 1) {
                    if ("404".equals(status) || "403".equals(status)) {
                        btn.setVisibility(View.VISIBLE);
                        btn.setText("退出记本");
                    }
                }
            }
        }

        /**
         * 初始化记本  menu
         */
        private void initMenu(UsersAdapter userAdapter) {
            // The users row offers an invite to the owner of an unshared dream and to any joined
            // member.
            int joined = listHead.joined;
            if (myDream) {
                if (joined == DREAM_JOINSTATE_NOTHING && getUid().equals(listHead.uid)) { //如果是自己的记本。。。。
                    userAdapter.setShowInvite(true);
                }
            }
            if (joined == DREAM_JOINSTATE_JOINED) {//已加入
                userAdapter.setShowInvite(true);
            }

        }
    }

    private void showDreamUsers(int joined) {
        // Passes 1 for the user's own dream and 0 otherwise, with the join state and dream id.
        Router.toDreamUsersA(DreamStepsA.this, myDream ? 1 : 0, joined, this.id);
    }

    /**
     * 点击邀请合作响应
     */
    private void acceptInvite(AcceptInviteResponse data) {
        // An error value of "0" means the join succeeded; the header and FAB are updated and the
        // screen then closes through postDreamInviteEvent.
        if (data != null && "0".equals(data.getError())) {
            Toast.makeText(DreamStepsA.this, "已加入", Toast.LENGTH_SHORT).show();
            this.listHead.joined = 1;//加入
            adapter.notifyDataSetChanged();
            myDreamInviteState("0",1);
            postDreamInviteEvent();
        }
    }

    /**
     * 受邀加入后处理menu
     */
    private void menuInvite(boolean isInvited) {
        // A joined member sees quit and loses like and report; each item is skipped if absent from
        // the menu.
        if (((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_quit) != null) {
            ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_quit).setVisible(isInvited);
        }

        if (((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_like) != null) {
            ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_like).setVisible(!isInvited);
        }

        if (((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_bad) != null) {

            ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_bad).setVisible(!isInvited);
        }
    }

    /**
     * 记本图片查看
     */
    private void showDreamIMG() {
        ArrayList<String> items = new ArrayList<>();

        // With no dream image nothing opens.
        if (listHead != null && listHead.image != null) {
            String url = URLUtils.getDreamImage512x(listHead.image);
            items.add(url);
            Router.toImageViewPageA(this, items, 0, false);
        }
    }

    private void postDreamInviteEvent() {
        // Marks messages as read when reply, like and news counts are all "0", then posts the
        // event and closes this screen, so callers must not touch views afterwards.
        if ("0".equals(SPrefsApi.getMsgReply(this)) && "0".equals(SPrefsApi.getMsgLike(this)) && "0".equals(SPrefsApi.getMsgNews(this)))
            SPrefsApi.setMsgRead(this, true);
        AppContext.bus(this).post(new DreamInviteOKEvent(1));
        finish();
    }

    private void quitDream() {
        AlertDialog.Builder builderQuite = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builderQuite.setCancelable(true).setTitle("要退出这个记本吗？")
                .setMessage("退出这个记本后，你发布的进展仍然会在这个记本（和你的个人资料）中显示，除非你将其删除。")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The outer dialog parameter named id hides the field, so the request
                        // reads DreamStepsA.this.id.
                        RestClient.api()
                                .dreamQuit(DreamStepsA.this.id, getUid(), getShell())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(data -> {
                                    // Only an error value of "0" counts as success; it closes this
                                    // screen and tells listeners through the bus.
                                    if (data != null && "0".equals(data.getError())) {
                                        Toast.makeText(DreamStepsA.this, "退出成功", Toast.LENGTH_SHORT).show();
                                        postDreamInviteEvent();
                                    }
                                }, e -> ThrowableExtension.printStackTrace(e));
                    }
                }).setNegativeButton("取消", null);
        builderQuite.show();
    }

    /**
     * Found in initColorOfEgg during the first-page load, before the finish menu item can reach
     * showEGG.
     */
    private KonfettiView konfettiView;
    int defaultColor;

    /**
     * Loads a 100 by 100 copy of the dream image and fills the confetti colours asynchronously;
     * until the palette is ready all six entries are 0, and each colour falls back to the accent
     * colour if the palette lacks it.
     */
    private void initColorOfEgg() {
        defaultColor = getResources().getColor(R.color.accent);
        konfettiView = (KonfettiView) findViewById(R.id.konfettiView);

        Glide.with(getApplicationContext())
                .load(Uri.parse(Util.imageUrl(listHead.image, Util.ImageType.Dream)))
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(100, 100) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                listColor[0] = palette.getVibrantColor(defaultColor);
                                listColor[1] = palette.getLightVibrantColor(defaultColor);
                                // Entries 1 and 2 both take the light vibrant colour.
                                listColor[2] = palette.getLightVibrantColor(defaultColor);
                                listColor[3] = palette.getDarkVibrantColor(defaultColor);
                                listColor[4] = palette.getLightMutedColor(defaultColor);
                                listColor[5] = palette.getDarkMutedColor(defaultColor);
                            }
                        });
                    }
                });
    }

    /**
     * Six confetti colours filled by the palette callback in initColorOfEgg.
     */
    int[] listColor = new int[6];

    public void showEGG() {
        // The view is shown first and the burst starts 200 ms later on the main thread.
        konfettiView.setVisibility(View.VISIBLE);
        Observable.timer(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe((tick) -> {
                    // Streams rectangles and circles in every direction from a line just above the
                    // view's top edge, spanning 50 px past each side, with pieces that fade out
                    // after two seconds.
                    konfettiView.build()
                            .addColors(listColor)
                            .setDirection(0.0, 359.0)
                            .setSpeed(1f, 5f)
                            .setFadeOutEnabled(true)
                            .setTimeToLive(2000L)
                            .addShapes(Shape.RECT, Shape.CIRCLE)
                            .addSizes(new Size(12, 5))
                            .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f)
                            .stream(300, 5000L);
                }, ErrorHelper::handle);
    }
}
