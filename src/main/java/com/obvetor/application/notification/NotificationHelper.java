/*
 * Builds and posts the app's notifications. Each pop method downloads a large icon from a URL,
 * builds an intent that opens LoginActivity in a fresh task, and may add a "navigation_from_push"
 * extra naming the push kind. It then builds the notification with buildNotif and posts it with
 * popGeneralNotif on the common channel. The two buildPersistent methods only return notifications
 * for ongoing upload or tracking work on the utility channel. The caller has to post those
 * notifications itself.
 */
package com.obvetor.application.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.obvetor.application.R;
import com.obvetor.application.activity_fragments.common.LoginActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class NotificationHelper {

	/**
	 * The system keeps channel settings under these IDs, so changing an ID creates a new channel
	 * rather than renaming the old one.
	 */
	final static String CHANNEL_COMMON_ID = "OBVETOR_CHANNEL_ID";
	final static String CHANNEL_COMMON_NAME = "OBVETOR";
	final static String CHANNEL_UTILITY_ID = "UTILITY_ID";
	final static String CHANNEL_UTILITY_NAME= "Utility";

	/**
	 * NotificationChannel exists only from Android O; the callers shown here call this only behind
	 * an SDK_INT check.
	 */
	public static NotificationChannel getUtilityChannelInstance() {
		NotificationChannel channel = new NotificationChannel(CHANNEL_UTILITY_ID, CHANNEL_UTILITY_NAME, NotificationManager.IMPORTANCE_HIGH);
		channel.setShowBadge(true);
		return channel;
	}
	public static NotificationChannel getCommonChannelInstance(){
		NotificationChannel channel = new NotificationChannel(CHANNEL_COMMON_ID, CHANNEL_COMMON_NAME, NotificationManager.IMPORTANCE_HIGH);
		channel.setShowBadge(true);
		return channel;
	}

    /**
     * getBitmapFromURL does blocking network I/O, so this and the other pop methods must run off
     * the main thread.
     */
    public static void popShareNotif(Context context, String title, String contentText, String imageURL, String regattaId, String raceId, String userId) {
        Bitmap myBitmap = getBitmapFromURL(context, imageURL);
        Intent intent = buildIntent(context);
        // LoginActivity receives these extras; "analytics_shared" marks this push kind and the
        // three ids identify the shared race.
        intent.putExtra("navigation_from_push", "analytics_shared");
        intent.putExtra("regattaId", regattaId);
        intent.putExtra("raceId", raceId);
        intent.putExtra("userId", userId);

        Notification shareNotif = buildNotif(intent, context, title, contentText, myBitmap, R.drawable.ic_shared_white_24dp);
        popGeneralNotif(context, shareNotif);
    }

	public static void popWaypointPassedNotif(Context context, String title, String contentText, String imageURL) {
		Bitmap myBitmap = getBitmapFromURL(context, imageURL);
		// No extras are added, so tapping only opens LoginActivity.
		Intent intent = buildIntent(context);

		Notification waypointNotif = buildNotif(intent, context, title, contentText, myBitmap, R.drawable.ic_flag_white_24dp);
		popGeneralNotif(context, waypointNotif);
	}

	public static void popGeneralObvetorNotif(Context context, final String title, final String contentText, final String imageURL) {
		Bitmap myBitmap = getBitmapFromURL(context, imageURL);
		Intent intent = buildIntent(context);

		Notification generalNotif = buildNotif(intent, context, title, contentText, myBitmap, R.drawable.ic_message_white_24dp);
		popGeneralNotif(context, generalNotif);
	}

	public static void popMessageNotif(Context context, final String title, final String contentText, final String imageURL) {
		Bitmap myBitmap = getBitmapFromURL(context, imageURL);
		Intent intent = buildIntent(context);
		intent.putExtra("navigation_from_push", "message");

		Notification notification = buildNotif(intent, context, title, contentText, myBitmap, R.drawable.ic_message_white_24dp);

		popGeneralNotif(context, notification);
	}

	public static void popSelfTrackingInvitationNotif(Context context, String title, String contentText, String imageURL) {
		Bitmap myBitmap = getBitmapFromURL(context, imageURL);
		Intent intent = buildIntent(context);
		intent.putExtra("navigation_from_push", "self_tracking");

		Notification notification = buildNotif(intent, context, title, contentText, myBitmap, R.drawable.self_tracking_new);

		popGeneralNotif(context, notification);
	}

	public static void popAnalyticsNotif(Context context, String title, String contentText, String imageURL) {
		Bitmap myBitmap = getBitmapFromURL(context, imageURL);
		Intent intent = buildIntent(context);
		intent.putExtra("navigation_from_push", "analytics");

		Notification notification = buildNotif(intent, context, title, contentText, myBitmap, R.drawable.ic_announcement_white_24dp);

		popGeneralNotif(context, notification);
	}

	/**
	 * The notification is returned, not posted.
	 */
	public static Notification buildPersistentNotificationForUploading(Context context, String title, String contentText, Bitmap icon) {
		Notification notification = null;
		NotificationCompat.Builder notifBuilder;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE);

		// Android O and above need a channel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel must exist before a notification that uses its ID is posted.
			notificationManager.createNotificationChannel(getUtilityChannelInstance());
			notifBuilder = new NotificationCompat.Builder(context, CHANNEL_UTILITY_ID);
		} else {
			notifBuilder = new NotificationCompat.Builder(context);
			// Below O there is no channel; a pattern of a single zero delay with no on-times gives
			// no vibration.
			notifBuilder.setVibrate(new long[] {0L});
		}
		// common
		Intent defaultIntent = new Intent(context, LoginActivity.class);
		defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// A request code of its own: PendingIntents that differ only in their extras are shared.
		PendingIntent pendingDefaultIntent = PendingIntent.getActivity(context, 1, defaultIntent, PendingIntent.FLAG_IMMUTABLE);
		notifBuilder.setContentTitle(title).setContentText(contentText);
		notifBuilder.setSmallIcon(R.drawable.ic_cloud_vect);
		notifBuilder.setContentIntent(pendingDefaultIntent);
		notifBuilder.setLargeIcon(icon != null ? icon : BitmapFactory.decodeResource(context.getResources(),
				R.mipmap.ic_launcher));
		notification = notifBuilder.build();
		// ONGOING_EVENT keeps the notification from being swiped away; AUTO_CANCEL removes it when
		// the user taps it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		return notification;
	}

	public static Notification buildPersistentNotificationForTracking(Context context, String title, String contentText, Bitmap icon) {
		Notification notification = null;
		NotificationCompat.Builder notifBuilder;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE);

		// Android O and above need a channel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(getUtilityChannelInstance());
			notifBuilder = new NotificationCompat.Builder(context, CHANNEL_UTILITY_ID);
		} else {
			notifBuilder = new NotificationCompat.Builder(context);
			notifBuilder.setVibrate(new long[] {0L});
		}
		// common
		Intent defaultIntent = new Intent(context, LoginActivity.class);
		// The "indicator" extra is the only difference from the upload intent that LoginActivity
		// receives.
		defaultIntent.putExtra("indicator","tracking");
		defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Request code 2 differs from the upload notification's 1, so the two do not share a
		// PendingIntent and this one keeps its "indicator" extra.
		PendingIntent pendingDefaultIntent = PendingIntent.getActivity(context, 2, defaultIntent, PendingIntent.FLAG_IMMUTABLE);
		notifBuilder.setContentTitle(title).setContentText(contentText);
		notifBuilder.setSmallIcon(R.drawable.ic_tracking_small);
		notifBuilder.setContentIntent(pendingDefaultIntent);
		notifBuilder.setLargeIcon(icon != null ? icon : BitmapFactory.decodeResource(context.getResources(),
				R.mipmap.ic_launcher));
		notification = notifBuilder.build();
		notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		return notification;
	}


    private static void popGeneralNotif(Context context, Notification notification) {
        // The millisecond clock cast to int keeps its low 32 bits, so the value can be negative.
        // Posts in different milliseconds get distinct IDs and show side by side. Two posts in the
        // same millisecond share an ID, and the second replaces the first.
        int notificationId = (int) new Date().getTime();
        NotificationManager nManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// buildNotif tags every notification with CHANNEL_COMMON_ID, so that channel is
			// created before notify.
			nManager.createNotificationChannel(getCommonChannelInstance());
		}
        nManager.notify(notificationId, notification);
    }

    private static Intent buildIntent(Context context) {
        Intent generalNotifIntent = new Intent(context, LoginActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context; with CLEAR_TASK,
        // any existing task is cleared so LoginActivity becomes its root.
        generalNotifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return generalNotifIntent;
    }

	private static Notification buildNotif(Intent intent, Context context, String title, String contentText, Bitmap bitmap, int icon) {
		PendingIntent messageNotifIntent;
		// A request code per notification, so that each keeps its own extras.
		messageNotifIntent = PendingIntent.getActivity(context, (int) new Date().getTime(), intent, PendingIntent.FLAG_IMMUTABLE);

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// The builder is created without a channel; the channel ID is set further down, and only
		// on O and above.
		NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context)
				.setContentTitle(title)
				.setContentText(contentText)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
				.setAutoCancel(true)
				.setSound(soundUri)
				.setContentIntent(messageNotifIntent);

		notifBuilder.setSmallIcon(icon);
		notifBuilder.setLargeIcon(bitmap);
		// The pattern waits 1000 ms, vibrates 500 ms and pauses 1000 ms. From O on, sound and
		// vibration come from the channel, so these setters matter only below O.
		notifBuilder.setVibrate(new long[]{1000, 500, 1000});

		// Android O is the first level with channels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notifBuilder.setChannelId(CHANNEL_COMMON_ID);
		}

		return notifBuilder.build();
	}

    /**
     * Returns null if the stream cannot be decoded as an image. A malformed URL or a failed
     * connection throws IOException, and the launcher icon is returned instead.
     */
    public static Bitmap getBitmapFromURL(Context context, String src) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException falls back to the launcher icon, so callers get a bitmap for network
            // failures.
            myBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher);
        }
        return myBitmap;
    }

}
