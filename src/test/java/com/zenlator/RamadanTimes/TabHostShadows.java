package com.zenlator.RamadanTimes;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test host for TabActivity screens: Robolectric's own TabActivity and TabHost shadows keep tab specs only, and
 * LocalActivityManager needs a system context the host lacks. With these, TabHost runs its real
 * code and each tab's activity is built in place, so its window shows in the tab content.
 * Use with {@code @Config(shadows = {TabHostShadows.RealTabActivity.class, TabHostShadows.RealTabHost.class,
 * TabHostShadows.RealTabSpec.class, TabHostShadows.InPlaceActivities.class})}.
 */
public class TabHostShadows {

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class InPlaceActivities {
        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get().getWindow();
        }
    }
}
