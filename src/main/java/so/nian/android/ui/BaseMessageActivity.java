/*
 * Shows one category of notifications (replies, likes or general notices), chosen by the title
 * extra, and loads it page by page from RestClient into a ListView. onCreate maps the title to a
 * request tag. initList then posts INITDATA through the handler, which calls onRefresh; onRefresh
 * empties _msgList and requests page 1, and scrolling to the bottom calls onLoadMore for later
 * pages. Each response first passes checkNotifyList, which clears the loading flags, and then
 * toNotify, which appends the items and toggles the empty view. The adapter and goActivity both
 * branch on the notification type code, and page, dataloading and datanomore are shared by
 * refresh, load-more and the scroll listener.
 */
package so.nian.android.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.NotifyListResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ext.ExtsKt;
import so.nian.android.main.StepDetailA;
import so.nian.android.model.AcceptInviteResponse;
import so.nian.android.model.BaseResponse;
import so.nian.android.model.DreamInviteOKEvent;
import so.nian.android.model.NianNotification;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.inject.application.AppContext;
import so.nian.util.AppBarUtil;
import so.nian.util.ErrorHelper;
import so.nian.util.HeadUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.TimeUtils;
import so.nian.util.URLUtils;
import so.nian.util.Util;
import so.nian.util.ViewHolder;

public class BaseMessageActivity extends BaseImplActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Myadapter _adapterMsg;
    private ListView _listMsg;

    private ArrayList<NianNotification> _msgList;

    private SwipeRefreshLayout swipeLayout;
    /**
     * Counts responses that reached checkNotifyList. Once it is above zero, onRefresh sets num to
     * "0", so unread highlighting lasts only until the first reload.
     */
    private int loaddataCount;
    private String title;
    private String tag;
    private static final String TITLE = "title";
    /**
     * Number of leading rows to highlight as unread, kept as a string and parsed for every row in
     * getView.
     */
    private String num;
    /**
     * Id of the status-bar notification cancelled in onCreate. It is 0 when the extra is absent.
     */
    private int noticeid;
    /**
     * Next page to request. initData(page++) sends the current value and leaves the following page
     * ready for onLoadMore.
     */
    private int page = 1;
    private LinearLayout emptylayout;
    private TextView emptymsg;
    /**
     * Indexed by getType(title): 0 for replies, 1 for likes, 2 for notices.
     */
    private String[] emptyMsgs = {"还没有人回应你...", "还没有人赞过你...", "还没有新通知..."};
    /**
     * Circle crop for avatars, built once from Glide's bitmap pool and passed to HeadUtils.load
     * for every row.
     */
    private Transformation<Bitmap> transformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_view);
        // Registration lets onDreamInviteOKEvent receive events. It is paired with the unregister
        // in onDestroy.
        AppContext.bus(this).register(this);
        ExtsKt.enableSwipeBack(this);
        title = getIntent().getStringExtra(TITLE);
        num = getIntent().getStringExtra("num");
        noticeid = getIntent().getIntExtra("noticeid", 0);
        // The tag selects which list the server returns. A title that matches none of the three
        // strings yields an empty tag.
        tag = getTag(title);
        transformation = new CropCircleTransformation(Glide.get(this).getBitmapPool());
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.accent));
        AppBarUtil.initAppBar(this, title);
        initNVB();
        initList();
        // Removes the status-bar notification whose id came in the intent. With no extra this
        // cancels id 0.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(noticeid);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The toolbar home arrow closes this screen. All other items go to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the bus stops delivering to a finished activity.
        AppContext.bus(this).unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every time the screen leaves the foreground, the list is cleared and page 1 is requested
        // again. After the first response, loaddataCount is above zero, so the reload also clears
        // the unread highlight.
        onRefresh();
    }

    private void initNVB() {
        emptylayout = (LinearLayout) findViewById(R.id.emptylayout);
        emptymsg = (TextView) findViewById(R.id.emptymsg);
    }

    private void initList() {
        // A zero-delay message still runs only after onCreate returns to the main loop. By then
        // _msgList and _adapterMsg, which onRefresh uses, have been created below.
        handler.sendEmptyMessageDelayed(INITDATA, 0);
        _listMsg = (ListView) findViewById(R.id.pullableListView);
        _msgList = new ArrayList<NianNotification>();
        _adapterMsg = new Myadapter(this);
        _listMsg.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads more only when no request is in flight, the list is scrolled past its
                // first row and the last row is visible. Example: 20 items with 8 visible and
                // first row 12 gives 12 + 8 = 20, so a load starts. A list that fits on one screen
                // never triggers this.
                if (!dataloading) {
                    if (firstVisibleItem != 0) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            onLoadMore();
                        }
                    }
                }
            }
        });
        _listMsg.setAdapter(_adapterMsg);
    }


    /**
     * Renders the outer _msgList directly. Any change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class Myadapter extends BaseAdapter {
        /**
         * One span instance colours the nickname prefix of every row's text.
         */
        private ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.accent));
        private Transformation<Bitmap> transformationr;
        private Transformation<Bitmap> centerCrop;

        public Myadapter(Context context) {
            // Thumbnails are cropped by centerCrop (a CenterCrop) and then given 4dp
            // rounded corners.
            transformationr = new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), (int) ScreenUtils.dp2px(context, 4), 0);
            centerCrop = new CenterCrop(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns no view for a negative position or an empty list.
            if (position < 0 || _msgList.size() <= 0) return null;

            // Recycled rows keep their earlier visibility, images and listeners. For that reason
            // the type branches below set actionimage and actionstr explicitly.
            if (convertView == null)
                convertView = LayoutInflater.from(BaseMessageActivity.this).inflate(R.layout.cell_list_base_message, null);

            ImageView im_headview = ViewHolder.get(convertView, R.id.img_headview);
            TextView txt_nick = ViewHolder.get(convertView, R.id.txt_nick);
            TextView actionstr = ViewHolder.get(convertView, R.id.actionstr);
            ImageView actionimage = ViewHolder.get(convertView, R.id.actionimage);
            final TextView txt_step = ViewHolder.get(convertView, R.id.txt_step);
            TextView txt_time = ViewHolder.get(convertView, R.id.txt_time);
            TextView txt_content = ViewHolder.get(convertView, R.id.txt_content);
            LinearLayout layout = ViewHolder.get(convertView, R.id.layout);
            RelativeLayout outlayout = ViewHolder.get(convertView, R.id.outlayout);
            // The first num rows get the Background colour as unread. Example: num "3" highlights
            // rows 0 to 2 and leaves the rest transparent.
            if (position < Integer.parseInt(num)) {
                layout.setBackgroundColor(getResources().getColor(R.color.Background));
            } else {
                layout.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            // Each row gets its own listener carrying its position, used for the avatar, the
            // nickname and the whole row.
            ItemListener itemListener = new ItemListener(position);

            final NianNotification info = getItem(position);

            HeadUtils.load(BaseMessageActivity.this, im_headview, getUid(), getItem(position).getCuid(), R.drawable.nian_head_default, transformation);

            txt_nick.setText(info.getCname());
            txt_time.setText(TimeUtils.getTimeStr(info.getLastdate() + ""));
            String action[] = onTypeChange(info.getType() + "", info.getDreamtitle(), info.getContent(), info.getImage());
            im_headview.setOnClickListener(itemListener);
            txt_nick.setOnClickListener(itemListener);
            outlayout.setOnClickListener(itemListener);
            // Spans cover characters 0 to length, so only the nickname is coloured. Example: for
            // "Ann", characters 0 to 2 are coloured and the action text after the space is not.
            final int length = info.getCname().length();
            // Types 3 (follow), 18 (invite), 19 (shared notebook update) and 20 (notebook
            // followed) build their own text and action area.
            if (info.getType() == 18 || info.getType() == 3 || info.getType() == 20 || info.getType() == 19) {
                if (info.getType() == 3) {
                    final SpannableString span = new SpannableString(info.getCname() + " " + "关注了你");
                    span.setSpan(foregroundColorSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txt_nick.setText(span);

                    // A followed value of 0 shows a tappable follow image, and 1 shows the
                    // followed text instead. Any other value leaves the recycled row's state.
                    if (0 == info.getFollowed()) {
                        actionimage.setVisibility(View.VISIBLE);
                        actionimage.setImageResource(R.drawable.message_join);
                        FollowClickListener followClickListener = new FollowClickListener(info.getCuid(), position);
                        actionimage.setOnClickListener(followClickListener);
                        actionstr.setVisibility(View.GONE);
                    } else if (1 == info.getFollowed()) {
                        actionimage.setVisibility(View.GONE);
                        actionstr.setText("已关注");
                        actionstr.setVisibility(View.VISIBLE);
                    }

                } else if (info.getType() == 18) {
                    final SpannableString span = new SpannableString(info.getCname() + " " + "邀请你加入[" + StrUtils.deleteHTML(info.getDreamtitle()) + "]");
                    span.setSpan(foregroundColorSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txt_nick.setText(span);

                    // Same pattern for invitations: invited 0 shows the accept image, and invited
                    // 1 shows the joined text.
                    if (0 == info.getInvited()) {
                        actionimage.setVisibility(View.VISIBLE);
                        actionimage.setImageResource(R.drawable.message_follow);
                        // The dream id is passed through StrUtils.deleteHTML before being used in
                        // the accept request.
                        InviteClickListener inviteClickListener = new InviteClickListener(info.getCuid(), position, StrUtils.deleteHTML(info.getDream()));
                        actionimage.setOnClickListener(inviteClickListener);
                        actionstr.setVisibility(View.GONE);
                    } else if (1 == info.getInvited()) {
                        actionimage.setVisibility(View.GONE);
                        actionstr.setText("已加入");
                        actionstr.setVisibility(View.VISIBLE);
                    }

                } else if (info.getType() == 19) {
                    // Shared-notebook updates have no action area, so both views are hidden.
                    actionimage.setVisibility(View.GONE);
                    actionstr.setVisibility(View.GONE);

                    final SpannableString span = new SpannableString(info.getCname() + " " + "更新了你们共同的记本[" + StrUtils.deleteHTML(info.getDreamtitle()) + "]");
                    span.setSpan(foregroundColorSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txt_nick.setText(span);
                } else if (info.getType() == 20) {
                    final SpannableString span = new SpannableString(info.getCname() + " " + "关注了你的记本：" + "[" + StrUtils.deleteHTML(info.getDreamtitle()) + "]");
                    span.setSpan(foregroundColorSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txt_nick.setText(span);
                    // Image loading is wrapped so that a failure building the URL or starting the
                    // request is only logged and the row still renders.
                    try {
                        actionimage.setImageBitmap(null);
                        Glide.with(BaseMessageActivity.this).load(Util.imageUrl(info.getImage(), Util.ImageType.Dream)).bitmapTransform(centerCrop, transformationr).into(actionimage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Likes on a notebook (2) and on a progress entry (8) show a thumbnail only when the
            // image field is non-empty.
            if (info.getType() == 2 || info.getType() == 8) {
                if ("".equals(info.getImage())) {
                    actionimage.setVisibility(View.GONE);
                } else {
                    actionimage.setVisibility(View.VISIBLE);
                }
                if (info.getType() == 2) {
                    final SpannableString span = new SpannableString(info.getCname() + " " + "赞了你的记本：" + "[" + StrUtils.deleteHTML(info.getDreamtitle()) + "]");
                    span.setSpan(foregroundColorSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txt_nick.setText(span);
                    try {
                        actionimage.setImageBitmap(null);
                        Glide.with(BaseMessageActivity.this).load(Util.imageUrl(info.getImage(), Util.ImageType.Dream)).bitmapTransform(centerCrop, transformationr).into(actionimage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (info.getType() == 8) {
                    // Newlines in the title become spaces before HTML is stripped, so the text
                    // stays on one line.
                    final SpannableString span = new SpannableString(info.getCname() + " " + "赞了你的进展：" + StrUtils.deleteHTML(info.getDreamtitle().replace("\n", " ")));
                    span.setSpan(foregroundColorSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txt_nick.setText(span);
                    try {
                        actionimage.setImageBitmap(null);
                        Glide.with(BaseMessageActivity.this).load(URLUtils.getStep168xx(info.getImage())).bitmapTransform(centerCrop, transformationr).into(actionimage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Replies (0), mentions (1) and rewards (21) show the step image when one exists.
            if (info.getType() == 0 || info.getType() == 1 || info.getType() == 21) {
                if ("".equals(info.getImage())) {
                    actionimage.setVisibility(View.GONE);
                } else {
                    actionimage.setVisibility(View.VISIBLE);
                    try {
                        actionimage.setImageBitmap(null);
                        Glide.with(BaseMessageActivity.this).load(URLUtils.getStep168xx(info.getImage())).bitmapTransform(centerCrop, transformationr).into(actionimage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (info.getType() == 0) {
                    // Only the first "&nbsp;" is turned into a space before the remaining HTML is
                    // stripped.
                    final SpannableString span = new SpannableString(info.getCname() + " " + "回应了你：" + StrUtils.deleteHTML(info.getContent().replaceFirst("&nbsp;", " ")));
                    span.setSpan(foregroundColorSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txt_nick.setText(span);
                } else if (info.getType() == 1) {
                    final SpannableString span = new SpannableString(info.getCname() + " " + "提到了你：" + StrUtils.deleteHTML(info.getContent().replaceFirst("&nbsp;", " ")));
                    span.setSpan(foregroundColorSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txt_nick.setText(span);
                } else if (info.getType() == 21) {
                    // Reward content goes through ExtsKt.getEmojiRewardNotify instead of HTML
                    // stripping.
                    final SpannableString span = new SpannableString(info.getCname() + " " + "奖励了你：" + ExtsKt.getEmojiRewardNotify(info.getContent()));
                    span.setSpan(foregroundColorSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txt_nick.setText(span);
                }
            }
            return convertView;

        }

        @Override
        public int getCount() {

            // Null-safe, so the list can be measured before _msgList is assigned.
            return _msgList == null ? 0 : _msgList.size();
        }

        @Override
        public NianNotification getItem(int position) {

            return _msgList.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Row ids are positions, so ids change whenever the list is cleared or reordered.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {

            super.notifyDataSetChanged();
        }

        /**
         * The avatar opens the sender's profile. The row body and the nickname go through
         * goActivity, which routes by type.
         */
        class ItemListener implements View.OnClickListener {
            int position;

            public ItemListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                Intent toIntent;
                switch (v.getId()) {
                    case R.id.img_headview:
                        toIntent = new Intent(BaseMessageActivity.this, PersonalActivity.class);
                        toIntent.putExtra("uid", _msgList.get(position).getCuid());
                        startActivity(toIntent);
                        break;
                    case R.id.outlayout:
                        goActivity(position);
                        break;
                    case R.id.txt_nick:
                        goActivity(position);
                        break;
                }
            }
        }

        /**
         * Accepts a notebook invitation on behalf of the current user.
         */
        class InviteClickListener implements View.OnClickListener {
            int position;
            String cuid;
            String dreamId;

            public InviteClickListener(String uid, int position, String dreamId) {
                this.cuid = uid;
                this.position = position;
                this.dreamId = dreamId;
            }

            @Override
            public void onClick(View v) {
                // The row is marked joined before the request is sent, so the accept image is
                // replaced at once.
                final NianNotification item = _msgList.get(position);
                item.setInvited(1);
                _adapterMsg.notifyDataSetChanged();
                // The request runs on a new thread and its result is delivered on the main thread.
                // Success needs no further work because the row was already updated.
                RestClient.api().acceptInvite(dreamId, cuid, getUid(), getShell()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe((AcceptInviteResponse data) -> {
                }, e -> {
                    item.setInvited(0);
                    _adapterMsg.notifyDataSetChanged();
                    ErrorHelper.handleWithMsg(e, BaseMessageActivity.this);
                });
            }
        }

        /**
         * Follows the sender from a follow notification, with the same optimistic row update as
         * invitations.
         */
        class FollowClickListener implements View.OnClickListener {
            String uid;
            int position;

            public FollowClickListener(String uid, int position) {
                this.uid = uid;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                final NianNotification item = _msgList.get(position);
                item.setFollowed(1);
                _adapterMsg.notifyDataSetChanged();

                // On error the row is rolled back and ErrorHelper.handleWithMsg reports it.
                RestClient.api().followUser(uid, getUid(), getShell()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe((BaseResponse result) -> {
                }, e -> {
                    item.setFollowed(0);
                    _adapterMsg.notifyDataSetChanged();
                    ErrorHelper.handleWithMsg(e, BaseMessageActivity.this);
                });
            }
        }
    }

    /**
     * Message code for the handler's only case, which starts the first refresh.
     */
    private static final int INITDATA = 0x133;
    /**
     * Created as a field while the activity is built on the main thread, so its messages run on
     * the UI thread.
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
        }

    };

    /**
     * Ignores positions past the end of the list, which can be stale after a refresh.
     */
    private void goActivity(int position) {
        if (_msgList == null || position >= _msgList.size()) return;

        NianNotification notification = _msgList.get(position);
        Intent toIntent = new Intent();
        int t = notification.getType();
        switch (t) {
            case 1:
            case 0:
            case 8:
            case 21:
            case 19:
                // Rows whose step is "0" do nothing. Otherwise StepDetailA opens with the step id,
                // the dream and come4 set to 1.
                if (!notification.getStep().equals("0")) {
                    toIntent = new Intent();
                    toIntent.setClass(this, StepDetailA.class);
                    toIntent.putExtra("sid", notification.getStep());
                    toIntent.putExtra("dream", _msgList.get(position).getDream());
                    toIntent.putExtra("come4", 1);

                    startActivity(toIntent);
                }
                break;
            // These old square-related types only show a short toast and navigate nowhere.
            case 11:
            case 13:
                Toast.makeText(BaseMessageActivity.this, "广场已经下线了...", Toast.LENGTH_SHORT).show();
                break;
            case 12:
            case 14:
            case 16:
            case 17:
                Toast.makeText(BaseMessageActivity.this, "广场已经下线了...", Toast.LENGTH_SHORT).show();
                break;
            case 2:
            case 6:
            case 7:
                // Opens the dream's steps, passing true for types 2 and 6 and false for type 7.
                Router.toDreamSteps(this, notification.getDream(), t != 7);
                break;
            case 3:
            // Follow and notebook-follow notifications open the sender's profile.
            case 20:
                toIntent = new Intent();
                toIntent.setClass(this, PersonalActivity.class);
                toIntent.putExtra("uid", notification.getCuid());
                startActivity(toIntent);
                break;
            // Types 4 and 5 also only show a toast.
            case 4:
            case 5:
                Toast.makeText(BaseMessageActivity.this, "旧广场已经下线了...这条消息可以到网页版 http://notes.example 去看看！", Toast.LENGTH_SHORT).show();
                break;
            // Invitations open the dream with false, 1 and the inviter's uid. Types not listed,
            // such as 9, 10 and 15, do nothing when tapped.
            case 18:
                Router.toDreamSteps(this, notification.getDream(), false, 1, notification.getCuid());
        }
    }

    /**
     * Runs as the filter on every response that arrives, so the spinner and loading flag are reset
     * even when the server reports an error. Only responses whose error field is "0" reach
     * toNotify.
     */
    private boolean checkNotifyList(NotifyListResponse data) {
        swipeLayout.setRefreshing(false);
        dataloading = false;
        loaddataCount++;
        return data != null && "0".equals(data.error);
    }

    private void toNotify(NotifyListResponse data) {
        _msgList.addAll(data.data.items);
        // A page with fewer than 20 items is treated as the last one. Example: 7 items sets
        // datanomore, so later onLoadMore calls send no request.
        if (data.data.items.size() < 20) datanomore = true;
        if (emptylayout != null) {
            // An empty list after the update shows the empty message for this category and
            // disables pull-to-refresh. A non-empty list reverses both.
            if (_msgList.size() == 0) {
                emptylayout.setVisibility(View.VISIBLE);
                swipeLayout.setEnabled(false);
                emptymsg.setText(emptyMsgs[getType(title)]);
            } else {
                emptylayout.setVisibility(View.GONE);
                swipeLayout.setEnabled(true);
            }
        }
        _adapterMsg.notifyDataSetChanged();
    }

    private void handleNetError(Throwable e) {

    }

    private boolean dataloading = false;
    private boolean datanomore = false;

    /**
     * dataloading is set before the request so the scroll listener cannot start a second one.
     * checkNotifyList clears it when a response arrives.
     */
    private void initData(int page) {
        // getTag returns the literal "" for an unrecognised title, and in that case no request is
        // made.
        if (tag != "") {
            swipeLayout.setRefreshing(true);
            dataloading = true;
            RestClient.api().notify(tag, page + "", getUid(), getShell()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).filter(data -> checkNotifyList(data)).subscribe(data -> toNotify(data), e -> handleNetError(e));
        }
    }

    @Override
    public void onRefresh() {
        // Every refresh after the first response drops the unread highlight by setting num to "0".
        if (loaddataCount > 0) {
            num = "0";
        }
        page = 1;
        // The list is emptied and the adapter told before the request, so stale rows are never
        // shown next to page 1.
        _msgList.clear();
        _adapterMsg.notifyDataSetChanged();
        // Requests page 1 and leaves page at 2 for the next onLoadMore.
        initData(page++);
        // The response is delivered later on the main thread, so resetting datanomore here does
        // not overwrite what toNotify sets for this page.
        datanomore = false;
    }

    /**
     * Does nothing once a short page has marked the end. Otherwise it requests the current page
     * and advances it.
     */
    private void onLoadMore() {
        if (!datanomore) {
            initData(page++);
        }
    }

    /**
     * Maps the three title strings to the server tags "reply", "like" and "notify". Any other
     * title gives "".
     */
    private String getTag(String type) {
        return type.equals(getString(R.string.str_response)) ? "reply" : type.equals(getString(R.string.str_praise)) ? "like" : type.equals(getString(R.string.str_inform)) ? "notify" : "";
    }

    /**
     * Maps the same titles to emptyMsgs indexes. An unknown title falls back to 0.
     */
    private int getType(String type) {
        return type.equals(getString(R.string.str_response)) ? 0 : type.equals(getString(R.string.str_praise)) ? 1 : type.equals(getString(R.string.str_inform)) ? 2 : 0;
    }

    /**
     * Returns a two-element array: an action phrase and a detail text, both built from the type
     * code parsed from number. Types with no case, such as 17, get a generic phrase and leave the
     * second element null.
     */
    private String[] onTypeChange(String number, String dreamtitle, String content, String img) {
        String action[] = new String[2];
        switch (Integer.parseInt(number)) {
            case 0: {
                action[0] = "在「" + dreamtitle + "」留言";
                action[1] = content;
                break;
            }
            case 2: {
                action[0] = "赞了你的记本「" + dreamtitle + "」";
                action[1] = dreamtitle;
                break;
            }
            case 1: {
                action[0] = "在「" + dreamtitle + "」提到你";
                action[1] = content;
                break;
            }
            case 3: {
                action[0] = "关注了你";
                action[1] = "去看看对方";
                break;
            }
            case 4: {
                action[0] = "参与你的话题「" + dreamtitle + "」";
                action[1] = content;
                break;
            }
            case 5: {
                action[0] = "在「" + dreamtitle + "」提到你";
                action[1] = content;
                break;
            }
            case 6: {
                action[0] = "为你的记本「" + dreamtitle + "」更新了";
                action[1] = content;
                break;
            }
            case 7: {
                action[0] = "添加你为「" + dreamtitle + "」的伙伴";
                action[1] = dreamtitle;
                break;
            }
            case 8: {
                action[0] = "赞了你的进展";
                // A progress like with an empty title uses a placeholder marking an image instead.
                action[1] = ("".equals(dreamtitle)) ? "[图片]" : dreamtitle;
                break;
            }
            case 9: {
                action[0] = "申请加入梦境「" + dreamtitle + "」";
                action[1] = content;
                break;
            }
            case 10: {
                action[0] = "邀请你加入记本";
                action[1] = dreamtitle;
                break;
            }
            case 11: {
                action[0] = "回应了你的话题";
                action[1] = content;
                break;
            }
            case 13: {
                action[0] = "赞了你的话题";
                action[1] = content;
                break;
            }
            case 15: {
                action[0] = "在话题中与你互动了";
                action[1] = content;
                break;
            }
            case 12: {
                action[0] = "在话题中与你互动了";
                action[1] = content;
                break;
            }
            case 16: {
                action[0] = "在回应中与你互动了";
                action[1] = content;
                break;
            }
            case 14: {
                action[0] = "赞了你的回应";
                action[1] = content;
                break;
            }
            case 18: {
                action[0] = "邀请你加入记本";
                action[1] = "「" + dreamtitle + "」";
                break;
            }
            case 19: {
                action[0] = "更新了你们共同的记本";
                // A shared update with empty content uses the same image placeholder.
                action[1] = ("".equals(content)) ? "[图片]" : content;
                break;
            }
            default: {
                action[0] = "与你互动了";
                break;
            }
        }
        return action;
    }

    /**
     * Closes this screen when an accepted invitation is announced on the bus.
     */
    @Subscribe
    public void onDreamInviteOKEvent(DreamInviteOKEvent event){
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
