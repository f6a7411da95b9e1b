/*
 * Bridges Android runtime permissions to native engine code. It lists the permissions the app's
 * manifest requests, checks which are granted, asks the user for missing ones and opens the app's
 * settings screen. Lists go out as one string with names separated by the char 0x0001. Answers to
 * requests made here come back through onRequestPermissionsResult, matched by the shared request
 * code, and reach native code through nativeRequirePermissionResult.
 */
package klib.other;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.axmol.lib.AxmolEngine;

public class PermissionHelper {
    /**
     * Request code passed to every permission request here; onRequestPermissionsResult ignores any
     * other code.
     */
    private final static int PERMISSION_HELPER = 3001;

    public static String checkPermissionsNeed() {
        String[] permissions = getRequiredPermissions();
        StringBuilder sb = new StringBuilder();
        for (String p : permissions) {
            if (p.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append((char) 0x0001);
            }
            sb.append(p);
        }
        return sb.toString();
    }

    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_HELPER) {
            // A pair of empty arrays passes this check and reports nothing.
            if (permissions.length == grantResults.length) {
                for (int i = 0; i < permissions.length; i++) {
                    nativeRequirePermissionResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            } else {
                // Mismatched arrays are reported as one failure with an empty permission name.
                nativeRequirePermissionResult("", false);
            }
        }
    }

    /**
     * Opens the settings details page for this app's package in a new task kept out of history and
     * recents; a failure to start it is only printed.
     */
    public static void showPermissionSetting() {
        Activity app = AxmolEngine.getActivity();
        try {
            String packageName = app.getPackageName();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            app.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the permissions declared in the manifest; a lookup failure or an app that requests
     * none yields an empty array, never null.
     */
    private static String[] getRequiredPermissions() {
        try {
            Activity activity = AxmolEngine.getActivity();
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            if (permissions != null && permissions.length > 0) {
                return permissions;
            }
        } catch (Exception e) {
            return new String[0];
        }
        return new String[0];
    }

    public static boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(AxmolEngine.getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when the app requests no permissions.
     */
    public static boolean isAllPermissionsGranted() {
        String[] permissions = getRequiredPermissions();
        for (String p : permissions) {
            if (!isPermissionGranted(p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives an empty string when every requested permission is granted.
     */
    public static String getPermissionsNoGrant() {
        StringBuilder sb = new StringBuilder();
        for (String p : getRequiredPermissions()) {
            if (!isPermissionGranted(p)) {
                if (sb.length() > 0) {
                    sb.append((char) 0x0001);
                }
                sb.append(p);
            }
        }
        return sb.toString();
    }

    /**
     * Asks only for missing permissions; when none are missing, no dialog opens and native code
     * hears nothing.
     */
    public static void requestAllPermissions() {
        List<String> requestLists = new ArrayList<>();
        String[] permissions = getRequiredPermissions();
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                requestLists.add(permission);
            }
        }
        if (!requestLists.isEmpty()) {
            ActivityCompat.requestPermissions(AxmolEngine.getActivity(),
                    requestLists.toArray(new String[0]),
                    PERMISSION_HELPER);
        }
    }

    public static void requestPermission(String permission) {
        // An already granted permission is reported as true at once, without a dialog.
        if (isPermissionGranted(permission)) {
            nativeRequirePermissionResult(permission, true);
        } else {
            List<String> requestLists = new ArrayList<>();
            requestLists.add(permission);
            ActivityCompat.requestPermissions(AxmolEngine.getActivity(),
                    requestLists.toArray(new String[0]),
                    PERMISSION_HELPER);
        }
    }

    /**
     * True when the system suggests explaining why the permission is needed before asking again.
     */
    public static boolean shouldShowRequestPermission(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(AxmolEngine.getActivity(), permission);
    }

    /**
     * Implemented in native code; receives each permission name with whether it was granted.
     */
    private static native void nativeRequirePermissionResult(String permission, boolean result);
}
