package com.ixrelin.heroiclegends.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.ForType;

/**
 * Host fixes for Robolectric (registered in robolectric.properties): its own shadows of the tab
 * classes never start a tab's activity and its getParent() is null, so these shadows, which do
 * nothing, put Android's real code back.
 */
public class HostShadows {

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends Group {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends Child {
    }

    @Implements(Activity.class)
    public static class Child extends ShadowActivity {
        @RealObject
        Activity real;

        @Implementation
        protected Activity getParent() {
            return ReflectionHelpers.getField(real, "mParent");
        }

        /** Notes which activity asks (a tab's activity asks through its parent), for its result. */
        @Implementation
        protected void startActivityForResult(Intent intent, int requestCode, Bundle options) {
            requester = real;
            reflector(Direct.class, real).startActivityForResult(intent, requestCode, options);
        }
    }

    /** The activity that started an activity last. */
    static Activity requester;

    @ForType(value = Activity.class, direct = true)
    interface Direct {
        void startActivityForResult(Intent intent, int requestCode, Bundle options);
    }
}
