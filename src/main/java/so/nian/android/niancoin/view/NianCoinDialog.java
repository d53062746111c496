/*
 * Shows a dialog that announces how many coins were gained. The count comes from the "coin"
 * argument, the close control dismisses the dialog, and the coin image spins once when the view is
 * created.
 */
package so.nian.android.niancoin.view;

import android.animation.ObjectAnimator;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnticipateInterpolator;
import android.widget.TextView;

import so.nian.android.R;

public class NianCoinDialog extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This must run before the dialog's content is added, because requesting a window feature
		// after that throws.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		View layout = inflater.inflate(R.layout.coindialog, null);
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// If the arguments bundle has no "coin" entry, the value falls back to 0 and the title
		// shows zero.
		int coin = getArguments().getInt("coin", 0);

		TextView title = (TextView) view.findViewById(R.id.coin_dialog_title);
		title.setText("获得 " + coin + " 念币");

		// 关闭窗口
		view.findViewById(R.id.coin_id_dialogdismiss).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getDialog().dismiss();
					}
				});

		// The image makes one full turn, 0 to 360 degrees, over 1000 ms. The anticipate
		// interpolator swings it slightly backwards before it turns forward.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
				view.findViewById(R.id.coin_img), "rotationY", 0f, 360f)
				.setDuration(1000);
		objectAnimator.setInterpolator(new AnticipateInterpolator());
		objectAnimator.start();
	}
}
