package so.nian.android.main;

import android.os.Bundle;

import so.nian.android.R;

/**
 * Hosts TopicReplyF, which reads the topic from this screen's extras: id, title, int vote,
 * dislike, like, reply, time, user_id.
 */
public class TopicReplyA extends HostA {
    private TopicReplyF fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHost(R.layout.hostfragment, "话题");
        fragment = new TopicReplyF();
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
