/*
 * Screen for writing a new step or editing an existing one, made of text, one uploaded image and
 * an optional multi-photo grid. onCreate reads the intent extras, fills the dream spinner from the
 * local database and, for an edit, shows the existing text and image. A picked or captured image
 * arrives in onActivityResult, which previews it and starts an upload that sets isUpLoadSuccess
 * when it succeeds. The OK menu item calls submit, which sends postStep for a new step or putStep
 * when sid was given; an accepted reply sets result code 48 and finishes. Bus registration spans
 * onCreate to onDestroy so grid photo removals come back as events.
 */
package so.nian.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.ThemedSpinnerAdapter;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import so.nian.inject.application.AppContext;
import so.nian.android.R;
import so.nian.android.busEvent.MultiPhotoDeleteEvent;
import so.nian.android.component.multi_image_selector.MultiImageSelectorActivity;
import so.nian.android.model.BaseResponse;
import so.nian.android.datareponse.DreamsResponse;
import so.nian.android.datareponse.PostStepResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.db.DBDreamManager;
import so.nian.android.main.MultiPhotoF;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.AppUtils;
import so.nian.util.BitmapEffect;
import so.nian.util.BitmapLoaderInActivity;
import so.nian.util.ImageUploader;
import so.nian.util.ImageUtil;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.Util;
import so.nian.util.ViewHolder;
import so.nian.android.mvp.views.activities.BaseImplActivity;

public class NewStepActivity extends BaseImplActivity implements View.OnClickListener, MultiPhotoF.Listener {
	/**
	 * Request code for the multi-image picker; onActivityResult treats every other request code as
	 * a single-image result.
	 */
	private static final int REQUEST_IMAGE = 2;

	private EditText _resposne;
	private ImageView _imgButton;

	/**
	 * Camera output path and its Uri, both set by operationPic before the camera opens; result
	 * code 15 reads _imgPath.
	 */
	private String _imgPath;

	private Uri _imgUri;

	/**
	 * Filled from the launching intent; id is later overwritten by the spinner selection, and a
	 * non-empty sid means an existing step is being edited.
	 */
	private String id, uid, sid, content, contentImg, contentImgWidth, contentImgHeight, imageUrl;

	private String[] params = { "放弃编辑", "继续编辑" };

	/**
	 * File name the new image is uploaded under, with a step/ prefix; it is also the image name
	 * sent on submit.
	 */
	private String remoteFile = "";
	/**
	 * Set when an upload finishes, or at start when the edited step already has an image.
	 * Both submit paths drop remoteFile while this is false.
	 */
	private boolean isUpLoadSuccess = false;
	/**
	 * Set by the delete button and cleared when a new image arrives; while true, both submits send
	 * empty image name, width and height.
	 */
	private boolean isDelete;
	private boolean tempIsDelete;
	/**
	 * Width and height of the latest picked image, filled in onActivityResult; while null, a
	 * submit sends empty width and height.
	 */
	private int[] size;

	private Myadapter adapter;
	@Bind(R.id.checkin)
	ImageView checkin;
	@Bind(R.id.deleteimage)
	Button deleteBtn;
	@Bind(R.id.imagelayout)
	RelativeLayout imageLayout;
	@Bind(R.id.pbimage)
	ProgressBar pbImage;
	@Bind(R.id.stepimage)
	ImageView stepImage;
	@Bind(R.id.stepimagecover)
	View imageCover;
	/**
	 * The upload in progress, which submit cancels and drops if it has not reported success.
	 */
	private ImageUploader imageUploader;
	/**
	 * Preview width is srceenWidth minus imageLayoutPadding; grip is the spacing handed to the
	 * photo grid fragment.
	 */
	private int srceenWidth;
	private int imageLayoutPadding;
	private int imageWH;
	private int grip;
	/**
	 * Paths chosen in the multi-image picker, passed back as default_list so the picker reopens
	 * with them selected.
	 */
	private ArrayList<String> mSelectPath;
	private boolean isNewStep = true;
	private AppCompatSpinner spinner;
	private Toolbar toolbar;
	private LinearLayout pb;
	/**
	 * While true, both submits send empty text; tapping the image button clears the text and this
	 * flag together.
	 */
	private boolean isCheckin;
	/**
	 * Dreams from the local database, indexed the same way as the spinner positions.
	 */
	private List<DreamsResponse.Data.Dream> list;
	private String tempContent = "";


	/**
	 * Only hides the preview and marks the image for removal; any running upload and remoteFile
	 * are left untouched.
	 */
	@OnClick(R.id.deleteimage)
	void deleteImage() {
		isDelete = true;
		imageLayout.setVisibility(View.GONE);
	}


	/**
	 * Opens the multi-image picker with the camera option, at most 9 images and select mode 1; the
	 * result returns under REQUEST_IMAGE.
	 */
	@OnClick(R.id.checkin)
	void checkIn() {
		AppUtils.showExternal(this);
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// whether show camera
		intent.putExtra("show_camera", true);
		// max select image amount
		intent.putExtra("max_select_count", 9);
		// select mode
		intent.putExtra("select_count_mode", 1);
		if (mSelectPath != null && mSelectPath.size() > 0) {
			intent.putExtra("default_list", mSelectPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_step);
		ButterKnife.bind(this);
		AppContext.bus(this).register(this);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		uid = intent.getStringExtra("uid");
		sid = intent.getStringExtra("sid");
		content = intent.getStringExtra("content");
		contentImg = intent.getStringExtra("contentImg");
		contentImgWidth = intent.getStringExtra("imgWidth");
		contentImgHeight = intent.getStringExtra("imgHeight");
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		srceenWidth = wm.getDefaultDisplay().getWidth();
		grip = getResources().getDimensionPixelOffset(R.dimen.space_size);
		// 16dp on each side, converted to pixels.
		imageLayoutPadding = (int) ScreenUtils.dp2px(this, 16) * 2;


		// Inflated once with no parent and reused as the OK item's action view while a request
		// runs.
		pb = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pb,
				null);
		if (!TextUtils.isEmpty(sid)) {
			isNewStep = false;
		}


		// initData must run before initSpinner, which reads list for its selection logic.
		initData();
		initSpinner();

		initToolBar();

		_resposne = (EditText) findViewById(R.id.et_response);
		_imgButton = (ImageView) findViewById(R.id.img_btn);

		_imgButton.setOnClickListener(this);

		if (!isNewStep) {

			if (!TextUtils.isEmpty(content)) {
				// Stored HTML is stripped before display, and the cursor is moved to the end of
				// the text.
				content = StrUtils.deleteHTML(content);
				_resposne.setText(content);
				_resposne.setSelection(content.length());
			}
			if (!TextUtils.isEmpty(contentImg)) {
				// An existing image counts as already uploaded, so submitEditStep does not cancel
				// or clear anything for it.
				isUpLoadSuccess = true;

			}
		}
		// In edit mode the stored image is shown at full preview width with the progress bar and
		// cover hidden, since no upload is pending.
		if (!isNewStep && !"".equals(contentImg)) {

			imageLayout.setVisibility(View.VISIBLE);
			imageUrl = Util.imageUrl(contentImg, Util.ImageType.Step);
			int imageLayoutWidth = srceenWidth - imageLayoutPadding;
			int iamgeLayoutHeight = imageLayoutWidth;
			// Height is scaled to keep the aspect ratio, for example a 1080x1920 image at width
			// 1000 gives 1777. The params below use that height.
			if (contentImgWidth != null && !"0".equals(contentImgWidth)) {
				iamgeLayoutHeight = (Integer.parseInt(contentImgHeight) * imageLayoutWidth / Integer.parseInt(contentImgWidth));
			}
			RelativeLayout.LayoutParams showParams = new RelativeLayout.LayoutParams(imageLayoutWidth, iamgeLayoutHeight);
			stepImage.setLayoutParams(showParams);
			imageCover.setLayoutParams(showParams);
			pbImage.setVisibility(View.GONE);
			imageCover.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.VISIBLE);
			// Glide decodes into a 720x720 target and the bitmap goes through
			// BitmapEffect.mapLongBitmap before display.
			Glide.with(this).
					load(imageUrl).
					asBitmap()
					.into(new SimpleTarget<Bitmap>(720, 720) {

						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
							stepImage.setImageBitmap(BitmapEffect.mapLongBitmap(resource));
						}

					});
		}
	}


	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.newstep, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onDestroy() {
		AppContext.bus(this).unregister(this);
		super.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
			// Home acts as back, so the up arrow also gets the discard prompt.
			case android.R.id.home:
				onBackPressed();
				ret = true;
				break;

			case R.id.menu_ok:
				submit();
				ret = true;
				break;

			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Called by the photo grid fragment; opens the image pager at the tapped position.
	 */
	@Override
	public void onListClicked(ArrayList<String> list, int position) {
		Router.toImageViewPageA(this, list, position);
	}

	/**
	 * With id "0" the first dream is selected, and the spinner is locked if there are fewer than
	 * two. Otherwise the dream whose id matches is selected and locked. Edit mode always locks it.
	 * The listener writes the selected dream's id back into id, so the submitted dream follows the
	 * spinner.
	 */
	private void initSpinner() {
		spinner = (AppCompatSpinner) findViewById(R.id.spinner);
		adapter = new Myadapter(this);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setId(list.get(position).id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		if ("0".equals(id)) {
			spinner.setSelection(0);
			if (list.size() < 2)
				spinner.setEnabled(false);
		} else {
			// If no dream matches id, the spinner keeps its default position and stays enabled
			// unless editing.
			int length = list.size();
			for (int i = 0; i < length; i++) {
				if (id.equals(list.get(i).id)) {
					spinner.setSelection(i);
					spinner.setEnabled(false);
				}
			}

		}
		if (!isNewStep) {
			spinner.setEnabled(false);
		}
	}

	private void setId(String id) {
		this.id = id;
	}


	/**
	 * Loads the current user's dreams; when there are none it opens the new-dream screen and
	 * finishes this one.
	 */
	private void initData() {
		DBDreamManager dbManager = new DBDreamManager(this, SharedPreferencesApi.getUID(this));
		list = dbManager.queryAll();
		if (list.size() == 0) {
			Router.toNewDreamA(this);
			finish();
		}
	}


	/**
	 * Spinner adapter over list; the Helper lets the drop-down rows inflate with the drop-down
	 * theme. Each row shows the dream image with 2dp rounded corners and the title with HTML
	 * removed.
	 */
	private class Myadapter extends BaseAdapter implements ThemedSpinnerAdapter {
		private final Helper mDropDownHelper;
		private BitmapLoaderInActivity bitmapLoaderInActivity;
		private Transformation<Bitmap> transformationr;


		public Myadapter(Context context) {
			this.mDropDownHelper = new Helper(context);
			bitmapLoaderInActivity = new BitmapLoaderInActivity(context, getUid());
			transformationr = new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), (int) ScreenUtils.dp2px(context, 2), 0);

		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			if (i < 0 || list.size() <= 0) {
				return null;
			}
			if (view == null) {
				final LayoutInflater inlfater = mDropDownHelper.getDropDownViewInflater();
				view = inlfater.inflate(R.layout.newstepspinner, viewGroup, false);
			}
			ImageView image = ViewHolder.get(view, R.id.image);
			TextView title = ViewHolder.get(view, R.id.title);
			ItemListener listener = new ItemListener(i);

			bitmapLoaderInActivity.loadRound(Util.imageUrl(getItem(i).image, Util.ImageType.Dream),
					image, R.drawable.icon_loading_drop, transformationr);
			title.setText(StrUtils.deleteHTML(getItem(i).title).toString());
			return view;

		}

		@Override
		public void setDropDownViewTheme(Resources.Theme theme) {
			mDropDownHelper.setDropDownViewTheme(theme);
		}

		@Override
		public Resources.Theme getDropDownViewTheme() {
			return mDropDownHelper.getDropDownViewTheme();
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public DreamsResponse.Data.Dream getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position doubles as the item id.
			return i;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		class ItemListener implements View.OnClickListener {
			int position;

			public ItemListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				}
			}
		}
	}


	/**
	 * Builds the camera output file in a nian folder on external storage, named as epoch seconds
	 * followed by _step.jpg. When storage is not mounted it only shows a toast, and _imgPath and
	 * _imgUri keep their earlier values.
	 */
	private void operationPic() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			String saveDir = Environment.getExternalStorageDirectory() + "/nian";
			File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdir();
			}
			_imgPath = saveDir + "/" + System.currentTimeMillis() / 1000 + "_step.jpg";
			_imgUri = Uri.fromFile(new File(_imgPath));
		} else {
			Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the progress view in place of the OK item, then picks the request by mode; checkData
	 * or handleError removes the view again.
	 */
	private void submit() {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_ok);
		menuItem.setActionView(pb);
		if (!isNewStep) {
			submitEditStep();
		} else {
			submitNewStep();
		}
	}

	/**
	 * The width and height come from a newly picked image, if any. An unfinished upload is
	 * cancelled and its name dropped, and an empty remoteFile falls back to the original image and
	 * its size, so an edit without a new image keeps the old one. The request runs on a new
	 * thread, and the reply is handled on the main thread.
	 */
	private void submitEditStep() {
		String changedContent = _resposne.getText().toString().trim();
		String w = "", h = "";
		if (size != null) {

			w = "" + size[0];
			h = "" + size[1];
		}
		// For example, a user picks a new image and taps OK before the upload callback arrives:
		// the upload is cancelled and the edit resends contentImg.
		if (!isUpLoadSuccess) {
			if (imageUploader != null) {
				imageUploader.cancelUpload();
				imageUploader = null;
			}
			remoteFile = "";
		}
		if (TextUtils.isEmpty(remoteFile)) {
			remoteFile = contentImg;
			// Width and height are replaced together with the name, so the unused new image's size
			// is not sent.
			w = contentImgWidth;
			h = contentImgHeight;
		}
		RestClient.api().putStep(sid, isCheckin ? "" : changedContent,
				isDelete ? "" : remoteFile, isDelete ? "" : w,
				isDelete ? "" : h, SharedPreferencesApi.getUID(this),
				SharedPreferencesApi.getShell(this))
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.filter(new Func1<BaseResponse, Boolean>() {
					@Override
					public Boolean call(BaseResponse p) {
						return checkData(p);
					}
				})
				.subscribe(new Action1<BaseResponse>() {
							@Override
							public void call(BaseResponse p) {
								toNotify(p);

							}
						},
						new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								handleError();
							}
						});
	}

	/**
	 * Runs only when the request throws; it removes the progress view and keeps the screen open so
	 * the user can retry.
	 */
	private void handleError() {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_ok);
		menuItem.setActionView(null);
		Toast.makeText(NewStepActivity.this, "网络有问题，等等再试吧...", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same flow as submitEditStep, except there is no fallback image: an unfinished upload sends
	 * an empty image name.
	 */
	private void submitNewStep() {
		if (!isUpLoadSuccess) {
			if (imageUploader != null) {
				imageUploader.cancelUpload();
				imageUploader = null;
			}
			remoteFile = "";
		}
		String w = "", h = "";
		if (size != null) {

			w = "" + size[0];
			h = "" + size[1];
		}
		// content is overwritten with the trimmed text that is sent.
		content = _resposne.getText().toString().trim();
		RestClient.api().postStep(id, isCheckin ? "" : content,
				isDelete ? "" : remoteFile, isDelete ? "" : w,
				isDelete ? "" : h, SharedPreferencesApi.getUID(this),
				SharedPreferencesApi.getShell(this))
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.filter(new Func1<PostStepResponse, Boolean>() {
					@Override
					public Boolean call(PostStepResponse p) {
						return checkData(p);
					}
				}).subscribe(new Action1<PostStepResponse>() {

					@Override
					public void call(PostStepResponse p) {
						toNotify(p);

					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						handleError();
					}
				});
	}

	/**
	 * Runs for every reply before the success handler, so the progress view is cleared whether or
	 * not the reply is accepted.
	 */
	private boolean checkData(PostStepResponse data) {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_ok);
		menuItem.setActionView(null);
		return data != null && "0".equals(data.error);
	}

	/**
	 * A reply whose isfirst is "1" returns coin and totalCoin as extras with result 48; otherwise
	 * result 48 is set without data.
	 */
	private void toNotify(PostStepResponse data) {
		Intent intent = new Intent();
		if ("1".equals(data.data.isfirst)) {
			intent.putExtra("coin", data.data.coin);
			intent.putExtra("totalCoin", data.data.totalCoin);
			setResult(48, intent);
		} else {
			setResult(48);
		}
		showCheckInOK();
		finish();
	}

	private boolean checkData(BaseResponse data) {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_ok);
		menuItem.setActionView(null);
		return data != null && "0".equals(data.getError());
	}

	/**
	 * Edits return result 48 with no extras.
	 */
	private void toNotify(BaseResponse data) {
		showCheckInOK();
		setResult(48);
		finish();
	}

	/**
	 * Any text in the field triggers a confirmation; with empty text the screen closes at once,
	 * even when an image was picked.
	 */
	public void onBackPressed() {

		if (!TextUtils.isEmpty(_resposne.getText())) {

			popupDialog();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Only the positive button finishes; the negative button and cancelling just dismiss the
	 * dialog.
	 */
	private void popupDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		builder.setCancelable(true)
				.setMessage("是否放弃编辑？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton("否", null);

		builder.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_btn:
				// Clears the check-in state and its text before a picture is chosen, so the step
				// is sent with typed text again.
				if (isCheckin) {
					_resposne.setText("");
					isCheckin = false;
				}
				PopupMenu popup = new PopupMenu(this, v);
				popup.getMenuInflater().inflate(R.menu.pop_newstep, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						AppUtils.showExternal(NewStepActivity.this);
						switch (item.getItemId()) {
							case R.id.menu_newstep_photo:
								// Gallery and camera results come back to onActivityResult as
								// request codes 16 and 15.
								Router.getPicture(NewStepActivity.this, Build.VERSION.SDK_INT);
								break;
							case R.id.menu_newstep_camera:
								operationPic();
								Router.toCameraA(NewStepActivity.this, _imgUri);
								break;
						}

						return true;
					}
				});
				popup.show();
				break;
		}
	}


	/**
	 * REQUEST_IMAGE results rebuild the photo grid. Any other request code with RESULT_OK starts
	 * the single-image preview and upload. Cancelled results change nothing, and super runs in
	 * every case except the early return on an empty camera path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_IMAGE) {
			if (resultCode == RESULT_OK) {
				mSelectPath = data.getStringArrayListExtra("select_result");

				StringBuilder sb = new StringBuilder();
				for (String p : mSelectPath) {
					sb.append(p);
					sb.append("\n");
				}
				updateGridaLayout(mSelectPath);
			}
		} else {
			if (resultCode == RESULT_OK) {
				// A new image cancels an earlier delete and shows the preview again.
				isDelete = false;
				imageLayout.setVisibility(View.VISIBLE);
				imageUploader = new ImageUploader();
				String realpath = null;
				String ext = null;
				// Allocated fresh for each image, so submit sends this image's dimensions.
				size = new int[2];
				// 16: picked from the gallery, 15: taken with the camera
				if (requestCode == 16) {
					Uri uri = data.getData();
					String realFilePath = Util.getPath(getApplication(), uri);
					ImageUtil.calculateBitmapFromFile(realFilePath, size);
					File imgFile = new File(realFilePath);
					String name = imgFile.getName();
					int dot = name.lastIndexOf('.');
					// ext keeps the dot, so photo.png gives .png, and a name without a dot gives
					// an empty extension.
					ext = dot >= 0 ? name.substring(dot) : "";
					realpath = imgFile.getPath();
				} else if (requestCode == 15) {
					if (TextUtils.isEmpty(_imgPath))
						return;
					ImageUtil.calculateBitmapFromFile(_imgPath, size);
					ext = _imgPath.substring(_imgPath.lastIndexOf('.'));
					realpath = _imgPath;
				}
				int imageLayoutWidth = srceenWidth - imageLayoutPadding;
				// Scales the preview to full width with the same aspect ratio, for example 800x600
				// at width 1000 gives 750. A zero width from size[0] falls back to a square.
				int iamgeLayoutHeight = size[0] == 0 ? imageLayoutWidth : size[1] * imageLayoutWidth / size[0];
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageLayoutWidth, iamgeLayoutHeight);
				stepImage.setLayoutParams(params);
				imageCover.setLayoutParams(params);
				Glide.with(this).
						load(realpath).
						asBitmap()
						.into(new SimpleTarget<Bitmap>(720, 720) {

							@Override
							public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
								stepImage.setImageBitmap(BitmapEffect.mapLongBitmap(resource));
							}

						});

				// Built from uid, epoch seconds and the extension, so uid 42 at second 1000 with
				// .jpg gives 42_1000.jpg, uploaded as step/42_1000.jpg.
				remoteFile = uid + "_" + System.currentTimeMillis() / 1000 + ext;
				// Cleared until the callback reports success, so a submit in the meantime cancels
				// this upload.
				isUpLoadSuccess = false;
				imageUploader.upload(
						this,
						realpath,
						"step/" + remoteFile, new ImageUploader.OnUploading() {

							@Override
							public void onResutl(boolean flag) {
								// On failure isUpLoadSuccess stays false. The progress bar
								// and cover stay visible while the delete button is hidden.
								if (flag) {
									isUpLoadSuccess = true;
									pbImage.setVisibility(View.GONE);
									imageCover.setVisibility(View.GONE);
									deleteBtn.setVisibility(View.VISIBLE);

								} else {
									deleteBtn.setVisibility(View.GONE);
									Util.showToast(NewStepActivity.this, "上传失败");
								}
							}

							@Override
							public void OnProgress(int percentage) {
								pbImage.setProgress(percentage);

							}

							@Override
							public void onPreExecute() {
							}
						});

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Replaces whatever fragment is in multi_photo with a new grid for the given paths.
	 * commitAllowingStateLoss lets this run from results and bus events even after the state was
	 * saved.
	 */
	private void updateGridaLayout(ArrayList<String> mSelectPath) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction
				= fragmentManager.beginTransaction();
		MultiPhotoF fragment = MultiPhotoF.newInstance(mSelectPath, srceenWidth, grip,
				imageLayoutPadding);
		fragmentTransaction.replace(R.id.multi_photo, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Uses the toolbar as the action bar with an up arrow and an empty title.
	 */
	private void initToolBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("");
	}

	/**
	 * Shows the check-in toast only when nothing is posted: with isDelete set, only empty text is
	 * needed; otherwise both text and remoteFile must be empty. In edit mode remoteFile may hold
	 * the original image from the fallback.
	 */
	private void showCheckInOK() {
		String content = Util.encode(_resposne.getText().toString().replace("\n", "<br>"));
		if (isDelete) {
			if ("".equals(content))
				showCheckInOKToast();
		} else {
			if ("".equals(content)) {
				if ("".equals(remoteFile))
					showCheckInOKToast();
			}
		}
	}

	private void showCheckInOKToast() {
		Toast.makeText(this, "签到！", Toast.LENGTH_SHORT).show();
	}

	@Subscribe
	public void onMutilPhotoEvent(MultiPhotoDeleteEvent event) {
		if (event.isDelete) {
			mSelectPath = event.getSelectedPhoto();
			StringBuilder sb = new StringBuilder();
			for (String p : mSelectPath) {
				sb.append(p);
				sb.append("\n");
			}
			updateGridaLayout(mSelectPath);
		}
	}
}
