package com.obvetor.application;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.obvetor.application.constants.URLS;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.newapilib.lib.TokenCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.Json;
import server.Store;
import server.StubServer;

/**
 * Tests against the REST server's replacement: started on a free port of 127.0.0.1 for each
 * test, with the app's URLS pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected StubServer server;

    /** The manifest's start-up providers (Firebase, Facebook SDK): Robolectric does not run them. */
    public static void startInitProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    @Before
    public void startServer() throws Exception {
        startInitProviders();
        server = new StubServer().start(0);
        URLS.baseUrl = URLS.uploadUrl = URLS.trackingUrl = URLS.contentUrl = server.url();
    }

    @After
    public void stopServer() throws InterruptedException {
        // A network task still out would answer into the next test's main looper; one that has ended
        // answers into this test's, which is cleared after it.
        for (long end = System.currentTimeMillis() + 10000; networkTasksOut() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        server.stop();
    }

    /** Whether an app network task (an AsyncTask) is still running on its background thread. */
    protected static boolean networkTasksOut() {
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
    }

    /** Logged in as the seeded user with that e-mail, as LoginActivity leaves it. */
    protected User loginAs(String email) throws Exception {
        Map<String, Object> row = server.store().userByEmail(email);
        TokenCache.saveToken(app, server.issueToken(row.get("id")));
        User user = new User(new JSONObject(Json.write(Store.userJson(row))), true);
        DatabaseHelper.getInstance().insertLoggedInUser(user);
        return user;
    }

    /** Runs the main looper until the condition holds: network tasks answer on background threads. */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
