/*
 * Dialog for editing a set of tags and handing them back to the host activity. The starting tags
 * come from the "tags" argument list. Tapping the top button sends the edited tags to the
 * activity's TagDone callback, hides the keyboard and closes the dialog.
 */
package so.nian.android.main;

import android.app.Activity;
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

import java.util.ArrayList;

import so.nian.android.R;
import so.nian.android.component.TagGroup;
import so.nian.util.InputHelper;

public class DreamTagsDialogF extends DialogFragment {
    /**
     * These three fields are filled by ButterKnife.bind in onCreateView.
     */
    @BindView(R.id.diaglogtitle)
    TextView title;
    @BindView(R.id.dialogtopbtn)
    Button rightTop;
    @BindView(R.id.dialogtagedit)
    TagGroup tagGroupEdit;

    private ArrayList<String> tags;
    private TagDone tagDone;

    public interface TagDone {
        void onTagDone(String[] tags);
    }


    @OnClick(R.id.dialogtopbtn)
    void righttopClick() {
        tagDone();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity has to implement TagDone, or this cast throws ClassCastException when
        // the dialog attaches.
        tagDone = (TagDone) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, so it is
        // done before inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dream_dialog_tags, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must not be null here; a missing or empty list leaves the tag group
        // empty.
        tags = getArguments().getStringArrayList("tags");
        toStateTagIng();
        if (tags != null && tags.size() > 0) {
            tagGroupEdit.setTags(tags);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The edited tags are sent first, then the keyboard is hidden and the dialog dismissed.
     */
    private void tagDone() {
        tagDone.onTagDone(tagGroupEdit.getTags());
        InputHelper.HideKeyboard(tagGroupEdit);
        getDialog().dismiss();
    }

    private void toStateTagIng() {
        rightTop.setVisibility(View.VISIBLE);
        tagGroupEdit.setVisibility(View.VISIBLE);
        tagGroupEdit.requestFocus();
    }


}
