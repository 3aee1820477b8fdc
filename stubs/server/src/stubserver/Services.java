package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The service tab: service items, display images, the people who do each item, the service areas
 * with their contact numbers, and each user's chosen area.
 */
public class Services {
    /** id, name, iconPath; the tab shows them in this order */
    public final List<JsonObject> items = new CopyOnWriteArrayList<>();
    private final List<JsonObject> displayImages = new ArrayList<>();
    /** item name -> avatar, realname, introduction of each person */
    private final Map<String, List<JsonObject>> people = new ConcurrentHashMap<>();
    /** code, name, contacts [phone, qq, wechat] */
    private final List<JsonObject> areas = new ArrayList<>();
    private final int defaultArea;
    /** phone -> area code */
    private final Map<String, Integer> userAreas = new ConcurrentHashMap<>();

    Services(StubServer server) {
        JsonObject data = StubServer.data("services.json");
        data.getAsJsonArray("items").forEach(e -> items.add(e.getAsJsonObject()));
        data.getAsJsonArray("displayImages").forEach(e -> displayImages.add(e.getAsJsonObject()));
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("people").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            e.getValue().getAsJsonArray().forEach(p -> list.add(p.getAsJsonObject()));
            people.put(e.getKey(), list);
        }
        data.getAsJsonArray("areas").forEach(e -> areas.add(e.getAsJsonObject()));
        defaultArea = data.get("defaultArea").getAsInt();

        server.post("/serviceItem/getAll", call -> items);
        server.post("/home/getDisplayImages", call -> displayImages);
        server.post("/nurse/findByServiceItemNameV2",
                call -> people.getOrDefault(call.string("serviceItemName"), List.of()));
        server.post("/position/getAllPosition", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject area : areas) {
                list.add(Map.of("code", area.get("code").getAsInt(), "name", area.get("name").getAsString()));
            }
            return Map.of("myCode", area(call.phone()).get("code").getAsInt(), "list", list);
        });
        server.post("/position/updatePositionCode", call -> {
            String phone = call.phone();
            JsonObject area = find(call.body.has("code") ? call.body.get("code").getAsInt() : -1);
            if (area == null) {
                throw new StubServer.ApiException("该服务区域不存在");
            }
            userAreas.put(phone, area.get("code").getAsInt());
            return area.get("name").getAsString();
        });
        server.post("/user/findNumberV2", call -> area(call.phone()).get("contacts"));
    }

    private JsonObject find(int code) {
        for (JsonObject area : areas) {
            if (area.get("code").getAsInt() == code) {
                return area;
            }
        }
        return null;
    }

    /** The area the user chose, or the default one. */
    private JsonObject area(String phone) {
        return find(userAreas.getOrDefault(phone, defaultArea));
    }
}
