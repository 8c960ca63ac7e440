/*
 * Requests runtime permissions and reports the outcome to a callback. requestPermissions drops
 * permissions already held, files the callback under a fresh request code and starts the request;
 * onRequestPermissionsResult looks up that code, removes the entry and reports whether all results
 * were grants.
 */
package com.zenlator.RamadanTimes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.PermissionRequester;

public class PermissionManager {

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    private static PermissionManager instance;

    private final Context context;

    /**
     * Pending callbacks keyed by boxed request code; an entry lives from the request until its
     * result arrives.
     */
    private final Map callbacks;

    private int requestCounter;

    public PermissionManager(final Context context) {
        this.callbacks = new HashMap();
        this.context = context;
    }

    /**
     * Only the context from the first call is kept; later calls return that instance whatever
     * context they pass.
     */
    public static synchronized PermissionManager getInstance(final Context context) {
        if (PermissionManager.instance == null) {
            PermissionManager.instance = new PermissionManager(context);
        }
        return PermissionManager.instance;
    }

    /**
     * Pre-increment, so codes run 1, 2, 3 for this instance.
     */
    private synchronized int nextRequestCode() {
        return ++this.requestCounter;
    }

    public synchronized void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        final PermissionCallback callback = (PermissionCallback) this.callbacks.get(requestCode);
        // The entry is removed before the callback runs, so a repeated result for the same code
        // finds nothing and is ignored.
        this.callbacks.remove(requestCode);
        if (callback == null) {
            return;
        }
        callback.onResult(PermissionRequester.areAllGranted(grantResults));
    }

    public synchronized void requestPermissions(PermissionCallback callback, Activity activity, final String... permissions) {
        List missingPermissions = PermissionRequester.getMissingPermissions(this.context, permissions);
        // When every permission is already held, nothing is requested and the callback is told so
        // at once.
        if (missingPermissions.isEmpty()) {
            callback.onResult(true);
            return;
        }
        final int requestCode = nextRequestCode();
        final String[] missingPermissionsArray = new String[missingPermissions.size()];
        missingPermissions.toArray(missingPermissionsArray);
        this.callbacks.put(requestCode, callback);
        if (activity != null) {
            PermissionRequester.requestPermissions(activity, requestCode, missingPermissionsArray);
        } else {
            // Without an activity, PermissionsActivity is started from the stored context with the
            // same code and permissions.
            PermissionsActivity.start(this.context, requestCode, missingPermissionsArray);
        }
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }
}
