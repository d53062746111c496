/*
 * Shows one topic reply with its comment thread in a RecyclerView, and lets the user vote on it,
 * post a comment with @mentions, share it, and delete it or its comments. onViewCreated fills the
 * topic from the launching intent and builds the views. A 500 ms delayed handler message then
 * calls onRefresh, which reloads the first comment page (putData) and the topic itself (getTopic).
 * A loaded topic replaces the topic field, and mapContent scans its text for image and dream tags.
 * The bitmaps for those tags go into the images map that TopicAdapterHelper reads when it binds
 * the head row. Scrolling near the end pages in more comments through loadmore. mentionNames ties
 * the input field's @tokens to the list sent with a new comment.
 */
package so.nian.android.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.squareup.otto.Subscribe;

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
import so.nian.android.adapter.TopicAdapterHelper;
import so.nian.android.busEvent.TopicReplyEditedEvent;
import so.nian.android.model.BaseResponse;
import so.nian.android.datareponse.TopicDreamResponse;
import so.nian.android.datareponse.TopicReplyCommentResponse;
import so.nian.android.datareponse.TopicResponse;
import so.nian.android.datareponse.TopicsResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.AppUtils;
import so.nian.util.BitmapEffect;
import so.nian.util.BitmapLoaderInFragment;
import so.nian.util.ErrorHelper;
import so.nian.util.FileUtils;
import so.nian.util.InputHelper;
import so.nian.util.PermissionUtils;
import so.nian.util.PopMenuUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.SelfCheck;
import so.nian.util.StrUtils;
import so.nian.util.URLUtils;
import so.nian.util.Util;
import so.nian.views.fragments.BaseRefreshF;

/**
 * Overrides the onRefresh and loadmore hooks of BaseRefreshF and calls loadingData to show or hide
 * the busy state around each comment request.
 */
public class TopicReplyDetailF extends BaseRefreshF {

    /**
     * Tab ids and view types share one number space: TAB_FOLLOW and TAB_LIKE are both values of
     * tab_now and adapter view types, so they must stay distinct from TYPE_HEAD, TYPE_NAV,
     * TAB_NULL and TAB_REPLEY_NUMBER.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TAB_FOLLOW = 1;
    private static final int TAB_LIKE = 2;
    private static final int TAB_NULL = 4;
    private static final int TAB_REPLEY_NUMBER = 5;
    private static final int TYPE_NAV = 3;
    /**
     * Message codes for handler. INITDATA and REFRESHDATA both run onRefresh, MENTIONAT runs
     * mentionAt and POPINPTU shows the keyboard, so the four values must differ.
     */
    private static final int INITDATA = 311;
    private static final int REFRESHDATA = 312;
    private static final int MENTIONAT = 313;
    private static final int POPINPTU = 320;
    private static final int PER_PAGER_FOLOOW = 1;
    private static final int PER_PAGER_LIKE = 1;
    private static final int PER_PAGER_HOT = 100;
    SimpleStringRecyclerViewAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Starts as TAB_FOLLOW. onRefresh, loadmore, the scroll listener and every adapter method
     * branch on it.
     */
    private int tab_now = 1;
    /**
     * Read from the "come4" intent extra, default 1. It picks the options menu, decides whether
     * the head row shows the question link, and decides whether the keyboard opens for a topic
     * with no answers.
     */
    private int come4;
    EditText edit;
    private Button commentatCancel;
    private TextView commentAt;
    private RelativeLayout commentatLayout;
    private Button msgCommit;
    /**
     * Paging state per tab. The loading flag is true while a request is in flight, the no-more
     * flag becomes true after an empty page, and the page number starts at 1.
     */
    private boolean followDataloading = false;
    private boolean followDatanomore = false;
    private int followPage = 1;
    private boolean likeDataloading = false;
    private boolean likeDatanomore = false;
    private int likePage = 1;
    private boolean hotDataloading = false;
    private boolean hotDatanomore = false;
    private int hotPage = 1;
    /**
     * Running sum of vertical scroll deltas from the scroll listener.
     */
    private int recyclerViewDy = 0;
    /**
     * Starts with the fields copied from the intent in initData. toNotifyTopic replaces the whole
     * object with the server's copy.
     */
    TopicsResponse.Topic topic = new TopicsResponse.Topic();
    /**
     * Only its title is set, from the "qtitle" extra. It is used for the app bar title and the
     * share text.
     */
    private TopicsResponse.Topic topicQuestion = new TopicsResponse.Topic();
    private BroadcastReceiver doubleClickReceiver;//双击tab

    /**
     * Comment rows shown after the two header rows. toNotifyFollow may swap this reference for the
     * list in a response, so other code must read the field each time instead of keeping the list.
     */
    List<TopicReplyCommentResponse.TopicReplyComment> comments;
    private List<TopicReplyCommentResponse.TopicReplyComment> likeslist;
    private FloatingActionButton fab;
    private LinearLayoutManager mLayoutManager;
    private int tabNavNow = 0;
    /**
     * Opaque grey fill for the bar at the left edge of a dream card.
     */
    private int Color_Gray = 0xffe6e6e6;
    /**
     * Maps each tag's full text in the topic content (for example "<dream:42>") to its rendered
     * bitmap. A key maps to null until the bitmap is ready. The adapter's TopicAdapterHelper gets
     * this same map object.
     */
    private HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();

    private int accentColor;
    private ArrayList<String> mentions;
    ArrayList<String> mentionNames;
    private Pattern patternImage, patternDream, patternMention;
    private Pattern patternMentionIntent;//@的意图
    private Pattern patternMentionEnd;
    /**
     * Set in initData and set again by the adapter constructor.
     */
    private Transformation<Bitmap> transformationr;
    private Canvas canvas;
    private int roundPx;
    private int stepsp, titlesp;
    private Paint paint;
    private Paint textPaint;
    /**
     * Pixel geometry of the dream card, computed once in initCanvas and read when toNotifyDream
     * draws each card.
     */
    private int greyL, greyT, greyR, greyB, imageL, imageT, imageR, imageB, dimen8;
    private int imageW;
    private int maxTextWidth;
    private int dreamlayoutW, dreamlayoutH;
    private int dreamTitleW, dreamTitleH;
    private int srceenWidth;
    private int topImageWidth;
    private int imagePadding;
    private Paint imgPaint;
    private int dreamlayoutHdiff;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration must pair with the unregister in onDestroy. setHasOptionsMenu is what
        // makes the system call onCreateOptionsMenu below.
        super.onCreate(savedInstanceState);
        AppContext.bus(getActivity()).register(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Chooses the menu by come4: 2 gets the notify menu, and 1, 3, 4 and 5 get the self menu
        // or the general one, depending on whether topic.user_id is the signed-in user. Any other
        // value inflates nothing. Before the topic loads, user_id is the value from the intent.
        if (come4 == 2) {
            menuInflater.inflate(R.menu.topic_appbar_notify, menu);
        } else if (come4 == 1 || come4 == 3 || come4 == 4 || come4 == 5) {
            if (SelfCheck.isMine(getActivity(), topic.user_id)) {
                menuInflater.inflate(R.menu.topic_appbar_reply_self, menu);
            } else {
                menuInflater.inflate(R.menu.topic_appbar, menu);
            }
        }
        super.onCreateOptionsMenu(menu, menuInflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
            case R.id.menu_report:
                ErrorHelper.reportBad(getActivity());
                return true;
            case R.id.menu_share:
                // When AppUtils.checkSelfPermission returns true, a permission request with code
                // 101 is made instead of sharing. The share then happens in
                // onRequestPermissionsResult once the grant arrives.
                if (AppUtils.checkSelfPermission(getActivity(), PermissionUtils.EXTERNAL_PERMISSIONS)) {
                    AppUtils.requestPermission(getActivity(),PermissionUtils.EXTERNAL_PERMISSIONS,101);
                    return true;
                } else {
                    shareTopic();
                }
                return true;
            case R.id.menu_topic_edit:
                Router.toForumA(this, topic, 4);
                return true;
            case R.id.menu_topic_delete:
                // Asks for confirmation first. Only the positive button sends topicDel. A response
                // with error "0" reaches toNotifyDelTopic, which closes the screen, and any other
                // response is dropped by the filter.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setCancelable(true).setMessage("确定要删除这个话题？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The filter resolves to the checkData(BaseResponse) overload because the
                        // stream carries BaseResponse.
                        RestClient.api().topicDel(topic.id, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .filter(TopicReplyDetailF.this::checkData)
                                .subscribe(TopicReplyDetailF.this::toNotifyDelTopic,
                                        TopicReplyDetailF.this::handleNetError);
                    }
                }).setNegativeButton("取消", null);
                builder.show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.topicreplydetailf, container, false);
    }

    /**
     * Empty body, used as the success step of the four vote requests.
     */
    private void doNull() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here. initData must run before setupRecyclerView, because the adapter
        // constructor reads images, topImageWidth and srceenWidth. initCanvas must finish before
        // any dream card is drawn. The first load is posted with a 500 ms delay through the
        // handler, not run inline.
        super.onViewCreated(view, savedInstanceState);
        initData();
        initBR();
        initFAB(view);
        setupRecyclerView(view);
        initReplyCommit(view);
        initCanvas();
        handler.sendEmptyMessageDelayed(INITDATA, 500);
    }

    @Override
    public void onDestroy() {
        // Drops pending delayed messages such as INITDATA or POPINPTU so none of them runs against
        // a destroyed view.
        handler.removeCallbacksAndMessages(null);
        AppContext.bus(getActivity()).unregister(this);
        if (doubleClickReceiver != null) {
            getActivity().unregisterReceiver(doubleClickReceiver);
            doubleClickReceiver = null;
        }
        // Late callbacks in loadImage or toNotifyDream see the dropped map and skip their work.
        images = null;
        System.gc();
        super.onDestroy();
    }

    /**
     * Otto delivers TopicReplyEditedEvent to this method because of the bus registration in
     * onCreate, and each event reloads the comments and the topic.
     */
    @Subscribe
    public void onTopicReplyChange(TopicReplyEditedEvent event) {
        onRefresh();
    }

    private void initFAB(View view) {
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // A tap opens the forum screen for this topic id and the current user with mode 2.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.toForumA(TopicReplyDetailF.this, topic.id, SharedPreferencesApi.getUID(getActivity()), 2);
            }
        });
        // A long press jumps to the first row and returns true so that no click follows.
        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != recyclerView) {
                    recyclerView.scrollToPosition(0);
                }
                return true;
            }
        });
    }

    /**
     * Server responses report success as the error string "0". A null response counts as failure.
     */
    private boolean checkData(BaseResponse data) {
        return data != null && "0".equals(data.getError());
    }

    /**
     * Sets the "newreply" result through setBackResult before finishing, so the calling activity
     * receives RESULT_OK.
     */
    final void toNotifyDelTopic(BaseResponse data) {
        Toast.makeText(getActivity(), "删除回应成功", Toast.LENGTH_SHORT).show();
        setBackResult();
        getActivity().finish();
    }

    /**
     * Converts the dream card layout from dp to px. At density 1 the grey bar spans x 0..4 and y
     * 8..48, the 40×40 image spans x 12..52 and y 8..48, the title starts at x 60 and y 8, and
     * maxTextWidth is 64. Each dp2px result is truncated to int separately, so derived sums can
     * differ by a pixel from converting the total.
     */
    private void initCanvas() {
        dreamlayoutW = (int) ScreenUtils.dp2px(getActivity(), 256);
        dreamlayoutH = (int) ScreenUtils.dp2px(getActivity(), 56);
        dreamlayoutHdiff =  0;
        imageW = (int) ScreenUtils.dp2px(getActivity(), 40);
        imageL = (int) ScreenUtils.dp2px(getActivity(), 12);
        imageT = (int) ScreenUtils.dp2px(getActivity(), 8);
        dimen8 = imageT;
        imageR = imageL + imageW;
        imageB = imageT + imageW;
        roundPx = (int) ScreenUtils.dp2px(getActivity(), 2);
        greyL = 0;
        greyT = (int) ScreenUtils.dp2px(getActivity(), 8);
        greyB = dreamlayoutH - greyT;
        greyR = (int) ScreenUtils.dp2px(getActivity(), 4);
        // Horizontal room kept clear of the title. toNotifyDream subtracts it from the bitmap
        // width to get the space the title text may use.
        maxTextWidth = imageW + greyR + dimen8 * 2 + greyR;
        dreamTitleW = imageR + dimen8;
        dreamTitleH = imageT;
        paint = new Paint();
        paint.setColor(Color_Gray);
        titlesp = (int) ScreenUtils.sp2px(getActivity(), 14);
        stepsp = (int) ScreenUtils.sp2px(getActivity(), 12);
        imgPaint = new Paint();
        imgPaint.setAntiAlias(true);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void initReplyCommit(View view) {
        edit = (EditText) view.findViewById(R.id.process_comment);
        msgCommit = (Button) view.findViewById(R.id.msgcommit);
        // Starts disabled, and the text watcher below enables it once the field is not empty.
        msgCommit.setEnabled(false);
        msgCommit.setOnClickListener(v -> {
                    // Posts getMsg(), which can add the single entry from mentions, not just the
                    // raw field text. On success toNotifyMsg clears the field and reloads.
                    RestClient.api().comment(topic.id, getMsg(), SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .filter(TopicReplyDetailF.this::checkBaseResponse)
                            .subscribe(TopicReplyDetailF.this::toNotifyMsg,
                                    TopicReplyDetailF.this::handleNetError);
                }
        );
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText calls elsewhere in this class also fire this watcher, so it runs after
                // programmatic edits as well as typing.
                if (!"".equals(s.toString())) {
                    msgCommit.setEnabled(true);
                    String temp = s.toString();
                    // patternMentionIntent matches every "@". Only an "@" that is the last
                    // character, with the cursor at the end, opens the mention picker. For "hi @"
                    // the match ends at 4, which equals the length 4, so the picker opens.
                    Matcher matcherIntent = patternMentionIntent.matcher(temp);

                    while (matcherIntent.find()) {
                        if (matcherIntent.end() == s.length() && edit.getSelectionEnd() == s.length()) {
                            Router.toMentionA(TopicReplyDetailF.this);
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
                // Backspace on a trailing "@name" that is a tracked mention removes the whole
                // token at once. The field runs its own delete only when no token was removed.
                boolean removed = false;
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String content = edit.getText().toString();
                    Matcher matcher = patternMentionEnd.matcher(content);
                    while (matcher.find()) {
                        String sub = content.substring(matcher.start(), matcher.end());
                        //有名字
                        if (content.length() == matcher.end()) {
                            if (mentionNames.contains(sub.replace("@", ""))) {

                                // For content "hi @amy" with sub "@amy", end is 7 - 4 = 3, so
                                // newStr is "hi ". The cursor then goes to the end of the restyled
                                // text.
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
                    // This runs after every backspace, once the field's own delete is done, to drop
                    // names whose "@name " token no longer appears in full.
                    checkMentionsDelete();
                }
                // Returning true consumes the key press, so the field does not also delete one
                // more character after a whole token was removed.
                return removed;
            }
        });
        commentAt = (TextView) view.findViewById(R.id.commentat);
        commentatLayout = (RelativeLayout) view.findViewById(R.id.commentatlayout);
        commentatCancel = (Button) view.findViewById(R.id.commentatcancel);
        // Cancel empties mentions, so getMsg stops adding a prefix, and it hides the @ bar if it
        // is showing.
        commentatCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mentions.clear();
                if (commentatLayout.getVisibility() == View.VISIBLE) {
                    commentatLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing comments before putData matters: putData's condition and toNotifyFollow's
        // choice between replacing and appending both depend on the size being 0.
        if (tab_now == 1) {
            followPage = 1;
            followDatanomore = false;
            comments.clear();
            putData(followPage);
        }
        // The topic reloads on every refresh, whatever the tab.
        getTopic();
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        // The adapter receives the display width in pixels from the default display.
        adapter = new SimpleStringRecyclerViewAdapter(this, ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is positive when scrolling down and negative when scrolling up, so this
                // tracks the net offset since the view was set up.
                recyclerViewDy = recyclerViewDy + dy;

                // Runs on every scroll event. The can-load-more checks decide whether a page
                // request starts.
                if (tab_now == TAB_FOLLOW) {
                    if (followCanLoadMore()) {
                        loadmore();
                    }
                } else if (tab_now == TAB_LIKE) {
                    if (likeCanLoadMore()) {
                        loadmore();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadmore() {
        // Only the follow tab pages. With any other tab this does nothing.
        if (tab_now == TAB_FOLLOW) {
            if (!followDatanomore) {
                // The page number is advanced before the request. A failed request steps it back
                // in onRepliesError, so the next trigger asks for the same page again.
                followPage++;
                putData(followPage);
            }
        }
    }

    private void getTopic() {
        // Fetches the full topic. A response with an error other than "0" is dropped by
        // filterTopic and leaves the current topic unchanged. A network error goes to
        // handleNetError.
        RestClient.api().topic(topic.id, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::filterTopic)
                .subscribe(this::onTopicLoaded,
                        this::onTopicError);
    }

    private Boolean filterTopic(TopicResponse data) {
        return checkTopic(data);
    }

    private void onTopicLoaded(TopicResponse data) {
        toNotifyTopic(data);
    }

    private void onTopicError(Throwable e) {
        handleNetError(e);
    }

    private boolean checkTopic(TopicResponse data) {
        return data != null && "0".equals(data.error);
    }

    final void checkMentionsDelete() {
        String temp = getMsg();
        int allmention = mentionNames.size();
        for (int i = allmention - 1; i >= 0; i--) {
            if (!temp.contains("@" + mentionNames.get(i) + " ")) {
                mentionNames.remove(mentionNames.get(i));
            }
        }
    }

    private void toNotifyTopic(TopicResponse data) {
        // The whole topic is replaced, including vote, counts and content. The head row picks
        // these values up on the next notifyDataSetChanged.
        topic = data.data;
        // With come4 3 or 5 and an answers count of "0", the field is focused and the keyboard is
        // shown so the user can write the first comment.
        if("0".equals(data.data.answers_count)&&(come4==3||come4==5)){
            edit.setFocusableInTouchMode(true);
            edit.requestFocus();
            InputHelper.ShowKeyboard(edit);
        }
        if (topicQuestion.title != null && !"".equals(topicQuestion.title)) {
            ((TextView) getActivity().findViewById(R.id.appbar_title)).setText(topicQuestion.title);
        }
        // Starts loading images and dream cards for the tags in the new content.
        mapContent(topic.content);
    }

    /**
     * Runs from the MENTIONAT handler message. It hides the @ bar and gives the input field focus
     * and the keyboard.
     */
    private void mentionAt() {
        commentatLayout.setVisibility(View.GONE);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        InputHelper.ShowKeyboard(edit);
    }

    private void initData() {
        mentions = new ArrayList<>();
        mentionNames = new ArrayList<>();
        // Tag patterns: patternImage matches "<image:a1.png w:300 h:200>" in any letter case, and
        // patternDream matches "<dream:42>". patternMention requires a trailing space and is used
        // for coloring. patternMentionEnd needs none and is used on backspace.
        patternImage = Pattern.compile("<image:[a-z0-9._]* w:[0-9.]* h:[0-9.]*>", Pattern.CASE_INSENSITIVE);
        patternDream = Pattern.compile("<dream:[0-9]*>");
        patternMention = Pattern.compile("@[^\\s]+ ");
        patternMentionEnd = Pattern.compile("@[^\\s]+");
        patternMentionIntent = Pattern.compile("@");
        accentColor = getResources().getColor(R.color.c1);
        // The count arrives in the "comments_count" extra but is stored as answers_count.
        come4 = getActivity().getIntent().getIntExtra("come4", 1);
        topic.id = getActivity().getIntent().getStringExtra("id");
        topic.user_id = getActivity().getIntent().getStringExtra("user_id");
        topic.dislike_count = getActivity().getIntent().getStringExtra("dislike_count");
        topic.like_count = getActivity().getIntent().getStringExtra("like_count");
        topic.answers_count = getActivity().getIntent().getStringExtra("comments_count");
        topic.created_at = getActivity().getIntent().getStringExtra("created_at");
        topic.username = getActivity().getIntent().getStringExtra("username");
        topic.vote = getActivity().getIntent().getIntExtra("vote", 0);
        topic.question_id = getActivity().getIntent().getStringExtra("question_id");
        topicQuestion.title = getActivity().getIntent().getStringExtra("qtitle");
        comments = new ArrayList<>();
        likeslist = new ArrayList<>();
        transformationr = new RoundedCornersTransformation(Glide.get(getActivity()).getBitmapPool(), (int) ScreenUtils.dp2px(getActivity(), 4), 0);
        srceenWidth = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // Content image width is the screen width minus 88 dp. A 1080 px screen at density 3 gives
        // 1080 - 264 = 816 px, which is also the width of each dream card bitmap.
        topImageWidth = srceenWidth - (int) ScreenUtils.dp2px(getActivity(), 88);
        imagePadding = (int) ScreenUtils.dp2px(getActivity(), 16);

    }

    private void putData(int page) {
        loadingData(true);
        // The condition reduces to "no comments yet, or the follow tab is active". Setting
        // followDataloading first keeps the scroll listener from starting a second request for the
        // same page.
        if (comments.size() == 0 || (comments.size() > 0 && tab_now == TAB_FOLLOW)) {
            followDataloading = true;
            // The page number is sent as a string. The filter clears the loading flags whatever
            // the response, and a valid page goes to toNotifyFollow.
            RestClient.api().topicReplyComments(topic.id, page + "", SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(this::filterReplyComments)
                    .subscribe(this::onRepliesLoaded,
                            this::onRepliesError);
        }
    }

    final Boolean filterReplyComments(TopicReplyCommentResponse data) {
        return checkData(data);
    }

    final void onRepliesLoaded(TopicReplyCommentResponse data) {
        toNotifyFollow(data);
    }

    final void onRepliesError(Throwable e) {
        // Steps back the page that loadmore advanced, but never below 1, so a failed first page
        // stays at 1.
        if (followPage > 1) {
            followPage--;
        }
        handleNetError(e);
    }

    /**
     * Clears the busy state and both loading flags but not the no-more flag, so a later scroll can
     * try again.
     */
    final void handleNetError(Throwable e) {
        loadingData(false);
        followDataloading = false;
        likeDataloading = false;
    }

    private void toNotifyFollow(TopicReplyCommentResponse data) {
        try {
            loadingData(false);
            followDataloading = false;
            if (data.data.size() < 1) {
                // An empty page marks the end. followCanLoadMore then stays false until onRefresh
                // resets the flag.
                followDatanomore = true;
            }
            if (data.data != null) {
                // The first page replaces the list reference with the response list. Later pages
                // append to it. After this point comments is the object from the response, not
                // the one made in initData.
                if (comments.size() == 0) {
                    comments = data.data;
                } else {
                    List<TopicReplyCommentResponse.TopicReplyComment> templist = data.data;
                    comments.addAll(templist);
                }
            }

            // A full rebind is used for both the first page and appended pages.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean checkData(TopicReplyCommentResponse data) {
        // Clears the busy state and loading flags before judging the response, so a rejected
        // response also ends the loading state.
        loadingData(false);
        followDataloading = false;
        likeDataloading = false;
        return data != null && "0".equals(data.error) && data.data != null && data.data.size() >= 0;
    }


    /**
     * True when the given user id equals the signed-in user's id.
     */
    private boolean isMime(String uid) {
        return SharedPreferencesApi.getUID(getActivity()).equals(uid);
    }

    /**
     * Updates the vote before sending the request. vote is 1 for up, 0 for none and -1 for down,
     * and counts are decimal strings parsed on each click. From vote -1 with like 5 and dislike 3,
     * a tap gives vote 1, like 6 and dislike 2, then voteup. A failed request leaves the local
     * counts as changed.
     */
    private void headUpClick() {
        if (topic.vote == 1) {
            topic.like_count = (Integer.parseInt(topic.like_count) - 1) + "";
            topic.vote = 0;
            voteupCancel(topic.id);
        } else if (topic.vote == 0) {
            topic.vote = 1;
            topic.like_count = (Integer.parseInt(topic.like_count) + 1) + "";
            voteup(topic.id);
        } else if (topic.vote == -1) {
            topic.vote = 1;
            topic.like_count = (Integer.parseInt(topic.like_count) + 1) + "";
            topic.dislike_count = (Integer.parseInt(topic.dislike_count) - 1) + "";
            voteup(topic.id);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Mirrors headUpClick. From vote 1 with like 6 and dislike 2, a tap gives vote -1, like 5 and
     * dislike 3, then votedown. Tapping again from -1 clears the vote and calls votedownCancel.
     */
    private void headDownClick() {
        if (topic.vote == -1) {
            topic.vote = 0;
            topic.dislike_count = (Integer.parseInt(topic.dislike_count) - 1) + "";
            votedownCancel(topic.id);
        } else if (topic.vote == 0) {
            topic.vote = -1;
            topic.dislike_count = (Integer.parseInt(topic.dislike_count) + 1) + "";
            votedown(topic.id);
        } else if (topic.vote == 1) {
            topic.vote = -1;
            topic.like_count = (Integer.parseInt(topic.like_count) - 1) + "";
            topic.dislike_count = (Integer.parseInt(topic.dislike_count) + 1) + "";
            votedown(topic.id);
        }
        adapter.notifyDataSetChanged();
    }

    private void voteup(String id) {
        // The filter drops responses with an error other than "0". Both success and failure paths
        // end in empty handlers, so the screen shows only the local change.
        RestClient.api().voteUp(id, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::filterVoteUp)
                .subscribe(this::onVoteUpDone,
                        this::onVoteUpError);
    }

    final Boolean filterVoteUp(BaseResponse data) {
        return checkBaseResponse(data);
    }

    final void onVoteUpDone(BaseResponse data) {
        doNull();
    }

    final void onVoteUpError(Throwable e) {
        handleNetErrorVote(e);
    }

    final void handleNetErrorVote(Throwable e) {
    }

    private void voteupCancel(String id) {
        RestClient.api().voteUpDel(id, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::filterVoteUpCancel)
                .subscribe(this::onVoteUpCancelDone,
                        this::onVoteUpCancelError);
    }

    final Boolean filterVoteUpCancel(BaseResponse data) {
        return checkBaseResponse(data);
    }

    final void onVoteUpCancelDone(BaseResponse data) {
        doNull();
    }

    final void onVoteUpCancelError(Throwable e) {
        handleNetErrorVote(e);
    }

    private void votedown(String id) {
        // No filter here, so any response that arrives, whatever its error value, reaches
        // onVoteDownDone.
        RestClient.api().voteDown(id, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onVoteDownDone,
                        this::onVoteDownError);
    }

    final void onVoteDownDone(BaseResponse data) {
        doNull();
    }

    final void onVoteDownError(Throwable e) {
        handleNetErrorVote(e);
    }

    private void votedownCancel(String id) {
        RestClient.api().voteDownDel(id, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onVoteDownCancelDone,
                        this::onVoteDownCancelError);
    }

    final void onVoteDownCancelDone(BaseResponse data) {
        doNull();
    }

    final void onVoteDownCancelError(Throwable e) {
        handleNetErrorVote(e);
    }

    /**
     * Same rule as checkData(BaseResponse): a non-null response with error "0".
     */
    final boolean checkBaseResponse(BaseResponse data) {
        return data != null && "0".equals(data.getError());
    }

    final void toNotifyMsg(BaseResponse data) {
        commentatLayout.setVisibility(View.GONE);
        // Clearing the field also fires the text watcher, which disables the send button again.
        edit.setText("");
        // notify the mentioned users about the new reply
        if (mentionNames.size() > 0) {
            // mentionNames is copied into a new list because it is cleared a few lines below,
            // right after the request is built. The value returned by the comment request is
            // passed along with the names.
            RestClient.api().commentAt(null, data.getData(), new ArrayList<>(mentionNames), SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(this::filterCommentAt)
                    .subscribe(this::onCommentAtDone,
                            this::onCommentAtError);
        }
        mentionNames.clear();
        // Reloads the first comment page and the topic so the new comment shows.
        onRefresh();
    }

    final Boolean filterCommentAt(BaseResponse response) {
        return checkBaseResponse(response);
    }

    final void onCommentAtDone(BaseResponse response) {
        toNotifyComment(response);
    }

    final void onCommentAtError(Throwable e) {
        handleNetError(e);
    }

    private void toNotifyComment(BaseResponse data) {
    }

    final String getMsg() {
        String msg = edit.getText().toString();
        if (mentions.size() == 1) {
            msg = "@" + mentions.get(0) + " " + msg;
        }
        return msg;
    }

    /**
     * position is an index into comments, not an adapter position. The menu items offered depend
     * on the name and on whether the reply and the topic belong to the signed-in user.
     */
    public void popupResponse(View v, int position, String name, boolean isMyReply, boolean isMyTopic) {
        PopupMenu popup = new PopupMenu(getActivity(), v.findViewById(R.id.pop_view));
        PopMenuUtils.inflateTopicReplyMenu(popup, name, isMyReply, isMyTopic);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.respond_btn:
                        // Acts only while the @ bar is hidden. The field is trimmed and "@name "
                        // is added once per name, so an empty field with amy becomes "@amy ". The
                        // keyboard is shown 200 ms later through POPINPTU so focus can settle
                        // first.
                        if (commentatLayout.getVisibility() == View.GONE) {
                            TopicReplyCommentResponse.TopicReplyComment temp = comments.get(position);
                            edit.setText(edit.getText().toString().trim());
                            if (!mentionNames.contains(temp.username)) {
                                mentionNames.add(temp.username);
                                StringBuilder sb = new StringBuilder(edit.getText().toString().trim());
                                sb.append("@" + temp.username + " ");
                                edit.setText(wrapStyle(sb.toString()));
                                edit.setSelection(sb.length());
                            }
                            handler.sendEmptyMessageDelayed(POPINPTU, 200);
                        }
                        break;
                    case R.id.copy_btn:
                        TopicReplyCommentResponse.TopicReplyComment item1 = comments.get(position);
                        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("content", item1.content));
                        Toast.makeText(getActivity(), "已复制内容", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.del_btn:
                        // Deletion goes ahead when the signed-in user wrote the reply or owns the
                        // topic. If neither is true, the case reaches the end of the switch with
                        // no action.
                        if (SharedPreferencesApi.getUID(getActivity()).equals(comments.get(position).user_id)) {
                            deleteReply(comments.get(position).id, position);
                            break;
                        }
                        if (SharedPreferencesApi.getUID(getActivity()).equals(topic.user_id)) {
                            deleteReply(comments.get(position).id, position);
                            break;
                        }
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Created with the fragment on the thread that builds it. Every message this class sends is
     * delayed, and onDestroy removes any that are still pending.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case INITDATA:
                case REFRESHDATA:
                    onRefresh();
                    break;
                case MENTIONAT:
                    mentionAt();
                    break;
                case POPINPTU:
                    InputHelper.ShowKeyboard(edit);
                    break;
            }
        }
    };
    private boolean fabisShow = true;

    /**
     * Deletes only after confirmation. Success goes to toNotifyBase and failure to handleNetError.
     * The position argument is not used by the request.
     */
    private void deleteReply(String id, int position) {
        AlertDialog.Builder builderUserDel = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builderUserDel.setMessage("确认要删除回应吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RestClient.api().topicReplyDel(id, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .filter(TopicReplyDetailF.this::checkBaseResponse)
                                .subscribe(TopicReplyDetailF.this::toNotifyBase,
                                        TopicReplyDetailF.this::handleNetError);
                    }
                })
                .setNegativeButton("取消", null);
        builderUserDel.show();
    }

    final void toNotifyBase(BaseResponse data) {

    }

    private boolean followCanLoadMore() {
        // There are comments.size() + 2 rows, so the last index is size + 1. This fires when
        // the last visible row is index size, one row before the end. The loading and no-more
        // flags stop a second request while one is in flight or after an empty page.
        return !followDataloading && !followDatanomore && mLayoutManager.findLastVisibleItemPosition() == comments.size();
    }

    /**
     * Uses the same last-row test as followCanLoadMore, applied to likeslist.
     */
    private boolean likeCanLoadMore() {
        return !likeDataloading && !likeDatanomore && mLayoutManager.findLastVisibleItemPosition() == likeslist.size();
    }

    /**
     * Checks only the flags, with no position test.
     */
    private boolean hotCanLoadMore() {
        return !hotDataloading && !hotDatanomore;
    }

    private void initBR() {
        // Unregisters any receiver already present so that calling this again never leaves two
        // receivers registered.
        if (doubleClickReceiver != null) {
            getActivity().unregisterReceiver(doubleClickReceiver);
        }
        doubleClickReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("nian.so.android.broadcastreceiver.tabdoubleclick");
        getActivity().registerReceiver(doubleClickReceiver, intentFilter);
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast whose "tabPosition" extra is 1 scrolls to the top. A missing extra
            // reads as -1 and is ignored.
            if (intent.getIntExtra("tabPosition", -1) == 1) {
                mLayoutManager.scrollToPosition(0);
            }

        }
    }


    /**
     * Row layout: position 0 is the topic head, 1 is the reply-count row, and each position from 2
     * on shows comments.get(position - 2). Every method below converts positions with that offset
     * of 2.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private BitmapLoaderInFragment bitmapLoaderInFragment;
        private Transformation<Bitmap> transformationc;
        private TopicAdapterHelper helper;


        @Override
        public int getItemViewType(int position) {
            // With three comments on the follow tab, position 0 gives TYPE_HEAD, 1 gives
            // TAB_REPLEY_NUMBER and 2 to 4 give TAB_FOLLOW. An empty list maps the first item row
            // to TAB_NULL.
            int viewType = -1;
            if (position == 0) {
                viewType = TYPE_HEAD;
            } else if (position == 1) {
                viewType = TAB_REPLEY_NUMBER;
            } else if (tab_now == TAB_FOLLOW) {
                viewType = getFollowNull() ? TAB_NULL : TAB_FOLLOW;
            } else if (tab_now == TAB_LIKE) {
                viewType = getLikeNull() ? TAB_NULL : TAB_LIKE;
            }

            return viewType;
        }

        /**
         * Subtracts the two header rows. A position below 2 would give a negative index, so header
         * rows must never be passed in.
         */
        public TopicReplyCommentResponse.TopicReplyComment getValueAt(int position) {
            if (tab_now == TAB_FOLLOW) {
                return comments.get(position - 2);
            } else if (tab_now == TAB_LIKE) {
                return likeslist.get(position - 2);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Header rows and any row beyond the list use the default id. Comment rows use their
            // id string parsed as a long.
            if (position - 2 < 0) {
                return super.getItemId(position);
            } else {
                if (tab_now == TAB_FOLLOW) {
                    if (comments.size() > 0 && comments.size() > position - 2) {
                        return Long.parseLong(comments.get(position - 2).id);
                    } else {
                        return super.getItemId(position);
                    }
                } else if (tab_now == TAB_LIKE) {
                    if (likeslist.size() > 0 && likeslist.size() > position - 2) {
                        return Long.parseLong(likeslist.get(position - 2).id);
                    } else {
                        return super.getItemId(position);
                    }
                } else {
                    return super.getItemId(position);
                }
            }
        }

        /**
         * helper receives the same images map object that loadImage and toNotifyDream fill, so
         * their bitmaps appear on the next notifyDataSetChanged. The constructor also replaces the
         * fragment's transformationr.
         */
        public SimpleStringRecyclerViewAdapter(Fragment fr, int width) {
            bitmapLoaderInFragment = new BitmapLoaderInFragment(fr, getUid());
            transformationc = new CropCircleTransformation(Glide.get(fr.getActivity()).getBitmapPool());
            transformationr = new RoundedCornersTransformation(Glide.get(fr.getActivity()).getBitmapPool(), (int) ScreenUtils.dp2px(fr.getActivity(), 4), 0);

            helper = new TopicAdapterHelper(getActivity(), images, topImageWidth, srceenWidth);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
            RecyclerView.ViewHolder vh = null;
            View layoutView;
            // TYPE_NAV reuses ViewHolderHead with a different layout. A type not listed here
            // leaves vh null.
            switch (viewType) {
                case TYPE_HEAD:
                    layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.topicreplydetailhead, viewGroup, false);
                    vh = new TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderHead(layoutView);
                    break;
                case TAB_FOLLOW:
                    layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.topicreplycommentitem, viewGroup, false);
                    vh = new ViewHolderItemFollow(layoutView);
                    break;
                case TAB_LIKE:
                    layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.topicreplycommentitem, viewGroup, false);
                    vh = new TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderItemLike(layoutView);
                    break;
                case TYPE_NAV:
                    layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_list_tabnav, viewGroup, false);
                    vh = new TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderHead(layoutView);
                    break;
                case TAB_NULL:
                    layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_list_null, viewGroup, false);
                    vh = new ViewHolderNull(layoutView);
                    break;
                case TAB_REPLEY_NUMBER:
                    layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_reply_number, viewGroup, false);
                    vh = new ViewHolderReplyNumber(layoutView);
                    break;
            }
            return vh;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The instanceof checks come before the tab checks, so the two header rows never reach
            // the comment branches.
            if (holder instanceof TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderHead) {
                setQuestion(((TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderHead) holder).question);
                ((TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderHead) holder).userName.setText(topic.username);
                setUserImage(((TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderHead) holder).userHead, topic.user_id);
                // helper.setContent receives the raw content with its tags. The bitmaps for those
                // tags come from the shared images map.
                helper.setContent(((TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderHead) holder).content, topic.content);

                ((TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderHead) holder).reply.setText(topic.answers_count+ " 回应");
                helper.setVote(topic.like_count, topic.dislike_count, ((TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderHead) holder).up);
                helper.setTime(((TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderHead) holder).time, topic.created_at);
                helper.setUpSelected(((TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderHead) holder).up, ((TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderHead) holder).down, topic.vote);


                // One listener serves up, down, avatar and name, and tells them apart by view id.
                // A new listener is made on each bind.
                TopicReplyDetailF.SimpleStringRecyclerViewAdapter.FollowItemHeadListener listenerHead = new TopicReplyDetailF.SimpleStringRecyclerViewAdapter.FollowItemHeadListener();
                ((TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderHead) holder).up.setOnClickListener(listenerHead);
                ((TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderHead) holder).down.setOnClickListener(listenerHead);
                ((TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderHead) holder).userHead.setOnClickListener(listenerHead);
                ((TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderHead) holder).userName.setOnClickListener(listenerHead);
            } else if (holder instanceof TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ViewHolderReplyNumber) {
                // Keeps the previous text when the count is null or empty.
                if (topic.answers_count != null && !"".equals(topic.answers_count)) {
                    ((ViewHolderReplyNumber) holder).reply.setText(topic.answers_count + " 回应");
                }
            } else if (tab_now == TAB_FOLLOW) {
                TopicReplyCommentResponse.TopicReplyComment item = getValueAt(position);
                setUserImage(((ViewHolderItemFollow) holder).userHead, item.user_id);
                ((ViewHolderItemFollow) holder).userName.setText(item.username);
                setContent(((ViewHolderItemFollow) holder).content, item.content);
                helper.setTime(((ViewHolderItemFollow) holder).time, item.created_at);
                // Listeners take the list index, position - 2, so clicks index comments
                // directly.
                FollowItemListener listener = new FollowItemListener(position - 2);
                TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ItemLongListenr longListenr = new TopicReplyDetailF.SimpleStringRecyclerViewAdapter.ItemLongListenr(position - 2);
                ((ViewHolderItemFollow) holder).outLayout.setOnClickListener(listener);
                ((ViewHolderItemFollow) holder).userHead.setOnClickListener(listener);
                ((ViewHolderItemFollow) holder).userName.setOnClickListener(listener);
                ((ViewHolderItemFollow) holder).outLayout.setOnLongClickListener(longListenr);
            } else if (tab_now == TAB_LIKE) {
                TopicReplyCommentResponse.TopicReplyComment item = getValueAt(position);
                setUserImage(((ViewHolderItemLike) holder).userHead, item.user_id);
                ((ViewHolderItemLike) holder).userName.setText(item.username);
                ((ViewHolderItemLike) holder).content.setText(item.content);
                helper.setTime(((ViewHolderItemLike) holder).time, item.created_at);
                FollowItemListener listener = new FollowItemListener(position);
            }
        }

        @Override
        public int getItemCount() {
            // stratState is 0, so startViewNumber is always 2. With content present and five
            // comments the count is 7.
            int startViewNumber = 0;
            int stratState = 0;
            int elementNumber = 0;
            if (tab_now == TAB_FOLLOW) {
                elementNumber = comments.size();
            } else if (tab_now == TAB_LIKE) {
                elementNumber = likeslist.size();
            }
            startViewNumber = stratState + 2;
            // the head and reply-count rows are only added once the topic has content
            return topic.content != null && !"".equals(topic.content) ? startViewNumber + elementNumber : elementNumber + 0;
        }

        /**
         * Wraps the text without adding spans, so comment text shows as plain characters.
         */
        private void setContent(TextView tv, String content) {
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            tv.setText(style);
        }

        private void setQuestion(TextView tv) {
            // come4 2, 4 or 5 shows the question line, and tapping it opens the question by
            // topic.question_id. 1 or 3 hides it. Other values keep the visibility set in the
            // layout.
            if (come4 == 2 || come4 == 4 || come4 == 5) {
                tv.setVisibility(View.VISIBLE);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.toTopicReplyA(getActivity(), topic.question_id, topic.user_id);
                    }
                });
            } else if (come4 == 1 || come4 == 3) {
                tv.setVisibility(View.GONE);
            }
        }

        private void setUserImage(ImageView image, String uid) {
            // The avatar URL is built from uid + ".jpg" as a head image, with the default head
            // drawable as placeholder and a circle crop.
            bitmapLoaderInFragment.loadRound(Util.imageUrl(uid + ".jpg", Util.ImageType.Head), image, R.drawable.nian_head_default, transformationc);
        }

        private boolean getFollowNull() {
            return comments.size() == 0;
        }

        private boolean getLikeNull() {
            return likeslist.size() == 0;
        }

        /**
         * position is a list index into comments, not an adapter position.
         */
        class FollowItemListener implements View.OnClickListener {
            int position;

            public FollowItemListener(int position) {
                this.position = position;
            }

            public void onClick(View v) {
                // The comment is read at click time, so a list replaced since binding is the one
                // indexed.
                TopicReplyCommentResponse.TopicReplyComment item = comments.get(position);
                switch (v.getId()) {
                    case R.id.username:
                    case R.id.userhead:
                        Router.toPersonA(getActivity(), item.user_id);
                        break;
                    case R.id.outlayout:
                        popupResponse(v, position, item.username, isMime(item.user_id), isMime(topic.user_id));
                        break;
                }
            }


        }

        class FollowItemHeadListener implements View.OnClickListener {

            public FollowItemHeadListener() {
            }

            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.up:
                        headUpClick();
                        break;
                    case R.id.down:
                        headDownClick();
                        break;
                    case R.id.username:
                    case R.id.userhead:
                        Router.toPersonA(getActivity(), topic.user_id);
                        break;
                }
            }


        }

        class ItemLongListenr implements View.OnLongClickListener {
            int position;

            public ItemLongListenr(int position) {
                this.position = position;
            }

            @Override
            public boolean onLongClick(View v) {
                TopicReplyCommentResponse.TopicReplyComment item = comments.get(position);
                popupResponse(v, position, item.username, isMime(item.user_id), isMime(topic.user_id));
                // Returning true consumes the long press after the menu opens.
                return true;
            }
        }

        /**
         * Holds the head row's views, found once so that binding does not search the layout again.
         */
        public class ViewHolderHead extends RecyclerView.ViewHolder {
            public final Button up;
            public final Button down;
            public final TextView userName;
            public final TextView content;
            public final TextView reply;
            public final TextView time;
            public final ImageView more;
            public final ImageView userHead;
            public final TextView question;

            public ViewHolderHead(View view) {
                super(view);

                up = (Button) view.findViewById(R.id.up);
                down = (Button) view.findViewById(R.id.down);
                userName = (TextView) view.findViewById(R.id.username);
                content = (TextView) view.findViewById(R.id.content);
                reply = (TextView) view.findViewById(R.id.reply);
                time = (TextView) view.findViewById(R.id.time);
                more = (ImageView) view.findViewById(R.id.more);
                userHead = (ImageView) view.findViewById(R.id.userhead);
                question = (TextView) view.findViewById(R.id.question);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        /**
         * Holds the views of the empty-list row.
         */
        public class ViewHolderNull extends RecyclerView.ViewHolder {
            public final LinearLayout btnNull;
            public final TextView msg;


            public ViewHolderNull(View view) {
                super(view);

                btnNull = (LinearLayout) view.findViewById(R.id.list_null_outlayout);
                msg = (TextView) view.findViewById(R.id.msg);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        /**
         * Holds the reply-count row's views. Only reply is written during binding.
         */
        public class ViewHolderReplyNumber extends RecyclerView.ViewHolder {
            public final LinearLayout btnNull;
            public final TextView reply;


            public ViewHolderReplyNumber(View view) {
                super(view);

                btnNull = (LinearLayout) view.findViewById(R.id.list_null_outlayout);
                reply = (TextView) view.findViewById(R.id.reply);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        /**
         * Uses the same comment item layout as the follow rows.
         */
        public class ViewHolderItemLike extends RecyclerView.ViewHolder {
            public final View view;
            public final Button up;
            public final Button down;
            public final TextView userName;
            public final TextView content;
            public final TextView reply;
            public final TextView time;
            public final ImageView more;
            public final ImageView userHead;

            public ViewHolderItemLike(View view) {
                super(view);

                this.view = view;
                up = (Button) view.findViewById(R.id.up);
                down = (Button) view.findViewById(R.id.down);
                userName = (TextView) view.findViewById(R.id.username);
                content = (TextView) view.findViewById(R.id.content);
                reply = (TextView) view.findViewById(R.id.reply);
                time = (TextView) view.findViewById(R.id.time);
                more = (ImageView) view.findViewById(R.id.more);
                userHead = (ImageView) view.findViewById(R.id.userhead);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        /**
         * outLayout gets the tap and long-press listeners, and userHead and userName get taps, in
         * onBindViewHolder.
         */
        public class ViewHolderItemFollow extends RecyclerView.ViewHolder {
            public final View view;
            public final TextView userName;
            public final TextView content;
            public final TextView time;
            public final ImageView more;
            public final ImageView userHead;
            public final RelativeLayout outLayout;

            public ViewHolderItemFollow(View view) {
                super(view);

                this.view = view;
                userName = (TextView) view.findViewById(R.id.username);
                content = (TextView) view.findViewById(R.id.content);
                time = (TextView) view.findViewById(R.id.time);
                more = (ImageView) view.findViewById(R.id.more);
                userHead = (ImageView) view.findViewById(R.id.userhead);
                outLayout = (RelativeLayout) view.findViewById(R.id.outlayout);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }


    private void mapContent(String str) {
        if ("".equals(str)) {
        }
        // For "<image:a1.png w:300 h:200>" the first space-separated part is "<image:a1.png".
        // Removing "<image:" leaves "a1.png", which URLUtils.getTopicImage turns into a URL. The
        // full tag text stays the map key.
        Matcher matcher = patternImage.matcher(str);
        while (matcher.find()) {
            String imgUrlOrigin = str.substring(matcher.start(), matcher.end());
            String imgUrlNew = URLUtils.getTopicImage(imgUrlOrigin.split(" ", -1)[0].replace("<image:", ""));
            loadImage(imgUrlOrigin, imgUrlNew);
        }
        matcher = patternDream.matcher(str);
        // For "<dream:42>" splitting on ":" gives "<dream" and "42>", and removing ">" leaves the
        // id "42".
        while (matcher.find()) {
            String imgUrlOrigin = str.substring(matcher.start(), matcher.end());
            String dreamID = imgUrlOrigin.split(":", -1)[1].replace(">", "");
            loadDream(imgUrlOrigin, dreamID);
        }
        // Rebinds once all placeholders are registered, before any bitmap has arrived.
        adapter.notifyDataSetChanged();
    }

    private void loadImage(final String origin, String imageUrl) {
        // Registers the key with a null value so the tag is known before its bitmap loads. An
        // existing bitmap is not replaced until the new load finishes.
        if (images.get(origin) == null) {
            images.put(origin, null);
        }
        // Glide decodes into a 720×720 target. Its callback runs on the main thread, so the map
        // and adapter can be touched directly.
        Glide.with(getActivity())
                .load(imageUrl)
                .asBitmap()

                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<Bitmap>(720, 720) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                        if (images == null) {
                            return;
                        }
                        // Stores the bitmap as processed by BitmapEffect.mapLongBitmap and rebinds
                        // so the head row draws it.
                        images.put(origin, BitmapEffect.mapLongBitmap(bitmap));
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void loadDream(final String origin, final String dreamID) {
        // Same placeholder step as loadImage. The lambda captures origin so the finished card is
        // stored under its own tag.
        if (images.get(origin) == null) {
            images.put(origin, null);
        }
        RestClient.api().topicDream(dreamID, SharedPreferencesApi.getUID(getActivity()), SharedPreferencesApi.getShell(getActivity()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::filterDream)
                .subscribe((TopicDreamResponse data) -> onDreamLoaded(origin, dreamID, data),
                        this::onDreamError);
    }

    /**
     * Drops dream responses whose error is not "0". No card is drawn for them, and their key keeps
     * its null value.
     */
    private Boolean filterDream(TopicDreamResponse data) {
        return checkDream(data);
    }

    private void onDreamLoaded(String origin, String dreamID, TopicDreamResponse data) {
        toNotifyDream(origin, dreamID, data);
    }

    private void onDreamError(Throwable e) {
        handleNetError(e);
    }

    private boolean checkDream(TopicDreamResponse data) {
        return data != null && "0".equals(data.error);
    }

    /**
     * Fetches the dream's cover, then draws a card the width of topImageWidth and dreamlayoutH
     * tall: grey bar, rounded cover, title and a step count. The finished card replaces the
     * placeholder in images.
     */
    private void toNotifyDream(final String origin, String dreamID, TopicDreamResponse data) {
        if (images == null || getActivity() == null) {
            return;
        }
        Glide.with(getActivity()).load(Util.imageUrl(data.data.image, Util.ImageType.Dream))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<Bitmap>(720, 720) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                        if (images == null || getActivity() == null) {
                            return;
                        }
                        bitmap = BitmapEffect.mapScale120(bitmap, getActivity());
                        Bitmap baseBitmap = Bitmap.createBitmap(topImageWidth, dreamlayoutH + dreamlayoutHdiff, Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(baseBitmap);
                        canvas.drawRect(greyL, greyT, greyR, greyB, paint);
                        canvas.drawBitmap(BitmapEffect.createRoundImage(bitmap, roundPx), imageL, imageT, paint);
                        textPaint.setTextSize(titlesp);
                        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                        textPaint.setColor(getResources().getColor(R.color.accent));

                        // The title is shortened in proportion to the space it has. If the
                        // stripped title measures 500 px and the room is 300 px, radio is 0.6, so
                        // a 20-character title keeps 12 characters plus "...". The second test
                        // makes sure at least one character is cut.
                        float widthOfAllText = textPaint.measureText(StrUtils.deleteHTML(data.data.title));
                        float widthOfText = baseBitmap.getWidth() - maxTextWidth;
                        float radio = widthOfText / widthOfAllText;
                        int lengthOfAllText = StrUtils.deleteHTML(data.data.title).length();
                        if (radio < 1.0f && lengthOfAllText - 1 >= (int) (lengthOfAllText * radio)) {
                            String text = StrUtils.deleteHTML(data.data.title).substring(0, (int) (lengthOfAllText * radio)) + "...";
                            // fontMetrics.top is negative, so subtracting it puts the baseline low
                            // enough that the top of the text sits at dreamTitleH.
                            canvas.drawText(text, dreamTitleW, dreamTitleH - fontMetrics.top, textPaint);
                        } else {
                            canvas.drawText(StrUtils.deleteHTML(data.data.title), dreamTitleW, dreamTitleH - fontMetrics.top, textPaint);
                        }
                        textPaint.setTextSize(stepsp);
                        textPaint.setColor(getResources().getColor(R.color.c7));
                        // The step line's baseline is imageB minus the descent measured at the
                        // title size, so it sits near the bottom edge of the cover.
                        canvas.drawText(data.data.steps_count + " 进展", dreamTitleW, imageB - fontMetrics.descent, textPaint);
                        images.put(origin, baseBitmap);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Tells the calling activity, with RESULT_OK and "newreply" set to true, that something
     * changed on this screen.
     */
    final void setBackResult() {
        Intent data = new Intent();
        data.putExtra("newreply", true);
        getActivity().setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The chosen name is appended without an "@", so this relies on the text already
                // ending in the "@" that was typed. "hi @" with amy becomes "hi @amy ". A name
                // already mentioned instead removes the trailing "@", so "hi @" becomes "hi ".
                case 296:
                    String userID = data.getStringExtra("userid");
                    String userName = data.getStringExtra("username");
                    if (userID != null) {
                        StringBuilder sb = new StringBuilder(edit.getText().toString().trim());
                        if (!mentionNames.contains(userName)) {
                            mentionNames.add(userName);
                            sb.append(userName + " ");
                            edit.setText(wrapStyle(sb.toString()));
                            edit.setSelection(sb.length());
                            handler.sendEmptyMessageDelayed(POPINPTU, 200);
                        } else {
                            Toast.makeText(getActivity(), "已经@过了", Toast.LENGTH_SHORT).show();
                            String content = edit.getText().toString().trim();
                            int length = content.length();
                            edit.setText(wrapStyle(content.substring(0, length - 1)));
                            edit.setSelection(length - 1);
                            handler.sendEmptyMessageDelayed(POPINPTU, 200);
                        }
                    }
                    break;
            }
        }
    }

    final SpannableStringBuilder wrapStyle(String s) {
        String temp = s.toString();
        Matcher matcher = patternMention.matcher(temp);
        SpannableStringBuilder style = new SpannableStringBuilder(temp);
        while (matcher.find()) {
            String sub = temp.substring(matcher.start(), matcher.end());
            style.setSpan(new ForegroundColorSpan(accentColor), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

    /**
     * Saves the app icon as a PNG and passes its path, the topic share URL and the content from
     * StrUtils.replaceDreamImageTag to the share screen. It runs only after the permission check
     * in onOptionsItemSelected, or after a grant arrives in onRequestPermissionsResult.
     */
    private void shareTopic() {
        Bitmap bitmapIcon = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon);
        FileUtils.savePic(getActivity(), bitmapIcon, "念");
        Router.toSharesA(getActivity(), new SharesA.Sharer(10003, "「"+topicQuestion.title+"」"+"- 来自念", FileUtils.getImagePNGPath("念"), URLUtils.getTopicShare(topic.id), StrUtils.replaceDreamImageTag(topic.content)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 101 matches the request made from the share menu item. Shares when the grants pass
        // verifyPermissions and shows a toast when they do not. Other codes go to the superclass.
        if(requestCode==101){
            if(AppUtils.verifyPermissions(grantResults)){
                shareTopic();
            }else{
                Toast.makeText(getActivity(),"没有给权限",Toast.LENGTH_SHORT).show();
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
