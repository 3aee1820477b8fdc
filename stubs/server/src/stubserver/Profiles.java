/*
 * Adds the users and pages of profiles.json to the shared maps of server.accounts, which must
 * already be set, and keeps orders and suggestions of its own. /user/getMyself copies the user
 * without the password and counts that user's orders per condition and in total. /page/search
 * filters by label, sorts on the asc keys and then the desc keys as text, and returns the 1-based
 * page of the given size; with 15 found, page 2 and size 10 give items 10 to 14. The avatar upload
 * reads the body as ISO-8859-1 so each byte maps to one char and back unchanged.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The "my" pages: the user's profile and its order counts, editing it, the avatar upload (kept and
 * served back under its path), log out, paged help pages, and suggestions. Seeded from
 * profiles.json: a second user, the users' orders and the help and about-us pages.
 */
public class Profiles {
    private static final String[] CONDITIONS = {"pending", "toStart", "processing", "toEvaluate"};
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** each with phone and condition */
    private final List<JsonObject> orders = new ArrayList<>();
    /** phone -> the suggestions that user sent */
    private final Map<String, List<String>> advice = new ConcurrentHashMap<>();
    private final AtomicInteger uploads = new AtomicInteger();

    Profiles(StubServer server) {
        JsonObject data = StubServer.data("profiles.json");
        for (JsonElement user : data.getAsJsonArray("users")) {
            server.accounts.users.put(user.getAsJsonObject().get("phone").getAsString(), user.getAsJsonObject());
        }
        for (JsonElement order : data.getAsJsonArray("orders")) {
            orders.add(order.getAsJsonObject());
        }
        for (JsonElement page : data.getAsJsonArray("pages")) {
            server.accounts.pages.add(page.getAsJsonObject());
        }

        server.post("/user/getMyself", call -> {
            String phone = call.phone();
            JsonObject user = server.accounts.users.get(phone).deepCopy();
            user.remove("password");
            Map<String, Object> dto = new HashMap<>();
            dto.put("user", user);
            int[] counts = new int[CONDITIONS.length];
            int all = 0;
            for (JsonObject order : orders) {
                if (order.get("phone").getAsString().equals(phone)) {
                    all++;
                    for (int i = 0; i < CONDITIONS.length; i++) {
                        if (CONDITIONS[i].equals(order.get("condition").getAsString())) {
                            counts[i]++;
                        }
                    }
                }
            }
            dto.put("conditionPendingNumber", counts[0]);
            dto.put("conditionToStartNumber", counts[1]);
            dto.put("conditionToProcessingNumber", counts[2]);
            dto.put("conditionToEvaluateNumber", counts[3]);
            dto.put("conditionToAllNumber", all);
            return dto;
        });
        server.post("/user/update", call -> {
            JsonObject user = server.accounts.users.get(call.phone());
            JsonObject update = call.body.getAsJsonObject("user");
            if (update == null) {
                throw new StubServer.ApiException("缺少用户信息");
            }
            String nickname = update.has("nickname") ? update.get("nickname").getAsString() : "";
            if (nickname.isBlank() || nickname.length() > 10) {
                throw new StubServer.ApiException("昵称须为1到10个字符");
            }
            // The bound phone can't be changed here.
            for (String key : new String[]{"avatar", "nickname", "gender", "birthday", "comment"}) {
                if (update.has(key) && !update.get(key).isJsonNull()) {
                    user.add(key, update.get(key));
                }
            }
            return null;
        });
        server.post("/user/uploadAvatar", call -> {
            String phone = call.phone();
            String type = call.contentType == null ? "" : call.contentType;
            int at = type.indexOf("boundary=");
            if (!type.startsWith("multipart/form-data") || at < 0) {
                throw new StubServer.ApiException("请上传图片文件");
            }
            String[] file = filePart(call.bytes, type.substring(at + "boundary=".length()));
            if (file == null) {
                throw new StubServer.ApiException("请上传图片文件");
            }
            String name = file[0];
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
            String path = "/upload/avatar/" + phone + "-" + uploads.incrementAndGet() + ext;
            server.keep(path, file[1].getBytes(StandardCharsets.ISO_8859_1));
            return path;
        });
        server.post("/user/logout", call -> {
            call.phone();
            server.tokens.remove(call.token);
            return null;
        });
        server.post("/page/search", call -> {
            JsonObject condition = call.body.getAsJsonObject("page");
            String label = condition == null || !condition.has("label") ? null : condition.get("label").getAsString();
            JsonObject pageable = call.body.getAsJsonObject("pageable");
            int page = pageable == null || !pageable.has("page") ? 1 : pageable.get("page").getAsInt();
            int size = pageable == null || !pageable.has("size") ? 10 : pageable.get("size").getAsInt();
            if (page < 1 || size < 1) {
                throw new StubServer.ApiException("分页参数错误");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : server.accounts.pages) {
                if (label == null || p.get("label").getAsString().equals(label)) {
                    found.add(p);
                }
            }
            JsonObject sort = pageable == null ? null : pageable.getAsJsonObject("sort");
            if (sort != null) {
                Comparator<JsonObject> order = (a, b) -> 0;
                for (String direction : new String[]{"asc", "desc"}) {
                    if (sort.has(direction)) {
                        for (JsonElement key : sort.getAsJsonArray(direction)) {
                            Comparator<JsonObject> byKey = Comparator.comparing(o -> text(o, key.getAsString()));
                            order = order.thenComparing(direction.equals("asc") ? byKey : byKey.reversed());
                        }
                    }
                }
                found.sort(order);
            }
            int from = Math.min((page - 1) * size, found.size());
            return found.subList(from, Math.min(from + size, found.size()));
        });
        server.post("/user/saveAdvice", call -> {
            String phone = call.phone();
            String content = call.string("content");
            if (content.isBlank()) {
                throw new StubServer.ApiException("意见内容不能为空");
            }
            if (content.length() > 200) {
                throw new StubServer.ApiException("意见内容不能超过200个字");
            }
            advice.computeIfAbsent(phone, p -> new CopyOnWriteArrayList<>()).add(content);
            return null;
        });
    }

    private static String text(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The first part of a multipart/form-data body that carries a file: its name and bytes. */
    private static String[] filePart(byte[] bytes, String boundary) {
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(boundary.replace("\"", "")))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            Matcher name = FILE_NAME.matcher(part.substring(0, end));
            if (name.find()) {
                String content = part.substring(end + 4);
                return new String[]{name.group(1), content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content};
            }
        }
        return null;
    }

    /** The suggestions this user sent, oldest first. */
    public List<String> advice(String phone) {
        return advice.getOrDefault(phone, List.of());
    }
}
