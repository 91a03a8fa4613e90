package com.obvetor.application.entity.gallery;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

/**
 * Feed item of a race: an uploaded photo or video, a text, or a waypoint pass, optionally with a
 * position.
 */
public class Comment extends GalleryItem {
    String id;
    /**
     * For example "waypoint-pass".
     */
    String eventType;
    String text;
    String mediaUrl;
    /**
     * Seconds.
     */
    long timestamp;
    double lat, lng;
    boolean hasPosition;

    /**
     * Every key is optional. The position counts only when both lat and lng are numbers.
     */
    public Comment(JSONObject jsonObject) {
        id = jsonObject.optString("id");
        eventType = jsonObject.optString("event_type");
        mediaType = jsonObject.optString("media_type");
        thumbnailUrl = jsonObject.optString("thumbnail_path");
        mediaUrl = jsonObject.optString("media_path");
        text = jsonObject.optString("text");
        timestamp = jsonObject.optLong("timestamp");
        lat = jsonObject.optDouble("lat");
        lng = jsonObject.optDouble("lng");
        hasPosition = !Double.isNaN(lat) && !Double.isNaN(lng);
    }

    /**
     * Null when the comment has no position.
     */
    public LatLng getLatLng() {
        return hasPosition ? new LatLng(lat, lng) : null;
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getEventType() {
        return eventType;
    }

    public String getText() {
        return text;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String toLilString() {
        return "Comment{id='" + id + "', eventType='" + eventType + "', mediaType='" + mediaType + "'}";
    }
}
