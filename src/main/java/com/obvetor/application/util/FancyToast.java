/*
 * Shows any text as a long toast whose content is the app's own inflated toast layout.
 */
package com.obvetor.application.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetor.application.R;

/**
 * A long toast in the app's own toast layout.
 */
public class FancyToast {

    /**
     * text must not be null, since toString() is called on it.
     */
    public void show(Context context, Object text) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        ((TextView) view.findViewById(R.id.text)).setText(text.toString());
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        // The custom view replaces the standard toast look, so the text appears only through
        // R.id.text.
        toast.setView(view);
        toast.show();
    }
}
