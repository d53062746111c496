package so.nian.android.main;

import android.os.Bundle;

import so.nian.android.R;

/**
 * Hosts DreamListF, which reads the list kind from this screen's "come4" extra: "0" recommended,
 * "1" newest, "2" liked dreams. The fragment gets no arguments, since its argument "2" would add
 * the followed dreams.
 */
public class DreamListA extends HostA {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String come4 = getIntent().getStringExtra("come4");
        String title = "喜欢的记本";
        if ("0".equals(come4)) {
            title = "推荐";
        } else if ("1".equals(come4)) {
            title = "最新";
        }
        initHost(R.layout.hostfragment, title);
        showFragment(new DreamListF());
    }
}
