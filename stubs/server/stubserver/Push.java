/* Stand-in news server: the Baidu push channel each reader's device is bound to (userLoginAndRegister/boundChannelId). */
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Push {

    /** Push channel id by uid (the last one the user's app bound). */
    public final Map<String, String> channels = new ConcurrentHashMap<>();

    static void register(NewsServer server) {
        Push push = new Push();
        server.push = push;
        // token, type ("1": the Android app), columnId = the push channel id
        server.route("/TrsAppServerHJB/userLoginAndRegister/boundChannelId.action", p -> {
            Accounts.User user = server.accounts.byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            String channelId = p.get("columnId");
            if (channelId == null || channelId.isEmpty()) return NewsServer.fail("缺少推送通道ID");
            push.channels.put(user.uid, channelId);
            return NewsServer.ok(null);
        });
    }
}
