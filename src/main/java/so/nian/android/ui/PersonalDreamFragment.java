/*
 * Shows a user's dreams in a pull-to-refresh grid. Pulling the header reloads page 0 and replaces
 * the list; pulling the footer fetches the next page and appends it. The uid comes from the
 * hosting activity's intent and is sent to Api.getUserDream with the page number. The callback
 * fills the shared _dreamList, notifies the adapter and ends whichever refresh was running. Images
 * load asynchronously, and the position stored in each view holder is used to drop results for
 * reused cells.
 */
package so.nian.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.vizee.lib.PullToRefresh;

import so.nian.inject.application.AppContext;
import so.nian.android.R;
import so.nian.android.adapter.DataAdapter;
import so.nian.android.component.NavigationBar;
import so.nian.android.component.PullableGridView;
import so.nian.android.drawable.RoundImageDrawable;
import so.nian.api.Api;
import so.nian.img.ImageLoader;
import so.nian.util.Util;

public class PersonalDreamFragment extends Fragment {
	private NavigationBar _navigationBar;
	private LayoutInflater _layoutInflater;
	private PullableGridView _pullableGridView;
	private GridView _gridDream;
	private DataAdapter<DreamInfo> _adapterDream;
	private ArrayList<DreamInfo> _dreamList;
	private int pad;

	private static final class DreamInfo {
		public String title;
		public String image;
		public String id;
	}

	private static final class ViewHolder {
		public TextView textTitle;
		public ImageView imageDream;
		/**
		 * This is the position the cell was last bound to; ImageLoadListener compares it to
		 * discard stale images.
		 */
		public int position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		_layoutInflater = (LayoutInflater) getActivity()
				.getLayoutInflater();

		pad = Util.dip2px(getActivity(), 16F);

		uid = getActivity().getIntent().getStringExtra("uid");
		
		View view = inflater.inflate(R.layout.fragment_nian_home, container,
				false);

		_pullableGridView = (PullableGridView) view
				.findViewById(R.id.grid_nian_home_dream);
		_pullableGridView.setHeaderEnable(true);
		_pullableGridView.setFooterEnable(true);

		_pullableGridView.setOnPullListener(new PullToRefresh.OnPullListener() {

			@Override
			public void onHeaderRefresh() {
				onRefresh();
			}

			@Override
			public void onFooterRefresh() {
				onLoadMore();
			}

		});

		// Requests an initial header refresh; the listener registered above routes header
		// refreshes to onRefresh.
		_pullableGridView.headerBeginRefresh();

		_gridDream = (GridView) _pullableGridView.getContent(); // 获得PullableGridView内部GridView

		_gridDream.setVerticalScrollBarEnabled(false);

		_dreamList = new ArrayList<DreamInfo>();
		

		_adapterDream = new DataAdapter<DreamInfo>(_dreamList) {

			@Override
			protected View onCreateView() {

				View view = _layoutInflater.inflate(R.layout.cell_grid_dream,
						null);

				ViewHolder viewHolder = new ViewHolder();
				viewHolder.imageDream = (ImageView) view
						.findViewById(R.id.img_cell_dream_img);
				viewHolder.textTitle = (TextView) view
						.findViewById(R.id.txt_cell_dream_title);

				view.setTag(viewHolder);

				return view;

			}

			@Override
			protected void onBindData(View view, int position) {
				// Padding is reset and reapplied on every bind because cells are reused at other
				// positions.
				setItemPadding(_gridDream, view, position, pad); // 加padding

				ViewHolder holder = (ViewHolder) view.getTag();
				holder.position = position;
				ImageLoadListener loadListener = new ImageLoadListener(holder,
						position);
				DreamInfo dreamInfo = (DreamInfo) getItem(position);

				holder.textTitle.setText(dreamInfo.title);
				// Without an image name, the cell is cleared with resource 0, so a reused cell
				// keeps no earlier picture.
				if (!TextUtils.isEmpty(dreamInfo.image)) {
					AppContext.getImageLoader().load(
							Util.imageUrl(dreamInfo.image,
									Util.ImageType.Dream), loadListener);
				} else {
					holder.imageDream.setImageResource(0);
				}

			}

			// Adds bottom padding only to the cells of the last row. With 7 items in 3 columns, d
			// is 1 and only position 6 is padded; with 6 items, d is 0 and positions 3, 4 and 5
			// are padded.
			private void setItemPadding(GridView gv, View view, int position,
					int pad) {
				view.setPadding(0, 0, 0, 0);

				int count = gv.getCount();
				int num = gv.getNumColumns();
				int d = count % num;

				if (d != 0) {
					for (int i = 0; i < d; ++i) {
						if (position == count - i - 1) {
							view.setPadding(0, 0, 0, pad);
						}
					}
				} else {
					for (int i = 0; i < num; ++i) {
						if (position == count - i - 1) {
							view.setPadding(0, 0, 0, pad);
						}
					}
				}
			}

			class ImageLoadListener implements ImageLoader.Observer {
				int position;
				ViewHolder holder;

				public ImageLoadListener(ViewHolder holder, int position) {
					this.holder = holder;
					this.position = position;
				}

				@Override
				public void onResult(String url, Bitmap image) {
					// Applies the bitmap only if the holder still shows this position, the
					// position is still inside the list, and the URL matches the current item's
					// image URL. A late result for a reused or reloaded cell is dropped, and a
					// null bitmap leaves the cell unchanged.
					if (_dreamList != null
							&& _dreamList.size() != 0
							&& holder.position == position
							&& position < _dreamList.size()
							&& url.equals(Util.imageUrl(
									_dreamList.get(position).image,
									Util.ImageType.Dream))) {
						if (image != null) {
							holder.imageDream
									.setImageDrawable(new RoundImageDrawable(
											image));
						}
					}
				}

				@Override
				public void onProgress(String url, int persent) {

				}

			}

		};

		_gridDream.setAdapter(_adapterDream);
		_gridDream.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到梦历程
				Intent dpIntent = new Intent(getActivity(),
						DreamProcessActivity.class);
				// The click position indexes _dreamList directly, matching the adapter's item
				// order.
				dpIntent.putExtra("id", _dreamList.get(position).id);
				startActivity(dpIntent);
			}
		});

		return view;
	}

	/**
	 * Kept per instance, so each fragment counts its own pages.
	 */
	private int page;
	private String uid;

	/**
	 * When state is true, the call is a refresh: the list is cleared only once a non-null response
	 * arrives, so a failed reload keeps the old items. Items are added one at a time, so a
	 * JSONException stops parsing at the first entry that fails but keeps those already added, and
	 * the adapter is still notified.
	 */
	private void loadData(int page, final boolean state) {
		Api.getUserDream(page + "", uid, new Api.Callback() {

			@Override
			public void onResult(JSONObject object) {
				if (object != null) {
					if (state) {
						_dreamList.clear();
					}
					try {
						JSONArray jsonArray = object.getJSONArray("items");

						for (int i = 0; i < jsonArray.length(); ++i) {
							DreamInfo bean = new DreamInfo();
							bean.title = jsonArray.getJSONObject(i).getString(
									"title");
							bean.image = jsonArray.getJSONObject(i).getString(
									"img");
							bean.id = jsonArray.getJSONObject(i).getString(
									"id");
							_dreamList.add(bean);
						}
					} catch (JSONException e) {
					}
					_adapterDream.notifyDataSetChanged();
				}
				// The refresh is ended even when the response is null.
				if (state) {
					_pullableGridView.headerEndRefresh();
				} else {
					_pullableGridView.footerEndRefresh();
				}
			}

		});
	}

	/**
	 * loadData uses only its argument, so resetting page after the call still takes effect for the
	 * next onLoadMore, which then requests page 1.
	 */
	private void onRefresh() {
		loadData(0, true);
		page = 0;
	}

	private void onLoadMore() {
		// Advances page by one before requesting it, so after a refresh successive loads ask for
		// pages 1, 2, 3 and so on.
		page = ++page;
		loadData(page, false);
	}

}
