// Stand-in for the carrier one-key sign-in SDK: hands the app a sign-in token for this device as a TokenDto event.
package login;

import android.app.Activity;
import android.provider.Settings;

import com.cynemex.ai5_version2.net.common.dto.TokenDto;

import org.greenrobot.eventbus.EventBus;

public class OneKeyLoginUtils {

    public void startLogin(Activity activity) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        EventBus.getDefault().post(new TokenDto("onekey-" + device));
    }
}
