/*
 * Stand-in news server: the articles' bookkeeping. An article read in the app gets a local id (news/getNewId, else
 * news/addNew); per reader (token) and article it keeps praise, comments (with each reader's praise or tread of a
 * comment) and collects. Mine lists and deletes a reader's collects and comments through the public members here.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Articles {

    /** An article registered by news/addNew; nid is its local id, wcmnid its id in the content tree. */
    public static class Article {
        public String nid, wcmnid, title, digest, picture, url, publishTime, source, columnId, shareUrl;
        /** The uids of the readers who praised it. */
        public final Set<String> praisedBy = ConcurrentHashMap.newKeySet();
    }

    /** A reader's comment on an article; nid is the comment's id. */
    public static class Comment {
        public String nid, uid, content;
        public Article article;
        public long time;
        /** Each reader's judgement of the comment, by uid: "0" praise, "1" tread. */
        public final Map<String, String> votes = new ConcurrentHashMap<>();

        public int praiseNum() {
            return count("0");
        }

        public int treadNum() {
            return count("1");
        }

        private int count(String type) {
            int n = 0;
            for (String vote : votes.values()) {
                if (vote.equals(type)) n++;
            }
            return n;
        }
    }

    /** A reader's collected article. */
    public static class Collect {
        public String uid;
        public Article article;
        public long time;
    }

    private static final String PATH = "/TrsAppServerHJB/";

    private final NewsServer server;
    private final AtomicInteger nextNid = new AtomicInteger(1);
    private final AtomicInteger nextCommentId = new AtomicInteger(1);
    /** Articles by local id. */
    public final Map<String, Article> articles = new ConcurrentHashMap<>();
    /** All comments, oldest first. */
    public final List<Comment> comments = new CopyOnWriteArrayList<>();
    /** All collects, oldest first. */
    public final List<Collect> collects = new CopyOnWriteArrayList<>();

    private Articles(NewsServer server) {
        this.server = server;
    }

    /** The article of a local id, or null. */
    public Article article(String nid) {
        return nid == null ? null : articles.get(nid);
    }

    /** The article of a content-tree id, or null. */
    public Article byWcmnid(String wcmnid) {
        if (wcmnid == null) return null;
        for (Article a : articles.values()) {
            if (wcmnid.equals(a.wcmnid)) return a;
        }
        return null;
    }

    /** The comment of an id, or null. */
    public Comment comment(String nid) {
        for (Comment c : comments) {
            if (c.nid.equals(nid)) return c;
        }
        return null;
    }

    /** An article's comments, oldest first (none for null). */
    public List<Comment> commentsOn(Article article) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.article == article) list.add(c);
        }
        return list;
    }

    /** A reader's comments, newest first. */
    public List<Comment> commentsBy(String uid) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.uid.equals(uid)) list.add(0, c);
        }
        return list;
    }

    /** A reader's collects, newest first. */
    public List<Collect> collectsBy(String uid) {
        List<Collect> list = new ArrayList<>();
        for (Collect c : collects) {
            if (c.uid.equals(uid)) list.add(0, c);
        }
        return list;
    }

    /** Deletes a reader's own comment; false when the reader has no such comment. */
    public boolean removeComment(String uid, String commentNid) {
        return comments.removeIf(c -> c.uid.equals(uid) && c.nid.equals(commentNid));
    }

    /** Deletes a reader's collect of an article (local id); false when the reader had not collected it. */
    public boolean removeCollect(String uid, String articleNid) {
        return collects.removeIf(c -> c.uid.equals(uid) && c.article.nid.equals(articleNid));
    }

    private boolean collected(String uid, Article article) {
        for (Collect c : collects) {
            if (c.uid.equals(uid) && c.article == article) return true;
        }
        return false;
    }

    /** Registers an article once per content-tree id; the existing one when already there. */
    private synchronized Article add(Map<String, String> p) {
        Article a = byWcmnid(p.get("wcmnid"));
        if (a != null) return a;
        a = new Article();
        a.nid = String.valueOf(nextNid.getAndIncrement());
        a.wcmnid = p.get("wcmnid");
        a.title = p.get("title");
        a.digest = p.get("digest");
        a.picture = p.get("picture");
        a.url = p.get("url");
        a.publishTime = p.get("publishTime");
        a.source = p.get("source");
        a.columnId = p.get("columnId");
        a.shareUrl = p.get("shareUrl");
        articles.put(a.nid, a);
        return a;
    }

    /** A comment as the app's HotCommentDataBean reads it, judged for the reader (null: nobody). */
    private Map<String, String> show(Comment c, Accounts.User reader) {
        Accounts.User author = server.accounts.users.get(c.uid);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("nid", c.nid);
        m.put("newsId", c.article.nid);
        m.put("content", c.content);
        m.put("howLong", howLong(c.time));
        m.put("nickName", author == null ? "" : author.nickName);
        m.put("headPortrait", author == null || author.headPortrait == null ? "" : author.headPortrait);
        m.put("praiseNum", String.valueOf(c.praiseNum()));
        m.put("treadNum", String.valueOf(c.treadNum()));
        String vote = reader == null ? null : c.votes.get(reader.uid);
        m.put("praiseType", vote == null ? "" : vote);
        m.put("commentnum", String.valueOf(commentsOn(c.article).size()));
        return m;
    }

    private static String howLong(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) return "刚刚";
        if (minutes < 60) return minutes + "分钟前";
        if (minutes < 24 * 60) return minutes / 60 + "小时前";
        return minutes / (24 * 60) + "天前";
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static void register(NewsServer server) {
        Articles a = new Articles(server);
        server.articles = a;

        // wcmnid -> the local id; unknown: fail with data "0" (the app then registers it with addNew)
        server.route(PATH + "news/getNewId.action", p -> {
            Article article = a.byWcmnid(p.get("wcmnid"));
            if (article != null) return NewsServer.ok(article.nid);
            Map<String, Object> body = NewsServer.fail("新闻未登记");
            body.put("data", "0");
            return body;
        });
        server.route(PATH + "news/addNew.action", p -> {
            String wcmnid = p.get("wcmnid");
            if (wcmnid == null || wcmnid.trim().isEmpty()) return NewsServer.fail("缺少新闻ID");
            return NewsServer.ok(a.add(p).nid);
        });
        // wcmnid: one id or a comma list -> [{wcmnid, commentnum}] in the order asked
        server.route(PATH + "news/getNewsComment.action", p -> {
            List<Map<String, String>> data = new ArrayList<>();
            for (String wcmnid : p.getOrDefault("wcmnid", "").split(",")) {
                if (wcmnid.trim().isEmpty()) continue;
                Map<String, String> m = new LinkedHashMap<>();
                m.put("wcmnid", wcmnid.trim());
                m.put("commentnum", String.valueOf(a.commentsOn(a.byWcmnid(wcmnid.trim())).size()));
                data.add(m);
            }
            return NewsServer.ok(data);
        });
        server.route(PATH + "news/ifPraiseNew.action", p -> {
            Accounts.User user = server.accounts.byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            Article article = a.byWcmnid(p.get("wcmnid"));
            if (article != null && article.praisedBy.contains(user.uid)) return NewsServer.ok(null);
            return NewsServer.fail("未点过赞");
        });
        // nid: local id; a praise cannot be taken back nor given twice
        server.route(PATH + "news/praiseNew.action", p -> {
            Accounts.User user = server.accounts.byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            Article article = a.article(p.get("nid"));
            if (article == null) return NewsServer.fail("新闻不存在");
            if (!article.praisedBy.add(user.uid)) return NewsServer.fail("已点过赞");
            return NewsServer.ok(String.valueOf(article.praisedBy.size()));
        });
        server.route(PATH + "news/ifCollect.action", p -> {
            Accounts.User user = server.accounts.byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            Article article = a.byWcmnid(p.get("wcmnid"));
            if (article != null && a.collected(user.uid, article)) return NewsServer.ok(null);
            return NewsServer.fail("未收藏");
        });
        server.route(PATH + "newsCollect/addNewsCollect.action", p -> {
            Accounts.User user = server.accounts.byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            Article article = a.article(p.get("nid"));
            if (article == null) return NewsServer.fail("新闻不存在");
            synchronized (a) {
                if (a.collected(user.uid, article)) return NewsServer.fail("该新闻已收藏");
                Collect c = new Collect();
                c.uid = user.uid;
                c.article = article;
                c.time = System.currentTimeMillis();
                a.collects.add(c);
            }
            return NewsServer.ok(null);
        });
        // type 0 hot (most praised first), 1 newest first, 2 the article page's preview (as hot); page from 1, rows;
        // no comment at all: data null; the token's reader sees his praise (0) or tread (1) of each comment
        server.route(PATH + "newsComment/getNewsComments.action", p -> {
            List<Comment> list = a.commentsOn(a.byWcmnid(p.get("wcmnid")));
            if (list.isEmpty()) return NewsServer.ok(null);
            Comparator<Comment> newest = Comparator.comparingLong((Comment c) -> c.time)
                    .thenComparingInt(c -> Integer.parseInt(c.nid)).reversed();
            if ("1".equals(p.get("type"))) {
                list.sort(newest);
            } else {
                list.sort(Comparator.comparingInt(Comment::praiseNum).reversed().thenComparing(newest));
            }
            int rows = Math.max(1, number(p.getOrDefault("rows", "10"), 10));
            int page = Math.max(1, number(p.getOrDefault("page", "1"), 1));
            Accounts.User reader = server.accounts.byToken(p.get("token"));
            List<Map<String, String>> data = new ArrayList<>();
            for (int i = (page - 1) * rows; i < list.size() && i < page * rows; i++) {
                data.add(a.show(list.get(i), reader));
            }
            return NewsServer.ok(data);
        });
        // nid: the article's local id
        server.route(PATH + "newsComment/addNewsComment.action", p -> {
            Accounts.User user = server.accounts.byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            Article article = a.article(p.get("nid"));
            if (article == null) return NewsServer.fail("新闻不存在");
            String content = p.getOrDefault("content", "").trim();
            if (content.isEmpty()) return NewsServer.fail("评论内容不能为空");
            Comment c = new Comment();
            c.nid = String.valueOf(a.nextCommentId.getAndIncrement());
            c.uid = user.uid;
            c.article = article;
            c.content = content;
            c.time = System.currentTimeMillis();
            a.comments.add(c);
            return NewsServer.ok(c.nid);
        });
        // nid: the comment's id; type 0 praise, 1 tread; one judgement per reader and comment
        server.route(PATH + "newsComment/addNewsCommentPraise.action", p -> {
            Accounts.User user = server.accounts.byToken(p.get("token"));
            if (user == null) return NewsServer.fail("请登录");
            Comment c = a.comment(p.get("nid"));
            if (c == null) return NewsServer.fail("评论不存在");
            String type = p.get("type");
            if (!"0".equals(type) && !"1".equals(type)) return NewsServer.fail("参数错误");
            if (c.votes.putIfAbsent(user.uid, type) != null) return NewsServer.fail("已评价过");
            return NewsServer.ok(null);
        });
    }
}
