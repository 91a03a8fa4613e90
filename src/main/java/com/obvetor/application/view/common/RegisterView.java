/*
 * Keeps at most one listener. addUserActionListener replaces any earlier one, and
 * removeUserActionListener clears it, after which taps on the register button do nothing. Errors
 * flow back through TextInputLayout wrappers around the fields rather than through the EditTexts
 * themselves.
 */
package com.obvetor.application.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.obvetor.application.R;

/**
 * The register form: e-mail, password, first and last name and a register button. Validation is
 * left to the listener, which passes errors back through the pass...Error methods.
 */
public class RegisterView extends LinearLayout implements View.OnClickListener {
    TextInputLayout emailLayout, passLayout, firstNameLayout, lastNameLayout;
    EditText emailEdit, passEdit, firstNameEdit, lastNameEdit;
    View registerBtn;
    RegisterViewListener listener;

    public interface RegisterViewListener {
        void handleRegisterTry(String email, String pass, String firstName, String lastName);
    }

    public RegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_register, this);
        emailLayout = findViewById(R.id.registerEmailInputLayout);
        passLayout = findViewById(R.id.registerPassInputLayout);
        firstNameLayout = findViewById(R.id.registerFirstNameInputLayout);
        lastNameLayout = findViewById(R.id.registerLastNameInputLayout);
        emailEdit = findViewById(R.id.register_email_edit);
        passEdit = findViewById(R.id.register_pass_edit);
        firstNameEdit = findViewById(R.id.register_firstName_edit);
        lastNameEdit = findViewById(R.id.register_lastName_edit);
        registerBtn = findViewById(R.id.reg_in_btn);
        registerBtn.setOnClickListener(this);
    }

    /**
     * Prefills only the e-mail field, for example with an address typed on an earlier screen.
     */
    public void inputEmail(String email) {
        emailEdit.setText(email);
    }

    public void addUserActionListener(RegisterViewListener listener) {
        this.listener = listener;
    }

    public void removeUserActionListener() {
        listener = null;
    }

    /**
     * An empty message clears the field's error.
     */
    public void passEmailError(String error) {
        setError(emailLayout, error);
    }

    public void passPasswordError(String error) {
        setError(passLayout, error);
    }

    public void passFirstNameError(String error) {
        setError(firstNameLayout, error);
    }

    public void passLastNameError(String error) {
        setError(lastNameLayout, error);
    }

    /**
     * Mapping "" to null is what clears the error. A null argument would throw in equals, so
     * callers pass "" rather than null.
     */
    private void setError(TextInputLayout layout, String error) {
        layout.setError(error.equals("") ? null : error);
    }

    /**
     * The equals check ignores clicks from any other view. With no listener attached, the tap is
     * dropped.
     */
    @Override
    public void onClick(View v) {
        // E-mail and names are trimmed; the password is passed as typed.
        if (v.equals(registerBtn) && listener != null) {
            // The fields are read at tap time, so the listener gets whatever they hold at that
            // moment.
            listener.handleRegisterTry(emailEdit.getText().toString().trim(), passEdit.getText().toString(),
                    firstNameEdit.getText().toString().trim(), lastNameEdit.getText().toString().trim());
        }
    }
}
