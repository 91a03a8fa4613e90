// Stand-in for the Nammu library (pl.tajchert.nammu), written from the app's calls.
package pl.tajchert.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Thin layer over the platform permission calls. askForPermission runs its callback at once when
 * the permission is already granted; otherwise it asks the system and keeps the callback until the
 * activity hands the system's answer on through onRequestPermissionsResult.
 */
public class Nammu {
    private static final int REQUEST_CODE = 1;
    private static Context context;
    private static PermissionCallback waitingCallback;

    public static void init(Context context) {
        Nammu.context = context.getApplicationContext();
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.permissionGranted();
        } else {
            waitingCallback = callback;
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }
    }

    /** Each request asks for one permission, so its answer is the first result; none means it was interrupted. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || waitingCallback == null || grantResults.length == 0) {
            return;
        }
        PermissionCallback callback = waitingCallback;
        waitingCallback = null;
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }
}
