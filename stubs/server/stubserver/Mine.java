/*
 * Stand-in news server: the Mine tab's lists. A user's collects and comments (made in the article pages, kept by
 * Articles), the user's messages (kept here; push and system messages are added with addMessage) and the life
 * services (from data/lifeserve/services.json).
 */
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Mine {

    /** One message as the app's entity.Message reads it. */
    public static class Message {
        public int mid;
        public long createTime;
        public int messageSystemId;
        public String title, content;
    }

    private final AtomicInteger nextMid = new AtomicInteger(1);
    /** Messages by uid, oldest first. */
    public final Map<String, List<Message>> messages = new ConcurrentHashMap<>();
    public final List<Map<String, String>> lifeServices;

    private Mine(List<Map<String, String>> lifeServices) {
        this.lifeServices = lifeServices;
    }

    /** A new message for the user (uid), as a push or the system would send it. */
    public Message addMessage(String uid, String title, String content) {
        Message message = new Message();
        message.mid = nextMid.getAndIncrement();
        message.messageSystemId = message.mid;
        message.createTime = System.currentTimeMillis();
        message.title = title;
        message.content = content;
        messages.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(message);
        return message;
    }

    static void register(NewsServer server) throws IOException {
        List<Map<String, String>> services;
        try (Reader in = new FileReader(new File(server.dataDir, "lifeserve/services.json"), StandardCharsets.UTF_8)) {
            services = NewsServer.GSON.fromJson(in, new TypeToken<List<Map<String, String>>>() { }.getType());
        }
        Mine mine = new Mine(services);
        server.mine = mine;
        String collectsPath = "/TrsAppServerHJB/ownNewsCol/";
        // the user's collects, newest first, as the app's MineCollectDataBean reads them
        server.route(collectsPath + "getOwnCollectNews.action", p -> {
            Accounts.User user = server.accounts.byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            List<Map<String, String>> data = new ArrayList<>();
            for (Articles.Collect c : server.articles.collectsBy(user.uid)) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("nid", c.article.nid);
                m.put("wcmnid", c.article.wcmnid);
                m.put("url", c.article.url);
                m.put("title", c.article.title);
                m.put("digest", c.article.digest);
                m.put("picture", c.article.picture);
                data.add(m);
            }
            return NewsServer.ok(data);
        });
        // id: an article's local id, or a comma list of them
        server.route(collectsPath + "delOwnCollectNews.action", p -> {
            Accounts.User user = server.accounts.byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            boolean removed = false;
            for (String nid : ids(p.get("id"))) {
                removed |= server.articles.removeCollect(user.uid, nid);
            }
            return removed ? NewsServer.ok(null) : NewsServer.fail("未收藏");
        });
        // the user's comments, newest first, as the app's MineCommentDataBean reads them
        server.route(collectsPath + "getOwnComments.action", p -> {
            Accounts.User user = server.accounts.byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            List<Map<String, String>> data = new ArrayList<>();
            for (Articles.Comment c : server.articles.commentsBy(user.uid)) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("nid", c.nid);
                m.put("newsId", c.article.nid);
                m.put("wcmnid", c.article.wcmnid);
                m.put("url", c.article.url);
                m.put("title", c.article.title);
                m.put("content", c.content);
                m.put("nickName", user.nickName);
                m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(c.time)));
                data.add(m);
            }
            return NewsServer.ok(data);
        });
        // nid: the comment's id, newsId: its article's local id
        server.route(collectsPath + "delOwnComment.action", p -> {
            Accounts.User user = server.accounts.byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            Articles.Comment c = server.articles.comment(p.get("nid"));
            if (c == null || !c.article.nid.equals(p.get("newsId"))) return NewsServer.fail("评论不存在");
            return server.articles.removeComment(user.uid, c.nid) ? NewsServer.ok(null) : NewsServer.fail("评论不存在");
        });

        String messagesPath = "/TrsAppServerHJB/ownMessagesCol/";
        // newest first
        server.route(messagesPath + "getOwnMessages.action", p -> {
            Accounts.User user = server.accounts.byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            List<Message> list = new ArrayList<>(mine.messages.getOrDefault(user.uid, new ArrayList<>()));
            Collections.reverse(list);
            return NewsServer.ok(list);
        });
        // mid: one id, or "a,b," for several
        server.route(messagesPath + "delOwnMessages.action", p -> {
            Accounts.User user = server.accounts.byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            Set<String> mids = ids(p.get("mid"));
            List<Message> list = mine.messages.getOrDefault(user.uid, new ArrayList<>());
            boolean removed = list.removeIf(m -> mids.contains(String.valueOf(m.mid)));
            return removed ? NewsServer.ok(null) : NewsServer.fail("消息不存在");
        });
        server.route("/TrsAppServerHJB/ownLifeServeCol/getLifeServices.action", p -> NewsServer.ok(mine.lifeServices));
    }

    /** The non-empty ids of a comma list. */
    static Set<String> ids(String list) {
        Set<String> ids = new HashSet<>();
        if (list == null) return ids;
        for (String id : Arrays.asList(list.split(","))) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids;
    }
}
