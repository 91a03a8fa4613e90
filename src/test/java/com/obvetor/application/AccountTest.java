/*
 * Drives the login and register screens end to end under Robolectric, using the server, app,
 * waitFor and loginAs members inherited from ServerTestBase. Each test checks both the screen and
 * what is stored: the token cache, the local database's logged-in user and the server's user
 * table. Results arrive asynchronously, so tests poll conditions with waitFor instead of asserting
 * at once. Facebook sign-in is simulated by answering the SDK's login activity with a made-up
 * token. Token refresh is tested by expiring a token on the server before a call.
 */
package com.obvetor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.AccessTokenTracker;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.obvetor.application.activity_fragments.common.LoginActivity;
import com.obvetor.application.activity_fragments.common.MainActivity;
import com.obvetor.application.activity_fragments.common.RegisterActivity;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.network.apicall.LogoutTask;
import com.obvetor.application.network.newapilib.lib.TokenCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class AccountTest extends ServerTestBase {

    /**
     * setup() runs the activity through create, start and resume, so its views and click listeners
     * exist before anything is typed.
     */
    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Looks the view up on the given activity, so it serves LoginActivity and RegisterActivity
     * alike; the cast assumes the id names an EditText.
     */
    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits until the activity opened MainActivity; returns that intent. */
    private Intent waitForMain(Activity activity) throws InterruptedException {
        // Finishing is the signal that the flow completed. getNextStartedActivity then takes the
        // next intent recorded since the last such call, which must be MainActivity.
        waitFor("MainActivity", activity::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The saved token is one the server gave the user with that e-mail, and the user is stored. */
    private void assertLoggedInAs(String email) {
        // The server maps the saved token back to a user id. Comparing it with the store's id for
        // that e-mail proves the token belongs to this user, not merely that some token exists.
        String userId = server.tokenUserId(TokenCache.getLoggedInToken(app));
        assertEquals(String.valueOf(server.store().userByEmail(email).get("id")), userId);
        // The same id must match the locally stored logged-in user, so server and database have to
        // agree.
        assertEquals(userId, DatabaseHelper.getInstance().readLoggedInUser().getUserId());
        assertEquals(email, DatabaseHelper.getInstance().readLoggedInUser().getEmail());
    }

    /**
     * Server error messages are read from loading_tv, the main text of the screen's loading view.
     */
    private String loadingText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.loading_tv)).getText().toString();
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        LoginActivity activity = login();
        type(activity, R.id.login_email_edit, "sailor@example.com");
        type(activity, R.id.login_pass_edit, "secret123");
        activity.findViewById(R.id.login_clicker).performClick();

        waitForMain(activity);
        assertLoggedInAs("sailor@example.com");
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldItsError() throws Exception {
        LoginActivity activity = login();
        type(activity, R.id.login_email_edit, "sailor@example.com");
        // With only the e-mail filled, the click must fail locally. The password layout gets the
        // missing-password message, and the e-mail layout stays error-free.
        activity.findViewById(R.id.login_clicker).performClick();
        assertEquals(app.getString(R.string.please_enter_a_pass),
                ((TextInputLayout) activity.findViewById(R.id.passInputLayout)).getError().toString());
        assertNull(((TextInputLayout) activity.findViewById(R.id.loginInputLayout)).getError());

        type(activity, R.id.login_pass_edit, "wrong-password");
        activity.findViewById(R.id.login_clicker).performClick();
        // The server's message appears verbatim in the loading text. Once a password is given, the
        // earlier field error must be gone, no token is saved and the screen stays open.
        waitFor("the server's message", () -> loadingText(activity).equals("Wrong e-mail address or password."));
        assertNull(((TextInputLayout) activity.findViewById(R.id.passInputLayout)).getError());
        assertNull(TokenCache.getLoggedInToken(app));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savedTokenGoesStraightToMainWithThePushExtras() throws Exception {
        // loginAs leaves a saved token, so LoginActivity skips the form, and all four push extras
        // must reach MainActivity unchanged.
        loginAs("crew@example.com");
        Intent push = new Intent(app, LoginActivity.class)
                .putExtra("navigation_from_push", "analytics_shared")
                .putExtra("regattaId", "1").putExtra("raceId", "2").putExtra("userId", "3");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, push).setup().get();

        // Finishing is asserted right after setup with no waitFor, so the forward to MainActivity
        // happens during create, start or resume.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("analytics_shared", next.getStringExtra("navigation_from_push"));
        assertEquals("1", next.getStringExtra("regattaId"));
        assertEquals("2", next.getStringExtra("raceId"));
        assertEquals("3", next.getStringExtra("userId"));
    }

    @Test
    public void registerThenLogInWithTheSameCredentials() throws Exception {
        LoginActivity activity = login();
        type(activity, R.id.login_email_edit, "new.sailor@example.com");
        // The register link carries the typed e-mail in its intent. The test builds
        // RegisterActivity from that same intent to check the prefilled field.
        activity.findViewById(R.id.register_click).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        // The controller is kept so the activity can be driven through pause, stop and destroy at
        // the end.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, next).setup();
        RegisterActivity register = controller.get();
        assertEquals("new.sailor@example.com",
                ((EditText) register.findViewById(R.id.register_email_edit)).getText().toString());
        type(register, R.id.register_pass_edit, "fresh-pass");
        type(register, R.id.register_firstName_edit, "Nora");
        type(register, R.id.register_lastName_edit, "Newcomer");
        register.findViewById(R.id.reg_in_btn).performClick();

        waitForMain(register);
        assertLoggedInAs("new.sailor@example.com");
        Map<String, Object> row = server.store().userByEmail("new.sailor@example.com");
        assertEquals("Nora", row.get("first_name"));
        assertEquals("Newcomer", row.get("last_name"));

        // Closed, the screen no longer follows Facebook's token and profile.
        controller.pause().stop().destroy();
        // The trackers are read by reflection using these field names, so renaming the fields in
        // RegisterActivity breaks this test.
        assertFalse(ReflectionHelpers.<AccessTokenTracker>getField(register, "accessTokenTracker").isTracking());
        assertFalse(ReflectionHelpers.<ProfileTracker>getField(register, "profileTracker").isTracking());
    }

    @Test
    public void registeringATakenAddressShowsTheServerMessage() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("email", "crew@example.com")).setup().get();
        type(register, R.id.register_pass_edit, "other-pass");
        type(register, R.id.register_firstName_edit, "Copy");
        type(register, R.id.register_lastName_edit, "Cat");
        register.findViewById(R.id.reg_in_btn).performClick();

        waitFor("the error", () -> loadingText(register).equals("This e-mail address is already registered."));
        assertNull(TokenCache.getLoggedInToken(app));
        // Four rows are expected after the rejected attempt, so a registration that wrote a row
        // would fail this check.
        assertEquals(4, server.store().table("users").size());
    }

    private AlertDialog resetPassword(LoginActivity activity, String email) {
        // The view with id textView opens the forgotten-password dialog. The helper fills it,
        // presses the positive button and returns that dialog so callers can wait for a newer one.
        activity.findViewById(R.id.textView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.forgotten_email_edit)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        LoginActivity activity = login();
        AlertDialog asked = resetPassword(activity, "sailor@example.com");
        // Waiting until the latest dialog is a different object detects the answer without knowing
        // when the request finishes.
        waitFor("the answer", () -> ShadowAlertDialog.getLatestDialog() != asked);
        assertEquals(app.getString(R.string.password_reset_info),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        // The second request reuses the same activity and expects the server's unknown-account
        // message instead of the reset info.
        AlertDialog unknown = resetPassword(activity, "nobody@example.com");
        waitFor("the error", () -> ShadowAlertDialog.getLatestDialog() != unknown);
        assertEquals("There is no account with this e-mail address.",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    /** Taps the Facebook button; the SDK's login screen answers with a token for that Facebook user. */
    private void logInWithFacebook(Activity activity, String facebookUserId) {
        // The button starts the SDK's login activity for a result. Its request is read back from
        // the started intent, so the fake token uses the application id the SDK expects.
        activity.findViewById(R.id.fb_login_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        LoginClient.Request request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        // The token's user id is facebookUserId, it carries the email and public_profile
        // permissions, and it expires one hour (3600000 ms) from now.
        AccessToken token = new AccessToken(facebookUserId, request.getApplicationId(), facebookUserId,
                Arrays.asList("email", "public_profile"), Collections.emptyList(), Collections.emptyList(),
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), new Date(), null);
        Intent data = new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
        // Delivers RESULT_OK with the token result to the activity as if the Facebook screen had
        // returned, which starts the app's own Facebook login path.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void logInWithFacebook() throws Exception {
        LoginActivity activity = login();
        logInWithFacebook(activity, "10001");
        waitForMain(activity);
        assertLoggedInAs("fbsailor@example.com");
    }

    @Test
    public void signUpWithANewFacebookAccountOnTheFirstTap() throws Exception {
        // Clears any Facebook session left in the SDK so the sign-up starts with none.
        AccessToken.setCurrentAccessToken(null);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        logInWithFacebook(register, "20002");
        waitForMain(register);
        // Facebook user 20002 has no account yet; the expected address is the one for the account
        // the server creates on this first tap.
        assertLoggedInAs("fb20002@facebook.example");
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRepeated() throws Exception {
        loginAs("sailor@example.com");
        String old = TokenCache.getLoggedInToken(app);
        // With the token expired on the server, LogoutTask's first call fails, so the task must
        // refresh the token and repeat the call.
        server.expireToken(old);
        // result starts with a non-null marker. The listener stores the error it gets, and null is
        // taken as a successful logout.
        String[] result = {"no answer"};

        new LogoutTask(app, (LogoutTask.LogoutListener) error -> result[0] = error).execute();
        waitFor("the repeated logout", () -> result[0] == null);

        String fresh = TokenCache.getLoggedInToken(app);
        assertNotEquals(old, fresh);
        // refresh retired the old token, the repeated logout the new one
        assertNull(server.tokenUserId(old));
        assertNull(server.tokenUserId(fresh));
        // Asserting non-null shows the inequality above did not pass merely because the fresh
        // token was missing.
        assertNotNull(fresh);
    }
}
