/* Stand-in news server: the search over the data files' articles, and each reader's subscriptions (own columns, subscribed news). */
package stubserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.google.gson.reflect.TypeToken;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Columns {

    private static final String PATH = "/TrsAppServerHJB/ownColumn/";
    /** The fields of a list item `d` the search answers with. */
    private static final String[] ITEM_FIELDS = {"id", "n", "ab", "au", "rt", "ic", "url"};

    private final NewsServer server;
    private final AtomicInteger nextColumnId = new AtomicInteger(1);
    private final AtomicInteger nextTakeId = new AtomicInteger(1);
    /** Each reader's own columns (by user uid): {id, createtime, columnId, uid, columnName, status}. */
    public final Map<String, List<Map<String, Object>>> columns = new LinkedHashMap<>();
    /** Each reader's subscribed news (by user uid), newest first: NewsItemBeanNReturn's fields. */
    public final Map<String, List<Map<String, Object>>> takes = new LinkedHashMap<>();
    /** The times of day ("HH:mm") the app pulls its subscribed channels. */
    public final List<String> takeTimes = new ArrayList<>(Arrays.asList("08:00", "12:00", "18:00"));

    private Columns(NewsServer server) {
        this.server = server;
    }

    static void register(NewsServer server) {
        Columns c = new Columns(server);
        server.columns = c;
        server.route("/mobilesearch/mobilesearch.jsp", p -> c.search(p.get("SearchValue"), p.containsKey("Author")));
        server.route(PATH + "getOwnColumns.action", p -> c.getOwnColumns(p.get("token")));
        server.route(PATH + "addOwnColumns.action", p -> c.addOwnColumn(p.get("token"), p.get("column")));
        server.route(PATH + "delOwnColumns.action", p -> c.delOwnColumns(p.get("token"), p.get("columnId")));
        server.route(PATH + "getOwnTakeNews.action", p -> c.getOwnTakeNews(p.get("token")));
        server.route(PATH + "addOwnTakeNews.action", p -> c.addOwnTakeNews(p.get("token"), p.get("take")));
        server.route(PATH + "delOwnTakeNew.action", p -> c.delOwnTakeNew(p.get("uid")));
        server.route(PATH + "getTakeTime.action", p -> {
            List<Map<String, Object>> times = new ArrayList<>();
            synchronized (c) {
                for (int i = 0; i < c.takeTimes.size(); i++) {
                    Map<String, Object> time = new LinkedHashMap<>();
                    time.put("id", i + 1);
                    time.put("taketime", c.takeTimes.get(i));
                    times.add(time);
                }
            }
            return NewsServer.ok(times);
        });
    }

    // ---------------------------------------------------------------- search

    /** The list items of the data files whose title or text (author: whose author) contains the value, as a document of `d` items. */
    String search(String value, boolean byAuthor) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ds>\n");
        String query = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (!query.isEmpty()) {
            List<Map<String, String>> hits = new ArrayList<>();
            for (Map<String, String> item : allItems()) {
                String haystack = byAuthor ? item.getOrDefault("au", "")
                        : item.getOrDefault("n", "") + "\n" + articleText(item.get("url"));
                if (haystack.toLowerCase(Locale.ROOT).contains(query)) hits.add(item);
            }
            // newest first
            hits.sort((a, b) -> b.getOrDefault("rt", "").compareTo(a.getOrDefault("rt", "")));
            for (Map<String, String> item : hits) {
                xml.append("    <d>\n");
                for (String field : ITEM_FIELDS) {
                    if (item.containsKey(field)) {
                        xml.append("        <").append(field).append('>').append(escape(item.get(field)))
                                .append("</").append(field).append(">\n");
                    }
                }
                xml.append("    </d>\n");
            }
        }
        return xml.append("</ds>\n").toString();
    }

    /** Every list item `d` of every documents*.xml under appnews, once per id. */
    private List<Map<String, String>> allItems() throws Exception {
        Map<String, Map<String, String>> byId = new LinkedHashMap<>();
        List<File> lists = new ArrayList<>();
        collectLists(new File(server.dataDir, "appnews"), lists);
        for (File list : lists) {
            NodeList ds = parse(list).getElementsByTagName("d");
            for (int i = 0; i < ds.getLength(); i++) {
                Map<String, String> item = new LinkedHashMap<>();
                for (Node child = ds.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child instanceof Element) item.put(child.getNodeName(), child.getTextContent().trim());
                }
                String id = item.get("id");
                if (id != null && !byId.containsKey(id)) byId.put(id, item);
            }
        }
        return new ArrayList<>(byId.values());
    }

    private static void collectLists(File dir, List<File> into) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) collectLists(f, into);
            else if (f.getName().startsWith("documents") && f.getName().endsWith(".xml")) into.add(f);
        }
    }

    /** The digest, text and picture descriptions of the article XML the url points to (tags dropped), or "". */
    private String articleText(String url) {
        try {
            if (url == null || !url.endsWith(".xml")) return "";
            File file = new File(server.dataDir, new URI(url).getPath());
            if (!file.isFile()) return "";
            Document doc = parse(file);
            StringBuilder text = new StringBuilder();
            for (String tag : new String[]{"newsDigest", "newsContent", "as"}) {
                NodeList nodes = doc.getElementsByTagName(tag);
                for (int i = 0; i < nodes.getLength(); i++) {
                    text.append(nodes.item(i).getTextContent().replaceAll("<[^>]*>", " ")).append('\n');
                }
            }
            return text.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static Document parse(File file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- own columns

    synchronized Object getOwnColumns(String token) {
        Accounts.User user = server.accounts.byToken(token);
        if (user == null) return NewsServer.fail("请登录");
        return NewsServer.ok(new ArrayList<>(columns.getOrDefault(user.uid, new ArrayList<>())));
    }

    /** column: "<columnId>,<columnName>". */
    synchronized Object addOwnColumn(String token, String column) {
        Accounts.User user = server.accounts.byToken(token);
        if (user == null) return NewsServer.fail("请登录");
        int comma = column == null ? -1 : column.indexOf(',');
        int columnId;
        try {
            columnId = Integer.parseInt(column.substring(0, comma).trim());
        } catch (RuntimeException e) {
            return NewsServer.fail("栏目参数错误");
        }
        List<Map<String, Object>> own = columns.computeIfAbsent(user.uid, k -> new ArrayList<>());
        for (Map<String, Object> c : own) {
            if (c.get("columnId").equals(columnId)) return NewsServer.fail("该栏目已订阅");
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", nextColumnId.getAndIncrement());
        c.put("createtime", System.currentTimeMillis());
        c.put("columnId", columnId);
        c.put("uid", Integer.parseInt(user.uid));
        c.put("columnName", column.substring(comma + 1).trim());
        c.put("status", 1);
        own.add(c);
        return NewsServer.ok(c);
    }

    /** columnId: one id or a comma list ("3,5,"). */
    synchronized Object delOwnColumns(String token, String columnIds) {
        Accounts.User user = server.accounts.byToken(token);
        if (user == null) return NewsServer.fail("请登录");
        List<Map<String, Object>> own = columns.getOrDefault(user.uid, new ArrayList<>());
        List<String> ids = Arrays.asList(columnIds == null ? new String[0] : columnIds.split(","));
        boolean removed = own.removeIf(c -> ids.contains(String.valueOf(c.get("columnId"))));
        return removed ? NewsServer.ok(null) : NewsServer.fail("未订阅该栏目");
    }

    // ---------------------------------------------------------------- subscribed news

    synchronized Object getOwnTakeNews(String token) {
        Accounts.User user = server.accounts.byToken(token);
        if (user == null) return NewsServer.fail("请登录");
        return NewsServer.ok(new ArrayList<>(takes.getOrDefault(user.uid, new ArrayList<>())));
    }

    /** take: a JSON array of the newest items (NewsItemBeanN) of the reader's changed channels. */
    synchronized Object addOwnTakeNews(String token, String take) {
        Accounts.User user = server.accounts.byToken(token);
        if (user == null) return NewsServer.fail("请登录");
        List<Map<String, Object>> items;
        try {
            items = NewsServer.GSON.fromJson(take, new TypeToken<List<Map<String, Object>>>() { }.getType());
        } catch (RuntimeException e) {
            return NewsServer.fail("参数错误");
        }
        if (items == null || items.isEmpty()) return NewsServer.fail("参数错误");
        List<Map<String, Object>> own = takes.computeIfAbsent(user.uid, k -> new ArrayList<>());
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (Map<String, Object> item : items) {
            Map<String, Object> news = new LinkedHashMap<>();
            news.put("uid", String.valueOf(nextTakeId.getAndIncrement()));
            news.put("wcmnid", item.get("wcmnid"));
            news.put("title", item.get("title"));
            news.put("digest", item.get("digest"));
            news.put("picture", item.get("picture"));
            news.put("url", item.get("url"));
            news.put("ifread", "0");
            news.put("takecreatetime", now);
            // the same article again replaces the older entry
            own.removeIf(n -> news.get("wcmnid") != null && news.get("wcmnid").equals(n.get("wcmnid")));
            own.add(0, news);
        }
        return NewsServer.ok(null);
    }

    /** uid: one subscribed news' uid or a comma list; fails when one is unknown (e.g. the default channel's items). */
    synchronized Object delOwnTakeNew(String uids) {
        List<String> ids = new ArrayList<>();
        for (String id : (uids == null ? "" : uids).split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        if (ids.isEmpty()) return NewsServer.fail("无此订阅新闻");
        for (String id : ids) {
            if (findTake(id) == null) return NewsServer.fail("无此订阅新闻");
        }
        for (List<Map<String, Object>> own : takes.values()) {
            own.removeIf(n -> ids.contains(n.get("uid")));
        }
        return NewsServer.ok(null);
    }

    private Map<String, Object> findTake(String uid) {
        for (List<Map<String, Object>> own : takes.values()) {
            for (Map<String, Object> n : own) {
                if (uid.equals(n.get("uid"))) return n;
            }
        }
        return null;
    }
}
