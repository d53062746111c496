/*
 * Shows server search results for mention candidates in one list: a local section followed by a
 * site-wide section. A keyword arrives by broadcast, and the receiver posts INITDATA to the
 * handler. The handler starts a refresh for the current page through RestClient, and scrolling to
 * the last row requests further pages. Results land on the main thread, where page 1 replaces both
 * lists and later pages append to the site-wide one. Tapping a row hands its uid and name to the
 * host MentionA.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.MentionSearchAllResponse;
import so.nian.android.datareponse.UserWatchResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.util.ErrorHelper;
import so.nian.util.HeadUtils;
import so.nian.views.fragments.BaseRefreshF;

public class MentionAllF extends BaseRefreshF {

  private static final int INITDATA = 311;

  private RecyclerView recyclerView;

  private MyRecyclerViewAdapter adapter;

  /**
   * Local section; toNotify gives its first entry type 1 so that row shows a section tag.
   */
  private ArrayList<UserWatchResponse.Data.User> list;

  /**
   * Site-wide section shown after list; its first entry gets type 2, and later pages append here.
   */
  private ArrayList<UserWatchResponse.Data.User> alllist;

  private LinearLayoutManager mLayoutManager;

  private MentionAllF.onUserSelected userSelected;

  private BroadcastReceiver receiver;

  private String keyword;

  /**
   * Turning the broadcast into a message defers the refresh to the handler's thread instead of
   * running it inside onReceive.
   */
  final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      int flag = msg.what;
      switch (flag) {
        case INITDATA:
          onRefresh();
          break;
      }
    }
  };

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    // The host must be a MentionA; otherwise an exception is thrown
    try {
      // Any host other than MentionA fails here with a message naming the interface.
      userSelected = (MentionA) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement onUserSelected");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
      savedInstanceState) {
    return inflater.inflate(R.layout.searchlistbgwhite, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // initBR first unregisters any receiver left from an earlier view, so recreating the view does
    // not register twice.
    initBR();
    setupRecyclerView(view);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    killBR();
  }

  private void setupRecyclerView(View view) {
    list = new ArrayList<>();
    alllist = new ArrayList<>();
    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
    mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
    adapter = new MyRecyclerViewAdapter();
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Loads more when the last visible position is the last row of both sections together;
        // with 3 local and 5 site-wide users, that is position 7.
        if (canLoadMore() && mLayoutManager.findLastVisibleItemPosition()
            == list.size() + alllist.size() - 1) {
          loadmore();
        }
      }
    });
    recyclerView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

  private boolean checkData(MentionSearchAllResponse data) {
    // The loading flag is cleared before the check, so a rejected response still ends the loading
    // state.
    loadingData(false);
    // Responses that fail this check are filtered out and never reach toNotify, so the list stays
    // as it was.
    return data != null && "0".equals(data.error) && data.data != null;
  }

  private void toNotify(MentionSearchAllResponse data) {
    // Page 1 takes the server lists as they are, replacing the empty lists set up in
    // setupRecyclerView.
    if (getPage() == 1) {
      list = data.data.local;
      alllist = data.data.all;
      if (list.size() > 0) {
        list.get(0).type = 1;
      }
      if (alllist.size() > 0) {
        alllist.get(0).type = 2;
      }
    } else {
      // A later page with fewer than 5 results marks the end; its results are still appended.
      if (data.data.all.size() < 5) {
        setDatanomore(true);
      }
      // The local section is fixed after page 1; only site-wide users accumulate.
      alllist.addAll(data.data.all);
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onRefresh() {
    super.onRefresh();
    // getPage() is read after super.onRefresh(), so the request uses whatever page the base class
    // has set.
    putData(getPage());
  }

  @Override
  public void loadmore() {
    super.loadmore();
    putData(getPage());
  }

  private void putData(int page) {
    loadingData(true);
    // The request runs on a new thread, and its result is observed on the main thread, where the
    // lists and the adapter are touched.
    RestClient.api()
        .mentionSearchAll(getUid(), keyword, "" + page, getUid(), getShell())
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .filter(data -> checkData(data))
        .subscribe(
            data -> toNotify(data),
            e -> {
              loadingData(false);
              ErrorHelper.handleWithMsg(e, getActivity());
            }
        );
  }

  private void initBR() {
    killBR();
    receiver = new MyReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("nian.so.android.broadcastreceiver.searchmentionuser");
    getActivity().registerReceiver(receiver, intentFilter);
  }

  private void killBR() {
    if (receiver != null) {
      getActivity().unregisterReceiver(receiver);
      receiver = null;
    }
  }

  public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The keyword is stored before the refresh is posted, so putData sends the newest text.
      keyword = intent.getStringExtra("keyword");
      handler.sendEmptyMessage(INITDATA);
      // Jumps back to the first row so new results are shown from the top.
      recyclerView.smoothScrollToPosition(0);
    }
  }

  public interface onUserSelected {
    void onSelected(String userID, String username);
  }

  public class MyRecyclerViewAdapter
      extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Avatars are cropped to a circle by a transformation that reuses Glide's bitmap pool.
     */
    private Transformation<Bitmap> transformationc = new CropCircleTransformation(
        Glide.get(
            getActivity()).getBitmapPool());

    public UserWatchResponse.Data.User getValueAt(int position) {
      // Maps a flat position onto the two sections; with 2 local users, position 3 is site-wide
      // entry 1.
      return position < list.size() ?
          list.get(position)
          : alllist.get(position - list.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new
          ViewHolderItem(LayoutInflater.from
          (parent.getContext()).inflate(
          R.layout.list_item_mention, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
        final int position) {
      UserWatchResponse.Data.User item = getValueAt(position);
      ViewHolderItem hold = (ViewHolderItem) holder;
      // Rows typed 1 or 2 show a section tag; every other row hides it, so a recycled holder does
      // not keep a stale tag.
      if (item.type == 1) {
        hold.tag.setVisibility(View.VISIBLE);
        hold.tag.setText("本地");
      } else if (item.type == 2) {
        hold.tag.setVisibility(View.VISIBLE);
        hold.tag.setText("来自念");
      } else {
        hold.tag.setVisibility(View.GONE);
      }
      setTitleStyle(((ViewHolderItem) holder).name, item.user);
      HeadUtils.load(getActivity(),hold.head,getUid(),item.uid,R.drawable.nian_head_default,transformationc);
      // A new listener per bind captures this position, which ItemListener resolves against the
      // lists when the row is tapped.
      ItemListener listener = new ItemListener(position);
      ((ViewHolderItem) holder).mView.setOnClickListener(listener);
    }

    private void setTitleStyle(TextView tv, String title) {
      tv.setText(title);
    }

    @Override
    public int getItemCount() {
      return list.size() + alllist.size();
    }

    public class ViewHolderItem extends RecyclerView.ViewHolder {

      public final View mView;

      public final TextView name;

      public final ImageView head;

      public final TextView tag;

      public ViewHolderItem(View view) {
        super(view);
        // Taps are taken on the outlayout view inside the row, not on the row root.
        mView = (RelativeLayout) view.findViewById(R.id.outlayout);
        name = (TextView) view.findViewById(R.id.name);
        tag = (TextView) view.findViewById(R.id.tag);
        head = (ImageView) view.findViewById(R.id.head);
      }
    }
  }

  class ItemListener implements View.OnClickListener {

    int position;

    public ItemListener(int position) {
      this.position = position;
    }

    @Override
    public void onClick(View view) {
      // The position is mapped at tap time with the same split as getValueAt, so the lists as they
      // are at that moment decide which user is chosen.
      UserWatchResponse.Data.User item =
          position < list.size() ?
              list.get(position)
              : alllist.get(position - list.size());
      userSelected.onSelected(item.uid, item.user);
    }
  }
}
