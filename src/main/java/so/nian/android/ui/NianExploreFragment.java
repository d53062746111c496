/*
 * Supplies the four explore tabs (follow, dynamic, hot and newest) through IndicatorAdapter, which
 * builds each tab's fragment by position and takes both the titles and the tab count from the
 * CONTENT array. onCreateView returns null, so this fragment adds no view of its own.
 */
package so.nian.android.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NianExploreFragment extends TabFragment {
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
    private FragmentActivity _fActivity;
    private static final int FOLLOW=0;
    private static final int DYNAMIC=1;
    private static final int HOT=2;
    private static final int NEWS=3;
    private static final String CONTENT[] = {"关注", "动态", "热门", "最新"};

    class IndicatorAdapter extends FragmentPagerAdapter{
        public IndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment=null;
            // Positions 0 to 3 match FOLLOW, DYNAMIC, HOT and NEWS in turn, the same order as the
            // titles in CONTENT.
            switch(position){
                case FOLLOW:
                    // Each tab uses its fragment's newInstance; the Follow, Dynamic and Hot tabs get
                    // a new fragment on every call.
                    fragment = NianExploreFollowFragment.newInstance();
                    break;
                case DYNAMIC:
                    fragment = NianExploreDynamicFragment.newInstance();
                    break;
                case HOT:
                    fragment = NianExploreHotFragment.newInstance();
                    break;
                case NEWS:
                    fragment = NianExploreNewFragment.newInstance();
                    break;
                default:
                    fragment= TestFragment.newInstance(CONTENT[position % CONTENT.length]);
                    break;
            }
            return fragment;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside CONTENT; e.g. position 5 would give the title at
            // index 1.
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }
}
