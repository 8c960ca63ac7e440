package com.zenlator.RamadanTimes;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen opened from the More tab: the app's name and version above a short description.
 */
public class About_App extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_app);

        PackageInfo info = More.getPackageInfo(this);
        TextView version = (TextView) findViewById(R.id.about_version);
        version.setText(getString(R.string.app_name) + " " + (info != null ? info.versionName : ""));
    }
}
