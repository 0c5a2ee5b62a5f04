// Stand-in for the app's server, which cannot be had: a small working replacement on localhost,
// data in memory seeded from stubs/data.json.
//
// Every api/... call is a POST with a form body and gets HTTP 200 with JSON: a data object or
// array, or {"Success": "..."} / {"Error": "..."}. GET /media/<path> serves files of stubs/media.
// Run: java -cp <classes>:<jar with org.json> stub.StubServer [port]   (from the project root)
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import javax.imageio.ImageIO;

public class StubServer {
    static final int PAGE_SIZE = 50;
    static final double FACE_TOLERANCE = 60;   // max distance between mean colours (0..441)
    static final String JSON_TYPE = "application/json; charset=utf-8";
    static final DateTimeFormatter PATROL_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    // ---- in-memory state (public so tests can inspect or change it; lock on the server) ----
    public final Map<String, JSONObject> users = new LinkedHashMap<>();   // email -> {email, password, level}
    public final Map<String, String> tokens = new HashMap<>();            // token -> email
    public final Set<String> allowedPhones = new HashSet<>();             // phoneUDIDs let in
    public final Map<String, JSONObject> seenPhones = new LinkedHashMap<>(); // phoneUDID -> last info sent
    public final List<JSONObject> options = new ArrayList<>();            // {key, value}
    public final Map<String, JSONArray> apps = new HashMap<>();           // phoneUDID -> features
    public final List<JSONObject> cards = new ArrayList<>();      // {cardID, cardNumber, locked, reason?}
    public final List<JSONObject> sessions = new ArrayList<>();   // {_id, plate, card_id, image, status, time, reason?}
    public final List<JSONObject> persons = new ArrayList<>();    // as CPersonItem reads them, creation order
    public final List<JSONObject> appears = new ArrayList<>();    // appearances, oldest first
    public final List<JSONObject> buildings = new ArrayList<>();  // {_id, name}
    public final List<JSONObject> routes = new ArrayList<>();     // {_id, name, NFCnames, NFClist, buildingName, building_pk}
    public final List<JSONObject> patrols = new ArrayList<>();    // as CPatrolItem reads them
    public volatile LocalTime workStart = LocalTime.of(8, 0);     // a check-in after this is late
    public final File dataDir;

    interface Handler { Object handle(Map<String, String> p) throws Exception; }

    private final Map<String, Handler> api = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final AtomicLong idCounter = new AtomicLong();
    private final long startTime = System.currentTimeMillis();

    public static StubServer start(int port) throws IOException {
        return new StubServer(new File(System.getProperty("stub.dir", "stubs")), port);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server on http://localhost:" + s.port() + "/");
    }

    private StubServer(File dir, int port) throws IOException {
        dataDir = dir;
        try {
            seed(new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("Bad " + new File(dir, "data.json") + ": " + e.getMessage(), e);
        }
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void routes() {
        api.put("api/phone/sendPhoneInfo", this::sendPhoneInfo);
        api.put("api/user/login", this::login);
        api.put("api/user/get", this::userGet);
        api.put("api/user/changepassword", this::changePassword);
        api.put("api/user/logout", this::logout);
        api.put("api/option/gets", p -> copyAll(options));
        api.put("api/app/get", this::appGet);
        api.put("api/parkingCard/gets", this::cardGets);
        api.put("api/parkingCard/updateList", this::cardUpdateList);
        api.put("api/parkingCard/update", this::cardUpdate);
        api.put("api/parkingSession/create", this::sessionCreate);
        api.put("api/parkingSession/cancel", this::sessionCancel);
        api.put("api/person/getList", this::personGetList);
        api.put("api/person/update", this::personUpdate);
        api.put("api/person/checkin", this::personCheckin);
        api.put("api/appear/add", this::appearAdd);
        api.put("api/appear/getList", this::appearGetList);
        api.put("api/building/gets", p -> copyAll(buildings));
        api.put("api/route/gets", p -> copyAll(routes));
        api.put("api/route/get", this::routeGet);
        api.put("api/route/update", this::routeUpdate);
        api.put("api/route/delete", this::routeDelete);
        api.put("api/patrol/finish", this::patrolFinish);
        api.put("api/patrol/gets", this::patrolGets);
        api.put("api/systeminfo/isserverrunning", p -> success("Server đang chạy"));
    }

    // ---------------------------------------------------------------- seed data

    private void seed(JSONObject d) throws JSONException {
        workStart = LocalTime.parse(d.optString("workStart", "08:00"));
        JSONArray a = d.optJSONArray("users");
        for (int i = 0; a != null && i < a.length(); i++)
            users.put(a.getJSONObject(i).getString("email"), copy(a.getJSONObject(i)));
        a = d.optJSONArray("phones");
        for (int i = 0; a != null && i < a.length(); i++) allowedPhones.add(a.getString(i));
        a = d.optJSONArray("options");
        for (int i = 0; a != null && i < a.length(); i++) options.add(copy(a.getJSONObject(i)));
        JSONObject o = d.optJSONObject("apps");
        for (Iterator<String> k = o == null ? null : o.keys(); k != null && k.hasNext(); ) {
            String udid = k.next();
            apps.put(udid, o.getJSONArray(udid));
        }
        a = d.optJSONArray("cards");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject c = a.getJSONObject(i);
            cards.add(card(c.getString("cardID"), c.getString("cardNumber")).put("locked", c.optBoolean("locked")));
        }
        a = d.optJSONArray("persons");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject p = a.getJSONObject(i);
            persons.add(new JSONObject()
                    .put("_id", oid(p.optString("id", newId())))
                    .put("personID", p.getString("personID"))
                    .put("lastTimeAppear", date(startTime))   // CPersonItem needs it before avatar
                    .put("avatar", p.optString("avatar"))
                    .put("state", "Chưa điểm danh")
                    .put("fullName", p.getString("fullName"))
                    .put("personType", p.optString("personType"))
                    .put("cardID", p.optString("cardID")));
        }
        a = d.optJSONArray("buildings");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject b = a.getJSONObject(i);
            buildings.add(new JSONObject().put("_id", oid(b.optString("id", newId()))).put("name", b.getString("name")));
        }
        a = d.optJSONArray("routes");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject r = a.getJSONObject(i);
            JSONObject b = find(buildings, r.optString("building_pk"));
            routes.add(new JSONObject().put("_id", oid(r.optString("id", newId())))
                    .put("name", r.getString("name"))
                    .put("NFCnames", r.optString("NFCnames"))
                    .put("NFClist", r.optString("NFClist"))
                    .put("buildingName", b == null ? "" : b.getString("name"))
                    .put("building_pk", r.optString("building_pk")));
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                serveMedia(ex, path.substring("/media/".length()));
                return;
            }
            Handler h = api.get(path.replaceAll("^/+|/+$", ""));
            if (h == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object reply;
            try {
                synchronized (this) { reply = h.handle(form); }
            } catch (Exception e) {
                throw new IOException(e);
            }
            send(ex, 200, JSON_TYPE, reply.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveMedia(HttpExchange ex, String rel) throws IOException {
        File f = new File(new File(dataDir, "media"), rel);
        if (!f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = f.getName().toLowerCase();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** The app posts raw "k=v&k=v" (often with a leading '&'); values are decoded leniently. */
    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(decode(k), decode(v));
        }
        return form;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {   // a stray '%' in raw text: keep it as sent
            return s.replace('+', ' ');
        }
    }

    static String arg(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    /** Base64 fields, form-encoded by the app. */
    static byte[] base64Arg(Map<String, String> p, String key) {
        try {
            return Base64.getMimeDecoder().decode(p.getOrDefault(key, ""));
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    // ---------------------------------------------------------------- small helpers

    static JSONObject success(String msg) throws JSONException { return new JSONObject().put("Success", msg); }

    static JSONObject error(String msg) throws JSONException { return new JSONObject().put("Error", msg); }

    static JSONObject oid(String id) throws JSONException { return new JSONObject().put("$oid", id); }

    static JSONObject date(long ms) throws JSONException { return new JSONObject().put("$date", ms); }

    static String idOf(JSONObject r) { return r.optJSONObject("_id") == null ? "" : r.optJSONObject("_id").optString("$oid"); }

    static long timeOf(JSONObject r, String key) { return r.optJSONObject(key) == null ? 0 : r.optJSONObject(key).optLong("$date"); }

    static JSONObject copy(JSONObject o) throws JSONException { return new JSONObject(o.toString()); }

    static JSONArray copyAll(List<JSONObject> list) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) a.put(copy(o));
        return a;
    }

    /** A Mongo-like 24 hex digit id: seconds then a counter. */
    String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, idCounter.incrementAndGet());
    }

    static JSONObject find(List<JSONObject> list, String id) {
        for (JSONObject o : list) if (!id.isEmpty() && idOf(o).equals(id)) return o;
        return null;
    }

    static JSONObject card(String id, String number) throws JSONException {
        return new JSONObject().put("cardID", id).put("cardNumber", number);
    }

    JSONObject findCard(String cardID) {
        for (JSONObject c : cards) if (c.optString("cardID").equals(cardID)) return c;
        return null;
    }

    JSONObject personByCard(String cardID) {
        for (JSONObject p : persons)
            if (!cardID.isEmpty() && p.optString("cardID").equals(cardID)) return p;
        return null;
    }

    static boolean contains(String text, String search) {
        return text.toLowerCase().contains(search.toLowerCase());
    }

    static LocalDate day(long ms) { return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate(); }

    static boolean inRange(long ms, LocalDate from, LocalDate to) {
        LocalDate d = day(ms);
        return !d.isBefore(from) && !d.isAfter(to);
    }

    /** One page of 50 in the reply shape the list screens read. */
    static JSONObject page(List<JSONObject> items, Map<String, String> p) throws JSONException {
        int page = Integer.parseInt(arg(p, "pageNum"));
        int from = (page - 1) * PAGE_SIZE;
        JSONArray objects = new JSONArray();
        for (int i = from; i < Math.min(from + PAGE_SIZE, items.size()); i++) objects.put(copy(items.get(i)));
        return new JSONObject().put("objects", objects)
                .put("totalObject", items.size())
                .put("has_previous", page > 1)
                .put("has_next", from + PAGE_SIZE < items.size())
                .put("currentPage", page);
    }

    // ---------------------------------------------------------------- phone, user, options

    Object sendPhoneInfo(Map<String, String> p) throws JSONException {
        String udid = arg(p, "phoneUDID");
        JSONObject info = new JSONObject();
        for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("token")) info.put(e.getKey(), e.getValue());
        seenPhones.put(udid, info.put("lastSeen", date(System.currentTimeMillis())));
        return new JSONObject().put("status", allowedPhones.contains(udid) ? "Đã cấp quyền" : "Đã khóa");
    }

    JSONObject userFor(Map<String, String> p) {
        JSONObject u = users.get(arg(p, "email"));
        return u != null && u.optString("password").equals(p.getOrDefault("password", "")) ? u : null;
    }

    Object login(Map<String, String> p) throws JSONException {
        JSONObject u = userFor(p);
        if (u == null) return error("Sai email hoặc mật khẩu");
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.getString("email"));
        return new JSONObject().put("token", token).put("email", u.getString("email")).put("level", u.getString("level"));
    }

    Object userGet(Map<String, String> p) throws JSONException {
        String email = tokens.get(arg(p, "token"));
        JSONObject u = email == null ? null : users.get(email);
        if (u == null) return error("Phiên đăng nhập đã hết hạn");
        return new JSONObject().put("email", u.getString("email")).put("level", u.getString("level"));
    }

    Object changePassword(Map<String, String> p) throws JSONException {
        JSONObject u = userFor(p);
        if (u == null) return error("Mật khẩu hiện tại không đúng");
        u.put("password", p.getOrDefault("newPassword", ""));
        return success("Đổi mật khẩu thành công");
    }

    Object logout(Map<String, String> p) throws JSONException {
        tokens.remove(arg(p, "token"));
        return success("Đăng xuất thành công");
    }

    Object appGet(Map<String, String> p) throws JSONException {
        JSONArray features = apps.get(arg(p, "phoneUDID"));
        if (features == null) return error("Không tìm thấy thiết bị");
        return new JSONObject().put("features", new JSONArray(features.toString()));
    }

    // ---------------------------------------------------------------- parking cards and sessions

    Object cardGets(Map<String, String> p) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject c : cards)
            if (!c.optBoolean("locked")) a.put(card(c.getString("cardID"), c.getString("cardNumber")));
        return a;
    }

    /** newCardList: "cardID,cardNumber|cardID,cardNumber"; all are added or none. */
    Object cardUpdateList(Map<String, String> p) throws JSONException {
        List<JSONObject> added = new ArrayList<>();
        for (String part : arg(p, "newCardList").split("\\|")) {
            if (part.isEmpty()) continue;
            String[] f = part.split(",");
            if (findCard(f[0]) != null) return error("Thẻ đã tồn tại: " + f[0]);
            added.add(card(f[0], f[1]).put("locked", false));
        }
        cards.addAll(added);
        return success("Đã thêm " + added.size() + " thẻ");
    }

    Object cardUpdate(Map<String, String> p) throws JSONException {
        JSONObject c = findCard(arg(p, "cardID"));
        if (c == null) return error("Không tìm thấy thẻ");
        c.put("locked", arg(p, "status").equals("lock")).put("reason", arg(p, "reason"));
        return success("Đã khóa thẻ " + c.getString("cardNumber"));
    }

    Object sessionCreate(Map<String, String> p) throws JSONException {
        sessions.add(new JSONObject().put("_id", oid(newId()))
                .put("plate", arg(p, "plate"))
                .put("card_id", arg(p, "card_id"))
                .put("image", arg(p, "image"))
                .put("status", "active")
                .put("time", date(System.currentTimeMillis())));
        return success("Đã lưu lượt gửi xe");
    }

    Object sessionCancel(Map<String, String> p) throws JSONException {
        JSONObject s = find(sessions, arg(p, "pk"));
        if (s == null) return error("Không tìm thấy lượt gửi xe");
        s.put("status", "cancelled").put("reason", arg(p, "reason"));
        return success("Đã hủy lượt gửi xe");
    }

    // ---------------------------------------------------------------- persons and appearances

    Object personGetList(Map<String, String> p) throws JSONException {
        String search = arg(p, "search_string");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject o : persons)
            if (contains(o.optString("fullName"), search) || contains(o.optString("personID"), search)) hits.add(o);
        if (arg(p, "order_by").equals("desc")) Collections.reverse(hits);
        return page(hits, p);
    }

    Object personUpdate(Map<String, String> p) throws JSONException {
        JSONObject person = find(persons, arg(p, "person_pk"));
        if (person == null) return error("Không tìm thấy nhân viên");
        person.put("cardID", arg(p, "cardID"));
        return success("Cập nhật mã thẻ thành công");
    }

    Object personCheckin(Map<String, String> p) throws JSONException {
        JSONObject person = personByCard(arg(p, "cardID"));
        if (person == null) return error("Không tìm thấy nhân viên có mã thẻ này");
        return appear(person, arg(p, "type"));
    }

    /** Face recognition stand-in: the person whose avatar's mean colour is nearest the picture's. */
    Object appearAdd(Map<String, String> p) throws JSONException {
        double[] face = meanRgb(base64Arg(p, "imageBase64"));
        JSONObject best = null;
        double bestDist = Double.MAX_VALUE;
        for (JSONObject person : persons) {
            double[] avatar = meanRgb(new File(new File(dataDir, "media"), person.optString("avatar")));
            if (face == null || avatar == null) continue;
            double d = Math.sqrt(Math.pow(face[0] - avatar[0], 2) + Math.pow(face[1] - avatar[1], 2) + Math.pow(face[2] - avatar[2], 2));
            if (d < bestDist) { bestDist = d; best = person; }
        }
        if (best == null || bestDist > FACE_TOLERANCE) return error("Không tìm thấy khuôn mặt");
        return appear(best, arg(p, "type"));
    }

    /** Records an appearance of the person now; the reply adds a message to a late check-in. */
    JSONObject appear(JSONObject person, String type) throws JSONException {
        long now = System.currentTimeMillis();
        String state;
        long lateMinutes = 0;
        switch (type) {
            case "checkin":
                LocalTime t = Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()).toLocalTime();
                lateMinutes = Duration.between(workStart, t).toMinutes();
                state = lateMinutes >= 1 ? "Vào trễ" : "Đúng giờ";
                break;
            case "checkout": state = "Nghỉ ngơi"; break;
            default: state = "Trực thay"; break;
        }
        JSONObject a = new JSONObject().put("_id", oid(newId()))
                .put("person_id", person.getString("personID"))
                .put("fullName", person.getString("fullName"))
                .put("personType", person.optString("personType"))
                .put("type", type)
                .put("state", state)
                .put("time", date(now));
        appears.add(a);
        person.put("lastTimeAppear", date(now)).put("state", state);
        JSONObject reply = copy(a);
        if (state.equals("Vào trễ")) reply.put("message", person.getString("fullName") + " vào trễ " + lateMinutes + " phút");
        return reply;
    }

    Object appearGetList(Map<String, String> p) throws JSONException {
        String search = arg(p, "search_string");
        LocalDate from = LocalDate.parse(arg(p, "fromDate")), to = LocalDate.parse(arg(p, "toDate"));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject a : appears)
            if (inRange(timeOf(a, "time"), from, to)
                    && (contains(a.optString("fullName"), search) || contains(a.optString("person_id"), search))) hits.add(a);
        Comparator<JSONObject> byTime = Comparator.comparingLong(a -> timeOf(a, "time"));
        hits.sort(arg(p, "order_by").equals("asc") ? byTime : byTime.reversed());
        return page(hits, p);
    }

    static double[] meanRgb(File f) {
        try {
            return f.isFile() ? meanRgb(ImageIO.read(f)) : null;
        } catch (IOException e) {
            return null;
        }
    }

    static double[] meanRgb(byte[] bytes) {
        try {
            return bytes.length == 0 ? null : meanRgb(ImageIO.read(new ByteArrayInputStream(bytes)));
        } catch (IOException e) {
            return null;
        }
    }

    /** Mean colour, sampling about 200x200 points of a large picture. */
    static double[] meanRgb(BufferedImage img) {
        if (img == null) return null;
        int step = Math.max(1, Math.max(img.getWidth(), img.getHeight()) / 200);
        double r = 0, g = 0, b = 0;
        long n = 0;
        for (int y = 0; y < img.getHeight(); y += step)
            for (int x = 0; x < img.getWidth(); x += step) {
                int rgb = img.getRGB(x, y);
                r += (rgb >> 16) & 0xff;
                g += (rgb >> 8) & 0xff;
                b += rgb & 0xff;
                n++;
            }
        return new double[]{r / n, g / n, b / n};
    }

    // ---------------------------------------------------------------- routes and patrols

    Object routeGet(Map<String, String> p) throws JSONException {
        JSONObject r = find(routes, arg(p, "route_pk"));
        return r == null ? error("Không tìm thấy tuyến") : copy(r);
    }

    /** route_pk "null" or empty adds a route; otherwise that route is changed. */
    Object routeUpdate(Map<String, String> p) throws JSONException {
        String pk = arg(p, "route_pk");
        boolean adding = pk.isEmpty() || pk.equals("null");
        JSONObject route = adding ? null : find(routes, pk);
        if (!adding && route == null) return error("Không tìm thấy tuyến");
        JSONObject building = find(buildings, arg(p, "building_pk"));
        if (building == null) return error("Không tìm thấy cửa hàng");
        if (adding) route = new JSONObject().put("_id", oid(newId()));
        route.put("name", arg(p, "name"))
                .put("NFCnames", arg(p, "nfcNameList"))
                .put("NFClist", arg(p, "nfcList"))
                .put("buildingName", building.getString("name"))
                .put("building_pk", idOf(building));
        if (adding) routes.add(route);
        return success(adding ? "Đã thêm tuyến" : "Đã cập nhật tuyến");
    }

    Object routeDelete(Map<String, String> p) throws JSONException {
        JSONObject r = find(routes, arg(p, "pk"));
        if (r == null) return error("Không tìm thấy tuyến");
        routes.remove(r);
        return success("Đã hủy tuyến");
    }

    /** Seconds from start to finish, both "dd/MM/yyyy HH:mm:ss". */
    static long patrolSeconds(Map<String, String> p) {
        return Duration.between(LocalDateTime.parse(arg(p, "startTime"), PATROL_TIME),
                LocalDateTime.parse(arg(p, "finishTime"), PATROL_TIME)).toMillis() / 1000;
    }

    Object patrolFinish(Map<String, String> p) throws JSONException {
        JSONObject route = find(routes, arg(p, "route_pk"));
        patrols.add(new JSONObject().put("_id", oid(newId()))
                .put("route_pk", arg(p, "route_pk"))
                .put("routeName", arg(p, "route_name"))
                .put("buildingName", route == null ? "" : route.optString("buildingName"))
                .put("email", arg(p, "email"))
                .put("receivedTime", date(System.currentTimeMillis()))
                .put("NFClist", arg(p, "NFCnames"))
                .put("timeList", arg(p, "timeList"))
                .put("duration", patrolSeconds(p)));
        return success("Đã lưu kết quả tuần tra");
    }

    Object patrolGets(Map<String, String> p) throws JSONException {
        LocalDate from = LocalDate.parse(arg(p, "fromDate")), to = LocalDate.parse(arg(p, "toDate"));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject o : patrols) if (inRange(timeOf(o, "receivedTime"), from, to)) hits.add(o);
        Comparator<JSONObject> byTime = Comparator.comparingLong(o -> timeOf(o, "receivedTime"));
        hits.sort(arg(p, "order_by").startsWith("-") ? byTime.reversed() : byTime);
        return new JSONObject().put("objects", copyAll(hits));
    }
}
