/*
 * Lets the user write a new forum topic, reply to one, or edit either, and then submits it to the
 * server. The "come4" intent extra picks the mode, and onCreate, submitData, toNotify and
 * onBackPressed all branch on it. Inline pictures and dream cards live in the body text as markup
 * tokens such as <image:name w:W h:H> and <dream:id>. The images map keys each token to a bitmap,
 * and wrapImage turns every token into an ImageSpan and colours each "@name " mention. Picked
 * pictures are shown through addImg and uploaded at the same time by uploadpic. Edit modes rebuild
 * the bitmaps with mapContent, and a successful submit either finishes the screen or first sends
 * the mention list.
 */
package so.nian.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.inject.application.AppContext;
import so.nian.android.R;
import so.nian.android.adapter.TagRecyclerViewAdapter;
import so.nian.android.busEvent.TopicReplyEditedEvent;
import so.nian.android.component.SpacesItemDecorationHorizen;
import so.nian.android.model.BaseResponse;
import so.nian.android.datareponse.DreamsStepsResponse;
import so.nian.android.datareponse.TopicDreamResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.AppBarUtil;
import so.nian.util.AppUtils;
import so.nian.util.BitmapEffect;
import so.nian.util.ErrorHelper;
import so.nian.util.FileUtils;
import so.nian.util.ImageUploader;
import so.nian.util.InputHelper;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.URLUtils;
import so.nian.util.Util;
import so.nian.android.mvp.views.activities.BaseImplActivity;

/**
 * 新话题/回复
 */
public class ForumA extends BaseImplActivity implements DreamChooseDialogF.DreamChoose, DreamTagsDialogF.TagDone {

    /**
     * The bound fields are assigned by ForumA$$ViewBinder when ButterKnife.bind runs in onCreate.
     * The body text in edit may hold image and dream tokens, which only show as pictures once
     * wrapImage has spanned them.
     */
    @Bind(R.id.edit)
    EditText edit;
    @Bind(R.id.title)
    EditText title;
    @Bind(R.id.dream)
    Button dream;
    @Bind(R.id.img)
    Button img;
    @Bind(R.id.taggroup)
    RelativeLayout taggroup;
    @Bind(R.id.taghint)
    TextView taghint;
    @Bind(R.id.taglayout)
    RelativeLayout taglayout;

    /**
     * Shows the chosen tags in a horizontal list, backed by tagslist through tagAdapter.
     */
    @Bind(R.id.tagrecycler)
    RecyclerView tagsRecycler;
    private LinearLayoutManager tagLayoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private TagRecyclerViewAdapter tagAdapter;

    /**
     * The screen mode read from the intent: 1 is a new topic, 2 a reply, 3 a topic edit and 4 a
     * reply edit. It stays -1 when the extra is missing, and then no mode branch in the class
     * runs.
     */
    private int come4 = -1;

    /**
     * Keys are whole token strings, used by wrapImage as regular expressions. A null value means
     * the bitmap is still loading, so its span is built without bounds.
     */
    HashMap<String, Bitmap> images = new HashMap<>();
    private LinearLayout pb;
    private Paint imgPaint;

    Paint paint;
    /**
     * Fill colour for the thin stripe at the left edge of each dream card.
     */
    private int Color_Gray = 0xffE6E6E6;
    /**
     * Dream card geometry in pixels, converted from dp in onCreate. The card is 280dp wide and
     * 56dp + 14dp tall.
     */
    int dreamlayoutW;
    int dreamlayoutH;
    int dreamlayoutHdiff;

    private int imageW;
    int imageL;
    int imageT;
    private int dimen8;
    private int imageR;
    int imageB;
    int roundPx;

    /**
     * Size of the grey stripe: 4dp wide and as tall as dreamlayoutH.
     */
    int greyW;
    int greyH;

    /**
     * Text origin on the card. The x value is imageR + dimen8, which is 12 + 40 + 8 = 60dp from
     * the left, and the y value is the 8dp top margin.
     */
    int dreamTitleW;
    int dreamTitleH;

    int titlesp;
    int stepsp;

    /**
     * Shared between addDream and makeDreamBitmap, and replaced on every card draw.
     */
    Canvas canvas;
    Paint textPaint;

    private static final int MENTIONAT = 313;
    /**
     * Message code for handler; when it arrives, handler shows the keyboard on edit.
     */
    private static final int POPINPTU = 0x140;

    private Pattern patternImage;
    private Pattern patternDream;
    private Pattern patternMentionIntent;
    private Pattern patternMention;
    private Pattern patternMentionEnd;

    /**
     * mentionNames holds the users currently @-mentioned in the body, is pruned by
     * checkMentionsDelete and is sent by submitMention. mentions is only read by getMsg.
     */
    private ArrayList<String> mentionNames;
    private ArrayList<String> mentions;
    private Topic topic;
    private int accentColor;

    /**
     * imagePath is the camera temp file, kept between launching the camera and onActivityResult.
     * remoteFile is the upload name of the latest picture. isUploadOK is false while an upload is
     * running.
     */
    private String imagePath = "";
    private String remoteFile = "";
    private boolean isUploadOK = true;
    private ArrayList<String> tagslist;

    @OnClick(R.id.dream)
    void dream() {
        chooseDream();
    }

    @OnClick(R.id.img)
    void img() {
        // Runs before the picture popup opens.
        AppUtils.showExternal(this);
        choosePic();
    }

    @OnClick(R.id.taggroup)
    void taggroup() {
        chooseTag();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newforum);
        ButterKnife.bind(this);
        AppContext.bus(this).register(this);
        come4 = getIntent().getIntExtra("come4", -1);
        // Example match: "<image:a1.jpg w:720 h:480>". The name allows only letters, digits, '.'
        // and '_', and w and h allow digits and dots.
        patternImage = Pattern.compile("<image:[a-z0-9._]* w:[0-9.]* h:[0-9.]*>", Pattern.CASE_INSENSITIVE);
        patternDream = Pattern.compile("<dream:[0-9]*>");
        patternMentionIntent = Pattern.compile("@");
        patternMention = Pattern.compile("@[^\\s]+ ");
        patternMentionEnd = Pattern.compile("@[^\\s]+");
        accentColor = getResources().getColor(R.color.c1);
        topic = new Topic();
        mentionNames = new ArrayList<>();
        mentions = new ArrayList<>();
        tagslist = new ArrayList<>();
        // Reply modes hide the title, and reply modes hide the tag area.
        if (come4 == 1) {//写话题
            AppBarUtil.initAppBar(this, "新话题！");

        } else if (come4 == 2) {//回复
            AppBarUtil.initAppBar(this, "回应话题");
            edit.setHint("回应话题");
            title.setVisibility(View.GONE);
            topic.id = getIntent().getStringExtra("id");
            taglayout.setVisibility(View.GONE);
        } else if (come4 == 4) {//回复编辑
            AppBarUtil.initAppBar(this, "回应编辑");
            title.setVisibility(View.GONE);
            topic.id = getIntent().getStringExtra("id");
            topic.content = getIntent().getStringExtra("content");
            title.setText(topic.titile);
            // Starts asynchronous loads for every token. Plain text without tokens is put straight
            // into edit.
            mapContent(topic.content);
            taglayout.setVisibility(View.GONE);
        } else if (come4 == 3) {//话题编辑
            AppBarUtil.initAppBar(this, "话题编辑");
            topic.id = getIntent().getStringExtra("id");
            topic.titile = getIntent().getStringExtra("title");
            topic.content = getIntent().getStringExtra("content");
            topic.tags = getIntent().getStringArrayListExtra("tags");
            title.setText(topic.titile);
            // This must run before tagAdapter is created below. initTags swaps the tagslist
            // reference, and the adapter is later built on that same list.
            initTags(topic.tags);
            mapContent(topic.content);
        }
        // 获取屏幕分辨率
        srceenWidth = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        maxHeight = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight() / 4;
        maxWidth = (int) (srceenWidth - ScreenUtils.dp2px(this, 36));

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Progress view placed as the action view of the OK menu item while a submit or upload is
        // running.
        pb = (LinearLayout) inflater.inflate(R.layout.pb, null);

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, int count, int after) {
                // When characters are about to be removed from a position after 0, the image entry
                // whose key equals the whole text from that position to the end is dropped. For
                // example, deleting the tail "<dream:5>" of "hi<dream:5>" removes that key's
                // bitmap.
                if (count > 0) {
                    if (start > 0) {
                        images.remove(s.toString().substring(start));
                        System.gc();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reply modes only. Opening the mention picker needs an '@' that ends exactly at
                // the text end with the cursor also at the end, so typing "hi @" triggers it. Only
                // one match can end at the text end, so the loop opens the picker at most once per
                // change.
                if (come4 == 4 || come4 == 2) {
                    Matcher matcher = patternMentionIntent.matcher(s.toString());
                    while (matcher.find()) {
                        if (matcher.end() == edit.length() && edit.getSelectionEnd() == s.length()) {
                            Router.toMentionA(ForumA.this);
                        }
                    }
                }
            }
        });
        edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // On the delete key, a whole "@name" at the very end of the text is stripped once
                // its trailing space is gone, but only if the name is in mentionNames. For
                // example, "hi @amy" becomes "hi " and "amy" is removed. The text is rebuilt with
                // wrapImage so image spans survive.
                boolean removed = false;
                if (keyCode == android.view.KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 监测@
                    String content = edit.getText().toString();

                    Matcher matcher = patternMentionEnd.matcher(content);
                    while (matcher.find()) {
                        String sub = content.substring(matcher.start(), matcher.end());
                        //  如果 text 删除后 去掉空格  以@启始   且 去掉@和空格后的名字在列表中   删除掉这一截（@name）
                        if (content.length() == matcher.end() && mentionNames.contains(sub.replace("@", ""))) {
                            int end = content.length() - sub.length();
                            String newStr = content.substring(0, end);
                            edit.setText(wrapImage(newStr));
                            edit.setSelection(edit.getText().toString().length());
                            mentionNames.remove(sub.replace("@", ""));
                            removed = true;
                        }
                    }
                } else if (keyCode == android.view.KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                    // Also drops any mention whose "@name " no longer appears anywhere in the
                    // text, once the EditText's own delete is done.
                    checkMentionsDelete();

                }

                // The EditText still handles the key itself unless a token was removed.
                return removed;
            }
        });
        title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The Enter key on the title moves focus to the body instead of being handled by
                // the title field.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    edit.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
        //测量
        dreamlayoutW = (int) ScreenUtils.dp2px(this, 280);
        dreamlayoutH = (int) ScreenUtils.dp2px(this, 56);
        dreamlayoutHdiff = (int) ScreenUtils.dp2px(this, 14);
        imageW = (int) ScreenUtils.dp2px(this, 40);

        imageL = (int) ScreenUtils.dp2px(this, 12);
        imageT = (int) ScreenUtils.dp2px(this, 8);
        dimen8 = imageT;
        imageR = imageL + imageW;
        imageB = imageT + imageW;
        // Corner radius for the rounded cover drawn by BitmapEffect.createRoundImage.
        roundPx = (int) ScreenUtils.dp2px(this, 2);

        greyW = (int) ScreenUtils.dp2px(this, 4);
        greyH = dreamlayoutH;

        dreamTitleW = imageR + dimen8;
        dreamTitleH = imageT;

        paint = new Paint();
        paint.setColor(Color_Gray);

        // Text sizes in pixels for the card title (14sp) and the step count (12sp).
        titlesp = (int) ScreenUtils.sp2px(this, 14);
        stepsp = (int) ScreenUtils.sp2px(this, 12);
        imgPaint = new Paint();
        imgPaint.setAntiAlias(true);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        tagLayoutManager = new LinearLayoutManager(this);
        tagLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        itemDecoration = new SpacesItemDecorationHorizen(((int) ScreenUtils.dp2px(this, 8)));
        tagAdapter = new TagRecyclerViewAdapter(this, tagslist, false);
        tagsRecycler.setLayoutManager(tagLayoutManager);
        tagsRecycler.addItemDecoration(itemDecoration);
        tagsRecycler.setAdapter(tagAdapter);
        // Called last so the hint matches any tags already set by initTags.
        tagAdapter.notifyDataSetChanged();
        showTagHint();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        AppContext.bus(this).unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater()
                .inflate(R.menu.newstep, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;
        switch (id) {
            case android.R.id.home: {
                onBackPressed();
            }
            break;
            case R.id.menu_ok: {
                // Topics need a title and then a body, and both are checked in that order. Replies
                // need only a body. Each failed check shows a toast and focuses the empty field.
                if (come4 == 1 || come4 == 3) {

                    //话题
                    if (checkTitle()) {
                        if (checkContent()) {
                            submitData();
                        } else {
                            Toast.makeText(this, "正文不能是空的...", Toast.LENGTH_SHORT).show();
                            edit.requestFocus();
                        }
                    } else {
                        Toast.makeText(this, "写一个标题吧！", Toast.LENGTH_SHORT).show();
                        title.requestFocus();
                    }
                } else if (come4 == 2 || come4 == 4) {//回复和回复编辑
                    if (checkContent()) {
                        submitData();
                    } else {
                        Toast.makeText(this, "正文不能是空的...", Toast.LENGTH_SHORT).show();
                        edit.requestFocus();
                    }
                }
            }
            break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;

        }
        return handled;
    }

    private SpannableStringBuilder wrapImage(String str) {
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        Set<String> strs = images.keySet();
        for (Iterator<String> it = strs.iterator(); it.hasNext(); ) {
            String tempStr = it.next();
            Pattern pattern = Pattern.compile(tempStr);
            Matcher matcher = pattern.matcher(str);
            while (matcher.find()) {
                Drawable drawable = new BitmapDrawable(images.get(tempStr));
                if (images.get(tempStr) != null) {
                    if (tempStr.contains("<dream:")) {
                        drawable.setBounds(0, 0, images.get(tempStr).getWidth(), images.get(tempStr)
                                .getHeight());
                    } else {
                        drawable.setBounds(0, 0, maxWidth, maxWidth
                                * images.get(tempStr).getHeight()
                                / images.get(tempStr).getWidth());
                    }
                }
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                builder.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        // 匹配 @
        Matcher matcherAt = patternMention.matcher(str);
        while (matcherAt.find()) {
            String atStr = str.substring(matcherAt.start(), matcherAt.end());
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(accentColor);
            builder.setSpan(foregroundColorSpan, matcherAt.start(), matcherAt.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    private int srceenWidth;
    int maxHeight;
    private int maxWidth;

    //添加图片
    private void addImg(String realpath, String pic) {
        // SimpleTarget is a utility class for asynchronously loading resources that
        // notifies you when the load has finished and the Target has been sized.
        Glide.with(this)
                .load(realpath)
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>(720, 720) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                final Bitmap bitmaptemp = BitmapEffect.mapScaleBy(bitmap, maxHeight);
                // For example, pic "42_1234.jpg" and a 720x540 decode give the token
                // "<image:42_1234.jpg w:720 h:540>".
                String pictemp = "<image:" + pic + " w:" + bitmap.getWidth() + " h:" + bitmap.getHeight() + ">";
                images.put(pictemp, bitmaptemp);
                // Moves the insertion onto the main thread, where toNotify(String) puts the token
                // at the cursor.
                Observable.just(pictemp)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((data) -> {
                                    toNotify(data);
                                },
                                (e) -> {
                                    ErrorHelper.handle(e);
                                });
            }
        });
    }

    /**
     * Loads the dream cover at imageW square and builds a 280dp by 70dp card bitmap with
     * makeDreamBitmap. The card is stored under "<dream:id>" and the token is inserted at the
     * cursor.
     */
    private void addDream(final DreamsStepsResponse.Dream dream) {
        // SimpleTarget is a utility class for asynchronously loading resources that
        // notifies you when the load has finished and the Target has been sized.
        Glide.with(this)
                .load(Util.imageUrl(dream.image, Util.ImageType.Dream))
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>(imageW, imageW) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {

                String pictemp = "<dream:" + dream.id + ">";
                Bitmap bitmap1 = BitmapEffect.mapScale120(bitmap, ForumA.this);
                Bitmap baseBitmap = Bitmap.createBitmap(dreamlayoutW,
                        dreamlayoutH + dreamlayoutHdiff, Bitmap.Config.ARGB_8888);
                makeDreamBitmap(baseBitmap, bitmap1, dream.title, dream.steps_count);

                canvas = new Canvas(baseBitmap);
                canvas.drawRect(0, 0, greyW, greyH, paint);
                canvas.drawBitmap(BitmapEffect.createRoundImage(bitmap1, roundPx), imageL, imageT, paint);

                textPaint.setTextSize(titlesp);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                textPaint.setColor(getResources().getColor(R.color.accent));
                canvas.drawText(StrUtils.deleteHTML(dream.title), dreamTitleW, dreamTitleH - fontMetrics.top, textPaint);

                textPaint.setTextSize(stepsp);
                textPaint.setColor(getResources().getColor(R.color.c7));
                canvas.drawText(dream.steps_count + " 进展", dreamTitleW, imageB - fontMetrics.descent, textPaint);

                images.put(pictemp, baseBitmap);
                Observable.just(pictemp)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((data) -> {
                                    toNotify(data);
                                },
                                (e) -> {
                                    ErrorHelper.handle(e);
                                }
                        );
            }
        });
    }

    /**
     * Draws onto basebitmap. It paints the grey stripe, then the rounded cover at (12dp, 8dp),
     * then the title with its top at 8dp, since the baseline is dreamTitleH - fontMetrics.top. The
     * step count's baseline sits at the cover's bottom minus the descent taken from the title-size
     * metrics. Text colour and size are left set on the shared textPaint.
     */
    final void makeDreamBitmap(Bitmap basebitmap, Bitmap bitmap, String title, String steps) {
        canvas = new Canvas(basebitmap);
        canvas.drawRect(0, 0, greyW, greyH, paint);
        canvas.drawBitmap(BitmapEffect.createRoundImage(bitmap, roundPx), imageL, imageT, paint);

        textPaint.setTextSize(titlesp);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textPaint.setColor(getResources().getColor(R.color.accent));
        canvas.drawText(StrUtils.deleteHTML(title), dreamTitleW, dreamTitleH - fontMetrics.top, textPaint);

        textPaint.setTextSize(stepsp);
        textPaint.setColor(getResources().getColor(R.color.c7));
        canvas.drawText(steps + " 进展", dreamTitleW, imageB - fontMetrics.descent, textPaint);
    }

    /**
     * Copies the trimmed title and body into topic. Tags are replaced only when the user has some,
     * otherwise topic keeps the list it was built with or received in the edit intent. Pruning
     * mentions here fixes which names submitMention sends later.
     */
    private void submitData() {
        topic.titile = title.getText().toString().trim();
        topic.content = edit.getText().toString().trim();
        if (tagslist != null && tagslist.size() > 0) {
            topic.tags = tagslist;
        }
        checkMentionsDelete();
        ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_ok).setActionView(pb);
        // A reply posts type "answer" with the parent topic id, and a new topic posts "question"
        // with no id. Both edit modes call topicEdit with topic.id.
        if (come4 == 2) {//回复
            RestClient.api().postTopic(topic.titile, topic.content, topic.tags, "answer", topic.id, SharedPreferencesApi.getUID(this), SharedPreferencesApi.getShell(this))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((data) -> {
                                toNotify(data);
                            },
                            (e) -> {
                                handleError(e);
                            }
                    );

        } else if (come4 == 1) {//新话题
            // Requires a non-empty title; for a new topic checkTitle has already ensured it.
            if (checkTopic(topic)) {
                RestClient.api().postTopic(topic.titile, topic.content, topic.tags, "question", null, SharedPreferencesApi.getUID(this), SharedPreferencesApi.getShell(this))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((data) -> {
                                    toNotify(data);
                                },
                                (e) -> {
                                    handleError(e);
                                }
                        );
            }
        } else if (come4 == 3) {//话题编辑
            if (checkTopic(topic)) {
                RestClient.api().topicEdit(topic.id, topic.titile, topic.content, topic.tags, SharedPreferencesApi.getUID(this), SharedPreferencesApi.getShell(this))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((data) -> {
                                    toNotify(data);
                                },
                                (e) -> {
                                    handleError(e);
                                }
                        );
            }
        } else if (come4 == 4) {//回复编辑
            RestClient.api().topicEdit(topic.id, topic.titile, topic.content, topic.tags, SharedPreferencesApi.getUID(this), SharedPreferencesApi.getShell(this))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((data) -> {
                                toNotify(data);
                            },
                            (e) -> {
                                handleError(e);
                            }
                    );
        }
    }

    /**
     * Clears the spinner so the user can retry, and shows a generic network message.
     */
    private void handleError(Throwable e) {
        ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_ok).setActionView(null);
        Toast.makeText(this, "网络有点问题，等会儿再试试吧", Toast.LENGTH_SHORT).show();
    }

    private boolean checkTopic(Topic topic) {
        return topic != null && !"".equals(topic.titile);
    }

    /**
     * Always clears the spinner, and only error "0" counts as success. On success it sets the
     * result first. A new topic then opens the created topic using data.data as its id. A reply
     * sends mentions against the new reply id in data.data. A topic edit finishes. A reply edit
     * posts TopicReplyEditedEvent and sends mentions against topic.id.
     */
    private void toNotify(BaseResponse data) {
        ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_ok).setActionView(null);
        if ("0".equals(data.getError())) {
            setBackResult();
            if (come4 == 1) {
                Router.toTopicReplyA(this, data.getData(), SharedPreferencesApi.getUID(this));
                finish();
            } else if (come4 == 2) {
                submitMention(data.getData());
            } else if (come4 == 3) {
                finish();
            } else if (come4 == 4) {
                AppContext.bus(this).post(new TopicReplyEditedEvent());
                submitMention(topic.id);
            }
        } else {
            Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With no mentions the screen finishes at once. Otherwise the filter passes only a response
     * with error "0", and the screen finishes once the request ends, whatever its outcome.
     */
    private void submitMention(String replyID) {//对回复评论@
        if (mentionNames.size() > 0) {
            RestClient.api().commentAt(replyID, null, mentionNames,
                    SharedPreferencesApi.getUID(this),
                    SharedPreferencesApi.getShell(this)
            ).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter((response) -> {
                        return checkBaseResponse(response);
                    })
                    .subscribe((response) -> {
                        toNotifyComment(response);
                    }, (e) -> {
                        handleNetError(e);
                    }, () -> {
                        finish();
                    });
        } else {
            finish();
        }
    }

    private boolean checkBaseResponse(BaseResponse data) {
        return data != null && "0".equals(data.getError());
    }

    private void toNotifyComment(BaseResponse data) {
        finish();
    }

    private void handleNetError(Throwable e) {
        finish();
    }

    /**
     * The popup items act only while no upload is running. Every click returns true, so the popup
     * consumes it either way.
     */
    private void choosePic() {
        PopupMenu popup = new PopupMenu(this, img);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.pop_newstep, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (isUploadOK) {
                    switch (item.getItemId()) {
                        case R.id.menu_newstep_photo:
                            // 相册
                            Router.getPicture(ForumA.this, Build.VERSION.SDK_INT);
                            break;
                        case R.id.menu_newstep_camera:// 照相
                            // The temp path is kept in imagePath so the camera result (request 15)
                            // can read the file. The camera opens only when a URI could be made.
                            imagePath = FileUtils.cameraTempPic(ForumA.this);
                            Uri uri = FileUtils.cameraUri(imagePath);
                            if (uri != null) {
                                Router.toCameraA(ForumA.this, uri);
                            }
                            break;
                    }
                    return true;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Picture details filled in by FileUtils for a gallery or camera result; size holds two ints.
     */
    public static class Pic {
        public String name;
        public String realPath;
        public int[] size = new int[2];
        public String ext;

        @Override
        public String toString() {
            return "Pic{" +
                    "name='" + name + '\'' +
                    ", realPath='" + realPath + '\'' +
                    ", size=" + Arrays.toString(size) +
                    ", ext='" + ext + '\'' +
                    '}';
        }
    }

    /**
     * Shows the keyboard for POPINPTU. That message is sent with a 200ms delay after a mention is
     * inserted.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case POPINPTU:
                    InputHelper.ShowKeyboard(edit);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, but super.onActivityResult still runs for every result.
        if (resultCode == Activity.RESULT_OK) {
            String realpath = null;
            String ext = null;
            final String pic;
            switch (requestCode) {
                case 15:
                case 16: {
                    Pic pic0 = null;
                    if (requestCode == 16) {//相册
                        pic0 = FileUtils.getPic4Gallery(this, data);
                        ext = pic0.ext;
                        realpath = pic0.realPath;
                        int[] size = pic0.size;
                    } else if (requestCode == 15) {
                        // A camera result without a stored temp path returns early, which skips
                        // the call to super.
                        if (TextUtils.isEmpty(imagePath)) {
                            return;
                        }
                        pic0 = FileUtils.getPic4Camera(this, imagePath);
                        ext = pic0.ext;
                        realpath = pic0.realPath;
                        int[] size = pic0.size;
                    }
                    // The upload name is the UID, an underscore, the current Unix time in whole
                    // seconds, and ext appended as is.
                    remoteFile = SharedPreferencesApi.getUID(this) + "_" + System.currentTimeMillis() / 1000 + ext;
                    pic = remoteFile;
                    // The token is inserted as soon as Glide decodes the file, while the upload
                    // runs separately.
                    addImg(realpath, pic);
                    uploadpic(realpath);
                }
                break;
                // Result from the mention picker. The text typically ends with the '@' that opened
                // it. A new name is appended after that '@' with a trailing space, so "hi @"
                // becomes "hi @amy ". A repeated name instead drops the last character of the
                // trimmed text, so "hi @" becomes "hi ".
                case 296:

                    String userID = data.getStringExtra("userid");
                    String userName = data.getStringExtra("username");
                    if (userID != null) {
                        StringBuilder sb = new StringBuilder(edit.getText().toString().trim());
                        if (!mentionNames.contains(userName)) {
                            mentionNames.add(userName);
                            sb.append(userName + " ");
                            edit.setText(wrapImage(sb.toString()));
                            edit.setSelection(sb.length());
                            handler.sendEmptyMessageDelayed(POPINPTU, 200);
                        } else {
                            Toast.makeText(this, "已经@过了", Toast.LENGTH_SHORT).show();
                            String content = edit.getText().toString().trim();
                            int length = content.length();
                            edit.setText(wrapImage(content.substring(0, length - 1)));
                            edit.setSelection(length - 1);
                            handler.sendEmptyMessageDelayed(POPINPTU, 200);
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the file to "bbs/" + remoteFile. While it runs, the OK item shows the spinner and
     * isUploadOK is false. On failure a toast is shown, isUploadOK is set back to true and the
     * picture token is taken out of the body.
     */
    private void uploadpic(String realpath) {
        final String file = remoteFile;
        ImageUploader imageUploader = new ImageUploader();
        imageUploader.upload(this, realpath, "bbs/" + remoteFile,
                new ImageUploader.OnUploading() {
                    @Override
                    public void onPreExecute() {
                        isUploadOK = false;
                        ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_ok).setActionView(pb);
                    }

                    @Override
                    public void OnProgress(int percentage) {
                    }

                    @Override
                    public void onResult(boolean flag) {
                        ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_ok).setActionView(null);
                        if (flag) {
                            isUploadOK = true;
                        } else {
                            isUploadOK = true;
                            String body = edit.getText().toString().replaceAll("<image:" + Pattern.quote(file) + " w:[0-9.]* h:[0-9.]*>", "");
                            edit.setText(wrapImage(body));
                            edit.setSelection(edit.getText().length());
                            Util.showToast(ForumA.this, "上传失败");
                        }
                    }

                });
    }

    private boolean checkTitle() {
        return !"".equals(title.getText().toString().trim());
    }

    private boolean checkContent() {
        return !"".equals(edit.getText().toString().trim());
    }

    /**
     * Passes the current tags so the dialog starts from them; the chosen tags come back through
     * onTagDone.
     */
    private void chooseTag() {
        DreamTagsDialogF tagsDialogF = new DreamTagsDialogF();
        Bundle args = new Bundle();
        if (tagslist != null && tagslist.size() > 0) {
            args.putStringArrayList("tags", tagslist);
        }
        tagsDialogF.setArguments(args);
        tagsDialogF.show(getSupportFragmentManager(), "dialog_fragment_tags");
    }

    /**
     * The chosen dream comes back through onDreamChoose, which passes it to addDream.
     */
    private void chooseDream() {
        final DreamChooseDialogF fragment = DreamChooseDialogF.newInstance(2);
        fragment.show(getSupportFragmentManager(), "dialog_fragment");
    }

    @Override
    public void onDreamChoose(DreamsStepsResponse.Dream data) {
        addDream(data);
    }

    /**
     * Refills the same list object that tagAdapter holds, so notifying the adapter is enough to
     * show the change.
     */
    @Override
    public void onTagDone(String[] tags) {
        tagslist.clear();
        tagslist.addAll(StrUtils.filterSame2(tags));
        showTagHint();
        tagAdapter.notifyDataSetChanged();
    }

    private void showTagHint() {
        if (tagslist.size() > 0) {
            taghint.setVisibility(View.GONE);
        } else {
            taghint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inserts the token plus two newlines at the cursor. It then rebuilds the whole text through
     * wrapImage so every token gets its span, moves the cursor to the end and shows the keyboard.
     */
    private void toNotify(String s) {
        edit.setText(wrapImage(insert(s + "\n\n")));
        edit.setSelection(edit.getText().toString().length());
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        InputHelper.ShowKeyboard(edit);
    }

    /**
     * Used for edit-mode content and when an edit-mode bitmap finishes loading. It replaces the
     * whole body with s, spanned through wrapImage.
     */
    private void toInitEdit(String s) {
        edit.setText(wrapImage(s));
        edit.setSelection(edit.getText().toString().length());
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        InputHelper.ShowKeyboard(edit);
    }

    /**
     * Used when edit-mode content has no tokens, so it sets plain text without spans.
     */
    private void toInitTextEdit(String s) {
        edit.setText(s);
        edit.setSelection(edit.getText().toString().length());
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        InputHelper.ShowKeyboard(edit);
    }

    /**
     * Writes s into edit's Editable at the selection start and returns the resulting full text.
     */
    private String insert(String s) {
        int index = edit.getSelectionStart();
        Editable editable = edit.getText();
        editable.insert(index, s);
        return edit.getText().toString();
    }

    /**
     * Holds the values sent to the server; the field name titile is used everywhere as it stands.
     * The constructor gives each list an empty default.
     */
    public static class Topic {
        public String id;
        public String titile;
        public String content;
        public ArrayList<String> images;
        public ArrayList<String> dreams;
        public ArrayList<String> tags;

        public Topic() {
            images = new ArrayList<>();
            dreams = new ArrayList<>();
            tags = new ArrayList<>();
        }

        @Override
        public String toString() {
            return "Topic{" +
                    "id='" + id + '\'' +
                    ", titile='" + titile + '\'' +
                    ", content='" + content + '\'' +
                    ", images=" + images +
                    ", dreams=" + dreams +
                    ", tags=" + tags +
                    '}';
        }
    }

    /**
     * Tells the caller that something was posted, by setting RESULT_OK with "newreply" set to
     * true.
     */
    private void setBackResult() {
        Intent intent = new Intent();
        intent.putExtra("newreply", true);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Asks before leaving only when a new topic has a title or a reply has a body; any other case
     * leaves straight away.
     */
    @Override
    public void onBackPressed() {
        String checkstr = "";
        if (come4 == 1) {
            checkstr = title.getText().toString().trim();
        } else if (come4 == 2) {
            checkstr = edit.getText().toString().trim();
        }
        if (!TextUtils.isEmpty(checkstr)) {
            popupDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void popupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(true).setMessage("是否放弃编辑？").setPositiveButton("是",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("否", null);
        builder.show();
    }

    /**
     * For each image token, the name is cut from the first space-separated part, so "<image:a.jpg
     * w:720 h:480>" gives "a.jpg", which URLUtils.getTopicImage turns into a URL. For each dream
     * token, the id comes from the second ':' part, so "<dream:15>" gives "15". Every finished
     * load redraws the current body text.
     */
    private void mapContent(String str) {
        if ("".equals(str)) {

        }
        String origin;
        String topicImage;
        String dreamID;
        boolean onlyText = true;

        Matcher matcher = patternImage.matcher(str);
        while (matcher.find()) {
            origin = str.substring(matcher.start(), matcher.end());
            String[] strarry = origin.split(" ", -1);
            topicImage = strarry[0].replace("<image:", "");
            topicImage = URLUtils.getTopicImage(topicImage);
            loadImage(origin, topicImage);
            onlyText = false;
        }
        matcher = patternDream.matcher(str);
        while (matcher.find()) {
            origin = str.substring(matcher.start(), matcher.end());
            String[] strarry = origin.split(":", -1);
            dreamID = strarry[1].replace(">", "");
            loadDream(origin, dreamID);
            onlyText = false;
        }
        if (onlyText) {
            toInitTextEdit(str);
        } else {
            toInitEdit(str);
        }
    }

    /**
     * A null placeholder registers the key so wrapImage spans it before the bitmap arrives. The
     * loaded bitmap goes through mapLongBitmap before it is stored.
     */
    private void loadImage(final String origin, String topicImage) {
        if (images.get(origin) == null) {//需要下载的图片
            images.put(origin, null);
        }
        Glide.with(this)
                .load(topicImage)
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>(720, 720) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                images.put(origin, BitmapEffect.mapLongBitmap(bitmap));
                toInitEdit(edit.getText().toString());
            }
        });

    }

    /**
     * Fetches the dream details first. Only a response with error "0" goes on to the cover
     * download in toNotifyDream.
     */
    private void loadDream(final String origin, String dreamID) {
        if (images.get(origin) == null) {//需要下载的图片
            images.put(origin, null);
        }
        RestClient.api().topicDream(dreamID, SharedPreferencesApi.getUID(this), SharedPreferencesApi.getShell(this))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> {
                    return checkDream(data);
                })
                .subscribe(data -> {
                            toNotifyDream(origin, dreamID, data);
                        },
                        (e) -> {
                            ErrorHelper.handle(e);
                        }
                );
    }

    private boolean checkDream(TopicDreamResponse data) {
        return data != null && "0".equals(data.error);
    }

    /**
     * Builds the same card as addDream, but from the fetched dream data, and stores it under the
     * token already in the text.
     */
    private void toNotifyDream(final String origin, String dreamID, final TopicDreamResponse data) {
        Glide.with(this)
                .load(Util.imageUrl(data.data.image, Util.ImageType.Dream))
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>(720, 720) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                Bitmap bitmap1 = BitmapEffect.mapScale120(bitmap, ForumA.this);
                Bitmap baseBitmap = Bitmap.createBitmap(dreamlayoutW,
                        dreamlayoutH + dreamlayoutHdiff, Bitmap.Config.ARGB_8888);
                makeDreamBitmap(baseBitmap, bitmap1, data.data.title, data.data.steps_count);
                images.put(origin, baseBitmap);
                toInitEdit(edit.getText().toString());
            }
        });

    }

    /**
     * Null or empty input keeps the default empty list. Otherwise the passed list object itself
     * becomes tagslist.
     */
    private void initTags(ArrayList<String> tagArray) {
        if (tagArray == null || tagArray.size() == 0) {
            return;
        }
        tagslist = tagArray;
    }


    private void checkMentionsDelete() {
        String temp = getMsg();
        int allmention = mentionNames.size();
        for (int i = allmention - 1; i >= 0; i--) {
            if (!temp.contains("@" + mentionNames.get(i) + " ")) {
                mentionNames.remove(mentionNames.get(i));
            }
        }
    }

    private String getMsg() {
        String msg = edit.getText().toString();
        if (mentions.size() == 1) {
            msg = "@" + mentions.get(0) + " " + msg;
        }
        return msg;
    }

}
