package com.obvetor.application.activity_fragments.common;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;

/**
 * The launcher. Locationing and maps need Google Play services, so the app goes on to onboarding
 * only when they are available; otherwise it asks the user to install them. The check runs on
 * every resume, so coming back from the store goes on at once.
 */
public class GooglePlayServicesActivity extends BaseActivity {

    private AlertDialog installDialog;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            startActivity(new Intent(this, OnboardingActivity.class));
            finish();
        } else if (installDialog == null) {
            installDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.GooglePlayServiceTitle)
                    .setMessage(R.string.GooglePlayServiceIssueContent)
                    .setCancelable(false)
                    .setPositiveButton(R.string.GooglePLayServiceClickToInstall, (dialog, which) -> {
                        installDialog = null;
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE)));
                    })
                    .show();
        }
    }
}
