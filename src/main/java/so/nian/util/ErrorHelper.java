/*
 * Prints a throwable's stack trace and, when a Context is given, shows the network-error toast;
 * handle passes no Context, so it only prints.
 */
package so.nian.util;

import android.app.Activity;
import android.content.Context;

public class ErrorHelper{
	public static void handle(Throwable tr){
		handleWithMsg(tr, null);
	}
	public static void handleWithMsg(Throwable tr, final Context context){
		if(tr != null){
			tr.printStackTrace();
		}
		if(context == null)
			return;
		// A toast that fails to show is printed rather than passed on to the caller.
		try{
			ToastHelper.show(context, "网络有问题，等等再试吧\u2026");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 举报好了！ */
	public static void reportBad(final Context context){
		if(context == null)
			return;
		ToastHelper.show(context, "举报好了！");
	}
	public static void reportNoNet(final Activity context) {
		if(context == null)
			return;
		ToastHelper.show(context, "网络有问题，等等再试吧\u2026");
	}
	

}
