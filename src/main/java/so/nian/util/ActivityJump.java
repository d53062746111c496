/*
 * Static helpers that start the app's screens, the system image pickers and broadcasts from a
 * given activity. Helpers that need a result call startActivityForResult with a fixed request
 * code: 16 for the content picker, 15 for the camera, 48 for NewStepActivity, 56 for
 * NewDreamActivity and 64 for PublishTopicActivity. The caller's onActivityResult must use these
 * same numbers to tell the results apart.
 */
package so.nian.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import so.nian.android.main.MessageA;
import so.nian.android.main.SearchA;
import so.nian.android.ui.BaseFollowActivity;
import so.nian.android.ui.NewDreamActivity;
import so.nian.android.ui.NewStepActivity;
import so.nian.android.ui.PersonalActivity;
import so.nian.android.ui.PublishTopicActivity;
import so.nian.android.ui.SettingActivity;
import so.nian.android.ui.SharepUtil;

public class ActivityJump {
	public static final String KEY_MYDREAM = "mydream";
	public static final String KEYWORD_UPDATE = "keyword";

	public static final String FOLLOW_TYPE_IWATCH = "iwatch";
	public static final String FOLLOW_TYPE_WATCHI = "watchi";

	/**
	 * Opens the system content picker limited to images. The chosen item comes back in
	 * onActivityResult with request code 16.
	 */
	public static void getPicture(Activity activity, int version) {
		Intent intentPick = new Intent(Intent.ACTION_GET_CONTENT, null);
		intentPick.setType("image/*");
		activity.startActivityForResult(intentPick, 16);
	}

	public static void toSettingA(Activity mActivity) {
		Intent intent = new Intent(mActivity, SettingActivity.class);

		mActivity.startActivity(intent);
	}

	public static void toNewStepA(Activity mActivity, String key, String uid) {
		Intent intent = new Intent(mActivity, NewStepActivity.class);
		intent.putExtra("id", key);
		intent.putExtra("uid", uid);
		mActivity.startActivityForResult(intent, 48);
	}

	public static void toMsgA(Activity mActivity) {
		Intent intent = new Intent(mActivity, MessageA.class);
		mActivity.startActivity(intent);
	}

	/**
	 * type only decides the "title" extra. Any value other than the two FOLLOW_TYPE constants
	 * leaves the title unset.
	 */
	public static void toFollowA(Activity mActivity, String uid, String type) {
		Intent intent = new Intent(mActivity, BaseFollowActivity.class);
		intent.putExtra("uid", uid);
		if (FOLLOW_TYPE_IWATCH.equals(type)) {
			intent.putExtra("title", "关注");
		} else if (FOLLOW_TYPE_WATCHI.equals(type)) {
			intent.putExtra("title", "听众");
		}
		mActivity.startActivity(intent);
	}

	/**
	 * With EXTRA_OUTPUT set, the camera writes the full image to picturepath, so the caller must
	 * keep that Uri to read the photo when request code 15 returns.
	 */
	public static void toCameraA(Activity mActivity, Uri picturepath) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, picturepath);
		mActivity.startActivityForResult(intent, 15);
	}

	public static void toSearchA(Activity mActivity) {
		Intent intent = new Intent(mActivity, SearchA.class);
		mActivity.startActivity(intent);
	}

	/**
	 * Sends an implicit broadcast with one string extra stored under Key. Receivers registered for
	 * action read it back with getStringExtra(Key).
	 */
	public static void sendBRwithStr(Activity mActivity, String Key,
			String key_str, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra(Key, key_str);
		mActivity.sendBroadcast(intent);
	}
	
	public static void toNewDreamA(Activity mActivity){
		Intent intent = new Intent(mActivity, NewDreamActivity.class);
		intent.putExtra("title", "新记本");
		mActivity.startActivityForResult(intent, 56);
	}
	
	public static void toPublishTopicA(Activity mActivity){
		Intent intent = new Intent(mActivity, PublishTopicActivity.class);
		mActivity.startActivityForResult(intent, 64);
	}
	
	public static void toPersonA(Activity mActivity){
		Intent intent = new Intent(mActivity, PersonalActivity.class);
		// The uid comes from SharepUtil, so this always opens the stored user's own profile. With
		// no stored user, the extra is an empty string.
		intent.putExtra("uid", SharepUtil.getUID(mActivity));
		mActivity.startActivity(intent);
	}
}
