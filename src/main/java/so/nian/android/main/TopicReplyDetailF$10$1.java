/*
 * Dialog click listener that starts a reply mentioning one comment's author. It records the
 * username in mentionNames, puts a styled "@name " into the input field, moves the cursor to the
 * end, and then queues handler message 313 to run 100 ms later.
 */
package so.nian.android.main;

import android.content.DialogInterface;

import so.nian.android.datareponse.TopicReplyCommentResponse;

class TopicReplyDetailF$10$1 implements DialogInterface.OnClickListener {

    final TopicReplyDetailF$10 parent;
    /**
     * Comment whose author gets mentioned; it is fixed when the dialog is built.
     */
    final TopicReplyCommentResponse.TopicReplyComment dataItem;

    TopicReplyDetailF$10$1(TopicReplyDetailF$10 parent, TopicReplyCommentResponse.TopicReplyComment comment) {
        this.parent = parent;
        this.dataItem = comment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.this$0.mentionNames.add(this.dataItem.username);
        // setText replaces everything already typed; a username "ann" gives "@ann " before
        // wrapStyle is applied.
        parent.this$0.edit.setText(parent.this$0.wrapStyle("@" + this.dataItem.username + " "));
        // The cursor goes after the last character of whatever wrapStyle produced, because the
        // length is read after setText.
        parent.this$0.edit.setSelection(parent.this$0.edit.getText().toString().length());
        // The message is sent only after the text and cursor are set.
        parent.this$0.handler.sendEmptyMessageDelayed(313, 100);
    }
}
