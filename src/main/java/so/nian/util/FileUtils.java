/*
 * Builds image paths under the public Pictures directory or a "nian" folder on external storage,
 * and saves, copies, scans and measures images there. makePic, savePic and fileCopy each check
 * that storage is mounted and make the target directory before building a path; JPG paths come
 * from getJPG, saved and copied images from getPNGorGif. getPic4Gallery and getPic4Camera both
 * turn a file path into a ForumA.Pic through getPic, which fills in name, path, extension and the
 * dimensions read by ImageUtil.
 */
package so.nian.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import so.nian.android.main.ForumA;

public class FileUtils {

	/**
	 * Returns null when external storage is not mounted; otherwise a file URI for
	 * "<Pictures>/name.jpg". Only the directory is made here, not the file.
	 */
	public static Uri makePic(String name) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		Uri imgUri = null;
		if (sdCardExist) {
			String savedir = getSaveDir();
			File file = new File(savedir);
			if (!file.exists()) {
				file.mkdir();
			}
			String path = savedir + getJPG(name);
			file = new File(path);
			imgUri = Uri.fromFile(file);
		}
		return imgUri;
	}

	/**
	 * The returned path has no trailing slash, which is why getJPG and getPNGorGif begin with "/".
	 */
	public static String getSaveDir() {
		return Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).getPath();
	}
	
	private static String getJPG(String name) {
		return "/" + name + ".jpg";
	}

	/**
	 * Appends ".gif" when the name already ends in ".gif" and ".png" otherwise, so "x.gif" gives
	 * "/x.gif.gif" and "x" gives "/x.png".
	 */
	private static String getPNGorGif(String name) {
		return isGif(name) ? "/" + name + ".gif" : "/" + name + ".png";
	}
	
	/**
	 * Only the exact lowercase suffix ".gif" matches; a null name throws NullPointerException.
	 */
	public static boolean isGif(String name){
		return name.endsWith(".gif");
	}

	public static String getImagePath(String name) {
		return getSaveDir() + getJPG(name);
	}

	public static String getImagePNGPath(String name) {
		return getSaveDir() + getPNGorGif(name);
	}

	/**
	 * Returns 0 on success and -1 when the bitmap is null, the name ends in ".gif" (a bitmap is
	 * not written as a GIF, and no file is made), storage is unmounted, the file cannot be opened
	 * or writing fails.
	 */
	public static int savePic(Context context, Bitmap bitmap, String name) {
		int savestatus = -1;

		if (bitmap != null && !isGif(name)) {
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
			if (sdCardExist) {
				String savedir = getSaveDir();
				File file = new File(savedir);
				if (!file.exists()) {
					file.mkdir();
				}

				// A name without ".gif" gets a path ending in ".png", so "a" becomes
				// "<Pictures>/a.png".
				String path = savedir + getPNGorGif(name);
				file = new File(path);
				FileOutputStream fOut = null;
				try {
					fOut = new FileOutputStream(file); // 打开FileOutputStream流
				} catch (Exception e) {
					e.printStackTrace();
				}
				// fOut stays null when the file could not be opened, and then -1 is returned with
				// nothing written.
				if (fOut != null) {
					try {
						// PNG is lossless, so the platform ignores the quality value 100.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						fOut.flush(); // 刷新流
						savestatus = 0;
					} catch (IOException e) {
						e.printStackTrace();
						savestatus = -1;
					}
					// The stream is closed after both success and an IOException; a failed close
					// is only printed and leaves savestatus as it is.
					try {
						fOut.close(); // 关闭流
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return savestatus;
	}

	/**
	 * 通知扫描图库 更新图库里面的图片
	 */
	public static void fileScan(Activity context, String file) {
		Uri data = Uri.parse("file://" + file);
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}

	/**
	 * @return 返回 相机拍照后的存放路径 及文件名称
	 */
	public static String cameraTempPic(Context context) {
		// Returns "" after the toast when no storage is mounted; cameraUri turns that "" into
		// null.
		String savepath = "";
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
			savepath = Environment.getExternalStorageDirectory() + "/nian";
			File saveFile = new File(savepath);
			if (!saveFile.exists())// 如果目录不存在，则创建一个目录
				saveFile.mkdir();

			// The file is placed inside the "/nian" directory, as in "/nian/1700000000_step.jpg".
			savepath += "/" + System.currentTimeMillis() / 1000 + "_step.jpg";
		} else {// 没有SD卡，则提示
			Toast.makeText(context, "没有SD卡", Toast.LENGTH_LONG).show();
		}
		return savepath;
	}

	/**
	 * A null or empty path gives null, matching what cameraTempPic returns without storage.
	 */
	public static Uri cameraUri(String mCurrentPath) {
		Uri imageUri = null;// 用户保存拍照图片的Uri
		if (mCurrentPath != null && !"".equals(mCurrentPath)) {
			File file = new File(mCurrentPath);
			imageUri = Uri.fromFile(file); // 由文件得到uri
		}
		return imageUri;
	}

	/**
	 * Throws IOException when the source cannot be read or the target cannot be written; with
	 * storage unmounted nothing is copied and true is returned.
	 */
	public static boolean fileCopy(File file, String name) throws IOException {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			String savedir = getSaveDir();
			File saveFile = new File(savedir);
			if (!saveFile.exists()) {
				saveFile.mkdir();
			}
			// The target is named as in savePic, for example "a" becomes "<Pictures>/a.png".
			String path = savedir + getPNGorGif(name);
			File newFile = new File(path);

			FileInputStream fis = new FileInputStream(file);
			try {
				byte[] buffer = new byte[1024];
				FileOutputStream fos = new FileOutputStream(newFile);
				try {
					int len;
					// Copies in 1024-byte chunks; the streams are closed even if read or write throws.
					while ((len = fis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
				} finally {
					fos.close();
				}
			} finally {
				fis.close();
			}
		}
		return true;
	}

	/**
	 * 判断本地文件是否存在
	 */
	public static boolean fileExists(String filePath) {
		// A null filePath makes the File constructor throw NullPointerException.
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * 相册选图的结果：文件名、真实路径、扩展名（带点，如 ".jpg"）和宽高
	 */
	public static ForumA.Pic getPic4Gallery(Activity activity, Intent data) {
		// The Intent's URI is turned into a file path by Util.getPath; if that path is null,
		// getPic returns a Pic with only ext set.
		return getPic(Util.getPath(activity, data.getData()));
	}

	/**
	 * 拍照的结果，path 是 cameraTempPic 给出的路径
	 */
	public static ForumA.Pic getPic4Camera(Activity activity, String path) {
		return getPic(path);
	}

	private static ForumA.Pic getPic(String path) {
		ForumA.Pic pic = new ForumA.Pic();
		// ext starts as "" so callers can read it even when getPic returns early.
		pic.ext = "";
		if (path == null) {
			// 找不到文件路径时只返回空的结果
			return pic;
		}
		File file = new File(path);
		pic.name = file.getName();
		pic.realPath = file.getPath();
		int dot = pic.name.lastIndexOf('.');
		// Takes the text from the last dot: "IMG_1.jpg" gives ".jpg", and "photo" gives "".
		pic.ext = dot >= 0 ? pic.name.substring(dot) : "";
		// Writes width and height into pic.size in place, so that array needs at least two slots;
		// a file that cannot be decoded gives -1 for both.
		ImageUtil.calculateBitmapFromFile(pic.realPath, pic.size);
		return pic;
	}
}
