package com.obvetor.application.util;

import android.content.Context;
import android.widget.ImageView;

import com.obvetor.application.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads pictures from URLs into image views with Picasso. A null or empty URL shows the
 * placeholder (or leaves the view as it is when there is none).
 */
public class ImageFetcher {

    private static RequestCreator load(Context ctx, String url) {
        return Picasso.with(ctx).load(url == null || url.trim().isEmpty() ? null : url);
    }

    /**
     * Regatta logos, and other pictures whose callers handle a missing URL themselves.
     */
    public static void fetch(Context ctx, String url, ImageView imageView) {
        load(ctx, url).placeholder(R.drawable.dummy_regatta_avatar).into(imageView);
    }

    public static void fetchCrewProfile(Context ctx, String url, ImageView imageView) {
        load(ctx, url).placeholder(R.drawable.user_avatar_gray).into(imageView);
    }

    /**
     * Skips the memory and disk caches, for pictures that change under the same URL.
     */
    public static void fetchWithoutCache(Context ctx, String url, ImageView imageView) {
        load(ctx, url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.drawable.dummy_regatta_avatar).into(imageView);
    }

    /**
     * The view keeps its current picture until the new one arrives.
     */
    public static void fetchWithoutPlaceholder(Context ctx, String url, ImageView imageView) {
        load(ctx, url).noPlaceholder().into(imageView);
    }

    public static void loadProfilePic(Context ctx, String url, ImageView imageView) {
        load(ctx, url).placeholder(R.drawable.user_avatar_default).error(R.drawable.user_avatar_default).into(imageView);
    }
}
