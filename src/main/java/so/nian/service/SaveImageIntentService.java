/*
 * Saves the image named by the intent's "url" extra to the device. A GIF URL is copied straight
 * from Fresco's main disk cache when an entry for it exists. Any other URL is loaded through Glide
 * as a bitmap, passed through BitmapEffect.mapLongBitmap, then written by an AsyncTask that toasts
 * the outcome and posts a SaveImageEvent on the app bus. The URL, bitmap and file name travel
 * between these steps in instance fields, so one save runs through onHandleIntent, toNotifyBitmap,
 * doTask and MyTask in that order.
 */
package so.nian.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import so.nian.android.model.SaveImageEvent;
import so.nian.inject.application.AppContext;
import so.nian.util.BitmapEffect;
import so.nian.util.FileUtils;

public class SaveImageIntentService extends BaseImplIntentService {

    /**
     * Raw URL of the current intent; doTask builds the file name from it.
     */
    private String url;
    /**
     * Bitmap handed from the Glide callback to MyTask, which recycles it after saving.
     */
    private Bitmap resBitmap;
    /**
     * File name chosen in doTask and reused by MyTask both for saving and for the event's path.
     */
    private String picName;

    /**
     * Registered on the app bus for the service's lifetime; onDestroy unregisters it.
     */
    public SaveImageIntentService() {
        super("saveimage");
        AppContext.bus(this).register(this);
    }

    @Override
    public void onDestroy() {
        AppContext.bus(this).unregister(this);
        super.onDestroy();
    }

    /**
     * Acts only when the encoded image is already in Fresco's main file cache; otherwise it
     * returns after the first toast and nothing is saved.
     */
    private void saveGIF(String url) {
        Toast.makeText(this, "保存中，等一会儿...", Toast.LENGTH_SHORT).show();
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build();
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, this);
        if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) { //file cache must have key
            BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            // The cast assumes the main file cache hands back file-backed resources.
            File file = ((FileBinaryResource) resource).getFile();
            try {
                FileInputStream in = new FileInputStream(file);
                String imageType;
                try {
                    // The format comes from the file's header bytes, not from the URL, and the
                    // stream is closed before the type is acted on.
                    imageType = ImageFormatChecker.getImageFormat(in).toString();
                } finally {
                    in.close();
                }
                // Only a GIF is copied; any other detected format falls through, with no file
                // written and no result toast.
                switch (imageType) {
                    case "GIF":
                        // The pure URL still ends in .gif, so the copy gets a name like
                        // nian_1234.gif.
                        Boolean savesucess = FileUtils.fileCopy(file, getPicName(url));
                        if (savesucess) {
                            Toast.makeText(this, "保存好了，放在 " + FileUtils.getSaveDir() + " 。", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Runs on the IntentService worker thread, but the work is subscribed on the main thread,
     * where Glide's into call and the toasts run.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        url = intent.getStringExtra("url");
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                // GIF detection strips the size markers first, so a URL ending .gif!large still
                // counts as a GIF.
                if (isGIF(url)) {
                    saveGIF(getPureURL(url));
                } else {
                    // Glide loads for a 720 by 720 target. The bitmap goes through mapLongBitmap
                    // to the subscriber, and any exception there is sent as an error instead of a
                    // result.
                    Glide.with(SaveImageIntentService.this.getApplicationContext())
                            .load(url)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>(720, 720) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                    try {
                                        subscriber.onNext(BitmapEffect.mapLongBitmap(bitmap));
                                        subscriber.onCompleted();
                                    } catch (Exception e) {
                                        subscriber.onError(e);
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                }
                            });
                }

            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> toNotifyBitmap(data), e -> ThrowableExtension.printStackTrace(e));
            }
    /**
     * Keeps the processed bitmap for MyTask, then starts the background save.
     */
    private void toNotifyBitmap(Bitmap bitmap) {
        resBitmap = bitmap;
        doTask();
    }

    /**
     * GIF URLs get .gif; any other URL gets no ending from this method.
     */
    private String getNameEnds(String url) {
        if (isGIF(url))
            return ".gif";
        return "";
    }

    private boolean isGIF(String url) {
        return getPureURL(url).endsWith(".gif");
    }

    /**
     * Removes the three markers wherever they occur, e.g. a/b.gif!head becomes a/b.gif.
     */
    private String getPureURL(String url) {
        return url.replace("!large","").replace("!head","").replace("!dream","");
    }

    /**
     * The file name is fixed here, before the task starts, so MyTask's save and its event path use
     * the same name.
     */
    private void doTask() {
        String fName = getPicName(url);
        picName = fName;
        MyTask mytask = new MyTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mytask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        } else {
            mytask.execute(null, null, null);
        }
    }

    /**
     * The name uses whole seconds, e.g. 1234567 ms gives nian_1234 plus the ending.
     */
    private String getPicName(String url) {
        return "nian_" + System.currentTimeMillis() / 1000 + getNameEnds(url);
    }

    /**
     * Writes resBitmap under picName off the main thread, then reports back on the main thread.
     */
    class MyTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // A result of 0 means saved; onPostExecute treats any other non-null value as a
            // failure.
            return FileUtils.savePic(SaveImageIntentService.this, resBitmap, picName);

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A null result ends the task quietly: no toast, no recycle and no event.
            if (result != null) {
                // The event starts with state -1 and is set to 1 on success or 2 on failure before
                // it is posted.
                SaveImageEvent event = new SaveImageEvent(-1,FileUtils.getImagePNGPath(picName));
                // The bitmap is recycled here, only after the save has finished with it.
                if (resBitmap != null) {
                    BitmapEffect.recycleBitmap(resBitmap);
                    System.gc();
                }
                if (result == 0) {
                    event.setState(1);
                    Toast.makeText(SaveImageIntentService.this, "保存好了，放在 " + FileUtils.getSaveDir() + " 。", Toast.LENGTH_SHORT).show();
                } else {
                    event.setState(2);
                    Toast.makeText(SaveImageIntentService.this, "保存图片失败", Toast.LENGTH_SHORT).show();
                }
                AppContext.bus(SaveImageIntentService.this).post(event);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the user sees this before the
            // write starts.
            Toast.makeText(SaveImageIntentService.this, "保存中，等一会儿...", Toast.LENGTH_SHORT).show();
        }

    }
}
