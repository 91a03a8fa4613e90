package com.obvetor.application.view.common;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvetor.application.R;
import com.obvetor.application.entity.gallery.GalleryItem;

/**
 * One square thumbnail of UploadedFeedView. Videos show the play icon and a "Video" label, other
 * items their thumbnail; the spinner sits behind the image until the thumbnail covers it.
 */
public class PhotoView extends FrameLayout {
    ImageView photoIv;
    ProgressBar pb;
    TextView photoTv;

    public PhotoView(Context context) {
        super(context);
        inflate(getContext(), R.layout.view_photo, this);
        photoIv = findViewById(R.id.photo_iv);
        pb = findViewById(R.id.photo_pb);
        photoTv = findViewById(R.id.photo_tv);
    }

    /**
     * The view gets sizePx x sizePx layout params for a LinearLayout parent; with sizePx 0 (width
     * not known yet) it keeps the layout's own size. getMediaType must not be null.
     */
    public void fill(int sizePx, GalleryItem galleryItem) {
        if (sizePx > 0) {
            setLayoutParams(new LinearLayout.LayoutParams(sizePx, sizePx));
        }
        if (galleryItem.getMediaType().equals("video")) {
            pb.setVisibility(View.GONE);
            photoIv.setImageResource(R.drawable.ic_play_vid_def);
            photoTv.setVisibility(View.VISIBLE);
        } else {
            pb.setVisibility(View.VISIBLE);
            photoTv.setVisibility(View.GONE);
            galleryItem.showThumbnailImage(getContext(), photoIv);
        }
    }
}
