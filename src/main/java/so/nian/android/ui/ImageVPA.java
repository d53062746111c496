/*
 * Shows image paths from the intent full screen in a pager, starting at the given position. When
 * the caller allows deletion it shows a delete button; otherwise it shows a save button. Delete
 * removes the current path and rebuilds the pager. Save starts a save service for the current
 * image when online. On destroy it posts a MultiPhotoDeleteEvent holding the possibly shortened
 * list and whether anything was deleted, so the opener can sync. It stays on the bus to run a
 * media scan when a SaveImageEvent reports state 1.
 */
package so.nian.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import so.nian.android.R;
import so.nian.android.ext.ExtsKt;
import so.nian.android.main.PhotoF;
import so.nian.android.model.MultiPhotoDeleteEvent;
import so.nian.android.model.SaveImageEvent;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.inject.application.AppContext;
import so.nian.util.AppUtils;
import so.nian.util.ConnectManager;
import so.nian.util.FileUtils;
import so.nian.util.Router;

public class ImageVPA extends BaseImplActivity {
	public static final String KEY_ITEM = "position";
	public static final String KEY_LIST = "list";
	public static final String KEY_DELETE = "candelete";

	private ViewPager viewPager;
	private ArrayList<String> mSelectPath;
	private int current;
	private int type = -1;
	private CircleIndicator defaultIndicator;
	private Button delete;
	private Button save;
	private boolean canDelete;
	/**
	 * One event per screen; the delete flag is set on the first delete and never cleared.
	 */
	private MultiPhotoDeleteEvent event;
	private MyFragmentPageAdapter adapter;

	@Override protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.iamgeviewpage);
		ExtsKt.enableSwipeBack(this);
		ExtsKt.setStatusBarColor(this);
		AppContext.bus(this).register(this);
		event = new MultiPhotoDeleteEvent(false, null);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");

		mSelectPath = getIntent().getStringArrayListExtra(KEY_LIST);
		// With no position extra this is -1, and ViewPager clamps it to the first page.
		current = getIntent().getIntExtra(KEY_ITEM, -1);
		canDelete = getIntent().getBooleanExtra(KEY_DELETE, false);
		initViewPager();
		initButton();
		AppUtils.showExternal(this);
	}

	@Override
	protected void onDestroy() {
		System.gc();
		// The list is attached and posted before unregistering, so subscribers receive the final
		// state even when nothing changed.
		event.setSelectedPhoto(mSelectPath);
		AppContext.bus(this).post(event);
		AppContext.bus(this).unregister(this);
		super.onDestroy();
	}

	@Override public void onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		super.onBackPressed();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean sc = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_savepic:
			break;
		default:
			sc = super.onOptionsItemSelected(item);
			break;
		}

		return sc;
	}

	private void initButton() {
		delete = (Button) findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener() {

			// Deleting at position p removes that path and shows page p-1, or page 0 when p is 0;
			// deleting index 2 of 4 leaves 3 paths with index 1 shown. A fresh adapter is set so
			// that no stale fragment survives, and emptying the list closes the screen.
			@Override public void onClick(View v) {
				event.setDelete(true);
				int position = viewPager.getCurrentItem();
				if (mSelectPath != null && mSelectPath.size() > 0) {
					mSelectPath.remove(position);
					adapter = new MyFragmentPageAdapter(
							getSupportFragmentManager());
					viewPager.setAdapter(adapter);
					defaultIndicator = (CircleIndicator) findViewById(R.id.indicator_default);
					defaultIndicator.setViewPager(viewPager);
					viewPager.addOnPageChangeListener(defaultIndicator);
					if (position - 1 >= 0) {
						viewPager.setCurrentItem(position - 1);
					} else if (position == 0) {
						viewPager.setCurrentItem(0);
					}
					adapter.notifyDataSetChanged();
					if (mSelectPath.size() == 0) {
						finish();
					}
				}
			}
		});
		// Delete and save are exclusive: callers that allow deletion never see save.
		delete.setVisibility(canDelete ? View.VISIBLE : View.GONE);

		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				showExternal();
			}
		});
		save.setVisibility(!canDelete ? View.VISIBLE : View.GONE);
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		if (viewPager != null) {
			setupViewPager(viewPager);
		}
	}

	private void setupViewPager(ViewPager viewPager) {
		adapter = new MyFragmentPageAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		defaultIndicator = (CircleIndicator) findViewById(R.id.indicator_default);
		defaultIndicator.setViewPager(viewPager);
		viewPager.addOnPageChangeListener(defaultIndicator);
		viewPager.setCurrentItem(current);
		// A single image hides the page dots.
		if (mSelectPath.size() == 1) {
			defaultIndicator.setVisibility(View.GONE);
		}
	}

	@Subscribe public void onSaveImageEvent(SaveImageEvent event){
		// Only state 1 triggers the media scan; other states are ignored.
		switch (event.getState()){
			case 1:
				FileUtils.fileScan(this, event.getImage());
				break;
			default:
				break;
		}
	}

	public void showExternal() {
		doTask();
	}

	private void doTask() {
		// The save service is started only with a network connection; otherwise a short toast is
		// shown.
		if (ConnectManager.isNetworkConnected(this)) {
			Router.toSaveImageIntentService(this, mSelectPath.get(viewPager.getCurrentItem()));
		} else {
			Toast.makeText(this, "图片加载中...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Picks the layout type passed to each PhotoF from the list size and the starting index
	 * current, not the page shown. Sizes 0 or 1 give 1; 2 or 4 give 2; 3, 6 or 9 give 3. For 5, 7
	 * or 8 the last index gives 4, 5 or 4 and any other gives 3, so 7 images opened at index 6
	 * give 5. Sizes above 9 give -1.
	 */
	private int getType() {
		int t = -1;
		int sum = mSelectPath.size();
		if (sum > 1) {
			if (sum == 2 || sum == 4) {
				t = 2;
			} else if (sum == 3 || sum == 6 || sum == 9) {
				t = 3;
			} else if (sum == 5) {
				t = current == 4 ? 4 : 3;
			} else if (sum == 7) {
				t = current == 6 ? 5 : 3;
			} else if (sum == 8) {
				t = current == 7 ? 4 : 3;
			}
		} else {
			t = 1;
		}
		return t;
	}

	class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override public Fragment getItem(int position) {
			Fragment fragment = PhotoF.newInstance(mSelectPath.get(position), getType());
			return fragment;
		}

		@Override public int getCount() {
			return mSelectPath.size();
		}

		@Override public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override public int getItemPosition(Object object) {
			// POSITION_NONE makes each notifyDataSetChanged rebuild every page, so a removed image
			// never stays on screen.
			return PagerAdapter.POSITION_NONE;
		}

		@Override public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
}
