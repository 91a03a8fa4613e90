/*
 * Lets the logged-in user build a list of email addresses and share a race track with them. Each
 * address is checked, shown as a MemberEmailView row and looked up by a background GetCrewByEmail
 * task that fills in the row when a match is found. emailAddresses is the list that drives the
 * save button's label, visibility and enabled state. Save sends the whole list, together with the
 * regatta and race from the launching intent, through ShareTrackWithCrewsTask; on success it
 * returns the server's crew list as "crew_list" and finishes.
 */
package com.obvetor.application.activity_fragments.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.base.BaseActivity;
import com.obvetor.application.database.DatabaseHelper;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.User;
import com.obvetor.application.entity.member.Crew;
import com.obvetor.application.network.apicall.GetCrewByEmail;
import com.obvetor.application.network.apicall.ShareTrackWithCrewsTask;
import com.obvetor.application.network.newapilib.lib.DialogHelper;
import com.obvetor.application.view.common.MemberEmailView;

import java.util.ArrayList;

public class ShareTrackActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, MemberEmailView.MemberDeletedListener, ShareTrackWithCrewsTask.ShareTrackWithCrewsListener {

    ShareTrackWithCrewsTask shareTrackWithCrewsTask;
    Race race;
    Regatta regatta;

    EditText shareEmailEdit;
    ImageButton plusShareBtn;
    Button saveShareListBtn;
    ProgressBar loadingBar;
    ViewGroup sharesCont;
    User user;
    Toolbar toolbar;

    /**
     * Unique addresses in the order they were added. Rows and entries are added together in
     * inviteLogic and removed together when a row is deleted, so the two stay in step.
     */
    ArrayList<String> emailAddresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_track);

        user = DatabaseHelper.getInstance().readLoggedInUser();
        Log.i("user__", user.toString());

        // getSerializableExtra returns null for a missing extra; either value is passed to the
        // share task unchanged.
        regatta = (Regatta) getIntent().getSerializableExtra("regatta");
        race = (Race) getIntent().getSerializableExtra("race");

        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        loadingBar.setVisibility(View.INVISIBLE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        sharesCont = (ViewGroup) findViewById(R.id.shares_cont);
        plusShareBtn = (ImageButton) findViewById(R.id.plus_share_btn);
        plusShareBtn.setOnClickListener(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.invite_crew));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        shareEmailEdit = (EditText) findViewById(R.id.share_email_add_edit);
        shareEmailEdit.setOnKeyListener(this);
        saveShareListBtn = (Button) findViewById(R.id.save_share_list_btn);
        saveShareListBtn.setOnClickListener(this);
        // With an empty list the save button starts invisible and disabled.
        refreshShareBtnState();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(saveShareListBtn)) {
            // Disabled so the request cannot be sent twice; only the error path re-enables it,
            // through refreshShareBtnState.
            saveShareListBtn.setEnabled(false);
            loadingBar.setVisibility(View.VISIBLE);
            shareTrackWithCrewsTask = new ShareTrackWithCrewsTask(this, this, emailAddresses, regatta, race);
            addTaskForCallbackClearing(shareTrackWithCrewsTask);
            shareTrackWithCrewsTask.execute();
        } else if (v.equals(plusShareBtn)) {
            // An empty field opens the keyboard instead of reporting an invalid address. The Enter
            // key calls inviteLogic directly and skips this check.
            if (shareEmailEdit.getText().toString().equals("")) {
                showKeyboard();
            } else {
                inviteLogic();
            }
        }
    }

    /**
     * Checks in order that the address is well formed, that it is not the user's own (an exact,
     * case-sensitive match), and that it is not already listed. Each failure shows its own error.
     * Returns true only when the address was added; the callers ignore the result.
     */
    private boolean inviteLogic() {
        boolean ret = false;
        String email = shareEmailEdit.getText().toString();
        if (isValidEmail(email)) {
            if (!user.getEmail().equals(email)) {
                if (!emailAddresses.contains(email)) {
                    Crew friend = new Crew();
                    friend.setEmail(email);
                    final MemberEmailView memberEmailView = new MemberEmailView(this, friend, this);
                    sharesCont.addView(memberEmailView);
                    shareEmailEdit.setText("");
                    hideKeyboard();
                    emailAddresses.add(email);
                    // The lookup is asynchronous, so the row shows just the address until a match
                    // fills it; on error the row stays as it is.
                    GetCrewByEmail getCrewByEmail = new GetCrewByEmail(this, new GetCrewByEmail.GetCrewByEmailListener() {
                        @Override
                        public void handleGetCrewByEmail(String error, Crew crew) {
                            if (error == null) {
                                memberEmailView.fillWithMember(crew);
                            }
                        }
                    }
                            , email);
                    addTaskForCallbackClearing(getCrewByEmail);
                    getCrewByEmail.execute();
                    ret = true;
                    if (emailAddresses.size() > 0) {
                        saveShareListBtn.setText(getString(R.string.invite) + " " + emailAddresses.size() + " " + getString(R.string.opponents));
                    } else {
                        saveShareListBtn.setText(getString(R.string.done));
                    }
                    refreshShareBtnState();
                } else {
                    DialogHelper.showError(this, getString(R.string.you_have_already_invited_that_person));
                }

            } else {
                DialogHelper.showError(this, getString(R.string.you_cannot_invite_yourself));
            }
        } else {
            DialogHelper.showError(this, getString(R.string.please_enter_a_valid_email_address));
        }
        return ret;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Reacts only to the key-down half of Enter so one press adds once, and returns false so
        // the field still receives the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_ENTER) {
            inviteLogic();
        }
        return false;
    }

    /**
     * Sets the button from the list size: 1 gives "share_with 1 person", 3 gives "share_with 3
     * people", and 0 hides and disables it.
     */
    private void refreshShareBtnState() {
        if (emailAddresses.size() > 0) {
            saveShareListBtn.setVisibility(View.VISIBLE);
            if (emailAddresses.size() == 1) {
                saveShareListBtn.setText(getString(R.string.share_with) + " " + emailAddresses.size() + " " + getString(R.string.person));
            } else {
                saveShareListBtn.setText(getString(R.string.share_with) + " " + emailAddresses.size() + " " + getString(R.string.people));
            }

            saveShareListBtn.setEnabled(true);
        } else {
            saveShareListBtn.setVisibility(View.INVISIBLE);
            saveShareListBtn.setText(getString(R.string.share));
            saveShareListBtn.setEnabled(false);
        }
    }

    @Override
    public void handleMemberDeletedFromMemberEmailView(MemberEmailView memberEmailView) {
        // Removes the entry by address; since duplicates are refused on entry, this removes the
        // only match.
        String email = memberEmailView.getMember().getEmail();
        emailAddresses.remove(email);
        sharesCont.removeView(memberEmailView);
        refreshShareBtnState();
    }

    /**
     * Null is rejected; otherwise Android's email pattern must match the whole input.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard for the email field's window, forcing it open.
        imm.toggleSoftInputFromWindow(shareEmailEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(shareEmailEdit.getApplicationWindowToken(), 0);
    }

    @Override
    public void handleTrackShared(String error, ArrayList<Crew> shares) {
        // On success the crew list returned by the server goes back to the caller. On error the
        // button is re-enabled from the current list and the error is shown.
        loadingBar.setVisibility(View.INVISIBLE);
        if (error == null) {

            Intent intent = new Intent();
            intent.putExtra("crew_list", shares);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            refreshShareBtnState();
            DialogHelper.showError(this, error);
        }
    }
}
