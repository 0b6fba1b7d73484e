/* Stand-in news server: the readers' accounts, in memory. */
package stubserver;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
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
    /** The last code "sent" to a phone number or mail address. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Login names whose code was checked (fPwdValiCoad), allowed one password reset or phone change. */
    private final Set<String> verified = ConcurrentHashMap.newKeySet();
    /** The days each user signed in on (by uid). */
    public final Map<String, Set<LocalDate>> signDays = new ConcurrentHashMap<>();
    private final Random random = new Random();

    static final String PATH = "/TrsAppServerHJB/userLoginAndRegister/";
    static final String OWN = "/TrsAppServerHJB/ownInformation/";
    /** Every user's avatar until one is uploaded. */
    static final String DEFAULT_HEAD = "http://appsource.news.example/TrsAppServerHJB/upload/head.png";
    static final long EXPIRE_MS = 7L * 24 * 60 * 60 * 1000;

    Accounts(NewsServer server) {
        this.server = server;
    }

    /** The account API's routes. */
    void register() {
        // "success": the phone number or mail address is not registered yet
        server.route(PATH + "checkPhoneMail.action", p -> {
            String phone = p.get("phone"), mail = p.get("mail");
            if (!empty(phone)) return byLoginName(phone) == null ? NewsServer.ok(null) : NewsServer.fail("该手机号已注册");
            if (!empty(mail)) return byLoginName(mail) == null ? NewsServer.ok(null) : NewsServer.fail("该邮箱已注册");
            return NewsServer.fail("请输入手机号或邮箱");
        });
        // the code goes "by SMS or mail": into the server's log
        server.route(PATH + "fPwdSendCoad.action", p -> {
            String loginName = p.get("loginname");
            if (empty(loginName)) return NewsServer.fail("请输入手机号或邮箱");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(loginName, code);
            server.log("code for " + loginName + ": " + code);
            return NewsServer.ok(null);
        });
        server.route(PATH + "fPwdValiCoad.action", p -> {
            String loginName = p.get("loginname");
            if (!codeMatches(loginName, p.get("identify"))) return NewsServer.fail("验证码错误");
            verified.add(loginName);
            return NewsServer.ok(null);
        });
        server.route(PATH + "userPhoneRegister.action", p -> registerUser(p.get("phone"), p.get("passwd"), p.get("identify")));
        server.route(PATH + "userMailRegister.action", p -> registerUser(p.get("mail"), p.get("passwd"), p.get("identify")));
        server.route(PATH + "userLogin.action", p -> {
            User user = byLoginName(p.get("loginname"));
            if (user == null) return NewsServer.fail("该账号未注册");
            if (!user.passwd.equals(p.get("passwd"))) return NewsServer.fail("密码错误");
            if (user.token == null) user.token = UUID.randomUUID().toString();
            signIn(user);
            Map<String, Object> data = userData(user);
            data.put("token", user.token);
            data.put("expire", System.currentTimeMillis() + EXPIRE_MS);
            return NewsServer.ok(data);
        });
        // the new password after the code was checked
        server.route(PATH + "fPwdUpPassword.action", p -> {
            String loginName = p.get("loginname");
            User user = byLoginName(loginName);
            if (user == null) return NewsServer.fail("该账号未注册");
            if (empty(p.get("passwd"))) return NewsServer.fail("密码不能为空");
            if (!verified.remove(loginName)) return NewsServer.fail("请先验证");
            user.passwd = p.get("passwd");
            return NewsServer.ok(null);
        });
        server.route(OWN + "upOwnPassword.action", p -> {
            User user = byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            if (!user.passwd.equals(p.get("passwd"))) return NewsServer.fail("旧密码错误");
            if (empty(p.get("newPasswd"))) return NewsServer.fail("密码不能为空");
            user.passwd = p.get("newPasswd");
            return NewsServer.ok(null);
        });
        server.route(OWN + "upOwnNickName.action", p -> {
            User user = byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            if (empty(p.get("nickName"))) return NewsServer.fail("昵称不能为空");
            user.nickName = p.get("nickName");
            return NewsServer.ok(null);
        });
        server.route(OWN + "upOwnEmail.action", p -> {
            User user = byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            String mail = p.get("mail");
            if (empty(mail)) return NewsServer.fail("邮箱不能为空");
            User owner = byLoginName(mail);
            if (owner != null && owner != user) return NewsServer.fail("该邮箱已注册");
            user.mail = mail;
            return NewsServer.ok(null);
        });
        // the new number's code was checked just before (fPwdValiCoad)
        server.route(OWN + "upOwnPhone.action", p -> {
            User user = byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            String phone = p.get("phone");
            if (empty(phone)) return NewsServer.fail("手机号不能为空");
            User owner = byLoginName(phone);
            if (owner != null && owner != user) return NewsServer.fail("该手机号已注册");
            if (!verified.remove(phone)) return NewsServer.fail("请先验证");
            user.phone = phone;
            return NewsServer.ok(null);
        });
        server.route(OWN + "getOwnData.action", p -> {
            User user = byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            return NewsServer.ok(userData(user));
        });
        // calling it signs the user in for today; data: the consecutive days up to today
        server.route(OWN + "getOwnSignNum.action", p -> {
            User user = byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            return NewsServer.ok(String.valueOf(signIn(user)));
        });
    }

    private Object registerUser(String loginName, String passwd, String identify) {
        if (empty(loginName)) return NewsServer.fail("请输入手机号或邮箱");
        if (empty(passwd)) return NewsServer.fail("密码不能为空");
        if (!codeMatches(loginName, identify)) return NewsServer.fail("验证码错误");
        if (byLoginName(loginName) != null) return NewsServer.fail("该账号已注册");
        codes.remove(loginName);
        add(loginName, passwd);
        return NewsServer.ok(null);
    }

    private boolean codeMatches(String loginName, String identify) {
        return loginName != null && identify != null && identify.equals(codes.get(loginName));
    }

    /** The user registered under a phone number or mail address, or null. */
    public User byLoginName(String loginName) {
        if (empty(loginName)) return null;
        for (User user : users.values()) {
            if (loginName.equals(user.phone) || loginName.equals(user.mail)) return user;
        }
        return null;
    }

    /** Signs the user in for today; answers the consecutive days signed in up to today. */
    public int signIn(User user) {
        Set<LocalDate> days = signDays.computeIfAbsent(user.uid, k -> ConcurrentHashMap.newKeySet());
        LocalDate day = LocalDate.now();
        days.add(day);
        int count = 0;
        while (days.contains(day)) {
            count++;
            day = day.minusDays(1);
        }
        return count;
    }

    private static Map<String, Object> userData(User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", user.uid);
        data.put("contactsPhone", user.phone);
        data.put("nickName", user.nickName);
        data.put("contactsMail", user.mail);
        data.put("headPortrait", user.headPortrait);
        return data;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** A new user under a phone number or mail address (passwd: the md5 the app sends), logged in with a fresh token. */
    public User add(String loginName, String passwd) {
        User user = new User();
        user.uid = String.valueOf(nextUid.getAndIncrement());
        if (loginName.contains("@")) user.mail = loginName; else user.phone = loginName;
        user.nickName = "读者" + user.uid;
        user.passwd = passwd;
        user.headPortrait = DEFAULT_HEAD;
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
