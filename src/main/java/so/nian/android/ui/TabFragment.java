/*
 * Base fragment whose empty tab hooks subclasses may override.
 */
package so.nian.android.ui;

import android.support.v4.app.Fragment;

public class TabFragment extends Fragment {

    public void onTabSetup() {};
    public void onTabShow() {};
    public void onTabHide() {};

}
