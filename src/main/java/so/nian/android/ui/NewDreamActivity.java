/*
 * Screen for creating a dream or editing an existing one, chosen by whether the launching intent
 * carries a non-empty title extra. onCreate fills the form from intent extras in edit mode and
 * sets up the horizontal tag list. Picking a picture in onActivityResult starts an upload, and the
 * OK menu action later reads its success flag and remote file name. Tags come back from
 * DreamTagsDialogF through onTagDone and refill tagslist. Submitting sends updateDream or
 * postDream off the main thread, and toNotify ends the screen once the response status is "200".
 */
package so.nian.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.io.File;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.adapter.TagRecyclerViewAdapter;
import so.nian.android.component.SpacesItemDecorationHorizen;
import so.nian.android.model.BaseResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.DreamTagsDialogF;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.AppBarUtil;
import so.nian.util.AppUtils;
import so.nian.util.ErrorHelper;
import so.nian.util.ImageUploader;
import so.nian.util.ImageUtil;
import so.nian.util.InputHelper;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.UserUtils;
import so.nian.util.Util;
import so.nian.android.mvp.views.activities.BaseImplActivity;

public class NewDreamActivity extends BaseImplActivity implements View.OnClickListener ,DreamTagsDialogF.TagDone{
	@Bind(R.id.taghint)
	TextView taghint;
	private EditText _title;
	private EditText _introduction;
	private Uri _imgUri;
	private String _imgPath;
	private Button _publish;
	private ImageView _uploadImg;
	/**
	 * Name of the image on the server, without the dream/ prefix used for the upload; emptied at
	 * submit if the upload has not finished.
	 */
	private String remoteFile;
	private String title;
	private int[] size;
	/**
	 * Privacy flag sent to the server: "1" for private, "0" for public; kept in step with the lock
	 * switch by dreamlock and by the pri extra in onCreate.
	 */
	private String isPrivate = "0";
	private LinearLayout pb;
	private String id;
	private String img;
	private String uid;
	private ImageUploader imageUploader;
	private Transformation<Bitmap> transformationr;
	private Transformation<Bitmap> transformationc;
	/**
	 * Set true only when an upload reports success or an existing image came from the intent;
	 * reset to false when a new picture is chosen.
	 */
	private boolean isUpLoadSuccess = false;
	private RecyclerView.ItemDecoration itemDecoration;
	private TagRecyclerViewAdapter tagAdapter;
	private ArrayList<String> tagslist;
	private LinearLayoutManager tagLayoutManager;
	private boolean isEditDream = false;
	private String isPri;
	@Bind(R.id.dreamlockswitch)
	SwitchCompat lock;
	@Bind(R.id.taggroup)
	RelativeLayout taggroup;
	@Bind(R.id.tagrecycler)
	RecyclerView tagsRecycler;

	@OnClick(R.id.taggroup)
	void taggroup(){
		chooseTag();
	};

	@OnClick(R.id.dreamlock)
	void dreamlock(){
		// Toggles the switch itself, so tapping the dreamlock row flips the state, then mirrors
		// the new state into isPrivate.
		lock.setChecked(!lock.isChecked());
		Toast.makeText(this, lock.isChecked() ? "已设为私密" : "已设为公开", Toast.LENGTH_SHORT).show();
		if (lock.isChecked()) {
			isPrivate = "1";
		} else {
			isPrivate = "0";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newdream);
		ButterKnife.bind(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Progress view shown in place of the OK menu item while an upload or request runs;
		// inflated with no parent so it can be set as an action view.
		pb = (LinearLayout) inflater.inflate(R.layout.pb, null);
		transformationr = new RoundedCornersTransformation(this,(int)ScreenUtils.dp2px(this,4),0);
		transformationc = new CenterCrop(this);
		tagslist = new ArrayList<>();
		_title = (EditText) findViewById(R.id.txt_newdream_title);
		_introduction = (EditText) findViewById(R.id.txt_newdream_introduction);
		_uploadImg = (ImageView)findViewById(R.id.img_newdream_upload_img);
		_uploadImg.setOnClickListener(this);
		// Must run before any camera capture so that _imgUri and _imgPath are set; both stay null
		// if external storage is not mounted.
		operationPic();
		Intent intent = getIntent();
		id= intent.getStringExtra("id");
		uid = UserUtils.uid(this);
		title = intent.getStringExtra("title");
		// A non-empty title extra switches to edit mode, but the form text comes from the dream
		// and desc extras, with HTML stripped.
		if(!TextUtils.isEmpty(title)){
			//编辑模式
			isEditDream = true;
			String dream = intent.getStringExtra("dream");
			if(!TextUtils.isEmpty(dream)){
				_title.setText(StrUtils.deleteHTML(dream));
				_title.setSelection(_title.length());
			}
			String desc = intent.getStringExtra("desc");
			if(!TextUtils.isEmpty(desc)){
				_introduction.setText(StrUtils.deleteHTML(desc));
			}
			img = intent.getStringExtra("img");
			if (!TextUtils.isEmpty(img)) {
				// An existing image counts as already uploaded, so submitting keeps remoteFile
				// instead of clearing it.
				isUpLoadSuccess = true;
				remoteFile = img;
				Glide.with(this)
						.load(Util.imageUrl(remoteFile, Util.ImageType.Dream))
						.bitmapTransform(transformationc,transformationr)
						.into(_uploadImg);
			}
			isPri = intent.getStringExtra("pri");
			// Only "1" or "0" change the switch; any other value leaves the public default.
			if (!TextUtils.isEmpty(isPri)){
				if("1".equals(isPri)){
					isPrivate = "1";
					lock.setChecked(true);
				}else if("0".equals(isPri)){
					isPrivate = "0";
					lock.setChecked(false);
				}
			}
			ArrayList<String> tagsT = intent.getStringArrayListExtra("tag");
			if(tagsT!=null){
				// tagslist is replaced by the intent's list here, before the adapter is built at
				// the end of onCreate, so the adapter receives this list.
				tagslist = tagsT;
			}
		}
		AppBarUtil.initAppBar(this,isEditDream?"编辑记本" : "新记本");
		_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// IME actions may arrive with a null event; only an Enter key event moves focus to
				// the introduction field and consumes the action.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					_introduction.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

		showTagHint();

		tagLayoutManager = new LinearLayoutManager(this);
		tagLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		itemDecoration = new SpacesItemDecorationHorizen((int) ScreenUtils.dp2px(this, 8));
		tagAdapter = new TagRecyclerViewAdapter(this, tagslist,false);
		tagsRecycler.setLayoutManager(tagLayoutManager);
		tagsRecycler.addItemDecoration(itemDecoration);
		tagsRecycler.setAdapter(tagAdapter);
		tagAdapter.notifyDataSetChanged();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.newstep, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.menu_ok:
				// The title is required; an empty or whitespace-only title shows an error and
				// nothing is sent.
				String etTitle = _title.getText().toString().trim();
				if (TextUtils.isEmpty(etTitle)) {
					_title.setError(getString(R.string.error_field_required));
					return true;
				}
				// If the picked image has not finished uploading, the upload is cancelled and the
				// dream is sent with an empty image name.
				if (!isUpLoadSuccess) {
					if (imageUploader != null) {
						imageUploader.cancelUpload();
						imageUploader = null;
					}
					remoteFile = "";
				}
				String content = _introduction.getText().toString().trim();
				((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_ok).setActionView(pb);
				if(isEditDream) {
					// Edit mode sends a copy of the tags, and an empty list goes out as one empty
					// entry, e.g. [] becomes [""].
					ArrayList<String> sendTags = new ArrayList<>(tagslist);
					if (sendTags.size() == 0) {
						sendTags.add("");
					}
					// filter drops responses whose status is not "200"; checkData has already
					// removed the progress view, so after such a reply the screen stays open with
					// no message.
					RestClient.api().updateDream(id, isPrivate, etTitle, content, remoteFile,
							sendTags,SharedPreferencesApi.getUID(this),
									SharedPreferencesApi.getShell(this))
							.subscribeOn(Schedulers.newThread())
							.observeOn(AndroidSchedulers.mainThread())
							.filter(notifyResponse -> checkData(notifyResponse, "200"))
							.subscribe(data -> toNotify(),
									e -> {
										((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_ok).setActionView(null);
										// On error the progress view is removed and the throwable
										// goes to ErrorHelper.
										ErrorHelper.handle(e);
									});
				}else{
					// A new dream sends tagslist itself, with no empty-entry padding.
					RestClient.api().postDream(isPrivate, etTitle, content, remoteFile,
							tagslist,SharedPreferencesApi.getUID(this),
									SharedPreferencesApi.getShell(this))
							.subscribeOn(Schedulers.newThread())
							.observeOn(AndroidSchedulers.mainThread())
							.filter(notifyResponse -> checkData(notifyResponse, "200"))
							.subscribe(data -> toNotify(),
									e -> {
										((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_ok).setActionView(null);
										ErrorHelper.handle(e);
									});
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Clears the progress view for passing and failing responses alike, then returns true only for
	 * a non-null response whose status equals success.
	 */
	private boolean checkData(BaseResponse data, String success) {
		((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_ok).setActionView(null);
		return (data != null) && (data.getStatus() != null) && (success.equals(data.getStatus()));
	}

	/**
	 * Runs on the main thread after a successful response: sets result code 56, calls
	 * Router.sendBRwithStr with the newdream action string, and closes the screen.
	 */
	private void toNotify() {
		((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_ok).setActionView(null);
		setResult(56);
		Router.sendBRwithStr(this, "", "", "nian.so.android.broadcastreceiver.newdream");
		finish();
	}


	private void operationPic() {
        String sdState = Environment.getExternalStorageState();
        if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "没有SD卡",Toast.LENGTH_LONG).show();
        } else {
            String path = Environment.getExternalStorageDirectory() + "/nian";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
            _imgPath = path + "/newDream.jpg";
            File file0 = new File(_imgPath);
            _imgUri = Uri.fromFile(file0);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
		// Any other result code goes straight to the superclass call, leaving the current image
		// and upload state untouched.
		if(resultCode == Activity.RESULT_OK) {//如果图片操作成功
			imageUploader = new ImageUploader();
			String realpath= null;
			String ext = null;
			size = new int[2];
			// The 16 branch resolves a file path from the returned URI and gives up if it cannot;
			// the extension comes from the file name, e.g. photo.png gives .png and a name with no
			// dot gives an empty extension.
			if (requestCode == 16){
				Uri uri = data.getData();//返回图片的URI
				String realFilePath = Util.getPath(this.getApplication(), uri);
				if (TextUtils.isEmpty(realFilePath)) {
					return;
				}
				//计算载入图片合适的宽高
				ImageUtil.calculateBitmapFromFile(realFilePath, size);
				File imgFile = new File(realFilePath);
				String name = imgFile.getName();
				int dot = name.lastIndexOf('.');
				ext = dot >= 0 ? name.substring(dot) : "";
				realpath = imgFile.getPath();
			}else if (requestCode == 15) {
				if(TextUtils.isEmpty(_imgPath)) {
					return;
				}
				ImageUtil.calculateBitmapFromFile(_imgPath,size);
				ext = _imgPath.substring(_imgPath.lastIndexOf('.'));
				realpath = _imgPath;
			}
			isUpLoadSuccess = false;
			// Remote name is uid, underscore, whole seconds, extension: uid 42 at 1234567 ms gives
			// 42_1234.jpg, uploaded as dream/42_1234.jpg.
			this.remoteFile = uid + "_" + System.currentTimeMillis() / 1000 + ext;
			// The preview shows the local file at once, before the upload finishes.
			Glide.with(this)
					.load(realpath)
					.bitmapTransform(transformationc,transformationr)
					.into(_uploadImg);
			imageUploader.upload(this, realpath, "dream/" + this.remoteFile ,new ImageUploader.OnUploading() {
						@Override
						public void onPreExecute() {
							((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_ok).setActionView(pb);
						}

						@Override
						public void onResutl(boolean flag) {
							// A failed upload leaves isUpLoadSuccess false, so a later submit
							// clears remoteFile; the progress view is removed either way.
							if (flag) {
								isUpLoadSuccess = true;
							}
							((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_ok).setActionView(null);
						}

						@Override
						public void OnProgress(int percentage) {
						}
					}
			);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_newdream_upload_img:
				PopupMenu popup = new PopupMenu(this, v);
				popup.getMenuInflater().inflate(R.menu.pop_newstep, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// AppUtils.showExternal runs for any popup item before the chosen image
						// source is opened.
						AppUtils.showExternal(NewDreamActivity.this);
						switch (item.getItemId()) {
							case R.id.menu_newstep_photo:
								Router.getPicture(NewDreamActivity.this, Build.VERSION.SDK_INT);
								break;
							case R.id.menu_newstep_camera:
								Router.toCameraA(NewDreamActivity.this, _imgUri);
								break;
						}
						return true;
					}
				});
				popup.show();
                break;
        }
    }

	private void chooseTag(){
		DreamTagsDialogF tagsDialogF = new DreamTagsDialogF();
		Bundle args = new Bundle();
		// The tags argument is set only when tags exist, so the dialog gets an empty Bundle when
		// there are none.
		if(tagslist != null && tagslist.size() > 0){
			args.putStringArrayList("tags",tagslist);
		}
		tagsDialogF.setArguments(args);
		tagsDialogF.show(getSupportFragmentManager(),"dialog_fragment_tags");
	}

	@Override
	public void onTagDone(String[] tags) {
		// The list is refilled in place, keeping the same object that was passed to
		// TagRecyclerViewAdapter, and the adapter is then told to redraw.
		tagslist.clear();
		tagslist.addAll(StrUtils.filterSame2(tags));
		showTagHint();
		InputHelper.HideKeyboard(_title);
		InputHelper.HideKeyboard(_introduction);
		tagAdapter.notifyDataSetChanged();
	}

	private void showTagHint(){
		// The hint shows only when no tags are selected.
		if(tagslist.size() > 0){
			taghint.setVisibility(View.GONE);
		}else{
			taghint.setVisibility(View.VISIBLE);
		}
	}
}
