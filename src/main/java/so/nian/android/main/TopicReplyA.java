package so.nian.android.main;

import android.os.Bundle;

import so.nian.android.R;

/**
 * Hosts TopicReplyF, which reads the topic from this screen's extras: id, title, int vote,
 * dislike, like, reply, time, user_id.
 */
public class TopicReplyA extends HostA {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHost(R.layout.hostfragment, "话题");
        showFragment(new TopicReplyF());
    }
}
