package so.nian.android.main;

import android.os.Bundle;

import so.nian.android.R;

/**
 * Hosts BlackListF, the users this user has blocked.
 */
public class BlackListA extends HostA {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHost(R.layout.hostfragment, "黑名单");
        showFragment(new BlackListF());
    }
}
