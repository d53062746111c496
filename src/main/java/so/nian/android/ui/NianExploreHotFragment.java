/*
 * Shows a pull-to-refresh list of hot dreams fetched through Api.getExploreHot, and tapping a row
 * opens DreamProcessActivity with that row's id. onCreateView wires the list, adapter and swipe
 * layout, and onViewCreated starts the first load through onRefresh. The callback's onResult
 * replaces the contents of _hotList with the parsed items and notifies the adapter. Myadapter
 * reads _hotList directly, so the list and the adapter share one backing store. The static rand
 * counter numbers the parsed items and is reset in onRefresh.
 */
package so.nian.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

public class NianExploreHotFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout swipeLayout;
	private ArrayList<Hots> _hotList;
	private ListView _listHot;
	private Myadapter _adapterHot;
	private LayoutInflater _layoutInflater;
	private Transformation<Bitmap> transformationr;
	/**
	 * Static, so it is shared by every instance of this fragment; it is incremented once per
	 * parsed item to fill Hots.secondLabel.
	 */
	private static int rand = 0;
	/**
	 * Creates a new fragment on every call.
	 */
	public static NianExploreHotFragment newInstance() {
		return new NianExploreHotFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_layoutInflater = getActivity().getLayoutInflater();
		// Corners of 6 dp with a margin of 0. This is built once per view creation and passed to
		// every image load in getView.
		transformationr = new RoundedCornersTransformation(Glide
				.get(getActivity()).getBitmapPool(), Util.dip2px(getActivity(),
				6), 0);
		View view = inflater.inflate(R.layout.fragment_nian_explore_baseview,
				container, false);
		_listHot = (ListView) view.findViewById(R.id.pullableListView);
		// A fresh list on each view creation, so a recreated view stays empty until the first
		// result arrives.
		_hotList = new ArrayList<Hots>();
		_adapterHot = new Myadapter(this);
		swipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		// Four colors alternating primary and accent cycle while the refresh spinner runs.
		swipeLayout.setColorSchemeColors(
				getResources().getColor(R.color.primary),
				getResources().getColor(R.color.accent),
				getResources().getColor(R.color.primary),
				getResources().getColor(R.color.accent));

		_listHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent dpIntent = new Intent(getActivity(),
						DreamProcessActivity.class);
				// The position is used directly as an index into _hotList, which matches because
				// no header views are added to this ListView.
				dpIntent.putExtra("id", _hotList.get(position).id);
				startActivity(dpIntent);
			}
		});
		_listHot.setAdapter(_adapterHot);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first load starts as soon as the view exists, without waiting for a swipe gesture.
		onRefresh();
	}

	private void loadData() {
		Api.getExploreHot(getActivity(), new Api.Callback() {

			@Override
			public void onPreExecute() {
				// This also shows the spinner for loads started from code, not only for swipes.
				swipeLayout.setRefreshing(true);

			}

			@Override
			public void onResult(JSONObject result) {
				swipeLayout.setRefreshing(false);
				// A null result only stops the spinner and leaves the previous rows on screen.
				if (result != null) {
					// The list is cleared before parsing, so a refresh replaces the rows rather
					// than appending to them.
					_hotList.clear();

					JSONArray jsonArray;
					// A missing key throws and ends the loop, but the items added before it stay
					// and the adapter is still notified. For example, if item 2 lacks "des", items
					// 0 and 1 are shown.
					try {
						jsonArray = result.getJSONArray("items");
						for (int i = 0; i < jsonArray.length(); i++) {
							Hots bean = new Hots();
							bean.txtDream = jsonArray.getJSONObject(i)
									.getString("title");
							bean.imgHead = jsonArray.getJSONObject(i).getString(
									"img");
							bean.firstLabel = jsonArray.getJSONObject(i)
									.getString("like");
							// Pre-increment, so after a reset the first item gets "1", the second
							// "2", and so on.
							bean.secondLabel = ++rand + "";
							bean.threeLabel = jsonArray.getJSONObject(i)
									.getString("step");
							bean.uid = jsonArray.getJSONObject(i).getString(
									"uid");
							bean.id = jsonArray.getJSONObject(i).getString("id");
							bean.txtDesc = jsonArray.getJSONObject(i)
									.getString("des");
							_hotList.add(bean);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					_adapterHot.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		loadData();
		// The counter is reset after the request has been issued, and it is read later when
		// onResult parses the items.
		rand = 0;
	}

	private class Myadapter extends BaseAdapter {
		private BitmapLoaderInFragment bitmapLoader;

		public Myadapter(Fragment context) {
			bitmapLoader = new BitmapLoaderInFragment(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// With an empty list there is no row to build, so no view is returned.
			if (position < 0 || _hotList.size() <= 0) {
				return null;
			}

			// Recycled rows are reused, and a new row is inflated only when the ListView supplies
			// none.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.dream_info, null);
			}

			ImageView img_headDream = ViewHolder.get(convertView,
					R.id.img_headdream);
			TextView txt_decrip = ViewHolder.get(convertView,
					R.id.txt_description);
			TextView txt_dream = ViewHolder.get(convertView, R.id.txt_dream);
			TextView txt_update = ViewHolder.get(convertView, R.id.txt_update);
			TextView txt_firstlabel = ViewHolder.get(convertView,
					R.id.txt_label_first);
			TextView txt_threelabel = ViewHolder.get(convertView,
					R.id.txt_label_three);

			// The image URL is built by Util.imageUrl as a Dream image, with drop_80x80 shown as
			// the placeholder and the rounded-corner transformation applied.
			bitmapLoader.loadRound(Util.imageUrl(getItem(position).imgHead,
					Util.ImageType.Dream), img_headDream, R.drawable.drop_80x80,
					transformationr);

			txt_dream.getPaint().setFakeBoldText(true);
			txt_dream.setText(getItem(position).txtDream);
			// Every row shows this fixed text rather than the bean's txtUpdate.
			txt_update.setText("查看");
			txt_decrip.setText(getItem(position).txtDesc);
			txt_firstlabel.setText(getItem(position).firstLabel);
			txt_threelabel.setText(getItem(position).threeLabel);

			return convertView;
		}

		@Override
		public int getCount() {
			return _hotList == null ? 0 : _hotList.size();
		}

		@Override
		public Hots getItem(int position) {
			return _hotList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, so ids change when the list is replaced.
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

	}

	/**
	 * Holds one entry from the "items" array, with every value, including counts, kept as a
	 * string.
	 */
	private static class Hots {
		// 梦想标题
		public String txtDream;
		// 更新
		public String txtUpdate;
		// 描述
		public String txtDesc;
		/**
		 * firstLabel holds "like", secondLabel holds the rand counter, and threeLabel holds
		 * "step"; getView shows only the first and third.
		 */
		public String firstLabel;
		public String secondLabel;
		public String threeLabel;
		public String imgHead;

		public String uid;

		public String id;//梦想的id
	}
}
