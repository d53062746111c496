/*
 * Publishes a new step or edits an existing one in the background, uploading local images first
 * and showing their progress in a notification. onHandleIntent reads the extras into fields and
 * picks create or update mode. postImages starts one upload per local file and builds the photo
 * JSON; the upload callbacks count finished uploads and, once all have reported, checkFinish calls
 * submit, which sends the REST request. Each response goes to a toNotify overload that ends either
 * in a success path that posts a bus event or in showError, which can save a draft through the
 * injected presenter. When offline, the step goes straight to a draft.
 */
package so.nian.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.PostStepResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.MainA;
import so.nian.android.model.BaseResponse;
import so.nian.android.model.StepsCreateEvent;
import so.nian.android.model.StepsUpdateEvent;
import so.nian.inject.application.AppContext;
import so.nian.inject.application.ApplicationComponent;
import so.nian.inject.service.DaggerIntentServiceComponent;
import so.nian.inject.service.IntentServiceModule;
import so.nian.model.NianPhoto;
import so.nian.model.Step;
import so.nian.model.local.SPrefsApi;
import so.nian.mvp.presenters.DraftStepListPresenter;
import so.nian.util.ConnectManager;
import so.nian.util.ImageUploader;
import so.nian.util.ImageUtil;
import so.nian.util.Router;
import so.nian.util.StepTypeHelper;

public class StepPostIntentService extends BaseIntentService {

    NotificationManager mNotificationManager;
    private PendingIntent resultPendingIntent;
    private ArrayList<String> newImages;
    /**
     * Photos already on the server, parsed from the photook extra in update mode; they go before
     * the new photos in the posted JSON.
     */
    private ArrayList<NianPhoto> uploadedImags;

    /**
     * postImages holds the NianPhoto list as JSON for the server and is null for a new text-only
     * step.
     */
    private String stepID, dreamID, dreamTitle, uid, shell, content, postImages, dbID;

    /**
     * The same id is used for every notify and cancel call, so progress updates replace one
     * notification.
     */
    private int notifyID;
    /**
     * uploadOK is overwritten by each upload result and checked again by submit.
     */
    private boolean isUpdateStep, isOnlyText, uploadOK;

    /**
     * Number of images in the current batch; progress and completion are measured against it.
     */
    private int sizeOfImages;
    /**
     * Counts finished upload callbacks, success or failure; when its size reaches sizeOfImages,
     * checkFinish runs.
     */
    private SparseBooleanArray booleanArray = new SparseBooleanArray();
    /**
     * Gets one false when each upload starts and one true for each upload that succeeds.
     */
    private ArrayList<Boolean> uploads;
    private String channelID = "step";

    /**
     * Draft store used to insert, update and delete draft steps.
     */
    @Inject
    DraftStepListPresenter presenter;

    /**
     * Registered on the app bus here; the finish and error paths unregister.
     */
    public StepPostIntentService() {
        super("step");
        AppContext.bus(this).register(this);
    }

    /**
     * Builds the Dagger component that fills the presenter field.
     */
    @Override
    protected void setupActivityComponent(ApplicationComponent appComponent) {
        DaggerIntentServiceComponent.builder()
                .applicationComponent(appComponent)
                .intentServiceModule(new IntentServiceModule(this))
                .build()
                .inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent resultIntent = new Intent(this, MainA.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification reopens MainA, reusing an existing instance at the top of the
        // task.
        resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        dreamID = intent.getStringExtra("dreamid");
        dreamTitle = intent.getStringExtra("dreamtitle");
        stepID = intent.getStringExtra("stepid");
        content = intent.getStringExtra("content");
        dbID = intent.getStringExtra("dbid");
        newImages = new ArrayList<>();

        // Send notify
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O, and the channel must be created before
        // anything is posted to channelID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel chan1 = new NotificationChannel(channelID, channelID, importance);
            chan1.setLightColor(Color.GREEN);
            chan1.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            service.createNotificationChannel(chan1);

        }
        uploadOK = true;
        String imagesStr = intent.getStringExtra("photo");
        // A non-empty stepid means an existing step is being edited; otherwise a new step is
        // created under dreamid.
        if (stepID != null && !"".equals(stepID)) { //update
            isUpdateStep = true;
            // only local images still need uploading
            if (imagesStr != null && !"".equals(imagesStr)) {
                ArrayList<String> imagesTemp = new Gson().fromJson(imagesStr, new TypeToken<ArrayList<String>>() {
                }.getType());
                if (imagesTemp != null && imagesTemp.size() > 0) {
                    for (String item :
                            imagesTemp) {
                        if (!item.startsWith("http://")) {
                            newImages.add(item);
                        }
                    }
                }
            }

            String uploadImagestemp = intent.getStringExtra("photook");

            // Defaults to an empty list, so getType, toNotify and the edit without new images all
            // see an empty list when photook is absent.
            uploadedImags = new ArrayList<>();
            if (uploadImagestemp != null && !"".equals(uploadImagestemp)) {
                uploadedImags = new Gson().fromJson(uploadImagestemp, new TypeToken<ArrayList<NianPhoto>>() {
                }.getType());
            }
        } else {
            // A new step has no server photos, and postImages stays null until the uploads deliver
            // their list.
            isUpdateStep = false;
            uploadedImags = new ArrayList<>();
            postImages = null;
            if (!TextUtils.isEmpty(imagesStr)) {
                ArrayList<String> imagesTemp = new Gson().fromJson(imagesStr, new TypeToken<ArrayList<String>>() {
                }.getType());
                if (imagesTemp != null && imagesTemp.size() > 0) {
                    newImages.addAll(imagesTemp);
                }
            }
        }
        // uid and shell go with each REST request; uid also prefixes the remote image names.
        uid = SPrefsApi.getUID(this);
        shell = SPrefsApi.getShell(this);
        // newImages is never null at this point, so text-only simply means there are no local
        // images.
        isOnlyText = newImages == null || newImages.size() == 0;
        if (isOnlyText) {
            uploadOK = true;
        } else {
            uploadOK = false;
        }
        // the last three digits of the current time serve as notification id
        String currentTime = System.currentTimeMillis() + "";
        int length = currentTime.length();
        // For example, a millisecond count ending in 4567 gives 567, so ids range from 0 to 999.
        notifyID = Integer.parseInt(
                currentTime.substring(length - 3, length));
        // When offline, nothing is sent: the step is stored as a draft and no notification is
        // shown.
        if (ConnectManager.isNetworkConnected(this)) {
            initNotification(isOnlyText);
            postImages(newImages);
        } else {
            Toast.makeText(this, "草稿已保存", Toast.LENGTH_SHORT).show();
            add2Draft();
        }
    }

    /**
     * Failure of createStep: logs it, then showError saves a draft and cancels the notification.
     */
    private void handleNewStepError(Throwable e) {
        ThrowableExtension.printStackTrace(e);
        showError();
        return;
    }

    /**
     * Failure of updateStep; in update mode showError does not save a draft.
     */
    private void handleError() {
        showError();
        return;
    }

    /**
     * Reached when reading an image or building the photo list fails; the step is saved as a draft
     * whatever the mode.
     */
    private void handleFileError(Throwable e) {
        ThrowableExtension.printStackTrace(e);
        Toast.makeText(this, "图片读取异常,已存为草稿", Toast.LENGTH_SHORT).show();
        add2Draft();
    }

    /**
     * StepTypeHelper derives the step type from the text and both image lists.
     */
    private int getType() {
        return StepTypeHelper.getType(content,newImages,uploadedImags);
    }

    /**
     * Non-empty input starts the uploads and later submits through checkFinish; empty input
     * submits at once.
     */
    private void postImages(ArrayList<String> images) {

        if (images != null && images.size() > 0) {
            uploads = new ArrayList<>();
            sizeOfImages = images.size();
            // Clearing the counter lets one service instance handle the batch of a later intent.
            booleanArray.clear();
            // The map step runs on a new thread and only starts each upload, whose results come
            // back in the callbacks; toList hands the NianPhoto list to toNotify on the main
            // thread.
            Observable.from(images)
                    .map(path -> {
                        // Width and height are read from the local file and sent along with the
                        // photo.
                        int wh[] = ImageUtil.calculateBitmapSizeFromPath(path);
                        File imgFile = new File(path);
                        // This keeps the extension including the dot. For example, "/a/b.jpg"
                        // gives ".jpg"; a path with no dot gives an empty extension.
                        int dot = path.lastIndexOf('.');
                        String ext = dot >= 0 ? path.substring(dot) : "";
                        // The remote name is uid, an underscore, the current millis and the
                        // extension, e.g. 42_1000.jpg, stored under step/.
                        final String remoteFile = uid + "_" + System.currentTimeMillis() + ext;

                        // This false marks a started upload; checkFinish pairs it with the true
                        // added on success.
                        uploads.add(false);
                        new ImageUploader().uploadWithWH(this, imgFile.getPath(), "step/" + remoteFile, "720",
                                new ImageUploader.OnUploadingPlus() {
                                            @Override
                                            public void onPreExecute() {

                                            }

                                            @Override
                                            public void OnProgress(int percentage) {

                                            }

                                            @Override
                                            public void onResult(boolean result) {
                                                if (result) {
                                                    uploadOK = true;
                                                    uploads.add(true);
                                                    // With three images, once all three false entries
                                                    // exist, the first success makes uploads size 4:
                                                    // presentImg is 1 and p is 4/6, shown as 66 percent.
                                                    int presentImg = uploads.size() - sizeOfImages;

                                                    double p = (double) uploads.size() / ((double) sizeOfImages * 2);
                                                    updateNotification(presentImg, (int) (p * 100));
                                                } else {
                                                    uploadOK = false;
                                                }
                                                // The key is the current size, so each callback adds
                                                // a new entry and the size counts finished uploads.
                                                int size = booleanArray.size();
                                                booleanArray.append(size, true);
                                                // checkFinish runs only when the last upload of the
                                                // batch reports.
                                                if (booleanArray.size() == sizeOfImages)
                                                    checkFinish();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                Toast.makeText(StepPostIntentService.this, "图片上传失败,进展已存为草稿", Toast.LENGTH_SHORT).show();
                                                // An error counts as a failed result, so the batch
                                                // can still reach its finish count.
                                                onResult(false);
                                            }
                                        }

                        );

                        // The returned photo names the remote file, so the posted JSON points at
                        // the uploaded copy.
                        return new NianPhoto.Builder().path(remoteFile).width(wh[0] + "").height(wh[1] + "").build();
                    })
                    .toList()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> toNotify(list), e -> handleFileError(e));
        } else {
            submit();
        }
    }

    /**
     * Equal counts mean every started upload also succeeded; three images with one failure give 3
     * false and 2 true, so a failure response is built instead.
     */
    private void checkFinish() {
        int trueNum = 0, falseNum = 0;
        for (boolean item :
                uploads) {
            if (item) trueNum++;
            else falseNum++;
        }

        // every image adds one false entry and one true entry once uploaded
        if (trueNum == falseNum) {
            submit();
        } else {
            // A made-up response with error "1" goes through toNotify to showError.
            PostStepResponse response = new PostStepResponse();
            response.status = "";
            response.error = "1";
            toNotify(response);
        }
    }

    /**
     * Without a dbID a new draft row is inserted; with one, that draft is updated. Only the local
     * paths in newImages are saved as images.
     */
    private void add2Draft() {
        ContentValues cv;
        if (TextUtils.isEmpty(dbID)) { // new
            cv = new Step.CVBuilder()
                            .uid(uid)
                            .dreamid(dreamID)
                            .stepid(stepID)
                            .dreamtitle(dreamTitle)
                            .content(content)
                            .images(new Gson().toJson(newImages))
                            .type(getType() + "")
                            .build();
            presenter.setStep(cv);
        } else { // update
            cv = new Step.CVBuilder()
                            .dbid(dbID)
                            .uid(uid)
                            .dreamid(dreamID)
                            .stepid(stepID)
                            .dreamtitle(dreamTitle)
                            .content(content)
                            .images(new Gson().toJson(newImages))
                            .type(getType() + "")
                            .build();
            presenter.updateDraftStep(cv);
        }
    }

    /**
     * Sends only when the step is text-only or uploadOK is set; otherwise the step is saved as a
     * draft.
     */
    private void submit() {
        if (isOnlyText || uploadOK) {
            if (isUpdateStep) {
                // Edits with new images send postImages, which also holds the earlier server
                // photos; edits without them resend uploadedImags unchanged.
                if (newImages != null && newImages.size() > 0) { // has new pic
                    RestClient.api()
                            .updateStep(stepID, content, getType() + "", postImages, uid, shell)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(response -> toNotify(response), e -> handleError());
                } else { // no new pic
                    RestClient.api()
                            .updateStep(stepID, content, getType() + "", new Gson().toJson(uploadedImags), uid, shell)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(response -> toNotify(response), e -> handleError());
                }

            } else {
                // New steps post postImages, which is null for a text-only step.
                RestClient.api()
                        .createStep(dreamID, content, getType() + "", postImages, uid, shell)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> toNotify(response), e -> handleNewStepError(e));
            }
        } else {
            Toast.makeText(this, "发送失败,已保存为草稿", Toast.LENGTH_SHORT).show();
            add2Draft();
        }
    }

    /**
     * Handles responses typed as BaseResponse: error "0" leads to the update finish, while null or
     * any other code goes to showError.
     */
    private void toNotify(BaseResponse data) {
        if (data == null || !"0".equals(data.getError())) {
            showError();
        } else {
            showStepUpdatedFinish();
        }
    }

    /**
     * Sets postImages as JSON for submit to send.
     */
    private void toNotify(List<NianPhoto> data) {
        // previously uploaded images go before the new ones
        if (uploadedImags != null && uploadedImags.size() > 0)
            data.addAll(0, uploadedImags);

        postImages = new Gson().toJson(data);
    }

    /**
     * The first notification shows a progress bar only when images are being uploaded.
     */
    private void initNotification(boolean isOnlyText) {
        Notification notify = creatNotification(
                "念",
                makeMsg(isOnlyText, 1, 0),
                !isOnlyText,
                0,
                R.drawable.statusbar_uploading);
        mNotificationManager.notify(notifyID, notify);
    }

    private void updateNotification(int index, int percent) {
        Notification noti = creatNotification(
                "念",
                makeMsg(isOnlyText, index, percent),
                !isOnlyText,
                percent,
                R.drawable.statusbar_uploading);
        // Clearing defaults keeps each progress update from using the default sound or vibration.
        noti.defaults = 0;
        mNotificationManager.notify(notifyID, noti);
    }

    /**
     * Cancels the progress notification and reports the outcome in a toast worded for create or
     * edit.
     */
    private void finishNotification(boolean isOK) {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notifyID);
        Toast.makeText(this, makeFinishMsg(isOK), Toast.LENGTH_SHORT).show();
    }

    /**
     * Progress max is 100, so callers pass a percentage; setOnlyAlertOnce lets repeated notify
     * calls under notifyID update without alerting again.
     */
    private Notification creatNotification(String title, String msg, boolean showpg, int progress, int icon) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this,channelID)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(resultPendingIntent)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setAutoCancel(true);
        if (showpg)
            mBuilder.setProgress(100, progress, false);
        // Above API 20 the accent color is applied; older releases get ticker text instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
            mBuilder.setColor(getResources().getColor(R.color.primary));
        else {
            mBuilder.setTicker(msg);
        }
        Notification noti = mBuilder.build();
        return noti;
    }

    /**
     * New steps are saved as a draft and edits are not; then the notification is cancelled and the
     * bus registration ends.
     */
    private void showError() {
        if (!isUpdateStep) {
            add2Draft();
        }
        finishNotification(false);
        AppContext.bus(StepPostIntentService.this).unregister(this);
    }

    /**
     * For example, image 2 at 83 percent gives the uploading message for the second image with
     * 83%.
     */
    private String makeMsg(boolean noIamges, int presentImg, int progress) {
        return noIamges ? "正在发布新进展" : "正在上传第 " + presentImg + " 张图片，已上传 " + progress + "%";
    }

    private String makeFinishMsg(boolean isOK) {
        return isOK ? (isUpdateStep ? "编辑进展成功" : "新进展发布成功")
                : (isUpdateStep ? "编辑进展失败，已存草稿" : "新进展发布失败，已存草稿");
    }

    /**
     * Handles responses typed as PostStepResponse, including the failure built in checkFinish.
     */
    private void toNotify(PostStepResponse data) {
        if (data == null) {
            showError();
        } else {
            if (!"0".equals(data.error)) {
                showError();
            } else {
                // A step sent from a draft deletes that draft once the server accepts it.
                if (!TextUtils.isEmpty(dbID)) {
                    ContentValues cv = new Step.CVBuilder()
                            .dbid(dbID)
                            .build();
                    presenter.deleteDraftStep(cv);
                }
                // On a first step, the coin values from the response open the pet screen when
                // stored coins exceed 2 and the pets are not all collected, and the coin screen
                // otherwise; a parse failure only skips this.
                if ("1".equals(data.data.isfirst)) {
                    try {
                        int coin = Integer.parseInt(data.data.coin);
                        int allCoin = Integer.parseInt(data.data.totalCoin);

                        if (SPrefsApi.getCoin(this) > 2
                                && !SPrefsApi.isPetisAll(this))
                            Router.toPetA(this, coin, allCoin, "dream");
                        else
                            Router.toCoinA(this, "step", coin, allCoin);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                showStepCreatedFinish();
            }
        }
    }

    private void showStepCreatedFinish() {

        AppContext.bus(this).post(new StepsCreateEvent(1));
        finishNotification(true);
        AppContext.bus(StepPostIntentService.this).unregister(this);
    }

    /**
     * The update event carries postImages when new images were uploaded and the unchanged server
     * list otherwise; its final flag tells which.
     */
    private void showStepUpdatedFinish() {

        if (newImages != null && newImages.size() > 0) // update with new image
            AppContext.bus(this).post(new StepsUpdateEvent(getType(), stepID, content, postImages,true));
        else // without new image
            AppContext.bus(this).post(new StepsUpdateEvent(getType(), stepID, content, new Gson().toJson(uploadedImags),false));
        finishNotification(true);
        AppContext.bus(StepPostIntentService.this).unregister(this);
    }


}
