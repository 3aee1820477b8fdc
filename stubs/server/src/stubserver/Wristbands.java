package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Health wristbands: each user's wristbands with their readings and alarm limits, three SOS
 * numbers and up to five fences per wristband. The wristband itself is a device that can't be had
 * here: asked to measure (over the websocket), the stand-in reports the next of the readings in
 * the data file a second later, and the server then tells the owner's app to refresh. Asked again
 * while it measures, it goes on with the measurement it has begun.
 */
public class Wristbands {
    private static final int FENCE_SLOTS = 5;
    private static final long MEASURE_MILLIS = 1000;

    /** A wristband as the app reads it; the owner and the device's place in its readings stay here. */
    public static class Wristband {
        public long id;
        public String code, name, status = "online", lat, lon, locationType, createAt;
        public int heartRate, heartRateMin, heartRateMax;
        public int systolicPressure, systolicPressureMin, systolicPressureMax;
        public int diastolicPressure, diastolicPressureMin, diastolicPressureMax;
        transient String phone;
        transient int reading;
        transient boolean measuring;
    }

    /** One row of the list: the wristband with its owner and its latest reading. */
    static class Dto {
        String nickname, phone;
        int heartRate, systolicPressure, diastolicPressure;
        Wristband wristband;
        int wristbandNumber;
    }

    private final StubServer server;
    private final JsonObject device;
    private final JsonObject limits;
    private final List<Wristband> bands = new ArrayList<>();
    /** imei -> {name1..3, phone1..3} */
    private final Map<String, JsonObject> sos = new HashMap<>();
    /** {imei, lat, lng, radius, name, neighbour, sharp} */
    private final List<JsonObject> fences = new ArrayList<>();
    private long nextId = 1;
    private final ScheduledExecutorService devices = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "wristband");
        thread.setDaemon(true);
        return thread;
    });

    Wristbands(StubServer server) {
        this.server = server;
        JsonObject data = StubServer.data("wristbands.json");
        device = data.getAsJsonObject("device");
        limits = data.getAsJsonObject("limits");
        for (JsonElement seed : data.getAsJsonArray("wristbands")) {
            JsonObject band = seed.getAsJsonObject();
            Wristband added = add(band.get("phone").getAsString(), band.get("code").getAsString(), band.get("name").getAsString());
            added.lat = band.get("lat").getAsString();
            added.lon = band.get("lon").getAsString();
        }
        for (JsonElement numbers : data.getAsJsonArray("sos")) {
            sos.put(numbers.getAsJsonObject().get("imei").getAsString(), sosNumbers(numbers.getAsJsonObject()));
        }
        for (JsonElement fence : data.getAsJsonArray("fences")) {
            fences.add(fence.getAsJsonObject());
        }

        server.post("/wristband/findByUserIdWithAccountId", this::list);
        server.post("/wristband/save", call -> {
            JsonObject band = call.body.has("wristband") ? call.body.getAsJsonObject("wristband") : new JsonObject();
            String code = band.has("code") ? band.get("code").getAsString().trim() : "";
            String name = band.has("name") ? band.get("name").getAsString().trim() : "";
            if (code.isEmpty() || name.isEmpty()) {
                throw new StubServer.ApiException(code.isEmpty() ? "设备码不能为空" : "设备名称不能为空");
            }
            add(call.phone(), code, name);
            return null;
        });
        server.post("/wristband/deleteByUserIdAndNameWithAccountId", call -> {
            String phone = call.phone();
            synchronized (this) {
                if (!bands.removeIf(band -> band.phone.equals(phone) && band.name.equals(call.string("name")))) {
                    throw new StubServer.ApiException("404", "设备不存在");
                }
            }
            return null;
        });
        server.post("/wristband/update", this::updateLimits);
        server.post("/wristband/sos/get", call -> {
            owned(call.phone(), call.string("imei"));
            synchronized (this) {
                JsonObject numbers = sos.get(call.string("imei"));
                return numbers != null ? numbers : sosNumbers(new JsonObject());
            }
        });
        server.post("/wristband/sos/set", call -> {
            String imei = owned(call.phone(), call.string("imei")).code;
            if (call.string("phone1").isBlank()) {
                throw new StubServer.ApiException("至少要填写第一个SOS号码");
            }
            synchronized (this) {
                sos.put(imei, sosNumbers(call.body));
            }
            return null;
        });
        server.post("/wristband/fence/get", call -> fences(owned(call.phone(), call.string("imei")).code));
        server.post("/wristband/fence/set", call -> {
            String imei = owned(call.phone(), call.string("imei")).code;
            if (call.string("name").isBlank()) {
                throw new StubServer.ApiException("请填写该围栏的名称！");
            }
            return addFence(imei, call.string("name"), call.body.get("lat").getAsDouble(), call.body.get("lng").getAsDouble(),
                    call.body.get("radius").getAsInt(), call.string("neighbour"));
        });
        server.post("/wristband/fence/delete", call -> {
            String imei = owned(call.phone(), call.string("imei")).code;
            int sharp = call.body.get("sharp").getAsInt();
            synchronized (this) {
                if (!fences.removeIf(f -> f.get("imei").getAsString().equals(imei) && f.get("sharp").getAsInt() == sharp)) {
                    throw new StubServer.ApiException("404", "围栏不存在");
                }
            }
            return null;
        });

        server.sockets.on("update-wristband-request", (phone, request) -> {
            Wristband band = owned(phone, request.get("code").getAsString());
            if (!String.valueOf(band.id).equals(request.get("id").getAsString())) {
                throw new StubServer.ApiException("404", "设备不存在");
            }
            Map<String, Object> which = Map.of("id", band.id, "code", band.code);
            server.sockets.send(phone, "update-wristband-response", which);
            synchronized (this) {
                if (band.measuring) {
                    return;
                }
                band.measuring = true;
            }
            devices.schedule(() -> {
                measure(band);
                server.sockets.send(phone, "refresh-wristband-data", which);
            }, MEASURE_MILLIS, TimeUnit.MILLISECONDS);
        });
    }

    /** Binds the wristband with this IMEI to the user; it reports the first reading at once. */
    public synchronized Wristband add(String phone, String code, String name) {
        for (Wristband band : bands) {
            if (band.code.equals(code)) {
                throw new StubServer.ApiException(band.phone.equals(phone) ? "您已添加该设备" : "该设备已被他人绑定");
            }
        }
        Wristband band = StubServer.GSON.fromJson(limits, Wristband.class);
        band.id = nextId++;
        band.phone = phone;
        band.code = code;
        band.name = name;
        band.lat = device.get("lat").getAsString();
        band.lon = device.get("lon").getAsString();
        band.locationType = device.get("locationType").getAsString();
        band.createAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        band.reading = -1;
        measure(band);
        bands.add(band);
        return band;
    }

    /** The device takes its next reading. */
    private synchronized void measure(Wristband band) {
        JsonArray readings = device.getAsJsonArray("readings");
        band.reading = (band.reading + 1) % readings.size();
        JsonObject reading = readings.get(band.reading).getAsJsonObject();
        band.heartRate = reading.get("heartRate").getAsInt();
        band.systolicPressure = reading.get("systolicPressure").getAsInt();
        band.diastolicPressure = reading.get("diastolicPressure").getAsInt();
        band.measuring = false;
    }

    private synchronized Wristband owned(String phone, String imei) {
        for (Wristband band : bands) {
            if (band.phone.equals(phone) && band.code.equals(imei)) {
                return band;
            }
        }
        throw new StubServer.ApiException("404", "设备不存在");
    }

    private synchronized Object list(StubServer.Call call) {
        String phone = call.phone();
        JsonObject user = server.accounts.users.get(phone);
        List<Dto> list = new ArrayList<>();
        for (Wristband band : bands) {
            if (band.phone.equals(phone)) {
                Dto dto = new Dto();
                dto.nickname = user != null && user.has("nickname") ? user.get("nickname").getAsString() : phone;
                dto.phone = phone;
                dto.heartRate = band.heartRate;
                dto.systolicPressure = band.systolicPressure;
                dto.diastolicPressure = band.diastolicPressure;
                dto.wristband = band;
                list.add(dto);
            }
        }
        for (Dto dto : list) {
            dto.wristbandNumber = list.size();
        }
        return list;
    }

    private synchronized Object updateLimits(StubServer.Call call) {
        String phone = call.phone();
        JsonObject sent = call.body.has("wristband") ? call.body.getAsJsonObject("wristband") : new JsonObject();
        Wristband next = StubServer.GSON.fromJson(sent, Wristband.class);
        for (Wristband band : bands) {
            if (band.phone.equals(phone) && band.id == next.id) {
                if (next.heartRateMax <= next.heartRateMin || next.systolicPressureMax <= next.systolicPressureMin
                        || next.diastolicPressureMax <= next.diastolicPressureMin) {
                    throw new StubServer.ApiException("最大值必须大于最小值");
                }
                band.heartRateMin = next.heartRateMin;
                band.heartRateMax = next.heartRateMax;
                band.systolicPressureMin = next.systolicPressureMin;
                band.systolicPressureMax = next.systolicPressureMax;
                band.diastolicPressureMin = next.diastolicPressureMin;
                band.diastolicPressureMax = next.diastolicPressureMax;
                return null;
            }
        }
        throw new StubServer.ApiException("404", "设备不存在");
    }

    private static JsonObject sosNumbers(JsonObject from) {
        JsonObject numbers = new JsonObject();
        for (String key : new String[]{"name1", "phone1", "name2", "phone2", "name3", "phone3"}) {
            JsonElement value = from.get(key);
            numbers.addProperty(key, value == null || value.isJsonNull() ? "" : value.getAsString());
        }
        return numbers;
    }

    private synchronized List<JsonObject> fences(String imei) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject fence : fences) {
            if (fence.get("imei").getAsString().equals(imei)) {
                found.add(fence);
            }
        }
        found.sort(Comparator.comparingInt(f -> f.get("sharp").getAsInt()));
        return found;
    }

    /** A new fence of this wristband, in the first free of its five slots. */
    public synchronized JsonObject addFence(String imei, String name, double lat, double lng, int radius, String neighbour) {
        List<JsonObject> taken = fences(imei);
        int sharp = 0;
        while (sharp < taken.size() && taken.get(sharp).get("sharp").getAsInt() == sharp) {
            sharp++;
        }
        if (sharp >= FENCE_SLOTS) {
            throw new StubServer.ApiException("最多只能设置" + FENCE_SLOTS + "个围栏");
        }
        JsonObject fence = new JsonObject();
        fence.addProperty("imei", imei);
        fence.addProperty("lat", lat);
        fence.addProperty("lng", lng);
        fence.addProperty("radius", radius);
        fence.addProperty("name", name);
        fence.addProperty("neighbour", neighbour);
        fence.addProperty("sharp", sharp);
        fences.add(fence);
        return fence;
    }
}
