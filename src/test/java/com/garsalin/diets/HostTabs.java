package com.garsalin.diets;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

/**
 * The host's part of TabbedView's tabs. Robolectric's own TabActivity and TabHost shadows keep tabs
 * without their views, and its ActivityThread cannot launch an activity inside another. With these
 * shadows (all five in the test's @Config(shadows = ...)) the real TabActivity and TabHost run, and each tab's
 * activity is started by the host as a device would start it, its window shown in the tab.
 */
public final class HostTabs {

    private HostTabs() {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class TabActivityManager {
        /**
         * Only the last activity started is kept, and getCurrentActivity returns it.
         */
        private Activity current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            // The class comes from the intent's component, so only explicit intents work.
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The id is not used: each call builds a new activity, run up to resume. There is no
            // visible() call; the tab host places the returned window.
            current = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
            return current.getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current;
        }
    }
}
