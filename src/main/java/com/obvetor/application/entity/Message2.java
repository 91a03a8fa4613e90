package com.obvetor.application.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Organiser message of a regatta. The list shows a regatta header above the first message of
 * each regatta.
 */
public class Message2 implements Serializable {
    String id;
    String content;
    /**
     * Seconds.
     */
    long sentAt;
    boolean seen;
    Regatta regatta;
    boolean regattaHeaderNeeded;

    /**
     * "id" is required. "regatta" may be missing or null, but the message list needs it on every
     * message after the first.
     */
    public Message2(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getString("id");
        content = jsonObject.optString("content");
        sentAt = jsonObject.optLong("sent_at");
        seen = jsonObject.optInt("seen") == 1;
        if (!jsonObject.isNull("regatta")) {
            regatta = new Regatta(jsonObject.getJSONObject("regatta"));
        }
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getSentDate() {
        return Base.formatDate(sentAt);
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public Regatta getRegatta() {
        return regatta;
    }

    public void setRegattaHeaderNeed() {
        regattaHeaderNeeded = true;
    }

    public boolean isRegattaHeaderNeeded() {
        return regattaHeaderNeeded;
    }
}
