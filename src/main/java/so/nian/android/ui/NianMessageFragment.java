/*
 * Shows a message screen whose list starts with three fixed notification rows (reply, like and
 * notice counts read from shared preferences), followed by one row per recent conversation held in
 * `list`. Loading runs through `handler`: INITDATA calls `initNotify`, which fetches the counts,
 * passes them on only when their total is above zero, saves them, then rebinds the list and sends
 * a broadcast. INITMSG is posted from `onViewCreated`, `onRefresh`, `onResume`, the receiver and a
 * returning chat screen. Each adapter position maps to `list` index position - 3. Conversation
 * rows can be removed by a right swipe or through a long-press menu and confirmation dialog.
 */
package so.nian.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.model.NotifyResponse;
import so.nian.model.NianMsg;
import so.nian.model.NianMsgRecent;
import so.nian.model.local.SPrefsApi;
import so.nian.util.ErrorHelper;
import so.nian.util.HeadUtils;
import so.nian.util.Router;
import so.nian.util.TimeUtils;
import so.nian.views.fragments.BaseFragment;

/**
 * Implements the refresh listener so a pull gesture on `swipeLayout` calls `onRefresh`.
 */
public class NianMessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

  /**
   * View types split by adapter position: positions 0 to 2 are notification rows, everything later
   * is a conversation row.
   */
  private static final int TYPE_NOTIFY = 0;
  private static final int TYPE_MSG = 1;

  /**
   * Handler message that reloads notification counts; INITMSG below is the message that reloads
   * conversations.
   */
  private static final int INITDATA = 305;

  /**
   * Conversation rows only; list index i is shown at adapter position i + 3. Created in
   * `onCreateView` before the adapter exists, because `getItemCount` reads its size.
   */
  private List<NianMsgRecent> list;

  private SimpleStringRecyclerViewAdapter adapter;
  private RecyclerView recyclerView;
  private LinearLayoutManager mLayoutManager;
  /**
   * Second source in both zip steps; zip pairs items by index and ends at the shorter source.
   */
  private Observable<NianMsg> observable;

  private BroadcastReceiver receiver;

  private static final int INITMSG = 306;

  private SwipeRefreshLayout swipeLayout;

  /**
   * Copy of the last swiped row and its list index; `toNotifyReback` resets them to null and -1.
   */
  private NianMsgRecent deleteMsg;
  private int deletePosition;

  /**
   * Uses the Looper of the thread that builds the fragment, so every load step starts inside
   * `handleMessage` on that thread, in the order the messages were queued.
   */
  final Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      int what = msg.what;
      switch (what) {
        case INITDATA:
          initNotify();
          break;
        case INITMSG:
          initMsg();
          break;
        default:
          break;
      }
    }
  };

  /**
   * Queues both loads instead of calling them, so they run one after another after the gesture
   * callback returns.
   */
  @Override public void onRefresh() {
    handler.sendEmptyMessage(INITDATA);
    handler.sendEmptyMessage(INITMSG);
  }

  @Override public void onDestroy() {
    // The receiver must be unregistered while `getActivity()` can still be reached.
    killBR();
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final android.view.View view = inflater.inflate(R.layout.fragment_nian_message,container,false);
    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
    list = new ArrayList<>();
    setupRecyclerView(view);
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
    swipeLayout.setOnRefreshListener(this);
    swipeLayout.setColorSchemeColors(
        getResources().getColor(R.color.accent));
    initBR();
    // A zero delay still queues the loads after this callback, once `swipeLayout` and the receiver
    // are set up; `initNotify` needs `swipeLayout`.
    handler.sendEmptyMessageDelayed(INITDATA, 0);
    handler.sendEmptyMessageDelayed(INITMSG, 0);
  }

  private void setupRecyclerView(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
    mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
    // The display width is read once here and passed to the adapter.
    adapter = new SimpleStringRecyclerViewAdapter(this,
        ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay()
            .getWidth());
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });
    recyclerView.setAdapter(adapter);

    // No drag directions and only right swipes are enabled; `getSwipeDirs` narrows this further
    // for each row.
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

      @Override public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
      }

      @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        final int position = viewHolder.getAdapterPosition();
        // Turns the adapter position into a list index; for example, a swipe on adapter position 5
        // removes `list` index 2.
        deletePosition = position - 3;
        // Fields are copied before the row is removed so the deleted conversation stays available
        // in `deleteMsg`.
        deleteMsg = new NianMsgRecent();
        deleteMsg.extra_column1 = list.get(deletePosition).extra_column1;
        deleteMsg.last_time = list.get(deletePosition).last_time;
        deleteMsg.target_id = list.get(deletePosition).target_id;
        deleteMsg.count = list.get(deletePosition).count;
        deleteMsg.category_id = list.get(deletePosition).category_id;
        deleteMsg.clazz_name = list.get(deletePosition).clazz_name;
        deleteMsg.content = list.get(deletePosition).content;
        deleteMsg.conversation_title = list.get(deletePosition).conversation_title;
        deleteMsg.name = list.get(deletePosition).name;
        list.remove(deletePosition);
        // Notifies with the adapter position, not the list index, so the removal animation targets
        // the swiped row.
        recyclerView.getAdapter().notifyItemRemoved(position);
        delete4C2Recent("" + deleteMsg.target_id);

        Snackbar snackbar = Snackbar.make(recyclerView, "已删除该对话", Snackbar.LENGTH_LONG);
        snackbar.show();
      }

      @Override
      public boolean isLongPressDragEnabled() {
        return true;
      }

      @Override public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Returning 0 makes the three notification rows impossible to swipe away.
        if (viewHolder instanceof SimpleStringRecyclerViewAdapter.ViewHolderNotify) return 0;
        return super.getSwipeDirs(recyclerView, viewHolder);
      }
    };
    new ItemTouchHelper(simpleCallback).attachToRecyclerView(recyclerView);
  }

  public class SimpleStringRecyclerViewAdapter
      extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Circular crop applied to avatars; it draws on Glide's shared bitmap pool.
     */
    private Transformation<Bitmap> transformation;
    /**
     * Both arrays are indexed by adapter positions 0 to 2, so their order must match the branches
     * in `onBindViewHolder`.
     */
    private int[] ids = { R.drawable.message_reply, R.drawable.message_like, R.drawable.message_notify };
    private String[] titles = { "回应","按赞","通知" };

    public SimpleStringRecyclerViewAdapter(Fragment fragment, int width) {
      transformation =
          new CropCircleTransformation(Glide.get(fragment.getActivity()).getBitmapPool());
      setHasStableIds(true);
    }

    @Override
    public int getItemViewType(int position) {
      // The boundary of 3 must match the offset used in `onBindViewHolder`, `getItemCount` and
      // `onSwiped`.
      return position < 3 ? TYPE_NOTIFY : TYPE_MSG;
    }

    public class ViewHolderNotify extends RecyclerView.ViewHolder {
      public final ImageView head;
      public final TextView title;
      public final TextView count;
      public final RelativeLayout mView;

      public ViewHolderNotify(View view) {
        super(view);
        head = (ImageView) view.findViewById(R.id.head);
        title = (TextView) view.findViewById(R.id.title);
        count = (TextView) view.findViewById(R.id.count);
        mView = (RelativeLayout) view.findViewById(R.id.layout);
      }

      @Override
      public String toString() {
        return super.toString();
      }
    }

    public class ViewHolderMSG extends RecyclerView.ViewHolder {
      public final ImageView head;
      public final TextView name;
      public final TextView content;
      public final TextView time;
      public final TextView count;
      public final RelativeLayout mView;

      public ViewHolderMSG(View view) {
        super(view);
        head = (ImageView) view.findViewById(R.id.head);
        name = (TextView) view.findViewById(R.id.name);
        content = (TextView) view.findViewById(R.id.content);
        time = (TextView) view.findViewById(R.id.time);
        count = (TextView) view.findViewById(R.id.count);
        mView = (RelativeLayout) view.findViewById(R.id.layout);
      }

      @Override
      public String toString() {
        return super.toString();
      }
    }

    /**
     * Takes a list index, not an adapter position; callers subtract 3 first.
     */
    public NianMsgRecent getValueAt(int position) {
      return list.get(position);
    }

    @Override
    public long getItemId(int position) {
      return super.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The view type picks both the layout and the holder class, which `onBindViewHolder` then
      // casts to.
      return viewType == TYPE_NOTIFY ? new ViewHolderNotify(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.list_item_notify, parent, false)): new ViewHolderMSG(LayoutInflater.from(
          parent.getContext()).inflate(R.layout.list_item_msg, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
      // TYPE_MSG + 2 equals 3, the same boundary that `getItemViewType` uses.
      if (position < TYPE_MSG + 2) {
        ((ViewHolderNotify)holder).head.setImageResource(ids[position]);
        ((ViewHolderNotify)holder).title.setText(titles[position]);
        if (position == 0) {
          ((ViewHolderNotify)holder).count.setText(SPrefsApi.getMsgReply(getActivity()));
          ((ViewHolderNotify)holder).mView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              // Passes the count currently shown, then stores "0" and rebinds so the badge clears
              // once the screen is opened.
              Router.toBaseMessageA(getActivity(), getString(R.string.str_response), ((ViewHolderNotify)holder).count.getText().toString());
              SPrefsApi.setMsgReply(getActivity(), "0");
              adapter.notifyDataSetChanged();
            }
          });
        } else if (position == 1) {
          ((ViewHolderNotify)holder).count.setText(SPrefsApi.getMsgLike(getActivity()));
          ((ViewHolderNotify)holder).mView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              Router.toBaseMessageA(getActivity(), getString(R.string.str_praise), ((ViewHolderNotify)holder).count.getText().toString());
              SPrefsApi.setMsgLike(getActivity(), "0");
              adapter.notifyDataSetChanged();
            }
          });
        } else if (position == 2) {
          ((ViewHolderNotify)holder).count.setText(SPrefsApi.getMsgNews(getActivity()));
          ((ViewHolderNotify)holder).mView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              Router.toBaseMessageA(getActivity(), getString(R.string.str_inform), ((ViewHolderNotify)holder).count.getText().toString());
              SPrefsApi.setMsgNews(getActivity(), "0");
              adapter.notifyDataSetChanged();
            }
          });
        }
        // Only a count of exactly "0" turns the selected state off; any other text, including an
        // empty string, turns it on.
        if ("0".equals(((ViewHolderNotify)holder).count.getText().toString())) {
          ((ViewHolderNotify)holder).count.setSelected(false);
        } else {
          ((ViewHolderNotify)holder).count.setSelected(true);
        }
      } else {
        // Subtracting TYPE_MSG + 2 (that is, 3) gives the list index; adapter position 4 reads
        // `list` index 1.
        final NianMsgRecent item = getValueAt(position - TYPE_MSG - 2);
        final ViewHolderMSG hold = (ViewHolderMSG)holder;
        HeadUtils.load(getActivity(), hold.head, getUid(), "" + item.target_id, R.drawable.nian_head_default, transformation);
        hold.name.setText(item.name);
        // Text messages show their content and image messages show a placeholder label; both
        // prefixed and unprefixed class names are accepted.
        if ("RC:TxtMsg".equals(item.clazz_name) || "TxtMsg".equals(item.clazz_name)) {
          hold.content.setText(item.content);
        } else if ("RC:ImgMsg".equals(item.clazz_name) || "ImgMsg".equals(item.clazz_name)) {
          hold.content.setText("[图片]");
        }
        // Integer division by 1000 is applied before the value becomes a string; for example, 1500
        // gives "1".
        hold.time.setText(TimeUtils.getTimeStr("" + item.last_time / 1000));
        // A zero unread count hides the badge, and any other count shows it as a number.
        if (item.count == 0) {
          hold.count.setVisibility(View.GONE);
        } else {
          hold.count.setVisibility(View.VISIBLE);
          hold.count.setText("" + item.count);
        }
        // New listeners are made on each bind and capture the list index as it was then.
        MsgListener msgListener = new MsgListener(position - TYPE_MSG - 2);
        MsgOnLongListener msgLongListener = new MsgOnLongListener(
            position - TYPE_MSG - 2);
        ((ViewHolderMSG)holder).mView.setOnClickListener(msgListener);
        ((ViewHolderMSG)holder).mView.setOnLongClickListener(msgLongListener);
        ((ViewHolderMSG)holder).head.setOnClickListener(msgListener);
      }
    }

    @Override
    public int getItemCount() {
      // The three notification rows are always counted, even when `list` is empty.
      return list.size() + 3;
    }
  }


  private void initNotify() {
    swipeLayout.setRefreshing(true);
    // Runs the request on a new thread and handles the result on the main thread. The filter step
    // stops the spinner and drops responses whose total count is zero, so only non-zero responses
    // are saved and trigger a rebind. A NumberFormatException thrown inside the filter goes to
    // `hanleNetError`.
    RestClient.api()
        .notify(getUid(), getShell())
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .filter(notifyResponse -> checkNewNotify(notifyResponse))
        .doOnNext(notifyResponse -> saveNotify(notifyResponse))
        .subscribe(data -> toNotify(), e -> hanleNetError(e));
  }

  /**
   * Logs the error and stops the spinner, since on failure the filter step never runs to stop it.
   */
  private void hanleNetError(Throwable e) {
    ThrowableExtension.printStackTrace(e);
    swipeLayout.setRefreshing(false);
  }

  private void toNotify() {
    adapter.notifyDataSetChanged();
    // Sends the same action string that `initBR` registers for.
    Router.sendBRwithStr(getActivity(), "come4", "pull", "nian.so.android.broadcastreceiver.msgupdate");
  }

  /**
   * A null count counts as 0. For example, reply "2", like null and news "0" give a total of 2, so
   * the response passes. A total of 0 marks messages as read and returns false, which leaves the
   * stored counts unchanged.
   */
  private boolean checkNewNotify(NotifyResponse data) {
    swipeLayout.setRefreshing(false);
    int reply = Integer.parseInt(data.getNotice_reply() == null ? "0" : data.getNotice_reply());
    int like = Integer.parseInt(data.getNotice_like() == null ? "0" : data.getNotice_like());
    int news = Integer.parseInt(data.getNotice_news() == null ? "0" : data.getNotice_news());
    if (reply + like + news == 0) {
      SPrefsApi.setMsgRead(getActivity(), true);
    }
    return reply + like + news > 0;
  }

  private void saveNotify(NotifyResponse data) {
    // Runs only after the filter passes, so the unread flag is cleared only when at least one
    // count is above zero.
    SPrefsApi.setMsgRead(getActivity(), false);
    SPrefsApi.setMsgReply(getActivity(), data.getNotice_reply());
    SPrefsApi.setMsgLike(getActivity(), data.getNotice_like());
    SPrefsApi.setMsgNews(getActivity(), data.getNotice_news());
  }

  private void initMsg() {
  }

  /**
   * Every matching broadcast queues a conversation reload on `handler`.
   */
  public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      handler.sendEmptyMessageDelayed(INITMSG, 0);
    }

  }

  /**
   * Pairs each count with the item at the same index in `observable`, keeping only the name and
   * count. The cast requires the caller to pass an ArrayList.
   */
  private void toNotifyCount(List<Integer> data) {
    ArrayList<Integer> datas = (ArrayList<Integer>) data;

    Observable.zip(Observable.from(datas), observable, new Func2<Integer, NianMsg, NianMsg>() {
      @Override public NianMsg call(Integer integer, NianMsg msg) {
        NianMsg unread = new NianMsg();
        unread.name = msg.name;
        unread.count = integer;
        return unread;
      }
    }).toList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(item -> toNotifyContent(item), e -> ErrorHelper.handle(e));
  }

  /**
   * Combines each counted entry with the item at the same index in `observable` into a row: name
   * and count from the first, content, target, time, type and category from the second.
   * `receive_time` becomes `last_time`.
   */
  private void toNotifyContent(List<NianMsg> data) {
    ArrayList<NianMsg> datas = (ArrayList<NianMsg>) data;

    Observable.zip(Observable.from(datas), observable, new Func2<NianMsg, NianMsg, NianMsgRecent>() {
      @Override public NianMsgRecent call(NianMsg counted, NianMsg latest) {
        NianMsgRecent unread = new NianMsgRecent();
        unread.name = counted.name;
        unread.count = counted.count;
        unread.content = latest.content;
        unread.target_id = latest.target_id;
        unread.last_time = latest.receive_time;
        unread.clazz_name = latest.clazz_name;
        unread.category_id = latest.category_id;
        return unread;
      }
    }).toList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(item -> toNotifyList(item), e -> ErrorHelper.handle(e));
  }

  @Override public void onResume() {
    super.onResume();
    // Reloads conversations each time the fragment comes back into view.
    handler.sendEmptyMessageDelayed(INITMSG, 0);
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  private void toNotifyList(List<NianMsgRecent> data) {
    // With null, the adapter is only rebound; an empty list leaves the current rows in place; a
    // non-empty list replaces all rows.
    if (data == null) {
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    } else if (data.size() > 0) {
      list.clear();
      adapter.notifyDataSetChanged();
      list.addAll(data);
      adapter.notifyDataSetChanged();
    }
  }

  private void delete4C2Recent(String targetid) {
  }

  private void deleteMsg(NianMsgRecent msg) {
    // `List.remove(Object)` removes the first element equal to the instance taken from `list` when
    // the menu item was chosen.
    if (list.size() > 0) {
      delete4C2Recent("" + msg.target_id);
      list.remove(msg);
      adapter.notifyDataSetChanged();
      Snackbar.make(recyclerView, "已删除该对话", Snackbar.LENGTH_LONG).show();
    }
  }

  private void toNotifyDelete(Integer data) {
  }

  private void toNotifyReback(Long data) {
    deleteMsg = null;
    deletePosition = -1;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    getActivity();
    // Request code 273 is the one `MsgListener` uses when it opens a chat, and it reloads only
    // conversations; 288 reloads everything.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case 273:
          handler.sendEmptyMessageDelayed(INITMSG, 0);
          break;
        case 288:
          onRefresh();
          break;
        default:
          break;
      }
    }
  }

  /**
   * `position` is a list index fixed when the row was bound.
   */
  class MsgOnLongListener implements android.view.View.OnLongClickListener {
    int position;

    public MsgOnLongListener(int position) {
      this.position = position;
    }

    @Override public boolean onLongClick(android.view.View v) {
      // The popup is anchored to the row's time view.
      View time = v.findViewById(R.id.time);
      PopupMenu popup = new PopupMenu(getActivity(), time);
      popup.getMenuInflater().inflate(R.menu.msg_menu, popup.getMenu());
      popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
          switch (item.getItemId()) {
            case R.id.menu_msg_delete:
              // The row is read when the menu item is chosen, before the dialog opens, so the
              // dialog deletes that same instance.
              final NianMsgRecent msg = list.get(position);
              AlertDialog.Builder builder =
                  new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
              builder.setCancelable(true).setTitle("删除这条私信?").setPositiveButton("删除", new DialogInterface.OnClickListener() {

                @Override public void onClick(DialogInterface dialog, int which) {
                  deleteMsg(msg);
                }
              }).setNegativeButton("取消", null);
              builder.show();
              break;

            default:
              break;
          }
          return true;
        }
      });
      popup.show();
      // Returning true consumes the long click, so the click listener does not also fire on
      // release.
      return true;
    }
  }

  /**
   * Handles taps on the avatar and on the whole row, telling them apart by view id.
   */
  class MsgListener implements android.view.View.OnClickListener {
    int position;

    public MsgListener(int position) {
      this.position = position;
    }

    @Override public void onClick(android.view.View v) {
      switch (v.getId()) {
        case R.id.head:
          // Skips the tap if the list has shrunk below the index captured at bind time.
          if (position < list.size())
          Router.toPersonA(getActivity(), "" + list.get(position).target_id);
          break;
        case R.id.layout:
          if (position < list.size())
          Router.toChatA(NianMessageFragment.this, "" + list.get(position).name, "" + list.get(position).target_id, "messagef", 273);
          break;
        default:
          break;
      }
    }
  }

  private void killBR() {
    // The null check and reset make repeated calls harmless; unregistering a receiver that is not
    // registered throws IllegalArgumentException.
    if (receiver != null) {
      getActivity().unregisterReceiver(receiver);
      receiver = null;
    }
  }

  private void initBR() {
    // Unregisters any earlier receiver first, so a recreated view does not leave two receivers
    // registered.
    killBR();
    receiver = new MyReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("nian.so.android.broadcastreceiver.msgupdate");
    getActivity().registerReceiver(receiver, intentFilter);
  }

  /**
   * Only logs the stack trace; the spinner is not touched here.
   */
  private void handleError(Throwable e) {
    ThrowableExtension.printStackTrace(e);
  }
}
