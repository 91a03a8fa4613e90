// Stand-in for the Nammu library (pl.tajchert.nammu), written from the app's calls.
package pl.tajchert.nammu;

public interface PermissionCallback {
    void permissionGranted();

    void permissionRefused();
}
