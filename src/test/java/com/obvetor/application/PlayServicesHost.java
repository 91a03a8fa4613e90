package com.obvetor.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The host's part that Robolectric lacks: Google Play services installed on the device, signed
 * with the certificate that the Play services client library itself expects, so that the app's
 * own availability check runs unchanged. The Play Store, which that check also asks for, is
 * signed with the same certificate.
 */
public final class PlayServicesHost {

    private PlayServicesHost() {
    }

    public static void install(Context context) throws Exception {
        install(context, "com.google.android.gms");
        install(context, "com.android.vending");
    }

    private static void install(Context context, String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "24.0.0";
        info.setLongVersionCode(Integer.MAX_VALUE);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        info.signatures = new Signature[]{new Signature(releaseCertificate())};
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The first certificate of the client library's own table of Google's certificates. */
    private static byte[] releaseCertificate() throws Exception {
        Field table = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        table.setAccessible(true);
        Object certificate = ((Object[]) table.get(null))[0];
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        return (byte[]) bytes.invoke(certificate);
    }
}
