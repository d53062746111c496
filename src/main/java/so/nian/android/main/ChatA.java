/*
 * Hosts a chat screen whose toolbar title comes from the "name" intent extra. While the screen is
 * in the foreground, it records two shared-preference values: that message updates go to the UI,
 * and which user (the "uid" extra) is being chatted with. onResume sets both values and onPause
 * resets them to false and an empty string. Both the toolbar home button and Back set RESULT_OK
 * with no data before finishing.
 */
package so.nian.android.main;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import so.nian.android.R;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.AppBarUtil;
import so.nian.android.mvp.views.activities.BaseImplActivity;

public class ChatA extends BaseImplActivity {
    private Toolbar toolbar;
    private String come4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chata);
        String title = getIntent().getStringExtra("name");
        String uid = getIntent().getStringExtra("uid");
        come4 = getIntent().getStringExtra("come4");

        AppBarUtil.initAppBar(this, title);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only after onCreate, so coming back from another screen
        // restores the values that onPause cleared.
        SharedPreferencesApi.setMsgUpdateInUi(this, true);
        SharedPreferencesApi.setMsgCurrentChatUser(this, getIntent().getStringExtra("uid"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferencesApi.setMsgUpdateInUi(this, false);
        SharedPreferencesApi.setMsgCurrentChatUser(this, "");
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
        // Returns true without inflating any menu resource, so the screen adds no option items of
        // its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home and ends the screen the same way
            // onBackPressed does.
            case android.R.id.home:
                setResult(RESULT_OK, null);
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;

        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, null);
        super.onBackPressed();
    }

}
