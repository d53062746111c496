/*
 * On each broadcast, sums the string values in the application's shared map and passes the total,
 * as text, to the registered listener.
 */
package so.nian.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import so.nian.inject.application.AppContext;

public class QuerySuccessReceiver extends BroadcastReceiver {

	OnGetDataListener mListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		int data = 0;
		HashMap<String, String> map = ((AppContext) context
				.getApplicationContext()).getMap();
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			// Every value must parse as a decimal int, otherwise parseInt throws. For example, "2"
			// and "3" give "5", and an empty map gives "0".
			data += Integer.parseInt((String) entry.getValue());
		}
		// If no listener is set, the sum is computed and then dropped.
		if (mListener != null)
			mListener.optionData(data + "");
	}

	public void setOnGetDataListener(OnGetDataListener mListener) {
		this.mListener = mListener;
	}


	public interface OnGetDataListener {
		public void optionData(String data);
	}
}
