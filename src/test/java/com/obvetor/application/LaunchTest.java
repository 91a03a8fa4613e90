/*
 * Follows the app's first and second launches with Robolectric, which records started activities
 * instead of running them. The next helper takes each recorded intent in turn, and the test builds
 * that activity itself. Fake Play services and the start-up providers are set up first, so the
 * launcher's checks run as on a device. The first pass needs a skip click on onboarding; the
 * second reaches login without one.
 */
package com.obvetor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.obvetor.application.activity_fragments.common.GooglePlayServicesActivity;
import com.obvetor.application.activity_fragments.common.LoginActivity;
import com.obvetor.application.activity_fragments.common.OnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uses the plain Robolectric runner without ServerTestBase, since no server or login is involved.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call consumes one recorded intent, so calls must follow the order in which activities
     * were started. The message names the expected class when nothing was started.
     */
    private Intent next(Class<? extends Activity> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void launcherLeadsThroughOnboardingToLoginAndLaterStraightToLogin() throws Exception {
        // Must come before the launcher is built, because the launcher's availability check reads
        // the installed packages.
        PlayServicesHost.install(app);
        ServerTestBase.startInitProviders();

        GooglePlayServicesActivity launcher = Robolectric.buildActivity(GooglePlayServicesActivity.class).setup().get();
        // The launcher finishing right after setup shows it forwarded instead of staying open.
        assertTrue(launcher.isFinishing());
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next(OnboardingActivity.class)).setup().get();
        onboarding.findViewById(R.id.skip_onboarding_btn).performClick();
        assertTrue(onboarding.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();
        assertNotNull(login.findViewById(R.id.login_email_edit));

        // the second start skips onboarding
        Robolectric.buildActivity(GooglePlayServicesActivity.class).setup();
        // No click here: onboarding forwards to login by itself. The preference saved by the first
        // skip persists within this test, since Robolectric only resets app data between tests.
        Robolectric.buildActivity(OnboardingActivity.class, next(OnboardingActivity.class)).setup();
        next(LoginActivity.class);
    }
}
