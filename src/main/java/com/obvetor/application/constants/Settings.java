/*
 * Groups app-wide constants in nested classes: analytics event labels, tracking parameters, the
 * self-tracking participant cap and content page keys. It also holds a rating-dialog delay and a
 * permission key. The delay, 1000*60*60*24*7 = 604,800,000 ms, is computed in int arithmetic and
 * fits under the int limit before it widens to long.
 */
package com.obvetor.application.constants;

public class Settings {


    // RateDialog Delay Time
    public static final long RATE_DIALOG_DELAY = 1000*60*60*24*7; // 7 DAYS
    public static final String SOCIAL_PERM_KEY = "social_permission_agree";

    // Event Name List
    public class UserEventNames {
        /**
         * Most labels follow an area, dash, action pattern, as in the self-tracking and rating
         * groups below.
         */
        public static final String APP_STARTED = "App Started";

        public static final String REGATTA_SHARED = "Share - Regatta shared.";
        public static final String TRACKING_STARTED_TRACKING = "Tracking - Tracking started";
        public static final String MAP_SHARED = "Share - Map snapshot shared.";
        public static final String SELF_TRACKING_INVITATION = "Self Tracking - Invitation.";
        public static final String SELF_TRACKING_CREATION = "Self Tracking - Creation.";
        public static final String SELF_TRACKING_ON_ITEM_CLICK = "Self Tracking - Start Tracking by OnItemClick listener.";
        public static final String SELF_TRACKING_EDIT_RACE = "Self Tracking - Edit self tracking.";
        public static final String SELF_TRACKING_DELETE_RACE = "Self Tracking - Delete self tracking.";
        public static final String ANALYTICS_REGATTA_VIEWED = "Analytics - Regatta viewed.";
        public static final String ANALYTICS_TRACKED_ROUTE_VIEWED = "Analytics - Tracked route viewed.";
        public static final String MESSAGE_VISIT = "Messages - Messages screen visited";


        public static final String RATING_LATER_CLICKED = "Rating - Later clicked.";
        public static final String RATING_NO_THANKS_CLICKED = "Rating - No Thanks clicked.";
        public static final String RATING_PLAY_STORE_LINK_OPENED = "Rating - Play store link opened for rating.";
    }

    /**
     * These nested classes are non-static inner classes, yet their constants are compile-time
     * static finals, readable as Settings.TrackingSettings.X without an instance. The 5000 ms
     * default interval means one location update every 5 seconds.
     */
    public class TrackingSettings {
        /**
         * Defines default interval time for getting location updates in mills
         */
        public static final long TRACKING_UPDATE_INTERVAL = 5000;
        public static final int MIN_DURATION = 60;
        public static final int MAX_LOCATION_CHUNK_LIMIT = 1000;
    }


    // Regatta Settings
    // The maximum number of participants
    public class SelfTracking {
        public static final int MAX_PARTICIPANTS = 500;
    }

    public class CMSConstants {
        /**
         * SLUG holds the field name "slug"; the remaining constants are hyphenated page
         * identifiers.
         */
        public static final String SLUG = "slug";
        public static final String FAQ = "faq";
        public static final String ABOUT = "about-us";
        public static final String PRIVACY_POLICY = "privacy-policy";
        public static final String TERMS_AND_CONDITIONS = "terms-and-conditions";
    }
}
