/*
 * Shows a pull-to-refresh list of users returned by the blacklist API call, each row with a
 * circular avatar and a name, opening that user's profile when tapped. onViewCreated builds the
 * empty list, the swipe layout and the RecyclerView, then posts a message to the handler, which
 * starts the first load through onRefresh. putData replaces the fragment's list field after each
 * successful response and notifies the adapter. The adapter and the click listeners read that
 * field directly rather than keeping their own copy, so that swap is what changes the rows. An
 * empty or non-200 result shows the empty layout and disables swiping.
 */
package so.nian.android.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import so.nian.android.R;
import so.nian.android.component.SpacesItemDecoration;
import so.nian.android.datareponse.BlackResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.util.ErrorHelper;
import so.nian.util.HeadUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.views.fragments.BaseFragment;

public class BlackListF extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Replaced wholesale by putData rather than changed in place; the adapter's getValueAt and
     * getItemCount read this field, so it must never be null once setupRecyclerView has run.
     */
    private List<BlackResponse.User> list;

    private SimpleStringRecyclerViewAdapter adapter;
    private LinearLayoutManager mLayoutManager;
    private Transformation<Bitmap> transformationr;
    private LinearLayout emptyLayout;

    /**
     * Message code sent in onViewCreated and matched in handleMessage to trigger the first
     * refresh.
     */
    private final int INITDATA = 291;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.list, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.accent));

        emptyLayout = (LinearLayout) view.findViewById(R.id.emptylayout);
        // initData must run before setupRecyclerView, since the adapter is built over the list it
        // creates and getItemCount would otherwise read null.
        initData();
        setupRecyclerView(view);
        // Posting with zero delay defers the first load until after onViewCreated returns, so
        // putData runs only once the adapter and the empty layout exist.
        handler.sendEmptyMessageDelayed(INITDATA, 0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        // The display width is read in pixels from the default display.
        adapter = new SimpleStringRecyclerViewAdapter(BlackListF.this, list,
                ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());

        // Row spacing of 2 dp is converted to pixels for the item decoration.
        recyclerView.addItemDecoration(new SpacesItemDecoration((int) ScreenUtils.dp2px(getActivity(), 2)));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onRefresh() {
        // Reached both from a swipe gesture and from the handler's first message.
        putData();
    }


    private void initData() {
        list = new ArrayList<BlackResponse.User>();
        transformationr = new RoundedCornersTransformation(Glide.get(getActivity()).getBitmapPool(), (int) ScreenUtils.dp2px(getActivity(), 4), 0);

    }

    private void putData() {
        // The spinner is shown here because the first load comes from the handler, not from a
        // swipe gesture that would show it itself.
        swipeLayout.setRefreshing(true);
        // The current uid is passed as both of the first two arguments, followed by the shell
        // value; the result arrives in the callback below.
        RestClient.api().blackList(getUid(), getUid(), getShell(), new Callback<BlackResponse>() {
            @Override
            public void success(BlackResponse response, Response response2) {
                // The spinner stops on every success, before the status is looked at.
                if (swipeLayout != null)
                    swipeLayout.setRefreshing(false);
                // Status is compared as a string, so a null status or any code other than "200"
                // falls to the else branch. Example: "200" with two users shows both rows; "200"
                // with null or empty data shows the empty layout.
                if (response != null && "200".equals(response.status)) {
                    if (response.data != null && response.data.size() >= 1) {
                        // Swiping is turned back on here because both empty branches turn it off.
                        swipeLayout.setEnabled(true);
                        emptyLayout.setVisibility(View.GONE);
                        list = response.data;
                        adapter.notifyDataSetChanged();
                    } else {
                        // A fresh empty list rather than null keeps getItemCount at zero while the
                        // empty layout shows, and disabling the swipe layout stops further
                        // pull-to-refresh from this state.
                        list = new ArrayList<BlackResponse.User>();
                        adapter.notifyDataSetChanged();
                        emptyLayout.setVisibility(View.VISIBLE);
                        swipeLayout.setEnabled(false);
                    }
                } else {
                    list = new ArrayList<BlackResponse.User>();
                    adapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(View.VISIBLE);
                    swipeLayout.setEnabled(false);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Failure leaves the current list and the empty layout as they were; it only
                // reports the error and stops the spinner.
                ErrorHelper.handleWithMsg(retrofitError, getActivity());
                if (swipeLayout != null)
                    swipeLayout.setRefreshing(false);
            }
        });

    }


    /**
     * Keeps the adapter position fixed at bind time; the uid is looked up in the fragment's
     * current list only when the row is clicked.
     */
    class MyClickListener implements View.OnClickListener {

        private int position;


        MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            // Opens the profile screen for the uid of the user at that position.
            Router.toPersonA(getActivity(), list.get(position).uid);
        }

    }

    /**
     * Reads rows from the enclosing fragment's list field, so notifyDataSetChanged after putData
     * swaps that field is enough to refresh it.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        /**
         * Circle crop applied to each avatar.
         */
        private Transformation<Bitmap> transformationc;

        public BlackResponse.User getValueAt(int position) {
            return list.get(position);
        }

        public SimpleStringRecyclerViewAdapter(Fragment fragment, List<BlackResponse.User> items,
                                               int width) {
            transformationr = new RoundedCornersTransformation(Glide.get(fragment.getActivity()).getBitmapPool(), (int) ScreenUtils.dp2px(fragment.getActivity(), 4), 0);
            // Built from Glide's bitmap pool for the fragment's activity, so the fragment must be
            // attached when the adapter is created.
            transformationc = new CropCircleTransformation(Glide.get(fragment.getActivity()).getBitmapPool());


        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            // A new listener is made on each bind so a recycled row carries the position it now
            // shows.
            MyClickListener listener = new MyClickListener(position);
            BlackResponse.User info = getValueAt(position);
            // Passes the current user's uid and the row's uid, with a default drawable and the
            // circle transformation.
            HeadUtils.load(getActivity(), holder.head, getUid(), getValueAt(position).uid, R.drawable.nian_head_default, transformationc);

            holder.name.setText(info.name);
            holder.outLayout.setOnClickListener(listener);


        }

        @Override
        public int getItemCount() {
            // Counts the fragment's current list, which is zero while putData has stored an empty
            // one.
            return list.size();
        }


        /**
         * Caches the avatar, the name and the clickable outer layout of one row so binding does no
         * repeated lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public final ImageView head;
            public final TextView name;
            public final RelativeLayout outLayout;


            public ViewHolder(View view) {
                super(view);

                head = (ImageView) view.findViewById(R.id.head);
                name = (TextView) view.findViewById(R.id.name);
                outLayout = (RelativeLayout) view.findViewById(R.id.outlayout);

            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that constructs the fragment.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            switch (what) {
                case INITDATA:
                    // Goes through onRefresh so the first load follows the same path as a swipe.
                    BlackListF.this.onRefresh();
                    break;
                default:
                    break;
            }

        }
    };

}
