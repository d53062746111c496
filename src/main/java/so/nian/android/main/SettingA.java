/*
 * Runs the account settings screen: it shows the avatar, cover, name, email, phone, version and
 * daily-mode flag read from SPrefsApi, and lets the user change them. Name, phone and mode edits
 * go through dialogs that check input and call RestClient updateUser; on a "200" status the new
 * value is written to SPrefsApi and a delayed message to handler redraws that view from the stored
 * value. Avatar and cover rows open a photo picker with request codes 19 and 20. onActivityResult
 * passes the picked file to handleData, which uploads it with ImageUploader and then refreshes the
 * image. Logout clears local user data and starts GuideActivity in a fresh task.
 */
package so.nian.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.UpyunPurgeResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ext.ExtsKt;
import so.nian.android.model.BaseResponse;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.android.ui.GuideActivity;
import so.nian.android.ui.StrategyActivity;
import so.nian.model.local.SPrefsApi;
import so.nian.util.AppBarUtil;
import so.nian.util.AppUtils;
import so.nian.util.BitmapLoader;
import so.nian.util.ErrorHelper;
import so.nian.util.HeadUtils;
import so.nian.util.ImageUploader;
import so.nian.util.Router;
import so.nian.util.URLUtils;
import so.nian.util.UserUtils;
import so.nian.util.Util;

public class SettingA extends BaseImplActivity {
    /**
     * Message codes for handler; each one makes handleMessage re-read one stored preference into
     * its view, so the values only need to differ from each other.
     */
    private static final int UPDATE_NAME = 291;
    private static final int UPDATE_MODE = 292;
    private static final int UPDATE_PHONE = 293;
    @BindView(R.id.head)
    ImageView head;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.version)
    TextView version;
    @BindView(R.id.update_switch)
    SwitchCompat modeSwitch;
    @BindView(R.id.mode)
    TextView mode;
    @BindView(R.id.headbg)
    ImageView headbg;
    @BindView(R.id.pb_head)
    ProgressBar pbHead;
    @BindView(R.id.pb_headbg)
    ProgressBar pbHeadbg;
    @BindView(R.id.outlayout)
    LinearLayout outLayout;
    @BindView(R.id.headlayout)
    RelativeLayout headLayout;
    @BindView(R.id.headbglayout)
    RelativeLayout headbgLayout;
    @BindView(R.id.lablayout)
    RelativeLayout lablayout;

    /**
     * Paths returned by the photo picker, passed back to it as the current selection; null until
     * the first RESULT_OK result, and only its first element is uploaded.
     */
    private ArrayList<String> mSelectPath;

    /**
     * Set by operationPic only when external storage is mounted; otherwise it stays null.
     */
    private String imagePath;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage may touch views; messages arrive 100 ms after a preference write.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_NAME:
                    name.setText(SPrefsApi.getName(SettingA.this));
                    break;
                case UPDATE_MODE:
                    // The switch follows the stored mode as well as the text.
                    checkDailyMode();
                    break;
                case UPDATE_PHONE:
                    phone.setText(SPrefsApi.getPhone(SettingA.this));
                    break;
            }
        }
    };

    /**
     * Circle-crop transformation built in onCreate from Glide's bitmap pool and handed to
     * HeadUtils for every avatar load, so it must exist before updateHeadImage runs.
     */
    private Transformation<Bitmap> transformationc;

    @OnClick(R.id.blacklayout)
    void blackLayout() {
        Router.toUserPrivateA(this);
    }

    @OnClick(R.id.namelayout)
    void nameLayout() {
        popChangename();
    }

    @OnClick(R.id.phonelayout)
    void phoneLayout() {
        popChangePhone();
    }

    @OnClick(R.id.modelayout)
    void modeLayout() {
        popChangeMode();
    }

    @OnClick(R.id.emaillayout)
    void emailLayout() {
        // The email row only shows a toast; no edit is offered from here.
        Toast.makeText(this, "这个版本还改不了 T_T", Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.emailsetlayout)
    void emailsetLayout() {
        Router.toSettingOAuthA(this);
    }

    @OnClick(R.id.headlayout)
    void headLayout() {
        // Request codes 19 (avatar) and 20 (cover) are the values handleData branches on when the
        // picker returns.
        Router.toPickOnePhotoA(this, mSelectPath, 19, 1);
    }

    @OnClick(R.id.headbglayout)
    void headbgLayout() {
        Router.toPickOnePhotoA(this, mSelectPath, 20, 2);
    }

    @OnClick(R.id.updatelayout)
    void updateLayout() {
        // Flipping the switch fires the listener that checkDailyMode installs, so a tap on the row
        // also sends a changeDaily request.
        modeSwitch.setChecked(!modeSwitch.isChecked());
    }

    @OnClick(R.id.nianlayout)
    void nianLayout() {
        startActivity(new Intent(this, StrategyActivity.class));
    }

    @OnClick(R.id.privatelayout)
    void privateLayout() {
    }

    @OnClick(R.id.logoutlayout)
    void logoutLayout() {
        // Logout happens only from the positive button; the negative button has no listener and
        // just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(true).setTitle("再见").setMessage("欢迎下次再来玩").setPositiveButton("再见", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        }).setNegativeButton("取消", null);
        builder.show();
    }

    @OnClick(R.id.versionlayout)
    void versionLayout() {
        startActivity(new Intent(this, StrategyActivity.class));
    }

    @OnClick(R.id.lab)
    void lab() {
    }

    @OnClick(R.id.notifylayout)
    void notifyLayout() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // Binding must come before any use of the @BindView fields below, such as version and
        // name.
        ButterKnife.bind(this);

        ExtsKt.enableSwipeBack(this);

        AppBarUtil.initAppBar(this, "设置");

        // Built before updateHeadImage("") further down, which passes it to HeadUtils.
        transformationc = new CropCircleTransformation(Glide.get(this).getBitmapPool());

        head = (ImageView) findViewById(R.id.head);

        version.setText(Util.getVersionName(this));

        name.setText(SPrefsApi.getName(this));
        email.setText(SPrefsApi.getEmail(this));

        // checkDailyMode sets the switch before attaching its listener, so this initial sync sends
        // no request; updateHeadImage("") then loads the avatar by uid, not from a local file.
        operationPic();
        checkDailyMode();
        checkPhone();

        updateHeadImage("");

        AppUtils.showExternal(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cover is reloaded on every resume so the screen shows the stored cover after
        // returning from elsewhere; a load failure is only printed, not shown to the user.
        try {
            (new BitmapLoader(this, getUid())).load(URLUtils.getCover(SPrefsApi.getCover(SettingA.this)), headbg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops the avatar bitmap from the view before the activity is torn down.
        head.setImageBitmap(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar home arrow closes the screen; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The upload work starts before the superclass sees the result.
        handleData(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void operationPic() {
        // The "nian" folder is created only when storage is mounted; mkdir makes just that last
        // level and its result is not checked. For a storage root "/sdcard" the path becomes
        // "/sdcard/nian/nian_head.jpg".
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String saveDir = Environment.getExternalStorageDirectory() + "/nian";
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdir();
            }
            imagePath = saveDir + "/nian_head.jpg";
        } else {
            Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
        }
    }

    private void handleData(final int requestCode, final int resultCode, final Intent data) {
        //获取图片路径
        if (resultCode == Activity.RESULT_OK) {
            // Any result other than RESULT_OK, such as a cancelled pick, leaves everything as it
            // was. On success, data is expected to carry a non-empty "select_result" list.
            final ImageUploader imageUploader = new ImageUploader();
            mSelectPath = data.getStringArrayListExtra("select_result");
            StringBuilder sb = new StringBuilder();
            for (String p : mSelectPath) {
                sb.append(p);
                sb.append("\n");
            }

            // The extension includes the dot, for example "/a/b.png" gives ".png"; a path with no
            // dot gives an empty extension.
            int dot = mSelectPath.get(0).lastIndexOf('.');
            String ext = dot >= 0 ? mSelectPath.get(0).substring(dot) : "";

            // Cover names are uid, underscore, Unix seconds and the picked extension, so uid 42 at
            // second 1000 with ".png" gives "cover/42_1000.png"; each upload gets a new name.
            if (requestCode == 20) {

                final String remoteFileCover = getUid() + "_" + (System.currentTimeMillis() / 1000) + ext;
                imageUploader.upload(this, mSelectPath.get(0), "cover/" + remoteFileCover, new ImageUploader.OnUploading() {
                    @Override
                    public void onPreExecute() {
                        // Clears the old cover, shows the spinner and disables the row so a second
                        // pick cannot start while this upload runs.
                        headbg.setImageBitmap(null);
                        pbHeadbg.setVisibility(View.VISIBLE);
                        headbgLayout.setClickable(false);
                    }

                    @Override
                    public void onResult(boolean flag) {
                        headbgLayout.setClickable(true);
                        // On a failed upload the spinner is hidden and a toast shown; the server
                        // and stored cover are left unchanged.
                        if (!flag) {
                            pbHeadbg.setVisibility(View.GONE);
                            Util.showToast(SettingA.this, "上传失败");
                            return;
                        }

                        // changeCover is called only once the upload has worked, after the
                        // clickability has already been reset.
                        RestClient.apiExpired().changeCover(remoteFileCover, SettingA.this.getUid(), SettingA.this.getShell(), new Callback<String>() {
                            @Override
                            public void success(String data, Response response) {
                                // The new name is stored before loading, because the URL below is
                                // built from SPrefsApi.getCover.
                                SPrefsApi.setCover(SettingA.this, remoteFileCover);
                                Util.showToast(SettingA.this, "设置新封面成功");
                                pbHeadbg.setVisibility(View.GONE);

                                headbg.setImageBitmap(null);
                                try {
                                    (new BitmapLoader(SettingA.this, getUid())).load(Util.imageUrl(SPrefsApi.getCover(SettingA.this), Util.ImageType.Cover), headbg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A rejected changeCover hides the spinner and reports a network
                                // error; the stored cover keeps its old value.
                                pbHeadbg.setVisibility(View.GONE);
                                ErrorHelper.reportNoNet(SettingA.this);
                            }
                        });
                    }

                    @Override
                    public void OnProgress(int percentage) {
                        // Keeps the row disabled for as long as progress reports arrive.
                        headbgLayout.setClickable(false);
                    }
                });
            } else if (requestCode == 19) {
                // Avatars always use the fixed name uid plus ".jpg", whatever the picked
                // extension, so each upload goes to the same remote path; a fresh head signature
                // and a cleared Glide disk cache follow a successful upload.
                final String remoteFile = getUid() + ".jpg";

                imageUploader.upload(this, mSelectPath.get(0), "head/" + remoteFile, new ImageUploader.OnUploading() {
                    @Override
                    public void onPreExecute() {
                        // clear memery
                        head.setImageBitmap(null);
                        pbHead.setVisibility(View.VISIBLE);
                        // Disables the avatar row until onResult re-enables it.
                        headLayout.setClickable(false);
                    }

                    @Override
                    public void onResult(boolean flag) {
                        headLayout.setClickable(true);

                        if (!flag) {
                            Util.showToast(SettingA.this, "上传失败");
                        } else {

                            // After a 500 ms delay on the main thread, the head signature is set
                            // to the current Unix seconds and the avatar is redrawn from the
                            // picked local file.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SPrefsApi.setHeadSignature(SettingA.this, (System.currentTimeMillis() / 1000) + "");
                                    // mSelectPath is read when the runnable runs, not when the
                                    // upload started.
                                    refreshHeadImage(mSelectPath.get(0));
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void OnProgress(int percentage) {
                        headLayout.setClickable(false);
                    }
                });
            }
        }
    }

    private void logout() {
        // 清除本地保存的信息
        UserUtils.logout(this);

        // 跳转到 guide
        Intent intent = new Intent(this, GuideActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the guide screen cannot
        // return to settings; finish() also closes this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }

    /**
     * Re-syncs the switch and the mode text from the stored flag; called from onCreate, from the
     * UPDATE_MODE message and after every changeDaily reply.
     */
    private void checkDailyMode() {
        modeSwitch.setOnCheckedChangeListener(null);
        if (SPrefsApi.isDailyMode(this)) {
            modeSwitch.setChecked(true);
            mode.setText("困难，需要每日更新，奖励更多念币");
        } else {
            modeSwitch.setChecked(false);
            mode.setText("简单，不用每日更新，奖励念币");
        }

        // The listener is detached during the setChecked calls so that restoring the saved state
        // does not itself send an update request.
        modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                changeDaily();
            }
        });
    }

    private void checkPhone() {
        // The phone number is shown only when the stored value is neither "" nor "0"; otherwise
        // the view keeps its layout text.
        if (!"".equals(SPrefsApi.getPhone(SettingA.this)) && !"0".equals(SPrefsApi.getPhone(SettingA.this))) {
            phone.setText(SPrefsApi.getPhone(SettingA.this));
        }
    }

    private void popChangename() {
        View namepopView = LayoutInflater.from(SettingA.this).inflate(R.layout.setting_changename, null);
        final EditText et_newname = (EditText) namepopView.findViewById(R.id.et_newname);
        et_newname.setText(SPrefsApi.getName(SettingA.this));
        // Puts the cursor after the trimmed length, which is the end of the text when the stored
        // name has no surrounding spaces.
        et_newname.setSelection(et_newname.getText().toString().trim().length());
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(SettingA.this).setView(namepopView).setTitle("修改昵称").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String newName = et_newname.getText().toString().trim();
                // Checks run in order (empty, Util.isValidName, over 30 chars, stringFilter), and
                // the first failure shows its toast and sends nothing. The AlertDialog closes on
                // the positive button either way, so the user must reopen it to retry.
                if ("".equals(newName)) {
                    Toast.makeText(SettingA.this, "修改失败，昵称不能是空的...", Toast.LENGTH_SHORT).show();
                } else if (!Util.isValidName(newName)) {
                    Toast.makeText(SettingA.this, "修改失败，昵称长度不对...", Toast.LENGTH_SHORT).show();
                } else if (newName.length() > 30) {
                    Toast.makeText(SettingA.this, "修改失败，昵称长度不对...", Toast.LENGTH_SHORT).show();
                } else if (!stringFilter(newName)) {
                    Toast.makeText(SettingA.this, "修改失败，昵称里有奇怪的字符...", Toast.LENGTH_SHORT).show();
                } else {
                    et_newname.setError(null);
                    // Sends only the new name, leaving the other fields null, with the uid given
                    // twice together with getShell().
                    RestClient.api().updateUser(getUid(), et_newname.getText().toString().trim(), null, null, null, getUid(),
                            getShell(), new Callback<BaseResponse>() {
                                @Override
                                public void success(BaseResponse data, Response response) {
                                    // Only status "200" saves the name; error "2" means the name
                                    // is taken, and any other reply shows nothing.
                                    if (data != null && "200".equals(data.getStatus())) {
                                        SPrefsApi.setName(SettingA.this, newName);
                                        Toast.makeText(SettingA.this, "昵称修改成功", Toast.LENGTH_SHORT).show();
                                        handler.sendEmptyMessageDelayed(UPDATE_NAME, 100);
                                    } else if (data != null && "2".equals(data.getError())) {
                                        Toast.makeText(SettingA.this, "有人取这个昵称了...", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    ErrorHelper.reportNoNet(SettingA.this);
                                }
                            });
                }

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();

        // A TimerTask runs on the timer's own thread, so after 200 ms it hops to the UI thread to
        // focus the field and raise the soft keyboard once the dialog is showing.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {

                        et_newname.setFocusable(true);
                        et_newname.setFocusable(true);
                        et_newname.setFocusableInTouchMode(true);
                        et_newname.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) et_newname.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et_newname, 0);

                    }
                });
            }
        }, 200);
    }

    /**
     * Called only from the switch listener, so isChecked already holds the state the user asked
     * for.
     */
    private void changeDaily() {
        // The request sends the switch's new state ("1" for daily mode on, "0" for off).
        final String dailyValue = modeSwitch.isChecked() ? "1" : "0";
        RestClient.api().updateUser(getUid(), null, null, null, dailyValue, getUid(), getShell(), new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse data, Response response) {
                if (data != null && "200".equals(data.getStatus())) {
                    // The stored mode follows the switch only on a "200" status; any other reply
                    // puts the switch back to the stored mode.
                    SPrefsApi.setDailyMode(SettingA.this, "1".equals(dailyValue));
                }
                // Running checkDailyMode on every reply re-attaches the listener after the forced
                // setChecked, so the reset cannot trigger another request.
                checkDailyMode();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHelper.reportNoNet(SettingA.this);
                // On a network failure the switch falls back to the stored mode.
                checkDailyMode();
            }
        });

    }

    /**
     * The ^ and $ anchors make find() match only when every character is an ASCII letter, digit,
     * underscore, hyphen or a CJK ideograph in U+4E00–U+9FA5. For example "ab_1" passes, "a b"
     * fails, and "" fails because of the +. The pattern is compiled on each call.
     */
    public boolean stringFilter(String str) throws PatternSyntaxException {
        // 只允许字母、数字、下划线、连字符和汉字
        String regEx = "^[A-Za-z0-9_\\-\\u4e00-\\u9fa5]+$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /*
     * 通过又拍云 API 手动刷新图片缓存
     */
    @Deprecated
    private void purgeImage(final String url, final String locaURL) {
        String auth = "UpYun ";
        final String date = getGMT();
        String step2 = url + "&YOUR_BUCKET&" + date + "&YOUR_UPYUN_SECRET";
        String sign = Util.md5(step2);
        auth = auth + "YOUR_BUCKET:YOUR_OPERATOR:" + sign;

        RestClient.apiYPY().purge(auth, date, url, new Callback<UpyunPurgeResponse>() {
            @Override
            public void success(final UpyunPurgeResponse result, final Response response) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 2000);
            }

            @Override
            public void failure(final RetrofitError error) {

            }
        });
    }


    /**
     * Glide's clearDiskCache must not run on the main thread, so it runs on the io scheduler. The
     * toast, the avatar reload from localImage and hiding the spinner then happen back on the main
     * thread, and any error goes to ErrorHelper.handle.
     */
    private void refreshHeadImage(String localImage) {
        Observable.just("gilde clear cache")
                .subscribeOn(Schedulers.io())
                .map(str -> {
                    Glide.get(getApplicationContext()).clearDiskCache();
                    return str;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    Toast.makeText(this, "设置成功,重启后生效。", Toast.LENGTH_LONG).show();
                    updateHeadImage(localImage);
                    pbHead.setVisibility(View.GONE);

                }, ErrorHelper::handle);
    }

    private String getGMT() {
        Calendar cd = Calendar.getInstance();
        // Locale.US keeps day and month names in English, and the GMT time zone makes the hours
        // UTC, not device time.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(cd.getTime());
    }

    /**
     * A null or empty localImage loads the avatar by uid; any other value loads that local file.
     * The default drawable is the placeholder in both cases.
     */
    private void updateHeadImage(String localImage) {
        pbHead.setVisibility(View.GONE);
        head.setVisibility(View.GONE);

        if (TextUtils.isEmpty(localImage)) {
            HeadUtils.load(this, head, getUid(), getUid(), R.drawable.nian_head_default, transformationc);
        } else {
            HeadUtils.loadlocal(this, head, localImage, R.drawable.nian_head_default, transformationc);
        }

        head.setVisibility(View.VISIBLE);
    }

    private void popChangeMode() {
        View changeModePop = LayoutInflater.from(SettingA.this).inflate(R.layout.setting_changemode, null);
        RadioGroup group = (RadioGroup) changeModePop.findViewById(R.id.rgmode);
        RadioButton modeEasy = (RadioButton) changeModePop.findViewById(R.id.modeeasy);
        RadioButton modeHard = (RadioButton) changeModePop.findViewById(R.id.modehard);

        SpannableString easy = new SpannableString("简单\n不用每日更新，奖励念币");
        // In both labels, indices 0–2 are the two-character title drawn at 16sp in the main
        // colour, index 2 is the newline, and index 3 to the end is the subtitle at 14sp in the
        // sub colour.
        easy.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Textmain)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        easy.setSpan(new AbsoluteSizeSpan(Util.sp2px(this, 16)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        easy.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Textsub)), 3, easy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        easy.setSpan(new AbsoluteSizeSpan(Util.sp2px(this, 14)), 3, easy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        modeEasy.setText(easy);

        SpannableString hard = new SpannableString("困难\n需要每日更新，奖励更多念币");
        hard.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Textmain)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hard.setSpan(new AbsoluteSizeSpan(Util.sp2px(this, 16)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hard.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Textsub)), 3, hard.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hard.setSpan(new AbsoluteSizeSpan(Util.sp2px(this, 14)), 3, hard.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        modeHard.setText(hard);

        // The radio button matching the stored mode is checked before the group listener is
        // attached, so this preselection sends no request.
        if (SPrefsApi.isDailyMode(SettingA.this)) {
            modeEasy.setChecked(false);
            modeHard.setChecked(true);
        } else {
            modeEasy.setChecked(true);
            modeHard.setChecked(false);
        }
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(SettingA.this).setView(changeModePop).setTitle("游戏模式").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 任何选择变化都切换当前模式
                String dailyValue = SPrefsApi.isDailyMode(SettingA.this) ? "0" : "1";
                // In a two-button group only the unchecked button can be picked, so a change
                // always asks for the opposite of the stored flag: "0" when daily mode is on, "1"
                // when it is off.
                RestClient.api().updateUser(getUid(), null, null, null, dailyValue, getUid(), getShell(), new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse data, Response response) {
                        if (data != null && "200".equals(data.getStatus())) {
                            // The local flag flips only after the server reports status "200"; on
                            // any other reply the stored mode, the switch and the text stay as they
                            // were.
                            SPrefsApi.setDailyMode(SettingA.this, !SPrefsApi.isDailyMode(SettingA.this));
                            // UPDATE_MODE runs checkDailyMode, which sets the switch with its
                            // listener detached, so the main switch follows without sending a
                            // second request.
                            handler.sendEmptyMessageDelayed(UPDATE_MODE, 100);
                        } else {
                            ErrorHelper.reportNoNet(SettingA.this);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorHelper.reportNoNet(SettingA.this);
                    }
                });
                // The dialog closes as soon as the request is sent, without waiting for the reply.
                dialog.dismiss();
            }
        });

    }

    private void popChangePhone() {
        View changePhonePop = LayoutInflater.from(SettingA.this).inflate(R.layout.setting_changephone, null);
        final EditText et_phone = (EditText) changePhonePop.findViewById(R.id.et_phone);
        // The field is prefilled only when the stored phone is neither "" nor "0".
        if (!("".equals(SPrefsApi.getPhone(SettingA.this)) || "0".equals(SPrefsApi.getPhone(SettingA.this)))) {
            et_phone.setText(SPrefsApi.getPhone(SettingA.this));
            et_phone.setSelection(et_phone.getText().toString().trim().length());
        }
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(SettingA.this)
                .setView(changePhonePop)
                .setTitle("".equals(SPrefsApi.getPhone(SettingA.this))?"绑定手机号":"修改手机号")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String newName = et_phone.getText().toString().trim();

                        // 留空时解除绑定，不做校验
                        if (newName.length() != 0) {
                            // A non-empty number must be exactly 11 characters, pass stringFilter
                            // and pass Util.verifyMobileNumber; each failure shows a toast and
                            // returns before any request. Empty input skips all checks and sends
                            // "" to remove the number.
                            if (newName.length() != 11) {
                                Toast.makeText(SettingA.this, "修改失败，手机号长度不对...", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            if (!stringFilter(newName)) {
                                Toast.makeText(SettingA.this, "修改失败，手机号里有奇怪的字符...", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            if (!Util.verifyMobileNumber(newName)) {
                                Toast.makeText(SettingA.this, "修改失败，手机号里有奇怪的字符...", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                        }
                        et_phone.setError(null);
                        RestClient.api()
                                .updateUser(getUid(), null, null,
                                        newName.length() == 0 ? "" : newName, null, getUid(),
                                        getShell(), new Callback<BaseResponse>() {
                                            @Override
                                            public void success(final BaseResponse data,
                                                                final Response response) {
                                                if (data != null
                                                        && "200".equals(data.getStatus())) {
                                                    // The stored phone becomes newName, which is ""
                                                    // after an unbind; UPDATE_PHONE then writes that
                                                    // stored value straight into the view.
                                                    SPrefsApi.setPhone(SettingA.this, newName);
                                                    Toast.makeText(SettingA.this, "手机号绑定成功",
                                                            Toast.LENGTH_SHORT).show();
                                                    handler.sendEmptyMessageDelayed(UPDATE_PHONE, 100);
                                                } else if (data != null && "2".equals(data.getError())) {
                                                    Toast.makeText(SettingA.this, "有人用了这个手机号了...",
                                                            Toast.LENGTH_SHORT).show();
                                                }

                                            }

                                            @Override
                                            public void failure(final RetrofitError error) {
                                                ErrorHelper.reportNoNet(SettingA.this);
                                            }
                                        });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        final android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();

        // Same 200 ms delayed focus and keyboard request as the name dialog, hopping to the UI
        // thread from the timer thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        et_phone.setFocusable(true);
                        et_phone.setFocusable(true);
                        et_phone.setFocusableInTouchMode(true);
                        et_phone.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) et_phone.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et_phone, 0);

                    }
                });
            }
        }, 200);
    }
}
