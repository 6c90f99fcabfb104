/*
 * Drives the login screen: account login, registration, and sign-in through Weibo, QQ or Weixin.
 * onCreate reads the starting mode from the host intent, builds the AuthApi, and registers the
 * social SDK's SSO handlers and a local success receiver. onViewCreated wires the views and
 * refills the last typed name. A click either validates input and runs LoginTask or RegisterTask,
 * or starts a platform auth whose token goes to ThirdPartyLoginTask. Every task reports through
 * onLoginResult on the main thread, which dismisses the loading dialog, toasts failure codes, or
 * broadcasts success so the receiver can finish the activity.
 */
package com.altatro.tiku.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.altatro.dict.util.JniApi;
import com.altatro.tiku.R;
import com.altatro.tiku.api.AuthApi;
import com.altatro.tiku.util.AppUtils;
import com.altatro.tiku.util.ExamPrefs;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.List;
import java.util.regex.Pattern;

// 处理登录页面的事件.
public class LoginFragment extends Fragment implements View.OnClickListener {
    /**
     * Social SDK controller used for platform auth and for looking up SSO handlers. onCreate adds
     * the handlers it needs before any click can start an auth.
     */
    private UMSocialService shareService = com.umeng.socialize.controller.UMServiceFactory.getUMSocialService("com.umeng.login");
    /**
     * Default shared preferences, set in onViewCreated. LoginTask and RegisterTask write the last
     * entered name here, so they depend on the view having been created first.
     */
    SharedPreferences preferences;
    /**
     * Holds one of the MODE_ constants. switchMode stores only MODE_ACCOUNT, MODE_RESET and
     * MODE_REGISTER, while onCreate stores whatever int the "mode" intent extra carries.
     */
    private int mode;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView forgotPasswordView;
    /**
     * Only showLoadingDialog creates this. showProgressDialog re-shows this same instance and
     * never makes a new one.
     */
    private ProgressDialog progressDialog;
    // 第三方登录开始后置为 true.
    private boolean loginInProgress = false;
    /**
     * Set in onAttach. It is used to finish the host and to check isFinishing, and onDetach does
     * not clear it.
     */
    private Activity activity;
    private Button actionButton;
    private View weiboLoginButton;
    private View openidLabel;
    private View openidContent;

    private View registerButton;

    /**
     * Created in onCreate from the host activity and shared by all three background tasks.
     */
    private AuthApi accountService;

    /**
     * Re-shows the dialog last built by showLoadingDialog. Does nothing before one exists or while
     * the host is finishing, and swallows any exception from show().
     */
    private void showProgressDialog() {
        try {
            if (progressDialog != null && !activity.isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Starts the platform auth flow. Only the success callback onComplete() contacts the server; error and
     * cancel just toast.
     */
    private void loginWithPlatform(SHARE_MEDIA platform) {
        shareService.doOauthVerify(getContext(), platform, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(getContext(), "授权错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // Any platform other than QQ, WEIXIN or SINA leaves these three fields as
                // set here, and they are still sent.
                String uid = "";
                String tk = "";
                String type = "";
                if (platform == SHARE_MEDIA.QQ) {
                    tk = value.getString("access_token");
                    uid = value.getString("openid");
                    type = "qq";
                } else if (platform == SHARE_MEDIA.WEIXIN){
                	tk = value.getString("access_token");
                    uid = value.getString("openid");
                    type = "weixin";
                } else if (platform == SHARE_MEDIA.SINA) {
                    // 尝试通过 access_token,和 access_key 获取token
                    tk = value.getString("access_token");
                    // SINA may deliver its token under either key, so access_key is the fallback
                    // when access_token is null or "".
                    if (TextUtils.isEmpty(tk)) {
                        tk = value.getString("access_key");
                    }
                    uid = value.getString("uid");
                    type = "weibo";
                }
                // 发请求到服务器端,与uid 绑定,完成登录.
                new ThirdPartyLoginTask().execute(type, uid, tk);
                // The task was started with (type, uid, token), and doInBackground passes them to
                // buildOpenIdJson in reverse order. For example, a QQ result runs
                // buildOpenIdJson(token, openid, "qq"). This task uses plain execute(), which on
                // API 11+ queues on AsyncTask's serial executor, unlike the other two tasks.
                showLoadingDialog();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                // The toast is skipped when getContext() returns null.
                Context mContext = getContext();
                if (mContext != null) {
                    Toast.makeText(mContext, mContext.getString(R.string.login_cancel), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Hides the keyboard for both fields, since either may hold focus. Any exception is printed
     * and ignored, so teardown callers such as onDestroy never fail here.
     */
    private void hideKeyboard() {
        try {

            // getActivity() is null once the fragment is detached; the resulting exception lands
            // in the catch below.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);

            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断手机中是否安装了新浪微博
     *
     * @return boolean true已安装false未安装
     */
    public static boolean isWeiboInstalled(Activity context) {
        String WEIBO_PACKAGE = "com.sina.weibo";
        try {
            PackageManager packageManager = context.getPackageManager();// 获取packagemanager
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
            // Walks every installed package and compares names case-insensitively. Any
            // PackageManager failure returns false instead of throwing.
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equalsIgnoreCase(WEIBO_PACKAGE)) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 验证输入.
    private boolean validateInput() {
        // Emptiness is tested on the trimmed text, so a username of only spaces counts as empty.
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (username.trim().length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.toast_username_empty), Toast.LENGTH_LONG)
                    .show();
            return false;
        }

        if (password.trim().length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.toast_pwd_empty_error), Toast.LENGTH_LONG).show();
            return false;
        }

        // Length and email rules apply only in register mode. The length check counts the
        // untrimmed password, so spaces count toward the six characters.
        if (mode == LoginFragment.MODE_REGISTER) {
            if (password.length() < 6) {
                Toast.makeText(getActivity(), getString(R.string.toast_pwd_length_error), Toast.LENGTH_LONG).show();
                return false;
            }
            if (isInvalidEmail(username)) {
                Toast.makeText(getActivity(), getString(R.string.toast_mail_format_error), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be set before the saved-name lookup below, and is later used by LoginTask and
        // RegisterTask.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        usernameEdit = (EditText) view.findViewById(R.id.username_edit_view);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit_view);

        actionButton = (Button) view.findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);
        weiboLoginButton = view.findViewById(R.id.login_weibo_account_button);
        weiboLoginButton.setOnClickListener(this);
        // The Weixin button is only wired to the click handler and never kept in a field, so
        // switchMode does not change its visibility.
        view.findViewById(R.id.login_weixin_account_button).setOnClickListener(this);
        openidLabel = view.findViewById(R.id.openid_textview);
        openidContent = view.findViewById(R.id.openid_content);
        forgotPasswordView = (TextView) view.findViewById(R.id.login_forgot);
        // setFlags replaces every paint flag with the underline flag alone, which is why
        // anti-aliasing has to be turned back on right after.
        forgotPasswordView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordView.getPaint().setAntiAlias(true);
        forgotPasswordView.setOnClickListener(this);

        // Restores the name that LoginTask or RegisterTask saved before their last request.
        String lastLogin = preferences.getString("key_lastLoginInputName",
                null);
        if (!TextUtils.isEmpty(lastLogin)) {
            usernameEdit.setText(lastLogin);
        }

        registerButton = view.findViewById(R.id.register_button);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result of the platform app's SSO screen to the handler registered for this
        // request code, so the SDK can complete the auth started in loginWithPlatform. Request
        // codes without a handler are ignored.
        com.umeng.socialize.sso.UMSsoHandler ssoHandler = shareService.getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Maps a task result code to UI. With login true (LoginTask, ThirdPartyLoginTask): 0 toasts a
     * network error; 1 broadcasts success, marks ExamPrefs and re-shows the dialog; 3 toasts a
     * wrong password. With login false (RegisterTask): 0 toasts a failure and 2 toasts that the
     * user exists. Each of those cases returns early, and any other code falls through to the
     * shared success path below. Exceptions, including one from unboxing a null result, are
     * printed and swallowed.
     */
    public void onLoginResult(boolean login, Integer result) {
        try {
            // Dismissed first, so every branch below starts with no spinner showing. Skipped once
            // the host is gone or finishing.
            if (progressDialog != null && progressDialog.isShowing()
                    && getActivity() != null && !getActivity().isFinishing()) {
                progressDialog.dismiss();
            }
            if (login) {
                switch (result) {
                case 0:
                    Toast.makeText(getActivity(), getString(R.string.toast_login_network_error),
                            Toast.LENGTH_LONG).show();
                    return;
                case 1:
                	android.support.v4.content.LocalBroadcastManager.getInstance(
                            getActivity()).sendBroadcast(new Intent("com.altatro.login_success"));
                    ExamPrefs.markFlag();
                    // Re-shows the just-dismissed dialog. In account mode the broadcast reaches
                    // loginSuccessReceiver, which finishes the activity.
                    showProgressDialog();
                    return;
                case 3:
                    Toast.makeText(getActivity(),
                            getString(R.string.toast_login_psdwrong),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                switch (result) {
                case 0:
                    Toast.makeText(getActivity(),
                            getString(R.string.toast_login_register_fail),
                            Toast.LENGTH_SHORT).show();
                    return;
                case 2:
                    Toast.makeText(getActivity(),
                            getString(R.string.toast_login_register_userex),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Reached only for unlisted codes, for example a register result of 1 or a login
            // result of 2.
            hideKeyboard();

            android.support.v4.content.LocalBroadcastManager.getInstance(getActivity())
                    .sendBroadcast(new Intent("com.altatro.login_success"));

            // Reset mode keeps the screen up behind the progress dialog; every other mode finishes
            // the host directly.
            if (mode == LoginFragment.MODE_RESET) {
                showProgressDialog();
            } else {
                activity.finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so callbacks can finish or query the host through this field.
        this.activity = activity;
    }

    /**
     * Replaces any existing dialog with a fresh non-cancelable spinner. The old one is dismissed
     * first so its window is not left open. Does nothing when the fragment is detached.
     */
    public void showLoadingDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.progress_waiting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);

            progressDialog.show();

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_button) {
            if (validateInput()) {
                // The spinner goes up before any task starts. Only account, reset and register
                // modes start a task, and that task's result reaches onLoginResult, which
                // dismisses the spinner.
                showLoadingDialog();

                if (mode == LoginFragment.MODE_ACCOUNT
                        || mode == LoginFragment.MODE_RESET) {// Login
                    AsyncTask<Void, Void, Integer> loginTask = new LoginTask();
                    // executeOnExecutor exists only from API 11. The thread pool lets this task
                    // run alongside other AsyncTasks instead of queuing behind them on the serial
                    // executor.
                    if (AppUtils.isSdkAtLeast11()) {
                        loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                (Void)null);
                    } else {
                        loginTask.execute((Void)null);
                    }

                } else if (mode == LoginFragment.MODE_REGISTER) {// Register
                    AsyncTask<Void, Void, Integer> registerTask = new RegisterTask();
                    if (AppUtils.isSdkAtLeast11()) {
                        registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                (Void)null);
                    } else {
                        registerTask.execute((Void)null);
                    }
                }
            }
        } else if (v.getId() == R.id.login_weibo_account_button) {
            // The Weibo and Weixin buttons start platform auth through switchMode without changing
            // the stored mode.
            this.switchMode(LoginFragment.MODE_WEIBO);
        } else if (v.getId() == R.id.login_qq_account_button) {
            // QQ 登录按钮不做处理.
        } else if (v.getId() == R.id.login_forgot) {
            Intent intent = new Intent(getActivity(), ResetPasswordActivity.class);
            startActivity(intent);
        }else if (v.getId() == R.id.login_weixin_account_button) {
            this.switchMode(LoginFragment.MODE_WEIXIN);
        } else if (v.getId() == R.id.register_button) {
            // Registration runs in a new LoginActivity whose intent carries MODE_REGISTER under
            // the "mode" key, the same key onCreate here reads.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("mode", LoginFragment.MODE_REGISTER);
            getActivity().startActivity(intent);
        }
    }

    /**
     * These values also travel in the "mode" intent extra read by onCreate and set by the register
     * button.
     */
    public static final int MODE_ACCOUNT = 0;
    public static final int MODE_WEIBO = 1;
    public static final int MODE_QQ = 2;
    public static final int MODE_REGISTER = 3;
    public static final int MODE_RESET = 4;
    public static final int MODE_WEIXIN = 5;

    /**
     * The ((LoginActivity) getActivity()) casts throw ClassCastException when getActivity()
     * returns any other type.
     */
    public void switchMode(int mode) {
        switch (mode) {
        case MODE_ACCOUNT:
        case MODE_RESET:
            // Account and reset share the same title and show every control that register mode
            // hides.
            this.mode = mode;
            ((LoginActivity) getActivity()).getSupportActionBar()
                    .setTitle(getString(R.string.login_account_title));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(getString(R.string.button_login));
            weiboLoginButton.setVisibility(View.VISIBLE);
            openidLabel.setVisibility(View.VISIBLE);
            openidContent.setVisibility(View.VISIBLE);
            forgotPasswordView.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
            break;
        // Platform cases only start auth; the current layout stays as it is.
        case MODE_WEIBO:
            loginWithPlatform(SHARE_MEDIA.SINA);
            break;
        case MODE_QQ:
            loginWithPlatform(SHARE_MEDIA.QQ);
            break;
        case MODE_WEIXIN:
        	loginWithPlatform(SHARE_MEDIA.WEIXIN);
        	break;
        case MODE_REGISTER:
            this.mode = mode;
            ((LoginActivity) getActivity()).getSupportActionBar()
                    .setTitle(getString(R.string.sign_up_button));
            // In register mode the username field asks for an email, matching the email check that
            // validateInput applies in this mode.
            usernameEdit.setHint(activity
                    .getString(R.string.login_email_address));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(getString(R.string.sign_up_button));
            weiboLoginButton.setVisibility(View.GONE);
            openidLabel.setVisibility(View.GONE);
            openidContent.setVisibility(View.GONE);
            forgotPasswordView.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Local part is 1 to 256 letters, digits or the characters + . _ % -. Then comes @, a domain
     * label of 1 to 65 characters starting alphanumeric, and one or more dot labels of 1 to 26
     * characters. matches() requires the whole string, so trailing spaces fail.
     */
    public final Pattern emailPattern = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    // 判断Email是否合法.
    public boolean isInvalidEmail(String target) {
        return !emailPattern.matcher(target).matches();
    }

    /**
     * Sends the platform token and uid to the server on a background thread and turns the boolean
     * outcome into a login result code.
     */
    private class ThirdPartyLoginTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... param) {
            boolean logResult = false;
            // Any exception, including one from a short param array, leaves logResult false, which
            // onLoginResult shows as a network error.
            try {
                loginInProgress = true;
                String openIdJson = accountService
                        .buildOpenIdJson(param[2], param[1], param[0]);
                logResult = accountService.loginWithOpenId(openIdJson);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return logResult;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Reported on the login branch of onLoginResult: code 1 (success) on success, code 0
            // (network error toast) on failure.
            onLoginResult(true, success ? 1 : 0);
        }
    }

    /**
     * Reads both fields on the main thread in onPreExecute, since views must not be touched from
     * doInBackground. It then saves the name and calls login off the main thread.
     */
    private class LoginTask extends AsyncTask<Void, Void, Integer> {

        String username;

        String password;

        @Override
        protected Integer doInBackground(Void... args) {
            // commit() writes synchronously, which is acceptable here off the main thread. The
            // name is saved before the request, so onViewCreated restores it even after a failed
            // login.
            preferences.edit().putString("key_lastLoginInputName", username)
                    .commit();
            return accountService.login(username, password);
        }

        @Override
        protected void onPostExecute(Integer value) {
            onLoginResult(true, value);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            username = usernameEdit.getText().toString();
            password = passwordEdit.getText().toString();
        }

    }

    /**
     * Same flow as LoginTask, but it calls register and reports on the register branch of
     * onLoginResult.
     */
    private class RegisterTask extends AsyncTask<Void, Void, Integer> {

        String username, password;

        @Override
        protected Integer doInBackground(Void... args) {
            preferences.edit().putString("key_lastLoginInputName", username)
                    .commit();
            return accountService.register(username, password);
        }

        @Override
        protected void onPostExecute(Integer value) {
            onLoginResult(false, value);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            username = usernameEdit.getText().toString();
            password = passwordEdit.getText().toString();
        }
    }

    // 登录成功广播
    BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only account mode finishes here. In reset mode the success path of onLoginResult
            // leaves the screen showing the re-shown progress dialog.
            if (mode == LoginFragment.MODE_ACCOUNT) {
                hideKeyboard();
                activity.finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);

        // 登陆状态通知.
        accountService = new AuthApi(getActivity());
        // Registered here and unregistered in onDestroy with the same receiver instance; keep the two
        // calls paired.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(loginSuccessReceiver,
                        new IntentFilter("com.altatro.login_success"));

        // Handlers are added here, before any click can start doOauthVerify. Sina is set as an SSO
        // handler on the config; QQ and Weixin get keys and secrets from JniApi, looked up by the
        // app's LANGUAGE string and a platform tag.
        shareService.getConfig().setSsoHandler(new com.umeng.socialize.sso.SinaSsoHandler());
        new com.umeng.socialize.sso.UMQQSsoHandler(getActivity(),
                JniApi.getApiKey(getString(R.string.LANGUAGE), "qq"),
                JniApi.getApiSecret(getString(R.string.LANGUAGE), "qq")).addToSocialSDK();
        new com.umeng.socialize.weixin.controller.UMWXHandler(getActivity(),JniApi.getApiKey(getString(R.string.LANGUAGE), "wx_tiku"),JniApi.getApiSecret(getString(R.string.LANGUAGE), "wx_tiku")).addToSocialSDK();

        // When the extra is absent, the mode falls back to MODE_ACCOUNT.
        mode = getActivity().getIntent().getIntExtra("mode", LoginFragment.MODE_ACCOUNT);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        // Inflated without attaching to the parent; onViewCreated looks up every control in this
        // layout.
        return inflater.inflate(R.layout.login_fragment, parent, false);
    }

    @Override
    public void onDestroy() {
        // 注销登录成功广播
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(loginSuccessReceiver);

        // Hides the keyboard in case a field still holds focus as the screen closes.
        hideKeyboard();
        super.onDestroy();
    }

}
