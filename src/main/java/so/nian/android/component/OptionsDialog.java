/*
 * A full-width dialog anchored to the bottom of the screen, listing text options as rows separated
 * by thin lines. create stores each option in the arguments bundle as two entries: its text under
 * the index string, and the index under the index plus a suffix. onCreateView reads these back row
 * by row, and map ties each row view to its index. A tap reports that index to the listener set
 * through setOnOptionListener, if there is one, and then dismisses the dialog.
 */
package so.nian.android.component;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import so.nian.android.R;

public class OptionsDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Suffix that turns an option's index into its second key, so each text and its index are kept
     * apart.
     */
    private static final String YAN = "= =！";

    /**
     * Held per dialog instance, so its entries go away together with the dialog.
     */
    private HashMap<View, Integer> map = new HashMap<View, Integer>();// 记录每个view对应的选项序号

    /**
     * Static and only set in create; the rows shown are read from each dialog's own arguments.
     */
    private static String[] params;// 存储选项

    private OnOptiontListener _listener;

    public interface OnOptiontListener {
        void onOptionSelect(int which);
    }

    public static OptionsDialog create(String... args) {
        params = args;

        OptionsDialog dialog = new OptionsDialog();
        Bundle args2 = new Bundle();

        for (int i = 0; i < args.length; i++) {
            // For example, create("A", "B") yields four entries: "0" holds "A", "0" plus the
            // suffix holds 0, "1" holds "B", and "1" plus the suffix holds 1.
            args2.putString(i + "", args[i]);
            args2.putInt(i + YAN, i);
        }
        dialog.setArguments(args2);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 最外层
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(R.drawable.wire_frame);

        Bundle bundle = getArguments();
        // The loop count and the texts both come from the bundle; each option uses two keys.
        for (int i = 0; i < bundle.size() / 2; i++) {
            // 创建textview
            TextView tv = createChildView(bundle, i);
            linearLayout.addView(tv);

            // 创建间隔线
            View view = new View(getActivity());
            // The line is one pixel tall and spans the full width.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            view.setBackgroundColor(0xffafafaf);
            linearLayout.addView(view);
        }
        return linearLayout;
    }

    public TextView createChildView(Bundle bundle, int i) {
        TextView tv = new TextView(getActivity());
        tv.setText(bundle.getString(i + ""));
        tv.setTextSize(14.0f);
        tv.setTextColor(0xff676767);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(40, 40, 40, 40);
        // Records the row's index so onClick can report it.
        map.put(tv, bundle.getInt(i + YAN));

        tv.setOnClickListener(this);
        return tv;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The layout is set in onStart, once the dialog window exists: full width, content
            // height, bottom gravity.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onClick(View v) {
        if (_listener != null) {

            // Only rows from createChildView have this click listener, so v is always a key in
            // map.
            _listener.onOptionSelect(map.get(v));
        }
        // 关闭dialog
        dismiss();
    }

    public void setOnOptionListener(OnOptiontListener listener) {
        _listener = listener;
    }

}
