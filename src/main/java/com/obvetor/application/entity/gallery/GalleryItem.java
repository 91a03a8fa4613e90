package com.obvetor.application.entity.gallery;

import android.content.Context;
import android.widget.ImageView;

import com.obvetor.application.util.ImageFetcher;

import java.io.Serializable;

/**
 * Photo or video shown in the gallery strip.
 */
public abstract class GalleryItem implements Serializable {
    /**
     * "image", "video" or "youtube_video"; "" when missing and "null" for a JSON null.
     */
    String mediaType;
    String thumbnailUrl;
    boolean selected;

    public String getMediaType() {
        return mediaType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void showThumbnailImage(Context ctx, ImageView imageView) {
        ImageFetcher.fetch(ctx, thumbnailUrl, imageView);
    }
}
