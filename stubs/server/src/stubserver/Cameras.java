/*
 * Loads the seeded cameras into per-phone lists, moving each one's phone field out to serve as the
 * key, and raises the id counter to the largest seeded id so that saved cameras get higher ids.
 * Each route takes the caller's phone from the call and works only on that user's list.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each user's cameras: list, save, delete and tap (the last time one was opened to watch).
 */
public class Cameras {
    private final AtomicLong ids = new AtomicLong();
    /** phone -> the user's cameras, each with id, deviceName, username, password, gid, createAt */
    private final Map<String, List<JsonObject>> cameras = new ConcurrentHashMap<>();

    Cameras(StubServer server) {
        for (JsonElement element : StubServer.data("cameras.json").getAsJsonArray("cameras")) {
            JsonObject camera = element.getAsJsonObject();
            ids.accumulateAndGet(camera.get("id").getAsLong(), Math::max);
            of(camera.remove("phone").getAsString()).add(camera);
        }

        server.post("/camera/findByUserId", call -> of(call.phone()));
        server.post("/camera/save", call -> {
            List<JsonObject> mine = of(call.phone());
            JsonObject given = call.body.has("camera") ? call.body.getAsJsonObject("camera") : new JsonObject();
            JsonObject camera = new JsonObject();
            for (String key : new String[]{"gid", "deviceName", "username", "password"}) {
                JsonElement value = given.get(key);
                camera.addProperty(key, value == null || value.isJsonNull() ? "" : value.getAsString().trim());
            }
            if (camera.get("gid").getAsString().isEmpty()) {
                throw new StubServer.ApiException("设备编码不能为空");
            }
            if (camera.get("deviceName").getAsString().isEmpty()) {
                throw new StubServer.ApiException("设备名称不能为空");
            }
            camera.addProperty("id", ids.incrementAndGet());
            camera.addProperty("createAt", now());
            mine.add(camera);
            return camera;
        });
        // The id comes as a number or as a string; both read the same as text.
        server.post("/camera/deleteByIdAndUserId", call -> {
            String id = call.string("id");
            if (!of(call.phone()).removeIf(camera -> camera.get("id").getAsString().equals(id))) {
                throw new StubServer.ApiException("404", "摄像头不存在");
            }
            return null;
        });
        server.post("/camera/tap", call -> {
            for (JsonObject camera : of(call.phone())) {
                if (camera.get("gid").getAsString().equals(call.string("gid"))) {
                    camera.addProperty("tapAt", now());
                    return null;
                }
            }
            throw new StubServer.ApiException("404", "摄像头不存在");
        });
    }

    /** The cameras of the user with this phone, as the app lists them. */
    public List<JsonObject> of(String phone) {
        return cameras.computeIfAbsent(phone, p -> new CopyOnWriteArrayList<>());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
