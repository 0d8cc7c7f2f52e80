// Stand-in for the maker's vip library: VIP = the cached login data holds a user feature still valid.
package vip;

import com.cynemex.ai5_version2.net.CacheUtils;
import com.cynemex.ai5_version2.net.common.vo.UserFeatureVO;

import java.util.List;

public class VipUtils {
    public static boolean isVip() {
        List<UserFeatureVO> userFeatures = CacheUtils.getLoginData().getUserFeatures();
        if (userFeatures == null) return false;
        for (UserFeatureVO userFeature : userFeatures) {
            if (userFeature.isValid()) return true;
        }
        return false;
    }
}
