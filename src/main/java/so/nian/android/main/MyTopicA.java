package so.nian.android.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import so.nian.android.R;

/**
 * The user's own topics and replies, one tab each.
 */
public class MyTopicA extends HostA {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHost(R.layout.hosttabs, "我的话题");
        initTabs(new Fragment[]{new TopicSingleF(), new TopicReplySingleF()}, new String[]{"话题", "回应"});
    }
}
