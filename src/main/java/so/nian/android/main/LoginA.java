/*
 * Runs one screen for login, email registration and account-email changes as a small state
 * machine. The submit button dispatches on state. Each step's request either moves the views with
 * an animation and sets a new state, or shows a toast. The come4 intent extra picks the entry
 * point: a plain email check, a nickname step for third-party sign-up, an email-binding title, or
 * a password check before an email change. Requests use Retrofit callbacks or Rx observables run
 * on a new thread and observed on the main thread. Logins and registrations store credentials and
 * route away, while email binding posts a bus event and finishes.
 */
package so.nian.android.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.LoginResponse;
import so.nian.android.datareponse.OauthBindResponse;
import so.nian.android.datareponse.SignUpResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.model.BaseResponse;
import so.nian.android.model.EmailBindEvent;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.inject.application.AppContext;
import so.nian.model.local.SPrefsApi;
import so.nian.util.InputHelper;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.UserUtils;
import so.nian.util.Util;

/**
 * View fields are filled by ButterKnife.bind in onCreate and are null before it runs, so no method
 * that touches views may be called earlier.
 */
public class LoginA extends BaseImplActivity {

    @BindView(R.id.exit)
    ImageButton exit;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.loginEmail)
    AutoCompleteTextView email;
    @BindView(R.id.pswd)
    EditText pswd;
    @BindView(R.id.find_pswd)
    TextView findPswd;
    @BindView(R.id.pbar)
    ProgressBar pbar;
    @BindView(R.id.submit)
    Button submit;
    @BindView(R.id.privatemsg)
    TextView privatemsg;
    @BindView(R.id.name)
    EditText name;

    /**
     * choose marks exactly one of easyLayout and hardLayout as selected, following isHard;
     * modeLayout holds both and is shown only in the mode step.
     */
    @BindView(R.id.easymode)
    LinearLayout easyLayout;
    @BindView(R.id.hardmode)
    LinearLayout hardLayout;
    @BindView(R.id.modelayout)
    LinearLayout modeLayout;

    /**
     * Previously used login emails, parsed once in initAutoCom from the comma-joined preference
     * string; the list backs the email drop-down.
     */
    private ArrayList<String> loginUsed;
    /**
     * Raw stored string, kept so handleResult can test membership and append a newly used email
     * without reading preferences again.
     */
    private String spLoginUsed;

    /**
     * False until a mode button is tapped; it is sent with sign-up and pickMode and saved through
     * SPrefsApi.setDailyMode.
     */
    private boolean isHard;

    private String nickname;
    private int come4; //1 wechat， 2 qq， 3 weibo, 4 bind email, 5 update email
    /**
     * Read from the intent only when come4 is 1, 2 or 3, and passed with nickname to oauthAttempt.
     */
    private String openid;

    private String lastDream;

    private ProgressDialog pb;

    /**
     * Heights in pixels, re-read from the views before each animation so the offsets follow the
     * current layout.
     */
    private float titleHeight;
    private float emailHeight;
    private float modeHeight;
    /**
     * The 8 dp and 24 dp gaps, converted to pixels once in initData and used in every translation
     * formula.
     */
    private float translation8DP;
    private float translation24DP;

    private static final int STATE_INIT = 1;
    private static final int STATE_LOGIN = 2;
    private static final int STATE_REGISTER = 3;
    private static final int STATE_MODE = 4;
    private static final int STATE_NAME = 5;
    private static final int STATE_EMIAL_NEW = 6;
    private static final int STATE_EMAIL_UPDATE = 7;
    private static final int STATE_EMAIL_UPDATE_SUBMIT = 8;

    /**
     * State changes only through the small ...Data setters, each called right after its matching
     * ...View method, so layout and state move together.
     */
    private int state = STATE_INIT;

    /**
     * Starts a password change for the typed email. Status 200 routes to CoinA with the "pswd"
     * tag; any other reply toasts and refocuses the email field; a transport failure shows the
     * generic network error.
     */
    @OnClick(R.id.find_pswd)
    void findPswd() {

        if (checkEmail(email)) {
            pbarShow(true);
            RestClient.api().changePswd(getEmail(), new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse data, Response response) {
                    pbarShow(false);
                    if (data != null && "200".equals(data.getStatus())) {
                        Router.toCoinA(LoginA.this, 0, 0, "pswd");
                    } else {
                        Toast.makeText(LoginA.this, "这个邮箱没注册过...", Toast.LENGTH_SHORT).show();
                        email.requestFocus();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    pbarShow(false);
                    Toast.makeText(LoginA.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Single entry for the submit button: each state maps to one action, and any other state value
     * does nothing. In STATE_INIT the keyboard is hidden right after the email check is started,
     * before its reply arrives.
     */
    @OnClick(R.id.submit)
    void onSubmit() {
        if (state == STATE_INIT) {
            afterInit();
            InputHelper.HideKeyboard(email);
        } else if (state == STATE_LOGIN) {
            login();
        } else if (state == STATE_REGISTER) {
            register();
        } else if (state == STATE_MODE) {
            pickMode();
        } else if (state == STATE_NAME) {
            authRegiste();
        } else if (state == STATE_EMIAL_NEW) {
            bindEmail();
        } else if (state == STATE_EMAIL_UPDATE) {
            checkpswd();
        } else if (state == STATE_EMAIL_UPDATE_SUBMIT) {
            updateEmail();
        }
    }

    /**
     * The mode buttons only change isHard and the highlight; nothing is saved until sign-up or
     * pickMode runs.
     */
    @OnClick(R.id.easymode)
    void easyMode() {
        isHard = false;
        choose(isHard);
    }

    @OnClick(R.id.hardmode)
    void hardMode() {
        isHard = true;
        choose(isHard);
    }

    @OnClick(R.id.exit)
    void onExit() {
        finish();
    }

    @OnClick(R.id.privatemsg)
    void privatemsg() {
        InfoDialogF dialog = new InfoDialogF();
        Bundle args = new Bundle();
        args.putInt("type", 2);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "dialog2");
    }

    /**
     * Created during construction on the main thread, so its messages run on the UI thread.
     * register and toNotify post TO_MODE with a 300 ms delay after hiding the keyboard, which
     * switches both the layout and the state to the mode step.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TO_MODE:
                    toModeView();
                    toModeData();
                    break;
            }
        }
    };

    private static final int TO_MODE = 1;


    /**
     * ButterKnife.bind must run before initAutoCom and initData, since both touch bound views. The
     * bus registration here is undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logina);

        ButterKnife.bind(this);
        AppContext.bus(this).register(this);

        initAutoCom();

        initData();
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

    /**
     * Matches the bus registration from onCreate, so the bus holds no reference to the destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.bus(this).unregister(this);
    }

    /**
     * Converts the dp gaps, then picks the starting step from come4. Value 4, the -1 default when
     * the extra is absent, and any unhandled value keep STATE_INIT, where submit first checks the
     * email.
     */
    private void initData() {
        translation8DP = ScreenUtils.dp2px(this, 8);
        translation24DP = ScreenUtils.dp2px(this, 24);

        come4 = getIntent().getIntExtra("come4", -1);

        // Third-party sign-up goes straight to the nickname step, which also starts an
        // availability check on the provider nickname.
        if (come4 == 1 || come4 == 3 || come4 == 2) {
            openid = getIntent().getStringExtra("openid");
            nickname = getIntent().getStringExtra("nickname");

            toNickNameView();
            toNickNameData();

        } else if (come4 == 4) {
            title.setText("设置邮箱和密码后\n你可以用新的邮箱来登录念");

        } else if (come4 == 5) {
            toEmailUpdatecheckView();
            toEmailUpdatecheckData();
        }

        InputHelper.ShowKeyboardDelay(email);
    }

    /**
     * Filter step for checkEmail replies. It always hides the progress bar, then passes only
     * replies with error "0" and non-null data. A rejected reply is dropped, so the bar disappears
     * with no toast and no state change.
     */
    private boolean checkBaseResp(BaseResponse data) {
        pbarShow(false);
        if (data != null && "0".equals(data.getError()) && data.getData() != null)
            return true;
        return false;
    }

    /**
     * Filter for login replies. Error "0" passes on to handleResult; any other value shows the
     * wrong-password toast and drops the reply.
     */
    private boolean checkLogin(LoginResponse data) {
        pbarShow(false);
        if ("0".equals(data.error)) {
            return true;

        } else {
            Toast.makeText(LoginA.this, "密码不对...", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Shared error path for every Rx request: it logs the stack trace, shows a retry toast and
     * re-enables the buttons through pbarShow(false).
     */
    private void handleNetError(Throwable e) {
        e.printStackTrace();
        Toast.makeText(LoginA.this, "网络有点问题，等一会儿再试", Toast.LENGTH_SHORT).show();
        pbarShow(false);
    }

    /**
     * Routes on the email-check result. Data "0" leads to the free-email paths: the password step
     * for come4 4, an immediate bind for come4 5, registration otherwise. Data "1" toasts for
     * come4 4 and 5 and goes to login otherwise. Any other data value changes nothing.
     */
    private void toNotifyEmail(BaseResponse data) {
        if ("0".equals(data.getData())) {
            if (come4 == 4) {
                toEmailBindView();
                toEmailBindData();
            } else if (come4 == 5) {
                // The password field still holds the password confirmed in STATE_EMAIL_UPDATE,
                // because toEmailUpdateSubmitView only hides it. bindEmail sends that password
                // with the new email.
                bindEmail();
            } else {
                toRegisterView();
                toResigerData();
            }

        } else if ("1".equals(data.getData())) {
            if (come4 == 4) {
                Toast.makeText(this, "邮箱已被注册...", Toast.LENGTH_SHORT).show();
            } else if (come4 == 5) {
                Toast.makeText(this, "邮箱已被注册...", Toast.LENGTH_SHORT).show();
            } else {
                toLoginView();
                toLoginData();
            }
        }
    }

    /**
     * Submit and the forgot-password link stay disabled while a request runs, so a second tap
     * cannot start a parallel request. INVISIBLE rather than GONE keeps the bar's space, so the
     * layout does not shift.
     */
    private void pbarShow(boolean flag) {
        if (flag) {
            pbar.setVisibility(View.VISIBLE);
            submit.setEnabled(false);
            findPswd.setEnabled(false);
        } else {
            pbar.setVisibility(View.INVISIBLE);
            submit.setEnabled(true);
            findPswd.setEnabled(true);
        }
    }

    private void afterInit() {
        if (checkEmail(email)) {
            pbarShow(true);
            // The request runs on a fresh thread and its reply is observed on the main thread, so
            // the filter and subscriber may touch views.
            RestClient.api().checkEmail(getEmail())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(data -> checkBaseResp(data))
                    .subscribe(data -> toNotifyEmail(data), e -> handleNetError(e));
        }
    }

    /**
     * Both fields are validated first. The password is sent in the form UserUtils.getPassword
     * returns, not as the raw typed text.
     */
    private void login() {
        if (checkEmail(email) && checkPswd(pswd)) {
            pbarShow(true);
            submit.setEnabled(false);
            RestClient.api().login(getEmail(), UserUtils.getPassword(getPswd()))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(data -> checkLogin(data))
                    .subscribe(data -> handleResult(data), e -> handleNetError(e));
        }
    }

    /**
     * Two chained Retrofit calls: checkName must reply status 200 before signUp runs. The progress
     * bar is hidden and shown again between them.
     */
    private void register() {
        if (checkEmail(email) && checkPswd(pswd) && checkName(name)) {
            pbarShow(true);
            final String checkedName = getName();
            RestClient.api().checkName(checkedName, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse data, Response response) {
                    pbarShow(false);
                    if (data != null && "200".equals(data.getStatus())) { //no name
                        pbarShow(true);
                        // The mode is sent as "0" when isHard is true and "1" otherwise.
                        RestClient.api().signUp(checkedName, getEmail(), UserUtils.getPassword(getPswd()),
                                isHard ? "0" : "1", new Callback<SignUpResponse>() {
                                    @Override
                                    public void success(SignUpResponse data, Response response) {
                                        pbarShow(false);
                                        if (data != null && "200".equals(data.status)) {//register ok
                                            // Stored before the switch to the mode step. pickMode
                                            // later sends the uid and shell it reads from
                                            // SPrefsApi.
                                            UserUtils.setShell(LoginA.this, data.data.uid, data.data.shell);
                                            UserUtils.setName(LoginA.this, checkedName);
                                            UserUtils.setEmail(LoginA.this, getEmail());
                                            SPrefsApi.setDailyMode(LoginA.this, isHard);
                                            InputHelper.HideKeyboard(name);
                                            handler.sendEmptyMessageDelayed(TO_MODE, 300);

                                        } else {//has regester
                                            // Error "2" gives the already-registered toast. A null
                                            // reply or any other error falls to the invalid-email
                                            // toast, and focus returns to the email field in both
                                            // cases.
                                            String error = data != null ? data.error : null;
                                            if ("2".equals(error)) {
                                                Toast.makeText(LoginA.this, "这个邮箱被注册过啦", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(LoginA.this, "不是地球上的邮箱...", Toast.LENGTH_SHORT).show();
                                            }
                                            email.requestFocus();
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        pbarShow(false);
                                        Toast.makeText(LoginA.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } else { //has name
                        Toast.makeText(LoginA.this, "有人取这个昵称了...", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    pbarShow(false);
                    Toast.makeText(LoginA.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }


    private String getEmail() {
        return email.getText().toString().trim();
    }

    private String getPswd() {
        return pswd.getText().toString().trim();
    }

    private String getName() {
        return name.getText().toString().trim();
    }

    /**
     * Trims before validating, the same way getEmail does, so surrounding spaces never reach the
     * server. On failure it toasts and refocuses the checked field.
     */
    private boolean checkEmail(EditText et) {
        String emailStr = et.getText().toString().trim();
        if (TextUtils.isEmpty(emailStr)) {
            Toast.makeText(LoginA.this, "邮箱不能是空的...", Toast.LENGTH_SHORT).show();
            et.requestFocus();
            return false;

        } else if (!Util.isValidEmail(emailStr)) {
            Toast.makeText(LoginA.this, "不是地球上的邮箱...", Toast.LENGTH_SHORT).show();
            et.requestFocus();
            return false;
        }
        return true;

    }

    /**
     * Same shape as checkEmail: an empty password, or one rejected by Util.isValidPassword, toasts
     * and takes focus.
     */
    private boolean checkPswd(EditText et) {
        String pswdStr = et.getText().toString().trim();

        if (TextUtils.isEmpty(pswdStr)) {
            Toast.makeText(LoginA.this, "密码不能是空的...", Toast.LENGTH_SHORT).show();
            et.requestFocus();
            return false;
        } else if (!Util.isValidPassword(pswdStr)) {
            Toast.makeText(LoginA.this, "密码太短了...", Toast.LENGTH_SHORT).show();
            et.requestFocus();
            return false;
        }
        return true;
    }

    private void initAutoCom() {
        loginUsed = new ArrayList<>();
        spLoginUsed = SPrefsApi.getLoginUsed(LoginA.this);
        // An empty stored string gives an empty suggestion list instead of one blank entry.
        if (!"".equals(spLoginUsed)) {
            String[] items = spLoginUsed.split(",", -1);
            int n = items.length;
            for (int i = 0; i < n; i++) {
                loginUsed.add(items[i]);
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, loginUsed);
        email.setAdapter(adapter);
        // Editing the email during a later step undoes that step. The fields animate back and
        // state returns to STATE_INIT, so the next submit re-checks the edited email. In other
        // states edits are ignored.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (state == STATE_LOGIN) {
                    backtoLoginView();
                    backtoLoginData();

                } else if (state == STATE_REGISTER) {
                    backtoLoginView2();
                    backtoLoginData2();
                } else if (state == STATE_EMIAL_NEW) {
                    backtoEmailBindView();
                    backtoLoginData3();
                }
            }
        });
    }

    /**
     * Shows only the nickname field, prefilled with the provider nickname, and hides email and
     * password without animating.
     */
    private void toNickNameView() {
        title.setText("确认昵称");
        titleHeight = title.getHeight();
        emailHeight = email.getHeight();

        name.setText(nickname);
        name.setVisibility(View.VISIBLE);
        email.setVisibility(View.INVISIBLE);
        pswd.setVisibility(View.INVISIBLE);
    }

    /**
     * Password-only view that confirms identity before an email change; the name field is set but
     * hidden.
     */
    private void toEmailUpdatecheckView() {
        title.setText("输入登录密码，以确认你的身份");
        pswd.setHint("登录密码");
        titleHeight = title.getHeight();
        emailHeight = email.getHeight();
        name.setText(nickname);
        name.setVisibility(View.INVISIBLE);
        email.setVisibility(View.INVISIBLE);
        pswd.setVisibility(View.VISIBLE);
    }

    private void toLoginView() {
        titleHeight = title.getHeight();
        emailHeight = email.getHeight();

        title.setVisibility(View.INVISIBLE);
        findPswd.setVisibility(View.VISIBLE);
        pswd.setVisibility(View.VISIBLE);
        pswd.requestFocus();
        InputHelper.ShowKeyboard(pswd);
        //邮箱在顶部， 密码在下一个位置..
        ObjectAnimator v1Y = ObjectAnimator.ofFloat(email, "translationY", 0, -titleHeight);
        // Example with titleHeight 200 px, emailHeight 100 px, 8 dp = 16 px and 24 dp = 48 px: the
        // email rises 200, and the password rises 200 - (100 + 16) = 84.
        float translationY2 = -(titleHeight - (emailHeight + translation8DP));
        ObjectAnimator v2Y = ObjectAnimator.ofFloat(pswd, "translationY", 0, translationY2);
        // This reduces to -(titleHeight - emailHeight - 8 dp), the same value as translationY2. So
        // submit and the forgot-password link move with the password: -84 in the example.
        float translationY3 = -(titleHeight + emailHeight + translation24DP - (emailHeight * 2 + translation8DP + translation24DP));
        ObjectAnimator v3Y = ObjectAnimator.ofFloat(submit, "translationY", 0, translationY3);
        ObjectAnimator v4Y = ObjectAnimator.ofFloat(findPswd, "translationY", 0, translationY3);
        ObjectAnimator v2A = ObjectAnimator.ofFloat(pswd, "alpha", 0, 1);
        ObjectAnimator v4A = ObjectAnimator.ofFloat(findPswd, "alpha", 0, 1);
        // All six animators share the 400 ms duration and the interpolator set on the AnimatorSet.
        AnimatorSet set = new AnimatorSet();
        set.setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(v1Y, v2Y, v3Y, v2A, v4Y, v4A);
        set.start();
    }

    /**
     * Cross-fades from the password field to the email field. The password text is kept, and the
     * come4 5 path in toNotifyEmail sends it through bindEmail.
     */
    private void toEmailUpdateSubmitView() {
        title.setText("新邮箱");
        titleHeight = title.getHeight();
        emailHeight = email.getHeight();

        pswd.setVisibility(View.INVISIBLE);
        email.setVisibility(View.VISIBLE);
        email.requestFocus();

        ObjectAnimator v2A = ObjectAnimator.ofFloat(pswd, "alpha", 1, 0);
        ObjectAnimator v1A = ObjectAnimator.ofFloat(email, "alpha", 0, 1);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(v2A, v1A);
        set.start();
    }

    /**
     * Moves the password and submit down by one row plus 8 dp (116 px in the example) to open room
     * under the email, and fades the password in.
     */
    private void toEmailBindView() {
        titleHeight = title.getHeight();
        emailHeight = email.getHeight();

        pswd.setVisibility(View.VISIBLE);
        pswd.requestFocus();
        InputHelper.ShowKeyboard(pswd);
        //邮箱在顶部， 密码在下一个位置..
        float v1 = emailHeight + translation8DP;
        ObjectAnimator v2Y = ObjectAnimator.ofFloat(pswd, "translationY", 0, v1);
        ObjectAnimator v3Y = ObjectAnimator.ofFloat(submit, "translationY", 0, v1);
        ObjectAnimator v2A = ObjectAnimator.ofFloat(pswd, "alpha", 0, 1);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(v2Y, v3Y, v2A);
        set.start();
    }

    /**
     * Exact reverse of toEmailBindView, ending at translation 0 and alpha 0.
     */
    private void backtoEmailBindView() {
        titleHeight = title.getHeight();
        emailHeight = email.getHeight();

        //邮箱在顶部， 密码在下一个位置..
        float v1 = emailHeight + translation8DP;
        ObjectAnimator v2Y = ObjectAnimator.ofFloat(pswd, "translationY", v1, 0);
        ObjectAnimator v3Y = ObjectAnimator.ofFloat(submit, "translationY", v1, 0);
        ObjectAnimator v2A = ObjectAnimator.ofFloat(pswd, "alpha", 1, 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(v2Y, v3Y, v2A);
        set.start();
    }

    /**
     * Reverse of toLoginView using the same formulas, so the start values match where toLoginView
     * left the views while heights are unchanged. The password is cleared so it is not sent for a
     * different email.
     */
    private void backtoLoginView() {
        titleHeight = title.getHeight();
        emailHeight = email.getHeight();

        title.setVisibility(View.VISIBLE);
        findPswd.setVisibility(View.VISIBLE);
        pswd.setVisibility(View.VISIBLE);
        privatemsg.setVisibility(View.INVISIBLE);
        pswd.setText("");

        ObjectAnimator v1Y = ObjectAnimator.ofFloat(email, "translationY", -titleHeight, 0);
        float translationY2 = -(titleHeight - (emailHeight + translation8DP));
        ObjectAnimator v2Y = ObjectAnimator.ofFloat(pswd, "translationY", translationY2, 0);
        float translationY3 = -(titleHeight + emailHeight + translation24DP - (emailHeight * 2 + translation8DP + translation24DP));
        ObjectAnimator v3Y = ObjectAnimator.ofFloat(submit, "translationY", translationY3, 0);
        ObjectAnimator v4Y = ObjectAnimator.ofFloat(findPswd, "translationY", translationY3, 0);
        ObjectAnimator v2A = ObjectAnimator.ofFloat(pswd, "alpha", 1, 0);
        ObjectAnimator v4A = ObjectAnimator.ofFloat(findPswd, "alpha", 1, 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(v1Y, v2Y, v3Y, v2A, v4Y, v4A);
        set.start();
    }

    /**
     * Reverse of toRegisterView. It also restores the submit label and clears the password, but
     * the name keeps its text.
     */
    private void backtoLoginView2() {
        titleHeight = title.getHeight();
        emailHeight = email.getHeight();

        title.setVisibility(View.VISIBLE);
        submit.setText("确定");
        privatemsg.setVisibility(View.INVISIBLE);
        pswd.setVisibility(View.VISIBLE);
        name.setVisibility(View.VISIBLE);
        pswd.setText("");

        ObjectAnimator v1Y = ObjectAnimator.ofFloat(email, "translationY", -titleHeight, 0);
        float translationY2 = -(titleHeight - (emailHeight + translation8DP));
        ObjectAnimator v2Y = ObjectAnimator.ofFloat(pswd, "translationY", translationY2, 0);
        // Same start offset as translationYn in toRegisterView, so the name field returns from
        // where it was left.
        ObjectAnimator v5Y = ObjectAnimator.ofFloat(name, "translationY", emailHeight * 3 + translation8DP * 2 - titleHeight - emailHeight, 0);
        float translationY3 = emailHeight * 4 + translation8DP * 2 + translation24DP - titleHeight - emailHeight * 2 - translation24DP;
        ObjectAnimator v3Y = ObjectAnimator.ofFloat(submit, "translationY", translationY3, 0);
        ObjectAnimator v2A = ObjectAnimator.ofFloat(pswd, "alpha", 1, 0);
        ObjectAnimator v5A = ObjectAnimator.ofFloat(name, "alpha", 1, 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(v1Y, v2Y, v3Y, v2A, v5Y, v5A);
        set.start();
    }

    private void toLoginData() {
        state = STATE_LOGIN;
    }

    private void toEmailBindData() {
        state = STATE_EMIAL_NEW;
    }

    private void backtoLoginData() {
        state = STATE_INIT;
    }

    private void backtoLoginData2() {
        state = STATE_INIT;
    }

    private void backtoLoginData3() {
        state = STATE_INIT;
    }

    private void toEmailUpdatecheckData() {
        state = STATE_EMAIL_UPDATE;
    }

    private void toEmailUpdateSubmitData() {
        state = STATE_EMAIL_UPDATE_SUBMIT;
    }

    private void toResigerData() {
        state = STATE_REGISTER;
    }

    private void toModeData() {
        state = STATE_MODE;
    }

    private void toNickNameData() {
        state = STATE_NAME;

        // Runs the availability check as soon as the nickname step opens, using the prefilled
        // provider nickname.
        checkName();
    }

    private void toRegisterView() {
        titleHeight = title.getHeight();
        emailHeight = email.getHeight();

        title.setVisibility(View.INVISIBLE);
        submit.setText("注册");
        pswd.setVisibility(View.VISIBLE);
        name.setVisibility(View.VISIBLE);
        pswd.requestFocus();
        privatemsg.setVisibility(View.VISIBLE);

        ObjectAnimator v1Y = ObjectAnimator.ofFloat(email, "translationY", 0, -titleHeight);
        float translationY2 = -(titleHeight - (emailHeight + translation8DP));
        ObjectAnimator v2Y = ObjectAnimator.ofFloat(pswd, "translationY", 0, translationY2);
        // Reduces to 2*emailHeight + 2*8 dp - titleHeight: 200 + 32 - 200 = 32 px downward in the
        // example.
        float translationYn = emailHeight * 3 + translation8DP * 2 - titleHeight - emailHeight;
        ObjectAnimator v5Y = ObjectAnimator.ofFloat(name, "translationY", 0, translationYn);
        // Reduces to the same 2*emailHeight + 2*8 dp - titleHeight, so submit moves with the name
        // field, 32 px in the example.
        float translationY3 = emailHeight * 4 + translation8DP * 2 + translation24DP - titleHeight - emailHeight * 2 - translation24DP;
        ObjectAnimator v3Y = ObjectAnimator.ofFloat(submit, "translationY", 0, translationY3);
        ObjectAnimator v2A = ObjectAnimator.ofFloat(pswd, "alpha", 0, 1);
        ObjectAnimator v5A = ObjectAnimator.ofFloat(name, "alpha", 0, 1);
        ObjectAnimator v7A = ObjectAnimator.ofFloat(privatemsg, "alpha", 0, 1);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(v1Y, v2Y, v3Y, v2A, v5Y, v5A, v7A);
        set.start();
    }

    /**
     * Fades out the three inputs, fades the mode picker in while sliding it down by the title
     * height, and moves submit below the picker.
     */
    private void toModeView() {
        emailHeight = email.getHeight();

        title.setVisibility(View.VISIBLE);
        title.setText("选择一个模式玩念\n你随时可以在设置里修改模式");
        titleHeight = title.getHeight();
        submit.setText("完成！");
        modeLayout.setVisibility(View.VISIBLE);
        modeHeight = modeLayout.getHeight();
        choose(isHard);

        // Same offset toRegisterView gave submit, so this animation starts where that one ended.
        float translationY3 = emailHeight * 4 + translation8DP * 2 + translation24DP - titleHeight - emailHeight * 2 - translation24DP;
        ObjectAnimator v1A = ObjectAnimator.ofFloat(email, "alpha", 1, 0);
        ObjectAnimator v2A = ObjectAnimator.ofFloat(pswd, "alpha", 1, 0);
        ObjectAnimator v5A = ObjectAnimator.ofFloat(name, "alpha", 1, 0);
        ObjectAnimator v6A = ObjectAnimator.ofFloat(modeLayout, "alpha", 0, 1);
        ObjectAnimator v6Y = ObjectAnimator.ofFloat(modeLayout, "translationY", 0, titleHeight);
        // Example with translationY3 32, titleHeight 200, modeHeight 150, emailHeight 100, 8 dp 16
        // and 24 dp 48: 48 + 32 + 200 + 150 - (300 + 32 + 48) = 50 px.
        float translationY33 = translation24DP + translationY3 + titleHeight + modeHeight - (emailHeight * 3 + translation8DP * 2 + translation24DP);
        ObjectAnimator v3Y = ObjectAnimator.ofFloat(submit, "translationY", translationY3, translationY33);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(v1A, v2A, v5A, v6A, v3Y, v6Y);
        set.start();
    }

    /**
     * Reached only after checkLogin passes. Success also needs both uid and shell to be non-empty;
     * otherwise the reply counts as a wrong password and focus goes to the password field.
     */
    public void handleResult(LoginResponse result) {
        submit.setEnabled(true);

        String uid = result.data.uid;
        String shell = result.data.shell;

        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(shell)) {//login ok
            InputHelper.HideKeyboard(pswd);
            UserUtils.setShell(LoginA.this, uid, shell);
            UserUtils.setEmail(LoginA.this, getEmail());

            if (!spLoginUsed.contains(getEmail())) {
                SPrefsApi.setLoginUsed(LoginA.this, spLoginUsed + "," + getEmail());
            }
            Router.toMainA(LoginA.this);

        } else {//login failed..
            Toast.makeText(LoginA.this, "密码不对...", Toast.LENGTH_SHORT).show();
            pswd.requestFocus();
        }
    }

    /**
     * Checks run in order and the first failure wins; unlike checkEmail, focus is not moved.
     * StrUtils.isNameShort and isNameLong return true when the name is acceptable.
     */
    private boolean checkName(EditText tv) {
        String nameStr = tv.getText().toString().trim();
        if (TextUtils.isEmpty(nameStr)) {
            Toast.makeText(LoginA.this, "昵称不能是空的...", Toast.LENGTH_SHORT).show();
            return false;

        } else if (!StrUtils.stringFilter(nameStr)) {
            Toast.makeText(LoginA.this, "昵称里有奇怪的字符...", Toast.LENGTH_SHORT).show();
            return false;

        } else if (!StrUtils.isNameShort(nameStr)) {
            Toast.makeText(LoginA.this, "昵称有点短...", Toast.LENGTH_SHORT).show();
            return false;

        } else if (!StrUtils.isNameLong(nameStr)) {
            Toast.makeText(LoginA.this, "昵称太长了...", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void choose(boolean isHardp) {
        hardLayout.setSelected(isHardp);
        easyLayout.setSelected(!isHardp);
    }

    /**
     * Saves the mode locally first, then sends "1" for hard and "0" otherwise with the stored uid
     * and shell. Only status 200 routes to the main screen; any other reply or a failure keeps the
     * user here to retry.
     */
    private void pickMode() {
        SPrefsApi.setDailyMode(LoginA.this, isHard);

        pbarShow(true);
        RestClient.api().updateUser(SPrefsApi.getUID(this), null, null,
                null, isHard ? "1":"0", SPrefsApi.getUID(this),
                SPrefsApi.getShell(this), new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse data, Response response) {
                        pbarShow(false);
                        if (data != null && "200".equals(data.getStatus())) {
                            SPrefsApi.setDailyMode(LoginA.this, SPrefsApi.isDailyMode(LoginA.this));

                            Router.toMainAFromRegister(LoginA.this);
                        } else {
                            Toast.makeText(LoginA.this, "切换失败了，再试一下吧", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        pbarShow(false);
                        Toast.makeText(LoginA.this, "切换失败了，再试一下吧", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Early warning for the nickname step. It only toasts when the name is taken or the request
     * fails, and never changes state; authRegiste repeats the check on submit.
     */
    private void checkName() {
        if (checkName(name)) {
            pbarShow(true);
            RestClient.api().checkName(getName(), new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse data, Response response) {
                    pbarShow(false);
                    if (data == null || !"200".equals(data.getStatus())) { //has name
                        Toast.makeText(LoginA.this, "有人取这个昵称了...", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    pbarShow(false);
                    Toast.makeText(LoginA.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Submit in the nickname step. It confirms that the name is free, then asks the server to
     * create the account from the provider openid. checkData gates the reply, and toNotify stores
     * the result.
     */
    private void authRegiste() {

        if (checkName(name)) {
            pbarShow(true);
            final String checkedName = getName();
            RestClient.api().checkName(checkedName, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse data, Response response) {
                    pbarShow(false);
                    if (data != null && "200".equals(data.getStatus())) { //no name
                        pbarShow(true);
                        // Provider label from come4. It stays empty for other values, though this
                        // step is entered only for 1, 2 and 3.
                        String come4str = "";
                        if (come4 == 1) {
                            come4str = "wechat";
                        } else if (come4 == 2) {
                            come4str = "QQ";
                        } else if (come4 == 3) {
                            come4str = "weibo";
                        }

                        RestClient.api().oauthAttempt(checkedName, openid, nickname, come4str)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .filter(result -> checkData(result))
                                .subscribe(result -> toNotify(result, checkedName), e -> handleNetError(e));

                    } else { //has name
                        Toast.makeText(LoginA.this, "有人取这个昵称了...", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    pbarShow(false);
                    Toast.makeText(LoginA.this, "网络有问题，等等再试吧...", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Hides the bar first, then passes only non-null replies with error "0". A rejected reply is
     * dropped without a toast.
     */
    private boolean checkData(OauthBindResponse data) {
        pbarShow(false);
        if (data != null && "0".equals(data.error))
            return true;
        return false;
    }

    /**
     * Mirrors the signUp success path in register. It stores the returned uid and shell, the
     * chosen name, the email field's text and the mode, then schedules the mode step.
     */
    private void toNotify(OauthBindResponse data, String checkedName) {
        UserUtils.setShell(LoginA.this, data.data.uid, data.data.shell);
        UserUtils.setName(LoginA.this, checkedName);
        UserUtils.setEmail(LoginA.this, getEmail());
        SPrefsApi.setDailyMode(LoginA.this, isHard);
        InputHelper.HideKeyboard(name);
        handler.sendEmptyMessageDelayed(TO_MODE, 300);
    }

    /**
     * Only the password is validated here. The email was already checked by afterInit or
     * updateEmail, and editing it since then would have reset the state.
     */
    private void bindEmail() {
        if (!checkPswd(pswd)) {
            return;
        }
        pbarShow(true);
        RestClient.api().oauthBindEmail(getEmail(), UserUtils.getPassword(getPswd()), SPrefsApi.getUID(this), SPrefsApi.getShell(this))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> checkBase(data))
                .subscribe(data -> toNotifyEmailBind(data), e -> handleNetError(e));
    }

    /**
     * On success the new email goes out on the app bus with code 0 and the screen closes; the
     * reply body is not read.
     */
    private void toNotifyEmailBind(BaseResponse data) {
        EmailBindEvent event = new EmailBindEvent(0, getEmail());
        AppContext.bus(this).post(event);
        finish();
    }

    private boolean checkBase(BaseResponse data) {
        pbarShow(false);
        if (data != null && "0".equals(data.getError()))
            return true;
        return false;
    }

    /**
     * Sends the UserUtils.getPassword form of the typed password with the stored uid and shell.
     * checkBase gates the reply, and toNotifyPswdCheck reads the result.
     */
    private void checkpswd() {
        RestClient.api().pswdCheck(UserUtils.getPassword(getPswd()), SPrefsApi.getUID(this), SPrefsApi.getShell(this))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> checkBase(data))
                .subscribe(data -> toNotifyPswdCheck(data), e -> handleNetError(e));
    }

    private void toNotifyPswdCheck(BaseResponse data) {
        // Data "1" moves to the new-email step. Any other value keeps STATE_EMAIL_UPDATE, so the
        // user can try again.
        if ("1".equals(data.getData())) {
            toEmailUpdateSubmitView();
            toEmailUpdateSubmitData();
        } else {
            Toast.makeText(LoginA.this, "密码不对...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same email check as afterInit. Because come4 is 5 here, toNotifyEmail binds a free email at
     * once and toasts for a taken one.
     */
    private void updateEmail() {
        if (checkEmail(email)) {
            pbarShow(true);
            RestClient.api().checkEmail(getEmail())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(data -> checkBaseResp(data))
                    .subscribe(data -> toNotifyEmail(data), e -> handleNetError(e));
        }
    }

}
