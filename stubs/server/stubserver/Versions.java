/* Stand-in news server: the app's released versions (from data/editions.json) and the update check. */
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Versions {

    /** Released versions (UpdateVersionBean fields); phonetype "0" = Android. Tests may add or remove entries. */
    public final List<Map<String, String>> editions = new CopyOnWriteArrayList<>();

    static void register(NewsServer server) throws IOException {
        Versions versions = new Versions();
        try (Reader in = new FileReader(new File(server.dataDir, "editions.json"), StandardCharsets.UTF_8)) {
            List<Map<String, String>> list = NewsServer.GSON.fromJson(in,
                    new TypeToken<List<Map<String, String>>>() { }.getType());
            versions.editions.addAll(list);
        }
        server.versions = versions;
        // appkey = the app's version, type = phone type: the newest release when it is newer, else fail
        server.route("/TrsAppServerHJB/upEditionCol/upEdition.action", p -> {
            String appkey = p.get("appkey");
            if (appkey == null || appkey.isEmpty()) {
                Map<String, Object> error = NewsServer.fail("缺少版本号");
                error.put("code", "error");
                return error;
            }
            String type = p.getOrDefault("type", "0");
            Map<String, String> newest = null;
            for (Map<String, String> edition : versions.editions) {
                if (type.equals(edition.get("phonetype"))
                        && (newest == null || compare(edition.get("appkey"), newest.get("appkey")) > 0)) {
                    newest = edition;
                }
            }
            if (newest != null && compare(newest.get("appkey"), appkey) > 0) {
                return NewsServer.ok(newest);
            }
            return NewsServer.fail("已是最新版本");
        });
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        if (i >= parts.length) return 0;
        try {
            return Integer.parseInt(parts[i].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
