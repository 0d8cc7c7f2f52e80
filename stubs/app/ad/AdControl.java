// Stand-in for the maker's ad service: a plain placeholder shown in the ad slot, no ad network.
package ad;

import android.app.Activity;
import android.view.ViewGroup;

public class AdControl {
    private ViewGroup container;

    public void showAd(ViewGroup container, Activity activity) {
        this.container = container;
        container.removeAllViews();
    }

    public void release() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
    }
}
