package so.nian.android.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import so.nian.android.R;
import so.nian.util.Const;
import so.nian.util.UmengUtils;
import so.nian.views.listeners.UmengClickListener;

/**
 * The user's follows: followed dreams, liked dreams and steps, followed tags, one tab each. The
 * dreams tab reports a tap on a followed dream to this screen (code 13).
 */
public class MyFocusA extends HostA implements UmengClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHost(R.layout.hosttabs, "关注");
        initTabs(new Fragment[]{DreamListF.newInstance("2"), new MyLikesF(), TagsF.newInstance()},
                new String[]{"记本", "喜欢", "标签"});
    }

    @Override
    public void onUmengClick(int id) {
        if (id == Const.UM_CLICK_FOLLOWING_NOTE_INT) {
            UmengUtils.click(this, Const.UM_CLICK_FOLLOWING_NOTE);
        }
    }
}
