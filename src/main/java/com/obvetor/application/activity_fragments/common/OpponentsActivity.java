/*
 * Collects opponent email addresses for a new regatta and returns the created Regatta to the
 * caller. Each accepted address gets a MemberEmailView row, is kept in emailAddresses and starts a
 * GetParticipantByEmail lookup that fills the row on success; deleting a row takes its address
 * back out. The done button opens a yes/no dialog: yes passes the list to WaypointBuildingActivity
 * under request 101, and no runs CreateSelfTrackingTask with the last known location. Both routes
 * end by putting the Regatta under "regatta" with RESULT_OK and finishing.
 */
package com.obvetor.application.activity_fragments.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.entity.member.Participant;
import com.obvetor.application.network.apicall.CreateSelfTrackingTask;
import com.obvetor.application.network.apicall.GetParticipantByEmail;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.util.MyLogger;
import com.obvetor.application.view.common.MemberEmailView;

import java.util.ArrayList;

public class OpponentsActivity extends BaseActivity implements View.OnClickListener, CreateSelfTrackingTask.CreatePrivateRegattaListenerNew, DialogInterface.OnClickListener, View.OnKeyListener, MemberEmailView.MemberDeletedListener {

    /**
     * Logged-in user read in onCreate. Its email blocks self-invites, and its full name is sent
     * when the regatta is created without waypoints.
     */
    User user;

    Toolbar toolbar;
    ProgressBar loadingBar;

    EditText participantsEmailEdit;
    ViewGroup participantsCont;
    ImageButton plusParticipantsBtn;
    Button doneOpponentsBtn;
    /**
     * Accepted addresses in the order they were added, with no duplicates and at most 500, as
     * enforced by inviteLogic. It matches the rows in participantsCont and is what both
     * regatta-creation routes receive.
     */
    ArrayList<String> emailAddresses = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_opponents);

        user = DatabaseHelper.getInstance().readLoggedInUser();

        loadingBar = findViewById(R.id.loadingBar);
        loadingBar.setVisibility(View.INVISIBLE);

        toolbar = (Toolbar)findViewById(R.id.toolbar);

        participantsCont = (ViewGroup)findViewById(R.id.participants_cont);

        plusParticipantsBtn = (ImageButton) findViewById(R.id.plus_participant_btn);
        plusParticipantsBtn.setOnClickListener(this);

        setSupportActionBar(toolbar); // sets Toolbar to act as the ActionBar for this Activity window.
        // show the Up button on the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.opponents));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        participantsEmailEdit = (EditText)findViewById(R.id.participant_email_add_edit);
        participantsEmailEdit.setOnKeyListener(this);
        doneOpponentsBtn = (Button) findViewById(R.id.done_opponents_btn);
        doneOpponentsBtn.setOnClickListener(this);

    }

    /**
     * Assigned only when the user declines the course dialog and a location is available.
     */
    CreateSelfTrackingTask task;


    @Override
    public void onClick(View view) {

        if (view.equals(doneOpponentsBtn)) {

            // The dialog cannot be cancelled, so the user must choose yes or no. Both buttons go
            // to onClick(DialogInterface, int), which compares the dialog with waypointsDialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.course));
            builder.setMessage(getString(R.string.do_you_want_to_create_a_course))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), this)
                    .setNegativeButton(getString(R.string.no), this);


            waypointsDialog = builder.create();
            waypointsDialog.show();

        }
        else if(view.equals(plusParticipantsBtn))
        {

            // An empty field opens the keyboard instead of running validation, so tapping plus on
            // a blank field shows no invalid-address error.
            if(participantsEmailEdit.getText().toString().equals("")) {

                showKeyboard();

            }else
            {
                inviteLogic();
            }

        }
    }

    /**
     * Kept so the dialog click handler can recognise this dialog's buttons.
     */
    AlertDialog waypointsDialog;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (dialog.equals(waypointsDialog)) {

            if (which == AlertDialog.BUTTON_POSITIVE) {

                //Navigate to waypoints activity

                Intent intent = new Intent(OpponentsActivity.this, WaypointBuildingActivity.class);
                intent.putStringArrayListExtra("participants", emailAddresses);
                startActivityForResult(intent, 101);

            } else if (which == AlertDialog.BUTTON_NEGATIVE) {

                //Skip waypoints building

                Location place = MainActivity.self.getLastLocation();

                // Without a location no regatta is created; only an error is shown, and the done
                // button stays enabled for another try.
                if (place != null) {

                    // Disabling the button and showing progress stops a second tap from starting
                    // another task. handleCreatePrivateRegatta re-enables the button only on
                    // failure, because success finishes the activity.
                    doneOpponentsBtn.setEnabled(false);
                    loadingBar.setVisibility(View.VISIBLE);

                    task = new CreateSelfTrackingTask(this,
                            this, place, user.getFullName(), emailAddresses,
                            new ArrayList<>());
                    addTaskForCallbackClearing(task);
                    task.execute();

                } else {
                    DialogHelper.showError(this, getString(R.string.location_not_found));
                }
            }

        }

    }

    /**
     * Callback from CreateSelfTrackingTask, where a null error means success.
     */
    @Override
    public void handleCreatePrivateRegatta(String error, Regatta regatta) {

        loadingBar.setVisibility(View.INVISIBLE);

        if (error == null) {
            Intent intent = new Intent();
            intent.putExtra("regatta", regatta);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            doneOpponentsBtn.setEnabled(true);
            DialogHelper.showError(this, error);
        }

    }


    /**
     * Validates the typed text and adds it when accepted. The checks run in order: email format,
     * not the user's own email, not already listed, and fewer than 500 already listed. The first
     * failed check shows its error and the method returns false. For example, the 500th address is
     * accepted at size 499, and the next valid one gets the maximum-participants message.
     */
    private boolean inviteLogic()
    {

        String email = participantsEmailEdit.getText().toString();

        if (isValidEmail(email)) {

            if (!user.getEmail().equals(email)) {

                if (!emailAddresses.contains(email)) {

                    if (emailAddresses.size() < 500) {

                        Participant participant = new Participant();
                        participant.setEmail(email);

                        // The row is added at once with only the email. The lookup below fills it
                        // with the participant's details later, and a failed lookup leaves the row
                        // unchanged.
                        final MemberEmailView memberEmailView = new MemberEmailView(this, participant, this);
                        participantsCont.addView(memberEmailView);
                        participantsEmailEdit.setText("");
                        hideKeyboard();

                        emailAddresses.add(email);

                        GetParticipantByEmail getParticipant = new GetParticipantByEmail(this, new GetParticipantByEmail.GetParticipantByEmailListener() {
                            @Override
                            public void handleGetParticpantByEmail(String error, Participant participant) {

                                if (error == null){

                                   memberEmailView.fillWithMember(participant);

                                }

                            }
                        }, email);

                        addTaskForCallbackClearing(getParticipant);
                        getParticipant.execute();


                        if (emailAddresses.size() > 0) {
                            doneOpponentsBtn.setText(getString(R.string.invite) + " " + emailAddresses.size() + " " + getString(R.string.opponents));
                        } else {
                            doneOpponentsBtn.setText(getString(R.string.done));
                        }
                        // refreshOpponentsBtnState sets the final label; with at least one address
                        // it shows invite, the count and opponents.
                        refreshOpponentsBtnState();

                        return true;
                    } else {
                        DialogHelper.showError(this, getString(R.string.the_maximum_number_of_participants) + " " + 500);
                    }


                } else {
                    DialogHelper.showError(this, getString(R.string.you_have_already_invited_that_person));
                }

            } else {
                DialogHelper.showError(this, getString(R.string.you_cannot_invite_yourself));
            }

        } else {

            DialogHelper.showError(this, getString(R.string.please_enter_a_valid_email_address));
        }


        return false;
    }




    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Enter on key-down submits the typed address, and returning false lets the EditText
        // handle the key as usual. Key-up events are ignored, so one press adds at most once.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER))
        {
            inviteLogic();
        }

        return false;
    }


    /**
     * Labels the done button by list size: one or more addresses show the invite count, and none
     * shows skip, which is what appears after the last row is deleted.
     */
    private void refreshOpponentsBtnState()
    {
        if (emailAddresses.size() > 0) {
            doneOpponentsBtn.setText(getString(R.string.invite) + " " + emailAddresses.size() + " " + getString(R.string.opponents));
        } else {
            doneOpponentsBtn.setText(getString(R.string.skip));
        }

    }


    @Override
    public void handleMemberDeletedFromMemberEmailView(MemberEmailView memberEmailView) {

        // Removes the address by value. Since inviteLogic never adds duplicates, this drops the
        // single matching entry before the label is refreshed.
        String emailToRemove = memberEmailView.getMember().getEmail();
        emailAddresses.remove(emailToRemove);
        participantsCont.removeView(memberEmailView);
        refreshOpponentsBtnState();

    }

    public static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    /**
     * Forces the soft keyboard on for the email field's window; called when plus is tapped on an
     * empty field.
     */
    public void showKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(participantsEmailEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

    }


    /**
     * Hides the keyboard after an address is accepted.
     */
    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(participantsEmailEdit.getApplicationWindowToken(), 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLogger.print("onActivity: ", "Opponents: requestCode: " + requestCode + ", result: " + resultCode);

        // Only RESULT_OK for request 101 is passed on. Its Regatta is copied into a new result
        // under the same key and this activity finishes, so the caller gets the regatta the same
        // way from either route. Any other result leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 101) {
                Regatta regatta = (Regatta) data.getSerializableExtra("regatta");
                Intent intent = new Intent();
                intent.putExtra("regatta", regatta);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        }

    }
}
