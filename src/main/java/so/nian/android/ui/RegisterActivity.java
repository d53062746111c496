/*
 * Finishes sign-up. It takes a name and a mode from the previous screen, collects an email and
 * password, and checks them locally. It then calls signUp; on success it stores the account and
 * starts the main screen in a cleared task. The name and mode are also kept in a Bundle, so both
 * toolbar home and the system back key return to RegisterNameA with them. register is the single
 * entry point for both the keyboard action and the menu item. The _waiting flag set by
 * showProgress blocks a second request while one is in flight.
 */
package so.nian.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import so.nian.android.R;
import so.nian.android.datareponse.SignUpResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.MainA;
import so.nian.android.main.RegisterNameA;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.model.local.SPrefsApi;
import so.nian.util.AppBarUtil;
import so.nian.util.Router;
import so.nian.util.UserUtils;
import so.nian.util.Util;

public class RegisterActivity extends BaseImplActivity {
	private String name, _email;
	/**
	 * _waiting is true while a sign-up request is pending; isHard comes from the "mode" extra and
	 * defaults to false.
	 */
	private boolean _waiting, isHard;
	private EditText _editEmail, _editPassword;
	private ProgressDialog _progressDialog;
    private Toolbar toolbar;
    /**
     * Carries name and mode back to RegisterNameA so that screen can restore them.
     */
    private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        bundle=new Bundle();
        name = getIntent().getStringExtra("name");
        isHard = getIntent().getBooleanExtra("mode", false);
        bundle.putString("name",name);
        bundle.putBoolean("mode",isHard);
        AppBarUtil.initAppBar(this,"完成注册");

		_editEmail = (EditText) findViewById(R.id.register_edit_email);
		_editPassword = (EditText) findViewById(R.id.register_edit_password);
		_editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// An editor action id of 6 submits the form and consumes the event; any other
				// action falls through to default handling.
				if (id == 6) {
					register();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.newstep, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.menu_ok:
				register();
				break;
            case android.R.id.home:
                // Home goes to RegisterNameA with the saved bundle instead of the default up
                // behaviour.
                Router.toParentActivity(this,RegisterNameA.class,bundle);
                break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Creates the dialog only if none exists and cancels and clears it when hiding, so repeated
	 * calls with the same value do nothing extra.
	 */
	private void showProgress(boolean show) {
		_waiting = show;
		if (_progressDialog == null && show) {
			_progressDialog = Util.buildProgress(this, R.string.prompt_progress_signup);
			_progressDialog.show();
		} else if (_progressDialog != null && !show) {
			_progressDialog.cancel();
			_progressDialog = null;
		}
	}

	private void register() {
		if (_waiting) {
			return;
		}
		_email = _editEmail.getText().toString().trim();
		// Unlike the email, the password is not trimmed, so leading or trailing spaces are part of
		// it.
		String password = _editPassword.getText().toString();
		// Checks run in order: empty email, invalid email, empty password, invalid password. The
		// first failure shows a toast, focuses that field and sends nothing.
		if (TextUtils.isEmpty(_email)) {
			Toast.makeText(this, "注册邮箱不能是空的...", Toast.LENGTH_SHORT).show();
			_editEmail.requestFocus();
		} else if (!Util.isValidEmail(_email)) {
			Toast.makeText(this, "不是地球上的邮箱...", Toast.LENGTH_SHORT).show();
			_editEmail.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "密码不能是空的...", Toast.LENGTH_SHORT).show();
			_editPassword.requestFocus();
		} else if (!Util.isValidPassword(password)) {
			Toast.makeText(this, "密码太短了...", Toast.LENGTH_SHORT).show();
			_editPassword.requestFocus();
		} else {
			showProgress(true);
			// The password goes through UserUtils.getPassword before it is sent; the mode argument
			// is "0" when isHard and "1" otherwise.
			RestClient.api().signUp(name, _email,
					UserUtils.getPassword(password),
					isHard ? "0" : "1",
					new Callback<SignUpResponse>() {
						@Override
						public void success(SignUpResponse data, Response response) {
							showProgress(false);
							// Only status "200" counts as success; the uid, shell, name, email and
							// daily mode are saved before the main screen is opened.
							if (data != null && "200".equals(data.status)) {
								UserUtils.setShell(RegisterActivity.this, data.data.uid, data.data.shell);
								UserUtils.setName(RegisterActivity.this, name);
								UserUtils.setEmail(RegisterActivity.this, _email);
								SPrefsApi.setDailyMode(RegisterActivity.this, isHard);
                                Intent intent=new Intent(RegisterActivity.this,MainA.class);
                                intent.putExtra("come4",123);
                                // NEW_TASK with CLEAR_TASK removes the registration screens from
                                // the back stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
							} else {
								// Error "2" gets the already-registered toast; any other failure
								// reuses the invalid-email toast.
								if (data != null && "2".equals(data.error)) {
									Toast.makeText(RegisterActivity.this, "这个邮箱被注册过啦", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(RegisterActivity.this, "不是地球上的邮箱...", Toast.LENGTH_SHORT).show();
								}
								_editEmail.requestFocus();
							}
						}

						@Override
						public void failure(RetrofitError error) {
							// Hiding the progress resets _waiting, so the user can submit again
							// after a network error.
							showProgress(false);
							Toast.makeText(RegisterActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

    @Override
    public void onBackPressed() {
        Router.toParentActivity(this,RegisterNameA.class,bundle);
    }
}
