package so.nian.android.main;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import so.nian.android.R;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.util.AppBarUtil;

/**
 * Base of the thin screens that host fragments (or one small form): the layout's toolbar becomes
 * the action bar, the fragments go into the layout's "fragments" container or into its tabbed
 * pager, and up closes the screen.
 */
public abstract class HostA extends BaseImplActivity {

    protected void initHost(int layoutId, String title) {
        setContentView(layoutId);
        AppBarUtil.initAppBar(this, title);
    }

    protected void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragments, fragment).commit();
    }

    /**
     * One tab for each fragment, under the title at the same index, in the layout's "pager" and
     * "tablayout".
     */
    protected ViewPager initTabs(final Fragment[] fragments, final String[] titles) {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        ((TabLayout) findViewById(R.id.tablayout)).setupWithViewPager(pager);
        return pager;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
