// Stand-in for the maker's appinfo library: the application's label.
package appinfo;

import android.content.Context;

public class AppInfoUtils {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
