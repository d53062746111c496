/*
 * Keeps decoded bitmaps in two tiers keyed by string. The first tier is bounded by total bitmap
 * bytes; when it evicts an entry, the bitmap moves as a soft reference into a second tier bounded
 * by entry count. A hit in the second tier takes the bitmap out of it and puts it back into the
 * first tier.
 */
package so.nian.img;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.SoftReference;

public class ImageCache {
	private LruCache<String, Bitmap> _cache;
	private LruCache<String,SoftReference<Bitmap>> _softCache;	
	
	public ImageCache(int maxSize){
		_cache = new LruCache<String, Bitmap>(maxSize){
			protected int sizeOf (String key, Bitmap value){
				return (value != null ? value.getByteCount(): 0);
			}
			
			protected void entryRemoved (boolean evicted, String key, Bitmap oldValue, Bitmap newValue){
				// Only evictions are demoted; the explicit remove in get passes evicted as false
				// and so moves nothing.
				if (evicted && oldValue != null) {
					_softCache.put(key, new SoftReference<Bitmap>(oldValue));
				} 
			}
		};
		
		// Counted in entries, not bytes: a 16 MiB budget gives 16 + 4 = 20 soft entries. Removing
		// or evicting an entry here clears its reference.
		_softCache = new LruCache<String, SoftReference<Bitmap>>((maxSize >> 20) + 4){
			protected void entryRemoved (boolean evicted, String key, SoftReference<Bitmap> oldValue, SoftReference<Bitmap> newValue){
				if (oldValue != null) oldValue.clear();
			}
		};
	}
	
	public void put (String key, Bitmap bitmap){
		if (bitmap != null) {
			synchronized (_cache) {
				_cache.put(key, bitmap);
			}
		}
	}
	
	public Bitmap get (String key){
		Bitmap bitmap;
		synchronized (_cache) {
			bitmap = _cache.get(key);
			if (bitmap != null) {
				_cache.remove(key);
				_cache.put(key, bitmap);
				return bitmap;
			}
		}
		
		synchronized (_softCache) {
			SoftReference<Bitmap> softReference = _softCache.get(key);
			if (softReference != null){
				// The bitmap is read from the reference before the removal below, because that
				// removal clears the reference.
				bitmap = softReference.get();
				_softCache.remove(key);
			}
		}
		
		if (bitmap != null) {
			synchronized (_cache) {
				_cache.put(key, bitmap);
			}
		}
		return bitmap;
	}
	
	public void clear () {
		_softCache.evictAll();
	}
}
