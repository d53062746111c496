/*
 * Sets up a screen with a title bar whose left image goes back and a pull-enabled list of liked
 * users. Each row shows a fixed avatar image, the nickname and a label reading "write letter".
 * Rows come from _likedList through a DataAdapter, and tapping a row's avatar opens
 * PersonalActivity.
 */
package so.nian.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import so.nian.android.R;
import so.nian.android.adapter.DataAdapter;
import so.nian.android.component.NavigationBar;
import so.nian.android.component.PullableListView;

public class WriteActivity extends WrapperActivity {

	private ListView _listLiked;
	private DataAdapter<LikedInfo> _adapterLiked;
	private ArrayList<LikedInfo> _likedList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_general_view);

		// Both init methods look up views inflated by setContentView, so they must run after it.
		initNVB();
		initList();
	}

	private void initList() {

		PullableListView _pullableListView = (PullableListView) findViewById(R.id.pullableListView);
		_pullableListView.setHeaderEnable(true);
		_pullableListView.setFooterEnable(true);

		_listLiked = (ListView) _pullableListView.getContent(); // 获得PullableListView内部ListView

		_likedList = new ArrayList<LikedInfo>();

		_adapterLiked = new DataAdapter<LikedInfo>(_likedList) {

			@Override
			protected View onCreateView() {

				View view = View.inflate(WriteActivity.this,
						R.layout.cell_list_liked, null);

				ViewHolder holder = new ViewHolder();
				holder.headImage = (ImageView) view
						.findViewById(R.id.img_headview);
				holder.nickTxt = (TextView) view.findViewById(R.id.txt_nick);
				holder.followTxt = (TextView) view
						.findViewById(R.id.txt_follow);
				view.setTag(holder);
				return view;

			}

			@Override
			protected void onBindData(View view, int position) {

				// A new listener is made for each bind and carries the row position; it is
				// attached to both the avatar and the label.
				ItemListener itemListener = new ItemListener(position);
				ViewHolder holder = (ViewHolder) view.getTag();
				LikedInfo likedInfo = (LikedInfo) getItem(position);

				// The avatar always shows the bundled image_liked drawable, whatever the row data
				// holds.
				holder.headImage.setImageResource(R.drawable.image_liked);
				holder.headImage.setOnClickListener(itemListener);
				holder.nickTxt.setText(likedInfo.nickTxt);
				holder.followTxt.setText("写信");
				holder.followTxt.setOnClickListener(itemListener);

			}

			class ItemListener implements View.OnClickListener {

				int position;

				public ItemListener(int position) {
					this.position = position;
				}

				@Override
				public void onClick(View v) {
					// Only a click whose view id is img_headview starts PersonalActivity; a click
					// on the label matches no case and does nothing.
					switch (v.getId()) {

					case R.id.img_headview:
						startActivity(new Intent(WriteActivity.this,
								PersonalActivity.class));
						break;
					}
				}

			}

		};

		_listLiked.setAdapter(_adapterLiked);

	}

	private void initNVB() {

		NavigationBar _navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);

		_navigationBar.setTitle(getResources().getString(R.string.title_write));

		// The left image acts as back: its click finishes this activity.
		_navigationBar.setLeftImage(getResources()
				.getDrawable(R.drawable.image_back),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}

				});
	}

	/**
	 * Holds the data for one row; the adapter displays only nickTxt.
	 */
	public static class LikedInfo {
		public String headImage;
		public String nickTxt;
		public String followTxt;

	}

	public static class ViewHolder {
		public ImageView headImage;
		public TextView nickTxt;
		public TextView followTxt;

	}

}
