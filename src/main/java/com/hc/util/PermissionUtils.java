package com.hc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.hc.sleepmgr.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for the runtime permissions the app needs at start-up, all in one request.
 * <p>
 * A permission is asked for only when the manifest declares it (so the manifest decides the
 * set) and when it applies to the running Android version. When all of them are held, already
 * or after the user's answer, the grant callback runs with request code 100. When any is
 * refused, a dialog explains it and offers the app's system settings; the activity then
 * finishes either way.
 */
public class PermissionUtils {

    public static final int CODE_MULTI_PERMISSION = 100;

    private static final String PERMISSION_BLUETOOTH_SCAN = "android.permission.BLUETOOTH_SCAN";
    private static final String PERMISSION_BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT";
    private static final String PERMISSION_READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
    private static final String PERMISSION_READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO";

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Requests the missing permissions, or calls grant.onPermissionGranted(100) at once when
     * nothing is missing. The answer arrives through requestPermissionsResult.
     */
    public static void checkPermissions(Activity activity, PermissionGrant grant) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
            return;
        }
        List<String> missing = getMissingPermissions(activity);
        if (missing.isEmpty()) {
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]),
                    CODE_MULTI_PERMISSION);
        }
    }

    /**
     * Handles the answer to checkPermissions' request; other request codes are ignored.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        if (requestCode != CODE_MULTI_PERMISSION) {
            return;
        }
        boolean allGranted = grantResults != null && permissions != null
                && grantResults.length == permissions.length && grantResults.length > 0;
        if (allGranted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }
        if (allGranted) {
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            showDeniedDialog(activity);
        }
    }

    /**
     * The permissions this Android version uses for the app's functions: camera (QR scan and
     * head portraits), microphone (voice gateway), location and Bluetooth (BLE scan), phone
     * state (incoming-call watch) and media storage (albums, files, update package).
     */
    private static List<String> getWantedPermissions() {
        List<String> wanted = new ArrayList<String>();
        wanted.add(android.Manifest.permission.CAMERA);
        wanted.add(android.Manifest.permission.RECORD_AUDIO);
        wanted.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        wanted.add(android.Manifest.permission.READ_PHONE_STATE);
        if (Build.VERSION.SDK_INT >= 31) {
            wanted.add(PERMISSION_BLUETOOTH_SCAN);
            wanted.add(PERMISSION_BLUETOOTH_CONNECT);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            wanted.add(PERMISSION_READ_MEDIA_IMAGES);
            wanted.add(PERMISSION_READ_MEDIA_VIDEO);
        } else {
            wanted.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            wanted.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return wanted;
    }

    private static List<String> getMissingPermissions(Activity activity) {
        List<String> declared = new ArrayList<String>();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                declared.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : getWantedPermissions()) {
            if (declared.contains(permission)
                    && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private static void showDeniedDialog(final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.util_permission_denied)
                .setCancelable(false)
                .setPositiveButton(R.string.util_permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }
}
