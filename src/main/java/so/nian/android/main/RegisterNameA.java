/*
 * Collects a nickname after the mode choice, checks it locally and then with the server, and moves
 * on to registration. The mode and any prefilled name come from the intent. The mode is also
 * copied into bundle so that leaving the screen can reopen RegisterModeA with the same choice.
 * checkName runs from the keyboard's next action or from the OK menu item. Only a name that passes
 * all four local checks reaches the server call, and a "200" status continues to registration.
 */
package so.nian.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.model.BaseResponse;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.android.ui.GuideActivity;
import so.nian.util.AppBarUtil;
import so.nian.util.Router;
import so.nian.util.StrUtils;

public class RegisterNameA extends BaseImplActivity {
    @BindView(R.id.name) EditText name;
    private boolean isHard = false;
    private String nameStr;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registernamea);
        ButterKnife.bind(this);
        bundle = new Bundle();
        // Defaults to easy when the extra is absent.
        isHard = this.getIntent().getBooleanExtra("mode", false);
        nameStr = this.getIntent().getStringExtra("name");
        if(nameStr != null){
            name.setText(nameStr);
        }
        // bundle holds only the mode and is passed on both Up and back.
        bundle.putBoolean("mode",isHard);
        AppBarUtil.initAppBar(this,"创建昵称");


        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_NEXT){
                    checkName();
                }
                // Returning false reports the action as unconsumed, so the editor's default
                // handling still runs after checkName.
                return false;
            }
        });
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
                checkName();
                break;
            case android.R.id.home:
                Router.toParentActivity(this, RegisterModeA.class, bundle);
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

    @Override
    public void onBackPressed() {
        // Back goes to GuideActivity while Up goes to RegisterModeA; both carry the mode bundle.
        Router.toParentActivity(this, GuideActivity.class, bundle);
    }

    private String getName(){
        // Trimmed, so input made only of spaces counts as empty in checkName.
        return name.getText().toString().trim();
    }

    private boolean getMode(){
        return isHard;
    }

    /**
     * Checks run in order and stop at the first failure with one toast; for example an empty name
     * never reaches the character filter or the length checks.
     */
    private void checkName(){
        if (TextUtils.isEmpty(getName())) {
            Toast.makeText(this, "昵称不能是空的...", Toast.LENGTH_SHORT).show();
        } else if (!StrUtils.stringFilter(getName())){
            Toast.makeText(this, "昵称里有奇怪的字符...", Toast.LENGTH_SHORT).show();
        } else if (!StrUtils.isNameShort(getName())){
            Toast.makeText(this, "昵称有点短...", Toast.LENGTH_SHORT).show();
        } else if (!StrUtils.isNameLong(getName())) {
            Toast.makeText(this, "昵称太长了...", Toast.LENGTH_SHORT).show();
        } else {
            // Captured before the async call, so the name sent on to registration is the one the
            // server checked, even if the field changes meanwhile.
            final String checkedName = getName();
            RestClient.api().checkName(checkedName, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse data, Response response) {
                    // A null body or any status other than "200" is treated as a taken name.
                    if(data != null && "200".equals(data.getStatus())) {
                        Router.toRegisterActivity(RegisterNameA.this, getMode(), checkedName);
                    } else {
                        Toast.makeText(RegisterNameA.this, "有人取这个昵称了...", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Network or transport failures show an error on the field instead of a toast.
                    name.setError(getString(R.string.neterror));
                }
            });
        }
    }
}
