/*
 * Stands in for the lock-service HTTP server (not available here) that the app reaches through the
 * URLs of com.cydevex.woniuguanjia.utils.Constant. A small working replacement: JDK HttpServer on
 * 127.0.0.1 and Gson; POST with JSON bodies; every application outcome is HTTP 200 with the
 * error_code envelope the app reads (0 = success; 330, 204 and 6 only for an unknown or signed-out,
 * a replaced and an expired token). The paths are the ones Constant.setBaseUrl builds.
 * State lives in this instance, in memory: users (MD5 passwords), tokens, SMS codes, devices with
 * their keys, authorization codes, communities with buildings, residents and super keys, uploaded
 * operation records. Users, communities, buildings, residents, community devices and records start
 * from lockservice/seed.json (a class-path resource beside this file). No SMS gateway exists: the
 * code an SMS would carry is logged and readable through lastSmsCode(phone).
 * Tests start it with start() and point the app at it with new Constant().setBaseUrl(baseUrl()).
 */
package lockservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LockServer {

    private static final Logger LOG = Logger.getLogger("lockservice");

    private static final String SEED = "/lockservice/seed.json";

    //error_code
    private static final int OK = 0;
    private static final int TOKEN_INVALID = 330;
    private static final int TOKEN_REPLACED = 204;
    private static final int TOKEN_EXPIRED = 6;
    private static final int NOT_RESIDENT = 322;
    private static final int BAD_REQUEST = 1000;
    private static final int USER_UNKNOWN = 1001;
    private static final int WRONG_PASSWORD = 1002;
    private static final int USER_EXISTS = 1003;
    private static final int SMS_WRONG = 1004;
    private static final int DEVICE_UNKNOWN = 2001;
    private static final int NOT_ADMIN = 2002;
    private static final int NAME_USED = 2003;
    private static final int MAC_BOUND = 2004;
    private static final int KEY_EXISTS = 2005;
    private static final int KEY_UNKNOWN = 2006;
    private static final int CODE_INVALID = 3001;
    private static final int CODE_EXPIRED = 3002;
    private static final int CODE_USED = 3003;
    private static final int COMMUNITY_UNKNOWN = 4001;
    private static final int BUILDING_UNKNOWN = 4002;
    private static final int RESIDENT_EXISTS = 4003;

    private static final long TOKEN_LIFE_MS = 30L * 24 * 3600 * 1000;
    private static final long SMS_LIFE_MS = 5L * 60 * 1000;
    private static final String PUBLIC = "public";
    private static final String ENABLED = "enabled";
    private static final String DISABLED = "disabled";

    public static class User {
        public String phone;
        public String password;     // lower-case MD5 hex
        public String nickname;
    }

    public static class Device {
        public String pdevId;       // base64 of 8 bytes
        public String name;
        public String mac;
        public String category;
        public String firmware;
        public String dkey;         // base64 of 16 bytes
        public String secret;       // base64 of 2 bytes
        public int buildingId;
        public String entrance = PUBLIC;
        public String floor = PUBLIC;
        public String door = PUBLIC;
        public double longitude;
        public double latitude;
        public int communityId;     // 0: not a community device
        public String createTime;
        public final TreeMap<Integer, Key> keys = new TreeMap<>();
    }

    public static class Key {
        public int kindex;          // 1 = the device admin's key
        public String category;     // phone | btkey | finger
        public String adevId;       // phone number, fob MAC or finger id
        public String owner;
        public String status = ENABLED;
        public long expiredTimestamps;  // seconds, 0 = never
        public String createTime;
        public String updateTime;
    }

    public static class Community {
        public int id;
        public String name;
        public String address;
        public String dkey;
        public int virtualBuildingId;
        public final List<String> admins = new ArrayList<>();
        public final List<Building> buildings = new ArrayList<>();
        public final List<Resident> residents = new ArrayList<>();
        public final List<SuperKey> superKeys = new ArrayList<>();
    }

    public static class Building {
        public int id;
        public String name;
        public String category;
        public final List<String> entrances = new ArrayList<>();
        public final List<String> floors = new ArrayList<>();
        public final List<String> doors = new ArrayList<>();
    }

    public static class Resident {
        public String phone;
        public String nickname;
        public String gender;
        public int buildingId;
        public String entrance;
        public String floor;
        public String door;
    }

    public static class SuperKey {
        public String phone;
        public String nickname;
        public String gender;
        public String role;
    }

    private static class Token {
        String phone;
        long issuedAt;
        int state = OK;
    }

    private static class Sms {
        String code;
        long expiresAt;
        boolean used;
    }

    private static class AuthCode {
        String pdevId;
        String issuer;
        long expiresAt;
        boolean onceDone;
        boolean used;
    }

    /**
     * An application-level refusal: answered as HTTP 200 with this error_code and message.
     */
    @SuppressWarnings("serial")
    private static class Fail extends RuntimeException {
        final int mCode;

        Fail(int code, String message) {
            super(message, null, false, false);
            mCode = code;
        }
    }

    private interface Endpoint {
        JsonObject handle(JsonObject request);
    }

    private final Map<String, Endpoint> mEndpoints = new HashMap<>();
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Map<String, Token> mTokens = new HashMap<>();
    private final Map<String, Sms> mSms = new HashMap<>();
    private final Map<String, String> mLastSms = new HashMap<>();
    private final Map<String, Device> mDevices = new LinkedHashMap<>();
    private final Map<String, AuthCode> mCodes = new HashMap<>();
    private final Map<Integer, Community> mCommunities = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> mRecords = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private HttpServer mServer;

    private LockServer() {
        mEndpoints.put("/api/user/login", this::login);
        mEndpoints.put("/api/user/sms", this::sms);
        mEndpoints.put("/api/user/register", this::register);
        mEndpoints.put("/api/user/password/reset", this::findPassword);
        mEndpoints.put("/api/user/logout", this::logout);
        mEndpoints.put("/api/key/mine", this::myKeys);
        mEndpoints.put("/api/device/name/check", this::checkName);
        mEndpoints.put("/api/device/bind", this::bind);
        mEndpoints.put("/api/device/bind/rollback", this::bindRollback);
        mEndpoints.put("/api/key/dispatch", this::dispatchKey);
        mEndpoints.put("/api/key/finger/add", this::addFinger);
        mEndpoints.put("/api/key/list", this::keyList);
        mEndpoints.put("/api/key/delete", this::deleteKeys);
        mEndpoints.put("/api/key/finger/delete", this::deleteFingers);
        mEndpoints.put("/api/key/enable", r -> setStatus(r, ENABLED));
        mEndpoints.put("/api/key/disable", r -> setStatus(r, DISABLED));
        mEndpoints.put("/api/key/mine/delete", this::deleteMyKey);
        mEndpoints.put("/api/code/create", this::createCode);
        mEndpoints.put("/api/code/use", this::useCode);
        mEndpoints.put("/api/network/check", this::checkNetwork);
        mEndpoints.put("/api/device/reset", this::reset);
        mEndpoints.put("/api/device/name/change", this::rename);
        mEndpoints.put("/api/device/change", this::changeDevice);
        mEndpoints.put("/api/device/admin/move", this::moveAdmin);
        mEndpoints.put("/api/community/list", this::communityList);
        mEndpoints.put("/api/community/building/list", this::buildingList);
        mEndpoints.put("/api/community/resident/device/list", this::residentDevices);
        mEndpoints.put("/api/community/resident/add", this::addResident);
        mEndpoints.put("/api/community/key/bind", this::bindCommunityKey);
        mEndpoints.put("/api/community/key/super", this::superKey);
        mEndpoints.put("/api/community/admin/move", this::moveCommunityAdmin);
        mEndpoints.put("/api/community/key/state", this::keyStates);
        mEndpoints.put("/api/log/push", this::pushRecord);
        seed();
    }

    // ---------------------------------------------------------------- start, stop, test helpers

    /**
     * Starts a server with the seed data on 127.0.0.1 and a free port.
     */
    public static LockServer start() {
        return start(0);
    }

    /**
     * Starts a server with the seed data on 127.0.0.1 and the given port (0: a free one).
     */
    public static LockServer start(int port) {
        LockServer server = new LockServer();
        try {
            server.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.mServer.createContext("/", server::exchange);
        server.mServer.start();
        LOG.info("lock service on " + server.baseUrl());
        return server;
    }

    /**
     * The base URL to give to Constant.setBaseUrl, with a trailing slash.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The code of the last SMS sent to this phone, or null.
     */
    public synchronized String lastSmsCode(String phone) {
        return mLastSms.get(phone);
    }

    public synchronized User user(String phone) {
        return mUsers.get(phone);
    }

    /**
     * Registers a user as REGISTER_URL would, without an SMS code.
     */
    public synchronized User addUser(String phone, String password, String nickname) {
        User user = new User();
        user.phone = phone;
        user.password = md5(password);
        user.nickname = nickname == null ? phone : nickname;
        mUsers.put(phone, user);
        return user;
    }

    /**
     * Logs in as LOGIN_URL would (an earlier token of this user is then replaced) and returns the
     * token.
     */
    public synchronized String login(String phone, String password) {
        JsonObject request = new JsonObject();
        request.addProperty("phone", phone);
        request.addProperty("password", md5(password));
        try {
            return login(request).get("token").getAsString();
        } catch (Fail fail) {
            throw new IllegalStateException(fail.getMessage());
        }
    }

    /**
     * Adds a bound device (not in a community) whose admin key (kindex 1) belongs to adminPhone,
     * as BIND_DEVICE_URL would.
     */
    public synchronized Device addDevice(String adminPhone, String name, String mac, String category) {
        Device device = newDevice(name, mac, category);
        newKey(device, 1, "phone", adminPhone, nickname(adminPhone), 0);
        mDevices.put(device.pdevId, device);
        return device;
    }

    /**
     * Gives a phone key as DISPATCH_KEY_URL would (expiredSecs 0: permanent).
     */
    public synchronized Key addPhoneKey(String pdevId, String phone, String owner, int expiredSecs) {
        return newKey(mDevices.get(pdevId), freeIndex(mDevices.get(pdevId)), "phone", phone, owner,
                expiredSecs > 0 ? now() / 1000 + expiredSecs : 0);
    }

    public synchronized Device device(String pdevId) {
        return mDevices.get(pdevId);
    }

    public synchronized Device deviceByMac(String mac) {
        return findByMac(mac);
    }

    public synchronized Community community(int id) {
        return mCommunities.get(id);
    }

    /**
     * The operation records uploaded for a device (HISTORICAL_RECORDS_PUSH and the seed).
     */
    public synchronized List<JsonObject> records(String pdevId) {
        List<JsonObject> list = mRecords.get(pdevId);
        return list == null ? new ArrayList<JsonObject>() : new ArrayList<>(list);
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Endpoint endpoint = mEndpoints.get(path);
        if (endpoint == null) {
            send(exchange, 404, "{}");
            return;
        }
        JsonObject reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new Fail(BAD_REQUEST, "请使用POST请求");
            }
            String body = read(exchange.getRequestBody());
            JsonElement json = body.trim().isEmpty() ? null : JsonParser.parseString(body);
            if (json == null || !json.isJsonObject()) {
                throw new Fail(BAD_REQUEST, "请求数据格式错误");
            }
            synchronized (this) {
                reply = endpoint.handle(json.getAsJsonObject());
            }
        } catch (Fail fail) {
            reply = fail(fail.mCode, fail.getMessage());
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            reply = fail(BAD_REQUEST, "请求数据格式错误");
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, path, e);
            send(exchange, 500, "{}");
            return;
        }
        LOG.info(path + " -> " + reply.get("error_code") + " " + reply.get("error_string"));
        send(exchange, 200, reply.toString());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject ok(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", OK);
        reply.addProperty("error_string", message);
        return reply;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", code);
        reply.addProperty("error_string", message);
        return reply;
    }

    // ---------------------------------------------------------------- account

    private JsonObject login(JsonObject request) {
        String phone = need(request, "phone");
        String password = need(request, "password");
        User user = mUsers.get(phone);
        if (user == null) {
            throw new Fail(USER_UNKNOWN, "该手机号未注册");
        }
        if (!user.password.equalsIgnoreCase(password)) {
            throw new Fail(WRONG_PASSWORD, "密码错误");
        }
        JsonObject reply = ok("登录成功");
        issueToken(phone, reply);
        reply.addProperty("phone", phone);
        return reply;
    }

    private JsonObject sms(JsonObject request) {
        String phone = need(request, "phone");
        String type = need(request, "sms_type");
        boolean known = mUsers.containsKey(phone);
        if ("signup".equals(type)) {
            if (known) {
                throw new Fail(USER_EXISTS, "该手机号已注册");
            }
        } else if ("reset_password".equals(type) || "activation".equals(type)) {
            if (!known) {
                throw new Fail(USER_UNKNOWN, "该手机号未注册");
            }
        } else {
            throw new Fail(BAD_REQUEST, "短信类型错误");
        }
        Sms sms = new Sms();
        sms.code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
        sms.expiresAt = now() + SMS_LIFE_MS;
        mSms.put(phone + "/" + type, sms);
        mLastSms.put(phone, sms.code);
        LOG.info("SMS " + type + " to " + phone + ": " + sms.code);
        JsonObject reply = ok("验证码已发送");
        reply.addProperty("phone", phone);
        return reply;
    }

    private JsonObject register(JsonObject request) {
        String phone = need(request, "phone");
        String password = need(request, "password");
        String code = need(request, "sms_code");
        if (mUsers.containsKey(phone)) {
            throw new Fail(USER_EXISTS, "该手机号已注册");
        }
        useSms(phone, "signup", code);
        User user = new User();
        user.phone = phone;
        user.password = password.toLowerCase(Locale.US);
        String nickname = str(request, "nickname");
        user.nickname = nickname == null || nickname.isEmpty() ? phone : nickname;
        mUsers.put(phone, user);
        JsonObject reply = ok("注册成功");
        issueToken(phone, reply);
        reply.addProperty("phone", phone);
        reply.addProperty("nickname", user.nickname);
        return reply;
    }

    private JsonObject findPassword(JsonObject request) {
        String phone = need(request, "phone");
        String code = need(request, "sms_code");
        String password = need(request, "new_password");
        User user = mUsers.get(phone);
        if (user == null) {
            throw new Fail(USER_UNKNOWN, "该手机号未注册");
        }
        useSms(phone, "reset_password", code);
        user.password = password.toLowerCase(Locale.US);
        JsonObject reply = ok("密码重置成功");
        reply.addProperty("phone", phone);
        return reply;
    }

    private JsonObject logout(JsonObject request) {
        caller(request);
        mTokens.get(str(request, "token")).state = TOKEN_INVALID;
        return ok("已退出登录");
    }

    private void issueToken(String phone, JsonObject reply) {
        for (Token old : mTokens.values()) {
            if (old.phone.equals(phone) && old.state == OK) {
                old.state = TOKEN_REPLACED;
            }
        }
        Token token = new Token();
        token.phone = phone;
        token.issuedAt = now();
        String value = hex(random(16));
        mTokens.put(value, token);
        reply.addProperty("token", value);
        reply.addProperty("token_timestamps", token.issuedAt / 1000);
    }

    private void useSms(String phone, String type, String code) {
        Sms sms = mSms.get(phone + "/" + type);
        if (sms == null || sms.used || !sms.code.equals(code)) {
            throw new Fail(SMS_WRONG, "验证码错误");
        }
        if (now() > sms.expiresAt) {
            throw new Fail(SMS_WRONG, "验证码已过期");
        }
        sms.used = true;
    }

    /**
     * The phone of the token's user, or a 330/204/6 refusal.
     */
    private String caller(JsonObject request) {
        String value = str(request, "token");
        Token token = value == null ? null : mTokens.get(value);
        if (token == null || token.state == TOKEN_INVALID) {
            throw new Fail(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        if (token.state == TOKEN_REPLACED) {
            throw new Fail(TOKEN_REPLACED, "您的账号已在其他设备登录");
        }
        if (now() - token.issuedAt > TOKEN_LIFE_MS) {
            throw new Fail(TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
        return token.phone;
    }

    // ---------------------------------------------------------------- devices and keys

    private JsonObject myKeys(JsonObject request) {
        String phone = caller(request);
        JsonArray list = new JsonArray();
        for (Device device : mDevices.values()) {
            for (Key key : device.keys.values()) {
                if ("phone".equals(key.category) && phone.equals(key.adevId)) {
                    list.add(myKey(device, key, phone));
                }
            }
        }
        JsonObject reply = ok("成功");
        reply.add("dkey_list", list);
        return reply;
    }

    private JsonObject myKey(Device device, Key key, String phone) {
        Community community = mCommunities.get(device.communityId);
        Resident resident = community == null ? null : resident(community, phone);
        JsonObject item = new JsonObject();
        item.addProperty("pdev_id", device.pdevId);
        item.addProperty("pdev_name", device.name);
        item.addProperty("pdev_category", device.category);
        item.addProperty("community_id", community == null ? "" : String.valueOf(community.id));
        item.addProperty("community_name", community == null ? "" : community.name);
        item.addProperty("building_id", device.buildingId);
        item.addProperty("building_name", buildingName(device));
        item.addProperty("floor", resident == null ? device.floor : resident.floor);
        item.addProperty("door", resident == null ? device.door : resident.door);
        item.addProperty("entrance", device.entrance);
        item.addProperty("mac", device.mac);
        item.addProperty("firmware", device.firmware);
        item.addProperty("dkey", device.dkey);
        item.addProperty("secret", device.secret);
        item.addProperty("expired_timestamps", key.expiredTimestamps);
        item.addProperty("update_time", key.updateTime);
        item.addProperty("status", key.status);
        item.addProperty("kindex", key.kindex);
        item.addProperty("create_time", key.createTime);
        return item;
    }

    private JsonObject checkName(JsonObject request) {
        String phone = caller(request);
        if (nameUsed(phone, need(request, "pdev_name"))) {
            throw new Fail(NAME_USED, "设备名称已存在");
        }
        return ok("名称可用");
    }

    private JsonObject bind(JsonObject request) {
        String phone = caller(request);
        String name = need(request, "pdev_name");
        String mac = need(request, "pdev_mac").toUpperCase(Locale.US);
        String category = need(request, "pdev_category");
        int buildingId = integer(request, "building_id");
        if (!category.matches("3[1-5]")) {
            throw new Fail(BAD_REQUEST, "设备类型错误");
        }
        Community community = null;
        if ("31".equals(category) || "32".equals(category)) {
            community = communityOfBuilding(buildingId);
            if (community == null) {
                throw new Fail(BUILDING_UNKNOWN, "楼栋不存在");
            }
            if (!community.admins.contains(phone)) {
                throw new Fail(NOT_ADMIN, "您不是该社区的管理员");
            }
        }
        Device old = findByMac(mac);
        if (old != null) {
            // The same admin binding the lock again (after a reset the server missed) replaces it.
            if (!isAdmin(old, phone)) {
                throw new Fail(MAC_BOUND, "该设备已被他人绑定");
            }
            removeDevice(old);
        }
        if (nameUsed(phone, name)) {
            throw new Fail(NAME_USED, "设备名称已存在");
        }
        Device device = newDevice(name, mac, category);
        String firmware = str(request, "pdev_firmware");
        device.firmware = firmware == null ? "" : firmware;
        device.buildingId = buildingId;
        device.entrance = orPublic(str(request, "entrance"));
        device.floor = orPublic(str(request, "floor"));
        device.door = orPublic(str(request, "door"));
        device.longitude = number(request, "longitude");
        device.latitude = number(request, "latitude");
        device.communityId = community == null ? 0 : community.id;
        Key admin = newKey(device, 1, "phone", phone, nickname(phone), 0);
        mDevices.put(device.pdevId, device);
        if (community != null) {
            for (Resident resident : community.residents) {
                if (reaches(community, device, resident)) {
                    grant(device, resident);
                }
            }
        }
        JsonObject reply = ok("绑定成功");
        reply.addProperty("pdev_id", device.pdevId);
        reply.addProperty("owner", admin.owner);
        reply.addProperty("secret", device.secret);
        reply.addProperty("dkey", device.dkey);
        reply.addProperty("kindex", admin.kindex);
        return reply;
    }

    private JsonObject bindRollback(JsonObject request) {
        String phone = caller(request);
        removeDevice(adminDevice(request, phone));
        return ok("已撤销绑定");
    }

    private JsonObject dispatchKey(JsonObject request) {
        String phone = caller(request);
        Device device = adminDevice(request, phone);
        String category = need(request, "adev_category");
        String adevId = need(request, "adev_id");
        String owner = str(request, "owner");
        int seconds = request.has("expired_secs") ? integer(request, "expired_secs") : 0;
        if ("btkey".equals(category)) {
            adevId = adevId.toUpperCase(Locale.US);
        } else if (!"phone".equals(category)) {
            throw new Fail(BAD_REQUEST, "钥匙类型错误");
        }
        if (holder(device, category, adevId) != null) {
            throw new Fail(KEY_EXISTS, "phone".equals(category) ? "该用户已拥有此设备的钥匙" : "该蓝牙钥匙已绑定此设备");
        }
        Key key = newKey(device, freeIndex(device), category, adevId,
                owner == null || owner.isEmpty() ? adevId : owner,
                seconds > 0 ? now() / 1000 + seconds : 0);
        JsonObject reply = ok("分发成功");
        reply.addProperty("pdev_id", device.pdevId);
        reply.addProperty("adev_id", key.adevId);
        reply.addProperty("kindex", key.kindex);
        reply.addProperty("dkey", device.dkey);
        reply.addProperty("expired_timestamps", key.expiredTimestamps);
        reply.addProperty("secret", device.secret);
        return reply;
    }

    private JsonObject addFinger(JsonObject request) {
        String phone = caller(request);
        Device device = adminDevice(request, phone);
        String owner = need(request, "owner");
        String adevId;
        do {
            adevId = "finger-" + hex(random(4));
        } while (holder(device, "finger", adevId) != null);
        Key key = newKey(device, freeIndex(device), "finger", adevId, owner, 0);
        JsonObject reply = ok("成功");
        reply.addProperty("pdev_id", device.pdevId);
        reply.addProperty("adev_id", key.adevId);
        reply.addProperty("kindex", key.kindex);
        reply.addProperty("owner", key.owner);
        return reply;
    }

    /**
     * The keys handed out on a device; the admin's own key (kindex 1) is not among them.
     */
    private JsonObject keyList(JsonObject request) {
        String phone = caller(request);
        Device device = adminDevice(request, phone);
        JsonObject reply = ok("成功");
        reply.addProperty("pdev_id", device.pdevId);
        reply.add("phone_dkey_list", keys(device, "phone", true));
        reply.add("bt_dkey_list", keys(device, "btkey", true));
        reply.add("finger_dkey_list", keys(device, "finger", true));
        return reply;
    }

    private JsonObject deleteKeys(JsonObject request) {
        String phone = caller(request);
        Device device = adminDevice(request, phone);
        List<Integer> indexes = integers(request, "kindex_list");
        if (indexes.contains(1)) {
            throw new Fail(NOT_ADMIN, "不能删除管理员钥匙");
        }
        for (Integer kindex : indexes) {
            device.keys.remove(kindex);
        }
        return ok("删除成功");
    }

    private JsonObject deleteFingers(JsonObject request) {
        String phone = caller(request);
        Device device = adminDevice(request, phone);
        JsonObject reply = ok("删除成功");
        reply.addProperty("pdev_id", device.pdevId);
        for (Integer kindex : integers(request, "kindex_list")) {
            Key key = device.keys.get(kindex);
            if (key != null && "finger".equals(key.category)) {
                device.keys.remove(kindex);
                reply.addProperty("adev_id", key.adevId);
                reply.addProperty("kindex", key.kindex);
                reply.addProperty("adev_category", key.category);
                reply.addProperty("owner", key.owner);
            }
        }
        return reply;
    }

    private JsonObject setStatus(JsonObject request, String status) {
        String phone = caller(request);
        Device device = adminDevice(request, phone);
        for (Integer kindex : integers(request, "kindex_list")) {
            Key key = device.keys.get(kindex);
            if (key != null && key.kindex != 1) {
                key.status = status;
                key.updateTime = time(now());
            }
        }
        return ok(ENABLED.equals(status) ? "启用成功" : "禁用成功");
    }

    private JsonObject deleteMyKey(JsonObject request) {
        String phone = caller(request);
        Device device = knownDevice(need(request, "pdev_id"));
        if (!phone.equals(need(request, "adev_id"))) {
            throw new Fail(NOT_ADMIN, "只能删除自己的钥匙");
        }
        Key key = holder(device, "phone", phone);
        if (key == null) {
            throw new Fail(KEY_UNKNOWN, "您没有此设备的钥匙");
        }
        if (key.kindex == 1) {
            throw new Fail(NOT_ADMIN, "管理员请恢复出厂设置");
        }
        device.keys.remove(key.kindex);
        JsonObject reply = ok("删除成功");
        reply.addProperty("pdev_id", device.pdevId);
        reply.addProperty("adev_id", key.adevId);
        reply.addProperty("kindex", key.kindex);
        reply.addProperty("adev_category", key.category);
        reply.addProperty("owner", key.owner);
        return reply;
    }

    private JsonObject createCode(JsonObject request) {
        String phone = caller(request);
        Device device = adminDevice(request, phone);
        int seconds = integer(request, "expired_secs");
        if (seconds <= 0) {
            throw new Fail(BAD_REQUEST, "有效期错误");
        }
        String value;
        do {
            value = String.format(Locale.US, "%08d", mRandom.nextInt(100000000));
        } while (mCodes.containsKey(value));
        AuthCode code = new AuthCode();
        code.pdevId = device.pdevId;
        code.issuer = phone;
        code.expiresAt = now() + seconds * 1000L;
        code.onceDone = request.has("once_done") && integer(request, "once_done") == 1;
        mCodes.put(value, code);
        JsonObject reply = ok("成功");
        reply.addProperty("temp_code", value);
        reply.addProperty("pdev_id", device.pdevId);
        return reply;
    }

    private JsonObject useCode(JsonObject request) {
        AuthCode code = mCodes.get(need(request, "temp_code"));
        Device device = code == null ? null : mDevices.get(code.pdevId);
        if (device == null) {
            throw new Fail(CODE_INVALID, "授权码无效");
        }
        if (code.used) {
            throw new Fail(CODE_USED, "授权码已使用");
        }
        if (now() > code.expiresAt) {
            throw new Fail(CODE_EXPIRED, "授权码已过期");
        }
        code.used = code.onceDone;
        JsonObject reply = ok("成功");
        reply.addProperty("pdev_id", device.pdevId);
        reply.addProperty("secret", device.secret);
        reply.addProperty("dkey", device.dkey);
        reply.addProperty("pdev_category", device.category);
        return reply;
    }

    private JsonObject checkNetwork(JsonObject request) {
        caller(request);
        return ok("成功");
    }

    private JsonObject reset(JsonObject request) {
        String phone = caller(request);
        Device device = adminDevice(request, phone);
        removeDevice(device);
        JsonObject reply = ok("已恢复出厂设置");
        reply.addProperty("pdev_id", device.pdevId);
        return reply;
    }

    private JsonObject rename(JsonObject request) {
        String phone = caller(request);
        Device device = adminDevice(request, phone);
        String name = need(request, "new_pdev_name");
        if (!name.equals(device.name) && nameUsed(phone, name)) {
            throw new Fail(NAME_USED, "设备名称已存在");
        }
        device.name = name;
        JsonObject reply = ok("修改成功");
        reply.addProperty("pdev_id", device.pdevId);
        reply.addProperty("new_pdev_name", name);
        return reply;
    }

    /**
     * New hardware behind the same pdev_id; black_list holds the disabled kindex values, which the
     * new lock does not know.
     */
    private JsonObject changeDevice(JsonObject request) {
        String phone = caller(request);
        Device device = adminDevice(request, phone);
        String mac = need(request, "new_pdev_mac").toUpperCase(Locale.US);
        Device other = findByMac(mac);
        if (other != null && other != device) {
            throw new Fail(MAC_BOUND, "该设备已被绑定");
        }
        device.mac = mac;
        String category = str(request, "pdev_category");
        if (category != null && !category.isEmpty()) {
            device.category = category;
        }
        String firmware = str(request, "pdev_firmware");
        if (firmware != null) {
            device.firmware = firmware;
        }
        JsonArray blackList = new JsonArray();
        for (Key key : device.keys.values()) {
            if (DISABLED.equals(key.status)) {
                blackList.add(key.kindex);
            }
        }
        JsonObject reply = ok("更换成功");
        reply.addProperty("pdev_id", device.pdevId);
        reply.add("black_list", blackList);
        return reply;
    }

    private JsonObject moveAdmin(JsonObject request) {
        String phone = caller(request);
        Device device = adminDevice(request, phone);
        String newAdmin = need(request, "new_admin_phone");
        String previous = device.keys.get(1).adevId;
        moveAdminKey(device, newAdmin);
        JsonObject reply = ok("转移管理员权限成功");
        reply.addProperty("pdev_id", device.pdevId);
        reply.addProperty("owner_id", newAdmin);
        reply.addProperty("owner_phone", previous);
        return reply;
    }

    /**
     * The new admin takes kindex 1 (dropping any key of theirs on the device); the previous admin
     * keeps no key.
     */
    private void moveAdminKey(Device device, String newAdmin) {
        User user = mUsers.get(newAdmin);
        if (user == null) {
            throw new Fail(USER_UNKNOWN, "该用户未注册");
        }
        Key admin = device.keys.get(1);
        if (newAdmin.equals(admin.adevId)) {
            throw new Fail(BAD_REQUEST, "该用户已是管理员");
        }
        Key own = holder(device, "phone", newAdmin);
        if (own != null) {
            device.keys.remove(own.kindex);
        }
        admin.adevId = newAdmin;
        admin.owner = user.nickname;
        admin.status = ENABLED;
        admin.expiredTimestamps = 0;
        admin.updateTime = time(now());
    }

    // ---------------------------------------------------------------- communities

    private JsonObject communityList(JsonObject request) {
        String phone = caller(request);
        JsonArray list = new JsonArray();
        for (Community community : mCommunities.values()) {
            if (community.admins.contains(phone)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", community.id);
                item.addProperty("name", community.name);
                item.addProperty("dkey", community.dkey);
                item.addProperty("addess", community.address);
                list.add(item);
            }
        }
        JsonObject reply = ok("成功");
        reply.add("community_list", list);
        return reply;
    }

    private JsonObject buildingList(JsonObject request) {
        String phone = caller(request);
        Community community = adminCommunity(request, phone);
        JsonArray list = new JsonArray();
        for (Building building : community.buildings) {
            JsonObject item = new JsonObject();
            item.addProperty("id", building.id);
            item.addProperty("name", building.name);
            item.addProperty("category", building.category);
            item.add("entrances", strings(building.entrances));
            item.add("floors", strings(building.floors));
            item.add("doors", strings(building.doors));
            list.add(item);
        }
        JsonObject reply = ok("成功");
        reply.addProperty("community_id", community.id);
        reply.addProperty("community_name", community.name);
        reply.addProperty("virtual_building_id", community.virtualBuildingId);
        reply.add("building_list", list);
        return reply;
    }

    /**
     * The community's doors a resident may get a fob key for: public doors and the doors of the
     * resident's building and entrance.
     */
    private JsonObject residentDevices(JsonObject request) {
        String phone = caller(request);
        Community community = adminCommunity(request, phone);
        Resident resident = resident(community, need(request, "user_phone"));
        if (resident == null) {
            throw new Fail(NOT_RESIDENT, "该用户不是本社区住户");
        }
        JsonArray list = new JsonArray();
        for (Device device : mDevices.values()) {
            if (reaches(community, device, resident)) {
                JsonObject item = new JsonObject();
                item.addProperty("pdev_id", device.pdevId);
                item.addProperty("pdev_name", device.name);
                item.addProperty("pdev_category", device.category);
                item.addProperty("building_id", device.buildingId);
                item.addProperty("building_name", buildingName(device));
                item.addProperty("pdev_mac", device.mac);
                item.addProperty("entrance", device.entrance);
                item.addProperty("floor", resident.floor);
                item.addProperty("door", resident.door);
                list.add(item);
            }
        }
        JsonObject reply = ok("成功");
        reply.add("pdev_list", list);
        return reply;
    }

    /**
     * Adds a resident; they get a phone key on each community door they may pass.
     */
    private JsonObject addResident(JsonObject request) {
        String phone = caller(request);
        int buildingId = integer(request, "building_id");
        Community community = communityOfBuilding(buildingId);
        Building building = community == null ? null : building(community, buildingId);
        if (building == null) {
            throw new Fail(BUILDING_UNKNOWN, "楼栋不存在");
        }
        if (!community.admins.contains(phone)) {
            throw new Fail(NOT_ADMIN, "您不是该社区的管理员");
        }
        Resident resident = new Resident();
        resident.phone = need(request, "phone");
        resident.nickname = need(request, "nickname");
        resident.gender = str(request, "gender");
        resident.buildingId = buildingId;
        resident.entrance = need(request, "entrance");
        resident.floor = need(request, "floor");
        resident.door = need(request, "door");
        if (!building.entrances.contains(resident.entrance) || !building.floors.contains(resident.floor)
                || !building.doors.contains(resident.door)) {
            throw new Fail(BAD_REQUEST, "单元、楼层或房间不存在");
        }
        if (resident(community, resident.phone) != null) {
            throw new Fail(RESIDENT_EXISTS, "该用户已是本社区住户");
        }
        community.residents.add(resident);
        for (Device device : mDevices.values()) {
            if (reaches(community, device, resident)) {
                grant(device, resident);
            }
        }
        return ok("添加成功");
    }

    private JsonObject bindCommunityKey(JsonObject request) {
        String phone = caller(request);
        String adevId = need(request, "adev_id").toUpperCase(Locale.US);
        String owner = str(request, "owner");
        List<Device> devices = new ArrayList<>();
        for (String pdevId : strings(request, "pdev_id_list")) {
            Device device = knownDevice(pdevId);
            if (!isAdmin(device, phone)) {
                throw new Fail(NOT_ADMIN, "您不是该设备的管理员");
            }
            devices.add(device);
        }
        if (devices.isEmpty()) {
            throw new Fail(BAD_REQUEST, "请选择设备");
        }
        JsonArray list = new JsonArray();
        for (Device device : devices) {
            Key key = holder(device, "btkey", adevId);
            if (key == null) {
                key = newKey(device, freeIndex(device), "btkey", adevId,
                        owner == null || owner.isEmpty() ? adevId : owner, 0);
            }
            JsonObject item = new JsonObject();
            item.addProperty("secret", device.secret);
            item.addProperty("owner", key.owner);
            item.addProperty("dkey", device.dkey);
            item.addProperty("adev_id", key.adevId);
            item.addProperty("pdev_id", device.pdevId);
            item.addProperty("kindex", key.kindex);
            list.add(item);
        }
        JsonObject reply = ok("成功");
        reply.add("pdev_dkey_list", list);
        return reply;
    }

    private JsonObject superKey(JsonObject request) {
        String phone = caller(request);
        Community community = adminCommunity(request, phone);
        SuperKey key = new SuperKey();
        key.phone = need(request, "phone");
        key.nickname = str(request, "nickname");
        key.gender = str(request, "gender");
        key.role = need(request, "role");
        community.superKeys.add(key);
        return ok("成功");
    }

    /**
     * Hands the community over; the admin keys of its doors held by the caller move along.
     */
    private JsonObject moveCommunityAdmin(JsonObject request) {
        String phone = caller(request);
        Community community = adminCommunity(request, phone);
        String newAdmin = need(request, "new_admin_phone");
        if (!mUsers.containsKey(newAdmin)) {
            throw new Fail(USER_UNKNOWN, "该用户未注册");
        }
        if (community.admins.contains(newAdmin)) {
            throw new Fail(BAD_REQUEST, "该用户已是社区管理员");
        }
        community.admins.set(community.admins.indexOf(phone), newAdmin);
        for (Device device : mDevices.values()) {
            if (device.communityId == community.id && phone.equals(device.keys.get(1).adevId)) {
                moveAdminKey(device, newAdmin);
            }
        }
        JsonObject reply = ok("转移管理员权限成功");
        reply.addProperty("owner_id", newAdmin);
        reply.addProperty("owner_phone", phone);
        return reply;
    }

    private JsonObject keyStates(JsonObject request) {
        String phone = caller(request);
        Device device = adminDevice(request, phone);
        JsonObject reply = ok("成功");
        reply.addProperty("pdev_id", device.pdevId);
        reply.add("bt_dkey_list", keys(device, "btkey", false));
        reply.add("phone_dkey_list", keys(device, "phone", false));
        return reply;
    }

    private static final String[] RECORD_FIELDS = {"pdev_id", "pdev_name", "pdev_category", "adev_id",
            "operator_id", "kindex", "pdev_mac", "operator_type", "event_desc", "event_type", "create_by",
            "createtime"};

    private JsonObject pushRecord(JsonObject request) {
        caller(request);
        JsonObject record = new JsonObject();
        for (String field : RECORD_FIELDS) {
            if (request.has(field)) {
                record.add(field, request.get(field));
            }
        }
        record.addProperty("received_at", time(now()));
        addRecord(record);
        return ok("成功");
    }

    private void addRecord(JsonObject record) {
        String pdevId = str(record, "pdev_id");
        List<JsonObject> list = mRecords.get(pdevId);
        if (list == null) {
            list = new ArrayList<>();
            mRecords.put(pdevId, list);
        }
        list.add(record);
    }

    // ---------------------------------------------------------------- state helpers

    private Device knownDevice(String pdevId) {
        Device device = mDevices.get(pdevId);
        if (device == null) {
            throw new Fail(DEVICE_UNKNOWN, "设备不存在");
        }
        return device;
    }

    private Device adminDevice(JsonObject request, String phone) {
        Device device = knownDevice(need(request, "pdev_id"));
        if (!isAdmin(device, phone)) {
            throw new Fail(NOT_ADMIN, "您不是该设备的管理员");
        }
        return device;
    }

    /**
     * The holder of kindex 1, or an admin of the device's community.
     */
    private boolean isAdmin(Device device, String phone) {
        Key admin = device.keys.get(1);
        if (admin != null && phone.equals(admin.adevId)) {
            return true;
        }
        Community community = mCommunities.get(device.communityId);
        return community != null && community.admins.contains(phone);
    }

    private Community adminCommunity(JsonObject request, String phone) {
        Community community = mCommunities.get(integer(request, "community_id"));
        if (community == null) {
            throw new Fail(COMMUNITY_UNKNOWN, "社区不存在");
        }
        if (!community.admins.contains(phone)) {
            throw new Fail(NOT_ADMIN, "您不是该社区的管理员");
        }
        return community;
    }

    private Device findByMac(String mac) {
        for (Device device : mDevices.values()) {
            if (device.mac.equalsIgnoreCase(mac)) {
                return device;
            }
        }
        return null;
    }

    private void removeDevice(Device device) {
        mDevices.remove(device.pdevId);
        mCodes.values().removeIf(code -> code.pdevId.equals(device.pdevId));
    }

    /**
     * Whether a device the user holds a key for, or a door of a community they manage, already has
     * this name.
     */
    private boolean nameUsed(String phone, String name) {
        for (Device device : mDevices.values()) {
            if (device.name.equals(name) && (holder(device, "phone", phone) != null || isAdmin(device, phone))) {
                return true;
            }
        }
        return false;
    }

    private Device newDevice(String name, String mac, String category) {
        Device device = new Device();
        do {
            device.pdevId = base64(random(8));
        } while (mDevices.containsKey(device.pdevId));
        device.dkey = base64(random(16));
        device.secret = base64(random(2));
        device.name = name;
        device.mac = mac.toUpperCase(Locale.US);
        device.category = category;
        device.createTime = time(now());
        return device;
    }

    private Key newKey(Device device, int kindex, String category, String adevId, String owner, long expiredTimestamps) {
        Key key = new Key();
        key.kindex = kindex;
        key.category = category;
        key.adevId = adevId;
        key.owner = owner;
        key.expiredTimestamps = expiredTimestamps;
        key.createTime = time(now());
        key.updateTime = key.createTime;
        device.keys.put(kindex, key);
        return key;
    }

    private static int freeIndex(Device device) {
        int kindex = 2;
        while (device.keys.containsKey(kindex)) {
            kindex++;
        }
        if (kindex > 0xFFFF) {
            throw new Fail(BAD_REQUEST, "钥匙数量已达上限");
        }
        return kindex;
    }

    private static Key holder(Device device, String category, String adevId) {
        for (Key key : device.keys.values()) {
            if (key.category.equals(category) && key.adevId.equals(adevId)) {
                return key;
            }
        }
        return null;
    }

    private static JsonArray keys(Device device, String category, boolean withExpiry) {
        JsonArray list = new JsonArray();
        for (Key key : device.keys.values()) {
            if (key.kindex != 1 && key.category.equals(category)) {
                JsonObject item = new JsonObject();
                item.addProperty("adev_id", key.adevId);
                item.addProperty("kindex", key.kindex);
                item.addProperty("owner", key.owner);
                if (withExpiry) {
                    item.addProperty("expired_timestamps", key.expiredTimestamps);
                }
                item.addProperty("status", key.status);
                item.addProperty("update_time", key.updateTime);
                list.add(item);
            }
        }
        return list;
    }

    private void grant(Device device, Resident resident) {
        if (holder(device, "phone", resident.phone) == null) {
            newKey(device, freeIndex(device), "phone", resident.phone, resident.nickname, 0);
        }
    }

    /**
     * A community door reaches a resident when it is a public door of the community, or a door of
     * the resident's building at their entrance or for the whole building.
     */
    private static boolean reaches(Community community, Device device, Resident resident) {
        if (device.communityId != community.id) {
            return false;
        }
        if (device.buildingId == community.virtualBuildingId) {
            return true;
        }
        return device.buildingId == resident.buildingId
                && (PUBLIC.equals(device.entrance) || device.entrance.equals(resident.entrance));
    }

    private static Resident resident(Community community, String phone) {
        for (Resident resident : community.residents) {
            if (resident.phone.equals(phone)) {
                return resident;
            }
        }
        return null;
    }

    private Community communityOfBuilding(int buildingId) {
        for (Community community : mCommunities.values()) {
            if (community.virtualBuildingId == buildingId || building(community, buildingId) != null) {
                return community;
            }
        }
        return null;
    }

    private static Building building(Community community, int buildingId) {
        for (Building building : community.buildings) {
            if (building.id == buildingId) {
                return building;
            }
        }
        return null;
    }

    private String buildingName(Device device) {
        Community community = mCommunities.get(device.communityId);
        if (community == null) {
            return "";
        }
        if (device.buildingId == community.virtualBuildingId) {
            return "公共区域";
        }
        Building building = building(community, device.buildingId);
        return building == null ? "" : building.name;
    }

    private String nickname(String phone) {
        User user = mUsers.get(phone);
        return user == null ? phone : user.nickname;
    }

    // ---------------------------------------------------------------- seed data

    private void seed() {
        JsonObject seed;
        try (InputStream in = LockServer.class.getResourceAsStream(SEED)) {
            if (in == null) {
                throw new IllegalStateException("class-path resource missing: " + SEED);
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject item = element.getAsJsonObject();
            addUser(str(item, "phone"), str(item, "password"), str(item, "nickname"));
        }
        for (JsonElement element : seed.getAsJsonArray("communities")) {
            JsonObject item = element.getAsJsonObject();
            Community community = new Community();
            community.id = integer(item, "id");
            community.name = str(item, "name");
            community.address = str(item, "address");
            community.dkey = str(item, "dkey");
            community.virtualBuildingId = integer(item, "virtual_building_id");
            community.admins.addAll(strings(item, "admins"));
            for (JsonElement b : item.getAsJsonArray("buildings")) {
                JsonObject bItem = b.getAsJsonObject();
                Building building = new Building();
                building.id = integer(bItem, "id");
                building.name = str(bItem, "name");
                building.category = str(bItem, "category");
                building.entrances.addAll(strings(bItem, "entrances"));
                building.floors.addAll(strings(bItem, "floors"));
                building.doors.addAll(strings(bItem, "doors"));
                community.buildings.add(building);
            }
            mCommunities.put(community.id, community);
        }
        for (JsonElement element : seed.getAsJsonArray("residents")) {
            JsonObject item = element.getAsJsonObject();
            Resident resident = new Resident();
            resident.phone = str(item, "phone");
            resident.nickname = str(item, "nickname");
            resident.gender = str(item, "gender");
            resident.buildingId = integer(item, "building_id");
            resident.entrance = str(item, "entrance");
            resident.floor = str(item, "floor");
            resident.door = str(item, "door");
            mCommunities.get(integer(item, "community_id")).residents.add(resident);
        }
        for (JsonElement element : seed.getAsJsonArray("devices")) {
            JsonObject item = element.getAsJsonObject();
            Device device = new Device();
            device.pdevId = str(item, "pdev_id");
            device.name = str(item, "pdev_name");
            device.mac = str(item, "mac").toUpperCase(Locale.US);
            device.category = str(item, "category");
            device.firmware = str(item, "firmware");
            device.dkey = str(item, "dkey");
            device.secret = str(item, "secret");
            device.buildingId = integer(item, "building_id");
            device.entrance = orPublic(str(item, "entrance"));
            device.createTime = time(now());
            Community community = communityOfBuilding(device.buildingId);
            device.communityId = community == null ? 0 : community.id;
            String admin = str(item, "admin_phone");
            newKey(device, 1, "phone", admin, nickname(admin), 0);
            mDevices.put(device.pdevId, device);
            if (community != null) {
                for (Resident resident : community.residents) {
                    if (reaches(community, device, resident)) {
                        grant(device, resident);
                    }
                }
            }
        }
        for (JsonElement element : seed.getAsJsonArray("records")) {
            JsonObject record = element.getAsJsonObject().deepCopy();
            record.addProperty("received_at", str(record, "createtime"));
            addRecord(record);
        }
    }

    // ---------------------------------------------------------------- JSON and value helpers

    private static String str(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String need(JsonObject object, String name) {
        String value = str(object, name);
        if (value == null || value.isEmpty()) {
            throw new Fail(BAD_REQUEST, "缺少参数：" + name);
        }
        return value;
    }

    private static int integer(JsonObject object, String name) {
        try {
            return Integer.parseInt(need(object, name).trim());
        } catch (NumberFormatException e) {
            throw new Fail(BAD_REQUEST, "参数错误：" + name);
        }
    }

    private static double number(JsonObject object, String name) {
        String value = str(object, name);
        try {
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new Fail(BAD_REQUEST, "参数错误：" + name);
        }
    }

    private static List<Integer> integers(JsonObject object, String name) {
        List<Integer> list = new ArrayList<>();
        for (String value : strings(object, name)) {
            try {
                list.add(Integer.parseInt(value.trim()));
            } catch (NumberFormatException e) {
                throw new Fail(BAD_REQUEST, "参数错误：" + name);
            }
        }
        return list;
    }

    private static List<String> strings(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null || !element.isJsonArray()) {
            throw new Fail(BAD_REQUEST, "缺少参数：" + name);
        }
        List<String> list = new ArrayList<>();
        for (JsonElement item : element.getAsJsonArray()) {
            list.add(item.getAsString());
        }
        return list;
    }

    private static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    private static String orPublic(String value) {
        return value == null || value.isEmpty() ? PUBLIC : value;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private byte[] random(int length) {
        byte[] bytes = new byte[length];
        mRandom.nextBytes(bytes);
        return bytes;
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        return builder.toString();
    }

    private static String md5(String plain) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
