/*
 * Settings screen that shows the signed-in user's nickname, email, coin balance, app version and
 * round head image, and lets the user change the head picture, open StrategyActivity or log out.
 * Touching the nick or email field records that field in an EditHolder through setEditTag, and a
 * later click on the set_parent container checks its text, putting back the saved value if
 * invalid. Changing the head first prepares a file path in operationPic, then offers camera or
 * gallery, and onActivityResult uploads the chosen image as head/<uid>.jpg. onResume refreshes the
 * coin count from the server and reloads the head image.
 */
package so.nian.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import so.nian.android.R;
import so.nian.android.component.OptionsDialog;
import so.nian.android.dataservice.DataClient;
import so.nian.android.togglebutton.ToggleButton;
import so.nian.api.Api;
import so.nian.img.ImageUploader;
import so.nian.img.ImageUtil;
import so.nian.util.AppBarUtil;
import so.nian.util.BitmapLoaderInActivity;
import so.nian.util.Router;
import so.nian.util.Util;

public class SettingActivity extends WrapperActivity implements View.OnClickListener, View.OnTouchListener {

	private EditText _etCoin;
	private ImageView _setHeadImg;
	private TextView _setCover;
	/**
	 * Holds the field last touched, its text at the moment of touching (used to restore it) and
	 * its kind, NICK or EMAIL; written by setEditTag and read by onClick for set_parent.
	 */
	public static class EditHolder {
		public EditText textContent;
		public String content;
		public int flag;
	}
	private String _imgPath;
	private Uri _imgUri;
	private EditHolder _editHolder;
	private static final int NICK = 0;
	private static final int EMAIL = 1;
	private static final int PHONE = 2;
	/**
	 * Static, so shared by every instance of the activity; setEditTag clears it and the first
	 * set_parent click sets it, so each touch gets at most one check.
	 */
	private static boolean EditState = false;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		uid = Api.uid(this);
		AppBarUtil.initAppBar(this,getString(R.string.title_setting));
		init();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				isHandled = true;
				break;
			default:
				isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		getUserInfo();
		// The head URL is built from the current uid, the same name the upload in onActivityResult
		// writes to, so a new head shows on the next resume.
		new BitmapLoaderInActivity(this).loadCircleWithSinature(Util.imageUrl(Api.uid(this) + ".jpg", Util.ImageType.Head), _setHeadImg, R.drawable.nian_head_default);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.set_parent:
				Util.hideInput(this);
				// textContent stays null until a nick or email field has been touched, so earlier
				// clicks on the container only hide the keyboard.
				if (_editHolder.textContent != null) {
					if (!EditState) {
						EditState = true;
						String content = _editHolder.textContent.getText().toString();
						switch (_editHolder.flag) {
							case NICK:
								if (!Util.isValidName(content))	{
									Util.showToast(this, "不合理");
									// An invalid name is replaced with the text saved when the
									// field was touched, not cleared.
									_editHolder.textContent.setText(_editHolder.content);
								}
								break;
							case EMAIL:
								if (!Util.isValidEmail(content)) {
									Util.showToast(this, "不合理");
									_editHolder.textContent.setText(_editHolder.content);
								}
								break;
							default:
								break;
						}
					}
				}
				break;
			case R.id.btn_cover:
				// Runs before the dialog so that _imgPath and _imgUri are set for the camera
				// intent; if no external storage is mounted they keep their earlier values.
				operationPic();
				OptionsDialog dialogImage = OptionsDialog.create(getResources().getString(R.string.setting_camera),
						getResources().getString(R.string.setting_pic));
				dialogImage.setOnOptionListener(new OptionsDialog.OnOptiontListener() {
					@Override
					public void onOptionSelect(int tag) {
						switch (tag) {
							case 0:
								// take a new photo with the camera (request code 15)
								Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, _imgUri);
								startActivityForResult(intentCamera, 15);
								break;
							case 1:
								// onActivityResult treats request code 16 as a gallery pick.
								Router.getPicture(SettingActivity.this, Build.VERSION.SDK_INT);
								break;
							default:
								break;
						}
					}
				});
				dialogImage.show(getFragmentManager(), "");
				break;
			case R.id.set_nian:
				startActivity(new Intent(this, StrategyActivity.class));
				break;
			case R.id.set_sign_out:
				logout();
				break;
			default:
				break;
		}
	}

	private void logout() {
		Api.logout(this);
		Intent intent = new Intent(this, LoginActivity.class);
		// NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the login screen
		// cannot return to settings after logout.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Clears EditState so the next set_parent click checks this field, and saves its current text
	 * as the value to restore.
	 */
	public void setEditTag(int _flag, EditText _et, Editable _eText) {
		EditState = false;
		_editHolder.textContent = _et;
		_editHolder.flag = _flag;
		_editHolder.content = _eText.toString();
	}

	/**
	 * Returns the second child if there is one, otherwise the first; a group with one child gives
	 * child 0.
	 */
	private View getCaseChild(ViewGroup viewGroup) {
		return viewGroup.getChildAt(1) == null ? viewGroup.getChildAt(0) : viewGroup.getChildAt(1);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.set_et_nick:
				setEditTag(NICK, (EditText) v ,((EditText) v).getText());
				break;
			case R.id.set_et_email:
				setEditTag(EMAIL, (EditText) v ,((EditText) v).getText());
				break;
			default:
				break;
		}
		// Returning false leaves the touch to the EditText itself, so it still gets focus and the
		// cursor.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks skip the upload and only reach super.
		if (resultCode == RESULT_OK) {
			ImageUploader imageUploader = new ImageUploader();
			String realpath = null, ext = null;
			int[] size = new int[2];
			// 16: picture chosen from the gallery, 15: photo taken with the camera
			if (requestCode == 16) {
				Uri uri = data.getData();
				String realFilePath = Util.getPath(getApplication(), uri);
				ImageUtil.calculateBitmapFromFile(realFilePath, size);
				File imgFile = new File(realFilePath);
				String name = imgFile.getName();
				// The extension includes the dot, e.g. "photo.png" gives ".png". A name with no dot
				// gives an empty extension.
				int dot = name.lastIndexOf('.');
				ext = dot >= 0 ? name.substring(dot) : "";
				realpath = imgFile.getPath();
			} else if (requestCode == 15) {
				// An empty _imgPath means operationPic found no storage, so there is no photo file
				// to upload.
				if (TextUtils.isEmpty(_imgPath))
					return;
				ImageUtil.calculateBitmapFromFile(_imgPath, size);
				ext = _imgPath.substring(_imgPath.lastIndexOf('.'));
				realpath = _imgPath;
			}
			// For any other request code, realpath and ext stay null. The head is always stored
			// as "<uid>.jpg", the name it is loaded from.
			String remoteFile = uid + ".jpg";
			imageUploader.upload(this, realpath, "head/" + remoteFile, new ImageUploader.OnUploading() {
				@Override
				public void onPreExecute() {
					_setCover.setClickable(false);
					_setCover.setText("上传0% ...");
					// A new head signature, the current time in milliseconds, is stored before
					// uploading; the reload after the result runs loadCircleWithSinature on the
					// same head URL.
					DataClient.setHeadSignature(SettingActivity.this, System.currentTimeMillis() + "");
				}

				@Override
				public void onResutl(boolean isSuccess) {
					if (isSuccess) {
						Util.showToast(SettingActivity.this, "设置新头像成功");
					}
					else Util.showToast(SettingActivity.this, "上传失败");
					_setCover.setClickable(true);
					_setCover.setText(getString(R.string.setting_changehead_btn));
					// The default drawable is set first so the old head is not left showing while
					// the new one loads.
					_setHeadImg.setBackgroundResource(R.drawable.nian_head_default);
					new BitmapLoaderInActivity(SettingActivity.this).loadCircleWithSinature(Util.imageUrl(Api.uid(SettingActivity.this) + ".jpg", Util.ImageType.Head), _setHeadImg, R.drawable.nian_head_default);
				}

				@Override
				public void OnProgress(int percentage) {
					// Clickability is turned off again on every progress step; only onResutl turns
					// it back on.
					_setCover.setClickable(false);
					_setCover.setText("上传" + percentage + "% ...");
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void operationPic() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Photos go in a "nian" folder on external storage; mkdir creates only that one level.
			String saveDir = Environment.getExternalStorageDirectory() + "/nian";
			File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdir();
			}
			// The file name is fixed, so each camera capture overwrites the previous one.
			_imgPath = saveDir  + "/" + "newHead.jpg";
			_imgUri = Uri.fromFile(new File(_imgPath));
		} else {
			Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
		}
	}

	private void init() {
		_editHolder = new EditHolder();
		LinearLayout _setParent = (LinearLayout) findViewById(R.id.set_parent);
		_setHeadImg = (ImageView) findViewById(R.id.img_headview);
		_setCover = (TextView) findViewById(R.id.btn_cover);
		FrameLayout _setNick = (FrameLayout) findViewById(R.id.set_nick);
		FrameLayout _setEmail = (FrameLayout) findViewById(R.id.set_email);
		EditText _etNick = (EditText) findViewById(R.id.set_et_nick);
		_etNick.setText(Api.name(this));
		EditText _etEmail = (EditText) findViewById(R.id.set_et_email);
		_etEmail.setText(Api.email(this));
		_etCoin = (EditText) findViewById(R.id.set_et_coin);
		FrameLayout _setNian = (FrameLayout) findViewById(R.id.set_nian);
		FrameLayout _setSignOut = (FrameLayout) findViewById(R.id.set_sign_out);
		_setSignOut.setOnClickListener(this);
		ToggleButton button = (ToggleButton) findViewById(R.id.set_down_pic);
		TextView _setVersion = (TextView) findViewById(R.id.txt_set_version);
		_setVersion.setText("版本 " + Util.getVersionName(this));
		// Clicks on the whole container are what trigger the nick and email checks in onClick.
		_setParent.setOnClickListener(this);
		_setCover.setOnClickListener(this);
		_setNick.setOnClickListener(this);
		_setEmail.setOnClickListener(this);
		_etNick.setOnTouchListener(this);
		_etEmail.setOnTouchListener(this);
		_setNian.setOnClickListener(this);
		// Shows the locally stored coin count at once; getUserInfo in onResume later replaces it
		// with the server value.
		showCoin();
	}

	private void getUserInfo() {
		Api.getUserTop(this, uid, new Api.Callback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onResult(JSONObject result) {
				if(result != null){
					try {
						JSONObject userDic = result.getJSONObject("user");
						// coin is read as a string and parsed to an int; a missing "user" or
						// "coin" key throws JSONException, which is ignored, so the shown count
						// stays as it was.
						int coin = Integer.parseInt(userDic.getString("coin"));
						DataClient.setCoin(SettingActivity.this, coin);
						showCoin();
					} catch (JSONException e) {
					}
				}
			}
		});
	}

	private void showCoin() {
		// Adding "" makes a String, since setText with a bare int would treat the number as a
		// resource id.
		_etCoin.setText(DataClient.getCoin(this) + "");
	}
}
