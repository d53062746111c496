/*
 * Gives fragments the uid and shell strings of their host BaseActivity, or an empty string while
 * no activity is attached.
 */
package so.nian.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import so.nian.android.mvp.views.activities.BaseActivity;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The host activity must be a BaseActivity, or the cast throws ClassCastException.
     */
    public String getUid(){
        return  getActivity() != null ? ((BaseActivity)getActivity()).getUid() : "" ;
    }

    public String getShell(){
        return  getActivity() != null ? ((BaseActivity)getActivity()).getShell() : "" ;
    }

}
