package com.obvetor.application.activity_fragments.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputLayout;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.FacebookLoginTask;
import com.obvetor.application.network.apicall.LoginTask;
import com.obvetor.application.network.apicall.ResetPasswordTask;
import com.obvetor.application.network.listen.GeneralLoginListener;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.network.newapilib.lib.TokenCache;
import com.obvetor.application.util.KeyboardUtils;
import com.obvetor.application.view.common.LoadingView;

/**
 * Log in with e-mail and password or with Facebook, or go on to registration. With a saved token
 * it goes straight on to MainActivity, handing on the extras of the notification that opened it.
 */
public class LoginActivity extends BaseActivity implements GeneralLoginListener, ResetPasswordTask.ResetPasswordListener, View.OnClickListener {

    TextInputLayout emailLayout;
    TextInputLayout passLayout;
    EditText emailEdit;
    EditText passEdit;
    View loginClick;
    View forgotClick;
    View registerClick;
    LoadingView loadingView;

    LoginButton fbLoginBtn;
    View fbClickerLoginBtn;
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TokenCache.getLoggedInToken(this) != null) {
            Intent intent = new Intent(this, MainActivity.class);
            // navigation_from_push, regattaId, raceId and userId from NotificationHelper
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        emailLayout = findViewById(R.id.loginInputLayout);
        passLayout = findViewById(R.id.passInputLayout);
        emailEdit = findViewById(R.id.login_email_edit);
        passEdit = findViewById(R.id.login_pass_edit);

        loginClick = findViewById(R.id.login_clicker);
        loginClick.setOnClickListener(this);
        forgotClick = findViewById(R.id.textView);
        forgotClick.setOnClickListener(this);
        registerClick = findViewById(R.id.register_click);
        registerClick.setOnClickListener(this);

        loadingView = findViewById(R.id.error_and_loading_view);
        loadingView.setVisibility(View.GONE);
        loadingView.minify();
        loadingView.setTextColorToWhite();

        // The callback is registered before the button is attached, so the Facebook login result
        // reaches it.
        callbackManager = CallbackManager.Factory.create();
        fbLoginBtn = findViewById(R.id.facebook_standard_login_button);
        fbLoginBtn.setReadPermissions("email", "public_profile");
        fbLoginBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                facebookLogin(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                DialogHelper.showInfo(LoginActivity.this, exception.getMessage());
                exception.printStackTrace();
            }
        });

        fbClickerLoginBtn = findViewById(R.id.fb_login_btn);
        fbClickerLoginBtn.setOnClickListener(this);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setText(getString(R.string.loading));
        loadingView.showLoading();
        loadingView.setTextColorToWhite();
        loadingView.hideDescText();
        loadingView.hideErrorIv();
    }

    private void showError(String error) {
        loadingView.show();
        loadingView.hideLoading();
        loadingView.setText(error);
        loadingView.setTextColorToRed();
        loadingView.hideDescText();
        if (error.equals(getString(R.string.exception_unknown_host_check_net))) {
            loadingView.showNoNetIv();
        } else {
            loadingView.showGenericErrorIv();
        }
    }

    private void facebookLogin(String accessToken) {
        showLoading();
        FacebookLoginTask facebookLoginTask = new FacebookLoginTask(this, this, accessToken);
        addTaskForCallbackClearing(facebookLoginTask);
        facebookLoginTask.execute();
    }

    private void login() {
        KeyboardUtils.hide(this);
        String email = emailEdit.getText().toString().trim();
        String pass = passEdit.getText().toString();

        emailLayout.setError(email.equals("") ? getString(R.string.please_enter_your_email_address) : null);
        passLayout.setError(pass.equals("") ? getString(R.string.please_enter_a_pass) : null);

        if (!email.equals("") && !pass.equals("")) {
            showLoading();
            LoginTask loginTask = new LoginTask(this, this, email, pass);
            addTaskForCallbackClearing(loginTask);
            loginTask.execute();
        }
    }

    private void showResetPasswordDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_request_password, null);
        final EditText forgottenEmailEdit = view.findViewById(R.id.forgotten_email_edit);
        forgottenEmailEdit.setText(emailEdit.getText());

        new AlertDialog.Builder(this)
                .setTitle(R.string.pass_reset)
                .setMessage(R.string.pass_reset_info)
                .setView(view)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading();
                        ResetPasswordTask resetPasswordTask = new ResetPasswordTask(LoginActivity.this, LoginActivity.this,
                                forgottenEmailEdit.getText().toString().trim());
                        addTaskForCallbackClearing(resetPasswordTask);
                        resetPasswordTask.execute();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(loginClick)) {
            login();
        } else if (v.equals(forgotClick)) {
            showResetPasswordDialog();
        } else if (v.equals(registerClick)) {
            // RegisterActivity leads back here with a new LoginActivity.
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("email", emailEdit.getText().toString().trim());
            startActivity(intent);
            finish();
        } else if (v.equals(fbClickerLoginBtn)) {
            // With a Facebook session the standard button would log out, so its token is sent
            // straight to the server.
            AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
            if (fbAccessToken == null) {
                fbLoginBtn.performClick();
            } else {
                facebookLogin(fbAccessToken.getToken());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleResetPassword(String error) {
        loadingView.setVisibility(View.GONE);
        if (error == null) {
            DialogHelper.showInfo(this, getString(R.string.password_reset_info));
        } else {
            DialogHelper.showError(this, error);
        }
    }

    /**
     * Shared by the e-mail login and the Facebook login, as in RegisterActivity.
     */
    @Override
    public void handleGeneralLogin(String error, User user, String token, boolean isFacebook) {
        if (error == null) {
            loadingView.setVisibility(View.GONE);
            TokenCache.saveToken(this, token);
            DatabaseHelper.getInstance().insertLoggedInUser(user);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            showError(error);
        }
    }
}
