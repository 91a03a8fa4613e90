/*
 * Inflates a layout with a spinner, an error image and two texts, and lets a screen switch each
 * part on or off on its own. Nothing resets the parts when show is called again. A caller going
 * from an error back to loading must call hideErrorIv and showLoading itself. Text colours also
 * stay until another setTextColorTo call.
 */
package com.obvetor.application.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvetor.application.R;

/**
 * Loading / error placeholder: a spinner, an optional error icon, a main text and a description.
 * show and hide switch the whole view between VISIBLE and GONE; the other methods change one part.
 */
public class LoadingView extends LinearLayout {
    ProgressBar pb;
    ImageView errorIv;
    TextView loadingTv, descTv;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // inflate adds view_loading as children of this LinearLayout, so the findViewById calls
        // below search that tree and must run after it.
        inflate(getContext(), R.layout.view_loading, this);
        pb = findViewById(R.id.loading_pb);
        errorIv = findViewById(R.id.error_iv);
        loadingTv = findViewById(R.id.loading_tv);
        descTv = findViewById(R.id.loading_desc_tv);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showLoading() {
        pb.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        pb.setVisibility(GONE);
    }

    public void showDescText() {
        descTv.setVisibility(VISIBLE);
    }

    public void hideDescText() {
        descTv.setVisibility(GONE);
    }

    public void setText(String text) {
        loadingTv.setText(text);
    }

    public void setDescText(String text) {
        descTv.setText(text);
    }

    public void setTextColorToDefault() {
        setTextColor(ContextCompat.getColor(getContext(), R.color.gray_darker));
    }

    public void setTextColorToWhite() {
        setTextColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    public void setTextColorToRed() {
        setTextColor(ContextCompat.getColor(getContext(), R.color.red));
    }

    /**
     * Both texts always share one colour; neither the spinner nor the error image is tinted.
     */
    private void setTextColor(int color) {
        loadingTv.setTextColor(color);
        descTv.setTextColor(color);
    }

    /**
     * Both error icons use the same ImageView, so showing one replaces the other.
     */
    public void showNoNetIv() {
        errorIv.setImageResource(R.drawable.ic_cloud_off_grey_24dp);
        errorIv.setVisibility(VISIBLE);
    }

    public void showGenericErrorIv() {
        errorIv.setImageResource(R.drawable.ic_warning_black_24dp);
        errorIv.setVisibility(VISIBLE);
    }

    public void hideErrorIv() {
        errorIv.setVisibility(GONE);
    }

    /**
     * For small spaces: smaller texts and a 24 dp spinner. There is no way back to the full size.
     */
    public void minify() {
        loadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        descTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // applyDimension turns 24 dp into pixels for the screen density, e.g. 72 px at density
        // 3.0; the cast drops any fraction.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        // The spinner's existing params object is changed and set back, which requests a new
        // layout and keeps its other layout attributes.
        ViewGroup.LayoutParams lp = pb.getLayoutParams();
        lp.width = size;
        lp.height = size;
        pb.setLayoutParams(lp);
    }
}
