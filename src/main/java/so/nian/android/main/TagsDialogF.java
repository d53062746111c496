/*
 * A dialog that confirms a submission and lets the user attach tags, with three states. Init
 * offers to confirm or to start tagging, taging edits tags in tagGroupEdit, and tagdone shows them
 * in tagGroupShow before OK. The "newtopic" and "tags" arguments pick the starting state in
 * onViewCreated, and each toState method sets stateNow and shows or hides the buttons and tag
 * groups for that state. Tags move between the two groups: the top button copies the editor into
 * the shown group, and tapping blue or a shown tag copies them back. OK hands the shown tags to
 * the host activity through TagDone.
 */
package so.nian.android.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import so.nian.android.R;
import so.nian.android.component.TagGroup;
import so.nian.util.InputHelper;

public class TagsDialogF extends DialogFragment {
    @BindView(R.id.diaglogtitle) TextView title;
    @BindView(R.id.ortv) TextView or;
    @BindView(R.id.bluetv) TextView blue;
    @BindView(R.id.dialogcancel) Button cancel;
    @BindView(R.id.dialogok) Button ok;
    @BindView(R.id.dialogtopbtn) Button rightTop;
    @BindView(R.id.dialogtagshow) TagGroup tagGroupShow;
    @BindView(R.id.dialogtagedit)
    TagGroup tagGroupEdit;

    /**
     * Set in onAttach by casting the host activity, so a host that does not implement TagDone
     * fails there with ClassCastException.
     */
    private TagDone tagDone;

    private ArrayList<String> tags;

    /**
     * The values stateNow can take; blueClick reads stateNow to decide which way to move.
     */
    private final int STATE_INIT = 0;
    private final int STATE_TAGING = 1;
    private final int STATE_TAGDONE = 2;
    private int stateNow = STATE_INIT;
    private boolean isNewTopic = true;

    /**
     * blue is hidden in taging state, so only init and tagdone reach here: init goes straight to
     * the editor, and tagdone first reloads the shown tags into it.
     */
    @OnClick(R.id.bluetv) void blueClick() {
        if (stateNow == STATE_INIT) {
            toStateTagIng();
        } else if (stateNow == STATE_TAGDONE) {
            roolbacktoStateTageIng();
        }
    }

    /**
     * Commits the editor's tags to the shown group and switches to tagdone.
     */
    @OnClick(R.id.dialogtopbtn) void righttopClick() {
        tagDone();
    }

    @OnClick(R.id.dialogok) void dialogOK() {
        tagDoneSubmit();
    }

    /**
     * Dismisses without calling TagDone, so the host receives nothing.
     */
    @OnClick(R.id.dialogcancel) void dialogCancel() {
        getDialog().dismiss();
    }

    public TagsDialogF() {
        super();
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        tagDone = (TagDone) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_tags, null);
        // Binding here makes the @BindView fields non-null before onViewCreated and the state
        // methods use them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be present or getArguments() returns null and this throws. A missing
        // "newtopic" key reads as false, which takes the tagdone path.
        isNewTopic = getArguments().getBoolean("newtopic");
        tags = getArguments().getStringArrayList("tags");
        if (isNewTopic) {
            toStateInit();
        }else {
            // A null or empty list skips filling the groups, but the dialog still opens in
            // tagdone.
            boolean hastags = tags != null && tags.size() > 0;
            if (hastags) {
                tagGroupShow.setTags(tags);
                tagGroupEdit.setTags(tags);
            }
            toStateTagDone();
        }

        // Tapping any shown tag, not just blue, reopens the editor.
        tagGroupShow.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override public void onTagClick(String tag) {
                roolbacktoStateTageIng();
            }
        });
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }

    private void tagDoneSubmit() {
        // Reports tagGroupShow rather than the editor, so tags typed but not confirmed with the
        // top button are not submitted; OK is hidden while editing anyway.
        tagDone.onTagDone(tagGroupShow.getTags());
        getDialog().dismiss();
    }

    private void tagDone() {
        String[] t = tagGroupEdit.getTags();
        tagGroupShow.setTags(t);

        toStateTagDone();
    }

    private void roolbacktoStateTageIng() {
        // The editor is cleared and then refilled from tagGroupShow, so it starts from the
        // confirmed tags.
        tagGroupEdit.setTags();
        String[] t = tagGroupShow.getTags();
        tagGroupEdit.setTags(t);
        toStateTagIng();
    }

    /**
     * blue's visibility is not touched here; this state is only entered first, for a new topic.
     */
    private void toStateInit() {
        stateNow = STATE_INIT;
        title.setText("确定写好了吗？");
        or.setVisibility(View.VISIBLE);
        blue.setText("添加一些标签");
        ok.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);
        rightTop.setVisibility(View.GONE);
        tagGroupShow.setVisibility(View.GONE);
        tagGroupEdit.setVisibility(View.GONE);
    }

    private void toStateTagIng() {
        stateNow = STATE_TAGING;
        title.setText("添加标签");
        or.setVisibility(View.GONE);
        blue.setText("添加标签");
        blue.setVisibility(View.GONE);
        ok.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        rightTop.setVisibility(View.VISIBLE);
        tagGroupShow.setVisibility(View.GONE);
        tagGroupEdit.setVisibility(View.VISIBLE);
        tagGroupEdit.requestFocus();
    }

    private void toStateTagDone() {
        stateNow = STATE_TAGDONE;
        title.setText("确定提交");
        or.setVisibility(View.GONE);
        blue.setText("并添加标签:");
        blue.setVisibility(View.VISIBLE);
        ok.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);
        rightTop.setVisibility(View.GONE);
        tagGroupShow.setVisibility(View.VISIBLE);
        tagGroupEdit.setVisibility(View.GONE);
        // Hides the soft keyboard the editor may have opened, since the editor is now gone.
        InputHelper.HideKeyboard(tagGroupEdit);
    }

    /**
     * Implemented by the host activity; onTagDone is called on each OK press, just before the
     * dialog is dismissed.
     */
    public interface TagDone {
        public void onTagDone(String[]tags);
    }
}
