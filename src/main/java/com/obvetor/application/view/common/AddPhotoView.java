/*
 * Inflates its own layout and flips between two looks. While a photo uploads, the icon is hidden
 * and a spinner shows with an "uploading" label. When ready, the icon returns, the spinner hides
 * and the label reads "add photo".
 */
package com.obvetor.application.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvetor.application.R;

/**
 * The "add photo" tile of UploadedFeedView. It only switches its look; the owner decides whether
 * taps count.
 */
public class AddPhotoView extends FrameLayout {
    /**
     * Looked up once in the constructor, so the state methods only toggle visibility and text.
     */
    ImageView iconIv;
    ProgressBar pb;
    TextView labelTv;

    /**
     * The AttributeSet constructor lets the view be declared in XML. Until a state method runs,
     * the layout's own defaults are shown.
     */
    public AddPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_add_photo_view, this);
        iconIv = findViewById(R.id.imageView);
        pb = findViewById(R.id.progressBar2);
        labelTv = findViewById(R.id.textView);
    }

    public void showLoadingState() {
        iconIv.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        // The label is read from resources on every switch.
        labelTv.setText(getContext().getString(R.string.uploading));
    }

    public void showReadyToTakePhotoState() {
        iconIv.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
        labelTv.setText(getContext().getString(R.string.add_photo));
    }
}
