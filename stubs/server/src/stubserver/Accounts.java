/*
 * Seeds users and pages from accounts.json and registers the login, captcha, sign-up, password and
 * page-by-label routes. A captcha must pass /user/checkCaptcha before /user/save or
 * /user/updatePassword. Checking moves the phone from the captcha map into the verified set, and
 * each of those two calls uses up that mark, so a second call needs a fresh captcha.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users, tokens, captchas and pages. SMS can't be sent here: a captcha is printed on the console
 * and kept, so a person (or a test, through {@link #captcha(String)}) can read it.
 */
public class Accounts {
    private final SecureRandom random = new SecureRandom();
    /** phone -> user, each with at least phone and password */
    final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Set<String> verified = ConcurrentHashMap.newKeySet();
    final List<JsonObject> pages = new ArrayList<>();

    Accounts(StubServer server) {
        JsonObject data = StubServer.data("accounts.json");
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("phone").getAsString(), user.getAsJsonObject());
        }
        for (JsonElement page : data.getAsJsonArray("pages")) {
            pages.add(page.getAsJsonObject());
        }

        server.post("/user/login", call -> {
            JsonObject user = users.get(call.string("phone"));
            if (user == null) {
                throw new StubServer.ApiException("404", "该手机号码尚未注册");
            }
            if (!user.get("password").getAsString().equals(call.string("password"))) {
                throw new StubServer.ApiException("403", "密码错误");
            }
            return Map.of("token", server.newToken(call.string("phone")));
        });
        server.post("/user/sendRegisterationCaptcha", call -> sendCaptcha(call.string("phone"), false));
        server.post("/user/sendUpdatePasswordCaptcha", call -> sendCaptcha(call.string("phone"), true));
        server.post("/user/checkCaptcha", call -> {
            String phone = call.string("phone");
            String captcha = captchas.get(phone);
            if (captcha == null || !captcha.equals(call.string("captcha"))) {
                throw new StubServer.ApiException("验证码错误");
            }
            captchas.remove(phone);
            verified.add(phone);
            return null;
        });
        server.post("/user/save", call -> {
            JsonObject user = call.body.getAsJsonObject("user");
            String phone = user == null ? "" : user.get("phone").getAsString();
            if (users.containsKey(phone)) {
                throw new StubServer.ApiException("该手机号码已注册");
            }
            if (!verified.remove(phone)) {
                throw new StubServer.ApiException("请先验证手机号码");
            }
            users.put(phone, user.deepCopy());
            return null;
        });
        server.post("/user/updatePassword", call -> {
            String phone = call.string("phone");
            JsonObject user = users.get(phone);
            if (user == null) {
                throw new StubServer.ApiException("该手机号码尚未注册");
            }
            if (!verified.remove(phone)) {
                throw new StubServer.ApiException("请先验证手机号码");
            }
            user.addProperty("password", call.string("password"));
            return null;
        });
        server.post("/page/findByLabel", call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject page : pages) {
                if (page.get("label").getAsString().equals(call.string("label"))) {
                    found.add(page);
                }
            }
            return found;
        });
    }

    private Object sendCaptcha(String phone, boolean registered) {
        if (!phone.matches("\\d{11}")) {
            throw new StubServer.ApiException("手机号码格式不正确");
        }
        if (registered != users.containsKey(phone)) {
            throw new StubServer.ApiException(registered ? "该手机号码尚未注册" : "该手机号码已注册");
        }
        String captcha = String.format("%06d", random.nextInt(1_000_000));
        captchas.put(phone, captcha);
        System.out.println("captcha for " + phone + ": " + captcha);
        return null;
    }

    /** The captcha last sent to this phone, as the SMS would carry it. */
    public String captcha(String phone) {
        return captchas.get(phone);
    }
}
