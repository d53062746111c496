/*
 * Builds a dialog without a platform title from dialog_info. onCreateView binds its views with
 * ButterKnife, and onViewCreated fills them once those bindings exist. The text is chosen from the
 * arguments each time the view is made, so a recreated dialog shows the same page.
 */
package so.nian.android.main;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import so.nian.android.R;

/**
 * Dialog with a short text: argument "type" 1 shows what the app is, 2 the privacy note. The
 * top-right button closes it.
 */
public class InfoDialogF extends DialogFragment {
    @BindView(R.id.diaglogtitle)
    TextView title;
    @BindView(R.id.dialogtopbtn)
    Button rightTop;
    @BindView(R.id.info)
    TextView info;

    @OnClick(R.id.dialogtopbtn)
    void righttopClick() {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the DialogFragment installs the returned view as the dialog's content,
        // so no platform title bar is drawn above the custom title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_info, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments and a missing key both fall back to 1. Any value other than 2, for
        // example 3, also shows the about text.
        int type = getArguments() == null ? 1 : getArguments().getInt("type", 1);
        if (type == 2) {
            title.setText(R.string.info_title_privacy);
            info.setText(R.string.info_privacy);
        } else {
            title.setText(R.string.info_title_about);
            info.setText(R.string.info_about);
        }
    }
}
