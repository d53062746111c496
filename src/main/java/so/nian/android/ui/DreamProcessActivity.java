/*
 * Shows one notebook and its steps as a list whose first row is a header built from the notebook
 * data and whose later rows are the steps, loaded page by page from RestClient.api().dreamSteps.
 * onCreate builds the views and posts INITDATA, whose handler calls onRefresh; loadData then fills
 * listHead and list, and the adapter reads both. Scrolling near the end calls onLoadMore, which
 * appends the next page. Menu items, row clicks and long presses change local state first (likes,
 * follow, finished flag, deletions), then send the request through RxJava, while results from
 * child screens arrive in onActivityResult and trigger a reload through the handler.
 */
package so.nian.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.adapter.TagRecyclerViewAdapter;
import so.nian.android.component.SpacesItemDecoration;
import so.nian.android.component.SpacesItemDecorationHorizen;
import so.nian.android.datareponse.DreamStepsResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.SharesA;
import so.nian.android.main.StepDetailA;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.AnimaUtils;
import so.nian.util.AppBarUtil;
import so.nian.util.AppUtils;
import so.nian.util.BitmapLoaderInActivity;
import so.nian.util.ErrorHelper;
import so.nian.util.FileUtils;
import so.nian.util.IntUtils;
import so.nian.util.PermissionUtils;
import so.nian.util.PopMenuUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.TimeUtils;
import so.nian.util.URLUtils;
import so.nian.util.UserUtils;
import so.nian.util.Util;
import so.nian.android.mvp.views.activities.BaseImplActivity;

/**
 * Screen for a single notebook; it is its own SwipeRefreshLayout listener, so a pull-to-refresh
 * and every programmatic reload go through onRefresh.
 */
public class DreamProcessActivity extends BaseImplActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Notebook id read from the "id" extra; it is sent with every notebook request and passed to
     * child screens.
     */
    String id;
    private String uid;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView.ItemDecoration itemDecoration;
    private boolean myDream;
    /**
     * Sort flag for the step request: true sends "asc", false sends "desc"; it starts as false, so
     * the first load is descending.
     */
    private boolean isASC;
    /**
     * Rounded-corner transformation with a 0 dp radius; inside the adapter its own field of the
     * same name shadows this one.
     */
    private Transformation<Bitmap> transformationr;
    /**
     * Circle crop; the adapter also shadows this one with its own instance.
     */
    private Transformation<Bitmap> transformationc;
    /**
     * Rounded corners with a 4 dp radius, used for the notebook image in the header row.
     */
    private Transformation<Bitmap> transformation0;
    /**
     * View type for adapter position 0, which always holds the notebook header.
     */
    private final int TYPE_HEAD = 0;
    /**
     * View type for every position after 0; position p shows list.get(p - 1).
     */
    private final int TYPE_BODY = 1;
    /**
     * Steps loaded so far; page 1 replaces it and later pages append to it, and it stays null
     * until the first successful load.
     */
    ArrayList<DreamStepsResponse.Data.Step> list;
    /**
     * Notebook data from the latest page-1 response; the menu handlers return early while it is
     * null.
     */
    private DreamStepsResponse.Data.Dream listHead;
    private LinearLayoutManager mLayoutManager;
    private LinearLayoutManager tagLayoutManager;
    private TagRecyclerViewAdapter tagAdapter;
    /**
     * Horizontal space, 14 dp in pixels, taken from the screen width when a step image is sized.
     */
    private int imagePadding;
    /**
     * Display width in pixels, read once in onCreate; it is used to size step images and as the
     * start width of the image zoom animation.
     */
    private int srceenWidth;
    /**
     * Last page requested; onRefresh resets it to 1 and onLoadMore increments it before each
     * request.
     */
    private int page = 1;
    private boolean IsLoadHeadSuccess = false;
    /**
     * True from the start of a request until its callback runs, so canLoadMore does not start a
     * second page while one is pending.
     */
    private boolean dataloading = false;
    /**
     * Set when a page comes back with fewer than 15 steps; it stops further paging until onRefresh
     * clears it.
     */
    private boolean datanomore = false;
    private RecyclerView recyclerView;
    /**
     * Tracks whether the add-step button is currently shown, so handleFab animates only on a
     * change of state.
     */
    private boolean fabisShow = true;
    private FloatingActionButton fabInDreamSteps;


    /**
     * The "mydream" extra picks the layout with the floating button, and only in that case is the
     * button shown and wired. The first load is delayed by 500 ms through the handler instead of
     * being started directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        myDream = intent.getBooleanExtra("mydream", false);
        if (myDream)
            setContentView(R.layout.activity_dream_fab);
        else
            setContentView(R.layout.activity_dream);

        AppBarUtil.initAppBar(this,"");
        fabInDreamSteps= (FloatingActionButton) findViewById(R.id.fabindreamsteps);
        // The button opens the new-step screen for this notebook with request code 48; uid is
        // still null here until a header row has been bound.
        if (myDream) {
            fabInDreamSteps.setVisibility(View.VISIBLE);
            fabInDreamSteps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DreamProcessActivity.this, NewStepActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("uid", uid);
                    startActivityForResult(intent, 48);
                }
            });
        }


        // All three transformations share Glide's bitmap pool for this activity.
        transformationr = new RoundedCornersTransformation(Glide.get(this).getBitmapPool(), (int) ScreenUtils.dp2px(this, 0), 0);
        transformationc = new CropCircleTransformation(Glide.get(this).getBitmapPool());
        transformation0 = new RoundedCornersTransformation(Glide.get(this).getBitmapPool(), (int) ScreenUtils.dp2px(this, 4), 0);
        // 8 dp spacing for the horizontal tag list; onBindViewHolder removes it before adding it
        // again, so re-binding never stacks it.
        itemDecoration = new SpacesItemDecorationHorizen((int) ScreenUtils.dp2px(this, 8));
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.accent));

        imagePadding = (int) ScreenUtils.dp2px(this, 14);
        // Uses the deprecated Display.getWidth, which gives the width in pixels at the current
        // orientation.
        srceenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        setupRecyclerView();
        // Posts INITDATA rather than calling onRefresh, so the first request starts 500 ms after
        // onCreate returns.
        handler.sendEmptyMessageDelayed(INITDATA, 500);


    }

    /**
     * Owners get the menu with edit, finish and delete; other users get the one with like and
     * report. The choice uses myDream as it is when the menu is built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (myDream) {
            getMenuInflater().inflate(R.menu.dreamstep_mydream, menu);
        } else {
            getMenuInflater().inflate(R.menu.dreamstep_dream, menu);
        }
        return true;
    }


    /**
     * Each case that changes the notebook updates listHead and the toolbar titles at once, then
     * sends the request. Every case except the early returns still falls through to the superclass
     * at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_dreamstep_order:
                // The order flips before the reload, so loadData sends the new direction. The view
                // then jumps to the top, because page 1 replaces the whole list.
                isASC = !isASC;
                onRefresh();
                Toast.makeText(this, isASC?"倒序阅读":"正序阅读", Toast.LENGTH_SHORT).show();
                recyclerView.scrollToPosition(0);
                break;
            case R.id.menu_dreamstep_mydream_edit:
                // Editing needs the loaded notebook fields, so nothing happens before the first
                // load. The edit screen starts with request code 56, whose result triggers a
                // reload.
                if (listHead == null)
                    return true;
                Intent dreamIntent = new Intent(this, NewDreamActivity.class);
                dreamIntent.putExtra("title", "编辑记本");
                dreamIntent.putExtra("id", id);
                dreamIntent.putExtra("dream", listHead.title);
                dreamIntent.putExtra("desc", listHead.content);
                dreamIntent.putExtra("img", listHead.image);
                dreamIntent.putExtra("pri", listHead.isprivate);
                dreamIntent.putStringArrayListExtra("tag", listHead.tags);
                startActivityForResult(dreamIntent, 56);
                break;
            case R.id.menu_dreamstep_dream_bad:
                ErrorHelper.reportBad(this);
                break;
            case R.id.menu_dreamstep_dream_like:
                if (listHead == null)
                    return true;
                // isliked is a "1"/"0" string; any other value matches neither branch and the tap
                // does nothing. The count is a string too, for example "5" becomes "4" on unlike.
                if ("1".equals(listHead.isliked)) {
                    listHead.isliked = "0";
                    listHead.like = (IntUtils.parse(listHead.like) - 1) + "";
                    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                    toolbar.getMenu().findItem(R.id.menu_dreamstep_dream_like).setTitle("赞记本");
                    RestClient.api().dreamUnlike(id, SharedPreferencesApi.getUID(this), SharedPreferencesApi.getShell(this)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers
                            .mainThread())
                            .subscribe(data -> Toast.makeText(this, "已取消赞", Toast.LENGTH_SHORT).show(),
                                    e -> e.printStackTrace());
                    // Rebinds the rows so the header's like total, which adds like and like_step,
                    // shows the new value at once.
                    adapter.notifyDataSetChanged();

                } else if ("0".equals(listHead.isliked)) {
                    listHead.isliked = "1";
                    listHead.like = (IntUtils.parse(listHead.like) + 1) + "";
                    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                    toolbar.getMenu().findItem(R.id.menu_dreamstep_dream_like).setTitle("取消赞");
                    RestClient.api().dreamLike(id, SharedPreferencesApi.getUID(this), SharedPreferencesApi.getShell(this)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers
                            .mainThread())
                            .subscribe(data -> Toast.makeText(this, "已赞记本", Toast.LENGTH_SHORT).show(),
                                    e -> e.printStackTrace());
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.menu_dreamstep_mydream_finish:
                if (listHead == null)
                    return true;
                // percent "1" means finished; the flag and menu title change locally, and only the
                // success callback reloads, which gives the header fresh notebook data.
                if ("1".equals(listHead.percent)) {
                    listHead.percent = "0";
                    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                    toolbar.getMenu().findItem(R.id.menu_dreamstep_mydream_finish).setTitle("未完成记本");
                    RestClient.api().dreamIncomplete(id, SharedPreferencesApi.getUID(this), SharedPreferencesApi.getShell(this)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers
                            .mainThread())
                            .subscribe(data -> {
                                onRefresh();
                            }, e -> ErrorHelper.handleWithMsg(e, this));

                } else if ("0".equals(listHead.percent)) {
                    listHead.percent = "1";
                    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                    toolbar.getMenu().findItem(R.id.menu_dreamstep_mydream_finish).setTitle("完成记本");
                    RestClient.api().dreamComplete(id, SharedPreferencesApi.getUID(this), SharedPreferencesApi.getShell(this)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers
                            .mainThread())
                            .subscribe(data -> {
                                onRefresh();
                            }, e -> ErrorHelper.handleWithMsg(e, this));

                }

                break;
            // Both menus' share items share this path; sharing needs storage permission because
            // the cover image is saved to a file first.
            case R.id.menu_dreamstep_dream_share:
            case R.id.menu_dreamstep_mydream_share:
                if (listHead == null)
                    return true;

                // When AppUtils.checkSelfPermission returns true, permission is requested with
                // code 101 and sharing waits for onRequestPermissionsResult; otherwise it shares
                // right away.
                if (AppUtils.checkSelfPermission(this, PermissionUtils.EXTERNAL_PERMISSIONS)) {
                    AppUtils.requestPermission(this, PermissionUtils.EXTERNAL_PERMISSIONS, 101);
                } else {
                    shareDream();
                }
                break;
            case R.id.menu_dreamstep_mydream_delete:
                // Deletion asks first; the request is sent only from the positive button, and a
                // cancel or dismiss does nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                builder.setCancelable(true)
                        .setMessage("再见了，记本 #" + id)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                RestClient.api().dreamDelete(id, SharedPreferencesApi.getUID(DreamProcessActivity.this), SharedPreferencesApi.getShell(DreamProcessActivity.this)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
                                    // Result 64 reaches the screen that opened this one. A
                                    // broadcast with this action string goes out through Router
                                    // before the activity closes, and only after the server's
                                    // response arrives.
                                    setResult(64);
                                    Router.sendBRwithStr(DreamProcessActivity.this,"","","nian.so.android.broadcastreceiver.newdream");
                                    finish();
                                }, e -> ErrorHelper.handleWithMsg(e, DreamProcessActivity.this));
                            }
                        }).setNegativeButton("取消", null);
                builder.show();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Branches on resultCode rather than requestCode, so it relies on the child screens returning
     * these codes. 42 and 48 may carry coin values; 56 comes after a notebook edit; any other code
     * does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 42:
            case 48:
                if (data != null) {
                    try {
                        Message msg = handler.obtainMessage();
                        // Both extras are Strings parsed as ints; a missing or non-numeric value
                        // throws, is caught below and skips only the coin screen, not the reload.
                        int coin = Integer.parseInt(data.getStringExtra("coin"));
                        int totalCoin = Integer.parseInt(data.getStringExtra("totalCoin"));
                        msg.arg1 = coin;
                        msg.arg2 = totalCoin;
                        msg.what = MSG_WHAT_SHOW_COINDIALOG;
                        // The coin screen is posted 500 ms later, which puts it after the reload
                        // queued below at 200 ms.
                        handler.sendMessageDelayed(msg, 500);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The list is reloaded whether or not coin data came back.
                handler.sendEmptyMessageDelayed(MSG_WHAT_LOADDATA, 200);
                break;
            case 56:
                handler.sendEmptyMessageDelayed(MSG_WHAT_LOADDATA, 200);
                // Passes 64 on to this screen's caller so it can know the notebook changed.
                setResult(64);
                break;
            case 90:break;
            default:break;
        }
    }


    /**
     * What codes for the handler below; MSG_WHAT_LOADDATA and INITDATA both lead to onRefresh.
     */
    private final int MSG_WHAT_SHOW_COINDIALOG = 0X111;
    private final int MSG_WHAT_LOADDATA = 0X112;
    private final int INITDATA = 0X123;
    /**
     * A main-thread Handler, used only to delay work: the first load, reloads after child screens,
     * and the coin screen.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // arg1 carries the coin value and arg2 the total coin value set in
                // onActivityResult.
                case MSG_WHAT_SHOW_COINDIALOG:

                    //  如果账户余额大于2 && 未获得过所有的卡片
                    if (SharedPreferencesApi.getCoin(DreamProcessActivity.this) > 2 && !SharedPreferencesApi.isPetisAll(DreamProcessActivity.this))
                        Router.toPetA(DreamProcessActivity.this, msg.arg1, msg.arg2, "dream");
                    else
                        Router.toCoinA(DreamProcessActivity.this, msg.arg1, msg.arg2, "step");
                    break;
                case MSG_WHAT_LOADDATA:
                    onRefresh();
                    break;
                case INITDATA:
                    onRefresh();
                    break;
                default:
                    break;
            }
        }
    };


    //**************************************** RecyclerView *****************************************************************

    MyRecyclerViewAdapter adapter;




    /**
     * Only request code 101 is handled here; other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 101) {
            if (AppUtils.verifyPermissions(grantResults)) {
                shareDream();
            } else {
                Toast.makeText(this, "没有给权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Glide loads the cover as a 720x720 bitmap (source cached on disk); once it is ready it is
     * saved as a PNG named after the title, and the share screen gets that path, the share URL and
     * the description.
     */
    private void shareDream() {
        try {
            // The try covers only setting up the request; the save and share run later in
            // onResourceReady, outside this catch.
            Glide.with(this).load(Util.imageUrl(listHead.image, Util.ImageType.Dream)).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>(720, 720) { // Width and height
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                    // The title is used as the file name here and again in getImagePNGPath, so
                    // both calls must get the same string.
                    FileUtils.savePic(DreamProcessActivity.this, bitmap, listHead.title);
                    Router.toSharesA(DreamProcessActivity.this, new SharesA.Sharer(10003,
                            "「" + listHead.title + "」- 来自念", FileUtils.getImagePNGPath(listHead.title), URLUtils.getDreamShare(id), listHead.content));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "玩坏了，有空再试吧", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps position 0 to the header and position p to list.get(p - 1); it reads the activity's
     * list, listHead and tagAdapter directly and holds no data of its own.
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * screenWidth is never assigned; image sizing uses the activity's srceenWidth instead.
         */
        private int screenWidth;
        private BitmapLoaderInActivity bitmapLoader;
        private int padding;
        /**
         * Shadows the activity's 0 dp field: step images in this adapter get 4 dp corners.
         */
        private Transformation<Bitmap> transformationr;
        private Transformation<Bitmap> transformationc;

        /**
         * Takes a list index, not an adapter position; callers subtract 1 for the header.
         */
        public DreamStepsResponse.Data.Step getValueAt(int position) {
            return list.get(position);
        }

        /**
         * One BitmapLoaderInActivity is made here for all step rows; the header makes a new loader
         * on each bind.
         */
        public MyRecyclerViewAdapter(Activity activity) {

            bitmapLoader = new BitmapLoaderInActivity(activity, getUid());

            padding = (int) ScreenUtils.dp2px(activity, 18);

            transformationr = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), (int) ScreenUtils.dp2px(activity, 4), 0);
            transformationc = new CropCircleTransformation(Glide.get(activity).getBitmapPool());

        }

        /**
         * Any viewType other than the two constants gives null, but getItemViewType only returns
         * those two.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == TYPE_HEAD) {
                return new ViewHolderHead(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dreamstep_head, parent, false));


            } else if (viewType == TYPE_BODY) {
                return new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_list_dream_process, parent, false));
            }
            return null;

        }

        /**
         * The selected state carries the followed look as well as the label text.
         */
        private void setFollowDream(TextView view, boolean state) {
            view.setText(state ? "已关注" : "关注");
            view.setSelected(state);
        }


        /**
         * Appends a 4-character suffix, "(私密)" for type 1 and "(完成)" for type 2, and colours just
         * those last 4 characters. For "Run" the text is "Run(私密)", length 7, so the span is 3..7.
         */
        private SpannableStringBuilder getColorTitle(String title, int type) {
            String titletemp = "";
            int color = 0;
            if (type == 1) {
                titletemp = StrUtils.deleteHTML(title) + "(私密)";
                color = getResources().getColor(R.color.c1);
            } else if (type == 2) {
                titletemp = StrUtils.deleteHTML(title) + "(完成)";
                color = getResources().getColor(R.color.cgold);
            }
            SpannableStringBuilder style = new SpannableStringBuilder(titletemp);
            // The span start is length minus 4, so it only fits when type 1 or 2 has appended a
            // suffix; the header only calls it with those two.
            style.setSpan(new ForegroundColorSpan(color), titletemp.length() - 4, titletemp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            return style;
        }

        /**
         * The header is rebuilt from listHead on every bind. Step rows are sized, filled and given
         * listeners that hold the list index, so after any notifyDataSetChanged each listener
         * points at the current index.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_HEAD) {
                // Private takes precedence over finished: a private, finished notebook shows only
                // the private suffix.
                if ("1".equals(listHead.isprivate)) {
                    ((ViewHolderHead) holder).dream.setText(getColorTitle(listHead.title, 1));
                } else if ("1".equals(listHead.percent)) {
                    ((ViewHolderHead) holder).dream.setText(getColorTitle(listHead.title, 2));
                } else {
                    ((ViewHolderHead) holder).dream.setText(StrUtils.deleteHTML(listHead.title));
                }
                if (!TextUtils.isEmpty(listHead.content)) {
                    ((ViewHolderHead) holder).description.setVisibility(View.VISIBLE);
                    ((ViewHolderHead) holder).description.setText(StrUtils.deleteHTML(listHead.content));
                    ((ViewHolderHead) holder).description.setMovementMethod(new ScrollingMovementMethod());
                } else {
                    ((ViewHolderHead) holder).description.setVisibility(View.GONE);
                }
                // Ownership is taken from the loaded notebook, not the intent: myDream is
                // overwritten here, and step rows bound after the header use this value to pick
                // like or ellipsis.
                uid = listHead.uid;
                myDream = uid.equals(UserUtils.uid(DreamProcessActivity.this));
                if (myDream) {
                    ((ViewHolderHead) holder).followDream.setVisibility(View.GONE);
                    if ("1".equals(listHead.percent)) {
                        // The toolbar and the owner's menu item may not exist yet, so each is
                        // checked before the title is set.
                        if ((Toolbar) findViewById(R.id.toolbar) != null)
                            if (((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_mydream_finish) != null)
                                ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_mydream_finish).setTitle("未完成记本");
                    } else if ("0".equals(listHead.percent)) {
                        if ((Toolbar) findViewById(R.id.toolbar) != null)
                            if (((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_mydream_finish) != null)
                                ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_mydream_finish).setTitle("完成记本");
                    }
                } else {
                    ((ViewHolderHead) holder).followDream.setVisibility(View.VISIBLE);

                    // Unlike the owner branch, this assumes the like item exists in the toolbar
                    // menu.
                    if ("1".equals(listHead.isliked)) {
                        ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_dream_like).setTitle("取消赞");
                    } else if ("0".equals(listHead.isliked)) {
                        ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_dream_like).setTitle("赞记本");
                    }
                    setFollowDream(((ViewHolderHead) holder).followDream, "1".equals(listHead.follow));
                }
                // like and like_step are strings; the label shows their sum, for example "3" and
                // "4" show 7.
                String zan1 = listHead.like;
                String zan2 = listHead.like_step;
                ((ViewHolderHead) holder).firstLabel.setText((IntUtils.parse(zan1) + IntUtils.parse(zan2)) + "");
                ((ViewHolderHead) holder).threeLabel.setText(listHead.step);
                // A new loader is made on every header bind instead of using the adapter's field.
                BitmapLoaderInActivity bitmapLoader = new BitmapLoaderInActivity(DreamProcessActivity.this, getUid());
                bitmapLoader.loadRound(Util.imageUrl(listHead.image, Util.ImageType.Dream),
                        ((ViewHolderHead) holder).headDream,
                        R.drawable.drop_80x80,
                        transformation0);
                ItemListener listener = new ItemListener(position);
                ((ViewHolderHead) holder).firstLabel.setOnClickListener(listener);
                ((ViewHolderHead) holder).followDream.setOnClickListener(listener);
                ((ViewHolderHead) holder).threeLabel.setOnClickListener(listener);

                // Hides the tag strip when the notebook has no tags; tags must not be null here.
                if (listHead.tags.size() < 1)
                    ((ViewHolderHead) holder).tagsRecycler.setVisibility(View.GONE);
                else
                    ((ViewHolderHead) holder).tagsRecycler.setVisibility(View.VISIBLE);
                ((ViewHolderHead) holder).tagsRecycler.setLayoutManager(tagLayoutManager);
                ((ViewHolderHead) holder).tagsRecycler.removeItemDecoration(itemDecoration);
                ((ViewHolderHead) holder).tagsRecycler.addItemDecoration(itemDecoration);
                ((ViewHolderHead) holder).tagsRecycler.setAdapter(tagAdapter);
                tagAdapter.notifyDataSetChanged();

            } else if (type == TYPE_BODY) {
                // Subtracts 1 because adapter position 0 is the header.
                DreamStepsResponse.Data.Step info = getValueAt(position - 1);
                String h = info.height;
                String w = info.width;


                // Sets an explicit size only when both dimensions exist and width is not "0",
                // which avoids a division by zero; otherwise the row keeps its previous params.
                if (!TextUtils.isEmpty(h) && !TextUtils.isEmpty(w) && !"0".equals(w)) {
                    int height = Integer.parseInt(h);
                    int width = Integer.parseInt(w);
                    int screenWidthtemp = srceenWidth - imagePadding;
                    // Full width minus padding, height scaled by aspect ratio with int division.
                    // With srceenWidth 1080 and imagePadding 42: 1038 wide, and an 800x600 image
                    // gives 1038*600/800 = 778 high.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidthtemp, screenWidthtemp * height / width);
                    ((ViewHolder) holder).contentImage.setLayoutParams(params);
                }

                // The avatar URL is built from the user id plus ".jpg".
                bitmapLoader.loadRound(Util.imageUrl(info.uid + ".jpg",
                        Util.ImageType.Head),
                        ((ViewHolder) holder).headImage,
                        R.drawable.nian_head_default,
                        transformationc);

                // The bitmap is cleared in both branches, so a recycled row never shows another
                // step's picture while the new one loads.
                if (info.image == null || info.image.length() == 0) {
                    ((ViewHolder) holder).contentImage.setImageBitmap(null);
                    ((ViewHolder) holder).contentImage.setVisibility(View.GONE);
                    ((ViewHolder) holder).contentImageDefaultLayout.setVisibility(View.GONE);

                } else {
                    ((ViewHolder) holder).contentImage.setImageBitmap(null);
                    ((ViewHolder) holder).contentImage.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).contentImageDefaultLayout.setVisibility(View.VISIBLE);
                    // Loads with no placeholder; the default layout made visible above sits behind
                    // the image while it loads.
                    bitmapLoader.loadRoundNoHolder(Util.imageUrl(info.image,
                                    Util.ImageType.Step),
                            ((ViewHolder) holder).contentImage,
                            transformationr);
                }

                ((ViewHolder) holder).nickTxt.setText(info.user);


                ((ViewHolder) holder).dataTxt.setText(TimeUtils.getTimeStr(info.lastdate));

                // Text takes precedence; a step with neither text nor image shows a check-in icon,
                // and a step with only an image hides the text view.
                if (!TextUtils.isEmpty(info.content)) {
                    ((ViewHolder) holder).progressTxt.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).progressTxt.setText(StrUtils.deleteHTML(info.content));
                } else if (TextUtils.isEmpty(info.image)) {

                    // An ImageSpan over all of "[签到]", so the icon shows in place of that text.
                    ImageSpan imageSpan = new ImageSpan(DreamProcessActivity.this, BitmapFactory.decodeResource(DreamProcessActivity.this.getResources(), R.drawable.icon_sign));

                    SpannableString spannableString = new SpannableString("[签到]");
                    spannableString.setSpan(imageSpan, 0, spannableString.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    ((ViewHolder) holder).progressTxt.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).progressTxt.setText(spannableString);
                } else
                    ((ViewHolder) holder).progressTxt.setVisibility(View.GONE);

                // comments and likes are compared as strings; "0" means none, so no count is shown
                // and the like line is hidden.
                if ("0".equals(info.comments)) {
                    ((ViewHolder) holder).commentTxt.setText("回应");
                } else ((ViewHolder) holder).commentTxt.setText("回应 " + info.comments);
                if ("0".equals(info.likes)) {
                    ((ViewHolder) holder).praiseTxt.setVisibility(View.GONE);

                } else {
                    ((ViewHolder) holder).praiseTxt.setText("赞 " + info.likes);
                    ((ViewHolder) holder).praiseTxt.setVisibility(View.VISIBLE);
                }


                // Non-owners see the like toggle, owners see the menu button; liked values other
                // than "0" and "1" leave the selection as it was.
                if (!myDream) {
                    ((ViewHolder) holder).likeImage.setVisibility(View.VISIBLE);
                    if (info.liked.equals("0")) {
                        ((ViewHolder) holder).likeImage.setSelected(false);
                    } else if (info.liked.equals("1")) {
                        ((ViewHolder) holder).likeImage.setSelected(true);
                    }

                } else {
                    ((ViewHolder) holder).ellipsisImage.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).likeImage.setVisibility(View.GONE);
                }
                // Listeners get the list index, while the header's listener uses adapter position
                // 0.
                ItemListener listener = new ItemListener(position - 1);
                ItemLongListener longlistener = new ItemLongListener(position - 1);
                ((ViewHolder) holder).ellipsisImage.setOnClickListener(listener);
                ((ViewHolder) holder).likeImage.setOnClickListener(listener);
                ((ViewHolder) holder).headImage.setOnClickListener(listener);
                ((ViewHolder) holder).nickTxt.setOnClickListener(listener);
                ((ViewHolder) holder).praiseTxt.setOnClickListener(listener);
                ((ViewHolder) holder).contentImage.setOnClickListener(listener);
                ((ViewHolder) holder).mView.setOnClickListener(listener);
                ((ViewHolder) holder).commentTxt.setOnClickListener(listener);

                ((ViewHolder) holder).view.setOnLongClickListener(longlistener);
            }

        }

        /**
         * Plus one for the header; while list is null the list is empty, so no header shows before
         * the first load either.
         */
        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size() + 1;
        }


        /**
         * Only position 0 is the header, whatever is in the list.
         */
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEAD : TYPE_BODY;
        }


        /**
         * Holds the views of a step row; view is the root, which gets the long-press listener, and
         * mView is the card, which opens the step on click.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View view;
            public final CardView mView;
            public final ImageView headImage;
            public final ImageView contentImage;
            public final ImageView ellipsisImage;
            public final ImageView likeImage;
            public final TextView nickTxt;
            public final TextView dataTxt;
            public final TextView progressTxt;
            public final TextView commentTxt;
            public final TextView praiseTxt;
            public final RelativeLayout contentImageDefaultLayout;

            public ViewHolder(View view) {
                super(view);
                this.view = view;
                mView = (CardView) view.findViewById(R.id.cardview_parent);
                headImage = (ImageView) view.findViewById(R.id.img_process_headview);
                contentImage = (ImageView) view.findViewById(R.id.img_process_pic);
                ellipsisImage = (ImageView) view.findViewById(R.id.img_process_more);
                likeImage = (ImageView) view.findViewById(R.id.img_process_like);
                contentImageDefaultLayout= (RelativeLayout) view.findViewById(R.id.base_list_img_content_defautl_layout);
                nickTxt = (TextView) view.findViewById(R.id.txt_process_nick);
                dataTxt = (TextView) view.findViewById(R.id.txt_process_date);
                progressTxt = (TextView) view.findViewById(R.id.txt_process_description);
                commentTxt = (TextView) view.findViewById(R.id.txt_process_comment);
                praiseTxt = (TextView) view.findViewById(R.id.txt_process_praise);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        /**
         * Holds the views of the header row; followDream is the button whose id the click listener
         * uses to follow or unfollow.
         */
        public class ViewHolderHead extends RecyclerView.ViewHolder {
            public final LinearLayout cardView;
            public final ImageView headDream;
            public final TextView dream;
            public final TextView description;
            public final Button followDream;
            public final TextView firstLabel;
            public final TextView threeLabel;
            public final RecyclerView tagsRecycler;

            public ViewHolderHead(View view) {
                super(view);
                headDream = (ImageView) view.findViewById(R.id.img_headdream);
                dream = (TextView) view.findViewById(R.id.txt_dream);
                description = (TextView) view.findViewById(R.id.txt_description);
                followDream = (Button) view.findViewById(R.id.txt_update);
                cardView = (LinearLayout) view.findViewById(R.id.head_cardview_parent);
                firstLabel = (TextView) view.findViewById(R.id.txt_label_first);
                threeLabel = (TextView) view.findViewById(R.id.txt_label_three);
                tagsRecycler = (RecyclerView) view.findViewById(R.id.tagrecycler);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

    }

    /**
     * Sets up the main list, its 2 dp spacing and the scroll listener that drives paging and the
     * button, and builds the horizontal manager for the header's tag strip.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        adapter = new MyRecyclerViewAdapter(this);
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
                // Paging is checked only while scrolling down.
                if (dy > 0) if (canLoadMore()) onLoadMore();
                // The button only exists for owners; myDream may have changed after the first
                // header bind.
                if (myDream)
                    handleFab(dy, mLayoutManager.findLastVisibleItemPosition());
            }
        });
        recyclerView.setAdapter(adapter);
        // One horizontal manager, built once, which is reattached to the tag strip on every header
        // bind.
        tagLayoutManager = new LinearLayoutManager(this);
        tagLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

    }

    /**
     * Scrolling up shows the button if it is hidden; scrolling down hides it, but only once the
     * last visible position is not 0. createAnimation11 gets the state before the change, then the
     * flag is flipped.
     */
    public void handleFab(int dy, int position) {
        if (dy < 0) {
            if (!fabisShow) {
                AnimaUtils.createAnimation11(this, fabInDreamSteps, fabisShow);
                fabisShow = !fabisShow;
            }
        } else {
            if (position != 0) {
                if (dy > 0) {
                    if (fabisShow) {
                        AnimaUtils.createAnimation11(this, fabInDreamSteps, fabisShow);
                        fabisShow = !fabisShow;
                    }
                }
            }
        }
    }

    /**
     * Starts a fresh load: paging is re-enabled and page 1 replaces the header and list when it
     * returns.
     */
    @Override
    public void onRefresh() {
        datanomore = false;
        page = 1;
        loadData(page);
    }

    /**
     * The page counter goes up even if the request fails, so a failed page is skipped on the next
     * scroll.
     */
    private void onLoadMore() {

        if (!datanomore) {
            loadData(++page);
        }

    }

    /**
     * Keeps the refresh spinner and the dataloading guard in step.
     */
    public void loadingData(boolean loading) {
        swipeLayout.setRefreshing(loading);
        dataloading = loading;
    }

    /**
     * The page parameter shadows the field, so the callback tests the page this request asked for,
     * not a later value of the field.
     */
    private void loadData(final int page) {

        loadingData(true);

        // Uses a Retrofit Callback, so success and failure run on the main thread and can touch
        // views.
        RestClient.api().dreamSteps(id, page + "", isASC?"asc":"desc", SharedPreferencesApi.getUID(this), SharedPreferencesApi.getShell(this), new Callback<DreamStepsResponse>() {
            @Override
            public void success(DreamStepsResponse data, Response response) {
                loadingData(false);
                // An empty response only stops the spinner; the list and header stay as they were.
                if (data == null || data.data == null) return;
                // A page with fewer than 15 steps is taken as the last; steps must not be null
                // here.
                if (data.data.steps.size() < 15) datanomore = true;
                // Page 1 replaces the header, rebuilds the tag adapter from its tags, and sets the
                // like title; later pages only append steps.
                if (page == 1) {
                    listHead = data.data.dream;
                    tagAdapter = new TagRecyclerViewAdapter(DreamProcessActivity.this, listHead.tags, true);
                    tagAdapter.setCome4(2);
                    list = data.data.steps;
                   initMenu();
                } else
                    list.addAll(data.data.steps);
                // A full rebind, so every row and its listener indexes are rebuilt.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                loadingData(false);
                Toast.makeText(DreamProcessActivity.this, "网络有问题，等等再试吧...", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Sets the like item's title from the loaded header for non-owners, checking that the toolbar,
     * its menu and the item exist; the owner menu has no like item.
     */
    private void initMenu() {
        if ( !myDream) {
            // 个人页不需要赞记本
            if ( (Toolbar) findViewById(R.id.toolbar) != null)
                if (((Toolbar) findViewById(R.id.toolbar)).getMenu() != null)
                    if (((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_dream_like) != null)
                        ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_dreamstep_dream_like).setTitle(
                                "1".equals(listHead.isliked) ? "取消赞" : "赞记本");
        }
    }


    /**
     * The last visible adapter position equals list.size() only on the final row, since the header
     * adds one. With 15 steps the rows are 0..15, so it is true when row 15 is visible.
     */
    private boolean canLoadMore() {
        return !dataloading && !datanomore && mLayoutManager.findLastVisibleItemPosition() == list.size();
    }

    /**
     * Anchors a popup to the given view for the step at list index position; PopMenuUtils.setUpStepMenu
     * adjusts the items from ownership and whether the image is an empty string.
     */
    private void popMenu(View v, final int position) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.pop_step_edit, popup.getMenu());
        // Only an image of exactly "" counts as empty here, unlike the null or empty test used
        // when binding.
        PopMenuUtils.setUpStepMenu(popup, myDream, "".equals(list.get(position).image));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_step_share:
                        // Share and save open the same card screen with the step's image, text,
                        // date and size; the boolean picks share or save.
                        Router.toStepShareCardA(DreamProcessActivity.this, true, list.get(position).image,
                                list.get(position).content, list.get(position).lastdate,
                                list.get(position).width, list.get(position).height, 2);
                        break;

                    case R.id.menu_step_save:
                        Router.toStepShareCardA(DreamProcessActivity.this, false, list.get(position).image,
                                list.get(position).content, list.get(position).lastdate,
                                list.get(position).width, list.get(position).height, 2);
                        break;
                    case R.id.menu_step_copy:
                        Util.copyTextToClipboard(DreamProcessActivity.this, "comment", list.get(position).content);
                        break;
                    // Edit reuses the new-step screen, filled with this step's data, and request
                    // code 48, so a result reloads the list.
                    case R.id.menu_step_edit:
                        Intent intent = new Intent(DreamProcessActivity.this, NewStepActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("uid", list.get(position).uid);
                        intent.putExtra("content", list.get(position).content);
                        intent.putExtra("contentImg", list.get(position).image);
                        intent.putExtra("imgWidth", list.get(position).width);
                        intent.putExtra("imgHeight", list.get(position).height);
                        intent.putExtra("sid", list.get(position).sid);
                        startActivityForResult(intent, 48);
                        break;
                    // Deletion asks first; the step is removed from the local list once the server
                    // has deleted it.
                    case R.id.menu_step_delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(DreamProcessActivity.this, R.style.AppCompatAlertDialogStyle);
                        builder.setCancelable(true)
                                .setMessage("再见了，进展 #" + list.get(position).sid)
                                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        RestClient.api().stepDelete(list.get(position).sid
                                                , SharedPreferencesApi.getUID(DreamProcessActivity.this)
                                                , SharedPreferencesApi.getShell(DreamProcessActivity.this)
                                        ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
                                            // Removes by index, so position must still match the list;
                                            // the full rebind then gives every row a new index.
                                            list.remove(position);
                                            adapter.notifyDataSetChanged();
                                        }, e -> ErrorHelper.handleWithMsg(e, DreamProcessActivity.this));
                                    }
                                }).setNegativeButton("取消", null);
                        builder.show();
                        break;
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * Long-pressing a step row opens the same popup as its ellipsis button, anchored to that
     * button.
     */
    class ItemLongListener implements View.OnLongClickListener {
        int position;

        public ItemLongListener(int position) {
            this.position = position;
        }

        /**
         * v is the row root, so the ellipsis is found inside it to serve as the anchor.
         */
        public boolean onLongClick(View v) {
            View view = v.findViewById(R.id.img_process_more);
            popMenu(view, position);
            // Returning true consumes the long press so no click follows it.
            return true;
        }
    }

    /**
     * One listener class for all clickable views in a row, chosen by the clicked view's id;
     * position is a list index for step rows and 0 for the header.
     */
    class ItemListener implements View.OnClickListener {
        int position;

        public ItemListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            String url;
            // The header's label views use this listener too, but their ids match no case, so
            // tapping them does nothing.
            switch (v.getId()) {
                case R.id.img_process_more:
                    popMenu(v, position);
                    break;
                case R.id.txt_process_comment:
                case R.id.cardview_parent:
                    // Opens the step detail with request code 42, whose result can bring coin
                    // values and a reload.
                    intent = new Intent(DreamProcessActivity.this, StepDetailA.class);
                    intent.putExtra("sid", list.get(position).sid);
                    startActivityForResult(intent, 42);
                    break;
                case R.id.img_process_headview:
                case R.id.txt_process_nick:
                    intent = new Intent(DreamProcessActivity.this, PersonalActivity.class);
                    intent.putExtra("uid", list.get(position).uid);
                    startActivity(intent);
                    break;
                case R.id.img_process_like:
                    // Flips the liked flag and the count locally and rebinds, then sends like or
                    // unlike; for example likes "3" becomes "2" on unlike. A failed request flips
                    // them back.
                    final DreamStepsResponse.Data.Step step = list.get(position);
                    if ("1".equals(list.get(position).liked)) {
                        ((ImageView) v).setSelected(false);
                        list.get(position).liked = "0";
                        // likes goes through Integer.parseInt, so it must be a number here.
                        list.get(position).likes = Integer.parseInt(list.get(position).likes) - 1 + "";
                        adapter.notifyDataSetChanged();
                        RestClient.api().unlike(list.get(position).sid
                                ,  SharedPreferencesApi.getUID(DreamProcessActivity.this)
                                ,  SharedPreferencesApi.getShell(DreamProcessActivity.this)
                        ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
                        }, e -> {
                            ErrorHelper.handle(e);
                            step.liked = "1";
                            step.likes = Integer.parseInt(step.likes) + 1 + "";
                            adapter.notifyDataSetChanged();
                        });
                    } else if (list.get(position).liked.equals("0")) {
                        ((ImageView) v).setSelected(true);
                        list.get(position).liked = "1";
                        list.get(position).likes = Integer.parseInt(list.get(position).likes) + 1 + "";
                        adapter.notifyDataSetChanged();
                        RestClient.api().like(list.get(position).sid
                                ,  SharedPreferencesApi.getUID(DreamProcessActivity.this)
                                ,  SharedPreferencesApi.getShell(DreamProcessActivity.this)
                        ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
                        }, e -> {
                            ErrorHelper.handle(e);
                            step.liked = "0";
                            step.likes = Integer.parseInt(step.likes) - 1 + "";
                            adapter.notifyDataSetChanged();
                        });
                    }
                    break;
                case R.id.txt_process_praise:
                    intent = new Intent(DreamProcessActivity.this, LikedActivity.class);
                    intent.putExtra("sid", list.get(position).sid);
                    startActivity(intent);
                    break;
                case R.id.img_process_pic:
                    intent = new Intent(DreamProcessActivity.this, PopupImageActivity.class);
                        // The zoom screen gets the full step image URL.
                        url = Util.imageUrl(list.get(position).image, Util.ImageType.Step);
                    intent.putExtra("url", url);
                    // Scales up from the centre of the tapped image, starting at screen width by
                    // the image's height.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(v, v.getWidth() / 2, v.getHeight() / 2, srceenWidth, v.getHeight());
                    ActivityCompat.startActivity(DreamProcessActivity.this, intent, options.toBundle());
                    break;
                case R.id.txt_update:
                    // Follow state changes locally and rebinds before the request; errors go to
                    // ErrorHelper.handle, and a follow value other than "0" or "1" does nothing.
                    if ("1".equals(listHead.follow)) {
                        listHead.follow = "0";
                        adapter.notifyDataSetChanged();
                        RestClient.api().dreamUnfollow(id, SharedPreferencesApi.getUID(DreamProcessActivity.this), SharedPreferencesApi.getShell(DreamProcessActivity.this)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {

                        }, e -> ErrorHelper.handle(e));
                    } else if ("0".equals(listHead.follow)) {
                        listHead.follow = "1";
                        adapter.notifyDataSetChanged();
                        RestClient.api().dreamFollow(id, SharedPreferencesApi.getUID(DreamProcessActivity.this), SharedPreferencesApi.getShell(DreamProcessActivity.this)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {

                        }, e -> ErrorHelper.handle(e));
                    }
                    break;
            }
        }
    }

}
