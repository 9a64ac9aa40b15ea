// Replacement for the maker's REST backend (versions 2 and 3): a small in-memory server for
// running and testing the app; the real server can't be had. This file holds the HTTP plumbing and
// the state (users, tokens, codes, picture checks, groups, devices, uploaded files); Routes.java
// answers each request path from that state. Codes it would send by SMS or e-mail are printed.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class BackendServer {

    /** A request as the routes see it. */
    static class Req {
        String method, path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        byte[] body;

        String header(String name) {
            return headers.get(name.toLowerCase());
        }

        Object parsed() {
            return body.length == 0 ? new JSONObject() : JSON.parse(new String(body, StandardCharsets.UTF_8));
        }

        JSONObject json() {
            Object parsed = parsed();
            return parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
        }

        /** Version 3 bodies are envelopes {appKey, version, data}. */
        Object data() {
            return json().get("data");
        }

        JSONObject dataObject() {
            Object data = data();
            return data instanceof JSONObject ? (JSONObject) data : new JSONObject();
        }
    }

    /** An answer with a code other than 200. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Route {
        Object handle(Req req) throws Exception;
    }

    static class User {
        int id;
        String mobile = "", email = "", name, nickname, password, avatar = "", homeId = "";
    }

    static class Group {
        int id, owner;
        String name;
    }

    /** kind "gw" = version 2 device bound by mac, "sim" = version 3 device with a sno. */
    static class Device {
        String mac, sno, kind, name = "", roomId = "";
        int owner, pid, online = 1;
        Integer groupId;
        /** gw: property key -> value; sim: the aggregated aliDeviceData object. */
        JSONObject props;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    /** account (phone with area code or e-mail) -> the last code sent to it */
    final Map<String, String> codes = new HashMap<>();
    /** account -> uuid handed out with its last version 2 code */
    final Map<String, String> uuids = new HashMap<>();
    /** pictureId -> the text drawn in that picture */
    final Map<String, String> pictures = new HashMap<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    /** by mac */
    final Map<String, Device> devices = new LinkedHashMap<>();
    /** "upload/<name>" -> bytes */
    final Map<String, byte[]> files = new HashMap<>();
    final Random random = new Random();
    int nextId = 1;

    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;

    /** Port: args[0], else the system property backend.port (-Dexec.args would also reach the aapt step), else 8080. */
    public static void main(String[] args) throws IOException {
        String port = args.length > 0 ? args[0] : System.getProperty("backend.port", "8080");
        BackendServer server = start(Integer.parseInt(port));
        System.out.println("[backend] listening on http://localhost:" + server.getPort());
    }

    /** Starts a server on the port (0 = a free one); getPort() tells which. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer();
        Routes.register(server, server.routes);
        server.http = HttpServer.create(new InetSocketAddress(port), 0);
        server.http.createContext("/", server::handle);
        // No executor: one thread answers the requests in turn, so the state needs no locks.
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS or e-mail code sent to an account (what its owner would read), or null. */
    public String sentCode(String account) {
        return codes.get(account);
    }

    /** The text drawn in a picture check (what its viewer would read), or null. */
    public String pictureText(String pictureId) {
        return pictures.get(pictureId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        req.path = exchange.getRequestURI().getPath();
        req.body = exchange.getRequestBody().readAllBytes();
        exchange.getRequestHeaders().forEach((name, values) -> req.headers.put(name.toLowerCase(), values.get(0)));
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    req.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        // Uploaded pictures; version 2 builds their address with an "api/" in front.
        String fileKey = req.path.startsWith("/api/") ? req.path.substring(5) : req.path.substring(1);
        if (req.method.equals("GET") && files.containsKey(fileKey)) {
            send(exchange, 200, fileKey.endsWith(".png") ? "image/png" : "image/jpeg", files.get(fileKey));
            return;
        }

        JSONObject answer = new JSONObject(true);
        Route route = routes.get(req.path.substring(1));
        int status = 200;
        if (route == null) {
            status = 404;
            answer.put("code", 404);
            answer.put("msg", "No such path: " + req.path);
        } else {
            try {
                Object data = route.handle(req);
                answer.put("code", 200);
                answer.put("msg", "success");
                answer.put("data", data);
            } catch (Fail fail) {
                answer.put("code", fail.code);
                answer.put("msg", fail.getMessage());
            } catch (Exception e) {
                answer.put("code", 500);
                answer.put("msg", e.toString());
                e.printStackTrace();
            }
        }
        System.out.println("[backend] " + req.method + " " + req.path + " -> " + answer.get("code") + " " + answer.get("msg"));
        send(exchange, status, "application/json; charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /* ---------- users and tokens ---------- */

    User auth(Req req) {
        String token = req.header("Authorization");
        if (token != null && token.startsWith("Bearer ")) token = token.substring(7);
        Integer id = token == null ? null : tokens.get(token);
        User user = id == null ? null : users.get(id);
        if (user == null) throw new Fail(401, "Not logged in");
        return user;
    }

    String issueToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        return token;
    }

    User findAccount(String account) {
        if (account == null || account.isEmpty()) return null;
        for (User user : users.values()) {
            if (account.equals(user.mobile) || account.equalsIgnoreCase(user.email)) return user;
        }
        return null;
    }

    User findName(String name) {
        for (User user : users.values()) {
            if (user.name.equals(name)) return user;
        }
        return null;
    }

    User account(String account) {
        User user = findAccount(account);
        if (user == null) throw new Fail(404, "Unknown account");
        return user;
    }

    void checkPassword(User user, String password) {
        if (!user.password.equals(password)) throw new Fail(400, "Wrong password");
    }

    /** A phone number or e-mail address not used by anyone but the user. */
    void checkFree(String account, User user) {
        User holder = findAccount(account);
        if (holder != null && holder != user) throw new Fail(409, "Account already exists");
    }

    void checkNew(String account, String name) {
        if (account == null || account.isEmpty()) throw new Fail(400, "No account given");
        checkFree(account, null);
        if (name == null || findName(name) != null) throw new Fail(409, "User name already exists");
    }

    User createUser(String account, String name, String password) {
        checkNew(account, name);
        User user = new User();
        user.id = nextId++;
        if (account.contains("@")) user.email = account;
        else user.mobile = account;
        user.name = name;
        user.nickname = name;
        user.password = password;
        users.put(user.id, user);
        System.out.println("[backend] new user " + user.id + ": " + account + " (" + name + ")");
        return user;
    }

    void removeUser(User user) {
        users.remove(user.id);
        tokens.values().removeIf(id -> id == user.id);
        groups.values().removeIf(group -> group.owner == user.id);
        devices.values().removeIf(device -> device.owner == user.id);
    }

    /* ---------- codes and picture checks ---------- */

    void sendCode(String account) {
        if (account == null || account.isEmpty()) throw new Fail(400, "No account given");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, code);
        System.out.println("[backend] " + (account.contains("@") ? "e-mail" : "SMS") + " code for " + account + ": " + code);
    }

    /** A code that is used up is gone; a check alone (checkCode) leaves it for the step after. */
    void checkCode(String account, Object code, boolean useUp) {
        if (code == null || !code.toString().equals(codes.get(account))) throw new Fail(400, "Wrong verification code");
        if (useUp) codes.remove(account);
    }

    /** data = {pictureId: Base64 PNG}; the text drawn stays here. */
    JSONObject newPicture() throws IOException {
        String text = String.format("%04d", random.nextInt(10000));
        String id = UUID.randomUUID().toString().replace("-", "");
        pictures.put(id, text);
        JSONObject data = new JSONObject();
        data.put(id, Base64.getEncoder().encodeToString(drawDigits(text)));
        return data;
    }

    /** Each picture answers one try. */
    void checkPicture(Object id, Object text) {
        String expected = id == null ? null : pictures.remove(id.toString());
        if (expected == null || text == null || !expected.equals(text.toString().trim())) throw new Fail(400, "Wrong picture code");
    }

    /** 3x5 digit glyphs, one bit per pixel, rows top to bottom. */
    private static final int[] GLYPHS = {
            0b111101101101111, 0b010110010010111, 0b111001111100111, 0b111001111001111, 0b101101111001001,
            0b111100111001111, 0b111100111101111, 0b111001010010010, 0b111101111101111, 0b111101111001111};

    private byte[] drawDigits(String text) throws IOException {
        int scale = 6, width = 120, height = 48;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, random.nextInt(8) == 0 ? 0xB0B0B0 : 0xF4F4F4);
            }
        }
        for (int i = 0; i < text.length(); i++) {
            int glyph = GLYPHS[text.charAt(i) - '0'];
            int left = 10 + i * 27, top = 9 + random.nextInt(6) - 3;
            int color = 0x202060 + random.nextInt(0x60) * 0x10000;
            for (int bit = 0; bit < 15; bit++) {
                if ((glyph >> (14 - bit) & 1) == 0) continue;
                for (int dx = 0; dx < scale; dx++) {
                    for (int dy = 0; dy < scale; dy++) {
                        image.setRGB(left + bit % 3 * scale + dx, top + bit / 3 * scale + dy, color);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /* ---------- uploads ---------- */

    /** Keeps the file part of a multipart/form-data body and returns its path. */
    String storeUpload(Req req, User user) {
        String type = req.header("Content-Type");
        int boundaryIndex = type == null ? -1 : type.indexOf("boundary=");
        if (boundaryIndex < 0) throw new Fail(400, "No file");
        String boundary = type.substring(boundaryIndex + 9).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so indexes fit the byte array.
        String text = new String(req.body, StandardCharsets.ISO_8859_1);
        int fileNameIndex = text.indexOf("filename=\"");
        if (fileNameIndex < 0) throw new Fail(400, "No file");
        String fileName = text.substring(fileNameIndex + 10, text.indexOf('"', fileNameIndex + 10));
        int start = text.indexOf("\r\n\r\n", fileNameIndex) + 4;
        int end = text.indexOf("\r\n--" + boundary, start);
        if (start < 4 || end < 0) throw new Fail(400, "No file");
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : ".png";
        String path = "upload/avatar" + user.id + "_" + (nextId++) + ext;
        files.put(path, Arrays.copyOfRange(req.body, start, end));
        return path;
    }

    /* ---------- devices ---------- */

    /** The user's device with this mac (or sno, for version 3). */
    Device device(User user, String key) {
        if (key == null) throw new Fail(400, "No device given");
        for (Device device : devices.values()) {
            if (device.owner == user.id && (device.mac.equalsIgnoreCase(key.replace(":", "")) || key.equals(device.sno))) return device;
        }
        throw new Fail(404, "Unknown device");
    }

    /** Binds the device to the user, unless someone else has it. */
    Device bind(User user, String mac, String kind) {
        if (mac == null || mac.isEmpty()) throw new Fail(400, "No mac given");
        mac = mac.replace(":", "").toUpperCase();
        Device device = devices.get(mac);
        if (device != null && device.owner != user.id) throw new Fail(409, "Device is bound to another account");
        if (device == null || !device.kind.equals(kind)) {
            device = new Device();
            device.mac = mac;
            device.kind = kind;
            device.owner = user.id;
            devices.put(mac, device);
        }
        return device;
    }

    static JSONArray array(Object value) {
        if (value instanceof JSONArray) return (JSONArray) value;
        JSONArray array = new JSONArray();
        if (value != null) array.add(value);
        return array;
    }
}
