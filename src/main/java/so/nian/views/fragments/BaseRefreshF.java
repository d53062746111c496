/*
 * Holds pull-to-refresh and paging state for fragments whose layout has a SwipeRefreshLayout with
 * id swipe_container. A page counter and two flags, dataloading and datanomore, decide whether
 * another page may be requested. onRefresh resets them, and loadingData keeps the spinner and the
 * loading flag in step. While the view exists, a broadcast receiver registered on the activity
 * turns pull-to-refresh on or off from the app bar delta carried by each broadcast.
 */
package so.nian.views.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import so.nian.android.R;

public class BaseRefreshF extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    private SwipeRefreshLayout swipeLayout;
    /**
     * True between loadingData(true) and loadingData(false); while set, canLoadMore returns false.
     */
    private boolean dataloading=false;
    /**
     * Set through setDatanomore once no further pages exist; it freezes page in loadmore until
     * onRefresh clears it.
     */
    private boolean datanomore=false;
    /**
     * Pages are counted from 1, the value onRefresh restores.
     */
    private int page=1;

    private android.support.v7.widget.CardView nullParent;
    private android.widget.TextView nullText;
    private android.widget.TextView nullBtn;
    private ImageView nullImage;

    private BroadcastReceiver receiver;

    /**
     * Mirrors the last value passed to setUserVisibleHint, and is false until the first call.
     */
    private boolean isVisibleToUser;

    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    @Override
    public void onRefresh() {
        // Starts paging over, with page back at 1 and further pages allowed again.
        page=1;
        datanomore=false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain swipe_container; without it swipeLayout is null and the listener
        // call below throws.
        swipeLayout= (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        nullParent= (android.support.v7.widget.CardView) view.findViewById(R.id.null_parent);
        // The empty-state card is optional, and when present it starts hidden.
        if(nullParent!=null) {
            nullParent.setVisibility(View.GONE);
            nullText = (android.widget.TextView) nullParent.findViewById(R.id.msg);
            nullBtn = (android.widget.TextView) nullParent.findViewById(R.id.btn);
        }
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.accent));
        // A recreated view registers a new receiver; initBR unregisters the previous one first,
        // and onDestroy unregisters the last.
        initBR();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field means a later initBR does not unregister this receiver a second time.
        if(receiver!=null){
            getActivity().unregisterReceiver(receiver);
            receiver=null;
        }
    }

    public SwipeRefreshLayout getSwipeLayout() {
        return swipeLayout;
    }

    public void loadmore(){
        // Once datanomore is set, page stays where it is; e.g. page 3 with no more data remains 3.
        if(!datanomore)
            page++;
    }

    public void loadingData(boolean bo){
        // Shows or hides the refresh spinner and records the same state, so canLoadMore refuses a
        // second request while one is running.
        swipeLayout.setRefreshing(bo);
        dataloading=bo;
    }

    public class MyReceiver extends BroadcastReceiver{
        // Pull-to-refresh is enabled only while the app bar delta is zero.
        @Override
        public void onReceive(Context context, Intent intent) {
                if(intent.getIntExtra("appbardelta",0)==0)
                    swipeLayout.setEnabled(true);
                else
                    swipeLayout.setEnabled(false);
        }
    }

    private void initBR() {
        // The old receiver is unregistered before it is replaced, so a recreated view leaves one
        // registered receiver, not two.
        if(receiver!=null)
            getActivity().unregisterReceiver(receiver);
        receiver=new MyReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("nian.so.android.broadcastreceiver.mainappbardelta");
        getActivity().registerReceiver(receiver,intentFilter);
    }

    public void setSwipeLayoutEnable(boolean bo){
        swipeLayout.setEnabled(bo);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setDatanomore(boolean datanomore) {
        this.datanomore = datanomore;
    }

    public boolean isDataloading() {
        return dataloading;
    }

    public boolean isDatanomore() {
        return datanomore;
    }

    public boolean canLoadMore(){
        // Both flags must be false, so either a running load or an exhausted list stops further
        // requests.
        return !dataloading&&!datanomore;
    }
}
