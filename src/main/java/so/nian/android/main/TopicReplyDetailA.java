package so.nian.android.main;

import android.os.Bundle;

import so.nian.android.R;

/**
 * Hosts TopicReplyDetailF, which reads the reply from this screen's extras and writes the topic's
 * title into the toolbar's appbar_title.
 */
public class TopicReplyDetailA extends HostA {
    private TopicReplyDetailF fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHost(R.layout.topicreplydetaila, "");
        fragment = new TopicReplyDetailF();
        showFragment(fragment);
    }

    /**
     * The fragment asks for the storage permission through this activity (code 101, to share),
     * so the answer is passed on to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
