/*
 * Shows a paged list of the steps of the user whose id arrives as the "uid" extra of the host
 * activity's intent, and lets the viewer like, open, share, copy or delete them. onViewCreated
 * posts a delayed message to the handler, which calls onRefresh. onRefresh resets to page one, and
 * loadData fetches that page off the main thread. toNotify then fills _processList, which is the
 * same list object the adapter reads as mValues, so every change to it must be followed by
 * notifyDataSetChanged. Scrolling down to the last row pages further. Deleting a step, or
 * returning with result code 42, reloads from page one.
 */
package so.nian.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.component.SpacesItemDecoration;
import so.nian.android.datareponse.DreamStepsResponse;
import so.nian.android.datareponse.UserStepsResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.StepDetailA;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.BitmapLoaderInFragment;
import so.nian.util.ErrorHelper;
import so.nian.util.PopMenuUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.TimeUtils;
import so.nian.util.Util;
import so.nian.views.fragments.BaseRefreshF;

public class PersonalProcessF extends BaseRefreshF {

    /**
     * Horizontal margin in pixels, 16dp converted for this screen, taken off the screen width when
     * sizing step images.
     */
    private int imagePadding;
    /**
     * Display width in pixels, used to size step images and as the start width of the image zoom
     * animation.
     */
    private int srceenWidth;
    /**
     * Kept so the scroll listener can ask for the last visible position.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Id of the user whose steps are listed; sent to the steps request and compared with the
     * logged-in id to set isMine.
     */
    private String uid;
    private LayoutInflater _layoutInflater;

    private boolean dataloading = false;
    private boolean datanomore = false;


    /**
     * Backing list of the adapter; page one replaces its contents and later pages append to it.
     */
    private ArrayList<DreamStepsResponse.Data.Step> _processList;

    private SimpleStringRecyclerViewAdapter adapter;

    /**
     * Message code the handler reacts to by reloading from page one.
     */
    private static final int INITDATA = 291;

    /**
     * True when the list belongs to the logged-in user; passed to PopMenuUtils.setUpStepMenu to
     * shape the step menu.
     */
    private boolean isMine;
    private AppBarLayout appbar;

    public static boolean FOLLOEW_LIKE_STATE = false;
    private static int page = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A missing extra leaves uid null; the equals call below then gives false, so isMine is
        // false.
        uid = this.getActivity().getIntent().getStringExtra("uid");
        _layoutInflater = this.getActivity().getLayoutInflater();
        _processList = new ArrayList<DreamStepsResponse.Data.Step>();
        isMine = SharedPreferencesApi.getUID(this.getActivity()).equals(uid);

        View view = inflater.inflate(R.layout.personalprocessf, container, false);
        imagePadding = (int) ScreenUtils.dp2px(this.getActivity(),16);
        // Width of the default display in pixels; the adapter reads this field when it binds rows
        // and when it opens an image.
        srceenWidth = ((WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        setupRecyclerView(recyclerView);
        return view;
    }

    /**
     * Uses a vertical linear list with 2dp spacing between rows, and the adapter shares
     * _processList. The scroll listener asks for the next page once the last row comes into view.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(
                (int) ScreenUtils.dp2px(this.getActivity(), 2)));
        adapter = new SimpleStringRecyclerViewAdapter(this, _processList,
                ((WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getWidth());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can page; canLoadMore is checked first, and the request
                // fires when the last visible position is the last index, e.g. position 19 of 20
                // loaded steps.
                if (dy > 0) {
                    if (canLoadMore() && layoutManager.findLastVisibleItemPosition() == _processList
                            .size() - 1) {
                        loadmore();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs 500 ms later through the handler rather than directly, and then
        // calls onRefresh from handleMessage.
        handler.sendEmptyMessageDelayed(INITDATA, 500);
    }

    /**
     * Handler bound to the looper of the thread that builds the fragment; both onViewCreated and
     * onActivityResult post INITDATA here, and other message codes are ignored.
     */
    final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case INITDATA:
                PersonalProcessF.this.onRefresh();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Used as the stream filter, so it runs once for each response: it always clears the loading
     * flag, then lets a response through only when it is non-null and its error field is the
     * string "0". Rejected responses never reach toNotify. A stream error goes straight to
     * ErrorHelper.handle and does not pass through here.
     */
    private boolean checkData(UserStepsResponse data) {
        loadingData(false);
        return data != null && ("0").equals(data.error);
    }

    private void toNotify(UserStepsResponse data) {
        // Page one replaces the list, so a refresh does not duplicate rows; later pages keep the
        // rows already loaded.
        if (getPage() == 1)
            _processList.clear();

        // An empty page marks the end of the data; a null steps list skips this check and adds
        // nothing below.
        if (data.data.steps != null && (data.data.steps.size() == 0))
            setDatanomore(true);

        if (data.data.steps != null)
            _processList.addAll(data.data.steps);
        // A full refresh is needed because rows may have been cleared as well as added.
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the loading flag, then requests the given page as a string (page 2 is sent as "2")
     * along with the logged-in user's id and shell from SharedPreferences. The request runs on a
     * new thread, and results come back on the main thread so toNotify can touch the adapter.
     */
    private void loadData(int page) {
        loadingData(true);
        RestClient
                .api()
                .userSteps(uid, "" + page, SharedPreferencesApi.getUID(this.getActivity()),
                        SharedPreferencesApi.getShell(this.getActivity())).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).filter(data -> checkData(data))
                .subscribe(data -> toNotify(data), e -> ErrorHelper.handle(e));
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Resetting to page one makes toNotify clear the old rows before adding the new ones.
        setPage(1);
        loadData(getPage());
    }

    @Override
    public void loadmore() {
        // The base-class call runs first, so the page requested is whatever getPage returns after
        // it.
        super.loadmore();
        loadData(getPage());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any activity started for a result that finishes with
        // 42 triggers a reload, whichever request code started it; the reload goes through the
        // same 500 ms delayed message as the first load.
        if (resultCode == 42) {
            handler.sendEmptyMessageDelayed(INITDATA, 500);
        }

    }

    /**
     * Inner adapter, so it reads the fragment's screen width, padding and isMine directly. Each
     * row shows a circular avatar, an optional step image sized to its aspect ratio, text, counts
     * and a like button, and all row clicks go through ItemListener.
     */
    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private BitmapLoaderInFragment bitmapLoader;
        ArrayList<DreamStepsResponse.Data.Step> mValues;
        /**
         * Circle crop used for avatars.
         */
        private Transformation<Bitmap> transformationc;
        /**
         * Rounded-corner transform built with zero radius and zero margin, applied to step images.
         */
        private Transformation<Bitmap> transformationr;

        public DreamStepsResponse.Data.Step getValueAt(int position) {
            return mValues.get(position);
        }

        /**
         * mValues keeps the caller's list rather than a copy, so changes the fragment makes to its
         * list show up here after a notify.
         */
        public SimpleStringRecyclerViewAdapter(Fragment fragment,
                                               ArrayList<DreamStepsResponse.Data.Step> items, int width) {
            bitmapLoader = new BitmapLoaderInFragment(fragment, getUid());
            mValues = items;
            transformationr = new RoundedCornersTransformation(
                    Glide.get(fragment.getActivity()).getBitmapPool(), (int)ScreenUtils.dp2px(fragment.getActivity(), 0), 0);
            transformationc = new CropCircleTransformation(Glide.get(fragment.getActivity())
                    .getBitmapPool());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_list_common, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Width and height arrive as strings; parseInt throws on text that is not a number.
            String h = getValueAt(position).height;
            String w = getValueAt(position).width;
            // The image is resized only when both sizes are present and the width is not "0",
            // which keeps the division below from dividing by zero.
            if (!TextUtils.isEmpty(h) && !TextUtils.isEmpty(w) && !("0").equals(w)) {
                int height = Integer.parseInt(h);
                int width = Integer.parseInt(w);
                // Width is the screen minus padding and height keeps the aspect ratio, with
                // integer division: screen 1080 and padding 48 give 1032, so an 800x600 image gets
                // 1032 * 600 / 800 = 774.
                int screenWidthtemp = srceenWidth - imagePadding;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidthtemp,
                        screenWidthtemp * height / width);
                holder.contentImage.setLayoutParams(params);
            }

            // head image
            bitmapLoader.loadRound(
                    Util.imageUrl(getValueAt(position).uid + ".jpg", Util.ImageType.Head),
                    holder.headImage, R.drawable.nian_head_default, transformationc);

            // content image
            if (getValueAt(position).image == null || getValueAt(position).image.length() == 0) {
                // The old bitmap is cleared because holders are recycled; otherwise a row without
                // an image could keep the previous row's picture.
                holder.contentImage.setImageBitmap(null);
                holder.contentImage.setVisibility(View.GONE);
                holder.contentImageDefaultLayout.setVisibility(View.GONE);
            } else {
                // The bitmap is cleared before the new load starts, so the recycled holder does
                // not show the previous image while this one loads.
                holder.contentImage.setImageBitmap(null);
                holder.contentImage.setVisibility(View.VISIBLE);
                holder.contentImageDefaultLayout.setVisibility(View.VISIBLE);
                bitmapLoader.loadRoundNoHolder(
                        Util.imageUrl(getValueAt(position).image, Util.ImageType.Step),
                        holder.contentImage, transformationr);
            }

            // plain text
            holder.nickTxt.setText(StrUtils.deleteHTML(getValueAt(position).user));
            holder.gossipTxt.setText(StrUtils.deleteHTML(getValueAt(position).title));
            holder.dataTxt.setText(TimeUtils.getTimeStr(getValueAt(position).lastdate));
            // Content text wins when present. With neither content nor image, the row shows the
            // sign icon. With an image but no content, the text line is hidden.
            if (TextUtils.isEmpty(getValueAt(position).content)) {
                if (TextUtils.isEmpty(getValueAt(position).image)) {
                    final ImageSpan imageSpan = new ImageSpan(PersonalProcessF.this.getActivity(),
                            BitmapFactory.decodeResource(PersonalProcessF.this.getResources(), R.drawable.icon_sign));
                    // The image span covers the whole string, so the icon is drawn in place of
                    // these characters.
                    final SpannableString spannableString = new SpannableString("[签到]");
                    spannableString.setSpan(imageSpan, 0, spannableString.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.progressTxt.setText(spannableString);
                    holder.progressTxt.setVisibility(View.VISIBLE);
                } else {
                    holder.progressTxt.setVisibility(View.GONE);
                }
            } else {
                holder.progressTxt.setText(StrUtils.deleteHTML(getValueAt(position).content));
                holder.progressTxt.setVisibility(View.VISIBLE);
            }

            // A count of "0" shows the label alone; any other value is appended, e.g. "5" gives
            // "回应 5".
            if ("0".equals(getValueAt(position).comments)) {
                holder.commentTxt.setText("回应");
            } else {
                holder.commentTxt.setText("回应 " + getValueAt(position).comments);
            }
            // A zero like count hides the praise label entirely, which also removes its click
            // target.
            if ("0".equals(getValueAt(position).likes)) {
                holder.praiseTxt.setVisibility(View.GONE);
            } else {
                holder.praiseTxt.setText("赞 " + getValueAt(position).likes);
                holder.praiseTxt.setVisibility(View.VISIBLE);
            }
            // Only "0" and "1" change the selected state; any other value leaves the state from
            // the holder's previous binding.
            if ("0".equals(getValueAt(position).liked)) {
                holder.likeImage.setSelected(false);
            } else if ("1".equals(getValueAt(position).liked)) {
                holder.likeImage.setSelected(true);
            }

            // New listeners capture the position at bind time; ItemListener picks the action by
            // the id of the clicked view.
            final ItemListener listener = new ItemListener(position);
            final ItenLongListener longlistener = new ItenLongListener(position);
            holder.likeImage.setOnClickListener(listener);
            holder.praiseTxt.setOnClickListener(listener);
            holder.contentImage.setOnClickListener(listener);
            holder.mView.setOnClickListener(listener);
            holder.stepMore.setOnClickListener(listener);
            holder.commentTxt.setOnClickListener(listener);

            // A long press on the row opens the same menu as the more button.
            holder.mView.setOnLongClickListener(longlistener);
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Builds the step menu for one position. setUpStepMenu is told whether the list is the
         * viewer's own and whether the image is the empty string, then the edit item is hidden.
         */
        private void popMenu(View v, int position) {
            PopupMenu popup = new PopupMenu(PersonalProcessF.this.getActivity(), v);
            popup.getMenuInflater().inflate(R.menu.pop_step_edit, popup.getMenu());
            PopMenuUtils.setUpStepMenu(popup, isMine, "".equals(mValues.get(position).image));
            popup.getMenu().findItem(R.id.menu_step_edit).setVisible(false);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                    case R.id.menu_step_share:
                        // Share and save open the same share-card screen with the step's image,
                        // text, date and size, and differ only in the boolean flag.
                        Router.toStepShareCardA(PersonalProcessF.this.getActivity(), true,mValues.get(position).image,mValues.get(position).content,mValues.get(position).lastdate,mValues.get(position).width,mValues.get(position).height,1);
                        break;
                    case R.id.menu_step_save:
                        Router.toStepShareCardA(PersonalProcessF.this.getActivity(), false,mValues.get(position).image,mValues.get(position).content,mValues.get(position).lastdate,mValues.get(position).width,mValues.get(position).height,1);
                        break;
                    case R.id.menu_step_copy:
                        // Copies the step's content to the clipboard under the label "comment".
                        Util.copyTextToClipboard(PersonalProcessF.this.getActivity(), "comment",
                                mValues.get(position).content);
                        break;
                    case R.id.menu_step_edit:
                        Intent stepIntent = new Intent(PersonalProcessF.this.getActivity(), NewStepActivity.class);
                        stepIntent.putExtra("id", mValues.get(position).sid);
                        stepIntent.putExtra("uid", mValues.get(position).uid);
                        stepIntent.putExtra("content", mValues.get(position).content);
                        stepIntent.putExtra("contentImg", mValues.get(position).image);
                        stepIntent.putExtra("imgWidth", mValues.get(position).width);
                        stepIntent.putExtra("imgHeight", mValues.get(position).height);
                        stepIntent.putExtra("sid", mValues.get(position).sid);
                        PersonalProcessF.this.startActivityForResult(stepIntent, 48);
                        break;
                    case R.id.menu_step_delete:
                        // After a successful delete the list reloads from page one so the removed
                        // step disappears; on failure only a toast is shown and the list is left
                        // unchanged.
                        RestClient
                                .api()
                                .stepDelete(mValues.get(position).sid,
                                        SharedPreferencesApi.getUID(PersonalProcessF.this.getActivity()),
                                        SharedPreferencesApi.getShell(PersonalProcessF.this.getActivity()))
                                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(data -> PersonalProcessF.this.onRefresh(),
                                        e -> Toast.makeText(PersonalProcessF.this.getActivity(), "删除失败，可稍后再试试",
                                                Toast.LENGTH_SHORT).show());
                        break;
                    default:
                        break;
                    }
                    // Every menu click is reported as handled, including ids with no matching
                    // case.
                    return true;
                }
            });
            popup.show();

        }

        /**
         * Click handler for one row. The position is fixed when the row is bound, and the action
         * depends on which view was clicked.
         */
        class ItemListener implements View.OnClickListener {

            int position;

            public ItemListener(int position) {
                super();
                this.position = position;
            }

            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                case R.id.base_list_img_like:
                    // The like is toggled locally before the request, so the count and icon change
                    // at once; the server reply is ignored and a failed request rolls the change
                    // back.
                    final DreamStepsResponse.Data.Step step = mValues.get(position);
                    // A "1" means liked, so the click unlikes; "0" likes; any other value does
                    // nothing. Example: likes "3" with liked "1" becomes "2" and "0", and a failed
                    // request restores "3" and "1".
                    if ("1".equals(mValues.get(position).liked)) {
                        ((ImageView) v).setSelected(false);

                        mValues.get(position).liked = "0";
                        mValues.get(position).likes =
                                (Integer.parseInt(mValues.get(position).likes) - 1) + "";
                        // A full notify rebinds the row, so the praise label updates too; for
                        // instance it hides when the count drops to "0".
                        adapter.notifyDataSetChanged();

                        RestClient
                                .api()
                                .unlike(mValues.get(position).sid,
                                        SharedPreferencesApi.getUID(PersonalProcessF.this.getActivity()),
                                        SharedPreferencesApi.getShell(PersonalProcessF.this.getActivity()))
                                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(data -> {
                                }, e -> {
                                    ErrorHelper.handle(e);
                                    // The rollback goes through the captured step object rather
                                    // than the position, so it changes the step that was clicked.
                                    step.liked = "1";
                                    step.likes = (Integer.parseInt(step.likes) + 1) + "";
                                    adapter.notifyDataSetChanged();
                                });
                    } else if ("0".equals(mValues.get(position).liked)) {
                        ((ImageView) v).setSelected(true);

                        mValues.get(position).liked = "1";
                        mValues.get(position).likes =
                                (Integer.parseInt(mValues.get(position).likes) + 1) + "";
                        adapter.notifyDataSetChanged();

                        RestClient
                                .api()
                                .like(mValues.get(position).sid,
                                        SharedPreferencesApi.getUID(PersonalProcessF.this.getActivity()),
                                        SharedPreferencesApi.getShell(PersonalProcessF.this.getActivity()))
                                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(data -> {
                                }, e -> {
                                    ErrorHelper.handle(e);
                                    step.liked = "0";
                                    step.likes = (Integer.parseInt(step.likes) - 1) + "";
                                    adapter.notifyDataSetChanged();
                                });
                    }
                    break;
                case R.id.step_more:
                    popMenu(v, position);
                    break;
                // Opens the list of likers for this step.
                case R.id.base_list_praise: {
                    Intent likeIntent = new Intent(v.getContext(), LikedActivity.class);
                    likeIntent.putExtra("sid", mValues.get(position).sid);
                    PersonalProcessF.this.startActivity(likeIntent);
                }
                    break;
                // The comment label and the whole card both open the step detail screen with
                // request code 42.
                case R.id.base_list_comment:
                case R.id.cardview_parent: {
                    Intent pIntent = new Intent(PersonalProcessF.this.getActivity(),
                            StepDetailA.class);
                    pIntent.putExtra("sid", mValues.get(position).sid);
                    PersonalProcessF.this.startActivityForResult(pIntent, 42);
                }
                    break;
                case R.id.base_list_img_content: {
                    Intent imgIntent = new Intent(PersonalProcessF.this.getActivity(),
                            PopupImageActivity.class);
                    String url =
                            Util.imageUrl(mValues.get(position).image, Util.ImageType.Step);
                    imgIntent.putExtra("url", url);
                    // The zoom starts from the center of the tapped image, with the screen width
                    // and the image view's height as the starting size.
                    ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeScaleUpAnimation(v, v.getWidth() / 2,
                                    v.getHeight() / 2, srceenWidth, v.getHeight());
                    ActivityCompat.startActivity(PersonalProcessF.this.getActivity(), imgIntent,
                            options.toBundle());
                }
                    break;
                }
            }
        }

        /**
         * Long-press handler that anchors the step menu on the row's more button rather than on
         * the row itself.
         */
        class ItenLongListener implements View.OnLongClickListener {

            int position;

            public ItenLongListener(int position) {
                super();
                this.position = position;
            }

            @Override
            public boolean onLongClick(View v) {
                // The anchor is found inside the pressed row view, so the menu pops up beside that
                // row's more button.
                popMenu(v.findViewById(R.id.step_more), position);
                // Returns true, so the long press is consumed and no normal click follows it.
                return true;
            }

        }

        /**
         * Looks up each row's child views once when the row is inflated, so binding does not
         * search the view tree again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public final ImageView contentImage;
            public final RelativeLayout contentImageDefaultLayout;
            public final ImageView headImage;
            public final TextView nickTxt;
            public final TextView gossipTxt;
            public final TextView dataTxt;
            public final TextView progressTxt;
            public final TextView commentTxt;
            public final TextView praiseTxt;
            public final ImageView ellipsisImage;
            public final ImageView stepMore;
            public final ImageView likeImage;
            public final View mView;
            public String mBoundString;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                headImage = (ImageView) view.findViewById(R.id.base_list_head_image);
                contentImage = (ImageView) view.findViewById(R.id.base_list_img_content);
                ellipsisImage = (ImageView) view.findViewById(R.id.base_list_img_ellipsis);
                likeImage = (ImageView) view.findViewById(R.id.base_list_img_like);
                stepMore = (ImageView) view.findViewById(R.id.step_more);
                contentImageDefaultLayout = (RelativeLayout) view.findViewById(R.id.base_list_img_content_defautl_layout);
                nickTxt = (TextView) view.findViewById(R.id.base_list_nick);
                gossipTxt = (TextView) view.findViewById(R.id.base_list_gossip);
                dataTxt = (TextView) view.findViewById(R.id.base_list_date);
                progressTxt = (TextView) view.findViewById(R.id.base_list_progress);
                commentTxt = (TextView) view.findViewById(R.id.base_list_comment);
                praiseTxt = (TextView) view.findViewById(R.id.base_list_praise);
            }

            @Override
            public String toString() {
                // Adds the nickname text to the default holder description.
                return super.toString() + " '" + nickTxt.getText();
            }
        }
    }
}
