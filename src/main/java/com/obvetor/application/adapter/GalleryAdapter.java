/*
 * Backs a gallery view with GalleryItems. Videos show a fixed play icon, while other items load
 * their thumbnail through GalleryItem itself. A selection marker follows each item's isSelected
 * flag. Row views are reused through a holder stored in the view's tag, which caches the two image
 * views.
 */
package com.obvetor.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obvetor.application.R;
import com.obvetor.application.entity.gallery.GalleryItem;
import com.obvetor.application.view.listitems.CommentViewItem;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater layoutInflater;
    List<GalleryItem> galleryItemList = new ArrayList<>();

    public GalleryAdapter(Context ctx, List<GalleryItem> galleryItemList) {
        this.ctx = ctx;
        this.galleryItemList = galleryItemList;
        layoutInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return galleryItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        GalleryItem galleryItem = galleryItemList.get(position);
        // Only a freshly created CommentViewItem gets a holder. A recycled view already carries
        // one in its tag, which is read below for both cases.
        if (itemView == null) {
            itemView = new CommentViewItem(ctx);
            ViewHolder holder = new GalleryAdapter.ViewHolder();
            holder.galleryImageView = (ImageView) itemView.findViewById(R.id.gallery_item_iv);
            holder.selectedIv = (ImageView) itemView.findViewById(R.id.gallery_item_selected_iv);
            itemView.setTag(holder);
        }

        ViewHolder holder = (GalleryAdapter.ViewHolder) itemView.getTag();
        // Only the exact, case-sensitive "video" gets the play icon; any other type is treated as
        // an image. A null media type throws here.
        if (galleryItem.getMediaType().equals("video")) {
            holder.galleryImageView.setImageResource(R.drawable.ic_play_vid_def);
        } else {
            galleryItem.showThumbnailImage(ctx, holder.galleryImageView);

        }

        // Both states are set explicitly, so a reused view does not keep the previous item's
        // marker.
        if (galleryItem.isSelected()) {
            holder.selectedIv.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIv.setVisibility(View.GONE);
        }

        return itemView;
    }

    private class ViewHolder {
        ImageView galleryImageView;
        ImageView selectedIv;
    }
}
