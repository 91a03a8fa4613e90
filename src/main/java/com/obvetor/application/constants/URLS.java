/*
 * Builds every API endpoint string from four mutable static host roots: base, content, tracking
 * and upload. Each endpoint method concatenates its path on every call and caches nothing, so
 * reassigning a host field redirects every endpoint built afterwards. Most endpoints sit under the
 * base host's api/ root. Profile updates and feed uploads use the upload host, location saving
 * uses the tracking host, and the microsite builders use the content host.
 */
package com.obvetor.application.constants;

/**
 * Class containing all endpoint URLs for the API client
 */
public class URLS {
    /**
     * Host roots end with a slash, which every builder relies on when appending path segments that
     * have none.
     */
    public static String baseUrl = "https://api.regatta-service.example/";
    public static String contentUrl = "https://regatta-service.example/";
    public static String trackingUrl = "https://tracking.regatta-service.example/";
    public static String uploadUrl = "https://upload.regatta-service.example/";

    /**
     * Thin accessors for the three API hosts; the api/ root builders below go through them rather
     * than the fields.
     */
    public static String getObvetorUrl() {
        return baseUrl;
    }

    public static String getObvetorUrlforTracking() {
        return trackingUrl;
    }

    public static String getObvetorUrlForUpload() {
        return uploadUrl;
    }

    /**
     * For regatta id 12 this gives the content host plus microsite/12/tracking. Ids are appended
     * as they are, with no encoding.
     */
    public static String getMicrositeUrl(String regattaId) {
        return contentUrl + "microsite/" + regattaId + "/tracking";
    }

    /**
     * Same path with the race id added as a race_id query parameter, so regatta 12 and race 3 end
     * in microsite/12/tracking?race_id=3.
     */
    public static String getMicrositeUrl(String regattaId, String raceId) {
        return contentUrl + "microsite/" + regattaId + "/tracking?race_id=" + raceId;
    }

    /**
     * Uses the base host, not contentUrl, and adds content/ instead of the api/ root.
     */
    public static String CONTENT_URL() {
        return getObvetorUrl() + "content/";
    }

    /**
     * These are the api/ roots for the upload, base and tracking hosts; endpoint paths are
     * appended to them.
     */
    public static String getJsonUrlForUpload() {
        return getObvetorUrlForUpload() + "api/";
    }

    public static String getJsonUrl() {
        return getObvetorUrl() + "api/";
    }

    public static String getJsonUrlForTracking() {
        return getObvetorUrlforTracking() + "api/";
    }


    /**
     * Sent to the upload host, like UPLOAD_FEED_URL, while feed removal uses the base host.
     */
    public static String UPDATE_PROFILE_URL() {
        return getJsonUrlForUpload()+ "account/update-profile";
    }

    public static String DELETE_FEED_URL() {
        return getJsonUrl() + "account/remove-feed-item";
    }

    public static String UPLOAD_FEED_URL() {
        return getJsonUrlForUpload()+ "account/upload-feed-item";
    }

    public static String LOGIN_URL() {
        return getJsonUrl() + "account/login";
    }
    public static String REFRESH_TOKEN_URL() {
        return getJsonUrl() + "account/refresh";
    }

    public static String ACC_CONNECT_WITH_FACEBOOK(){
        return getJsonUrl() + "account/connect/facebook";
    }

    public static String ACC_DISCONNECT_WITH_FACEBOOK(){
        return getJsonUrl() + "account/disconnect/facebook";
    }

    public static String FACEBOOK_LOGIN_URL() {
        return getJsonUrl() + "account/login/facebook";
    }

    public static String REGISTER_URL() {
        return getJsonUrl() + "account/register";
    }

    public static String LOGOUT_URL() {
        return getJsonUrl() + "account/logout";
    }

    public static String NEARBY_REGATTAS_URL() {
        return getJsonUrl() + "regatta/get-nearby";
    }

    public static String GET_PARTICIPANT_BY_EMAIL() {
        return getJsonUrl() + "regatta/self-tracking/get-participant-by-email";
    }

    public static String GET_CREW_BY_EMAIL() {
        return getJsonUrl() + "analytics/get-crewmate-by-email";
    }

    public static String GET_REGATTA_DETAILS() {
        return getJsonUrl() + "regatta/get-details";
    }

    public static String GET_REGATTAS_ALL_URL() {
        return getJsonUrl() + "regatta/all";
    }

    public static String GET_PROFILE_URL() {
        return getJsonUrl() + "account/profile";
    }

    public static String GET_RESULTS_URL() {
        return getJsonUrl() + "results/get-scoreboard";
    }

    public static String JOIN_REGATTA_URL() {
        return getJsonUrl() + "regatta/racer-join";
    }

    public static String STOP_TRACKING_URL() {
        return getJsonUrl() + "regatta/stop-tracking";
    }

    public static String CREATE_NEW_RACE_URL() {
        return getJsonUrl() + "regatta/self-tracking/create-new-race";
    }

    public static String STOP_RACE_FOR_SELF_TRACKING_URL() {
        return getJsonUrl() + "regatta/self-tracking/stop";
    }


    public static String DELETE_ACC_URL() {
        return getJsonUrl() + "account/delete";
    }


    public static String CHANGE_PASS_URL() {
        return getJsonUrl() + "account/password-change";
    }


    public static String REMOVE_SHARE_URL() {
        return getJsonUrl() + "analytics/share/remove";
    }

    public static String GCM_UPDATE_URL() {
        return getJsonUrl() + "account/update-device-token";
    }


    /**
     * Two message path families exist side by side. GET_MESSAGES_URL and SET_MESSAGE_TO_SEEN_URL
     * use arim/ paths, while the main message list and the _2 seen call use messages paths.
     */
    public static String GET_MESSAGES_URL() {
        return getJsonUrl() + "arim/get-list";
    }

    public static String GET_MAIN_MESSAGES_URL() {
        return getJsonUrl() + "messages";
    }

    public static String GET_COMMENTS_FEED_URL() {
        return getJsonUrl() + "tracking/get-comments";
    }

    public static String SET_UPDATE_SELF_TRACKING_URL() {
        return getJsonUrl() + "regatta/self-tracking/update";
    }

    public static String SET_MESSAGE_TO_SEEN_URL_2() {
        return getJsonUrl() + "messages/set-to-seen";
    }

    public static String SET_MESSAGE_TO_SEEN_URL() {
        return getJsonUrl() + "arim/set-to-seen";
    }


    /**
     * The only endpoint built on the tracking host's api/ root.
     */
    public static String SEND_LOCATION_URL() {
        return getJsonUrlForTracking() + "tracking/save-locations";
    }

    public static String EMERGENCY_URL() {
        return getJsonUrl() + "hotline-call/make";
    }

    public static String RESET_PASS_URL() {
        return getJsonUrl() + "account/password-reset";
    }

    public static String GET_ANALYTICS_REGATTAS_URL() {
        return getJsonUrl() + "analytics/get-regatta-list";
    }

    public static String GET_NEW_ANALYTICS_URL() {
        return getJsonUrl() + "analytics";
    }

    public static String GET_SELF_TRACKINGS_URL() {
        return getJsonUrl() + "regatta/get-all-private";
    }

    public static String CREATE_SELF_TRACKING_REGATTA_URL() {
        return getJsonUrl() + "regatta/self-tracking/create";
    }

    /**
     * Deleting a self-tracking regatta goes through the general regatta/remove path, not the
     * self-tracking/ prefix.
     */
    public static String DELETE_SELF_TRACKING_URL() {
        return getJsonUrl() + "regatta/remove";
    }

    public static String DELETE_PARTICIPANTS_TO_PRIVATE_REGATTA_URL() {
        return getJsonUrl() + "regatta/self-tracking/delete-participants";
    }

    public static String SHARE_TRACK_WITH_CREW() {
        return getJsonUrl() + "analytics/share";
    }

}
