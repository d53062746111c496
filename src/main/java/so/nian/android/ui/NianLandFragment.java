/*
 * Shows a paged list of forum topics, fetched by Api.getBBS, in a swipe-to-refresh ListView and
 * opens TopicActivity with the tapped topic's id. Swiping down reloads page 0 and replaces the
 * list, while scrolling to the bottom asks for the next page and appends it. The fields page,
 * dataloading and the shared _landList tie the scroll listener, the refresh listener and the
 * request callback together: dataloading blocks new page requests while one is running, and a
 * failed page request rolls page back so that page is asked for again.
 */
package so.nian.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.nian.android.R;
import so.nian.api.Api;
import so.nian.util.ViewHolder;

public class NianLandFragment extends TabFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing data for Myadapter; cleared by a refresh result, appended to by a load-more result,
     * after which the adapter is notified.
     */
    private ArrayList<Posts> _landList;

    private ListView _listLand;

    private Myadapter _adapterLand;
    /**
     * Per instance, so each fragment keeps its own page counter; onRefresh resets it to 0.
     */
    private int page = 0;

    /**
     * True from onPreExecute until onResult, so onScroll does not start another page request while
     * one is pending.
     */
    private boolean dataloading = false;
    /**
     * Set once a response holds fewer than 25 items.
     */
    private boolean datanomore = false;

    private SwipeRefreshLayout swipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false, so the returned view is the layout's own
        // root, which the fragment manager adds to the container.
        View view = inflater.inflate(R.layout.fragment_nian_land, container, false);
        _listLand = (ListView) view.findViewById(R.id.pullableListView);
        _landList = new ArrayList<>();
        _adapterLand = new Myadapter();
        _listLand.setAdapter(_adapterLand);
        _listLand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TopicActivity.class);
                // The position maps one to one onto _landList, since the adapter returns its rows
                // in list order.
                intent.putExtra("id", _landList.get(position).id);
                startActivity(intent);
            }
        });
        _listLand.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem != 0 keeps a list that is still at its top, such as a short one
                // that fits on screen, from triggering loads. The inner check fires once the last
                // row is visible, e.g. first 15 + visible 5 == total 20.
                if (!dataloading && firstVisibleItem != 0) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        onLoadMore();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler.sendEmptyMessageDelayed(INITDATA, 500);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        // The four colors cycle in the refresh spinner, alternating primary and accent.
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary), getResources().getColor(R.color.accent),
                getResources().getColor(R.color.primary), getResources().getColor(R.color.accent));
    }

    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INITDATA:
                    break;
            }
        }
    };

    private static final int INITDATA = 304;

    /**
     * page is sent to the server as a string. state true marks a refresh whose result replaces the
     * list, and false marks a load-more whose result is appended. Both paths turn the spinner on
     * in onPreExecute and off in onResult.
     */
    private void loadData(int page, final boolean state) {
        Api.getBBS(getActivity(), page + "", new Api.Callback() {
            @Override
            public void onPreExecute() {
                swipeLayout.setRefreshing(true);
                dataloading = true;
            }

            @Override
            public void onResult(JSONObject result) {
                swipeLayout.setRefreshing(false);
                dataloading = false;
                // A failed load-more undoes the ++page from onLoadMore, but only if nothing
                // changed page in the meantime. For example, a failed request for page 3 sets page
                // back to 2, so the next scroll asks for 3 again.
                if (result == null && !state && NianLandFragment.this.page == page) {
                    NianLandFragment.this.page--;
                }
                if (result != null) {
                    // Clearing happens only after a non-null result, so a failed refresh keeps the
                    // old rows on screen.
                    if (state) {
                        _landList.clear();
                    }
                    try {
                        JSONArray jsonArray = result.getJSONArray("items");
                        // A page with 24 items or fewer counts as the last one.
                        if (jsonArray.length() <= 24 && jsonArray.length() < 25) {
                            datanomore = true;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Posts bean = new Posts();
                            // getString throws JSONException on a missing key, which ends the
                            // loop; rows added before it stay and are still shown.
                            bean.posts = jsonArray.getJSONObject(i).getString("title");
                            bean.response = jsonArray.getJSONObject(i).getString("reply");
                            bean.time = jsonArray.getJSONObject(i).getString("lastdate");
                            bean.id = jsonArray.getJSONObject(i).getString("id");
                            _landList.add(bean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    _adapterLand.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // page is reset after the request is issued, but loadData already received 0 as its own
        // argument, so the order does not change which page is fetched.
        loadData(0, true);
        page = 0;
    }

    private void onLoadMore() {
        // Pre-increment, so the first load-more after a refresh asks for page 1.
        loadData(++page, false);
    }

    private class Myadapter extends BaseAdapter {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Returns null for an empty list; getCount is then 0, so ListView asks for no rows.
            if (position >= 0 && _landList.size() > 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cell_list_land, null);
                }
                TextView textPosts = (TextView) ViewHolder.get(convertView, R.id.textView_post);
                TextView textResponse = (TextView) ViewHolder.get(convertView, R.id.textView_response);
                TextView textTime = (TextView) ViewHolder.get(convertView, R.id.textView_time);
                final CardView view = (CardView) ViewHolder.get(convertView, R.id.cardview_parent);
                Posts info = getItem(position);
                textPosts.setText(info.posts);
                textResponse.setText(info.response);
                textTime.setText(info.time);
                // Tapping the card opens the same topic as the list's item click listener, using
                // the position captured for this binding.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), TopicActivity.class);
                        intent.putExtra("id", _landList.get(position).id);
                        startActivity(intent);
                    }
                });
                return convertView;
            }
            return null;
        }

        @Override
        public int getCount() {
            return _landList == null ? 0 : _landList.size();
        }

        @Override
        public Posts getItem(int position) {
            return _landList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Row model holding the title, reply, lastdate and id strings exactly as received in the JSON.
     */
    private static class Posts {
        public String posts;
        public String response;
        public String time;
        public String id;
    }
}
