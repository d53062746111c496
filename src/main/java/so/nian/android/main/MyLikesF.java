/*
 * Shows the user's liked dreams and liked steps in one list: a header row holding a horizontal
 * strip of dreams, then one card per step. On view creation it builds the shared bothLikes lists
 * and layout values, then posts INITDATA to the handler, which fetches page 1 of both lists
 * together and replaces what is shown; scrolling near the end fetches later step pages and appends
 * them. The adapter and its click listener read and change the same bothLikes lists, mapping row n
 * (n ≥ 1) to steps index n − 1. Tapping like updates the card and stored total at once and
 * reverses both if the request fails.
 */
package so.nian.android.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ext.ExtsKt;
import so.nian.android.model.HotResponse;
import so.nian.android.model.StepLikesResponse;
import so.nian.android.mvp.views.activities.BaseActivity;
import so.nian.android.mvp.views.viewholders.ViewHolderStepCard;
import so.nian.android.ui.LikedActivity;
import so.nian.android.ui.PersonalActivity;
import so.nian.model.BothLikes;
import so.nian.model.StepCard;
import so.nian.model.local.SPrefsApi;
import so.nian.util.BitmapLoader;
import so.nian.util.ErrorHelper;
import so.nian.util.LoadMoreUtils;
import so.nian.util.PopMenuUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.Util;
import so.nian.views.adapter.LikeDreamsRVAdapter;
import so.nian.views.adapter.StepCardAdapterHelper;
import so.nian.views.fragments.BaseRefreshF;
import so.nian.views.viewholders.ViewHolderLikeDreamsHeader;

public class MyLikesF extends BaseRefreshF {


  /**
   * Argument key under which newInstance stores the come4 value that getCome4 reads back.
   */
  private static final String KEY_COME4 = "come4";
  /**
   * View types from getItemViewType: row 0 is the dreams header and every other row is a step
   * card.
   */
  private final int TYPE_HEAD = 0, TYPE_BODY = 1;
  /**
   * Single holder of both lists; its steps list is the one the adapter and StepCardAdapterHelper
   * read, so it is cleared and refilled rather than replaced.
   */
  private BothLikes bothLikes;
  private MyRecyclerViewAdapter adapter;
  private LinearLayoutManager mLayoutManager;
  private RecyclerView recyclerView;

  private Transformation<Bitmap> roundedTransformation;

  public MyLikesF() {

  }

  /**
   * Factory that passes come4 through the fragment arguments so it is kept when the system
   * recreates the fragment.
   */
  public static MyLikesF newInstance(String come4) {
    MyLikesF fragment = new MyLikesF();
    Bundle args = new Bundle();
    args.putString(KEY_COME4, come4);

    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Returns "" when no arguments were set; with arguments but no come4 key, getString gives null.
   */
  private String getCome4() {
    if (getArguments() == null) {
      return "";
    } else {
      return getArguments().getString(KEY_COME4);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.swiperefreshrecyclerview, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // initData must run before setupRecyclerView, because the adapter constructor reads
    // multiPhotoParams and hands bothLikes.steps to StepCardAdapterHelper; the other order would
    // pass null.
    initData();
    setupRecyclerView(view);
    // A zero delay still posts the message, so the first load starts on a later turn of the main
    // looper, after the view is fully set up.
    handler.sendEmptyMessageDelayed(INITDATA, 0);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  private void setupRecyclerView(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
    mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
    adapter = new MyRecyclerViewAdapter(this);
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Asks for the next page when paging is allowed and LoadMoreUtils judges the last visible
        // row close enough to the end. That row index counts the header, so with 20 steps it
        // ranges from 0 to 20 while the size passed is 20.
        if (canLoadMore() && bothLikes.steps != null &&
            LoadMoreUtils.needMore(mLayoutManager.findLastVisibleItemPosition(),
                bothLikes.steps.size())) {
          loadmore();
        }
      }

    });
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onRefresh() {
    super.onRefresh();
    // Reloads page 1 of both lists through the same INITDATA path as the first load.
    handler.sendEmptyMessageDelayed(INITDATA, 0);
  }

  @Override
  public void loadmore() {
    super.loadmore();
    // Further pages fetch steps only; the dreams list stays as the last INITDATA load left it.
    putData(getPage());
  }

  private void initDoubleList() {
    loadingData(true);
    Observable<HotResponse> observable_dreams =
        RestClient.api().likeDreams(getUid(), "1", getUid(), getShell());
    Observable<StepLikesResponse> observable_steps =
        RestClient.api().likeSteps(getUid(), "1", getUid(), getShell());

    // combineLatest emits only after both requests have produced a value, pairing the latest of
    // each into one BothLikes; an error from either request goes to handleError.
    Observable<BothLikes> observable_both =
        Observable.combineLatest(observable_dreams, observable_steps,
            new Func2<HotResponse, StepLikesResponse, BothLikes>() {

              @Override
              public BothLikes call(HotResponse r1, StepLikesResponse r2) {
                BothLikes item = new BothLikes();
                item.dreams = r1.getData();
                item.steps = r2.getData();
                return item;
              }
            });

    // The requests run on a new thread and the result is delivered on the main thread, where the
    // lists and the adapter may be touched.
    observable_both
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            data -> toNotify(data),
            e -> handleError(e));
  }

  /**
   * Replaces rather than appends: both lists are emptied and refilled from the response. A new
   * dreams adapter is built over the refilled dreams list, so the header binds it on its next
   * bind.
   */
  private void toNotify(BothLikes data) {
    loadingData(false);
    if (data != null) {
      bothLikes.steps.clear();
      adapter.notifyDataSetChanged();
      bothLikes.dreams.clear();
      adapter.notifyDataSetChanged();

      bothLikes.steps.addAll(data.steps);
      adapter.notifyDataSetChanged();
      bothLikes.dreams.addAll(data.dreams);

      adapter.notifyDataSetChanged();
      dreamsRVAdapter =
          new LikeDreamsRVAdapter(getActivity(), bothLikes.dreams);
       loadingData(false);
       adapter.notifyDataSetChanged();
    }
  }


  /**
   * Sets up state the adapter needs before it is built: a 4 dp rounded-corner transform with zero
   * margin, empty step and dream lists, and the horizontal layout manager used by the header's
   * dream strip.
   */
  private void initData() {
    roundedTransformation = new RoundedCornersTransformation(
        Glide.get(getActivity()).getBitmapPool(),
        (int) ScreenUtils.dp2px(getActivity(), 4), 0);
    bothLikes = new BothLikes();
    bothLikes.steps = new ArrayList<>();
    bothLikes.dreams = new ArrayList<>();
    tagLayoutManager = new LinearLayoutManager(getActivity());
    tagLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    WindowManager manager =
        (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
    // multiPhotoParams holds the screen width less 15.5 dp and the space_size gap, both in pixels,
    // and is handed to StepCardAdapterHelper for laying out photos.
    srceenWidth = manager.getDefaultDisplay().getWidth();
    grip = getResources().getDimensionPixelOffset(R.dimen.space_size);
    multiPhotoParams =
        new int[] { srceenWidth - (int) ScreenUtils.dp2px(getActivity(), 15.5f), grip };
  }

  /**
   * Page numbers are sent as strings, so page 3 goes out as "3".
   */
  private void putData(int page) {
    loadingData(true);
    RestClient.api().likeSteps(getUid(), page + "", getUid(), getShell())
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .filter(data -> checkData(data))
        .subscribe(data -> toNotifyAddMore(data),
            e -> handleError(e));

  }

  private boolean checkData(StepLikesResponse data) {
    return data != null && "0".equals(data.getError());
  }

  /**
   * An empty page sets the no-more flag; its items, if any, are still appended to the end of
   * steps.
   */
  private void toNotifyAddMore(StepLikesResponse data) {
    if (data.getData().size() < 1) {
      setDatanomore(true);
    }
    bothLikes.steps.addAll(data.getData());
    adapter.notifyDataSetChanged();
    loadingData(false);
  }


  /**
   * Clears the loading state and shows a short network-error toast; the toast is skipped once the
   * fragment is no longer attached to an activity.
   */
  private void handleError(Throwable e) {
    loadingData(false);
    if (getActivity() != null) {
      Toast.makeText(getActivity(), getString(R.string.neterror),
          Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * position is an index into steps, not an adapter row. Save and share both open the share card
   * screen, differing only in the boolean; every click is reported as consumed.
   */
  private void popMenu(View v, int position) {
    StepCard stepCard = bothLikes.steps.get(position);
    PopupMenu popup = new PopupMenu(getActivity(), v);
    popup.getMenuInflater().inflate(R.menu.pop_step_edit, popup.getMenu());
    PopMenuUtils.setUpStepMenu(popup, false, false);

    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.menu_step_copy:
            Util.copyTextToClipboard(getActivity(), "comment", stepCard.content);
            break;
          case R.id.menu_step_save:
            Router.toStepShareCardA(getActivity(), false, stepCard, 2);
            break;
          case R.id.menu_step_share:
            Router.toStepShareCardA(getActivity(), true, stepCard, 2);
            break;
          case R.id.menu_step_report:
            ErrorHelper.reportBad(getActivity());
            break;

          default:
            break;
        }
        return true;
      }
    });
    popup.show();
  }

  class ImageDreamClick implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }
  }

  private LinearLayoutManager tagLayoutManager;

  private LikeDreamsRVAdapter dreamsRVAdapter;

  /**
   * Row 0 binds the dreams header from bothLikes.dreams; rows 1 to steps.size() bind step cards
   * from bothLikes.steps.
   */
  public class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BitmapLoader bitmapLoader;
    private Transformation<Bitmap> cropCircleTransformation;
    private StepCardAdapterHelper stepCardAdapterHelper;
    private String appuid;

    @Override
    public int getItemViewType(int position) {
      // Only two view types exist, so onCreateViewHolder never reaches its null return for rows
      // from this adapter.
      if (position == 0) {
        return TYPE_HEAD;
      } else {
        return TYPE_BODY;
      }
    }

    public Object getValueAt(int position) {
      if (bothLikes.dreams != null){

      }
      if (bothLikes.steps != null){

      }
      // Returns the whole dreams list for row 0 and the step for any later row, e.g. row 3 gives
      // steps.get(2).
      return (position == 0) ? bothLikes.dreams : bothLikes.steps.get(position - 1);
    }

    public MyRecyclerViewAdapter(Fragment fragment) {
      bitmapLoader = new BitmapLoader(fragment, getUid());
      cropCircleTransformation =
          new CropCircleTransformation(Glide.get(getActivity()).getBitmapPool());
      // The helper keeps the bothLikes.steps passed here, which is why the fragment clears and
      // refills that list instead of assigning a new one.
      stepCardAdapterHelper = new StepCardAdapterHelper(getActivity(), multiPhotoParams,
          bothLikes.steps);
      appuid = getUid();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder = null;

      if (viewType == TYPE_HEAD) {
        holder = new ViewHolderLikeDreamsHeader(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.list_item_mylikes_dreams, parent, false));
      } else if (viewType == TYPE_BODY) {
        holder = new ViewHolderStepCard(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.list_item_stepcard_fb, parent, false));
      }

      return holder;
    }

    /**
     * Both counts come from the totals kept in SPrefsApi, not from the loaded list sizes, so they
     * are not limited to the pages fetched so far.
     */
    private String getDreamSize() {
      return SPrefsApi.getUserLikeDreams(getActivity()) + " 个记本";
    }

    private String getStepSize() {
      return SPrefsApi.getUserLikeSteps(getActivity()) + " 个进展";
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      int type = getItemViewType(position);

      if (type == TYPE_HEAD) {
        ViewHolderLikeDreamsHeader hold = (ViewHolderLikeDreamsHeader) holder;

        // With no dreams loaded, the count and card are hidden so the header shows only the step
        // total.
        if (bothLikes != null && bothLikes.dreams != null && bothLikes.dreams.size() > 0) {
          hold.dreamSize.setVisibility(View.VISIBLE);
          hold.dreamSize.setText(getDreamSize());
          hold.card.setVisibility(View.VISIBLE);
          hold.recyclerView.setLayoutManager(tagLayoutManager);
          hold.recyclerView.setAdapter(dreamsRVAdapter);
          if (canLoadMore()) {
            dreamsRVAdapter.notifyDataSetChanged();
          }
          hold.card.setOnClickListener(new ImageDreamClick());
        } else {
          hold.dreamSize.setVisibility(View.GONE);
          hold.card.setVisibility(View.GONE);
        }

        // When steps is empty the step total is not set, and the view keeps the text it already
        // had.
        if (bothLikes != null && bothLikes.steps != null && bothLikes.steps.size() > 0) {
          hold.stepSize.setText(getStepSize());
        }

      } else if (type == TYPE_BODY) {
        ViewHolderStepCard hold = (ViewHolderStepCard) holder;
        // Keeps getValueAt from being called with an index past the end of steps.
        if (bothLikes.steps != null && bothLikes.steps.size() > 0
            && position - 1 < bothLikes.steps.size()) {
          // A step's row is its index plus one, so the listener below gets position − 1 to index
          // steps directly.
          StepCard follow = (StepCard) getValueAt(position);
          stepCardAdapterHelper.showFollows(hold, follow);
          stepCardAdapterHelper.showHead(hold, follow.uid, appuid);
          stepCardAdapterHelper.showMultiPhotos(hold,
              (StepCard)getValueAt(position),
              position - 1,
              follow.type == 0 ? true : false);

          FollowItemListener listener = new FollowItemListener(position - 1);
          hold.getHead().setOnClickListener(listener);
          hold.getName().setOnClickListener(listener);
          hold.getTime().setOnClickListener(listener);
          hold.getTitle().setOnClickListener(listener);
          hold.getContent().setOnClickListener(listener);
          hold.getComments().setOnClickListener(listener);
          hold.getLikes().setOnClickListener(listener);
          hold.getLike().setOnClickListener(listener);
          hold.getMore().setOnClickListener(listener);
          hold.getReward().setOnClickListener(listener);
          hold.getMView().setOnClickListener(listener);
        }

      }
    }

    /**
     * The liked dreams occupy only the one header row, so the count is that row plus the steps.
     */
    @Override
    public int getItemCount() {
      int s = bothLikes.steps == null ? 0 : bothLikes.steps.size();
      return 1 + s;
    }

    /**
     * Holds the steps index of the card it was set on and reads that step again on each click.
     */
    class FollowItemListener implements View.OnClickListener {

      int position;

      public FollowItemListener(int position) {
        this.position = position;
      }

      @Override
      public void onClick(View v) {
        StepCard item = bothLikes.steps.get(position);
        int id = v.getId();
        switch (id) {
          case R.id.comments:
            /**
             * JUST JUMP TO DetailStepA
             */
            Intent pIntent = new Intent(getActivity(), StepDetailA.class);
            pIntent.putExtra("sid", item.sid);
            pIntent.putExtra("id", item.dream);

            // Opens the step detail screen with the step id and its dream id, using request code
            // 42.
            startActivityForResult(pIntent, 42);
            break;
          case R.id.head:
          case R.id.name:
            Intent personalIntent = new Intent(getActivity(), PersonalActivity.class);
            personalIntent.putExtra("uid", item.uid);
            startActivity(personalIntent);
            break;
          case R.id.reward:
            ExtsKt.toReward((BaseActivity) getActivity(), v, item.sid, item.uid);
            break;
          // The like flag, the like count and the stored total are all changed on screen before
          // the request is sent. They are rolled back if the request fails. likes must hold a
          // parseable integer, or parseInt throws.
          case R.id.like:
            // A liked value other than "1" or "0" does nothing here.
            if ("1".equals(item.liked)) {
              ((ImageView) v).setSelected(false);
              item.liked = "0";
              item.likes = (Integer.parseInt(item.likes) - 1) + "";

              // The stored liked-steps total moves with the flag, so the header count stays in
              // line without a reload.
              int size = SPrefsApi.getUserLikeSteps(getActivity());
              SPrefsApi.setUserLikeSteps(getActivity(), size - 1);

            adapter.notifyDataSetChanged();
            // Success needs no handling, since the screen already shows the new state.
            RestClient.api().unlike(item.sid, getUid(), getShell())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {},
                    e -> {
                      ErrorHelper.handle(e);
                      // Restores the liked flag, count and stored total by reversing each change
                      // made before the request.
                      item.liked = "1";
                      item.likes = (Integer.parseInt(item.likes) + 1) + "";
                      SPrefsApi.setUserLikeSteps(v.getContext(), SPrefsApi.getUserLikeSteps(v.getContext()) + 1);
                      adapter.notifyDataSetChanged();
                    });
          }else if ("0".equals(item.liked)) {
            ((ImageView) v).setSelected(true);
            // Mirror of the branch above: mark liked, add one to the count and total, then send
            // the like request.
            item.liked = "1";
            item.likes = (Integer.parseInt(item.likes) + 1) + "";

            int size = SPrefsApi.getUserLikeSteps(getActivity());
              SPrefsApi.setUserLikeSteps(getActivity(), size + 1);
              adapter.notifyDataSetChanged();

              RestClient.api().like(item.sid, getUid(), getShell())
                  .subscribeOn(Schedulers.newThread())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(data -> {},
                      e -> {
                        // Undoes the optimistic like when the request fails, subtracting what was
                        // added.
                        ErrorHelper.handle(e);
                        item.liked = "0";
                        item.likes = (Integer.parseInt(item.likes) - 1) + "";
                        SPrefsApi.setUserLikeSteps(v.getContext(), SPrefsApi.getUserLikeSteps(v.getContext()) - 1);
                        adapter.notifyDataSetChanged();
                      });

            }
            break;
          case R.id.cardview_parent:
          case R.id.content:
            // Opens the dream's steps only when the list is not empty and the index is not equal
            // to its size.
            if (bothLikes.steps.size() != 0 && bothLikes.steps.size() != position) {
              Router.toDreamSteps(getActivity(), item.dream, false);
            }
            break;
          case R.id.more:
            popMenu(v, position);
            break;
          case R.id.likes:
            // Opens the list of users who liked this step, keyed by its sid.
            Intent likeIntent = new Intent(getActivity(), LikedActivity.class);
            likeIntent.putExtra("sid", item.sid);
            startActivity(likeIntent);
            break;
        }
      }
    }

    /**
     * Holder for a row with a dream image and title; toString appends the title text for debugging
     * output.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
      public final View mView;
      public final ImageView imageDream;
      public final TextView textTitle;

      public ViewHolder(View view) {
        super(view);
        mView = view;

        imageDream = (ImageView) view.findViewById(R.id.img_cell_dream_img);
        textTitle = (TextView) view.findViewById(R.id.txt_cell_dream_title);
      }

      @Override
      public String toString() {
        return super.toString() + " '" + textTitle.getText();
      }
    }
  }

  /**
   * Message codes for the handler: INITDATA loads both lists and ADDMORE runs a full refresh.
   */
  private static final int INITDATA = 325, ADDMORE = 326;
  private int srceenWidth, grip;
  private int[] multiPhotoParams;


  /**
   * Runs the loads on the main looper, so calls from here may touch the views and adapter
   * directly.
   */
  final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      int what = msg.what;
      switch (what) {
        case INITDATA:
          initDoubleList();
          break;
        case ADDMORE:
          onRefresh();
          break;

      }
    }
  };

}
