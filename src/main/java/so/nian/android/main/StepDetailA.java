/*
 * Shows one step (a post) and its comment thread: a header row built from the step, then comments
 * fetched page by page in ascending order from the REST API, with an input box and an emoji pager
 * for posting text or GIF comments. onCreate wires the views and posts INITDATA to the handler;
 * that runs onRefresh, then initData, then checkData as an Rx filter, then toNotifyStepDetail,
 * which stores the step, appends comments and refreshes MyRecyclerViewAdapter. A posted comment is
 * added to the list before the request is sent and removed again if the request fails. Otto bus
 * events drive GIF sending, the floating GIF preview over rootLayout, and a full recreate after an
 * emoji purchase. Mention state in mentionNames is shared by the text watcher, the key listener,
 * addOne and the comment popup menu.
 */
package so.nian.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.component.SpacesItemDecoration;
import so.nian.android.datareponse.StepDetailResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ext.ExtsKt;
import so.nian.android.ext.KRouterKt;
import so.nian.android.model.BaseResponse;
import so.nian.android.model.CoinBuyEmojiEvent;
import so.nian.android.model.Comment;
import so.nian.android.model.LongClickGIFEvent;
import so.nian.android.model.LongClickGIFUpEvent;
import so.nian.android.model.Product;
import so.nian.android.model.ProductsResponse;
import so.nian.android.model.SendGIFEvent;
import so.nian.android.model.StepCommentUpdateEvent;
import so.nian.android.model.TransformationSet;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.android.mvp.views.adapters.EmojiViewPageAdapter;
import so.nian.android.mvp.views.viewholders.ViewHolderStepDetailGIFItem;
import so.nian.android.mvp.views.viewholders.ViewHolderStepDetailHead;
import so.nian.android.mvp.views.viewholders.ViewHolderStepDetailTextItem;
import so.nian.android.ui.PersonalActivity;
import so.nian.inject.application.AppContext;
import so.nian.model.StepCard;
import so.nian.model.local.SPrefsApi;
import so.nian.util.AppBarUtil;
import so.nian.util.ConnectManager;
import so.nian.util.Const;
import so.nian.util.ErrorHelper;
import so.nian.util.HeadUtils;
import so.nian.util.InputHelper;
import so.nian.util.LoadMoreUtils;
import so.nian.util.MultiPhotosHelper;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.TimeUtils;
import so.nian.util.URLUtils;
import so.nian.util.UserUtils;
import so.nian.util.Util;

/**
 * 成果详情
 */
public class StepDetailA extends BaseImplActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Message codes for the handler below; handleMessage maps each one to a single UI action, so
     * the values only have to differ from one another.
     */
    private static final int INITDATA = 305;
    private static final int MENTIONAT = 313;
    private static final int POPINPTU = 320;
    private static final int SHOWEMOJILAYOUT = 321;
    private static final int UPDATE_ADAPTER = 322;

    /**
     * Comments in display order. The adapter shows comment i at position i + 1 because position 0
     * is the header, so every notify call in this class adds that offset.
     */
    public ArrayList<Comment> comments;
    /**
     * Set by initHeadData from each detail response; header binding reads it and fills nothing
     * until the first response has arrived.
     */
    public StepCard step;

    /**
     * Whether the emoji panel is meant to be open; the emoji button toggles it, and focusing the
     * input box or pressing Back clears it.
     */
    private boolean isEmojiShow;
    private MyRecyclerViewAdapter adapter;
    /**
     * Step id from the launching intent, sent with every detail, comment and delete request and
     * carried in each StepCommentUpdateEvent.
     */
    private String sid;
    /**
     * Starts as the intent extra, is overwritten with step.dream when the header binds, and is
     * sent with every comment post.
     */
    private String dream;
    /**
     * Uid of the step's author, set during header binding, so head and nick taps before the first
     * bind send a null "uid" extra.
     */
    private String headUid;
    private LinearLayout emojiLayout;
    private LinearLayoutManager mLayoutManager;
    /**
     * Next page to request; it is one ahead of the last page that was sent, and a failed request
     * steps it back.
     */
    private int page = 1;

    public static final int COME4_NOTIFY = 1;
    /**
     * Read from the "come4" extra with a default of -1; only COME4_NOTIFY makes the header show
     * its go-parent link.
     */
    private int come4 = -1;

    /**
     * dataloading is true from the moment initData sends until checkData or handleError runs, and
     * blocks load-more and row clicks meanwhile; datanomore is set by initCommentData on a short
     * page and reset only by onRefresh.
     */
    private boolean dataloading = false;
    private boolean datanomore = false;

    private InputMethodManager inputMethodManager;
    private EditText edit;
    private SwipeRefreshLayout swipeLayout;
    private Button msgCommit;
    private Button emojiButton;
    private int accentColor;
    private Pattern patternMention;
    private Pattern patternMentionEnd;
    private Pattern patternMentionIntent;
    private ArrayList<String> mentions;
    private ArrayList<String> mentionNames;

    private RecyclerView recyclerView;

    /**
     * Static, so one flag is shared by every instance of this activity; set after a successful
     * post and reset in onResume.
     */
    private static boolean commentSuccess = false;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Button emojiSetting;

    private String img;
    private ArrayList<Product> products;
    private EmojiViewPageAdapter emojiAdapter;
    private LinearLayout gifLayout;
    private RelativeLayout rootLayout;
    /**
     * Geometry of the long-press GIF preview: widthOfFloatGIF is its square side, widthOfGIF one
     * pager cell, and topline1 and topline2 the bottom margins for the upper and lower row of
     * previews.
     */
    private float widthOfFloatGIF = 0f;
    private float widthOfGIF = 0f;
    private float topline1 = 0f;
    private float topline2 = 0f;
    private float leftRight = 0f;
    /**
     * Circle crop passed to every avatar load in this activity.
     */
    private Transformation<Bitmap> transformationc;
    /**
     * Raw display width in pixels; the header's photo grid gets this width minus 32dp.
     */
    private int srceenWidth;
    /**
     * True when the logged-in uid equals the step author's uid; recomputed on every header bind
     * and read by popupResponse to offer the owner menu on every comment.
     */
    private boolean mySelf = false;

    private String imgWidth, imgHeight;

    /**
     * Row types: position 0 is always the header; a comment whose getType() is 1 becomes a GIF
     * row, 2 a reward row, and any other value a text row.
     */
    public static final int ITEM_TYPE_HEAD = -1;
    public static final int ITEM_TYPE_TEXT = 0;
    public static final int ITEM_TYPE_GIF = 1;
    public static final int ITEM_TYPE_REWARD = 2;

    /**
     * The no-argument Handler binds to the looper of the thread running the field initialiser, the
     * main thread for an activity, so handleMessage can touch views; the delayed sends elsewhere
     * let layout or the keyboard settle first.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INITDATA:
                    onRefresh();
                    break;
                case MENTIONAT:
                    mentionAt();
                    break;
                case POPINPTU:
                    edit.requestFocus();
                    InputHelper.ShowKeyboard(edit);
                    break;
                case SHOWEMOJILAYOUT:
                    emojiLayout.setVisibility(View.VISIBLE);
                    break;
                case UPDATE_ADAPTER:
                    // Rebuilds the whole activity, so onCreate reads the emoji list from
                    // preferences again and the comments are fetched again from page 1.
                    recreate();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stepdetaila);
        ExtsKt.enableSwipeBack(this);
        ExtsKt.setStatusBarColor(this);
        // Tapping the app bar title scrolls the list back to the header.
        AppBarUtil.initAppBar(this, "", new AppBarUtil.TitleOnClickListener() {
            @Override
            public void onTitleClick(View v) {
                if (recyclerView != null) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });
        // Paired with unregister in onDestroy; the @Subscribe methods below receive bus events
        // only between the two calls.
        AppContext.bus.register(this);
        comments = new ArrayList<>();

        Intent intent = getIntent();
        sid = intent.getStringExtra("sid");
        dream = intent.getStringExtra("dream");
        come4 = intent.getIntExtra("come4", -1);

        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        rootLayout = (RelativeLayout) findViewById(R.id.rootlayout);

        // leftRight sets the preview's left edge so its centre lies 1.5 cell widths plus 8dp from
        // the side; at density 2 with a 170px cell that is 255 + 16 - 144 = 127px.
        widthOfFloatGIF = ScreenUtils.dp2px(this, 144f);
        widthOfGIF = ScreenUtils.getWidth(this, 16) / 4;
        topline1 = ScreenUtils.dp2px(this, 182f);
        topline2 = ScreenUtils.dp2px(this, 100f);
        leftRight = widthOfGIF / 2 * 3 + ScreenUtils.dp2px(this, 8f) - widthOfFloatGIF / 2;

        // Gson returns null for the empty default string, so products stays null when no emoji
        // list has been stored for this user.
        ProductsResponse response = this.getEmojiConfig();
        if (response != null) {
            products = new ArrayList<Product>();
            products.clear();
            products.addAll(response.getData());
        }

        transformationc = TransformationSet.INSTANCE.getCropCircle();
        srceenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        emojiSetting = (Button) findViewById(R.id.emojisetting);
        emojiSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = viewPager.getCurrentItem();
                // Nothing opens when no pack is loaded at the pager's page, as when the list is
                // empty.
                if (products != null && index < products.size() && products.get(index) != null) {
                    KRouterKt.toCoinStoreEmojiA(StepDetailA.this);
                }
            }
        });

        edit = (EditText) findViewById(R.id.process_comment);
        emojiButton = (Button) findViewById(R.id.emoji);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first; when opening, the panel is only shown 300 ms later
                // through SHOWEMOJILAYOUT, so it does not appear while the keyboard is still on
                // screen.
                if (inputMethodManager.isActive(edit)) {
                    InputHelper.HideKeyboard(edit);
                    showEmojiBtn(false);
                }
                if (isEmojiShow) {
                    showEmojiBtn(true);
                    emojiLayout.setVisibility(View.GONE);
                } else {
                    showEmojiBtn(false);
                    handler.sendEmptyMessageDelayed(SHOWEMOJILAYOUT, 300);
                }
                isEmojiShow = isEmojiShow ? false : true;
            }
        });

        // For "hi @amy yes", patternMention matches "@amy " from index 3 to 8, while "hi @amy"
        // would give patternMention nothing and patternMentionEnd a match ending at the text's
        // end.
        patternMention = Pattern.compile("@[^\\s]+ ");
        patternMentionEnd = Pattern.compile("@[^\\s]+");
        patternMentionIntent = Pattern.compile("@");
        mentions = new ArrayList<String>();
        mentionNames = new ArrayList<String>();

        accentColor = getResources().getColor(R.color.accent);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.accent));
        emojiLayout = (LinearLayout) findViewById(R.id.emojilayout);

        msgCommit = (Button) findViewById(R.id.msgcommit);
        // Stays disabled until the text watcher sees a non-empty text.
        msgCommit.setEnabled(false);
        msgCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact empty string is refused; text made only of spaces is still
                // posted.
                if (!"".equals(edit.getText().toString())) {
                    if (ConnectManager.isNetworkConnected(StepDetailA.this)) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // The comment is built locally from the current time in whole seconds, the
                        // logged-in user and the member flag in preferences, and is shown before
                        // the server answers.
                        Comment bean = new Comment("" + System.currentTimeMillis() / 1000,
                                edit.getText().toString(),
                                UserUtils.uid(StepDetailA.this),
                                UserUtils.name(StepDetailA.this),
                                "" + System.currentTimeMillis() / 1000,
                                SPrefsApi.getMember(StepDetailA.this),
                                0
                        );

                        comments.add(bean);
                        edit.setText("");
                        // The new comment is the last list item at index size - 1, which is
                        // adapter position size because of the header row, so the header row is
                        // never the inserted one.
                        int changeIndex = comments.size();
                        if (changeIndex < 1) {
                            changeIndex = 1;
                        }
                        adapter.notifyItemInserted(changeIndex);

                        // Clickable is turned off rather than enabled so a second tap can't start
                        // a duplicate post while one is in flight; checkData turns it back on, and
                        // a failed request also takes the unsent comment out of the list.
                        msgCommit.setClickable(false);
                        // The "0" argument marks a text comment, where GIF posts send "1". A
                        // response whose error field is not "0" is filtered out, so toNotify does
                        // not run and the comment stays in the list with its local values.
                        RestClient.api().stepComment(
                                sid,
                                bean.getContent(),
                                dream,
                                "0",
                                getUid(),
                                getShell())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .filter(data -> checkData(data))
                                .subscribe(data -> toNotify(data),
                                        e -> {
                                            // checkData never ran on this path, so the button is
                                            // made clickable again here.
                                            msgCommit.setClickable(true);
                                            comments.remove(bean);
                                            adapter.notifyDataSetChanged();
                                            ErrorHelper.handleWithMsg(e, StepDetailA.this);
                                        }
                                );
                    } else {
                        ErrorHelper.reportNoNet(StepDetailA.this);
                    }
                }
            }
        });

        edit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after every change, including setText calls from addOne and the key listener,
            // which is why those calls also pass through the "@" scan below.
            public void afterTextChanged(Editable s) {
                if (!"".equals(s.toString())) {
                    msgCommit.setEnabled(true);
                } else {
                    msgCommit.setEnabled(false);
                }
                if (!"".equals(s.toString())) {
                    msgCommit.setEnabled(true);
                    String temp = s.toString();
                    // The picker opens only when an "@" is the last character and the cursor is at
                    // the end: typing "hi @" gives a match ending at 4, equal to the length 4,
                    // while "a@b" opens nothing.
                    Matcher matcher = patternMentionIntent.matcher(temp);
                    while (matcher.find()) {
                        if (matcher.end() != s.length() || edit.getSelectionEnd() != s.length()) {
                        } else {
                            Router.toMentionA(StepDetailA.this);
                        }
                    }
                } else {
                    msgCommit.setEnabled(false);
                }
            }
        });

        edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // When the key is Delete and the text ends in "@name" for a mention that was
                // picked, the whole name is removed, not just one character; the normal delete
                // runs only when no name was removed.
                boolean removed = false;
                // Example: with "amy" in mentionNames, the text "hi @amy " ends in a space, so the
                // first Delete removes the space normally; the next Delete matches "@amy" at the
                // end, sets the text to "hi ", drops "amy" and returns true to consume the key.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String content = edit.getText().toString();
                    Matcher matcher = patternMentionEnd.matcher(content);
                    while (matcher.find()) {
                        String sub = content.substring(matcher.start(), matcher.end());
                        if (content.length() == matcher.end()) {
                            if (mentionNames.contains(sub.replace("@", ""))) {
                                int end = content.length() - sub.length();
                                String newStr = content.substring(0, end);
                                edit.setText(wrapStyle(newStr));
                                edit.setSelection(edit.getText().toString().length());
                                mentionNames.remove(sub.replace("@", ""));
                                removed = true;
                            }
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                    // On key release any mention whose "@name " text was broken by an ordinary
                    // delete is dropped from mentionNames.
                    checkMentionsDelete();
                }
                return removed;
            }
        });

        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the input box always closes the emoji panel, so the keyboard and the
                // panel are not shown together.
                if (hasFocus) {
                    emojiLayout.setVisibility(View.GONE);
                    isEmojiShow = false;
                }
            }
        });
        // setupRecyclerView posts the first load; initViewPager must come after getEmojiConfig
        // above, because the pager adapter is built from products.
        setupRecyclerView();
        initViewPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean v = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (commentSuccess) {
                }
                finish();
                break;
            default:
                v = super.onOptionsItemSelected(item);
                break;
        }
        return v;
    }

    private boolean hideKeyboard() {
        // requestFocus runs first so getCurrentFocus has a view to supply the window token; the
        // return value tells whether the keyboard was active.
        if (inputMethodManager.isActive(edit)) {
            edit.requestFocus();
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus()
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rx filter for comment posts: it always makes the send button clickable again, then lets
     * through only a non-null response whose error is "0".
     */
    private boolean checkData(BaseResponse data) {
        msgCommit.setClickable(true);
        if (data == null || !"0".equals(data.getError()))
            return false;
        return true;
    }

    /**
     * Rx filter for detail pages: any response that arrives ends the spinner and the loading
     * state, even one that is rejected; only a thrown error reaches handleError, where the page
     * counter is stepped back.
     */
    private boolean checkData(StepDetailResponse data) {
        swipeLayout.setRefreshing(false);
        dataloading = false;
        msgCommit.setClickable(true);
        if (data == null || !"0".equals(data.error))
            return false;
        return true;
    }

    /**
     * Takes the last comment as the one just sent and gives it the id from the response, announces
     * +1 to other subscribers, and scrolls to adapter position comments.size(), which is the last
     * row.
     */
    private void toNotify(BaseResponse data) {
        commentSuccess = true;
        if (mentionNames != null)
            mentionNames.clear();
        if (mentions != null)
            mentions.clear();

        AppContext.bus(this).post(new StepCommentUpdateEvent(sid, 1));
        Comment item = comments.get(comments.size() - 1);
        item.setId(data.getData());
        recyclerView.smoothScrollToPosition(comments.size());
    }

    /**
     * GIF variant: the id is set only when the response carries data, no update event is posted,
     * and the scroll already happened when the GIF was added.
     */
    private void toNotifyGIF(BaseResponse data) {
        commentSuccess = true;
        if (data != null && data.getData() != null) {
            Comment item = comments.get(comments.size() - 1);
            item.setId(data.getData());
        }
        if (mentionNames != null)
            mentionNames.clear();
        if (mentions != null)
            mentions.clear();
    }

    /**
     * The header step is replaced by every page's step, while comments are appended, so later
     * pages extend the list rather than replace it.
     */
    private void toNotifyStepDetail(StepDetailResponse data) {
        if (data.data.step != null) {
            initHeadData(data.data.step);
        }
        if (data.data.comments != null) {
            initCommentData(data.data.comments);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests one page of comments for sid in "asc" order, oldest first; the page number goes as
     * a string and the state argument is not read.
     */
    private void initData(int page, final boolean state) {
        swipeLayout.setRefreshing(true);
        dataloading = true;

        RestClient.api().stepdetail(
                sid,
                "" + page,
                "asc",
                getUid(),
                getShell())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> checkData(data))
                .subscribe(data -> toNotifyStepDetail(data),
                        e -> handleError()
                );
    }

    private void handleError() {
        // Undoes the increment made when the request was sent: a failed refresh sends page 1 and
        // leaves page at 2, and this puts it back to 1.
        page--;
        swipeLayout.setRefreshing(false);
        dataloading = false;
        Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        adapter = new MyRecyclerViewAdapter(this);

        recyclerView.addItemDecoration(new SpacesItemDecoration((int) ScreenUtils.dp2px(this, 2f)));
        recyclerView.setLayoutManager(mLayoutManager);
        // Load-more is checked only while scrolling down (dy > 0), never on upward scrolls or on
        // the initial layout pass.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0 && canLoadMore()) {
                    onLoadMore();
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // The first load starts 200 ms later through INITDATA rather than directly inside
        // onCreate.
        handler.sendEmptyMessageDelayed(INITDATA, 200);
    }

    private boolean canLoadMore() {
        // Asks LoadMoreUtils with the last visible adapter position and the comment count, and
        // only when no request is in flight and the end has not been reached.
        return (!dataloading && !datanomore)
                && LoadMoreUtils.needMore(
                mLayoutManager.findLastVisibleItemPosition(),
                comments.size());
    }

    @Override
    public void onRefresh() {
        // Resets paging and empties the list before sending, so the rows disappear at once; page 1
        // is sent and page is left at 2.
        page = 1;
        datanomore = false;
        comments.clear();
        adapter.notifyDataSetChanged();
        initData(page++, true);
    }

    private void onLoadMore() {
        if (!datanomore) {
            // The page counter goes up when the request is sent. A failed request steps it back in
            // handleError, so the next scroll asks for the same page again.
            initData(page++, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji panel; only when it is closed does the activity handle
        // Back normally.
        if (commentSuccess) {
        }
        if (isEmojiShow) {
            showEmojiBtn(true);
            emojiLayout.setVisibility(View.GONE);
            isEmojiShow = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume, so the flag only reflects posts made since the activity
        // last came to the front.
        commentSuccess = false;
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 50 reloads from page 1 whatever the request code was, and is checked
        // before the RESULT_OK handling.
        if (resultCode == 50)
            handler.sendEmptyMessage(INITDATA);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //@他人
                case 296:
                    String userID = data.getStringExtra("userid");
                    String userName = data.getStringExtra("username");
                    // withAt is true because the picker was opened by an "@" the user already
                    // typed at the end of the text.
                    addOne(userID, userName, true);
                    break;
                default:
                    break;
            }
        }
    }

    private void addOne(String userID, String userName, boolean withAt) {
        if (userID != null && !"".equals(userID)) {
            StringBuilder sb = new StringBuilder(edit.getText().toString().trim());
            if (!mentionNames.contains(userName)) {
                mentionNames.add(userName);
                sb.append((withAt ? "" : "@") + userName + " ");
                edit.setText(wrapStyle(sb.toString()));
                edit.setSelection(sb.length());
                handler.sendEmptyMessageDelayed(POPINPTU, 200);
            } else {
                Toast.makeText(this, "已经@过了", Toast.LENGTH_SHORT).show();
                String content = edit.getText().toString().trim();
                int length = content.length();
                if (length > 0) {
                    edit.setText(wrapStyle(content.substring(0, length - 1)));
                    edit.setSelection(length - 1);
                    handler.sendEmptyMessageDelayed(POPINPTU, 200);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.process_head_image:
                // 头像
                if (!dataloading) {
                    Intent personalIntent = new Intent(this, PersonalActivity.class);
                    personalIntent.putExtra("uid", headUid);
                    startActivity(personalIntent);
                }
                break;
        }
    }

    /**
     * position is a comment index, not an adapter position. The owner menu, which adds delete, is
     * used when the viewer owns the step (mySelf) or the comment (b); GIF rows hide the copy item
     * because their content is an emoji code, not text.
     */
    public void popupResponse(View v, final int position, boolean b, int type) {
        PopupMenu popup = new PopupMenu(StepDetailA.this, v.findViewById(R.id.pop_view));
        if (mySelf || b) {
            popup.getMenuInflater().inflate(R.menu.pop_process_self, popup.getMenu());
            popup.getMenu().findItem(R.id.menu_processs_self_response).setTitle("回应@" + comments.get(position).getUser());
            if (type == ITEM_TYPE_GIF) {
                popup.getMenu().findItem(R.id.menu_processs_self_copy).setVisible(false);
            }
        } else {
            popup.getMenuInflater().inflate(R.menu.pop_process, popup.getMenu());
            popup.getMenu().findItem(R.id.menu_processs_response).setTitle("回应@" + comments.get(position).getUser());
            if (type == ITEM_TYPE_GIF) {
                popup.getMenu().findItem(R.id.menu_processs_copy).setVisible(false);
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The list can shrink between opening and choosing, for example through a refresh
                // or a delete, so a position past the end is ignored.
                if (position >= comments.size()) {
                    return true;
                }
                switch (item.getItemId()) {
                    case R.id.menu_processs_response:
                    case R.id.menu_processs_self_response:
                        // With an empty message the mention is appended directly; otherwise the
                        // user confirms discarding the draft, and the text is replaced by "@user "
                        // with the keyboard reopened through MENTIONAT.
                        if ("".equals(getMsg())) {
                            addOne(comments.get(position).getUid(), comments.get(position).getUser(), false);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(StepDetailA.this, R.style.AppCompatAlertDialogStyle);
                            builder.setCancelable(true)
                                    .setMessage("是否舍弃评论？")
                                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mentionNames.add(comments.get(position).getUser());
                                            edit.setText(wrapStyle("@" + comments.get(position).getUser() + " "));
                                            edit.setSelection(edit.getText().toString().length());
                                            handler.sendEmptyMessageDelayed(MENTIONAT, 100);
                                        }
                                    })
                                    .setNegativeButton("否", null);
                            builder.show();
                        }
                        break;
                    case R.id.menu_processs_copy:
                    case R.id.menu_processs_self_copy:
                        String comment = comments.get(position).getContent();
                        Util.copyTextToClipboard(getApplication(), "comment", comment);
                        break;
                    case R.id.menu_processs_self_delete:
                        // The row is removed once the server call returns, whatever the response
                        // holds; notifyItemRangeChanged rebinds the rows after it because each
                        // bound ItemListener holds a fixed position that would otherwise point one
                        // comment too far.
                        RestClient.api().stepCommentDelete(
                                comments.get(position).getId(),
                                getUid(),
                                getShell())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(data -> {
                                    comments.remove(position);
                                    adapter.notifyItemRemoved(position + 1);
                                    adapter.notifyItemRangeChanged(1, comments.size());
                                    AppContext.bus(StepDetailA.this).post(new StepCommentUpdateEvent(sid, -1));
                                }, e -> {
                                    e.printStackTrace();
                                });
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.bus.unregister(this);
    }

    private void mentionAt() {
        // Focusable-in-touch-mode is set before requestFocus so the focus request can succeed, and
        // then the keyboard is shown.
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        InputHelper.ShowKeyboard(edit);
    }

    private void initHeadData(StepCard step) {
        this.step = step;
    }

    /**
     * Any exception from setting the URI is printed and dropped, so one bad image URL does not
     * stop the rest of the header binding.
     */
    private void loadImage(SimpleDraweeView imageView, String url) {
        try {
            imageView.setImageURI(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImageOnlyOne(SimpleDraweeView imageView, String url) {
        try {
            imageView.setImageURI(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A page of 14 or fewer comments, including an empty one, marks the end: 20 comments leave
     * load-more on, 14 switch it off until the next refresh.
     */
    public void initCommentData(ArrayList<Comment> comments) {
        if (comments.size() <= 14) {
            datanomore = true;
        }
        this.comments.addAll(comments);
    }

    private SpannableStringBuilder wrapStyle(String s) {
        String temp = s.toString();
        Matcher matcher = patternMention.matcher(temp);
        SpannableStringBuilder style = new SpannableStringBuilder(temp);
        while (matcher.find()) {
            temp.substring(matcher.start(), matcher.end());
            style.setSpan(new ForegroundColorSpan(accentColor), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

    private void checkMentionsDelete() {
        String temp = getMsg();
        int allmention = mentionNames.size();
        // Runs from the last index down, so removing a name does not shift names not yet checked.
        // Example: mentionNames [amy, bob] and text "@amy hi" leaves [amy].
        for (int i = allmention - 1; i >= 0; i--) {
            if (!temp.contains("@" + mentionNames.get(i) + " "))
                mentionNames.remove(mentionNames.get(i));
        }
    }

    private String getMsg() {
        String msg = edit.getText().toString();
        // When mentions holds exactly one name it is put in front as "@name "; with none or
        // several the raw text is returned.
        if (mentions.size() == 1) {
            msg = "@" + mentions.get(0) + " " + msg;
        }
        return msg;
    }

    private void showEmojiBtn(boolean show) {
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager is optional in the layout; when it is missing the tabs are never set up.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        emojiAdapter = new EmojiViewPageAdapter(this, products, getSupportFragmentManager());
        // Keeps up to five pages on each side of the current one alive, so switching packs does
        // not rebuild their views.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(emojiAdapter);
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting a finger anywhere on the pager removes the floating preview; returning
                // false lets the pager still handle the swipe.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideGIF();
                }
                return false;
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (viewPager.getCurrentItem() != tab.getPosition()) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }
        });

        // setupWithViewPager has created one tab per adapter page, and each gets its custom view
        // from the emoji adapter.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(emojiAdapter.getTabView(i));
        }
        tabLayout.requestFocus();
    }

    private ProductsResponse getEmojiConfig() {
        Gson gson = new Gson();
        // The emoji list is kept in a preferences file per user, named "ksp_" plus the uid, under
        // the key "emojilist".
        String emoji = getSharedPreferences(
                "ksp_" + SPrefsApi.getUID(StepDetailA.this), 0).getString(
                "emojilist", "");
        return gson.fromJson(emoji, ProductsResponse.class);
    }

    @Subscribe
    public void onChatMessageEvent(SendGIFEvent event) {
        // GIF content is "code-N" with N the 1-based cell index: a code c at position 0 gives
        // "c-1", and GIF rows split it on "-" to rebuild the image.
        String send = event.getCode() + "-" + (event.getPosition() + 1);
        Comment bean = new Comment(
                "" + System.currentTimeMillis() / 1000,
                send,
                UserUtils.uid(this),
                UserUtils.name(this),
                "" + System.currentTimeMillis() / 1000,
                SPrefsApi.getMember(this),
                1
        );
        comments.add(bean);
        // Same header offset as text posts: the new comment sits at index size - 1, so its row is
        // at adapter position size.
        adapter.notifyItemInserted(comments.size());
        recyclerView.smoothScrollToPosition(comments.size());

        RestClient.api().stepComment(
                sid,
                send,
                dream,
                "1",
                getUid(),
                getShell())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> checkData(data))
                .subscribe(data -> toNotifyGIF(data),
                        e -> {
                            comments.remove(bean);
                            adapter.notifyDataSetChanged();
                            ErrorHelper.handleWithMsg(e, this);
                        }
                );
    }

    @Subscribe
    public void onLongClickGIFEvent(LongClickGIFEvent event) {
        // Each long press inflates and adds a new preview; gifLayout keeps only the latest, which
        // is the view hideGIF removes.
        gifLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.floatgif, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) widthOfFloatGIF,
                (int) widthOfFloatGIF);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Cells 1 to 4 use the upper margin topline1 and 5 to 8 the lower topline2; within a row
        // the first and last sit at the left and right edges, and the middle two are set leftRight
        // in from the left or right. Any other cell keeps only the bottom alignment.
        switch (event.getPosition() + 1) {
            case 1:
                layoutParams.setMargins(0, 0, 0, (int) topline1);
                break;
            case 2:
                layoutParams.setMargins((int) leftRight, 0, 0, (int) topline1);
                break;
            case 3:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(0, 0, (int) leftRight, (int) topline1);
                break;
            case 4:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(0, 0, 0, (int) topline1);
                break;
            case 5:
                layoutParams.setMargins(0, 0, 0, (int) topline2);
                break;
            case 6:
                layoutParams.setMargins((int) leftRight, 0, 0, (int) topline2);
                break;
            case 7:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(0, 0, (int) leftRight, (int) topline2);
                break;
            case 8:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(0, 0, 0, (int) topline2);
                break;
            default:
                break;
        }

        SimpleDraweeView image = (SimpleDraweeView) gifLayout.findViewById(R.id.gif);
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(KRouterKt.getEmoji(this, event.getCode(), event.getPosition() + 1))
                .setAutoPlayAnimations(true)
                .build();
        image.setController(controller);
        gifLayout.setLayoutParams(layoutParams);
        rootLayout.addView(gifLayout);
    }

    @Subscribe
    public void onLongClickGIFUpEvent(LongClickGIFUpEvent event) {
        hideGIF();
    }

    @Subscribe
    public void onCoinBuyEmojiEvent(CoinBuyEmojiEvent event) {
        // The list is emptied and dropped, and 1 s later UPDATE_ADAPTER recreates the activity,
        // which rebuilds products from preferences.
        products.clear();
        adapter.notifyDataSetChanged();
        products = null;
        handler.sendEmptyMessageDelayed(UPDATE_ADAPTER, 1000);
    }

    private void hideGIF() {
        // Both checks are needed: no preview may have been shown yet, and the views may not be set
        // up.
        if (rootLayout != null && gifLayout != null) {
            rootLayout.removeView(gifLayout);
        }
    }

    /**
     * Opens the image viewer at imagePosition; oldcard (step type 0) uses the single-image URL
     * helper, any other step type the multi-image helper.
     */
    class ItemClick implements View.OnClickListener {
        private int imagePosition;
        private boolean oldcard;
        private StepCard step;

        public ItemClick(StepCard step, int position, boolean oldcard) {
            this.imagePosition = position;
            this.oldcard = oldcard;
            this.step = step;
        }

        @Override
        public void onClick(View v) {
            if (oldcard) {
                Router.toImageViewPageA(StepDetailA.this, MultiPhotosHelper.getStepImageUrl(step), imagePosition, false);
            } else {
                Router.toImageViewPageA(StepDetailA.this, MultiPhotosHelper.getStepImagesUrl(step), imagePosition, false);
            }
        }
    }

    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public Comment getValueAt(int position) {
            // Maps an adapter position to a comment index; calling it with 0, the header, would
            // ask for index -1.
            return comments.get(position - 1);
        }

        @Override
        public int getItemCount() {
            // One more than the comment count for the header, so an empty thread still shows the
            // step.
            return comments.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ?
                    ITEM_TYPE_HEAD :
                    getValueAt(position).getType() == 1 ?
                            ITEM_TYPE_GIF :
                            getValueAt(position).getType() == 2 ?
                                    ITEM_TYPE_REWARD :
                                    ITEM_TYPE_TEXT;
        }

        @Override
        public long getItemId(int position) {
            // Header id is 0 and each comment id is parsed with Long.parseLong; an id that is not
            // a whole number throws NumberFormatException.
            return position == 0 ? 0 : Long.parseLong(getValueAt(position).getId());
        }

        public MyRecyclerViewAdapter(Activity activity) {
            // Stable ids have to be set before the adapter is attached, which setupRecyclerView
            // does right after creating it.
            setHasStableIds(true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reward rows reuse the text holder and layout and differ only in binding; a type
            // outside the four constants yields null.
            return viewType == ITEM_TYPE_HEAD ? new ViewHolderStepDetailHead(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.process_info, parent, false)
            ) : viewType == ITEM_TYPE_TEXT ? new ViewHolderStepDetailTextItem(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.cell_list_process_comment, parent, false)
            ) : viewType == ITEM_TYPE_REWARD ? new ViewHolderStepDetailTextItem(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.cell_list_process_comment, parent, false)
            ) : viewType == ITEM_TYPE_GIF ? new ViewHolderStepDetailGIFItem(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.cell_list_process_comment_emoji, parent, false)
            ) : null;
        }

        private void setFollowDream(final TextView view, final boolean state) {
            // Sets the label and the selected state together so the view's look matches the follow
            // state.
            view.setText(state ? "已关注" : "关注");
            view.setSelected(state);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final int type = getItemViewType(position);
            if (type == ITEM_TYPE_HEAD) {
                ViewHolderStepDetailHead hold = (ViewHolderStepDetailHead) holder;
                // The photo grid starts hidden on every header bind and is handed to
                // showMultiPhotos below along with the step.
                hold.getGridLayout().setVisibility(View.GONE);

                // Only a launch marked COME4_NOTIFY shows the link to the dream's step list, and
                // it does nothing while dream is empty.
                if (come4 == COME4_NOTIFY) {
                    if (hold.getGoParent() != null) {
                        hold.getGoParent().setVisibility(View.VISIBLE);
                        hold.getGoParent().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dream != null && !"".equals(dream))
                                    Router.toDreamSteps(StepDetailA.this, dream, false);
                            }
                        });
                    }
                }

                // Head and nick read headUid when tapped, so they use the value set further down
                // in this bind.
                hold.getHeadImage().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent personalIntent = new Intent(StepDetailA.this, PersonalActivity.class);
                        personalIntent.putExtra("uid", headUid);
                        startActivity(personalIntent);
                    }
                });

                hold.getNick().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent personalIntent = new Intent(StepDetailA.this, PersonalActivity.class);
                        personalIntent.putExtra("uid", headUid);
                        startActivity(personalIntent);
                    }
                });

                // Everything filling the header runs inside one try, so an exception leaves the
                // remaining header fields unset instead of failing the bind.
                try {
                    if (step != null && !TextUtils.isEmpty(step.toString())) {
                        hold.getNick().setText(step.user);
                        headUid = step.uid;
                        imgWidth = step.width;
                        imgHeight = step.height;
                        if (UserUtils.uid(StepDetailA.this).equals(headUid)) {
                            mySelf = true;
                        } else {
                            mySelf = false;
                        }

                        hold.getDate().setText(TimeUtils.getTimeStr(step.lastdate));

                        if (step.member == 0) {
                            hold.getVip().setVisibility(View.GONE);
                        } else {
                            hold.getVip().setVisibility(View.VISIBLE);
                            hold.getVip().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    KRouterKt.toCoinStoreVIPA(StepDetailA.this, SPrefsApi.getMember(StepDetailA.this));
                                }
                            });
                        }

                        dream = step.dream;
                        HeadUtils.load(StepDetailA.this, hold.getHeadImage(), getUid(), step.uid, R.drawable.nian_head_default, transformationc);
                        img = step.image;

                        // Content, when present, is shown with HTML removed. Otherwise the text is
                        // hidden when there is an image whose width is not "0"; with no image, or
                        // width "0", the text becomes the sign-in icon span, as when content is
                        // empty and imgWidth is "0".
                        if (!TextUtils.isEmpty(step.content)) {
                            hold.getProcess().setVisibility(View.VISIBLE);
                            hold.getProcess().setText(StrUtils.deleteHTML(step.content));
                        } else {
                            if (!TextUtils.isEmpty(img)
                                    && (TextUtils.isEmpty(img) || !"0".equals(imgWidth))) {
                                hold.getProcess().setVisibility(View.GONE);
                            } else {
                                ImageSpan imageSpan = new ImageSpan(StepDetailA.this, BitmapFactory.decodeResource(getResources(), R.drawable.icon_sign));
                                SpannableString spannableString = new SpannableString("[签到]");
                                spannableString.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                hold.getProcess().setText(spannableString);
                            }
                        }

                        // Available grid width, screen minus 32dp, and the spacing dimension,
                        // passed to showMultiPhotos together.
                        int[] layoutParams = new int[]{
                                srceenWidth - (int) ScreenUtils.dp2px(StepDetailA.this, 32f),
                                getResources().getDimensionPixelOffset(R.dimen.space_size
                                )};

                        MultiPhotosHelper.showMultiPhotos(
                                hold.getGridLayout(),
                                hold.getImages(),
                                hold.getMulti_photo_divide(),
                                layoutParams,
                                step
                        );

                        // Type 0 steps show step.image through Glide in the first image view, and
                        // the click opens the single-image viewer.
                        if (step.type == 0) {
                            SimpleDraweeView imageView = hold.getImages().get(0);
                            imageView.setOnClickListener(new StepDetailA.ItemClick(step, 0, step.type == 0));
                            try {
                                Glide.with(StepDetailA.this)
                                        .load(Util.imageUrl(step.image, Util.ImageType.Step))
                                        .dontAnimate()
                                        .dontTransform()
                                        .into((ImageView) imageView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Image size variant follows the count: 2 or 4 use the 256 variant, 3,
                            // 6 or 9 the 168 variant, 1 the 512 variant; for 5, 7 and 8 all but
                            // the last use 168, and the last gets the x2, x3 or x2 variant. Any
                            // other count only sets click listeners.
                            int num = step.images.size();
                            for (int i = 0; i < num; i++) {
                                SimpleDraweeView imageView = hold.getImages().get(i);
                                imageView.setOnClickListener(new StepDetailA.ItemClick(step, i, step.type == 0));
                                if (num == 2 || num == 4) {
                                    loadImage(hold.getImages().get(i), URLUtils.getStep256xx(step.images.get(i).path));
                                } else if (num == 3 || num == 6 || num == 9) {
                                    loadImage(hold.getImages().get(i), URLUtils.getStep168xx(step.images.get(i).path));
                                } else if (num == 5) {
                                    if (i == 4) {
                                        loadImage(hold.getImages().get(i), URLUtils.getStep168x2(step.images.get(i).path));
                                    } else {
                                        loadImage(hold.getImages().get(i), URLUtils.getStep168xx(step.images.get(i).path));
                                    }
                                } else if (num == 7) {
                                    if (i == 6) {
                                        loadImage(hold.getImages().get(i), URLUtils.getStep168x3(step.images.get(i).path));
                                    } else {
                                        loadImage(hold.getImages().get(i), URLUtils.getStep168xx(step.images.get(i).path));
                                    }
                                } else if (num == 8) {
                                    if (i == 7) {
                                        loadImage(hold.getImages().get(i), URLUtils.getStep168x2(step.images.get(i).path));
                                    } else {
                                        loadImage(hold.getImages().get(i), URLUtils.getStep168xx(step.images.get(i).path));
                                    }
                                } else if (num == 1) {
                                    loadImageOnlyOne(hold.getImages().get(i), URLUtils.getStep512x(step.images.get(i).path));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (type == ITEM_TYPE_TEXT) {
                final Comment info = getValueAt(position);
                ViewHolderStepDetailTextItem hold = (ViewHolderStepDetailTextItem) holder;
                // ItemListener gets the adapter position and converts it to a comment index
                // itself.
                ItemListener listener = new ItemListener(position);

                //下载头像
                HeadUtils.load(StepDetailA.this, hold.getImageHead(), getUid(), info.getUid(), R.drawable.nian_head_default, transformationc);
                checkVIP(hold.getVip(), info.getMember());
                hold.getTextNick().setText(StrUtils.deleteHTML(info.getUser()));
                hold.getTextTime().setText(TimeUtils.getTimeStr(info.getLastdate()));
                hold.getTextComment().setText(StrUtils.deleteHTML(info.getContent()));

                hold.getImageHead().setOnClickListener(listener);
                hold.getOutLayout().setOnClickListener(listener);
            } else if (type == ITEM_TYPE_REWARD) {
                final Comment info = getValueAt(position);
                ViewHolderStepDetailTextItem hold = (ViewHolderStepDetailTextItem) holder;
                ItemListener listener = new ItemListener(position);

                //下载头像
                HeadUtils.load(StepDetailA.this, hold.getImageHead(), getUid(), info.getUid(), R.drawable.nian_head_default, transformationc);
                checkVIP(hold.getVip(), info.getMember());
                hold.getTextNick().setText(StrUtils.deleteHTML(info.getUser()));
                hold.getTextTime().setText(TimeUtils.getTimeStr(info.getLastdate()));
                // The comment text is replaced by the reward line that showReward builds from the
                // content.
                showReward(hold.getTextComment(), info.getContent());

                hold.getImageHead().setOnClickListener(listener);
                hold.getOutLayout().setOnClickListener(listener);
            } else if (type == ITEM_TYPE_GIF) {
                ViewHolderStepDetailGIFItem hold = (ViewHolderStepDetailGIFItem) holder;
                final Comment info = getValueAt(position);
                ItemListener listener = new ItemListener(position);

                //下载头像
                HeadUtils.load(StepDetailA.this, hold.getImageHead(), getUid(), info.getUid(), R.drawable.nian_head_default, transformationc);
                checkVIP(hold.getVip(), info.getMember());
                hold.getTextNick().setText(StrUtils.deleteHTML(info.getUser()));
                hold.getTextTime().setText(TimeUtils.getTimeStr(info.getLastdate()));
                hold.getImageHead().setOnClickListener(listener);
                hold.getOutLayout().setOnClickListener(listener);
                hold.getImage().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String[] emoji = info.getContent().split("-", -1);
                            String code = emoji[0];
                            // Opens the store detail for every product whose code equals the part
                            // before "-"; when products is null the loop throws and the catch
                            // prints it.
                            for (Product item : products) {
                                if (code != null && item.getCode().equals(code)) {
                                    KRouterKt.toCoinStoreEmojiDetailA(StepDetailA.this, item);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // A limit of -1 keeps trailing empty parts; a missing second part or one that is
                // not a number throws, and the catch leaves the view's current controller in
                // place.
                String[] emoji = info.getContent().split("-", -1);
                try {
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(KRouterKt.getEmoji(StepDetailA.this, emoji[0], Integer.parseInt(emoji[1])))
                            .setAutoPlayAnimations(true)
                            .build();
                    hold.getImage().setController(controller);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        /**
         * Replaces the single "x" in the template with a character from Const.REWARD_ARRAY chosen
         * by which of six fixed reward messages the content equals; any other content keeps the
         * "x". The reward image then covers the first two characters.
         */
        private void showReward(TextView tv, String content) {
            StringBuilder tvcontent = new StringBuilder("奖励 我送了一个 x 给你");

            int start = tvcontent.indexOf("x");

            ImageSpan imageSpan = new ImageSpan(StepDetailA.this, BitmapFactory.decodeResource(getResources(), R.drawable.reward));
            if ("奖励了棒棒糖".equals(content)) {
                tvcontent.replace(start, start + 1, new String(Character.toChars(Const.REWARD_ARRAY[0])));
            } else if ("奖励了布丁".equals(content)) {
                tvcontent.replace(start, start + 1, new String(Character.toChars(Const.REWARD_ARRAY[1])));
            } else if ("奖励了咖啡".equals(content)) {
                tvcontent.replace(start, start + 1, new String(Character.toChars(Const.REWARD_ARRAY[2])));
            } else if ("奖励了啤酒".equals(content)) {
                tvcontent.replace(start, start + 1, new String(Character.toChars(Const.REWARD_ARRAY[3])));
            } else if ("奖励了刨冰".equals(content)) {
                tvcontent.replace(start, start + 1, new String(Character.toChars(Const.REWARD_ARRAY[4])));
            } else if ("奖励了巧克力蛋糕".equals(content)) {
                tvcontent.replace(start, start + 1, new String(Character.toChars(Const.REWARD_ARRAY[5])));
            }

            SpannableString spannableString = new SpannableString(tvcontent);
            spannableString.setSpan(imageSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(spannableString);
        }

        private void checkVIP(ImageView vip, int member) {
            // Member 0 hides the badge; any other value shows it and makes it open the VIP store.
            if (member == 0) {
                vip.setVisibility(View.GONE);
            } else {
                vip.setVisibility(View.VISIBLE);
                vip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KRouterKt.toCoinStoreVIPA(StepDetailA.this, SPrefsApi.getMember(StepDetailA.this));
                    }
                });
            }
        }

        /**
         * Holds a comment index, one less than the adapter position it was created with. A head
         * tap opens that commenter's profile; a row tap opens the popup only while the index is
         * still inside the list. Both are ignored while a page is loading.
         */
        class ItemListener implements View.OnClickListener {
            int position = 0;

            public ItemListener(int position) {
                this.position = position - 1;
            }

            @Override
            public void onClick(View v) {
                if (!dataloading) {
                    switch (v.getId()) {
                        case R.id.comment_list_head_image:
                            Intent personalIntent = new Intent(StepDetailA.this, PersonalActivity.class);
                            personalIntent.putExtra("uid", comments.get(position).getUid());
                            startActivity(personalIntent);
                            break;
                        case R.id.outlayout:
                            if (position < comments.size()) {
                                boolean b = comments.get(position).getUid().equals(UserUtils.uid(StepDetailA.this));
                                popupResponse(v, position, b, comments.get(position).getType());
                            }
                            break;
                    }
                }
            }
        }
    }


}
