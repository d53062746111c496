/*
 * Checks the email typed into the form and posts it to the reset endpoint through RestClient's
 * callback API. While the request is out, the button is disabled and the progress bar is shown. A
 * "200" status routes to CoinA with the "pswd" kind and then finishes the screen. A null body or
 * any other status is treated as an unregistered address. A transport failure shows the base
 * screen's network error.
 */
package so.nian.android.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.model.BaseResponse;
import so.nian.util.Router;
import so.nian.util.Util;

/**
 * Forgot password: sends the reset mail to the address given, as LoginA's own link does, and on
 * success shows the "mail sent" card and closes.
 */
public class FindPasswA extends HostA {
    private EditText email;
    private View submit;
    private View pbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHost(R.layout.findpassa, "找回密码");
        email = (EditText) findViewById(R.id.email);
        submit = findViewById(R.id.submit);
        pbar = findViewById(R.id.pbar);
        submit.setOnClickListener(v -> sendMail());
    }

    private void sendMail() {
        // Trimming first means an address of only spaces is caught by the empty check, not by the
        // format check.
        String emailStr = email.getText().toString().trim();
        if (TextUtils.isEmpty(emailStr)) {
            Toast.makeText(this, "邮箱不能是空的...", Toast.LENGTH_SHORT).show();
            email.requestFocus();
            return;
        } else if (!Util.isValidEmail(emailStr)) {
            Toast.makeText(this, "不是地球上的邮箱...", Toast.LENGTH_SHORT).show();
            email.requestFocus();
            return;
        }
        // Keeping submit disabled until a callback runs stops a second request from starting while
        // one is pending.
        pbarShow(true);
        RestClient.api().changePswd(emailStr, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse data, Response response) {
                pbarShow(false);
                // Both a null body and any status other than "200" fall into the else branch.
                if (data != null && "200".equals(data.getStatus())) {
                    Router.toCoinA(FindPasswA.this, 0, 0, "pswd");
                    finish();
                } else {
                    Toast.makeText(FindPasswA.this, "这个邮箱没注册过...", Toast.LENGTH_SHORT).show();
                    email.requestFocus();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Each callback turns the button back on first, so the user can retry.
                pbarShow(false);
                showNetError();
            }
        });
    }

    private void pbarShow(boolean flag) {
        // INVISIBLE keeps the bar's space in the layout, unlike GONE, so the form does not shift
        // when the bar appears.
        pbar.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        submit.setEnabled(!flag);
    }
}
