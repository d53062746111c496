/*
 * Shows the user's dreams as a reorderable grid, filled first from the local DBDreamManager store
 * and then from the dreams endpoint, page by page. A main-thread Handler runs startup and delayed
 * refreshes. Two broadcast receivers and an Otto subscription trigger a refresh or a scroll back
 * to the top, and scroll events go to the host MainA. Network pages are merged into the stored
 * list so the stored order is kept, then written back, and drag moves rewrite the store as well.
 * The inner adapter reads the shared list field, so every path that reassigns it must then notify
 * the adapter.
 */
package so.nian.android.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.component.ItemTouchHelperAdapter;
import so.nian.android.component.ItemTouchHelperViewHolder;
import so.nian.android.component.OnStartDragListener;
import so.nian.android.component.SimpleItemTouchHelperCallback;
import so.nian.android.datareponse.DreamsResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.db.DBDreamManager;
import so.nian.android.model.DreamInviteOKEvent;
import so.nian.android.model.NotifyEvent;
import so.nian.inject.application.AppContext;
import so.nian.model.local.SPrefsApi;
import so.nian.util.ErrorHelper;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.Util;
import so.nian.views.fragments.BaseRefreshF;

public class DreamsF extends BaseRefreshF implements
        OnStartDragListener {

    /**
     * Set from getUid() in initData and passed as the first argument of each dreams request.
     */
    private String uid;

    /**
     * Backing data for the adapter. initData creates it before the adapter is attached because
     * getItemCount dereferences it; toNotify and handleError replace it wholesale.
     */
    private List<DreamsResponse.Data.Dream> list;
    private RecyclerView recyclerView;
    private SimpleStringRecyclerViewAdapter adapter;
    private ItemTouchHelper mItemTouchHelper;
    private GridLayoutManager mLayoutManager;

    /**
     * Grid column count and item padding from ScreenUtils, set in initData before
     * setupRecyclerView reads them.
     */
    private int widthNum;
    private int padding;
    /**
     * Message codes for the handler: INITDATA loads local data and REFRESHDATA starts a network
     * refresh.
     */
    private static final int INITDATA = 295;

    private static final int REFRESHDATA = 296;


    private BroadcastReceiver receiver;

    private BroadcastReceiver doubleClickReceiver;


    /**
     * Runs on the thread that created the fragment, so the work queued from onViewCreated and
     * MyReceiver happens on the main thread.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case INITDATA:
                    initDBData();
                    break;
                case REFRESHDATA:
                    onRefresh();
                    break;
                default:
                    break;
            }
        };
    };

    // onCreateView echo that the View is CREATED, not that it is SHOWN
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Pairs with the unregister in onDestroy; without this registration onDreamInviteOKEvent
        // is never delivered.
        AppContext.bus(getActivity()).register(this);
        return inflater.inflate(R.layout.personalprocessf, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initData must set list, widthNum and padding before setupRecyclerView
        // uses them, and INITDATA is posted last so initDBData runs only after the adapter exists.
        initBR();
        initData();
        setupRecyclerView(view);
        handler.sendEmptyMessageDelayed(INITDATA, 0);
    }

    @Override
    public void onDestroy() {
        AppContext.bus(getActivity()).unregister(this);
        killBR();
        super.onDestroy();

    }

    private void setupRecyclerView(View view) {
        recyclerView = ((RecyclerView) view.findViewById(R.id.recyclerview));
        recyclerView.setPadding(padding, padding, padding, padding);
        // The grid gets widthNum columns.
        mLayoutManager = new GridLayoutManager(recyclerView.getContext(), widthNum);
        adapter = new SimpleStringRecyclerViewAdapter(DreamsF.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ((MainA) getActivity()).handleFab(dy, mLayoutManager.findLastVisibleItemPosition());
            }
        });
        recyclerView.setAdapter(adapter);
        // The callback wraps the adapter, whose ItemTouchHelperAdapter methods onItemMove and
        // onItemDismiss apply gestures to list.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Requests whatever page getPage() reports after the base refresh; toNotifyNet treats page
        // 1 as a full replace.
        putData(uid, getPage());
        // Posts a NotifyEvent on the bus as soon as the request is sent, before its response
        // arrives.
        AppContext.bus(getContext()).post(new NotifyEvent(""));
    }

    @Override
    public void loadmore() {
        super.loadmore();
        // Same request as onRefresh, using the page current after the base call; toNotifyNet
        // appends the results.
        putData(uid, getPage());
    }

    /***
     * Default Data
     */
    private void initData() {
        list = new ArrayList<DreamsResponse.Data.Dream>();
        uid = getUid();
        widthNum = ScreenUtils.getWidthNum(getActivity());
        padding = ScreenUtils.getPadding(getActivity());
    }

    /**
     * Local Data
     */
    private void initDBData() {
        // The loading state shown here is cleared by checkData once the local query result
        // arrives.
        loadingData(true);
        try {
            // While the preference flag is unset, a network refresh starts once regardless of
            // local contents, and the flag is set so later launches skip it. Failures are only
            // printed, so the local load below still runs.
            if(!SPrefsApi.isOpenV28(getActivity())){
                onRefresh();
                SPrefsApi.setOpenV28(getActivity(),true);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The stored list passes through checkData on the main thread. An empty store becomes a
        // network refresh instead of an update, and errors go to ErrorHelper.
        Observable.just(new DBDreamManager(getActivity(), getUid()).queryAll())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> checkData(data))
                .subscribe(data -> toNotify(data)
                        , e -> ErrorHelper.handle(e));
    }

    /**
     * Filter step for local data. It hides loading, turns a null or empty result into onRefresh
     * and rejects it, and otherwise marks that no more pages exist before accepting it.
     */
    private boolean checkData(List<DreamsResponse.Data.Dream> data) {
        loadingData(false);
        if (data == null || data.size() == 0) {
            onRefresh();
            return false;
        }
        setDatanomore(true);
        return true;
    }

    /**
     * Replaces list with the stored dreams and redraws the whole grid.
     */
    private void toNotify(List<DreamsResponse.Data.Dream> data) {
        list = data;
        adapter.notifyDataSetChanged();
    }


    /**
     * Handles one server page and merges it with the stored list. A null response, data or dreams
     * only hides loading. Fewer than 20 dreams ends paging; for example, 7 dreams marks no more
     * data. Any exception during the merge is printed and swallowed.
     */
    private void toNotifyNet(DreamsResponse dataResponse) {
        try {
            loadingData(false);
            if (dataResponse == null || dataResponse.data == null || dataResponse.data.dreams == null) {
                return;
            }
            if (dataResponse.data.dreams.size() < 20) {
                setDatanomore(true);
            }
            if (dataResponse.data.dreams != null) {
                // On page 1 the list is emptied and the adapter told before refilling, so the view
                // never holds positions past the new size mid-update; later pages are appended.
                if (getPage() == 1) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                list.addAll(dataResponse.data.dreams);
                //数据库
                List<DreamsResponse.Data.Dream> listDB = new DBDreamManager(getActivity(), getUid()).queryAll();
                if (listDB.size() > 0 && list.size() > 0) {
                    if (list.size() > listDB.size()) {
                        for (DreamsResponse.Data.Dream dreamNet : list) {
                            boolean has = false;
                            for (DreamsResponse.Data.Dream dreamDB : listDB) {
                                if (dreamNet.id.equals(dreamDB.id)) {
                                    has = true;
                                }
                            }
                            if (!has) {
                                listDB.add(dreamNet);
                            }
                        }
                    } else if (list.size() < listDB.size()) {
                        List<DreamsResponse.Data.Dream> needRemove = new ArrayList<DreamsResponse.Data.Dream>();
                        for (DreamsResponse.Data.Dream dream : listDB) {
                            if (!list.contains(dream)) {
                                needRemove.add(dream);
                            }
                        }
                        for (DreamsResponse.Data.Dream dream : needRemove) {
                            listDB.remove(dream);
                        }
                    }
                    for (DreamsResponse.Data.Dream dream : listDB) {
                        for (DreamsResponse.Data.Dream dreamNet : list) {
                            if (dream.id.equals(dreamNet.id)) {
                                dream.title = dreamNet.title;
                                dream.image = dreamNet.image;
                                dream.percent = dreamNet.percent;
                                break;
                            }
                        }
                    }
                    // The merged stored list now backs the adapter; when either side was empty,
                    // the network list is kept unchanged.
                    list = listDB;
                }
                // Persists the result by replacing the stored rows, so the next initDBData shows
                // it.
                savelist2db(list);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On network failure, falls back to the stored dreams. The toast shows only when the fragment
     * is attached and visible, so a background tab stays silent.
     */
    private void handleError() {
        loadingData(false);
        DBDreamManager dbManager = new DBDreamManager(getActivity(), getUid());
        list = dbManager.queryAll();
        adapter.notifyDataSetChanged();
        if (getActivity() != null && getUserVisibleHint()) {
            Toast.makeText(getActivity(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the page as a string. Success goes to toNotifyNet and any error to handleError, both
     * on the main thread.
     */
    private void putData(final String uid, final int page) {
        loadingData(true);
        RestClient.api().dreamsResponse(uid, "" + page, getUid(), getShell())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> toNotifyNet(data)
                        , e -> handleError());
    }

    /**
     * Reads the fragment's list field rather than a copy of its own, so a reassigned list is seen
     * on the next notify; the constructor argument is not kept.
     */
    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> implements ItemTouchHelperAdapter {

        public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            public final TextView textTitle;
            public final SimpleDraweeView imageDream;
            public final View mView;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                imageDream = (SimpleDraweeView) view.findViewById(R.id.img_cell_dream_img);
                textTitle = (TextView) view.findViewById(R.id.txt_cell_dream_title);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + textTitle.getText();
            }

            @Override
            public void onItemSelected() {
            }

            /**
             * When a drag ends, a full rebind refreshes the position captured by each click
             * listener, which notifyItemMoved alone leaves stale.
             */
            @Override
            public void onItemClear() {
                notifyDataSetChanged();
            }
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside list.
         */
        public DreamsResponse.Data.Dream getValueAt(int position) {
            return list.get(position);
        }

        public SimpleStringRecyclerViewAdapter(Fragment fragment) {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_grid_dream, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.textTitle.setText(StrUtils.deleteHTML(getValueAt(position).title));
            // Builds the image address through Util.imageUrl with the Dream image type and hands
            // it to the Fresco view.
            holder.imageDream.setImageURI(Uri.parse(Util.imageUrl(getValueAt(position).image, Util.ImageType.Dream)));
            holder.mView.setPadding(0, padding, 0, padding);
            // Restores full opacity on every bind, so a recycled view never keeps an alpha set
            // elsewhere.
            holder.itemView.setAlpha(1);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time; the bound check avoids an
                    // exception if the list has shrunk since.
                    if (list != null && position < list.size()) {
                        Router.toDreamSteps(getActivity(), list.get(position).id,
                                true);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onItemDismiss(int position) {
            // Removes the item only from the in-memory list; the store keeps it until the next
            // savelist2db.
            list.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Each move reported during a drag rewrites the whole store. Returning true tells
            // ItemTouchHelper the move was accepted.
            dragList(list, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            savelist2db(list);
            return true;
        }

        /**
         * Copies only title, id, image and percent into a new Dream, removes the original and
         * inserts the copy; other fields stay at their defaults. Example: [A,B,C] moved from 0 to
         * 2 becomes [B,C] after the removal, then [B,C,A] after inserting at index 2.
         */
        private void dragList(List<DreamsResponse.Data.Dream> list, int fromPosition, int toPosition) {
            DreamsResponse.Data.Dream from = new DreamsResponse.Data.Dream();
            from.title = list.get(fromPosition).title;
            from.id = list.get(fromPosition).id;
            from.image = list.get(fromPosition).image;
            from.percent = list.get(fromPosition).percent;
            list.remove(fromPosition);
            list.add(toPosition, from);
        }
    }

    /**
     * Replaces the stored rows for getUid() with list, deleting first and then adding, so the
     * stored order matches list.
     */
    private void savelist2db(List<DreamsResponse.Data.Dream> list) {
        DBDreamManager dbManager = new DBDreamManager(getActivity(),
                getUid());
        dbManager.deleteAll();
        dbManager.add(list);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }


    private void initBR() {
        // Unregisters any earlier receivers first, so a repeated call never leaves two
        // registrations.
        killBR();
        receiver = new MyReceiver();
        doubleClickReceiver = new DoubleClickReceiver();
        IntentFilter intentFilter = new IntentFilter();
        IntentFilter intentFilterDoubleClick = new IntentFilter();
        intentFilter.addAction("nian.so.android.broadcastreceiver.newdream");
        intentFilterDoubleClick.addAction("nian.so.android.broadcastreceiver.tabdoubleclick");
        getActivity().registerReceiver(receiver, intentFilter);
        getActivity().registerReceiver(doubleClickReceiver, intentFilterDoubleClick);
    }

    /**
     * The null checks avoid unregistering a receiver that was never registered, which Android
     * rejects with an exception. Clearing the fields makes a second call do nothing.
     */
    private void killBR() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        if (doubleClickReceiver != null) {
            getActivity().unregisterReceiver(doubleClickReceiver);
            doubleClickReceiver = null;
        }
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new-dream broadcast triggers a refresh 200 ms later through the handler.
            handler.sendEmptyMessageDelayed(REFRESHDATA, 200);
        }
    }

    public class DoubleClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as -1; only tab 0 scrolls the grid smoothly back to the first
            // item.
            int tabPosition = intent.getIntExtra("tabPosition", -1);
            if (tabPosition == 0) {
                mLayoutManager.smoothScrollToPosition(recyclerView,null, 0);
            }
        }
    }

    @Subscribe
    public void onDreamInviteOKEvent(DreamInviteOKEvent event){
        onRefresh();
    }

}
