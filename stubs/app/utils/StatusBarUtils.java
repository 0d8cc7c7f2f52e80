// Stand-in for the maker's utils library: a light status bar with dark icons.
package utils;

import android.app.Activity;

import com.gyf.immersionbar.ImmersionBar;

public class StatusBarUtils {

    public static void setStatusBarStyle(Activity activity) {
        ImmersionBar.with(activity).statusBarDarkFont(true).navigationBarEnable(false).init();
    }
}
