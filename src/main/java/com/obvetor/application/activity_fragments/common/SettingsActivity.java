/*
 * Shows the logged-in user's settings screen. It covers speed, distance and map-type choices,
 * pages of text content, a count of locally stored locations with a manual upload trigger,
 * Facebook connect and disconnect, logout and account deletion. Network work runs as task objects
 * passed to addTaskForCallbackClearing, and their results come back through the listener methods
 * this activity implements. Facebook login results reach the callback registered in onCreate only
 * because onActivityResult forwards them to callbackManager. Logout and deletion both drop the
 * token and the stored user, then finish with a "settings" result extra that tells the caller
 * which of the two happened.
 */
package com.obvetor.application.activity_fragments.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.constants.URLS;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.dialog.LogoutDialog;
import com.obvetor.application.entity.LocationWrapper;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.ConnectOrDisconnectWithFacebookTask;
import com.obvetor.application.network.apicall.DeleteUserTask;
import com.obvetor.application.network.apicall.LogoutTask;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.network.newapilib.lib.TokenCache;
import com.obvetor.application.service.TrackingService;
import com.obvetor.application.service.TrackingServicePresenter;
import com.obvetor.application.service.UploaderHelper;
import com.obvetor.application.util.LocationFakeFactory;

public class SettingsActivity extends BaseActivity implements View.OnClickListener,
        LogoutDialog.LogoutDialogCallback,
        CompoundButton.OnCheckedChangeListener,
        LogoutTask.LogoutListener,
        ConnectOrDisconnectWithFacebookTask.ConnectWithFacebookListener,
        DeleteUserTask.DeleteAccountListener {

    /**
     * Shown while the logout task runs, with every control in mainCont disabled, and hidden again
     * in handleLogout.
     */
    ViewGroup logoutPbCont;
    DeleteUserTask deleteUserTask;
    LogoutTask logoutTask;
    ConnectOrDisconnectWithFacebookTask connectOrDisconnectWithFacebookTask;

    ViewGroup mainCont;
    Toolbar toolbar;
    Button logoutBtn;
    View deleteClick;
    View aboutClick;
    View termsClick;
    View privacyClick;
    View faqClick;
    TextView verTv;
    /**
     * Cached logged-in user. The Facebook button branch of onClick picks connect or disconnect
     * from its flag, so it is re-read after each connect result and each count refresh.
     */
    User user;
    LogoutDialog logoutDialog;
    ViewGroup radioCont;

    RadioButton knotsRb;
    RadioButton milesRb;
    RadioButton kmPerHourRb;
    RadioButton kmRb;
    RadioButton satelliteRb;
    RadioButton mapRb;

    TextView nrOfLocationsToUploadTv;
    AppCompatButton connectDisconnectFbBtn;
    View forceUploadView;

    LoginButton fbLoginBtn;
    // facebook login:
    AccessToken fbAccessToken;
    /**
     * Receives the results that onActivityResult forwards and hands them to the callback
     * registered on fbLoginBtn.
     */
    CallbackManager callbackManager;
    /**
     * Keeps fbAccessToken in step with the SDK's current token whenever it changes; it is stopped
     * in onDestroy.
     */
    AccessTokenTracker accessTokenTracker;

    //fake data generator
    ViewGroup debugCont;
    /**
     * Fills the local store with 300 generated locations, after which the upload count is
     * refreshed.
     */
    Button generateFakeCoordsBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);


        // Everything below dereferences this user (name, unit flags), so the screen needs a
        // logged-in user to exist.
        user = DatabaseHelper.getInstance().readLoggedInUser();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.settings));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
        });
        mainCont = (ViewGroup) findViewById(R.id.settings_main_cont);
        logoutPbCont = (ViewGroup) findViewById(R.id.logout_pb_cont);

        generateFakeCoordsBtn = (Button) findViewById(R.id.generate_fake_coords_btn);

        debugCont = (ViewGroup) findViewById(R.id.debug_cont);

        termsClick = findViewById(R.id.terms_tv);
        privacyClick = findViewById(R.id.privacy_tv);
        faqClick = findViewById(R.id.faq_tv);
        aboutClick = findViewById(R.id.about_kw_tv);
        deleteClick = findViewById(R.id.delete_acc_clickable);
        logoutBtn = (Button) findViewById(R.id.logout_clickable);
        knotsRb = (RadioButton) findViewById(R.id.knotsRb);
        milesRb = (RadioButton) findViewById(R.id.milesRb);
        kmPerHourRb = (RadioButton) findViewById(R.id.kmPerHourRb);
        kmRb = (RadioButton) findViewById(R.id.kmRb);
        mapRb = (RadioButton) findViewById(R.id.mapRb);
        satelliteRb = (RadioButton) findViewById(R.id.satellite_rb);
        verTv = (TextView) findViewById(R.id.verTv);
        radioCont = (ViewGroup) findViewById(R.id.radio_buttons_cont);
        // Hidden at first and revealed 200 ms later by the Handler at the end of onCreate.
        radioCont.setVisibility(View.INVISIBLE);
        nrOfLocationsToUploadTv = (TextView) findViewById(R.id.coordinates_to_upload_tv);
        forceUploadView = findViewById(R.id.force_upload_view);
        forceUploadView.setOnClickListener(this);

        // facebook
        fbLoginBtn = (LoginButton) findViewById(R.id.facebook_standard_login_button);
        // These permissions apply to any login this button starts, including the one triggered by
        // performClick from the connect button.
        fbLoginBtn.setReadPermissions("email", "public_profile");



        logoutBtn.setText(getString(R.string.logout) + " " + user.getFullName());


        // facebook
        callbackManager = CallbackManager.Factory.create();

        // Tracks token changes so a later connect tap can reuse the current token without another
        // login prompt.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                fbAccessToken = currentAccessToken;
            }
        };

        fbLoginBtn.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Uses the fresh token at once to connect the account; the result arrives
                        // in handleConnectOrDisconnectWithFacebook.
                        fbAccessToken = loginResult.getAccessToken();
                        // after a successful login, connect the account
                        connectOrDisconnectWithFacebookTask = new ConnectOrDisconnectWithFacebookTask(SettingsActivity.this, SettingsActivity.this, fbAccessToken.getToken());
                        addTaskForCallbackClearing(connectOrDisconnectWithFacebookTask);
                        connectOrDisconnectWithFacebookTask.execute();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // A cancelled login does nothing, while an error shows its message and
                        // leaves the connect state unchanged.
                        DialogHelper.showInfo(SettingsActivity.this, exception.getMessage());
                        exception.printStackTrace();
                    }
                });
        // Starts from the SDK's existing token, so a user already signed in to Facebook is
        // connected directly when they tap connect.
        fbAccessToken = AccessToken.getCurrentAccessToken();

        connectDisconnectFbBtn = (AppCompatButton) findViewById(R.id.fb_connect_disconnect_btn);
        connectDisconnectFbBtn.setOnClickListener(this);
        // Starts hidden, but its label is still kept in sync by fbConnectBtnStateRefresh.
        connectDisconnectFbBtn.setVisibility(View.GONE);

        refreshCoordinatesToUploadTextView();

        // Initial checks are set before the listeners are attached further down, so restoring the
        // saved state does not fire onCheckedChanged and write the user back.
        knotsRb.setChecked(user.isSpeedInKnots());
        kmPerHourRb.setChecked(!user.isSpeedInKnots());

        kmRb.setChecked(user.isDistanceInKilometers());
        milesRb.setChecked(!user.isDistanceInKilometers());
        satelliteRb.setChecked(user.getMapTypeIsSatellite());
        mapRb.setChecked(!user.getMapTypeIsSatellite());

        aboutClick.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
        deleteClick.setOnClickListener(this);
        termsClick.setOnClickListener(this);
        privacyClick.setOnClickListener(this);
        faqClick.setOnClickListener(this);
        //measurement units radio button listeners:
        knotsRb.setOnCheckedChangeListener(this);
        milesRb.setOnCheckedChangeListener(this);
        kmPerHourRb.setOnCheckedChangeListener(this);
        kmRb.setOnCheckedChangeListener(this);
        mapRb.setOnCheckedChangeListener(this);
        satelliteRb.setOnCheckedChangeListener(this);
        generateFakeCoordsBtn.setOnClickListener(this);

        // Reveals the radio container 200 ms after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                radioCont.setVisibility(View.VISIBLE);
            }
        }, 200);
        fbConnectBtnStateRefresh(user.isFacebookAccountConnected());
        printVersion();
    }

    /**
     * Re-reads the cached user and shows how many LocationWrapper rows are stored. For example, an
     * empty store shows "0", and after one fake-data run it shows "300".
     */
    private void refreshCoordinatesToUploadTextView() {
        user = DatabaseHelper.getInstance().readLoggedInUser();
        long locationToUploadNumber = LocationWrapper.count(LocationWrapper.class);
        nrOfLocationsToUploadTv.setText("" + locationToUploadNumber);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads a fresh user and writes all three flags from the current radio states, not only
        // the button that changed. This local variable shadows the field, so the cached user is
        // not updated here.
        User user = DatabaseHelper.getInstance().readLoggedInUser();
        user.setSpeedIsInKnots(knotsRb.isChecked());
        user.setDistanceIsInKilometers(kmRb.isChecked());
        user.setMapTypeIsSatellite(satelliteRb.isChecked());
        DatabaseHelper.getInstance().insertLoggedInUser(user);
    }

    private void fbConnectBtnStateRefresh(boolean isFbConnected) {
        if (isFbConnected) {
            connectDisconnectFbBtn.setText(getString(R.string.disconnect_with_fb));
        } else {
            connectDisconnectFbBtn.setText(getString(R.string.connect_with_fb));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // logoutDialog exists only after handleLogout has run; its listener is removed so it no
        // longer refers to this activity.
        if (logoutDialog != null) {
            logoutDialog.removeLogoutDialogListener();
        }
        accessTokenTracker.stopTracking();
    }

    @Override
    public void onClick(View v) {


        // Disables every leaf control under mainCont and shows progress, then signs out of
        // Facebook locally before the server logout task starts; handleLogout undoes the
        // disabling.
        if (v.equals(logoutBtn)) {
            controlAllView(mainCont, false);
            logoutPbCont.setVisibility(View.VISIBLE);
            LoginManager.getInstance().logOut();
            logoutTask = new LogoutTask(this, this);
            addTaskForCallbackClearing(logoutTask);
            logoutTask.execute();

        } else if (v.equals(deleteClick)) {
            // Deletion starts only after "yes" is chosen; the outcome arrives in
            // handleAccountDeleted.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.are_you_sure_to_delete_account));
            builder.setCancelable(true);

            builder.setPositiveButton(
                    getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Reads a fresh user from the database rather than using the cached
                            // field.
                            User user = DatabaseHelper.getInstance().readLoggedInUser();
                            deleteUserTask = new DeleteUserTask(SettingsActivity.this, SettingsActivity.this, user);
                            addTaskForCallbackClearing(deleteUserTask);
                            deleteUserTask.execute();
                        }
                    });

            builder.setNegativeButton(
                    getString(R.string.cancel_C),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } else if (v.equals(termsClick)) {
            // Each content link opens CMSActivity with a "slug" extra naming the page to load.
            Intent intent = new Intent(this, CMSActivity.class);
            intent.putExtra("slug", "terms-and-conditions");
            startActivity(intent);

        } else if (v.equals(privacyClick)) {
            Intent intent = new Intent(this, CMSActivity.class);
            intent.putExtra("slug", "privacy-policy");
            startActivity(intent);

        } else if (v.equals(faqClick)) {
            Intent intent = new Intent(this, CMSActivity.class);
            intent.putExtra("slug", "faq");
            startActivity(intent);

        } else if (v.equals(aboutClick)) {
            Intent intent = new Intent(this, CMSActivity.class);
            intent.putExtra("slug", "about-us");
            startActivity(intent);

        } else if (v.equals(connectDisconnectFbBtn)) {


            // Three cases: not connected with a token means connect now; not connected without a
            // token means log in first and connect in onSuccess; connected means disconnect using
            // the constructor without a token.
            if (!user.isFacebookAccountConnected()) {
                //  if account is not connected, then do connect
                if (fbAccessToken != null) {
                    connectOrDisconnectWithFacebookTask = new ConnectOrDisconnectWithFacebookTask(SettingsActivity.this, SettingsActivity.this, fbAccessToken.getToken());
                    addTaskForCallbackClearing(connectOrDisconnectWithFacebookTask);
                    connectOrDisconnectWithFacebookTask.execute();
                } else {
                    //  connection will be done in the login callback
                    fbLoginBtn.performClick();
                }
            } else {
                // disconnect if account is already connected
                connectOrDisconnectWithFacebookTask = new ConnectOrDisconnectWithFacebookTask(SettingsActivity.this, SettingsActivity.this);
                addTaskForCallbackClearing(connectOrDisconnectWithFacebookTask);
                connectOrDisconnectWithFacebookTask.execute();
            }
        } else if (v.equals(forceUploadView)) {
            // Starts an upload of the stored locations, tagged with this caller string.
            UploaderHelper.startUpload(this, "SettingActivity");
        } else if (v.equals(generateFakeCoordsBtn)) {
            // The progress dialog is shown on the UI thread, the generation runs in the
            // background, and the count is refreshed once it finishes.
            new AsyncTask() {
                ProgressDialog pd;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pd = ProgressDialog.show(SettingsActivity.this, "Generating fake data", "Loading please wait...");
                }

                @Override
                protected Object doInBackground(Object[] objects) {
                    // Generates the locations for the cached user field.
                    LocationFakeFactory.makeFakeLocations(300, user);
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    if (pd != null) {
                        pd.dismiss();
                    }
                    refreshCoordinatesToUploadTextView();
                }
            }.execute();
        }
    }

    /**
     * Recurses through view groups and enables or disables only the leaf views; the groups
     * themselves keep their state. For example, mainCont > layout > button toggles just the
     * button.
     */
    private void controlAllView(View view, boolean activate) {
        if (view instanceof ViewGroup) {
            ViewGroup v = (ViewGroup) view;
            for (int i = 0; i < v.getChildCount(); i++) {
                controlAllView(v.getChildAt(i), activate);
            }
        } else {
            view.setEnabled(activate);
        }
    }


    @Override
    public void handleConnectOrDisconnectWithFacebook(String error, boolean isFacebookAccountConnected, User user) {

        // On success the returned user is saved and the cached field is reloaded, so the next tap
        // on the connect button chooses the opposite action. On failure nothing is stored.
        if (error == null) {
            DatabaseHelper.getInstance().updateUser(user);
            this.user = DatabaseHelper.getInstance().readLoggedInUser();
            fbConnectBtnStateRefresh(isFacebookAccountConnected);
            if (isFacebookAccountConnected) {
                DialogHelper.showInfo(SettingsActivity.this, getString(R.string.fb_account_connected));
            } else {
                DialogHelper.showInfo(SettingsActivity.this, getString(R.string.fb_account_disconnected));
            }
        } else {
            DialogHelper.showError(SettingsActivity.this, error);
        }

    }


    @Override
    public void handleLogout(String error) {
        // Local cleanup runs whether or not the server call failed: tracking is stopped, the token
        // and stored user are removed, and then the logged-out dialog appears, with any error
        // shown after it.
        controlAllView(mainCont, true);
        logoutPbCont.setVisibility(View.GONE);
        TrackingServicePresenter.getInstance().stopTracking(this);
        TokenCache.removeToken(this);
        DatabaseHelper.getInstance().deleteLoggedInUser();
        logoutDialog = new LogoutDialog();
        logoutDialog.build(this, this.getString(R.string.logout), this.getString(R.string.logged_out)).show();
        logoutDialog.addLogoutDialogListener(this);
        if (error != null) {
            DialogHelper.showError(this, error);
        }
    }

    private void printVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            // Shows the app's version name followed by the base URL on a second line.
            verTv.setText("v. " + version + "\n" + URLS.getObvetorUrl());
            verTv.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Required for the Facebook login flow; without it the callback registered in onCreate
        // never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleDialogCallback(boolean ok) {
        // The ok value is ignored, so either dialog choice finishes with the "logout" result.
        Intent intent = new Intent();
        intent.putExtra("settings", "logout");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void handleAccountDeleted(String error) {
        if (error == null) {
            // Stops the tracking service directly, drops the token and the stored user, and
            // reports "account_deleted" to the caller.
            stopService(new Intent(this, TrackingService.class));
            TokenCache.removeToken(this);
            DatabaseHelper.getInstance().deleteLoggedInUser();
            Intent intent = new Intent();
            intent.putExtra("settings", "account_deleted");
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // On failure the activity stays open and shows the error.
            DialogHelper.showError(this, error);
        }
    }
}
