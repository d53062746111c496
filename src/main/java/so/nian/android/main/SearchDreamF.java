/*
 * Shows dream search results for a keyword that arrives by broadcast, and pages through them as
 * the user scrolls. When the receiver gets a keyword, it stores it and posts a message to the
 * handler, which calls onRefresh, and onRefresh fetches page 1 through putData. putData queries
 * the API off the main thread and passes each response through checkData. toNotify then replaces
 * or extends the shared list and refreshes the adapter. The adapter reads that same list field, so
 * each change to it must be followed by notifyDataSetChanged.
 */
package so.nian.android.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.SearchDreamResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ui.PopupImageActivity;
import so.nian.util.BitmapLoader;
import so.nian.util.ErrorHelper;
import so.nian.util.LoadMoreUtils;
import so.nian.util.PopMenuUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.Util;
import so.nian.views.fragments.BaseRefreshF;
import so.nian.views.viewholders.ViewHolderNull;

public class SearchDreamF extends BaseRefreshF{
    /**
     * Message code for the handler that triggers a refresh; it has no other meaning in this class.
     */
    private static final int INITDATA = 295;

    private BroadcastReceiver receiver;

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;

    private static final int TYPE_DREAM = 0;
    private static final int TYPE_STEP = 1;

    private static final int TAB_FOLLOW = 1;
    private static final int TAB_NULL = 4;

    /**
     * Screen width in pixels, used as the target width of the scale-up animation when a content
     * image is opened.
     */
    private int srceenWidth;
    private int imagePadding;

    /**
     * Null until the first accepted response, which the adapter reports as zero rows; an empty
     * list instead shows one placeholder row.
     */
    private List<SearchDreamResponse.Data.Dream> list;
    private SimpleStringRecyclerViewAdapter adapter;

    /**
     * The current search term, set only by the broadcast receiver. putData compares responses
     * against it so that replies to an older term are ignored.
     */
    private String keyword;

    /**
     * Lets the receiver trigger onRefresh through a posted message instead of calling it directly
     * from onReceive.
     */
    final Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INITDATA:
                    onRefresh();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.searchlist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Screen values are read first, the receiver is registered next, and the list is built
        // last.
        initData();
        initBR();
        setupRecyclerView(view);
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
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
                // Loads the next page once the last visible position is close enough to the list
                // size, as judged by LoadMoreUtils, and only while the base class still allows
                // loading.
                if (SearchDreamF.this.canLoadMore() && LoadMoreUtils.needMore(mLayoutManager.findLastVisibleItemPosition(), list.size())) {
                    SearchDreamF.this.loadmore();
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the search receiver so the activity no longer delivers broadcasts to this
        // destroyed fragment.
        killBR();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A refresh always restarts at page 1, so toNotify replaces the list rather than appending
        // to it.
        setPage(1);
        putData(keyword, getPage());
    }

    @Override
    public void loadmore() {
        super.loadmore();
        // The base loadmore is expected to advance the page before it is read here, so the next
        // page is fetched.
        putData(keyword, getPage());
    }

    private void initData() {
        srceenWidth = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        imagePadding = (int) ScreenUtils.dp2px(getActivity(), 16);
    }

    private void putData(String keyword, int page) {
        loadingData(true);
        // The keyword parameter is captured when the request starts. If the user searches again
        // before the reply arrives, TextUtils.equals fails and the reply is discarded before
        // checkData runs. Thanks to the short circuit, checkData and toNotify only ever see
        // replies for the current term.
        RestClient.api().searchDream(keyword, page + "", getUid(), getShell()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).filter(data -> TextUtils.equals(keyword, SearchDreamF.this.keyword) && checkData(data)).subscribe(data -> toNotify(data, page), e -> handleError(e));
    }

    private void handleError(Throwable e) {
        loadingData(false);
        // The toast is shown only while the fragment is attached and visible, so a hidden tab
        // stays silent on network errors.
        if (getActivity() != null && getUserVisibleHint()) {
            Toast.makeText(getActivity(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
        }
    }


    private void toNotify(SearchDreamResponse data, int page) {
        // A null dreams array leaves the list as it is. Page 1 takes the response's list object
        // itself, while later pages append to the existing list.
        if (data.data.dreams != null) {
            if (page == 1) {
                list = data.data.dreams;
            } else {
                list.addAll(data.data.dreams);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread for every response to the current keyword and clears the loading
     * state before the result is judged. Only responses with error "0" and non-null data pass on
     * to toNotify; failed ones are dropped silently without a toast.
     */
    private boolean checkData(SearchDreamResponse data) {
        // Clears the loading flag before validating, so a rejected response still ends the loading
        // state.
        loadingData(false);
        if (data != null && "0".equals(data.error) && data.data != null) {
            // An empty page marks the end of the results, which stops further loadmore calls
            // through canLoadMore.
            if (data.data.dreams.size() < 1) {
                setDatanomore(true);
            }
            return true;
        } else return false;
    }

    private void initBR() {
        // Any earlier receiver is unregistered first, so calling initBR twice never leaves two
        // receivers registered.
        killBR();
        receiver = new MyReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("nian.so.android.broadcastreceiver.searchupdate");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    private void killBR() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public class MyReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            // May set the keyword to null if the broadcast carries no "keyword" extra;
            // TextUtils.equals still treats two nulls as equal.
            keyword = intent.getStringExtra("keyword");
            handler.sendEmptyMessage(INITDATA);
            // Jumps back to the top, because the refreshed results replace the whole list.
            recyclerView.smoothScrollToPosition(0);
        }
    }


    /**
     * Holds the adapter position it was built for, and reads the list entry at click time, not at
     * bind time.
     */
    class FollowItemListener implements View.OnClickListener {

        int position;

        public FollowItemListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent imgIntent;
            switch (v.getId()) {
                case R.id.step_more:
                    popMenu(v, position);
                    break;
                case R.id.base_list_img_content:
                    // Opens the step-type image URL of the dream in a popup, scaling up from the
                    // center of the tapped view to the screen width.
                    imgIntent = new Intent(getActivity(), PopupImageActivity.class);
                    String url = Util.imageUrl(list.get(position).image, Util.ImageType.Step);
                    imgIntent.putExtra("url", url);
                    ActivityOptionsCompat options2 = ActivityOptionsCompat.makeScaleUpAnimation(v,
                            v.getWidth() / 2, v.getHeight() / 2,
                            srceenWidth, v.getHeight());
                    ActivityCompat.startActivity(getActivity(), imgIntent, options2.toBundle());
                    break;

                case R.id.cardview_parent:
                    if (list.size() == 0) {
                    } else if (list.size() > 0 && list.size() == position) {
                    } else {
                    }

                    break;

                case R.id.search_dream_dream:
                    // The false argument is passed straight to the router together with the
                    // dream's id.
                    Router.toDreamSteps(getActivity(), list.get(position).id, false);
                    break;

            }
        }
    }

    class ItemLongListener implements View.OnLongClickListener {
        int position;

        public ItemLongListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            // Anchors the menu on the row's step_more child. Returning false leaves the long press
            // unconsumed, so other long-press handling can still run.
            popMenu(v.findViewById(R.id.step_more), position);
            return false;
        }

    }

    /**
     * Builds the step edit menu anchored on the given view. The list entry for the position is
     * looked up only when a menu item is clicked.
     */
    private void popMenu(View v, int position) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.pop_step_edit, popup.getMenu());

        // Both flags are passed as false to the shared setup that adjusts the step menu.
        PopMenuUtils.setUpStepMenu(popup, false, false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                SearchDreamResponse.Data.Dream dataItem = list.get(position);
                Context context = getActivity();
                switch (item.getItemId()) {
                    case R.id.menu_step_copy:
                        // Copies the dream's raw content, HTML included, under the clip label
                        // "comment".
                        Util.copyTextToClipboard(context, "comment", dataItem.content);
                        break;

                    case R.id.menu_step_report:
                        ErrorHelper.reportBad(context);
                        break;
                }
                // Returns true for every item, which marks the click as handled even for ids not
                // matched above.
                return true;
            }
        });

        popup.show();
    }

    /**
     * Uses the fragment's list field directly as its data, and never keeps a copy of it.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private BitmapLoader bitmapLoader;
        private Transformation<Bitmap> transformationr;

        public SearchDreamResponse.Data.Dream getValueAt(int position) {
            return list.get(position);
        }

        public SimpleStringRecyclerViewAdapter(Fragment fragment, int width) {
            bitmapLoader = new BitmapLoader(fragment, getUid());
            // Rounds image corners with a 4dp radius and no margin, reusing Glide's bitmap pool.
            transformationr = new RoundedCornersTransformation(Glide.get(fragment.getActivity()).getBitmapPool(), (int) ScreenUtils.dp2px(fragment.getActivity(), 4), 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only the two types returned by getItemViewType are created; any other type yields
            // null.
            if (viewType == TYPE_DREAM) {
                return new ViewHolderDream(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_dream, parent, false));
            } else if (viewType == TAB_NULL) {
                return new ViewHolderNull(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_null, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // On an empty list, position 0 is the placeholder row. It shows a fixed message and
            // hides its button.
            if (getFollowEmpty()) {
                ((ViewHolderNull) holder).msg.setText("还没有记本有这个标签！\n如果你想搜索带有关键字的进展\n可以试试旁边的进展！");
                ((ViewHolderNull) holder).btn.setVisibility(View.GONE);
            } else {
                SearchDreamResponse.Data.Dream item = getValueAt(position);
                // Loads the dream's image with a loading drawable and the rounded-corner
                // transformation.
                bitmapLoader.loadWithTransf(Util.imageUrl(item.image, Util.ImageType.Dream), ((ViewHolderDream) holder).image, R.drawable.icon_loading_drop, transformationr);

                ((ViewHolderDream) holder).title.setText(StrUtils.deleteHTML(item.title));
                ((ViewHolderDream) holder).content.setText(StrUtils.deleteHTML(item.content));

                // A new listener per bind keeps the position in step with recycled views.
                FollowItemListener listener = new FollowItemListener(position);
                ((ViewHolderDream) holder).mView.setOnClickListener(listener);
            }

        }

        @Override
        public int getItemCount() {
            // For example, a null list gives 0 rows, an empty list gives 1 placeholder row, and a
            // list of 3 dreams gives 3 rows.
            if (getFollowNull()) {
                return 0;
            } else {
                return getFollowEmpty() ? 1 : list.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every position has the same type, because the list is either empty, with one
            // placeholder, or holds only dreams.
            return getFollowEmpty() ? TAB_NULL : TYPE_DREAM;
        }

        private boolean getFollowNull() {
            return list == null;
        }

        private boolean getFollowEmpty() {
            return list.size() == 0;
        }

        /**
         * Caches the views of a step row, looked up once by id when the holder is created.
         */
        public class ViewHolderStep extends RecyclerView.ViewHolder {
            public final View view;
            public final ImageView headImage, contentImage, ellipsisImage, likeImage;
            public final ImageView stepMore;
            public final TextView nickTxt;
            public final TextView gossipTxt;
            public final TextView dataTxt;
            public final TextView progressTxt, commentTxt, praiseTxt;
            public final RelativeLayout contentImageDefaultLayout;
            public final CardView card;

            public ViewHolderStep(View view) {
                super(view);
                this.view = view;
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
                card = (CardView) view.findViewById(R.id.cardview_parent);

            }

        }

        /**
         * Caches the image, title and content views of a dream row. mView is the whole row and
         * receives the click listener.
         */
        public class ViewHolderDream extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView image;
            public final TextView title;
            public final TextView content;

            public ViewHolderDream(View view) {
                super(view);
                mView = view;
                image = (ImageView) view.findViewById(R.id.image);
                title = (TextView) view.findViewById(R.id.title);
                content = (TextView) view.findViewById(R.id.content);
            }
        }

    }
}
