/*
 * Collects an email and password, checks them locally, and posts a login request whose JSON reply
 * arrives in onResult. The _waiting flag, set through showProgress, blocks a second submission
 * while a request is outstanding. A reply with a uid and a shell stores the account details and
 * starts a second request. That request makes startNextActivity open either the game-over screen
 * with the returned id or the main screen, and this activity then finishes.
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
import butterknife.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

import so.nian.android.R;
import so.nian.android.main.MainA;
import so.nian.api.Api;
import so.nian.util.AppBarUtil;
import so.nian.util.Router;
import so.nian.util.Util;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends WrapperActivity implements Api.Callback {
	
	/**
	 * True from submitting until onResult runs, and login() returns early while it is set.
	 */
	private boolean _waiting;
	private ProgressDialog _progressDialog;
	
	private EditText _editEmail;
	private EditText _editPassword;
	
	private Toolbar toolbar;
	private String _email;
	private String _lastdream;
	
	@OnClick(R.id.find_pswd) void findPswd(){
		Router.toFindPasswA(this);
	}
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ButterKnife.bind(this);
		
		AppBarUtil.initAppBar(this, "登录");
		_editEmail = (EditText)findViewById(R.id.login_edit_email);
		_editPassword = (EditText)findViewById(R.id.login_edit_password);
		_editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Only editor action id 6 from the password field submits; other ids return false
				// so default handling still applies.
				if (id == 6) {
					login();
					return true;
				}
				return false;
			}
		});
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.newstep, menu);
		return true;
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Router.toParentActivity(this, GuideActivity.class, null);
			return true;
		case R.id.menu_ok:
			login();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// Back is routed to GuideActivity the same way as the Up item, not the default back
		// behavior.
		Router.toParentActivity(this, GuideActivity.class, null);
	}
	
	private void showProgress(boolean progress) {
		_waiting = progress;
		// A dialog is built only when none exists, so repeated true calls never stack dialogs;
		// false cancels it and clears the reference so the next true builds a fresh one.
		if(_progressDialog == null && progress) {
			_progressDialog = Util.buildProgress(this, R.string.prompt_progress_signin);
			_progressDialog.show();
		} else if (_progressDialog != null && !progress) {
			_progressDialog.cancel();
			_progressDialog = null;
		}
	}
	
	public void login() {
		if(_waiting) {
			return;
		}
		_editEmail.setError(null);
		_editPassword.setError(null);
		// The trimmed email is kept in a field because onResult saves it after a successful login;
		// the password is used untrimmed.
		_email = _editEmail.getText().toString().trim();
		String password = _editPassword.getText().toString();
		
		// Checks run in order and stop at the first failure, focusing the field at fault; the
		// request is sent only when all three pass.
		if(TextUtils.isEmpty(_email)) {
			Toast.makeText(this, "邮箱不能是空的...", Toast.LENGTH_SHORT).show();
			_editEmail.requestFocus();
		} else if(!Util.isValidEmail(_email)) {
			Toast.makeText(this, "不是地球上的邮箱...", Toast.LENGTH_SHORT).show();
			_editEmail.requestFocus();
		} else if(!Util.isValidPassword(password)) {
			Toast.makeText(this, "密码太短了...", Toast.LENGTH_SHORT).show();
			_editPassword.requestFocus();
		} else {
			showProgress(true);
			// This activity is passed as the callback, so the reply is delivered to onResult.
			Api.postLogin2(this, _email, Api.getPassword(password), this);
		}
	}
	
	@Override public void onPreExecute(){
	}
	
	@Override public void onResult(JSONObject data){
		showProgress(false);
		
		boolean ok = false;
		String uid = "";
		String shell = "";
		String myname = "";
		// ok becomes true only if uid, shell and name are all present; a null reply or any missing
		// key shows the network-error toast.
		if (data != null) {
			try {
				uid = data.getString("uid");
				shell = data.getString("shell");
				myname = data.getString("name");
				ok = true;
			} catch (JSONException e) {
			}
		}
    	
    	if (!ok) {
    		Util.showToast(this, "网络有问题，等等再试吧");
    	} else if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(shell)){
			Api.setShell(this, uid, shell);
			Api.setName(this, myname);
			Api.setEmail(this, _email);
			Api.postGameover(this, new Api.Callback(){
				@Override public void onPreExecute() {
				}
				@Override public void onResult(JSONObject data) {
					if (data != null) {
						// A missing willlogout key leaves 0, which counts as staying logged in.
						int willlogout = 0;
						try {
							willlogout = data.getInt("willlogout");
						} catch (JSONException e) {
						}
						if (willlogout == 0) {
							try{
								boolean isGameover = data.getInt("isgameover") != 0;
								if (!isGameover){
									_lastdream = data.getString("id");
									startNextActivity(false);
								} else {
									_lastdream = data.getString("id");
									startNextActivity(true);
								}
							} catch (Exception e) {
								// A missing isgameover or id key falls back to the main screen, as
								// does a null reply or a non-zero willlogout.
								startNextActivity(false);
							}
						} else {
							startNextActivity(false);
						}
					} else {
						startNextActivity(false);
					}
				}
	    	});
		} else {
			Toast.makeText(this, "邮箱或者密码不对...", Toast.LENGTH_SHORT).show();
			_editPassword.requestFocus();
		}
	}
	
	private void startNextActivity(boolean isGameover){
		Intent intent = new Intent();
		if (isGameover) {
			intent.setClass(this, GameOverActivity.class);
			intent.putExtra("dream", _lastdream);
		} else {
			intent.setClass(this, MainA.class);
		}
		startActivity(intent);
		// The login screen finishes after the next screen starts, so going back does not return to
		// it.
		finish();
	}
	
}
