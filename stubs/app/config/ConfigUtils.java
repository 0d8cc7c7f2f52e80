// Stand-in for the maker's config library: the app's logo and the texts of assets/app_config.properties.
package config;

import android.content.Context;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ConfigUtils {

    public static int getLogoResId(Context context) {
        return context.getResources().getIdentifier("logo", "mipmap", context.getPackageName());
    }

    public static String getConfig(Context context, String key) {
        Properties properties = new Properties();
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open("app_config.properties"), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties.getProperty(key, "");
    }

    public static String getServiceInfo(Context context) {
        return getConfig(context, "SERVICE_INFO");
    }
}
