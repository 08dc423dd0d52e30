// Stand-in for the app's backend, which can't be had here: a small working server on the JDK's
// HttpServer that keeps accounts, offers, photos, videos, comments and reports in memory and
// answers the api/ endpoints in the shapes the app parses. Terms, about text and bank accounts
// come from stubs/server/data/content.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    public static final String CONTENT_FILE = "stubs/server/data/content.json";

    /** A registered account. */
    public static class User {
        public String id, fullname, email, phone, password, code, fcmToken;
        public boolean verified;
    }

    /** An offer with its photos (file names), video, comments and reports. */
    public static class Offer {
        public int id;
        public User owner;
        public JsonObject fields = new JsonObject();
        public boolean visible = true;
        public Date date = new Date();
        public List<String> photos = new ArrayList<>();
        public String video;
        public List<String[]> comments = new ArrayList<>();
        public List<String[]> reports = new ArrayList<>();
    }

    private static final String[] OFFER_FIELDS = {"offer_title", "offer_type", "offer_dates_type", "offer_age",
            "offer_color", "offer_strain", "offer_quantity", "offer_price", "offer_details"};

    private final HttpServer server;
    private final JsonObject content;
    private final Path files;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Offer> offers = new ArrayList<>();

    private BackendServer(int port) throws IOException {
        content = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CONTENT_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        files = Files.createTempDirectory("ebily-backend");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The verification code sent (printed) to the user at registration. */
    public synchronized String verificationCode(String email) {
        return users.get(email.toLowerCase(Locale.US)).code;
    }

    public synchronized User user(String email) {
        return users.get(email.toLowerCase(Locale.US));
    }

    public synchronized List<Offer> offers() {
        return new ArrayList<>(offers);
    }

    /** Creates an account as registration does (not verified, code printed). */
    public synchronized User register(String fullname, String email, String phone, String password) {
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.fullname = fullname;
        u.email = email.toLowerCase(Locale.US);
        u.phone = phone;
        u.password = password;
        u.code = String.valueOf(1000 + random.nextInt(9000));
        users.put(u.email, u);
        System.out.println("SMS to " + phone + ": your verification code is " + u.code);
        return u;
    }

    /** Stores a new offer of owner from the request's fields, as AddOffer does. */
    public synchronized Offer addOffer(User owner, JsonObject body) throws IOException {
        Offer o = new Offer();
        o.id = offers.size() + 1;
        o.owner = owner;
        update(o, body);
        offers.add(o);
        return o;
    }

    private void update(Offer o, JsonObject body) throws IOException {
        for (String f : OFFER_FIELDS) {
            if (body.has(f)) o.fields.addProperty(f, body.get(f).getAsString());
        }
        if (body.has("offer_ltitude")) o.fields.addProperty("offer_ltitude", body.get("offer_ltitude").getAsString());
        if (body.has("offer_longitude")) o.fields.addProperty("offer_longitude", body.get("offer_longitude").getAsString());
        if (body.has("offer_photos")) {
            for (JsonElement p : body.getAsJsonArray("offer_photos")) {
                String name = "photo-" + UUID.randomUUID() + ".jpg";
                Files.write(files.resolve(name), Base64.getDecoder().decode(p.getAsJsonObject().get("photo_code").getAsString()));
                o.photos.add(name);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) {
                route(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, result("fail", "خطأ في الخادم"));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/files/")) {
            serveFile(ex, path.substring("/files/".length()));
            return;
        }
        switch (path) {
            case "/token":
                login(ex, form(new String(body(ex), StandardCharsets.UTF_8)));
                return;
            case "/api/Account/Register":
                register(ex, json(ex));
                return;
            case "/api/Offer/Terms":
                send(ex, 200, result("success", content.get("terms").getAsString()));
                return;
            case "/api/Offer/About":
                send(ex, 200, result("success", content.get("about").getAsString()));
                return;
            case "/api/Offer/Banks":
                send(ex, 200, list(content.getAsJsonArray("banks")));
                return;
            case "/api/Offer/Offers":
                publicOffers(ex, query.get("type"));
                return;
            case "/api/Offer/Search":
                search(ex, query);
                return;
            case "/api/Offer/OfferDetails":
                details(ex, offer(query));
                return;
            case "/api/Offer/AddReportOffer":
                report(ex, offer(query), json(ex));
                return;
            case "/api/Offer/addvideo":
                addVideo(ex, offer(query));
                return;
        }
        User user = tokens.get(bearer(ex));
        if (user == null) {
            JsonObject denied = result("fail", "يجب تسجيل الدخول");
            denied.addProperty("Message", "Authorization has been denied for this request.");
            send(ex, 401, denied);
            return;
        }
        switch (path) {
            case "/api/Account/Verify":
                verify(ex, user, query.get("code"));
                break;
            case "/api/Account/addFcm":
                addFcm(ex, user, json(ex));
                break;
            case "/api/Account/ChangePassword":
                changePassword(ex, user, json(ex));
                break;
            case "/api/Offer/MyOffers":
                myOffers(ex, user, query.get("type"));
                break;
            case "/api/Offer/AddCommentOffer":
                comment(ex, user, offer(query), json(ex));
                break;
            case "/api/Offer/AddOffer":
                JsonObject added = result("success", "تمت إضافة الإعلان بنجاح");
                added.addProperty("offer_id", addOffer(user, json(ex)).id);
                send(ex, 200, added);
                break;
            case "/api/Offer/EditOffer":
                edit(ex, user, json(ex));
                break;
            case "/api/Offer/HideOffer":
                hide(ex, user, offer(query));
                break;
            case "/api/Offer/DeletePhoto":
                deletePhoto(ex, user, query.get("image"));
                break;
            case "/api/Offer/DeleteVideo":
                deleteVideo(ex, user, offer(query));
                break;
            default:
                send(ex, 404, result("fail", "غير موجود"));
        }
    }

    // --- accounts ---

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        User u = form.get("username") == null ? null : users.get(form.get("username").toLowerCase(Locale.US));
        if (!"password".equals(form.get("grant_type")) || u == null || !u.password.equals(form.get("password"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            error.addProperty("error_description", "البريد الإلكتروني أو كلمة المرور غير صحيحة");
            send(ex, 400, error);
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", 1209599);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", u.id);
        user.addProperty("user_fullname", u.fullname);
        user.addProperty("email", u.email);
        user.addProperty("phone", u.phone);
        user.addProperty("verified", u.verified);
        answer.add("user", user);
        send(ex, 200, answer);
    }

    private void register(HttpExchange ex, JsonObject body) throws IOException {
        String email = string(body, "email");
        if (email.isEmpty() || string(body, "password").isEmpty() || string(body, "user_fullname").isEmpty()) {
            send(ex, 400, result("fail", "أدخل جميع الحقول"));
        } else if (!string(body, "password").equals(string(body, "confirm_password"))) {
            send(ex, 400, result("fail", "عدم تطابق في كلمتي المرور"));
        } else if (users.containsKey(email.toLowerCase(Locale.US))) {
            send(ex, 400, result("fail", "البريد الإلكتروني مسجل مسبقا"));
        } else {
            register(string(body, "user_fullname"), email, string(body, "phone"), string(body, "password"));
            send(ex, 200, result("success", "تم التسجيل بنجاح"));
        }
    }

    private void verify(HttpExchange ex, User user, String code) throws IOException {
        if (user.code.equals(code)) {
            user.verified = true;
            send(ex, 200, result("success", "تم تفعيل الحساب"));
        } else {
            send(ex, 400, result("fail", "رمز التفعيل غير صحيح"));
        }
    }

    private void addFcm(HttpExchange ex, User user, JsonObject body) throws IOException {
        boolean mine = user.id.equals(string(body, "user_id"));
        if (mine) user.fcmToken = string(body, "fcm_token");
        send(ex, 200, String.valueOf(mine).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private void changePassword(HttpExchange ex, User user, JsonObject body) throws IOException {
        if (!user.password.equals(string(body, "OldPassword"))) {
            send(ex, 400, result("fail", "كلمة المرور الحالية غير صحيحة"));
        } else if (string(body, "NewPassword").isEmpty() || !string(body, "NewPassword").equals(string(body, "ConfirmPassword"))) {
            send(ex, 400, result("fail", "عدم تطابق في كلمتي المرور"));
        } else {
            user.password = string(body, "NewPassword");
            send(ex, 200, result("success", "تم تغيير كلمة المرور"));
        }
    }

    // --- offers ---

    private void publicOffers(HttpExchange ex, String type) throws IOException {
        JsonArray all = new JsonArray();
        JsonArray featured = new JsonArray();
        for (int i = offers.size() - 1; i >= 0; i--) {
            Offer o = offers.get(i);
            if (o.visible && string(o.fields, "offer_type").equals(type)) {
                all.add(toJson(ex, o, false));
                if (featured.size() < 3) featured.add(toJson(ex, o, false));
            }
        }
        JsonObject answer = list(all);
        answer.add("featured", featured);
        send(ex, 200, answer);
    }

    private void myOffers(HttpExchange ex, User user, String type) throws IOException {
        JsonArray mine = new JsonArray();
        for (int i = offers.size() - 1; i >= 0; i--) {
            Offer o = offers.get(i);
            if (o.owner == user && string(o.fields, "offer_type").equals(type)) mine.add(toJson(ex, o, false));
        }
        send(ex, 200, list(mine));
    }

    private void search(HttpExchange ex, Map<String, String> query) throws IOException {
        JsonArray found = new JsonArray();
        for (int i = offers.size() - 1; i >= 0; i--) {
            Offer o = offers.get(i);
            if (o.visible
                    && contains(o.owner.fullname, query.get("username"))
                    && contains(string(o.fields, "offer_title"), query.get("title"))
                    && same(string(o.fields, "offer_color"), query.get("offer_color"))
                    && same(string(o.fields, "offer_age"), query.get("offer_age"))) {
                found.add(toJson(ex, o, false));
            }
        }
        send(ex, 200, list(found));
    }

    private void details(HttpExchange ex, Offer o) throws IOException {
        if (o == null) {
            send(ex, 404, result("fail", "الإعلان غير موجود"));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("result", toJson(ex, o, true));
        send(ex, 200, answer);
    }

    private void comment(HttpExchange ex, User user, Offer o, JsonObject body) throws IOException {
        if (o == null || string(body, "comment_text").trim().isEmpty()) {
            send(ex, 400, result("fail", "لم تتم إضافة التعليق"));
            return;
        }
        o.comments.add(0, new String[]{string(body, "comment_text"), user.fullname});
        send(ex, 200, result("success", "تمت إضافة التعليق"));
    }

    private void report(HttpExchange ex, Offer o, JsonObject body) throws IOException {
        if (o == null) {
            send(ex, 404, result("fail", "الإعلان غير موجود"));
            return;
        }
        o.reports.add(new String[]{string(body, "report_reason"), string(body, "report_other")});
        send(ex, 200, result("success", "تم إرسال البلاغ، شكرا لك"));
    }

    private void edit(HttpExchange ex, User user, JsonObject body) throws IOException {
        Offer o = own(user, body.has("offer_id") ? body.get("offer_id").getAsString() : null);
        if (o == null) {
            send(ex, 404, result("fail", "الإعلان غير موجود"));
            return;
        }
        update(o, body);
        send(ex, 200, result("success", "تم حفظ التعديلات"));
    }

    private void hide(HttpExchange ex, User user, Offer o) throws IOException {
        if (o == null || o.owner != user) {
            send(ex, 404, result("fail", "الإعلان غير موجود"));
            return;
        }
        o.visible = !o.visible;
        send(ex, 200, result("success", o.visible ? "تم اظهار الإعلان" : "تم اخفاء الإعلان"));
    }

    private void deletePhoto(HttpExchange ex, User user, String image) throws IOException {
        String name = image == null ? "" : image.substring(image.lastIndexOf('/') + 1);
        for (Offer o : offers) {
            if (o.owner == user && o.photos.remove(name)) {
                Files.deleteIfExists(files.resolve(name));
                send(ex, 200, result("success", "تم حذف الصورة"));
                return;
            }
        }
        send(ex, 404, result("fail", "الصورة غير موجودة"));
    }

    private void deleteVideo(HttpExchange ex, User user, Offer o) throws IOException {
        if (o == null || o.owner != user || o.video == null) {
            send(ex, 404, result("fail", "الفيديو غير موجود"));
            return;
        }
        Files.deleteIfExists(files.resolve(o.video));
        o.video = null;
        send(ex, 200, result("success", "تم حذف الفيديو"));
    }

    /** Multipart upload (field "file") of an offer's video. */
    private void addVideo(HttpExchange ex, Offer o) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] data = body(ex);
        if (o == null || type == null || !type.contains("boundary=")) {
            send(ex, 400, result("fail", "لم يتم رفع الفيديو"));
            return;
        }
        byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
        int end = indexOf(data, boundary, start);
        if (start < 4 || end < 0) {
            send(ex, 400, result("fail", "لم يتم رفع الفيديو"));
            return;
        }
        String name = "video-" + UUID.randomUUID() + ".mp4";
        Files.write(files.resolve(name), java.util.Arrays.copyOfRange(data, start, end));
        if (o.video != null) Files.deleteIfExists(files.resolve(o.video));
        o.video = name;
        send(ex, 200, result("success", fileUrl(ex, name)));
    }

    private JsonObject toJson(HttpExchange ex, Offer o, boolean details) {
        JsonObject j = o.fields.deepCopy();
        j.addProperty("offer_id", o.id);
        j.addProperty("offer_status", o.visible);
        j.addProperty("offer_date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(o.date));
        j.addProperty("offer_user_fullname", o.owner.fullname);
        j.addProperty("offer_user_email", o.owner.email);
        j.addProperty("offer_user_phone_number", o.owner.phone);
        j.addProperty("offer_image", o.photos.isEmpty() ? "" : fileUrl(ex, o.photos.get(0)));
        if (o.video != null) j.addProperty("offer_video", fileUrl(ex, o.video));
        if (details) {
            JsonArray photos = new JsonArray();
            for (String p : o.photos) {
                JsonArray one = new JsonArray();
                one.add(fileUrl(ex, p));
                photos.add(one);
            }
            j.add("offer_photos", photos);
            JsonArray comments = new JsonArray();
            for (String[] c : o.comments) {
                JsonObject comment = new JsonObject();
                comment.addProperty("comment_text", c[0]);
                comment.addProperty("comment_user_fullname", c[1]);
                comments.add(comment);
            }
            JsonObject block = new JsonObject();
            block.add("comments", comments);
            j.add("offer_comments", block);
        }
        return j;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File f = files.resolve(name).toFile();
        if (name.contains("/") || !f.isFile()) {
            send(ex, 404, result("fail", "غير موجود"));
            return;
        }
        send(ex, 200, Files.readAllBytes(f.toPath()), name.endsWith(".jpg") ? "image/jpeg" : "video/mp4");
    }

    // --- helpers ---

    private Offer offer(Map<String, String> query) {
        for (Offer o : offers) {
            if (String.valueOf(o.id).equals(query.get("offer_id"))) return o;
        }
        return null;
    }

    private Offer own(User user, String id) {
        Offer o = offer(java.util.Collections.singletonMap("offer_id", id));
        return o != null && o.owner == user ? o : null;
    }

    private String fileUrl(HttpExchange ex, String name) {
        return "http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/files/" + name;
    }

    private static boolean contains(String value, String wanted) {
        return wanted == null || wanted.isEmpty() || value.toLowerCase(Locale.US).contains(wanted.toLowerCase(Locale.US));
    }

    private static boolean same(String value, String wanted) {
        return wanted == null || wanted.isEmpty() || value.equals(wanted);
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
    }

    private static JsonObject result(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("result", message);
        return o;
    }

    private static JsonObject list(JsonArray items) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("result", items);
        return o;
    }

    private static JsonObject json(HttpExchange ex) throws IOException {
        String text = new String(body(ex), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (text == null) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, JsonObject answer) throws IOException {
        send(ex, code, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}
