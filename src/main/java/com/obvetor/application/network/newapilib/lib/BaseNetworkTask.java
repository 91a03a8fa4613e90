/*
 * Runs one call to the app's JSON API as an AsyncTask, with subclasses supplying the URL, the
 * parameters and the success and error handling. onPreExecute builds the request: either a
 * multipart POST body from the parameters, with images shrunk into cache files and mp4 files sent
 * as they are, or a bare GET, plus User-Agent, Accept and bearer token headers. doInBackground
 * sends it and reduces the outcome to an error message, or to null with the reply's response
 * object kept in a field. onPostExecute deletes queued files and calls onAPISuccess or onAPIError;
 * a 401 instead refreshes the token and asks the subclass to repeat the call.
 */
package com.obvetor.application.network.newapilib.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obvetor.application.R;
import com.obvetor.application.network.apicall.RefreshTokenTask;
import com.obvetor.application.util.DebugBuildHelper;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNetworkTask extends AsyncTask<Void, Void, String> {

    private static final String APP_API_IDENTIFIER = "Obvetor/4.2.4(Android)";

    Exception debugFailException;

    public void setDebugFailException(Exception exception) {
    }

    protected Context ctx;
    OkHttpClient client;
    MultipartBuilder multipartBuilder;
    Request.Builder requestBuilder;

    /**
     * Parameters from getDefinedParameters; for a POST, a null result is replaced by an empty map,
     * and an empty map gets one placeholder field.
     */
    Map<String, Object> params;
    /**
     * Error carried between the steps: set in onPreExecute when an image fails, or in
     * doInBackground; null at the end of doInBackground means success.
     */
    String errorMessage;
    JSONObject jsonObjectAPISuccess;
    String url;
    RequestBody requestBody;
    JSONObject jsonObject;
    Response response;
    /**
     * HTTP status of the last response; it stays 0 when no response arrived, so onAPIError
     * receives 0 for timeouts and network failures.
     */
    int codeReturned = 0;

    long startedTime;

    private String TAG = "BaseAsyncTask";
    private boolean LOGGING = true;
    private NetworkResponseListener networkResponseListener;

    /**
     * Keys of the reply envelope: {"success": true, "response": {...}} on success, {"success":
     * false, "error": {"message": "..."}} on failure; a missing key raises JSONException in
     * doInBackground.
     */
    private final String SUCCESS_KEY_LABEL = "success";
    private final String ERROR_KEY_LABEL = "error";
    private final String ERROR_DESCRIPTION_IND = "message";
    private final String JSON_RESPONSE_KEY = "response";
    MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    /**
     * Called on the main thread with the response object; a JSONException thrown here becomes
     * onAPIError with the parse-error text and status -1.
     */
    protected abstract void onAPISuccess(JSONObject jsonObject) throws JSONException;

    /**
     * statusCode is the HTTP code, 0 when no response arrived, or -1 when onAPISuccess failed to
     * parse; not called for a 401 or a cancelled task.
     */
    protected abstract void onAPIError(String errorMessage, int statusCode);

    /**
     * Read once in onPreExecute; File values become file parts, other non-null values become text
     * fields through toString, null values are dropped, and a null map is allowed.
     */
    protected abstract Map<String, Object> getDefinedParameters();

    /**
     * Called after a 401 once a refreshed token is saved; an AsyncTask executes only once, so
     * repeating the call needs a new task instance.
     */
    protected abstract void recallThisAPI();

    protected abstract String getCalledUrl();

    /**
     * Applied to the client's connect and read timeouts in the constructor only; setTimeoutSeconds
     * called later does not change the client built there.
     */
    public int timeoutSeconds = 20;

    public int getTimoutSeconds() {
        return timeoutSeconds;
    }

    /**
     * Target for the shorter side of each uploaded image, passed to BitmapResizer.shrink;
     * setMaxImageDimension keeps it positive.
     */
    int maxImageDimension = 500;

    protected void log(Object o) {
        if (LOGGING && DebugBuildHelper.isBuiltWithDebugKey()) {
            Log.v(TAG, o.toString());
        }
    }

    protected void logWarning(Object o) {
        if (LOGGING && DebugBuildHelper.isBuiltWithDebugKey()) {
            Log.w(TAG, o.toString());
        }
    }

    public CallType getCallType() {
        return callType;
    }

    protected CallType callType = CallType.POST;

    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    /**
     * Builds a client limited to HTTP/1.1 with the default 20-second timeouts, and an empty
     * multipart form builder; the request itself is not built until onPreExecute.
     */
    public BaseNetworkTask(Context ctx, NetworkResponseListener networkResponseListener) {
        this.ctx = ctx;
        this.networkResponseListener = networkResponseListener;

        client = new OkHttpClient();
        client.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
        client.setConnectTimeout(timeoutSeconds, TimeUnit.SECONDS); // connect timeout
        client.setReadTimeout(timeoutSeconds, TimeUnit.SECONDS);    // socket timeout

        multipartBuilder = new MultipartBuilder();
        multipartBuilder.type(MultipartBuilder.FORM);
        requestBuilder = new Request.Builder();
        setLogging(true);
    }

    public void setLogging(boolean logging) {
        LOGGING = logging;
    }

    /**
     * With log true the body is written in 1024-character pieces: a 2500-character body gives
     * pieces 0-1024, 1024-2048 and a last one of 452 characters. With log false only the first 50
     * characters are written.
     */
    private void logLongResponse(String body, boolean log) {
        if (log) {
            int responseLength = body.length();
            int bound = 1024;
            for (int i = 0; i < (responseLength); ) {
                if ((i + bound) < responseLength) {
                    String chunk = body.substring(i, i + bound);
                    log("response: " + chunk);

                } else {
                    //last element
                    String last = body.substring(i, responseLength);
                    log("" + last);
                }
                i += bound;
            }
        } else {
            if (body.length() > 50) {
                log("response: " + body.substring(0, 50) + "... (...) long response...");
            } else {
                log("response: " + body);
            }
        }
    }

    protected NetworkResponseListener getNetworkResponseListener() {
        return networkResponseListener;
    }

    public void removeNetworkListener() {
        this.networkResponseListener = null;
    }

    public void setTimeoutSeconds(int timeout) {
        this.timeoutSeconds = timeout;
    }

    public void setMaxImageDimension(int maxImageDimension) {
        if (maxImageDimension <= 0) {
            throw new RuntimeException("maxImageDimension cannot be " + maxImageDimension + ".");

        } else {
            this.maxImageDimension = maxImageDimension;
        }
    }

    /**
     * Runs on the main thread before doInBackground and prepares the request that doInBackground
     * sends. A null Context cancels the task; a cancelled AsyncTask gets onCancelled instead of
     * onPostExecute, so no listener callback runs.
     */
    protected void onPreExecute() {
        if (ctx == null) {
            cancel(true);
        } else {
            startedTime = System.currentTimeMillis();
            fileCleanupList = new ArrayList<>();
            url = getCalledUrl();
            params = getDefinedParameters();
            // Only a POST uses the parameters; a GET sends none of them, so any values it needs
            // have to be in the URL.
            if (getCallType().equals(CallType.POST)) {
                if (params == null) {
                    params = new HashMap<>();
                }

                if (params.size() == 0) {
                    //the multipart body needs at least one part
                    params.put("prevent_crash_param", "prevent_crash");
                }

                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        if (entry.getValue() instanceof File) {
                            // picture or video
                            File file = (File) entry.getValue();

                            Log.i("MEDIA_UPLOAD", "File name: " + file.getName());

                            // The suffix test is case-sensitive: "clip.mp4" is sent as a video,
                            // while "clip.MP4" goes through the image path.
                            if (file.getName().endsWith(".mp4")) {
                                Log.i("MEDIA_UPLOAD", "Video path!");
                                // The caller's own file is queued, so it is deleted in
                                // onPostExecute unless the status was 401.
                                fileCleanupList.add(file);
                                MediaType MEDIA_TYPE_MP4 = MediaType.parse("video/mp4");
                                multipartBuilder.addPart(
                                        Headers.of("Content-Disposition", "form-data; name=\"" + entry.getKey() + "\"; filename=\"video.mp4\""),
                                        RequestBody.create(MEDIA_TYPE_MP4, file));
                            } else {
                                Log.i("MEDIA_UPLOAD", "Image path!");
                                try {
                                    //cache for later delete
                                    fileCleanupList.add(file);

                                    // BitmapFactory.decodeFile returns null for a file it cannot
                                    // decode; the shrink then throws and the catch below turns
                                    // that into the general error.
                                    Bitmap shrunk = BitmapResizer.shrink(BitmapFactory.decodeFile(file.getPath()), maxImageDimension);
                                    File fileNow = FileUtilKW.bitmapToTempFile(ctx, shrunk);
                                    fileCleanupList.add(fileNow);

                                    multipartBuilder.addPart(
                                            Headers.of("Content-Disposition", "form-data; name=\"" + entry.getKey() + "\"; filename=\"image.jpg\""),
                                            RequestBody.create(MEDIA_TYPE_PNG, fileNow));
                                } catch (Exception e) {
                                    // A failed image fails the call: doInBackground returns this
                                    // message without sending the request.
                                    logWarning(e.getMessage());
                                    e.printStackTrace();
                                    errorMessage = ctx.getString(R.string.api_error_general);
                                }
                            }

                        } else {
                            multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue().toString());
                        }
                    }
                }

                requestBody = multipartBuilder.build();
            }

            requestBuilder.header("User-Agent", APP_API_IDENTIFIER);
            requestBuilder.header("Accept", "application/json");

            requestBuilder.url(url);
            if (getCallType().equals(CallType.POST)) {
                requestBuilder.post(requestBody);
            } else {
                requestBuilder.get();
            }

            // With no stored token the request goes out without an Authorization header.
            String assignedToken = TokenCache.getLoggedInToken(ctx);
            logWarning("Sending token with API: " + TokenCache.getShortenedToken(ctx));
            if (assignedToken != null) {
                requestBuilder.header("Authorization", "Bearer " + assignedToken);
            } else {
                logWarning("token-message: " + getClass().getSimpleName() + "' token is @null");
            }

            request = requestBuilder.build();
        }
    }

    /**
     * Reports the exception to Crashlytics as a non-fatal; used for server status errors, parse
     * errors and unexpected exceptions, not for timeouts or unknown hosts.
     */
    private void sendError(Exception ex){
        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    List<File> fileCleanupList = new ArrayList<>();
    Request request;

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The "cancelled" value is a marker that onPostExecute recognises and answers with no
        // callback.
        if (isCancelled()) {
            return "cancelled";
        } else if (errorMessage != null) {
            return errorMessage;
        } else {
            try {
                log("request url (" + request.method() + "): " + url);
                log("request params: " + LoggingUtils.getHumanReadableParameters(params, false));

                response = client.newCall(request).execute();


                codeReturned = response.code();
                log("API: code: " + codeReturned);

                // isSuccessful covers status 200 to 299; a 2xx reply can still report failure in
                // its own success field.
                if (response.isSuccessful()) {
                    String responseString = response.body().string();
                    logLongResponse(responseString, false);
                    jsonObject = new JSONObject(responseString);

                    // A missing success, response or error key throws JSONException, which lands
                    // in the parse-error branch below.
                    if (jsonObject.getBoolean(SUCCESS_KEY_LABEL)) {
                        log("API: success");
                        jsonObjectAPISuccess = jsonObject.getJSONObject(JSON_RESPONSE_KEY);
                    } else {
                        errorMessage = jsonObject.getJSONObject(ERROR_KEY_LABEL).getString(ERROR_DESCRIPTION_IND);
                        log("API: failed");
                        log("API: " + errorMessage);
                    }
                } else {
                    // For a status outside 200 to 299 the message is the localized prefix plus the
                    // code, so a 500 gives "<prefix> 500"; a 401 kept in codeReturned later
                    // triggers the token refresh.
                    log("response: " + response.body().string());
                    log("Server: response code: " + response.code());
                    log("Server: HTTP response code not [200-300) but: " + response.code());

                    errorMessage = ctx.getString(R.string.server_status_not_200_300) + " " + response.code();
                    sendError(new Exception(errorMessage));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Matched on a substring of the URL, so any endpoint whose URL contains
                // get-comments gets this fallback.
                if (url.contains("get-comments")) {
                    //an unparsable comments response is treated as an empty comment list
                    try {
                        // Returning null below makes onPostExecute call onAPISuccess with this
                        // object holding an empty comments array.
                        jsonObjectAPISuccess = new JSONObject();
                        jsonObjectAPISuccess.put("comments", new JSONArray());
                        //packet is now parsable
                        return null;
                    } catch (JSONException e2) {
                        throw new RuntimeException(e2);
                    }
                } else {
                    errorMessage = ctx.getString(R.string.api_error_parse_error) + "\n\nAPI: " + url + "\n\nException: " + e.getMessage();
                    log("JSON Exception: " + e.toString());
                    sendError(e);
                }
            } catch (SocketTimeoutException e) {
                // A timeout and an unknown host give localized messages and are not reported to
                // Crashlytics, unlike the other failures.
                e.printStackTrace();
                log("Timeout Exception: " + e.getMessage());
                errorMessage = ctx.getString(R.string.api_error_timeout);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                log("unknownHostException: " + e.getMessage());
                errorMessage = ctx.getString(R.string.exception_unknown_host_check_net);
            } catch (Exception e) {
                e.printStackTrace();
                log("Exception: " + e.getMessage());
                errorMessage = e.getMessage();
                sendError(e);
            }
            return errorMessage;
        }
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        // Queued files are deleted before any callback, whether the call succeeded or not, except
        // after a 401: the call repeated after the token refresh reads the same files.
        if (codeReturned != 401) {
            for (File fileToDelete : fileCleanupList) {
                log("Deleting sent param file: " + fileToDelete.getName());
                fileToDelete.delete();
            }
        }
        /**
         *  on result callbacks
         */
        if (errorMessage == null) {
            try {
                onAPISuccess(jsonObjectAPISuccess);
            } catch (JSONException e) {
                e.printStackTrace();
                onAPIError(ctx.getString(R.string.api_error_parse_error) + "\n\nAPI: " + url + "\n\nException: " + e.getMessage(), -1);
            }

        } else {
            if (!errorMessage.equals("cancelled")) {

                // For a 401 onAPIError is not called; the outcome the subclass sees comes from the
                // call repeated after the refresh, if the refresh succeeds.
                if (codeReturned == 401) {
                    //handle refresh
                    logWarning("Token: " + TokenCache.getShortenedToken(ctx) + " is DEAD in: " + getCalledUrl() + " Need a refresh.");
                    refreshToken();
                } else {
                    onAPIError(errorMessage, codeReturned);
                }
            }
        }
    }

    private static String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    /**
     * Starts a RefreshTokenTask; on success the new token is saved before recallThisAPI, so the
     * repeated call can read it from TokenCache. A failed refresh is only logged and reported to
     * Crashlytics, and the subclass gets neither callback.
     */
    protected void refreshToken() {
        logWarning("Refreshing OLD token: " + TokenCache.getShortenedToken(ctx) + " right now.");
        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(ctx, new RefreshTokenTask.RefreshTokenListener() {
            @Override
            public void handleRefreshToken(String errorString, String token) {
                if (errorString == null) {
                    //save
                    TokenCache.saveToken(ctx, token);
                    logWarning("Token refreshed to: " + TokenCache.getShortenedToken(ctx) + ". This is the NEW token.");
                    recallThisAPI();
                } else {
                    logWarning("ERROR DURING API REFRESH ! ! !");
                    Exception ex = new Exception("Refresh token error on API: " + getCalledUrl() + ", error: " + errorString);
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        });

        refreshTokenTask.execute();
    }

}
