/*
 * Shows a rate-the-app AlertDialog at most twice, and never again once the user taps Rate. All of
 * its state lives in SharedPreffer keys: is_app_rated, rate_dialog_last_shown (a millisecond
 * timestamp) and rate_dialog_showed_twice. The first call with no stored timestamp shows the
 * dialog at once. Later calls show it again only after a week has passed since that timestamp,
 * then set the twice flag so it never shows again. An empty stored value is treated as an unset
 * key throughout.
 */
package com.obvetor.application.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;

import com.obvetor.application.R;
import com.obvetor.application.util.CrashReportEvent;
import com.obvetor.application.util.SharedPreffer;

import java.util.Date;

public class RaterDialog {

    /**
     * Safe to call repeatedly, for example on each launch: the builder is set up on every call,
     * but the dialog is shown only when the rated flag, the twice flag and the weekly timing all
     * allow it.
     */
    public static void showRaterDialogIfNotRatedYet(final Activity act, final SharedPreffer sp) {

        if (sp.loadPreferences("rate_dialog_showed_twice").equals("")) { // dont show more than twice

            if (sp.loadPreferences("is_app_rated").equals("")) { // if not rated

                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(act.getString(R.string.enjoy_using_obvetor));
                builder.setMessage(act.getString(R.string.rate_app_if_you_like_it))
                        .setPositiveButton(act.getString(R.string.rate), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new CrashReportEvent("Rating - Play store link opened for rating.").logForSend();
                                // save that app was rated
                                sp.savePreferences("is_app_rated", "rated");

                                final String appPackageName = act.getPackageName();
                                // The app is marked rated before either launch attempt. The market
                                // URI for the Play Store app is tried first; if no activity
                                // handles it, the web store page for the same package name is
                                // opened instead.
                                try {
                                    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                    return;
                                }

                            }
                        }).setCancelable(false);

                // listener for NO THANKS button
                builder.setNegativeButton(act.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Send log for server that cliked on No Thanks button.
                        new CrashReportEvent("Rating - No Thanks clicked.").logForSend();
                    }
                });


                // LATER button shows only in first rating window, second time you dont get later button
                String rateDialogShowedFirstTimeDate = sp.loadPreferences("rate_dialog_last_shown");
                // On the first showing this replaces the No Thanks button set above, because a
                // builder holds one negative button. No Thanks therefore appears only on the
                // second showing, once a timestamp exists.
                if (rateDialogShowedFirstTimeDate.equals("")) {
                    builder.setNegativeButton(act.getString(R.string.later), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new CrashReportEvent("Rating - Later clicked.").logForSend();
                        }
                    });
                }


                /// NOW check for timer
                String lastTimeOfShowingRateDialog = sp.loadPreferences("rate_dialog_last_shown");

                // if there's value - means shown before
                if (!lastTimeOfShowingRateDialog.equals("")) {

                    long now = new Date().getTime();
                    long previous = Long.parseLong(lastTimeOfShowingRateDialog);

                    // a week from previous dialog show exceeded, show dialog again
                    if ((previous + DateUtils.WEEK_IN_MILLIS) < now) {
                        builder.show();
                        // Saving the twice flag here ends all further prompts, because the
                        // outermost check skips everything once that key is non-empty.
                        sp.savePreferences("rate_dialog_last_shown", new Date().getTime() + "");
                        sp.savePreferences("rate_dialog_showed_twice", "true");
                    }
                } else {
                    // if not shown ever, show
                    builder.show();
                    // The stored timestamp both starts the one-week wait and stops the Later
                    // button being offered on the next showing.
                    sp.savePreferences("rate_dialog_last_shown", new Date().getTime() + "");
                }


            }
        }
    }


}
