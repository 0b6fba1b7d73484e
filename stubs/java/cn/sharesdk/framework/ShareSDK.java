/* Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), a sharing service this machine lacks: keeps the platforms
 * the app shares to; each platform accepts the share and reports the result to its listener. */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    /** Nothing to set up: the stand-in needs no app key. */
    public static synchronized void initSDK(Context context) {
    }

    public static synchronized void stopSDK(Context context) {
        platforms.clear();
    }

    /** The platform of a name ("QQ", "QZone", "Wechat", "WechatMoments", "SinaWeibo"). */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
