package com.zenlator.RamadanTimes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import util.PermissionRequester;

/**
 * Asks for permissions on behalf of a caller without an activity, and hands the answer to
 * PermissionManager under the request code it was started with.
 */
public class PermissionsActivity extends Activity {
    private static final String EXTRA_REQUEST_CODE = "request_code";
    private static final String EXTRA_PERMISSIONS = "permissions";

    public static void start(Context context, int requestCode, String[] permissions) {
        Intent intent = new Intent(context, PermissionsActivity.class);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asked once; a recreated screen waits for the answer already under way.
        if (savedInstanceState == null) {
            PermissionRequester.requestPermissions(this,
                    getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0),
                    getIntent().getStringArrayExtra(EXTRA_PERMISSIONS));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
