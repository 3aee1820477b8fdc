package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's published versions, whose packages are files under stubs/server/files, and the v3
 * home page (ads, service slots, recommendations), seeded from v3.json.
 */
public class V3 {
    /** Each published version: versionCode, versionName, releaseTime, file, and the file's md5sum. */
    public final List<JsonObject> published = new CopyOnWriteArrayList<>();
    private final JsonObject homepage;

    V3(StubServer server) {
        JsonObject data = StubServer.data("v3.json");
        for (JsonElement version : data.getAsJsonArray("versions")) {
            JsonObject v = version.getAsJsonObject();
            v.addProperty("md5sum", md5(StaticFiles.file(v.get("file").getAsString())));
            published.add(v);
        }
        homepage = data.getAsJsonObject("homepage");

        server.post("/v3/app-latest", call -> {
            JsonObject latest = published.stream()
                    .max(Comparator.comparingLong(v -> v.get("versionCode").getAsLong()))
                    .orElseThrow(() -> new StubServer.ApiException("404", "暂无可用版本"));
            String file = latest.get("file").getAsString();
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("versionCode", latest.get("versionCode").getAsLong());
            reply.put("versionName", latest.get("versionName").getAsString());
            reply.put("releaseTime", latest.get("releaseTime").getAsString());
            reply.put("downloadUrl", server.url() + "/" + file);
            reply.put("appName", new File(file).getName());
            reply.put("md5sum", latest.get("md5sum").getAsString());
            return reply;
        });
        server.post("/v3/homepage", call -> {
            JsonObject page = homepage.deepCopy();
            for (String list : new String[]{"ads", "siv3", "srv3"}) {
                for (JsonElement item : page.getAsJsonArray(list)) {
                    String key = item.getAsJsonObject().has("url") ? "url" : "imageUrl";
                    item.getAsJsonObject().addProperty(key, server.url() + item.getAsJsonObject().get(key).getAsString());
                }
            }
            return page;
        });
    }

    private static String md5(File file) {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            return DigestUtils.md5Hex(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
