/*
 * Runs account sign-up. Users either fill in the form in RegisterView or use Facebook login. A
 * valid form starts RegisterTask, and its callback logs in with the same email and password.
 * Facebook login gets a token from the SDK and sends it to FacebookLoginTask. Both login paths end
 * in handleGeneralLogin, which saves the token and user and opens MainActivity. LoadingView shows
 * progress and errors along the way, and back navigation always returns to LoginActivity.
 */
package com.obvetor.application.activity_fragments.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.constants.URLS;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.FacebookLoginTask;
import com.obvetor.application.network.apicall.LoginTask;
import com.obvetor.application.network.apicall.RegisterTask;
import com.obvetor.application.network.listen.GeneralLoginListener;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.network.newapilib.lib.TokenCache;
import com.obvetor.application.util.KeyboardUtils;
import com.obvetor.application.view.common.LoadingView;
import com.obvetor.application.view.common.RegisterView;

public class RegisterActivity extends BaseActivity implements RegisterView.RegisterViewListener, RegisterTask.RegisterListener, GeneralLoginListener,View.OnClickListener {

    Toolbar toolbar;
    RegisterTask registerTask;
    LoginTask loginTask;
    RegisterView registerView;
    LoadingView loadingView;
    View termsClick;
    View privacyClick;

    FacebookLoginTask facebookLoginTask;
    LoginButton fbLoginBtn;
    Button fbClickerLoginBtn;
    CallbackManager callbackManager;
    AccessTokenTracker accessTokenTracker;
    AccessToken fbAccessToken;
    ProfileTracker profileTracker;
    Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(R.style.LoginAndRegisterTheme);
        setContentView(R.layout.activity_register);

        registerView = findViewById(R.id.reg_view);
        // An email handed over by the caller is prefilled in the form.
        if(getIntent().hasExtra("email")){
            registerView.inputEmail(getIntent().getStringExtra("email"));
        }
        loadingView = findViewById(R.id.error_and_loading_view);
        loadingView.setVisibility(View.GONE);
        loadingView.minify();
        loadingView.setTextColorToWhite();

        termsClick = findViewById(R.id.terms_and_eula_clicker);
        termsClick.setOnClickListener(this);

        privacyClick = findViewById(R.id.privacy_policy_clicker);
        privacyClick.setOnClickListener(this);

        fbLoginBtn = findViewById(R.id.facebook_standard_login_button);
        fbLoginBtn.setReadPermissions("email", "public_profile");
        fbLoginBtn.setOnClickListener(this);

        fbClickerLoginBtn = findViewById(R.id.fb_login_btn);
        fbClickerLoginBtn.setOnClickListener(this);

        toolbar = findViewById(R.id.toolbar);

        toolbar.setElevation(12.0f);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.register_account));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The callback manager receives Facebook results through onActivityResult below.
        callbackManager = CallbackManager.Factory.create();
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                fbAccessToken = currentAccessToken;
            }
        };
        // Seeded with any existing session so a user already logged into Facebook skips the login
        // dialog in onClick.
        fbAccessToken = AccessToken.getCurrentAccessToken();

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                profile = currentProfile;
            }
        };
    }

    /**
     * Net result: the view is visible with the spinner on, and both the description text and the
     * error icon hidden.
     */
    private void showLoading() {

        loadingView.setVisibility(View.VISIBLE);
        loadingView.setText(getString(R.string.loading));
        loadingView.showDescText();
        loadingView.showLoading();
        loadingView.setTextColorToWhite();

        loadingView.hideDescText();
        loadingView.hideErrorIv();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The form listener is added on every resume but removed only in onDestroy.
        registerView.addUserActionListener(this);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        registerView.removeUserActionListener();
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    //region Cliks and callbacks
    @Override
    public void handleRegisterTry(String email, String pass, String firstName, String lastName) {

        KeyboardUtils.hide(this);

        boolean validEmail = true;
        boolean validPass = true;
        boolean validFirstName = true;
        boolean validLastName = true;

        // The email check runs before the empty check, so an empty email first gets the
        // invalid-address message, which the next check then replaces with the enter-your-email
        // message.
        if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            registerView.passEmailError(getString(R.string.please_enter_a_valid_email_address));
            validEmail = false;
        }

        if(email.equals("")){
            registerView.passEmailError(getString(R.string.please_enter_your_email_address));
            validEmail = false;
        }

        // The password is checked only for being non-empty.
        if(pass.equals("")){
            registerView.passPasswordError(getString(R.string.please_enter_a_pass));
            validPass = false;
        }

        if(firstName.equals("")){
            registerView.passFirstNameError(getString(R.string.please_enter_your_name));
            validFirstName = false;
        }

        if(lastName.equals("")){
            registerView.passLastNameError(getString(R.string.please_enter_your_name));
            validLastName = false;
        }

        // Fields that pass get an empty error string, clearing any message left from an earlier
        // try.
        if(validEmail){
            registerView.passEmailError("");
        }

        if(validPass){
            registerView.passPasswordError("");
        }

        if(validFirstName){
            registerView.passFirstNameError("");
        }

        if(validLastName){
            registerView.passLastNameError("");
        }

        // All four fields must pass before the request starts.
        if(validEmail && validPass && validFirstName && validLastName){
            showLoading();
            registerTask = new RegisterTask(this, this, email, pass, firstName, lastName);
            addTaskForCallbackClearing(registerTask);
            registerTask.execute();
        }
    }

    @Override
    public void onBackPressed() {
        // The up arrow also lands here, so both ways back open LoginActivity and close this
        // screen.
        super.onBackPressed();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void openBrowser(String endUrl){
        // For example, "privacy-policy" gives the content URL followed by "privacy-policy?app=1".
        String url = URLS.CONTENT_URL() + endUrl + "?app=1";
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        startActivity(webIntent);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(termsClick)){
            openBrowser("terms-and-conditions");
        } else if(v.equals(privacyClick)){
            openBrowser("privacy-policy");
        } else if(v.equals(fbClickerLoginBtn)){
            // With no token, the hidden standard login button is clicked to open the Facebook
            // login. The button takes its callback manager at the click, so the callback is
            // registered first.
            if(fbAccessToken == null){
                fbLoginBtn.setReadPermissions("email, public_profile");
                // Callback registration
                fbLoginBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        fbAccessToken = loginResult.getAccessToken();
                        facebookLoginTask = new FacebookLoginTask(RegisterActivity.this, RegisterActivity.this, fbAccessToken.getToken());
                        addTaskForCallbackClearing(facebookLoginTask);
                        facebookLoginTask.execute();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        DialogHelper.showInfo(RegisterActivity.this, exception.getMessage());
                        exception.printStackTrace();
                    }
                });
                // This click runs the SDK login flow, whose result comes back through
                // onActivityResult to the callback registered above.
                fbLoginBtn.performClick();

            } else {
                // An existing token goes straight to the server login without opening the Facebook
                // dialog.
                facebookLoginTask = new FacebookLoginTask(this, this, fbAccessToken.getToken());
                addTaskForCallbackClearing(facebookLoginTask);
                facebookLoginTask.execute();
            }
        }
    }

    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the Facebook login result to callbackManager, which calls the FacebookCallback
        // registered in onClick.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //region Callbacks

    @Override
    public void handleRegister(String error, String email, String password) {
        // After a successful sign-up the same credentials are used to log in, so the user lands in
        // MainActivity without typing them again.
        if(error == null){

            loadingView.setVisibility(View.GONE);
            showLoading();
            loginTask = new LoginTask(this, this, email, password);
            addTaskForCallbackClearing(loginTask);
            loginTask.execute();
        } else {
            loadingView.show();
            loadingView.hideLoading();
            loadingView.setText(error);
            loadingView.setTextColorToRed();
            loadingView.hideDescText();

            // The icon depends on whether the error text equals the unknown-host network message;
            // any other text gets the generic icon.
            if(error.equals(getString(R.string.exception_unknown_host_check_net))){
                loadingView.showNoNetIv();
            } else {
                loadingView.showGenericErrorIv();
            }

            DialogHelper.showError(this, error);
        }
    }

    @Override
    public void handleGeneralLogin(String error, User user, String token, boolean isFacebook) {
        if(error == null){
            loadingView.setVisibility(View.GONE);
            // The token and user are stored before MainActivity starts, and finish() keeps this
            // screen out of the back stack.
            TokenCache.saveToken(this, token);
            DatabaseHelper.getInstance().insertLoggedInUser(user);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            // Failures are shown only in the loading view; unlike handleRegister, no dialog is
            // opened.
            loadingView.show();
            loadingView.hideLoading();
            loadingView.setText(error);
            loadingView.setTextColorToRed();
            loadingView.hideDescText();
            if(error.equals(getString(R.string.exception_unknown_host_check_net))){
                loadingView.showNoNetIv();
            } else {
                loadingView.showGenericErrorIv();
            }
        }
    }

    //endregion
}
