package com.nordanix.plugins.aads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The game's way in: an activity and the environment Blammo hands to the ad plugins. */
public class AdsTestSupport {

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static AAdsPlatformEnvironment env(final Activity activity) {
        return new AAdsPlatformEnvironment() {
            @Override
            public Activity getCurrentActivity() {
                return activity;
            }
        };
    }

    /** Statics outlive a test class in the Robolectric sandbox: this drops one the game's start may have set. */
    public static void forget(Class<?> owner, String staticField) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views of the given type shown in the activity's window. */
    public static <T extends View> List<T> shown(Activity activity, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }
}
