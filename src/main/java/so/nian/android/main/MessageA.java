package so.nian.android.main;

import android.os.Bundle;

import so.nian.android.R;

/**
 * Hosts NianMessageFragment, from the layout: the fragment inflates its view attached to the
 * container it is given, so it must be given none, as a layout fragment is.
 */
public class MessageA extends HostA {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHost(R.layout.messagea, "消息");
    }
}
