/*
 * Forwards a named click event, by id, to the analytics agent.
 */
package so.nian.util;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

public class UmengUtils {

	public static void click(final Activity context, final String id) {
		MobclickAgent.onEvent(context, id);
	}

}
