/*
 * Loads the current user's dreams from the server and lets the user pick one; the pick goes to the
 * hosting activity through DreamChoose, and then the dialog closes. The host must implement
 * DreamChoose, because onAttach casts the activity to it. The type set by newInstance changes only
 * the title and whether the msg text is shown. The request starts in onViewCreated, and its
 * subscription is cancelled in onDestroyView so that no result reaches a destroyed view.
 */
package so.nian.android.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.DreamsStepsResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.model.local.SPrefsApi;
import so.nian.util.BitmapLoader;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.Util;
import so.nian.util.ViewHolder;

/**
 * 选择梦想
 */
public class DreamChooseDialogF extends DialogFragment {
	private static final String KEY_TYPE = "type";

	private DreamChoose dreamChoose;

	public static final int KEY_TYPE_POPDREAM = 1;//推广记本时需要
	public static final int KEY_TYPE_PICKDREAM = 2;

	/**
	 * The type is kept in the arguments Bundle, and getType reads it back, giving 0 when the key
	 * is absent.
	 */
	public static DreamChooseDialogF newInstance(final int type) {
		Bundle args = new Bundle();
		args.putInt(KEY_TYPE, type);
		DreamChooseDialogF fragment = new DreamChooseDialogF();
		fragment.setArguments(args);
		return fragment;
	}

	private int getType() {
		return getArguments().getInt(KEY_TYPE);
	}

	public interface DreamChoose {
		void onDreamChoose(DreamsStepsResponse.Dream data);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement DreamChoose.
		dreamChoose = (DreamChoose) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Requested in onCreateView because a window feature has to be set before the dialog's
		// content is shown.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_dreamlist, null);
		return view;
	}

	private ListView dreamlist;

	private List<DreamsStepsResponse.Dream> list;

	private TextView title, msg;

	private ProgressBar pb;

	private Subscription subscription;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Starts empty, so the list has no rows until toNotifyDreamlist replaces it with server
		// data.
		list = new ArrayList<DreamsStepsResponse.Dream>();
		dreamlist = (ListView) view.findViewById(R.id.dreamlist);
		title = (TextView) view.findViewById(R.id.diaglogtitle);
		msg = (TextView) view.findViewById(R.id.msg);
		pb = (ProgressBar) view.findViewById(R.id.pb);
		// Any other type value keeps the layout's default title and message.
		switch (getType()) {
			case KEY_TYPE_PICKDREAM:
				title.setText("记本");
				msg.setVisibility(View.GONE);
				break;
			case KEY_TYPE_POPDREAM:
				title.setText("推广记本");
				break;
		}

		Button cancel = (Button) view.findViewById(R.id.cancel);

		cancel.setOnClickListener(v->{
			getDialog().dismiss();
		});

		adapter = new Myadapter(this);

		dreamlist.setAdapter(adapter);

		dreamlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// Indexes the same list field that the adapter reads, so the host receives the
				// dream for the tapped row.
				dreamChoose.onDreamChoose(list.get(position));
				getDialog().dismiss();
			}
		});

		pb.setVisibility(View.VISIBLE);

		// Passes the stored user id in two parameter slots, along with the shell value, and
		// delivers the result on the main thread.
		subscription = RestClient
				.api()
				.dreamsSteps(SPrefsApi.getUID(getActivity()),
						SPrefsApi.getUID(getActivity()),
						SPrefsApi.getShell(getActivity()))
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(data -> {
					toNotifyDreamlist(data);
                }, e -> {
					handleError(e);
                });

	}

	@Override
	public void onDestroyView() {
		if (subscription != null) {
			subscription.unsubscribe();
		}
		super.onDestroyView();
	}

	/**
	 * Errors only hide the spinner; the list stays as it was and no message is shown.
	 */
	private void handleError(Throwable e) {
		pb.setVisibility(View.GONE);
	}

	private void toNotifyDreamlist(DreamsStepsResponse data) {
		pb.setVisibility(View.GONE);
		// Replaces the list reference instead of filling the old list. The adapter reads the field
		// on each call, so it sees the new data, and a null list gives zero rows through getCount.
		list = data.data;
		adapter.notifyDataSetChanged();
	}

	private Myadapter adapter;

	private class Myadapter extends BaseAdapter {

		private BitmapLoader bitmapLoader;

		private Transformation<Bitmap> transformationr;

		public Myadapter(Fragment f) {
			bitmapLoader = new BitmapLoader(f, SPrefsApi
					.getUID(getActivity()));
			transformationr = new RoundedCornersTransformation(
					Glide.get(getActivity()).getBitmapPool(),
					(int) ScreenUtils.dp2px(getActivity(), 2), 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given; ViewHolder.get finds each child view in the
			// row.
			if (convertView == null)
				convertView = LayoutInflater
						.from(getActivity())
						.inflate(R.layout.newstepspinner_white, null);
			ImageView image = (ImageView) ViewHolder.get(convertView, R.id.image);
			TextView title = (TextView) ViewHolder.get(convertView, R.id.title);
			bitmapLoader.loadWithTransf(Util.imageUrl(
					getItem(position).image, Util.ImageType.Dream),
					image, R.drawable.icon_loading_drop, transformationr);
			// Titles pass through StrUtils.deleteHTML before they are displayed.
			title.setText(StrUtils.deleteHTML(getItem(position).title));
			return convertView;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public DreamsStepsResponse.Dream getItem(int position) {
			return list.get(position);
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
