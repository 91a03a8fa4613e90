// Stand-in for the Nammu library (pl.tajchert.nammu), written from the app's calls.
package pl.tajchert.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Thin layer over the platform permission calls. The callback of askForPermission only fires
 * when the permission is already granted: no activity in the app forwards its
 * onRequestPermissionsResult here, so the outcome of the system dialog never reaches this class.
 * After the user allows it, the next checkPermission returns true.
 */
public class Nammu {
    private static final int REQUEST_CODE = 1;
    private static Context context;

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
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }
    }
}
