/*
 * Stand-in news server: the votes. The vote items (data/vote/items.json: channel 1 the 最美人物 vote, channel 2 the
 * beauty contest's round one, channel 3 its round two), the votes cast, the contest's state and its sign-ups.
 */
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class Vote {

    /** One vote item; a round-two item (channel 3) points with pid to the contestant's round-one item. */
    public static class Item {
        public int vid, channelid, urid, pid, votenum;
        /** 1: shown; sign-ups start at 1 too. */
        public int status = 1;
        public String name, nickName, votever, contactsPhone, contactsMail, content;
        /** Milliseconds. */
        public long creatime;
        /** The pictures, paths under the server's root (vote/img/p1.png). */
        public List<String> pics = new ArrayList<>();
    }

    static final String PATH = "/TrsAppServerHJB/vote/";

    private final NewsServer server;
    /** By vid, in vid order. */
    public final NavigableMap<Integer, Item> items = new ConcurrentSkipListMap<>();
    /** The contest votes cast: "readerid/vid" (one vote per reader and item). */
    public final Set<String> voted = ConcurrentHashMap.newKeySet();
    /** The contest's state: 0 ended, 1 sign-up, 2 round one, 3 round two. */
    public volatile int state = 2;
    /** The sign-ups' pictures by vid, each served at its item's picture path. */
    public final Map<Integer, byte[]> pictures = new ConcurrentHashMap<>();

    private Vote(NewsServer server) {
        this.server = server;
    }

    static void register(NewsServer server) throws IOException {
        Vote v = new Vote(server);
        List<Item> list;
        try (Reader in = new FileReader(new File(server.dataDir, "vote/items.json"), StandardCharsets.UTF_8)) {
            list = NewsServer.GSON.fromJson(in, new TypeToken<List<Item>>() { }.getType());
        }
        for (Item item : list) {
            v.items.put(item.vid, item);
        }
        // a round-two item is its round-one contestant's: name, contacts and introduction come from there
        for (Item item : list) {
            Item first = v.items.get(item.pid);
            if (item.channelid == 3 && first != null) {
                item.urid = first.urid;
                item.name = first.name;
                item.nickName = first.nickName;
                item.contactsPhone = first.contactsPhone;
                item.contactsMail = first.contactsMail;
                if (item.content == null) item.content = first.content;
            }
        }
        server.vote = v;
        server.route(PATH + "getVoteItems.action", v::getVoteItems);
        server.route(PATH + "getVoteItemDet.action", v::getVoteItemDet);
        server.route(PATH + "voteResult.action", v::voteResult);
        server.route(PATH + "getCurrChannelid.action", p -> {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("code", "success");
            body.put("msg", "成功");
            body.put("channelid", v.state);
            return body;
        });
        server.route(PATH + "addVoteItem.action", v::addVoteItem);
    }

    /** Channel 1: the items as {code, msg, data}. Channels 2, 3: a page of contestants (nickName: a search) as
     * {code, msg, pcode, pmsg, page = the number of pages, data}, voteFlag "1" where the reader voted. */
    private synchronized Object getVoteItems(Map<String, String> p) {
        int channelid = number(p.get("channelid"), -1);
        if (channelid < 1 || channelid > 3) return NewsServer.fail("没有该频道");
        String search = p.get("nickName");
        List<Item> found = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.channelid == channelid && item.status == 1
                    && (empty(search) || (item.nickName != null && item.nickName.contains(search.trim())))) {
                found.add(item);
            }
        }
        int rows = number(p.get("rows"), 0);
        if (rows <= 0) rows = Math.max(1, found.size());
        int page = Math.max(1, number(p.get("page"), 1));
        int pages = Math.max(1, (found.size() + rows - 1) / rows);
        List<Item> shown = found.subList(Math.min(found.size(), (page - 1) * rows), Math.min(found.size(), page * rows));
        if (channelid == 1) {
            List<Map<String, Object>> data = new ArrayList<>();
            for (Item item : shown) {
                data.add(listBean(item));
            }
            return NewsServer.ok(data);
        }
        String readerid = p.getOrDefault("readerid", p.getOrDefault("urid", "0"));
        List<Map<String, Object>> data = new ArrayList<>();
        for (Item item : shown) {
            Map<String, Object> d = contestant(item);
            d.put("voteFlag", voted.contains(readerid + "/" + item.vid) ? "1" : "0");
            data.add(d);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", "success");
        body.put("msg", "成功");
        body.put("pcode", "success");
        body.put("pmsg", "成功");
        body.put("page", pages);
        body.put("data", data);
        return body;
    }

    /** vid: the item's page {creatime, content}. userid: the reader's own contest entry (round two's where it got
     * there with channelid 3); a reader without an entry gets an error status (the app then says 获取个人选美失败): the
     * app reads firstAttachData.data[0] of every answer, so no answer body fits a reader without pictures. */
    private synchronized Object getVoteItemDet(Map<String, String> p) {
        if (!empty(p.get("vid"))) {
            Item item = items.get(number(p.get("vid"), -1));
            if (item == null) return NewsServer.fail("没有该投票项");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("vid", item.vid);
            data.put("name", item.name);
            data.put("votenum", item.votenum);
            data.put("creatime", String.valueOf(item.creatime));
            data.put("content", item.content);
            return NewsServer.ok(data);
        }
        int userid = number(p.get("userid"), 0);
        Item entry = null;
        for (Item item : items.values()) {
            if (userid > 0 && item.channelid == 2 && item.urid == userid) entry = item;
        }
        if (entry == null) throw new IllegalStateException("读者 " + p.get("userid") + " 没有参赛");
        Item second = null;
        for (Item item : items.values()) {
            if (item.channelid == 3 && item.pid == entry.vid && item.status == 1) second = item;
        }
        Item shown = number(p.get("channelid"), 0) == 3 && second != null ? second : entry;
        Map<String, Object> mapData = new LinkedHashMap<>();
        mapData.put("nickName", shown.nickName);
        mapData.put("vid", shown.vid);
        mapData.put("votever", shown.votever);
        mapData.put("contactsPhone", shown.contactsPhone);
        mapData.put("votenum", shown.votenum);
        mapData.put("name", shown.name);
        mapData.put("creatime", String.valueOf(shown.creatime));
        mapData.put("contactsMail", shown.contactsMail);
        mapData.put("urid", shown.urid);
        mapData.put("channelid", shown.channelid);
        mapData.put("content", shown.content);
        mapData.put("status", shown.status);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("isItem", entry.status == 1 ? "yes" : "no");
        body.put("mapData", mapData);
        body.put("firstAttachData", attachData(entry, "success", "成功"));
        body.put("secondAttachData", second != null ? attachData(second, "success", "成功")
                : attachData(null, "fail", "没有进入第二轮"));
        return body;
    }

    /** With phonenum (the 最美人物 vote): a vote of a checked voter, as many as the app allows. With readerid: a
     * contest vote, one per reader and item. */
    private synchronized Object voteResult(Map<String, String> p) {
        Item item = items.get(number(p.get("vid"), -1));
        if (item == null) return NewsServer.fail("没有该投票项");
        if (p.containsKey("phonenum")) {
            if (empty(p.get("phonenum")) || empty(p.get("votername"))) return NewsServer.fail("请先验证姓名和手机号");
            server.log("vote " + item.vid + " by " + p.get("votername") + " " + p.get("phonenum"));
        } else {
            String readerid = empty(p.get("readerid")) ? "0" : p.get("readerid");
            if (!voted.add(readerid + "/" + item.vid)) return NewsServer.fail("只能投一次");
        }
        item.votenum++;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("vid", item.vid);
        data.put("votenum", item.votenum);
        return NewsServer.ok(data);
    }

    /** A sign-up: name (nickName), contactsPhone, content and a picture (base64) become a round-one contestant of
     * the reader urid. Answers {code, msg} for the entry and {acode, amsg} for its picture. */
    private synchronized Object addVoteItem(Map<String, String> p) {
        String nickName = p.get("nickName"), phone = p.get("contactsPhone"), content = p.get("content");
        if (empty(nickName)) return signUpAnswer("fail", "请输入姓名", "fail", "未上传");
        if (phone == null || !phone.matches("^1[3-9]\\d{9}$")) return signUpAnswer("fail", "手机号码格式不正确", "fail", "未上传");
        if (empty(content)) return signUpAnswer("fail", "请输入参赛介绍", "fail", "未上传");
        byte[] picture;
        try {
            picture = Base64.getDecoder().decode(p.getOrDefault("picture", ""));
        } catch (IllegalArgumentException e) {
            picture = new byte[0];
        }
        if (picture.length == 0) return signUpAnswer("fail", "请上传参赛照片", "fail", "请上传参赛照片");
        Item item = new Item();
        item.vid = items.isEmpty() ? 1 : items.lastKey() + 1;
        item.channelid = 2;
        item.urid = number(p.get("urid"), 0);
        item.name = nickName.trim();
        item.nickName = nickName.trim();
        item.contactsPhone = phone;
        item.content = content.trim();
        item.creatime = System.currentTimeMillis();
        item.pics.add("vote/upload/" + item.vid + ".png");
        items.put(item.vid, item);
        pictures.put(item.vid, picture);
        server.route("/" + item.pics.get(0), q -> pictures.get(item.vid));
        server.log("sign-up " + item.vid + " " + item.nickName + ", picture " + picture.length + " bytes");
        return signUpAnswer("success", "报名成功", "success", "照片上传成功");
    }

    private static Map<String, Object> signUpAnswer(String code, String msg, String acode, String amsg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("acode", acode);
        body.put("amsg", amsg);
        return body;
    }

    /** A channel-1 item as the app's BeautyListBean. */
    private static Map<String, Object> listBean(Item item) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("vid", String.valueOf(item.vid));
        d.put("urid", String.valueOf(item.urid));
        d.put("channelid", String.valueOf(item.channelid));
        d.put("votenum", String.valueOf(item.votenum));
        d.put("content", item.content);
        d.put("votever", item.votever);
        d.put("status", String.valueOf(item.status));
        d.put("name", item.name);
        d.put("voteFlag", "0");
        List<Map<String, Object>> attach = new ArrayList<>();
        for (int i = 0; i < item.pics.size(); i++) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("creatime", String.valueOf(item.creatime));
            a.put("attachid", item.vid * 10 + i);
            a.put("pmkid", item.vid);
            a.put("tablename", "Trsapp_vote_item");
            a.put("Trsapp_vote_item", String.valueOf(item.vid));
            a.put("pmkidname", item.name);
            a.put("picurl", item.pics.get(i));
            a.put("statue", "1");
            attach.add(a);
        }
        d.put("firstAttachList", attach);
        return d;
    }

    /** A contest item as the app's beaucont.Data: round one's pictures first, round two's second. */
    private Map<String, Object> contestant(Item item) {
        Item first = item.channelid == 3 && items.containsKey(item.pid) ? items.get(item.pid) : item;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("name", item.name);
        d.put("pname", first != item ? first.name : null);
        d.put("channelid", item.channelid);
        d.put("votenum", item.votenum);
        d.put("votever", item.votever);
        d.put("nickName", item.nickName);
        d.put("vid", item.vid);
        d.put("firstAttachList", attachments(first));
        d.put("secondAttachList", first != item ? attachments(item) : new ArrayList<>());
        d.put("urid", item.urid);
        d.put("creatime", item.creatime);
        d.put("contactsPhone", item.contactsPhone);
        d.put("contactsMail", item.contactsMail);
        d.put("pid", item.pid);
        d.put("status", item.status);
        d.put("content", item.content);
        return d;
    }

    /** An item's pictures as attachment records (FirstAttachList, SecondAttachList, votedetail.Data). */
    private static List<Map<String, Object>> attachments(Item item) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (item == null) return list;
        for (int i = 0; i < item.pics.size(); i++) {
            String pic = item.pics.get(i);
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("userid", item.urid);
            a.put("picurl", pic);
            a.put("statue", 1);
            a.put("attachid", item.vid * 10 + i);
            a.put("tablename", "Trsapp_vote_item");
            a.put("creatime", String.valueOf(item.creatime));
            a.put("pmkid", item.vid);
            a.put("oldname", pic.substring(pic.lastIndexOf('/') + 1));
            a.put("pmkidname", item.nickName);
            list.add(a);
        }
        return list;
    }

    private static Map<String, Object> attachData(Item item, String code, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", attachments(item));
        return body;
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
