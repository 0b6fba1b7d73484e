/* Stand-in news server: the ads (from data/ads.json) and their view and click counts. */
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Ads {

    public final List<Map<String, String>> ads;
    public final Map<String, Integer> shows = new ConcurrentHashMap<>();
    public final Map<String, Integer> clicks = new ConcurrentHashMap<>();

    private Ads(List<Map<String, String>> ads) {
        this.ads = ads;
    }

    static void register(NewsServer server) throws IOException {
        List<Map<String, String>> list;
        try (Reader in = new FileReader(new java.io.File(server.dataDir, "ads.json"), StandardCharsets.UTF_8)) {
            list = NewsServer.GSON.fromJson(in, new TypeToken<List<Map<String, String>>>() { }.getType());
        }
        Ads ads = new Ads(list);
        server.ads = ads;
        // every ad location: the app reads homepage and logincourse at the start, voteapp in the vote rounds
        server.route("/TrsAppServerHJB/ad/getAds.action", p -> {
            Map<String, List<Map<String, String>>> byLocation = new LinkedHashMap<>();
            for (String location : new String[]{"homepage", "logincourse", "voteapp"}) {
                byLocation.put(location, new ArrayList<>());
            }
            for (Map<String, String> ad : ads.ads) {
                byLocation.computeIfAbsent(ad.get("adlocation"), k -> new ArrayList<>()).add(ad);
            }
            return NewsServer.ok(byLocation);
        });
        server.route("/TrsAppServerHJB/ad/showAd.action", p -> {
            for (String aid : p.getOrDefault("aids", "").split(",")) {
                if (!aid.isEmpty()) ads.shows.merge(aid, 1, Integer::sum);
            }
            return NewsServer.ok(null);
        });
        server.route("/TrsAppServerHJB/ad/clickAd.action", p -> {
            String aid = p.get("aid");
            if (aid == null) return NewsServer.fail("缺少广告ID");
            ads.clicks.merge(aid, 1, Integer::sum);
            return NewsServer.ok(null);
        });
    }
}
