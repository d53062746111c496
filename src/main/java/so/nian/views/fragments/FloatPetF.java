/*
 * Shows the floating-ball pets as a grid of images whose column count depends on the screen width,
 * using the presenter it borrows from the FloatPetA host in onAttach. onViewCreated prepares data,
 * grid and adapter, attaches itself to the presenter, then queues onRefresh half a second later.
 * onRefresh asks the presenter to load using a count read from SPrefsApi. The presenter answers
 * through showList or showError, and showList replaces the grid contents on the main thread.
 * onStop and onDestroyView are passed on to the presenter.
 */
package so.nian.views.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.model.FloatPet;
import so.nian.model.local.SPrefsApi;
import so.nian.mvp.presenters.FloatPetListPresenter;
import so.nian.mvp.views.FloatPetListView;
import so.nian.util.ErrorHelper;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.views.activities.FloatPetA;

public class FloatPetF extends BaseRefreshF implements FloatPetListView {
    private List<FloatPet> list;

    private MyRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private GridLayoutManager mLayoutManager;
    private Transformation<Bitmap> transformationr;
    private int widthNum;

    private static final int INITDATA = 295;
    private int padding;

    private Resources res;
    private String packageName;
    private FloatPetListPresenter floatPetListPresenter;

    /**
     * This is the same delayed first load as the invite list: INITDATA posted from onViewCreated
     * ends in onRefresh.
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

    public static FloatPetF newInstance() {
        FloatPetF fragment = new FloatPetF();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be attached to a FloatPetA; the presenter belongs
        // to that activity and is shared with it.
        floatPetListPresenter = ((FloatPetA) getActivity()).getFloatPetListPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.floatpetf, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run before setupRecyclerView, because it creates the list the adapter
        // reads and sets widthNum, which the grid needs as its span count.
        initData();
        setupRecyclerView(view);
        initPresenter();
        handler.sendEmptyMessageDelayed(INITDATA, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The presenter is notified before super.onDestroyView, while this fragment's views still
        // exist.
        floatPetListPresenter.onDestoryView();
        super.onDestroyView();
    }

    private void initPresenter() {
        floatPetListPresenter.attachView(this);
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // The span count is the widthNum from ScreenUtils.getWidthNum; the padding in initData is
        // computed for the same column count.
        mLayoutManager = new GridLayoutManager(recyclerView.getContext(), widthNum);
        adapter = new MyRecyclerViewAdapter(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The RecyclerView gets the adapter inside a ScaleInAnimationAdapter wrapper so items
        // scale in as they appear, while data changes are still announced on the inner adapter.
        recyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // This is skipped when the fragment is not attached, since the stored pet count is read
        // through the activity.
        if (getActivity() != null) {
            floatPetListPresenter.initPresenter(SPrefsApi.getFloatPetNum(getActivity()));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        floatPetListPresenter.onStop();
    }

    /**
     * 初始化data
     */
    private void initData() {
        list = new ArrayList<>();
        transformationr = new RoundedCornersTransformation(Glide.get(getActivity())
                .getBitmapPool(), (int) ScreenUtils.dp2px(getActivity(), 4), 0);
        widthNum = ScreenUtils.getWidthNum(getActivity());
        // Vertical padding centers a 72 dp image in one column's share of the screen width. With
        // 1080 px, three columns and 72 dp = 216 px, (360 - 216) / 2 = 72 px.
        padding = (int) ((ScreenUtils.getWidthPx(getActivity()) / widthNum - ScreenUtils
                .dp2px(getActivity(), 72)) / 2f);
        res = getResources();
        packageName = getActivity().getPackageName();
    }

    @Override
    public void showList(List<FloatPet> list) {
        loadingData(false);
        // A null or empty result changes nothing, so the previous pets stay on screen. Otherwise
        // toList gathers the items into a new list on a new thread and hands it to showFloatPet on
        // the main thread.
        if (list != null && list.size() != 0) {
            Observable.from(list).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .toList()
                    .subscribe(news -> showFloatPet(news), e -> ErrorHelper.handle(e));
        }
    }

    private void showFloatPet(List<FloatPet> list) {
        if (list != null) {
            // The contents are swapped inside the same list object instead of replacing the field,
            // because the adapter reads this.list.
            this.list.clear();
            adapter.notifyDataSetChanged();
            this.list.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String error) {

    }

    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

        public FloatPet getValueAt(int position) {
            return list.get(position);
        }

        public MyRecyclerViewAdapter(Fragment fragment) {
        }

        @Override
        public MyRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_grid_floatpet, parent, false);
            return new MyRecyclerViewAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyRecyclerViewAdapter.ViewHolder holder,
                                     final int position) {
            final FloatPet item = getValueAt(position);

            // Padding is set again on every bind because holders are recycled; its value comes
            // from initData.
            holder.mView.setPadding(0, padding, 0, padding);
            // The image is found by name: item.image is looked up as a drawable in this app's
            // package, and getIdentifier returns 0 when no such drawable exists.
            Glide.with(FloatPetF.this)
                    .load(res.getIdentifier(item.image, "drawable", packageName))
                    .into(holder.imgFloatPet);

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time picks the pet passed to the detail
                    // screen.
                    Router.toFloatPetDetailA(getActivity(), getValueAt(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView imgFloatPet;//悬浮球

            public ViewHolder(View view) {
                super(view);
                mView = view;

                imgFloatPet = (ImageView) view.findViewById(R.id.img_floatpet);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }
}
