/*
 * Shows a row of gallery thumbnails plus an add-photo tile, and reports taps on either to an
 * AddFeedListener. Callers register a listener and then call fill, which turns each item that has
 * a media type into a PhotoView sized by contentWidth. contentWidth is set in onWindowFocusChanged
 * as a quarter of this view's width, so fill uses 0 until the first focus change. showLoadingState
 * stops add-photo taps from reaching the listener until showReadyToTakePhotoState turns them back
 * on.
 */
package com.obvetor.application.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvetor.application.R;
import com.obvetor.application.entity.gallery.GalleryItem;

import java.util.ArrayList;

public class UploadedFeedView<T extends GalleryItem> extends LinearLayout implements View.OnClickListener {

    ViewGroup feedCont;
    AddPhotoView addPhotoView;
    AddFeedListener listener;
    int contentWidth;
    /**
     * Divisor for the square tile size: a 400px-wide view gives tiles of 400 / 4 = 100px.
     */
    final int SEEN_COUNT = 4;
    ArrayList<T> galleryItems = new ArrayList<>();
    /**
     * Set to false while loading, so onClick ignores taps on the add-photo tile.
     */
    boolean isAddingPhotoAvailable = true;

    public interface AddFeedListener {

        void handleAddFeedClicked();

        <T extends GalleryItem> void handleGalleryClicked(ArrayList<T> galleryItems);
    }

    public UploadedFeedView(Context context, AttributeSet attributes) {
        super(context, attributes);
        inflate(context, R.layout.view_uploaded_feed, this);
        feedCont = findViewById(R.id.feed_cont);
        addPhotoView = findViewById(R.id.add_photo_view);
        addPhotoView.setOnClickListener(this);
    }

    public void addListener(AddFeedListener listener) {
        this.listener = listener;
    }

    public void disableUpload() {
        addPhotoView.setVisibility(GONE);
    }

    public void showLoadingState() {
        isAddingPhotoAvailable = false;
        addPhotoView.showLoadingState();
    }

    public void showReadyToTakePhotoState() {
        isAddingPhotoAvailable = true;
        addPhotoView.showReadyToTakePhotoState();
    }

    public int getFeedCount() {
        return feedCont.getChildCount();
    }

    /**
     * Replaces all thumbnails, while a null list is ignored and the old items and views stay. The
     * whole list is kept, including items that get no thumbnail, and handleGalleryClicked receives
     * it.
     */
    public void fill(ArrayList<T> galleryItems) {
        if (galleryItems != null) {
            this.galleryItems = galleryItems;
            feedCont.removeAllViews();
            for (int i = 0; i < galleryItems.size(); i++) {
                GalleryItem galleryItem = galleryItems.get(i);
                // Items whose media type is null or the literal text "null" get no thumbnail, so
                // getFeedCount can be lower than the list size.
                if (galleryItem.getMediaType() != null && !galleryItem.getMediaType().equals("null")) {
                    PhotoView photoView = new PhotoView(getContext());
                    photoView.fill(contentWidth, galleryItem);
                    photoView.setOnClickListener(this);
                    feedCont.addView(photoView);
                }
            }
        }
    }

    /**
     * Recomputes the tile size on each focus change and gives it to the add-photo tile as a
     * right-aligned square. PhotoViews already added keep the width they were filled with.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        contentWidth = getWidth() / SEEN_COUNT;
        LayoutParams layoutParams = new LinearLayout.LayoutParams(contentWidth, contentWidth);
        layoutParams.gravity = Gravity.RIGHT;
        addPhotoView.setLayoutParams(layoutParams);
    }

    /**
     * A tap on any thumbnail passes the full item list, not the tapped item. The add-photo tap
     * fires only when a listener is set and no load is in progress.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof PhotoView) {
            if (listener != null) {
                listener.handleGalleryClicked(galleryItems);
            }
        } else if (addPhotoView.equals(view)) {
            if (listener != null && isAddingPhotoAvailable) {
                listener.handleAddFeedClicked();
            }
        }
    }
}
