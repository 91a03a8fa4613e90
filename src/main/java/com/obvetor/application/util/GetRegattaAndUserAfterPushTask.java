/*
 * Chains two network requests. start() fetches the regatta, and its callback picks the matching
 * race before fetching the user's profile. The profile callback then reports all three results
 * together. The regatta and race fields carry the first callback's results into the second.
 * removeListener may be called at any time, and each callback checks the listener first, so the
 * remaining steps stop.
 */
package com.obvetor.application.util;

import android.content.Context;

import com.obvetor.application.R;
import com.obvetor.application.entity.Race;
import com.obvetor.application.entity.Regatta;
import com.obvetor.application.entity.Stats;
import com.obvetor.application.entity.User;
import com.obvetor.application.network.apicall.GetProfileTask;
import com.obvetor.application.network.apicall.GetRegattaDetailsTask;

/**
 * Loads what a shared-analytics push needs: the regatta, its race with the given id, then the
 * user's profile. The listener is called once: on success with all three, on failure with an
 * error message.
 */
public class GetRegattaAndUserAfterPushTask implements GetRegattaDetailsTask.GetRegattaDetailsListener,
        GetProfileTask.GetProfileCallback {

    private final Context ctx;
    /**
     * Not final, because removeListener clears it and both callbacks test it before acting.
     */
    private GetRegattaAndUserAfterPushListener listener;
    private final String regattaId, raceId, userId;
    private Regatta regatta;
    private Race race;

    public GetRegattaAndUserAfterPushTask(Context ctx, GetRegattaAndUserAfterPushListener listener,
                                          String regattaId, String raceId, String userId) {
        this.ctx = ctx;
        this.listener = listener;
        this.regattaId = regattaId;
        this.raceId = raceId;
        this.userId = userId;
    }

    /**
     * Call this once. It starts only the regatta request; the profile request follows from that
     * request's callback.
     */
    public void start() {
        new GetRegattaDetailsTask(ctx, this, regattaId).execute();
    }

    /**
     * No callback comes after this, and no further request is started.
     */
    public void removeListener() {
        listener = null;
    }

    @Override
    public void handleGetRegattaDetails(String errorMessage, Regatta regatta) {
        if (listener == null) {
            return;
        }
        if (errorMessage != null) {
            listener.handleGotRegattaAndUserForAnalyticsOpen(errorMessage, null, null, null);
            return;
        }
        // The loop does not stop at a match, so if several races share the id, the last one is
        // kept.
        for (Race r : regatta.getRaces()) {
            if (r.getId().equals(raceId)) {
                race = r;
            }
        }
        // A regatta without the requested race counts as a failure and is reported with the
        // generic error string.
        if (race == null) {
            listener.handleGotRegattaAndUserForAnalyticsOpen(ctx.getString(R.string.there_was_an_error), null, null, null);
            return;
        }
        // Stored only after the race is found, so the profile callback sees both the regatta and
        // the race set.
        this.regatta = regatta;
        new GetProfileTask(ctx, this, userId).execute();
    }

    @Override
    public void handleGetProfile(String errorMessage, Stats stats, User user) {
        if (listener != null) {
            // On a profile error, the regatta and race are still passed along with the message,
            // and the user may be null.
            listener.handleGotRegattaAndUserForAnalyticsOpen(errorMessage, regatta, race, user);
        }
    }

    public interface GetRegattaAndUserAfterPushListener {
        void handleGotRegattaAndUserForAnalyticsOpen(String errorMessage, Regatta regatta, Race race, User user);
    }
}
