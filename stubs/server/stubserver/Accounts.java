/* Stand-in news server: the readers' accounts, in memory. */
package stubserver;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Accounts {

    public static class User {
        public String uid, phone, mail, nickName, passwd, headPortrait, token;
    }

    private final NewsServer server;
    private final AtomicInteger nextUid = new AtomicInteger(1);
    /** By uid. */
    public final Map<String, User> users = new ConcurrentHashMap<>();

    Accounts(NewsServer server) {
        this.server = server;
    }

    /** The account API's routes. */
    void register() {
    }

    /** A new user under a phone number or mail address (passwd: the md5 the app sends), logged in with a fresh token. */
    public User add(String loginName, String passwd) {
        User user = new User();
        user.uid = String.valueOf(nextUid.getAndIncrement());
        if (loginName.contains("@")) user.mail = loginName; else user.phone = loginName;
        user.nickName = "读者" + user.uid;
        user.passwd = passwd;
        user.token = UUID.randomUUID().toString();
        users.put(user.uid, user);
        return user;
    }

    /** The user of a token, or null. */
    public User byToken(String token) {
        if (token == null) return null;
        for (User user : users.values()) {
            if (token.equals(user.token)) return user;
        }
        return null;
    }
}
