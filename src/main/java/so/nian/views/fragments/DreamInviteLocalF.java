/*
 * Shows the users who can be invited to one dream in a paged vertical list, each row with an
 * invite toggle. onViewCreated reads the dream id, builds the list and adapter, then queues
 * onRefresh, which empties the list and fetches the current page through putData. Each response
 * passes checkData before toNotify adds it. Scrolling near the end calls loadmore while
 * canLoadMore allows it. The adapter and every ItemListener read the shared list field, and the
 * toggle changes each user's inviting flag in place before redrawing.
 */
package so.nian.views.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.DreamUsersResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.model.DreamUser;
import so.nian.util.ErrorHelper;
import so.nian.util.HeadUtils;
import so.nian.util.LoadMoreUtils;
import so.nian.util.Router;
import so.nian.views.viewholders.ViewHolderInvite;

public class DreamInviteLocalF extends BaseRefreshF {
    private ArrayList<DreamUser> list;
    private String dreamID;
    private RecyclerView recyclerView;
    private MyRecyclerViewAdapter adapter;
    private LinearLayoutManager mLayoutManager;
    private Transformation<Bitmap> transformation;

    private static final int INITDATA = 311;

    /**
     * The first load is queued half a second after the view is created instead of running inside
     * onViewCreated; handleMessage then calls onRefresh on the looper this handler was created on.
     */
    final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            switch (what) {
                case INITDATA:
                    onRefresh();
                    break;
                default:
                    break;
            }
            ;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.searchlistbgwhite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dream id comes from the host activity's intent, so every request in this fragment
        // uses the same id; a missing extra leaves it null.
        dreamID = getActivity().getIntent().getStringExtra("dreamid");
        setupRecyclerView(view);
        handler.sendEmptyMessageDelayed(INITDATA, 500);
    }

    private void setupRecyclerView(View view) {
        list = new ArrayList();
        // Avatars are cropped to circles using bitmaps from Glide's pool, and this single instance
        // is shared by every bound row.
        transformation = new CropCircleTransformation(Glide.get(getActivity()).getBitmapPool());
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
                // This is checked on every scroll callback: loadmore runs only when the base class
                // allows more loading and LoadMoreUtils judges the last visible position close
                // enough to list.size().
                if (canLoadMore()&&LoadMoreUtils.needMore(mLayoutManager.findLastVisibleItemPosition(), list.size())) {
                    loadmore();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * The item count and each row read the fragment's list field directly, so when toNotify
     * replaces that field the change shows up on the next notify.
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int color;

        public Object getValueAt(int position) {
            return list.get(position);
        }

        public MyRecyclerViewAdapter() {
            color = getResources().getColor(R.color.accent);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolderInvite(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_dreaminvite, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolderInvite hold = (ViewHolderInvite) holder;
            hold.tag.setVisibility(View.GONE);
            DreamUser item = (DreamUser) getValueAt(position);
            setTitleStyle(hold.name, item.getName());
            HeadUtils.load(getActivity(), hold.head, getUid(), item.getUid(), R.drawable.nian_head_default, transformation);
            // Inviting 0 draws the outlined invite button and 1 draws the filled invited one; any
            // other value keeps the text and style the recycled holder last had.
            if (item.getInviting() == 0) {
                hold.inviteState.setText("邀请");
                hold.inviteState.setTextColor(color);
                hold.inviteState.setBackgroundResource(R.drawable.follow_select);
            } else if (item.getInviting() == 1) {
                hold.inviteState.setText("已邀请");
                hold.inviteState.setTextColor(Color.WHITE);
                hold.inviteState.setBackgroundResource(R.drawable.follow_selected);
            }
            // The listener keeps the position from bind time, and one instance serves the row, the
            // button and the avatar, which onClick tells apart by view id.
            ItemListener listener = new ItemListener(position);
            hold.mView.setOnClickListener(listener);
            hold.inviteState.setOnClickListener(listener);
            hold.head.setOnClickListener(listener);
        }

        private void setTitleStyle(TextView tv, String title) {
            tv.setText(title);
        }


        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    class ItemListener implements View.OnClickListener {
        int position;

        public ItemListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            DreamUser item = list.get(position);
            switch (v.getId()) {
                // The avatar opens that user's profile; a click on the row view matches neither
                // case unless its id is one of these two.
                case R.id.head:
                    Router.toPersonA(getActivity(), item.getUid());
                    break;
                case R.id.invitestate:
                    if (list != null) {
                        DreamUser user = list.get(position);
                        // A 0 sets the state to 1 and redraws before the request is sent, and a
                        // failure resets it to 0 and prints the stack trace. A 1 just goes
                        // back to 0 locally with no server call.
                        if (item.getInviting() == 0) {
                            item.setInviting(1);
                            adapter.notifyDataSetChanged();
                            // The subscription is not kept, so the request can finish after the
                            // fragment is gone; the success toast checks getActivity() so nothing
                            // is shown on a detached fragment.
                            RestClient.api().dreamInvate(item.getUid(), dreamID, getUid(), getShell())
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(data -> {
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), "邀请成功", Toast.LENGTH_SHORT).show();
                                        }
                                    }, e -> {
                                        item.setInviting(0);
                                        adapter.notifyDataSetChanged();
                                        handleError(e);
                                    });
                        } else if (1 == item.getInviting()) {
                            item.setInviting(0);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    private void handleError(Throwable e) {
        e.printStackTrace();
    }


    /**
     * The loading indicator is turned off for every response, valid or not. Only responses with
     * error "0" and a non-null data list pass, so toNotify can read data.data without null checks.
     */
    private boolean checkData(DreamUsersResponse data) {
        loadingData(false);
        return data != null && "0".equals(data.error) && data.data != null;
    }

    private void toNotify(DreamUsersResponse data) {
        // A page of fewer than five users is taken as the last one: 3 results set datanomore,
        // while exactly 5 leave loading open.
        if (data.data.size() < 5) {
            setDatanomore(true);
        }
        // When the list is empty, the response's own list becomes the backing list and is not
        // copied, so the next page is appended into that object.
        if (list.size() == 0) {
            list = data.data;
        } else {
            list.addAll(data.data);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (list != null) {
            int oldSize = list.size();
            // Rows are removed from the adapter before the new page is requested, so the list
            // stays empty until the response arrives.
            list.clear();
            adapter.notifyItemRangeRemoved(0, oldSize);
        }
        putData(getPage());
    }


    @Override
    public void loadmore() {
        super.loadmore();
        putData(getPage());
    }

    private void putData(int page) {
        loadingData(true);
        // The page number is sent as a string. The request runs on a new thread, and results and
        // errors are handled on the main thread, where errors go to ErrorHelper.
        RestClient.api().dreamInvateUsers(dreamID, "" + page, getUid(), getShell())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> checkData(data))
                .subscribe(data -> toNotify(data), e -> ErrorHelper.handle(e));
    }
}
