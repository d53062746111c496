/*
 * Shows the newest dreams in a grid with pull-to-refresh and page-by-page loading through
 * Api.getExploreNew. The first load is posted through the handler 500 ms after the view is
 * created. onRefresh resets the cursor and replaces the list, while scrolling to the end calls
 * onLoadMore, which advances the page and appends. Each parsed item moves the lastId cursor, and
 * the dataloading flag, set in onPreExecute and cleared in onResult, stops scroll events from
 * starting more loads meanwhile. newInstance hands out one static cached instance, which onDestroy
 * clears.
 */
package so.nian.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.nian.android.R;
import so.nian.api.Api;
import so.nian.util.BitmapLoaderInFragment;
import so.nian.util.Util;
import so.nian.util.ViewHolder;

public class NianExploreNewFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private GridView _gridNews;
	private ArrayList<NewInfo> _newsList;
	private Myadapter _adapterNews;
	private SwipeRefreshLayout swipeLayout;
	private LayoutInflater _layoutInflater;
	private Transformation<Bitmap> transformation;
	private int pad;
	/**
	 * Cached instance returned by newInstance, cleared when that fragment is destroyed.
	 */
	public static NianExploreNewFragment _newFragment = null;
	/**
	 * The message code the handler uses for the delayed initial refresh.
	 */
	private static final int INITDATA = 0x126;
	/**
	 * A paging cursor sent as a string with each request; "0" means start from the newest item.
	 */
	private String lastId = "0";
	/**
	 * The page counter, which onLoadMore advances and onRefresh resets to 0.
	 */
	private int page = 0;
	/**
	 * True from onPreExecute until onResult; while it is set, onScroll starts no further load.
	 */
	private boolean dataloading = false;
	private boolean datanomore = false;

	/**
	 * Handles only INITDATA, turning the delayed message from onViewCreated into an onRefresh
	 * call.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITDATA:
				onRefresh();
				break;
			}
		};
	};

	public static NianExploreNewFragment newInstance() {
		// The instance is created lazily and reused until onDestroy clears it.
		if (_newFragment == null) {
			_newFragment = new NianExploreNewFragment();
		}
		return _newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_layoutInflater = getActivity().getLayoutInflater();
		pad = Util.dip2px(getActivity(), 16);
		transformation = new RoundedCornersTransformation(Glide
				.get(getActivity()).getBitmapPool(), Util.dip2px(getActivity(),
				6), 0);
		View view = inflater.inflate(R.layout.fragment_nian_explore_new,
				container, false);
		swipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeColors(getResources().getColor(
				R.color.primary), getResources().getColor(R.color.accent),
				getResources().getColor(R.color.primary), getResources()
						.getColor(R.color.accent));

		_gridNews = (GridView) view.findViewById(R.id.grid_nian_explore_new);
		_newsList = new ArrayList<NewInfo>();
		_adapterNews = new Myadapter(this);
		_gridNews.setAdapter(_adapterNews);
		_gridNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent dpIntent = new Intent(getActivity(),
						DreamProcessActivity.class);
				dpIntent.putExtra("id", _newsList.get(position).id);

				startActivity(dpIntent);
			}
		});

		_gridNews.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (dataloading) {
					return;
				}
				// A load-more starts only when the last item is visible and the grid is not at the
				// top. For example, with 20 items, firstVisibleItem 14 and 6 visible, 14+6==20
				// triggers it; a grid that fits on one screen has firstVisibleItem 0 and never
				// pages.
				if (firstVisibleItem != 0
						&& (firstVisibleItem + visibleItemCount == totalItemCount)) {

					onLoadMore();
				}
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Delays the first refresh by 500 ms instead of calling onRefresh directly.
		handler.sendEmptyMessageDelayed(INITDATA, 500);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the cache only if it still points to this fragment, so a newer cached instance is
		// kept.
		if (_newFragment == this) {
			_newFragment = null;
		}
	}

	/**
	 * The page parameter hides the field, so the request sends this argument while lastId comes
	 * from the field.
	 */
	private void loadData(int page, final boolean state) {
		Api.getExploreNew(getActivity(), "" + lastId, "" + page,
				new Api.Callback() {

					@Override
					public void onPreExecute() {
						swipeLayout.setRefreshing(true);
						dataloading = true;
					}

					@Override
					public void onResult(JSONObject result) {
						swipeLayout.setRefreshing(false);
						dataloading = false;
						if (result != null) {
							// state true (refresh) replaces the rows, and false (load more)
							// appends to them.
							if (state) {
								_newsList.clear();
							}

							JSONArray jsonArray;
							// A parse error is ignored, so the items read before it are kept and
							// still shown.
							try {
								jsonArray = result.getJSONArray("items");
								for (int i = 0; i < jsonArray.length(); i++) {
									final NewInfo bean = new NewInfo();
									bean.title = jsonArray.getJSONObject(i)
											.getString("title");
									bean.img = jsonArray.getJSONObject(i)
											.getString("img");
									bean.id = jsonArray.getJSONObject(i)
											.getString("id");
									// Each item's sid overwrites lastId rather than bean.sid, so
									// after the loop lastId holds the sid of the last item added,
									// which the next request sends as its cursor.
									lastId = jsonArray.getJSONObject(i)
											.getString("sid");
									_newsList.add(bean);
								}
							} catch (JSONException e) {
							}
							_adapterNews.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// The request takes the lastId and page values that are current at this call, so both
		// are reset first.
		lastId = "0";
		page = 0;
		// Passing true makes onResult clear the old rows before adding the first page.
		loadData(0, true);
	}

	private void onLoadMore() {
		// Pre-increment, so the first load-more after a refresh requests page 1.
		loadData(++page, false);
	}

	private static final class NewInfo {
		public String title;
		public String img;
		public String id;
		public String sid;
	}

	private class Myadapter extends BaseAdapter {
		private BitmapLoaderInFragment bitmapLoader;

		public Myadapter(Fragment context) {
			bitmapLoader = new BitmapLoaderInFragment(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// With an empty list there is no cell to build, so no view is returned.
			if (position < 0 || _newsList.size() <= 0) {
				return null;
			}

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.cell_grid_explore_new, null);
			}

			TextView textTitle = ViewHolder.get(convertView,
					R.id.txt_cell_explore_new_title);
			ImageView imgHead = ViewHolder.get(convertView,
					R.id.img_cell_explore_new_headview);

			NewInfo info = getItem(position);

			if (info.title == null || info.title.length() == 0
					|| textTitle == null) {
				textTitle.setText("");
			} else {
				textTitle.setText(info.title);
			}
			// The image is loaded as a Dream image with drop_80x80 as the placeholder and rounded
			// corners of 6 dp.
			bitmapLoader.loadRound(Util.imageUrl(getItem(position).img,
					Util.ImageType.Dream), imgHead, R.drawable.drop_80x80,
					transformation);
			return convertView;
		}

		@Override
		public int getCount() {
			return _newsList == null ? 0 : _newsList.size();
		}

		@Override
		public NewInfo getItem(int position) {
			return _newsList.get(position);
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
}
