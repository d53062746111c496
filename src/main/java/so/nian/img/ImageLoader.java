/*
 * Loads bitmaps by URL for observers, checking the memory cache first, then a disk file named from
 * the URL's hash, then the network. Concurrent requests for one URL share a single background
 * task: the URL maps to a list of waiting observers, progress goes to every observer in that list,
 * and the result goes to all of them once the list is removed from the map. The bitmap is stored
 * in the memory cache before observers are told, so later loads of the URL are answered at once.
 */
package so.nian.img;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import so.nian.util.Util;

public class ImageLoader {
	public interface Observer {
		public void onProgress(String url,int percent);
		public void onResult(String url,Bitmap bitmap);
	}
	
	/**
	 * The presence of a URL key marks a load in flight; the key is removed when that load finishes
	 * or is cancelled.
	 */
	private LinkedHashMap<String, LinkedList<Observer>> _taskMap;
	private String _cachePath;
	private ImageCache _imageCache;
	
	public ImageCache getImageCache(){
		return (_imageCache != null ? _imageCache : null);
	}
	
	private class LoadTask extends AsyncTask<String,Integer,Bitmap> {
		private String _url;
		private static final int IO_BUFFER_SIZE = 4096;
		
		public LoadTask(ImageLoader imageLoader, String url){
			_url = url;
		}
		
		/**
		 * Taking the list out of the map closes the sharing window, so a later load of the same
		 * URL starts a fresh task instead of joining a finished one.
		 */
		private void notifyResult(Bitmap bitmap){
			LinkedList<Observer> list;
			synchronized (ImageLoader.this._taskMap) {
				list = ImageLoader.this._taskMap.remove(_url);
			}
			
			if (list != null) {
				synchronized (list) {
					for (Observer observer : list) {
						observer.onResult(_url,bitmap);
					}
				}
			}
		}
		
		private boolean download (String localPath){
			InputStream in = null;
			FileOutputStream out = null;
			HttpURLConnection connection = null;
			
			try {
				URL url = new URL (_url);
				connection = (HttpURLConnection)url.openConnection();
				connection.setConnectTimeout(5000);
				connection.setDoInput(true);
				int rsp = connection.getResponseCode();
				if (rsp == HttpURLConnection.HTTP_OK){
					// Bytes go to a temporary file that is renamed only after the whole body is
					// read, so doInBackground can take a file at the final path as complete.
					File file = new File (localPath+".tmp");
					out = new FileOutputStream (file);
					in = connection.getInputStream();
					int total = connection.getContentLength();
					int count = 0;
					byte [] buffer = new byte[IO_BUFFER_SIZE];
					int len;
					
					while ((len = in.read(buffer)) != -1){
						if (isCancelled()){
							return false;
						}
						
						out.write(buffer,0,len);
						// Running byte total for progress; the percentage multiplies it as a long
						// so count * 100 cannot overflow, e.g. 2048 of 8192 bytes gives 25.
						count += len;
						// Content length can be -1 when unknown or 0, in which case no progress is
						// reported.
						if (total > 0)
							publishProgress((int) ((long) count * 100 / total));
					}
					
					File file1 = new File (localPath);
					file.renameTo(file1);
					return true;
				}
			} catch (Exception e){
			} finally{
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {}
				
				try{
					if (out != null)
						out.close();
				} catch (IOException e) {}
				
				if (connection != null)
					connection.disconnect();
			}
			
			return false;
		}
		
		/**
		 * param[0] is the cache file path, and an existing file skips the network. A failed
		 * download leaves the result null, which the cache ignores and observers receive as it is.
		 */
		protected Bitmap doInBackground (String... param){
			Bitmap bitmap = null;
			boolean result = true; 
			File file = new File (param[0]);
			if (!file.exists()){
				result = download(file.getPath());
			}
			
			if (result) {
				// Passing 0 for both sizes decodes at full size.
				bitmap = ImageUtil.loadBitmapFromFile(file.getPath(),0,0);
				ImageLoader.this._imageCache.put(_url, bitmap);
			}
			
			return bitmap;
		}
		
		protected void onPostExecute (Bitmap result){
			super.onPostExecute(result);
			notifyResult(result);
		}
		
		protected void onCancelled (){
			super.onCancelled();
			notifyResult(null);
		}
		
		protected void onProgressUpdate (Integer... values){
			super.onProgressUpdate(values);
			LinkedList<Observer> list;	
			synchronized(ImageLoader.this._taskMap){
				list = ImageLoader.this._taskMap.get(_url);
			}
			
			if (list != null) {
				int progress = values[0].intValue();
				synchronized (list) {
					for (Observer observer : list){
						observer.onProgress(_url, progress);
					}
				}
			}
		}
	}
	
	public ImageLoader(String filePath) throws IOException {
		File path = new File (filePath);
		
		if (!path.exists()) {
			path.mkdirs();
		}
		
		_cachePath = path.getCanonicalPath();
		if (!_cachePath.endsWith(File.separator)) 
			_cachePath += File.separator;

		_taskMap = new LinkedHashMap<String, LinkedList<Observer>>(); 
		// One eighth of the heap limit, in bytes, bounds the strong cache tier.
		_imageCache = new ImageCache((int) (Runtime.getRuntime().maxMemory() >> 3));
	}
	
	/**
	 * A cache hit calls the observer at once on the caller's thread; a miss queues the observer
	 * and starts a task only for the first observer of that URL.
	 */
	public void load(String url, Observer observer){
		if (observer == null) return;
		
		Bitmap bitmap = _imageCache.get(url);
		if (bitmap != null){
			observer.onResult(url, bitmap);
		} else {
			boolean needLoad = false;
			LinkedList<Observer> list;
			synchronized (_taskMap) {
				list = _taskMap.get(url);
				if (list == null) {
					needLoad = true;
					list = new LinkedList<Observer>();
					_taskMap.put(url, list);
				}
				
				synchronized (list) {
					list.add(observer);
				}
			}
			
			if (needLoad){
				LoadTask task = new LoadTask(this,url);
				task.execute(getCachePath(url));
			}
		}
	}
	
	private String getCachePath(String url) {
		// The cache file name is the hash of the whole URL, so different URLs ending in the same
		// name get files of their own.
		return _cachePath + Util.md5(url);
	}
}
