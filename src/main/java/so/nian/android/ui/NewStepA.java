/*
 * A screen for writing a step under one of the user's dreams: a fresh step, a step resumed from a
 * draft, or a step already posted that is being edited. The come4 extra and the presence of a step
 * id pick the mode. onCreate reads the intent extras, loads the user's dreams from the local
 * database into the spinner, and restores any photos or text. It then attaches the presenter,
 * whose showList callback may fill the form from the newest own draft. Picked photos return
 * through onActivityResult and deletions arrive as a bus event; both rebuild the MultiPhotoF grid
 * from mSelectPath and mNianPhotoPath. Submitting hands a Step to the post service and closes the
 * screen, while backing out with edits saves or updates a local draft through the presenter.
 */
package so.nian.android.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.DreamsResponse;
import so.nian.android.db.DBDreamManager;
import so.nian.android.ext.ExtsKt;
import so.nian.android.main.MultiPhotoF;
import so.nian.android.model.MultiPhotoDeleteEvent;
import so.nian.android.mvp.views.activities.BaseActivity;
import so.nian.inject.activity.ActivityModule;
import so.nian.inject.activity.DaggerActivityComponent;
import so.nian.inject.application.AppContext;
import so.nian.inject.application.ApplicationComponent;
import so.nian.model.NianPhoto;
import so.nian.model.Step;
import so.nian.mvp.presenters.DraftStepListPresenter;
import so.nian.mvp.views.DraftStepListView;
import so.nian.util.AppUtils;
import so.nian.util.BitmapLoader;
import so.nian.util.ConnectManager;
import so.nian.util.ErrorHelper;
import so.nian.util.InputHelper;
import so.nian.util.PermissionUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StepTypeHelper;
import so.nian.util.StrUtils;
import so.nian.util.Util;
import so.nian.util.ViewHolder;

public class NewStepA extends BaseActivity implements MultiPhotoF.Listener, DraftStepListView {
    /**
     * Intent extra keys read in onCreate. STEP_PHOTOS holds a JSON array: plain path strings when
     * come4 is COME4_DRAFT, NianPhoto objects when it is COME4_STEP_EDIT.
     */
    public static final String STEP_STEPID = "stepid";
    public static final String STEP_COME4 = "come4";
    public static final String STEP_TYPE = "type";
    public static final String STEP_DREAMID = "dreamid";
    public static final String STEP_CONTENT = "content";
    public static final String STEP_DBID = "dbid";
    public static final String STEP_PHOTOS = "photo";
    public static final String STEP_PHOTOS_UPLOADED = "photook";
    public static final String STEP_DREAM_TITLE = "dreamtitle";
    public static final String STEP_INVITE = "invite";
    /**
     * Values of the STEP_COME4 extra; when the extra is absent onCreate falls back to COME4_NEW.
     */
    public static final int COME4_NEW = 0;
    public static final int COME4_DRAFT = 1;
    public static final int COME4_STEP_EDIT = 2;
    /**
     * Cleared in onCreate when a non-empty step id arrives; it then chooses update over create on
     * submit and lowers the photo pick limit.
     */
    private boolean isNewStep = true;
    @BindView(R.id.checkin)
    ImageView checkin;
    @Inject
    DraftStepListPresenter presenter;
    @BindView(R.id.multi_photo_divide)
    View multi_photo_divide;
    private Toolbar toolbar;
    private String uid;
    /**
     * Local photo paths for this step, stored as JSON in drafts and posts; replaced whole by the
     * picker result, a loaded draft or a delete event.
     */
    private ArrayList<String> mSelectPath;
    // 图片地址
    private String _imgPath;
    // 文本记录
    private EditText _resposne;
    /**
     * Id of a posted step; when it is non-empty the screen is in edit mode whatever come4 says.
     */
    private String sid;
    private int come4;
    /**
     * The user's dreams from the local database; spinner positions index straight into this list.
     */
    private List<DreamsResponse.Data.Dream> list;
    /**
     * Spacing in pixels handed to each photo grid fragment along with gridlayoutWidth.
     */
    private int grip;
    private String dreamid;
    private String content;
    private int gridlayoutWidth;
    private AppCompatSpinner spinner;
    private Myadapter adapter;
    /**
     * Set by showLatestDraft: true once an own draft was found and shown.
     */
    private boolean hasDrafts;
    /**
     * Local draft row id; when empty, add2Draft inserts a new row, otherwise it updates this one.
     */
    private String dbid;
    private String dreamTitle;
    /**
     * Photos already on the posted step when editing; pruned in deleteGridData and sent separately
     * in submitUpdateStep.
     */
    private ArrayList<NianPhoto> mNianPhotoPath;
    private int invite;

    @OnClick(R.id.checkin)
    void checkIn() {
        // When the helper returns true, storage permission is requested with code 101 and the
        // picker does not open on this tap.
        if (AppUtils.checkSelfPermission(this, PermissionUtils.EXTERNAL_PERMISSIONS)) {
            AppUtils.requestPermission(this, PermissionUtils.EXTERNAL_PERMISSIONS, 101);
        } else {
            // A step holds at most 9 photos; when editing, the posted ones count against that,
            // e.g. 4 posted photos leave 5 to pick.
            int maxNum;
            if (isNewStep) {
                maxNum = 9;
            } else {
                maxNum = 9 - (mNianPhotoPath == null ? 0 : mNianPhotoPath.size());
            }
            Router.toPickOnemorePhotoA(this, mSelectPath, maxNum);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_step);
        ButterKnife.bind(this);

        // Subscribes to MultiPhotoDeleteEvent through onMutilPhotoEvent; paired with the
        // unregister in onDestroy.
        AppContext.bus(this).register(this);

        ExtsKt.enableSwipeBack(this);
        ExtsKt.setStatusBarColor(this);

        Intent intent = getIntent();
        uid = getUid();
        sid = intent.getStringExtra(STEP_STEPID);
        come4 = intent.getIntExtra(STEP_COME4, COME4_NEW);
        dreamid = intent.getStringExtra(STEP_DREAMID);
        content = intent.getStringExtra(STEP_CONTENT);
        dbid = intent.getStringExtra(STEP_DBID);
        dreamTitle = intent.getStringExtra(STEP_DREAM_TITLE);
        invite = intent.getIntExtra(STEP_INVITE, 0);

        // Any non-empty step id switches to edit mode.
        if (!TextUtils.isEmpty(sid)) {
            isNewStep = false;
        }

        grip = getResources().getDimensionPixelOffset(R.dimen.space_size);
        // Grid width is the display width less 32dp of side space, e.g. 1080px at density 3 gives
        // 1080 - 96 = 984px.
        gridlayoutWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
                - (int) ScreenUtils.dp2px(this, 32.0F);
        _resposne = (EditText) findViewById(R.id.et_response);

        // initData runs first because initSpinner and the adapter read list; the toolbar is set up
        // last.
        initData();
        initSpinner();
        initToolBar();

        // Drafts restore local paths into the mode 1 grid; edits restore posted NianPhoto entries
        // into the mode 2 grid and force the divider on.
        if (come4 == COME4_DRAFT) {
            String imagestemp = intent.getStringExtra(STEP_PHOTOS);
            if (imagestemp != null && !"".equals(imagestemp)) {
                mSelectPath = new Gson().fromJson(imagestemp, new TypeToken<ArrayList<String>>() {
                }.getType());

                if (mSelectPath != null && mSelectPath.size() > 0) {
                    updateGridaLayout(mSelectPath);
                }
            }
        } else if (come4 == COME4_STEP_EDIT) {
            String imagestemp = intent.getStringExtra(STEP_PHOTOS);
            if (imagestemp != null && !"".equals(imagestemp)) {
                mNianPhotoPath = new Gson().fromJson(imagestemp, new TypeToken<ArrayList<NianPhoto>>() {
                }.getType());
                if (mNianPhotoPath != null && mNianPhotoPath.size() > 0) {
                    updateGridaLayout(imagestemp);
                    updateDivide(1);
                }
            }
        }
        // HTML is stripped before the text is shown, and the cursor goes to its end.
        if (!TextUtils.isEmpty(content)) {
            content = StrUtils.deleteHTML(content);
            _resposne.setText(content);
            _resposne.setSelection(content.length());
        }
        // The presenter must be attached before onRefresh asks it for drafts, which come back
        // through showList.
        initPresenter();
        onRefresh();
        AppUtils.showExternal(this);

        // Opens the soft keyboard on the text field after half a second, on the main thread.
        Observable.just("focus")
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> InputHelper.ShowKeyboard(_resposne));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setupActivityComponent(ApplicationComponent appComponent) {
        // Fills the injected presenter field through the activity component.
        DaggerActivityComponent.builder()
                .applicationComponent(appComponent)
                .activityModule(new ActivityModule(this))
                .build()
                .inject(this);
    }

    private void initPresenter() {
        presenter.attachView(this);
    }

    /**
     * Asks the presenter for local drafts; the answer arrives in showList.
     */
    public void onRefresh() {
        presenter.initPresenter(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.newstep, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Stops bus events and detaches the presenter before the base teardown.
        AppContext.bus(this).unregister(this);
        presenter.onDestoryView();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The toolbar ok item submits; home goes through onBackPressed so unsaved text can
            // become a draft.
            case R.id.menu_ok:
                submit();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onListClicked(ArrayList<String> imageList, int position) {
        // Opens the image pager on the tapped grid photo.
        Router.toImageViewPageA(this, imageList, position, true);
    }

    // 初始化spinner
    private void initSpinner() {

        spinner = (AppCompatSpinner) findViewById(R.id.spinner);
        adapter = new Myadapter((Activity) this);
        spinner.setAdapter(adapter);
        // 选择监听
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // The chosen dream's id and title are what submit and add2Draft send.
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                setId(list.get(position).id);
                setDreamTitle(list.get(position).title);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A dreamid of "0" selects the first dream and locks the spinner when fewer than two
        // exist. Otherwise the row whose id matches is selected, and with duplicate ids the last
        // match wins.
        if ("0".equals(dreamid)) {
            spinner.setSelection(0);
            if (list.size() < 2) {
                spinner.setEnabled(false);
            }

        } else {
            int length = list.size();
            for (int i = 0; i < length; i++) {
                if (dreamid.equals(list.get(i).id)) {
                    spinner.setSelection(i);
                }

            }
        }

        if (isNewStep) {
        } else {
        }

        if (invite == 1) {
        }
    }

    private void setId(String aId) {
        dreamid = aId;
    }

    public void setDreamTitle(String dreamTitle) {
        this.dreamTitle = dreamTitle;
    }

    private void initData() {
        // Queries the dreams stored for the current uid; with none, the new-dream screen opens and
        // this one finishes.
        DBDreamManager dbManager = new DBDreamManager(this, getUid());
        list = dbManager.queryAll();
        if (list.size() == 0) {
            Router.toNewDreamA(this);
            finish();
        }
    }

    private void submit() {
        // With a connection the step is sent at once; offline, a dialog offers saving it as a
        // draft, and confirming still calls submitData.
        if (ConnectManager.isNetworkConnected(this)) {
            submitData();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setCancelable(true).setMessage("当前没有网络，需要保存到草稿箱吗？").setPositiveButton("存为草稿", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    submitData();
                }
            }).setNegativeButton("取消", null);
            builder.show();
        }
    }

    private void submitData() {
        // A step id means an update of a posted step; otherwise a new step is posted.
        if (!isNewStep) {
            submitUpdateStep();
        } else {
            submitNewStep();
        }
    }

    private void handleError() {
        // Clears the action view on the ok item and shows a network error toast.
        Toolbar toolBar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        toolBar.getMenu().findItem(R.id.menu_ok).setActionView(null);
        Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();

    }

    private void submitNewStep() {
        // Builds a Step from the form, with the picked paths as JSON, starts the post service and
        // closes the screen; dbid and stepid are passed as they stand, even if null.
        Router.startStepPostService(this, new Step.Builder().dbid(dbid).dreamid(dreamid).dreamtitle(dreamTitle)
                .stepid(sid).content(getContent()).images(new Gson().toJson(mSelectPath)).build());
        finish();
    }

    private void submitUpdateStep() {
        // Same as a new step, but the remaining posted photos also go along as their own JSON
        // argument.
        Router.startStepPostService(this, new Step.Builder().dbid(dbid).dreamid(dreamid).dreamtitle(dreamTitle)
                .stepid(sid).content(getContent()).images(new Gson().toJson(mSelectPath)).build(), new Gson().toJson(mNianPhotoPath));
        finish();
    }

    private String getContent() {
        // Trimmed, so text of only spaces becomes an empty string.
        return _resposne.getText().toString().trim();
    }

    @Override
    public void onBackPressed() {
        // An edited form is saved as a draft on back only for new steps or those opened from a
        // draft; editing a posted step opened with another come4 keeps nothing.
        if (StepTypeHelper.isEdited(getContent(), mSelectPath)
                && (isNewStep || come4 == COME4_DRAFT)) {
            add2Draft();
        }
        super.onBackPressed();
    }

    private void add2Draft() {
        // With no dbid yet, a new draft row is inserted; otherwise the existing row is updated.
        // Both store the images as JSON and a type worked out from the text and the photo lists.
        if (TextUtils.isEmpty(dbid)) {
            Toast.makeText(this, "已存本地草稿", Toast.LENGTH_SHORT).show();
            ContentValues cv = new Step.CVBuilder().uid(getUid()).dreamid(dreamid)
                    .stepid(sid).dreamtitle(dreamTitle)
                    .content(getContent()).images(new Gson().toJson(mSelectPath))
                    .type("" + StepTypeHelper.getType(getContent(), mSelectPath, mNianPhotoPath)).build();
            presenter.setStep(cv);
        } else {
            Toast.makeText(this, "已更新本地草稿", Toast.LENGTH_SHORT).show();
            ContentValues cv = new Step.CVBuilder().dbid(dbid).uid(getUid()).dreamid(dreamid)
                    .stepid(sid).dreamtitle(dreamTitle)
                    .content(getContent()).images(new Gson().toJson(mSelectPath))
                    .type("" + StepTypeHelper.getType(getContent(), mSelectPath, mNianPhotoPath)).build();
            presenter.updateDraftStep(cv);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 18 with RESULT_OK is handled; the returned list replaces mSelectPath
        // whole.
        if (requestCode == 18 && resultCode == RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra(
                    "select_result");

            // New steps show the paths as they are; edits merge them with the posted photos in
            // updateGridData.
            if (isNewStep) {
                updateGridaLayout(mSelectPath);
            } else {
                updateGridData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Mode 1 grid of local paths only; the divider shows whenever at least one path exists.
     */
    private void updateGridaLayout(ArrayList<String> paths) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        MultiPhotoF multi_fragment = MultiPhotoF.newInstance(1, paths, gridlayoutWidth, grip);
        fragmentTransaction.replace(R.id.multi_photo, multi_fragment);
        // commitAllowingStateLoss lets the grid swap happen from a result or bus callback even
        // after the activity state was saved, without an exception.
        fragmentTransaction.commitAllowingStateLoss();
        updateDivide(paths.size());
    }

    /**
     * Mode 2 grid of posted photos given as NianPhoto JSON.
     */
    private void updateGridaLayout(String photosJson) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        MultiPhotoF multi_fragment = MultiPhotoF.newInstance(2, photosJson, gridlayoutWidth, grip);
        fragmentTransaction.replace(R.id.multi_photo, multi_fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Mode 3 grid combining posted photos JSON with newly picked local paths.
     */
    private void updateGridaLayout(String photosJson, ArrayList<String> paths) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        MultiPhotoF multi_fragment = MultiPhotoF.newInstance(3, photosJson, paths, gridlayoutWidth, grip);
        fragmentTransaction.replace(R.id.multi_photo, multi_fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }


    private void initToolBar() {
        // Empty title so the spinner holds the toolbar's main content; the up arrow maps to
        // android.R.id.home.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("");

    }

    @Override
    public void showList(List<Step> list) {
        if (list != null && list.size() != 0) {
            // The list is emitted on a new thread and filtered to own drafts on the main thread;
            // errors go to ErrorHelper. A null or empty list leaves the form untouched.
            rx.Observable.from(list).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(draft -> isOwnDraft(draft))
                    .toList()
                    .subscribe(news -> showLatestDraft(news), e -> ErrorHelper.handle(e));
        }
    }

    private boolean isOwnDraft(Step item) {
        // Compares from the user's uid, so a draft with a null uid counts as not own.
        return getUid().equals(item.uid);
    }

    private void showLatestDraft(List<Step> items) {
        // The last own draft in list order is shown.
        if (items != null && items.size() > 0) {
            showDraft(items.get(items.size() - 1));
            hasDrafts = true;
        } else {
            hasDrafts = false;
        }
    }

    private void showDraft(Step item) {
        // Ignored when editing a posted step. Otherwise the draft's dbid and dreamid take over, so
        // a later back press updates that row, its photos rebuild the grid, and its dream is
        // selected.
        if (come4 != COME4_STEP_EDIT) {
            String imagestemp = item.images;
            dbid = item.dbid;
            dreamid = item.dreamid;
            if (imagestemp != null && !"".equals(imagestemp)) {
                mSelectPath = new Gson().fromJson(imagestemp, new TypeToken<ArrayList<String>>() {
                }.getType());

                if (mSelectPath != null && mSelectPath.size() > 0) {
                    updateGridaLayout(mSelectPath);
                }
            }
            if (!TextUtils.isEmpty(item.content)) {
                content = StrUtils.deleteHTML(item.content);
                _resposne.setText(item.content);
                _resposne.setSelection(item.content.length());
            }

            int length = list.size();
            for (int i = 0; i < length; i++) {
                if (dreamid.equals(list.get(i).id)) {
                    spinner.setSelection(i);
                }

            }
        }
    }

    @Override
    public void showError(String errorMsg) {

    }

    /**
     * Spinner adapter over list: each row shows the dream's image with 2dp rounded corners and its
     * title with HTML stripped. The helper lets dropdown rows follow the spinner's theme.
     */
    private class Myadapter extends BaseAdapter implements ThemedSpinnerAdapter {
        private final ThemedSpinnerAdapter.Helper mDropDownHelper;
        private BitmapLoader bitmapLoaderInActivity;
        private Transformation<Bitmap> transformationr;

        public Myadapter(Activity context) {
            mDropDownHelper = new ThemedSpinnerAdapter.Helper(context);
            // Image loader scoped to the current uid.
            bitmapLoaderInActivity = new BitmapLoader(context, getUid());
            transformationr = new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), (int) ScreenUtils.dp2px(context, 2.0F), 0);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = null;
            // Rows are built only while list has dreams; a given convertView is reused, otherwise
            // the row layout is inflated with the helper's themed inflater.
            if (position >= 0 && list.size() > 0) {
                rowView = convertView;

                if (rowView == null) {
                    // 获取当前填充器
                    final LayoutInflater inflater = mDropDownHelper.getDropDownViewInflater();
                    rowView = inflater.inflate(R.layout.newstepspinner, parent, false);

                }

                // 根据视图ID获取图片和标题
                ImageView image = ViewHolder.get(rowView, R.id.image);
                TextView title = ViewHolder.get(rowView, R.id.title);

                @SuppressWarnings("unused")
                ItemListener ilistener = new ItemListener(position);
                // Loads the dream image URL built by Util.imageUrl, with the loading drawable
                // shown until it arrives.
                bitmapLoaderInActivity.loadWithTransf(Util.imageUrl(getItem(position).image, Util.ImageType.Dream), image, R.drawable.icon_loading_drop, transformationr);
                title.setText(StrUtils.deleteHTML(getItem(position).title).toString());
            }
            return rowView;
        }

        class ItemListener implements View.OnClickListener {
            int position;

            public ItemListener(int p) {
                this.position = p;
            }

            public void onClick(View v) {
                switch (v.getId()) {

                }
            }

        }

        @Override
        public void setDropDownViewTheme(Resources.Theme theme) {
            // Theme calls go to the helper so dropdown rows inflate with that theme.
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
        public DreamsResponse.Data.Dream getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

    }

    public void updateSelectedPath(ArrayList<String> allPaths) {
        // Replaces the contents of mSelectPath in place; an empty list leaves it unchanged.
        if (allPaths.size() > 0) {
            mSelectPath.clear();
            mSelectPath.addAll(allPaths);
        }
    }


    @Subscribe
    public void onMutilPhotoEvent(MultiPhotoDeleteEvent multiPhotoDelete) {
        // Handles deletions made in the grid. For new steps and drafts the remaining paths become
        // mSelectPath and the mode 1 grid is rebuilt; when editing, the remaining list is used to
        // prune the posted photos.
        if (multiPhotoDelete.isDelete()) {
            if (come4 == COME4_DRAFT || come4 == COME4_NEW) {
                mSelectPath = multiPhotoDelete.getSelectedPhoto();
                StringBuilder sb = new StringBuilder();
                for (String p : mSelectPath) {
                    sb.append(p).append("\n");
                }
                if (mSelectPath != null && mSelectPath.size() >= 0) {
                    updateGridaLayout(mSelectPath);
                }
            } else if (come4 == COME4_STEP_EDIT) {
                mSelectPath = multiPhotoDelete.getSelectedPhoto();
                StringBuilder sb = new StringBuilder();
                for (String p : mSelectPath) {
                    sb.append(p).append("\n");
                }
                deleteGridData();
            }
        }
    }

    private void deleteGridData() {
        ArrayList<NianPhoto> newmNianPhotoPath = new ArrayList<>();
        // Keeps each posted photo whose full URL from Util.imageUrl still appears in mSelectPath,
        // e.g. posted a and b with only b's URL left keeps just b. It then shows them in mode 2
        // with the divider on.
        for (NianPhoto photo : mNianPhotoPath == null ? new ArrayList<NianPhoto>() : mNianPhotoPath) {
            String photoPath = Util.imageUrl(photo.path, Util.ImageType.Step);
            if (mSelectPath.contains(photoPath)) {
                newmNianPhotoPath.add(photo);
            }
        }
        mNianPhotoPath = newmNianPhotoPath;
        if (mNianPhotoPath != null && mNianPhotoPath.size() >= 0) {
            updateGridaLayout(new Gson().toJson(mNianPhotoPath));
            updateDivide(1);
        }
    }

    private void updateGridData() {
        if (mSelectPath != null) {
            ArrayList<String> newmSelectedPath = new ArrayList<String>();
            for (String abspath : mSelectPath) {
                if (!abspath.startsWith("http://")) {
                    newmSelectedPath.add(abspath);
                }
            }
            mSelectPath.clear();
            mSelectPath.addAll(newmSelectedPath);

            // Redraws only if any photo remains; e.g. 2 posted and 3 new give a divider count of 5
            // and a mode 3 grid.
            if (mSelectPath.size() > 0 || (mNianPhotoPath != null && mNianPhotoPath.size() > 0)) {
                int size = mSelectPath.size();
                updateDivide(size + (mNianPhotoPath == null ? 0 : mNianPhotoPath.size()));
                updateGridaLayout(new Gson().toJson(mNianPhotoPath), mSelectPath);
            }
        }

    }

    private void updateDivide(int num) {
        // Any positive count shows the divider; zero or less hides it.
        multi_photo_divide.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }
}
