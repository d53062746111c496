/*
 * Uploads one local file to UpYun storage on an AsyncTask and reports start, progress and result
 * to an OnUploading listener on the main thread. Both upload methods store the file, remote path
 * and listener in fields. If their client does not exist yet, they first fetch a Base64-encoded
 * JSON key from RestClient to build it, then start the task; later calls reuse the client.
 * uploadWithWH also sends a fixed-width processing option. Errors reach the listener only when it
 * implements OnUploadingPlus.
 */
package so.nian.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.upyun.UpYun;
import com.upyun.UpYun2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.dataservice.RestClient;
import so.nian.android.model.YunKey;
import so.nian.model.local.SPrefsApi;

public class ImageUploader {
	private OnUploading _onUploading;
	private UploadTask _task;
	private UploadTask2 _task2;
	private UpYun _upyun;
	private UpYun2 _upyun2;
	private String _file;
	private String _remotePath;

	/**
	 * AsyncTask calls onPreExecute, OnProgress and onResult on the main thread.
	 */
	public interface OnUploading {
		public void onPreExecute();

		public void onResult(boolean isSuccess);

		public void OnProgress(int percent);
	}
	public interface OnUploadingPlus extends OnUploading {
		public void onError(Throwable throwable);
	}
	/**
	 * The upload key is only fetched while _upyun is null; once it exists the client is reused
	 * and the upload starts directly.
	 */
	public void upload(Context context, final String file, final String remotePath, final OnUploading onUploading) {
		// Cancels an UploadTask that is still running before the fields are replaced, so the new
		// listener gets no callbacks from it.
		cancelUpload();
		_file = file;
		this._remotePath = remotePath;
		_onUploading = onUploading;
		if (_upyun == null) {
			RestClient.api().upyun(SPrefsApi.getUID(context),
					SPrefsApi.getShell(context))
					.subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(result -> {
						// The key arrives as Base64 text that decodes to JSON holding the bucket,
						// operator and password.
						String temp = new String(Base64.decode(result.getData().getBytes(), Base64.DEFAULT));
						YunKey authKey = new Gson().fromJson(temp, YunKey.class);
						try {
							_upyun = new UpYun(authKey.getBucket(), authKey.getOperator(), authKey.getPassword());
							beginUpload();
						} catch (Exception e) {
							ErrorHelper.handle(e);
							plusOnError(e);
						}
					}, e -> {
						// A failed key request reaches the listener's onError only if it has one,
						// and is then printed.
						plusOnError(e);
						ErrorHelper.handle(e);
					});

		} else {
			beginUpload();
		}
	}
	public void uploadWithWH(Context context, final String file, final String remotePath, final String maxWidth, final OnUploading onUploading) {
		cancelUpload();
		_file = file;
		this._remotePath = remotePath;
		_onUploading = onUploading;
		// UpYun2 has its own client field, so its key is fetched separately from the one for
		// UpYun.
		if (_upyun2 == null) {
			RestClient.api().upyun(SPrefsApi.getUID(context),
					SPrefsApi.getShell(context))
					.subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(result -> {
						String temp = new String(Base64.decode(result.getData().getBytes(), Base64.DEFAULT));
						YunKey authKey = new Gson().fromJson(temp, YunKey.class);
						try {
							_upyun2 = new UpYun2(authKey.getBucket(), authKey.getOperator(), authKey.getPassword());
							beginUpload2(maxWidth);
						} catch (Exception e) {
							ErrorHelper.handle(e);
							plusOnError(e);
						}
					}, e -> {
						plusOnError(e);
						ErrorHelper.handle(e);
					});

		} else {
			beginUpload2(maxWidth);
		}
	}

	/**
	 * 上传出错的话 不要静默 就提示一下啦！
	 */
	private void plusOnError(Throwable e) {
		// A listener that only implements OnUploading gets no callback at all when the key request
		// fails.
		if (_onUploading instanceof OnUploadingPlus) {
			((OnUploadingPlus)_onUploading).onError(e);
		}
	}

	/**
	 * A cancelled AsyncTask skips onPostExecute, so _task is cleared here; otherwise beginUpload
	 * would never start another task.
	 */
	public synchronized void cancelUpload() {
		if (_task != null) {
			_onUploading = null;
			_task.cancel(true);
			_task = null;
		}
	}

	private synchronized void beginUpload() {
		// While _task is set, later calls start nothing, so only one UploadTask runs at a time.
		if (_task == null) {
			_task = new UploadTask();
			// The thread pool executor keeps this upload from waiting behind other AsyncTasks on
			// the default serial executor.
			_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null);
		}
	}
	private synchronized void beginUpload2(String maxWidth) {
		if (_task2 == null) {
			_task2 = new UploadTask2();
			// maxWidth is passed to doInBackground as params[0].
			_task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, maxWidth, null);
		}
	}

	private class UploadTask extends AsyncTask<Void, Integer, Boolean>
			implements UpYun.OnProgress {
		private volatile boolean _cancel = false;

		@Override
		protected Boolean doInBackground(Void... params) {
			// The success flag returned by writeFile goes through onPostExecute to onResult.
			return _upyun.writeFile(_remotePath, new File(_file), true, this);
		}

		@Override
		protected void onCancelled() {
			_cancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_onUploading.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Clearing _task lets the next beginUpload start a new task.
			_task = null;
			_onUploading.onResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Reported progress is scaled so it stays below 100, e.g. 100 becomes 99 and 50
			// becomes 49, until onResult reports completion. Progress still queued when the task
			// was cancelled is dropped.
			if (!isCancelled())
				_onUploading.OnProgress(values[0] * 99 / 100);
		}

		@Override
		public boolean onProgress(int percentage) {
			// publishProgress queues the percentage for onProgressUpdate on the main thread.
			publishProgress(percentage);
			return isCancelled();
		}

	}
	private class UploadTask2 extends AsyncTask<String, Integer, Boolean> implements UpYun2.OnProgress {
		private volatile boolean _cancel = false;
		private volatile Exception _error;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			Map<String, String> param = new HashMap<>();
			// These processing options go with the file: type fix_width, with maxWidth as the
			// value, for example "720".
			param.put("x-gmkerl-type", "fix_width");
			param.put("x-gmkerl-value", params[0]);
			try {
				result = _upyun2.writeFile(_remotePath, new File(_file), true, param, this);
			} catch (Exception e) {
				// The exception is kept so that onPostExecute reports it in place of onResult.
				_error = e;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			_cancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_onUploading.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Clears _task2 so beginUpload2 can start another upload.
			_task2 = null;
			// A listener without OnUploadingPlus gets onResult(false) even when writeFile threw.
			if (_error != null && _onUploading instanceof OnUploadingPlus) {
				plusOnError(_error);
			} else {
				_onUploading.onResult(result);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Applies the same below-100 scaling as UploadTask, so 100 is shown as 99.
			_onUploading.OnProgress(values[0] * 99 / 100);
		}

		@Override
		public boolean onProgress(int percentage) {
			publishProgress(percentage);
			return isCancelled();
		}
	}
}
