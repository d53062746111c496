/*
 * Lets a new user pick easy or hard mode before choosing a nickname. The isHard flag starts from
 * the "mode" extra and is changed by clicks on the two layouts. choose mirrors it in the layouts'
 * selected state, and the OK menu item passes it to the name screen. Back and Up both route to
 * GuideActivity.
 */
package so.nian.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import so.nian.android.R;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.android.ui.GuideActivity;
import so.nian.util.AppBarUtil;
import so.nian.util.Router;

public class RegisterModeA extends BaseImplActivity {
    /**
     * Defaults to easy when the intent carries no extras.
     */
    private boolean isHard = false;
    private static final int MSG_WHAT_SHOW_BUTTON = 273;

    /**
     * Click handlers are attached by the binding class; each one updates the flag and then the
     * highlight.
     */
    @OnClick(R.id.easymode) void easyMode() {
        isHard = false;
        choose(isHard);
    }

    @OnClick(R.id.hardmode) void hardMode() {
        isHard = true;
        choose(isHard);
    }

    @BindView(R.id.easymode) LinearLayout easyLayout;
    @BindView(R.id.hardmode) LinearLayout hardLayout;


    /**
     * handleMessage returns without doing anything for every message code.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registermodea);
        ButterKnife.bind(this);
        AppBarUtil.initAppBar(this, "游戏模式");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // RegisterNameA reopens this screen with a "mode" extra, so the earlier choice is
            // restored here; getBoolean gives false when the key is absent.
            isHard = bundle.getBoolean("mode");
        }
        // Must run after ButterKnife.bind, because choose touches the bound layouts.
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.newstep, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_ok:
                // Passes the current choice on and finishes this activity, so it is not left on
                // the back stack.
                Router.toRegisterNameA(this, isHard);
                finish();
                break;
            case android.R.id.home:
                Router.toParentActivity(this, GuideActivity.class, null);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the default pop of the back stack with routing to GuideActivity.
     */
    @Override
    public void onBackPressed() {
        Router.toParentActivity(this, GuideActivity.class, null);
    }

    private void init() {
        choose(isHard);
    }

    /**
     * Keeps exactly one layout selected: p true selects hard, and false selects easy.
     */
    private void choose(boolean p){
        hardLayout.setSelected(p);
        easyLayout.setSelected(!p);
    }
}
