/*
 * Uploads one local file at a time to an UpYun bucket, either as it is or with a fixed-width
 * resize requested through extra headers. Each upload first cancels the running one, then stores
 * the file, remote path and listener in fields that the background task reads. Bucket credentials
 * come from the API once per client kind; the client is then kept and reused, and a missing or
 * unreadable credential response reports failure. Progress from the upload client is forwarded to
 * the listener, and cancellation reaches the client through the return value of its progress
 * callback.
 */
package so.nian.img;

import android.content.Context;
import android.os.AsyncTask;

import com.upyun.UpYun;
import com.upyun.UpYun2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import so.nian.api.Api;

public class ImageUploader {
	private OnUploading _onUploading;
	private UpYun _upyun;
	private UpYun2 _upyun2;
    private String _remotePath;
    private String _file;
    /**
     * Non-null while an upload runs; beginUpload and beginUpload2 start nothing while their field
     * is set, and onPostExecute clears it.
     */
    private UploadTask _task;
    private UploadTask2 _task2;
    
    public interface OnUploading {
    	public void onPreExecute();
    	public void OnProgress(int value);
    	public void onResutl(boolean isOK);
    }
	
	private class UploadTask2 extends AsyncTask<String, Integer, Boolean> implements UpYun2.OnProgress {
		private volatile boolean _cancel = false;
		
		@Override
        protected Boolean doInBackground(String... params) {
        	// Exceptions from the client are printed and turn into a false result rather than
        	// ending the task.
        	boolean success = false;
        	Map<String, String> params2 = new HashMap<String, String>();
        	// The header pair requests a fixed-width resize, with params[0] as the width value.
        	params2.put("x-gmkerl-type", "fix_width");
        	params2.put("x-gmkerl-value", params[0]);
        	try {
        		success = _upyun2.writeFile (_remotePath, new File (_file), true, params2, this);
        	} catch (Exception e){
        		e.printStackTrace();
        	}
            return Boolean.valueOf(success);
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
        	// Clearing the field lets the next upload start; a cancelled task gets no
        	// onPostExecute call, and cancelUpload clears its field instead.
        	_task2 = null;
        	_onUploading.onResutl(result.booleanValue());
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Progress is scaled to at most 99 so 100 is only implied by the final result
            // callback. Progress still queued when the task was cancelled is dropped.
            if (!isCancelled())
                _onUploading.OnProgress(values[0].intValue() * 99 / 100);
        }

		/**
		 * Called by the client with a percentage; e.g. 50 reaches the listener as 49 after the 99
		 * scaling.
		 */
		public boolean onProgress(int progress) {
			publishProgress(progress);
			// Returning true tells the upload client to stop; cancellation is signalled to the
			// upload this way, not by interrupting it.
			return isCancelled();
		}
	}
	
	private class UploadTask extends AsyncTask<Void, Integer, Boolean> implements UpYun.OnProgress {
		private volatile boolean _cancel = false;
		
		@Override
        protected Boolean doInBackground(Void... params) {
        	// The Void parameters carry nothing; the file and remote path are read from the outer
        	// fields when the task starts.
        	boolean success = _upyun.writeFile (_remotePath, new File (_file), true, this);
            return Boolean.valueOf(success);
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
        	_task = null;
        	_onUploading.onResutl(result.booleanValue());
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Same 99 cap and cancel rule as the resized upload.
            if (!isCancelled())
                _onUploading.OnProgress(values[0].intValue() * 99 / 100);
        }

		public boolean onProgress(int progress) {
			publishProgress(progress);
			return isCancelled();
		}
	}
	
    /**
     * Cancels any running upload first; a cancelled task reports neither progress nor a result, so
     * its callbacks cannot reach the listener set below.
     */
    public void upload(Context context, String file, String remotePath, final OnUploading onUploading){
    	cancelUpload();
    	_file = file;
    	_remotePath = remotePath;
    	_onUploading = onUploading;
    	if (_upyun == null){
    		// Fetched asynchronously; the credentials only build the client, which is then kept,
    		// so later calls skip this request.
    		Api.getUpyun (context, new Api.Callback(){
    			public void onPreExecute(){}
    			public void onResult(JSONObject response){
    				if (response != null){
        				try {
        					String bucket = response.getString("bucket");
        					String user = response.getString("user");
        					String pwd = response.getString("pwd");
        					if (bucket != "" && user != "" && pwd != ""){
        						_upyun = new UpYun (bucket, user, pwd);
        						// Reached from the callback; if the response is null or lacks a
        						// key the upload never begins and a failed result is reported.
        						beginUpload();
        						return;
        					}
        				} catch (JSONException e){
        				}
    				}
    				// Uses the listener passed to this call rather than the field, so the failure
    				// reaches this caller.
    				onUploading.onResutl(false);
    			}
    		});
    	} else {
    		beginUpload();
    	}
    }
    
    /**
     * maxWidth is passed as a string straight into the resize header value.
     */
    public void uploadWithWH(Context context, String file, String remotePath, final String maxWidth, final OnUploading onUploading){
    	cancelUpload();
    	_file = file;
    	_remotePath = remotePath;
    	_onUploading = onUploading;
    	if (_upyun2 == null){
    		Api.getUpyun (context, new Api.Callback(){
    			public void onPreExecute(){}
    			public void onResult(JSONObject response){
    				if (response != null){
        				try {
        					String bucket = response.getString("bucket");
        					String user = response.getString("user");
        					String pwd = response.getString("pwd");
        					if (bucket != "" && user != "" && pwd != ""){
        						_upyun2 = new UpYun2 (bucket, user, pwd);
        						beginUpload2(maxWidth);
        						return;
        					}
        				} catch (JSONException e){
        				}
    				}
    				onUploading.onResutl(false);
    			}
    		});
    	} else {
    		beginUpload2(maxWidth);
    	}
    }
    
    /**
     * Cancels both the plain and the resized upload task.
     */
    public synchronized void cancelUpload(){
    	// The listener is dropped only when some task is running.
    	if (_task != null){
    		_onUploading = null;
    		_task.cancel(true);
    		_task = null;
    	}
    	if (_task2 != null){
    		_onUploading = null;
    		_task2.cancel(true);
    		_task2 = null;
    	}
    }
    
    private synchronized void beginUpload(){
    	if (_task == null){
			_task = new UploadTask ();
	        // The thread pool lets the upload run alongside other AsyncTasks instead of on the
	        // default executor; the two null elements are ignored.
	        _task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void [] {null,null});
		}
    }
    
    private synchronized void beginUpload2(String maxWidth){
    	if (_task2 == null){
			_task2 = new UploadTask2 ();
	        // Only the first element, maxWidth, is read by the task.
	        _task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String [] {maxWidth,null});
		}
    }
}
