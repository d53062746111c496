/*
 * Shows the user's dreams from Api.getNian in a three-column RecyclerView grid, with
 * pull-to-refresh and an empty-state layout. onCreateView sets up the swipe layout, the empty
 * layout and the backing _dreamList. loadData replaces the list contents and shows or hides the
 * empty layout. setupRecyclerView gives the adapter that same list object, so a refresh reaches
 * the grid through notifyDataSetChanged. The adapter loads each image with rounded corners and
 * opens DreamProcessActivity with the item id on tap.
 */
package so.nian.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.nian.android.R;
import so.nian.api.Api;
import so.nian.util.BitmapLoaderInFragment;
import so.nian.util.Util;

public class NianHomeFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout swipeLayout;
	private ArrayList<DreamInfo> _dreamList;
	private SimpleStringRecyclerViewAdapter adapter;
	private int pad;
	private Transformation<Bitmap> transformation;
	private LinearLayout emptylayout;
	private static final int INITDATA = 0x125;

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITDATA:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nian_home, container,
				false);
		pad = Util.dip2px(getActivity(), 16);
		transformation = new RoundedCornersTransformation(Glide
				.get(getActivity()).getBitmapPool(), Util.dip2px(getActivity(),
				6), 0);
		swipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeColors(getResources().getColor(
				R.color.primary), getResources().getColor(R.color.accent),
				getResources().getColor(R.color.primary), getResources()
						.getColor(R.color.accent));
		emptylayout = (LinearLayout) view.findViewById(R.id.emptylayout);
		// The adapter built in setupRecyclerView keeps this exact list reference, so the list must
		// exist before that method runs.
		_dreamList = new ArrayList<DreamInfo>();
		return view;
	}

	private void setupRecyclerView(RecyclerView recyclerView) {
		// Three columns per row.
		RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(
				recyclerView.getContext(), 3);
		recyclerView.setLayoutManager(mLayoutManager);
		// Passes the display width in pixels, which the adapter stores as screenWidth.
		adapter = new SimpleStringRecyclerViewAdapter(this, _dreamList,
				((WindowManager) getActivity().getSystemService(
						Context.WINDOW_SERVICE)).getDefaultDisplay()
						.getWidth());
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void loadData() {
		Api.getNian(getActivity(), new Api.Callback() {

			@Override
			public void onPreExecute() {
				// This also shows the spinner for loads started from code, not only for swipes.
				swipeLayout.setRefreshing(true);

			}

			@Override
			public void onResult(JSONObject result) {
				swipeLayout.setRefreshing(false);
				// A null result only stops the spinner, keeping the current rows and leaving the
				// empty layout as it was.
				if (result != null) {
					// The list is cleared before parsing, so a refresh replaces the dreams rather
					// than appending to them.
					_dreamList.clear();

					JSONArray jsonArray;
					try {
						jsonArray = result.getJSONArray("items");
						for (int i = 0; i < jsonArray.length(); i++) {
							DreamInfo bean = new DreamInfo();
							bean.title = jsonArray.getJSONObject(i).getString(
									"title");
							bean.image = jsonArray.getJSONObject(i).getString(
									"img");
							bean.id = jsonArray.getJSONObject(i).getString("id");
							_dreamList.add(bean);
						}
					} catch (JSONException e) {
					}
					// The adapter is null until setupRecyclerView runs, and the list is still
					// filled, so an adapter built later shows the data.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (emptylayout != null) {
						// The empty layout shows when nothing was parsed, including when the first
						// item already failed.
						if (_dreamList.size() == 0) {
							emptylayout.setVisibility(View.VISIBLE);
						} else {
							emptylayout.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	private static final class DreamInfo {
		public String title;
		public String image;
		public String id;
	}

	public static class SimpleStringRecyclerViewAdapter
			extends
			RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {
		/**
		 * This is the fragment's own _dreamList rather than a copy, so changes made by loadData
		 * show up here after a notify.
		 */
		private ArrayList<DreamInfo> mValues;
		private BitmapLoaderInFragment bitmapLoader;
		private Transformation<Bitmap> transformationr;
		private Transformation<Bitmap> transformationc;
		private int padding;
		private int screenWidth;

		public DreamInfo getValueAt(int position) {
			return mValues.get(position);
		}

		public SimpleStringRecyclerViewAdapter(Fragment fragment,
				ArrayList<DreamInfo> items, int width) {
			bitmapLoader = new BitmapLoaderInFragment(fragment);
			mValues = items;
			screenWidth = width;
			// A padding of 18 dp, derived from the fragment's activity.
			padding = Util.dip2px(fragment.getActivity(), 18);
			transformationr = new RoundedCornersTransformation(Glide.get(
					fragment.getActivity()).getBitmapPool(), Util.dip2px(
					fragment.getActivity(), 6), 0);
			transformationc = new CropCircleTransformation(Glide.get(
					fragment.getActivity()).getBitmapPool());
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.cell_grid_dream, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
			holder.textTitle.setText(getValueAt(position).title);
			bitmapLoader.loadRound(Util.imageUrl(getValueAt(position).image,
					Util.ImageType.Dream), holder.imageDream,
					R.drawable.drop_80x80, transformationr);
			// A new listener is set on each bind. It reads mValues at the bound position when
			// tapped, so it relies on notifyDataSetChanged rebinding rows after the list changes.
			holder.mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = v.getContext();
					Intent dpIntent = new Intent(context,
							DreamProcessActivity.class);
					dpIntent.putExtra("id", mValues.get(position).id);
					context.startActivity(dpIntent);
				}
			});
		}

		@Override
		public int getItemCount() {
			// This has no null check, so mValues must be non-null, as the fragment's list always
			// is here.
			return mValues.size();
		}

		public static class ViewHolder extends RecyclerView.ViewHolder {
			public final View mView;
			public final ImageView imageDream;
			public final TextView textTitle;

			public ViewHolder(View view) {
				super(view);
				mView = view;
				imageDream = (ImageView) view
						.findViewById(R.id.img_cell_dream_img);
				textTitle = (TextView) view
						.findViewById(R.id.txt_cell_dream_title);
			}

			@Override
			public String toString() {
				// Appends the bound title to the default text, to help identify the holder when it
				// is logged.
				return super.toString() + " '" + textTitle.getText();
			}
		}
	}

}
