// Stand-in for the maker's common library: remembers the screen that attached last.
package common;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityHelper {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static void attach(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
