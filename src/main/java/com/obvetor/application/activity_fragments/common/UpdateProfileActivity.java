/*
 * Runs the profile settings screen, filling the name fields, email, photo and private-profile
 * checkbox from the logged-in user stored in DatabaseHelper. Each edit is sent as an
 * UpdateProfileTask: a saved name, a toggled privacy flag, or a photo taken in CameraActivity and
 * returned as a File extra. Each result comes back through handleProfileUpdated, which stores the
 * returned user and refreshes the form. A password change runs ChangePasswordTask; on success,
 * LogoutTask follows, and handleLogout clears tracking, token and stored user before a dialog
 * closes the screen. Every task is passed to addTaskForCallbackClearing before it is executed.
 */
package com.obvetor.application.activity_fragments.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.activity_fragments.camera.CameraActivity;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.dialog.ChangePassDialog;
import com.obvetor.application.dialog.LogoutDialog;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.ChangePasswordTask;
import com.obvetor.application.network.apicall.LogoutTask;
import com.obvetor.application.network.apicall.UpdateProfileTask;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.network.newapilib.lib.TokenCache;
import com.obvetor.application.service.TrackingServicePresenter;
import com.obvetor.application.util.ImageFetcher;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class UpdateProfileActivity extends BaseActivity implements View.OnClickListener, UpdateProfileTask.UpdateProfileListener, ChangePassDialog.ChangePassDialogListener,
        ChangePasswordTask.ChangePasswordListener2, LogoutTask.LogoutListener, LogoutDialog.LogoutDialogCallback, CompoundButton.OnCheckedChangeListener {


    /**
     * Only created after a password change succeeds, in handlePasswordChanged.
     */
    LogoutTask logoutTask;
    LogoutDialog logoutDialog;

    ProgressBar camPb;
    ChangePasswordTask changePasswordTask;

    View passwordClickable;

    CheckBox privateProfileCheckBox;

    ChangePassDialog changePassDialog;
    ImageView camIv;
    EditText firstNameEdit, lastNameEdit;
    CircleImageView profileIv;
    TextView profileEmailTv;

    /**
     * Request code that onActivityResult checks to recognise the photo result from CameraActivity.
     */
    final int CAMERA_OPENED_RC = 111;

    UpdateProfileTask updateProfileTask;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);

        camIv = findViewById(R.id.cam_ic_iv);
        camPb = findViewById(R.id.cam_pb);
        firstNameEdit = findViewById(R.id.first_name_edit);
        lastNameEdit = findViewById(R.id.last_name_edit);

        profileIv = findViewById(R.id.circleProfileImage);
        profileIv.setOnClickListener(this);
        profileEmailTv = findViewById(R.id.profile_email_tv);

        passwordClickable = findViewById(R.id.profile_password_clickable);
        passwordClickable.setOnClickListener(this);


        User user = DatabaseHelper.getInstance().readLoggedInUser();
        ImageFetcher.loadProfilePic(this, user.getProfilePic(), profileIv);

        firstNameEdit.setText(user.getFirstName());
        lastNameEdit.setText(user.getLastName());
        profileEmailTv.setText(user.getEmail());

        toolbar = findViewById(R.id.toolbar);
        privateProfileCheckBox = findViewById(R.id.private_profile_checkbox);
        privateProfileCheckBox.setChecked(user.isPrivateProfile());
        privateProfileCheckBox.setOnCheckedChangeListener(this);

        setTitle(getString(R.string.profile));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The toolbar arrow goes through onBackPressed, so it sets the same "refresh" result as
        // the system back action.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only an OK result for the camera request is read; the photo comes as a serialized File
        // under the "file" extra.
        if (resultCode == RESULT_OK && requestCode == CAMERA_OPENED_RC) {
            File file = (File) data.getSerializableExtra("file");
            startUploadMediaFile(file);
        }
    }

    /**
     * Checks the file and its path separately so the error text says which check failed, then
     * uploads the photo together with the currently stored user.
     */
    private void startUploadMediaFile(File file) {


        if (file == null) {
            DialogHelper.showError(this, getString(R.string.there_was_an_error) + "\nKW_ERROR: File param is null");
            return;
        }
        if (file.getPath() == null) {
            DialogHelper.showError(this, getString(R.string.there_was_an_error) + "\nKW_ERROR: File PATH is null");
            return;
        }

        User user = DatabaseHelper.getInstance().readLoggedInUser();

        // A non-null file makes this a photo update; the name and privacy updates pass null here
        // instead.
        updateProfileTask = new UpdateProfileTask(this, this, file, user);
        addTaskForCallbackClearing(updateProfileTask);
        updateProfileTask.execute();
    }

    @Override
    public void handleProfileUpdated(String error, User user) {
        // The camera icon and spinner are reset on both outcomes.
        camIv.setVisibility(View.VISIBLE);
        camPb.setVisibility(View.GONE);

        if (error == null) {
            DatabaseHelper.getInstance().insertLoggedInUser(user);
            ImageFetcher.loadProfilePic(this, user.getProfilePic(), profileIv);

            // Re-enables the checkbox that onCheckedChanged disabled while the request ran.
            privateProfileCheckBox.setEnabled(true);

            firstNameEdit.setText(user.getFirstName());
            lastNameEdit.setText(user.getLastName());
            // detach the listener so restoring the saved state doesn't start another update
            privateProfileCheckBox.setOnCheckedChangeListener(null);
            privateProfileCheckBox.setChecked(user.isPrivateProfile());
            privateProfileCheckBox.setOnCheckedChangeListener(this);


        } else {
            // The checkbox is usable again and back at the stored value, which the failed update
            // left unchanged.
            privateProfileCheckBox.setEnabled(true);
            privateProfileCheckBox.setOnCheckedChangeListener(null);
            privateProfileCheckBox.setChecked(DatabaseHelper.getInstance().readLoggedInUser().isPrivateProfile());
            privateProfileCheckBox.setOnCheckedChangeListener(this);
            DialogHelper.showError(this, error);
        }
    }

    private void startCameraAct() {

        Intent intent = new Intent(UpdateProfileActivity.this, CameraActivity.class);
        // Sets the "hide_video" extra to true for CameraActivity; the picture comes back in
        // onActivityResult under CAMERA_OPENED_RC.
        intent.putExtra("hide_video", true);
        startActivityForResult(intent, CAMERA_OPENED_RC);


    }

    @Override
    public void onClick(View v) {
        if (v.equals(profileIv)) {
            startCameraAct();
        } else if (v.equals(passwordClickable)) {

            changePassDialog = new ChangePassDialog(this);
            changePassDialog.addChangePasswordCallback(this);
            changePassDialog.show();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Names are trimmed before the check, so a field holding only spaces, such as "   ",
        // becomes "" and shows the please_enter_name error. The other fields are taken from the
        // stored user.
        if (item.getItemId() == R.id.save_menu_item_btn) {

            User user = DatabaseHelper.getInstance().readLoggedInUser();

            String firstName = firstNameEdit.getText().toString().trim();
            String lastName = lastNameEdit.getText().toString().trim();

            if (firstName.length() > 0 && lastName.length() > 0) {
                user.setFirstName(firstName);
                user.setLastName(lastName);
                updateProfileTask = new UpdateProfileTask(this, this, null, user);
                addTaskForCallbackClearing(updateProfileTask);
                updateProfileTask.execute();
            } else {
                DialogHelper.showError(this, getString(R.string.please_enter_name));
            }


            // The save item is consumed whether or not the names passed the check.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void handleChangePasswordCallback(boolean pressedSuccess, String oldPass, String pass, String passConfirm) {

        if (pressedSuccess) {

            if (oldPass.length() < 6 || pass.length() < 6 || passConfirm.length() < 6) {
                DialogHelper.showError(this, getString(R.string.passwords_must_be_minimum_six_chars));
                return;
            }
            if (!pass.equals(passConfirm)) {
                DialogHelper.showError(this, getString(R.string.passwords_not_identical));
                return;
            }


            // The task takes the new password before the old one.
            changePasswordTask = new ChangePasswordTask(this, this, pass, oldPass);
            addTaskForCallbackClearing(changePasswordTask);
            changePasswordTask.execute();

        }
    }

    @Override
    public void handlePasswordChanged(String msg) {
        if (msg == null) {

            logoutTask = new LogoutTask(this, this);
            addTaskForCallbackClearing(logoutTask);
            logoutTask.execute();
        } else {
            DialogHelper.showError(this, msg);
        }
    }

    @Override
    public void handleLogout(String msg) {

        TrackingServicePresenter.getInstance().stopTracking(this);
        TokenCache.removeToken(this);
        DatabaseHelper.getInstance().deleteLoggedInUser();

        logoutDialog = new LogoutDialog();

        logoutDialog.build(this, getString(R.string.logout), getString(R.string.logged_out)).show();
        // When the dialog's callback fires, it reaches handleDialogCallback, which ends this
        // screen.
        logoutDialog.addLogoutDialogListener(this);

        if (msg != null) {
            DialogHelper.showError(this, msg);
        }


    }

    @Override
    public void handleDialogCallback(boolean dialogCallback) {
        Intent intent = new Intent();
        intent.putExtra("exit", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("refresh", true);
        // the result has to be set before the activity finishes to be delivered
        setResult(Activity.RESULT_OK, intent);

        super.onBackPressed();
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.equals(privateProfileCheckBox)) {
            User user = DatabaseHelper.getInstance().readLoggedInUser();
            user.setPrivateProfile(isChecked);
            updateProfileTask = new UpdateProfileTask(this, this, null, user);
            addTaskForCallbackClearing(updateProfileTask);
            updateProfileTask.execute();
            privateProfileCheckBox.setEnabled(false);
        }
    }
}
