package so.nian.util;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import so.nian.android.R;

/**
 * Sets the layout's R.id.toolbar as the support action bar with the up button on; the screens
 * close themselves on android.R.id.home.
 */
public class AppBarUtil {

    public interface TitleOnClickListener {
        void onTitleClick(View v);
    }

    /**
     * Without a title the action bar keeps the one it has (screens with a collapsing toolbar set
     * their own).
     */
    public static void initAppBar(AppCompatActivity activity) {
        setUp(activity);
    }

    public static void initAppBar(AppCompatActivity activity, String title) {
        ActionBar actionBar = setUp(activity);
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * As initAppBar(activity, title); a tap on the toolbar (its title area) calls the listener.
     */
    public static void initAppBar(AppCompatActivity activity, String title, final TitleOnClickListener listener) {
        initAppBar(activity, title);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        if (toolbar != null && listener != null) {
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTitleClick(v);
                }
            });
        }
    }

    private static ActionBar setUp(AppCompatActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        return actionBar;
    }
}
