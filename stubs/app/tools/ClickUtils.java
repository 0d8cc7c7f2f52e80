// Stand-in for the maker's tools library: refuses a click that follows the last allowed one too soon.
package tools;

import android.os.SystemClock;

public class ClickUtils {
    private static long lastClick;

    public static boolean isClickAllowed(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < intervalMs) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
