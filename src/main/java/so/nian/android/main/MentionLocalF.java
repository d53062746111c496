/*
 * Shows the users the current user watches as a paged list of names with circular avatars, and
 * passes the tapped user's uid and name to the host activity through onUserSelected. Once the view
 * exists, a delayed handler message calls onRefresh, which empties the list and requests a page.
 * Scrolling near the end requests further pages through loadmore. Both paths go through putData,
 * and toNotify adds each accepted response to the shared list field that the adapter reads. The
 * page number, the loading flag and the no-more flag come from the base class.
 */
package so.nian.android.main;

import android.content.Context;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.UserWatchResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.util.ErrorHelper;
import so.nian.util.HeadUtils;
import so.nian.util.LoadMoreUtils;
import so.nian.views.fragments.BaseRefreshF;

/**
 * Lists the users the current user watches so that one can be picked for a mention.
 */
public class MentionLocalF extends BaseRefreshF {
    /**
     * Message code for the delayed first load; handleMessage maps it to onRefresh.
     */
    private static final int INITDATA = 311;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyRecyclerViewAdapter adapter;

    /**
     * Backing list for the adapter and click listeners. toNotify may swap in the response's own
     * list, and the adapter reads this field on each call, so it sees the new list.
     */
    private ArrayList<UserWatchResponse.Data.User> list;

    private onUserSelected userSelected;
    /**
     * Circle crop built once from Glide's bitmap pool and shared by every avatar load.
     */
    private Transformation<Bitmap> transformation;

    /**
     * The handler is bound to the thread that builds the fragment and is used only to post the
     * first refresh.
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

    @Override
    public void onAttach( Context c) {
        super.onAttach(c);
        try {
            // The host context is cast to MentionA and kept as the selection callback; a context
            // of another type fails attachment with a ClassCastException carrying a readable
            // message.
            userSelected = (MentionA) c;
        } catch (ClassCastException e) {
            throw new ClassCastException(c.toString() + " must implement onUserSelected");
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.searchlistbgwhite, container, false);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(view);
        // The first load runs 500 ms later on the handler's thread instead of directly here.
        handler.sendEmptyMessageDelayed(INITDATA, 500);
    }

    private void setupRecyclerView( View view) {
        // The list is created before the adapter, so the adapter has a list to count from the
        // start.
        list = new ArrayList<>();
        transformation = new CropCircleTransformation(Glide.get(getActivity()).getBitmapPool());
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        adapter = new MyRecyclerViewAdapter();
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Further pages are requested only when the base class allows it and LoadMoreUtils
                // judges the last visible position close enough to the list size.
                if (canLoadMore()) {
                    if (LoadMoreUtils.needMore(mLayoutManager.findLastVisibleItemPosition(), list.size())) {
                        loadmore();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private boolean checkData(UserWatchResponse data) {
        // Clears the loading flag on every response, then passes only those with error "0" and a
        // data section. Rejected responses end the stream without updating the list or showing an
        // error.
        loadingData(false);
        if (data != null && "0".equals(data.error) && data.data != null) {
            return true;
        }
        return false;
    }

    private void toNotify(UserWatchResponse data) {
        // A page of fewer than five users is taken as the last one. For example, 3 users returned
        // marks the end, while 5 does not.
        if (data.data.users.size() < 5) {
            setDatanomore(true);
        }
        // When the list is empty, the response's list becomes the backing list instead of being
        // copied; later pages are appended to it.
        if (list.size() == 0) {
            list = data.data.users;
        } else {
            list.addAll(data.data.users);
        }
        adapter.notifyDataSetChanged();
    }

    public void onRefresh() {
        super.onRefresh();
        // Rows are cleared and reported as removed before the request, so the view empties at
        // once. The null check covers a refresh before setupRecyclerView has run.
        if (list != null) {
            int count = list.size();
            list.clear();
            adapter.notifyItemRangeRemoved(0, count);
        }
        // Uses the page number the base class holds after super.onRefresh.
        putData(getPage());
    }

    public void loadmore() {
        super.loadmore();
        putData(getPage());

    }

    private void putData(int page) {
        loadingData(true);
        // The request runs on a new thread and its result is observed on the main thread, so
        // checkData and toNotify can touch views and the adapter. The current uid is passed twice,
        // with the page as a string and the shell value.
        RestClient
                .api()
                .userWatch(getUid(), page + "", getUid(), getShell())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> checkData(data))
                .subscribe(data -> toNotify(data),
                        e -> {
                            // On failure the loading flag is cleared here as well, because
                            // checkData is not reached, and ErrorHelper shows the error.
                            loadingData(false);
                            ErrorHelper.handleWithMsg(e, getActivity());
                        });
    }

    /**
     * Holds the adapter position from bind time and looks the user up in the current list when
     * clicked.
     */
    class ItemListener implements View.OnClickListener {
        int position;

        public ItemListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick( View v) {
            UserWatchResponse.Data.User item = list.get(position);
            userSelected.onSelected(item.uid, item.user);
        }

    }

    public class MyRecyclerViewAdapter extends
            RecyclerView.Adapter<RecyclerView.ViewHolder> {


        public Object getValueAt(int position) {
            return list.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            return new ViewHolderItem(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.list_item_mention,
                    parent, false));
        }

        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder,
                                      int position) {
            ViewHolderItem hold = (ViewHolderItem) holder;
            // The tag view of the mention row is always hidden.
            hold.tag.setVisibility(View.GONE);
            UserWatchResponse.Data.User item = (UserWatchResponse.Data.User) getValueAt(position);
            setTitleStyle(hold.name, item.user);
            // Avatar loaded by uid, with the default head drawable and the shared circle crop.
            HeadUtils.load(getActivity(), hold.head, getUid(), item.uid, R.drawable.nian_head_default, transformation);
            // A fresh listener is set on every bind, so a recycled row's click follows the
            // position it now shows.
            ItemListener listener = new ItemListener(position);
            ((ViewHolderItem) holder).mView.setOnClickListener(listener);
        }

        private void setTitleStyle( TextView tv,  String title) {
            tv.setText(title);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolderItem extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView name;
            public final TextView tag;
            public final ImageView head;


            public ViewHolderItem( View view) {
                super(view);
                mView = view;
                name = (TextView) view.findViewById(R.id.name);
                tag = (TextView) view.findViewById(R.id.tag);
                head = (ImageView) view.findViewById(R.id.head);
            }

        }
    }

    public interface onUserSelected {
        void onSelected(String uid, String user);
    }

}
