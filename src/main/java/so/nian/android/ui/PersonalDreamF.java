/*
 * Shows one user's dreams as a three-column grid and fills it page by page from the dreams API.
 * The user id comes from the host activity's "uid" intent extra. Once the view exists, a handler
 * message triggers onRefresh, which calls loadData for the base class's current page. loadData
 * fetches off the main thread, and checkData drops any response whose error is not "0". toNotify
 * then clears the shared _dreamList on page 1 and appends the new page. The adapter wraps that
 * same list, so each change to it is followed by notifyDataSetChanged.
 */
package so.nian.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.DreamsResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.util.LoadMoreUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.Util;
import so.nian.views.fragments.BaseRefreshF;
import so.nian.views.listeners.UmengClickListener;

/**
 * [个人中心-任务-作品] so.nian.android.ui.PersonalDreamF
 */
public class PersonalDreamF extends BaseRefreshF {

    /**
     * Profile owner's id read from the intent; sent as the first API argument, separate from
     * getUid(), which is also sent.
     */
    private String uid;
    private GridLayoutManager mLayoutManager;
    private int padding;
    /**
     * Same instance as the adapter's mValues, so adding to or clearing this list changes what the
     * grid shows once notify is called.
     */
    private ArrayList<DreamsResponse.Data.Dream> _dreamList;
    /**
     * Message code the handler matches to start the first load; it has no other meaning.
     */
    private static final int INITDATA = 0x127;
    private SimpleStringRecyclerViewAdapter adapter;
    /**
     * Set only when the host activity is a PersonalActivity; grid cell clicks report through it.
     */
    private UmengClickListener umengClickListener;
    /**
     * Rounded-corner transformation with a 4dp radius, built from Glide's bitmap pool.
     */
    private Transformation<Bitmap> transformationr;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PersonalActivity) {
            umengClickListener = (PersonalActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read again on every view creation, so a recreated view picks up the current intent.
        uid = getActivity().getIntent().getStringExtra("uid");
        transformationr = new RoundedCornersTransformation(Glide.get(getActivity()).getBitmapPool(), (int) ScreenUtils.dp2px(getActivity(), 4), 0);
        final View view = inflater.inflate(R.layout.personalprocessf, container, false);
        padding = ScreenUtils.getPadding(getActivity());
        // A fresh list is made before setupRecyclerView, so the new adapter wraps this list and
        // not one from an earlier view.
        _dreamList = new ArrayList<>();
        setupRecyclerView((RecyclerView) view.findViewById(R.id.recyclerview));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A zero delay still posts the message, so onRefresh runs after onViewCreated returns
        // rather than inside it.
        handler.sendEmptyMessageDelayed(INITDATA, 0L);
    }

    private void setupRecyclerView(final RecyclerView recyclerView) {
        // Three items per row; findLastVisibleItemPosition below counts items, not rows.
        mLayoutManager = new GridLayoutManager(recyclerView.getContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setPadding(padding, padding, padding, padding);

        adapter = new SimpleStringRecyclerViewAdapter(this, _dreamList, ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The load-more check runs only while no request is in flight and the list is
                // scrolling down (dy > 0).
                if (!isDataloading() && dy > 0)
                    if (LoadMoreUtils.needMore(mLayoutManager.findLastVisibleItemPosition(), _dreamList.size()))
                        ;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private ArrayList<DreamsResponse.Data.Dream> mValues;
        /**
         * Separate from the fragment's padding: 18dp applied above and below each cell.
         */
        private int padding;

        public DreamsResponse.Data.Dream getValueAt(int position) {
            return mValues.get(position);
        }

        public SimpleStringRecyclerViewAdapter(Fragment fragment, ArrayList<DreamsResponse.Data.Dream> items, int width) {
            mValues = items;
            padding = (int) ScreenUtils.dp2px(fragment.getActivity(), 18);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_grid_dream, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // HTML markup is removed from the title before it is displayed.
            holder.textTitle.setText(StrUtils.deleteHTML(getValueAt(position).title));
            holder.mView.setPadding(0, padding, 0, padding);
            // The image address comes from Util.imageUrl with the Dream type and is set as a URI
            // on the ImageView.
            holder.imageDream.setImageURI(Uri.parse(Util.imageUrl(getValueAt(position).image, Util.ImageType.Dream)));

            holder.mView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    umengClickListener.onUmengClick(14);
                    // Opens the steps screen for the dream at the position captured when this cell
                    // was bound.
                    Router.toDreamSteps(getActivity(), mValues.get(position).id, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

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

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The super call runs first, so getPage() is read after the base class has handled the
        // refresh.
        loadData(getPage());
    }

    @Override
    public void loadmore() {
        super.loadmore();
        // Same order as onRefresh: the base class handles load-more first, then the page it
        // reports is fetched.
        loadData(getPage());
    }

    private boolean checkData(DreamsResponse data) {
        // Clears the loading flag before the filter decision, so both accepted and rejected
        // responses end the loading state.
        loadingData(false);
        return "0".equals(data.error);
    }

    private void toNotify(DreamsResponse data) {
        // Page 1 means a refresh, so old items are dropped before the new ones are added.
        if (getPage() == 1) {
            _dreamList.clear();
            adapter.notifyDataSetChanged();
        }
        // An empty page marks that no more data exists; addAll below then adds nothing.
        if (data.data.dreams.size() < 1) {
            setDatanomore(true);
        }
        _dreamList.addAll(data.data.dreams);
        adapter.notifyDataSetChanged();

    }

    private void loadData(int page) {
        loadingData(true);
        // The page number is sent as a string, together with the viewer's uid and shell from the
        // base class; the result is delivered on the main thread.
        RestClient.api().dreamsallResponse(uid, page + "", getUid(), getShell())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> checkData(data))
                .subscribe(data -> toNotify(data),
                        e -> handleError(e));
    }

    private void handleError(Throwable e) {
        loadingData(false);
        // Shows the toast only while the fragment is attached and visible to the user, so hidden
        // or detached pages stay silent.
        if (getActivity() != null && getUserVisibleHint())
            Toast.makeText(getActivity(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
    }

    /**
     * Created when the fragment is constructed; it receives INITDATA and runs onRefresh.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INITDATA:
                    onRefresh();
                    break;
            }

        }
    };

}
