/*
 * Stand-in for the game's server, which is not rebuilt here: a small local HTTP server (the JDK's
 * com.sun.net.httpserver) that lets the app run. It routes on the URL path only (the hosts in the
 * app differ), reads the URL-encoded form fields, keeps users, sessions, stamina and level progress
 * in memory, and answers from that state and the riddle data in /server/riddles.json. Text fields
 * go out URL-encoded, as the app decodes them. Nothing is ever paid: isvip is always "0".
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class GameServer {
    /** Stamina: the most that recovers by itself, one point per RECOVER_MS, and what a video adds. */
    static final int MAX_TILI = 5;
    static final long RECOVER_MS = 300000;
    static final int VIDEO_TILI = 3;
    /** Riddles per page of a class list. */
    static final int PAGE_SIZE = 3;
    static final String[] LEVEL_TYPES = {"zh", "zm", "zw", "dw", "dm", "kt", "njjzw"};

    /** One request as it arrived: the path with its slashes collapsed, and the form fields. */
    public static class Request {
        public final String path;
        public final Map<String, String> fields;

        Request(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    static class User {
        String token = UUID.randomUUID().toString().replace("-", "");
        boolean wx;
        final Map<String, Integer> levels = new HashMap<>();
        final Map<String, long[]> tili = new HashMap<>(); // mtype -> {count, since ms}
        final List<String> orders = new ArrayList<>();
    }

    /** Every request received, in order. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** The version VersionCheck offers; null offers none. forceUpdate "1" is optional, "2" forced. */
    public volatile String newVersionName;
    public volatile String forceUpdate = "1";

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject mData;
    private final Map<String, List<JsonObject>> mLevels = new HashMap<>();
    private final List<JsonObject> mAllClassItems = new ArrayList<>();
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, String> mWxUsers = new HashMap<>(); // WeChat code -> userid
    private int mNextUserId = 10001;
    private HttpServer mServer;

    public GameServer() {
        InputStream in = GameServer.class.getResourceAsStream("/server/riddles.json");
        mData = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        // Every riddle gets a numeric id, in file order.
        int myid = 1;
        for (Map.Entry<String, JsonElement> entry : mData.getAsJsonObject("levels").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                element.getAsJsonObject().addProperty("myid", "" + myid++);
                list.add(element.getAsJsonObject());
            }
            mLevels.put(entry.getKey(), list);
        }
        for (JsonElement element : mData.getAsJsonArray("classes")) {
            for (JsonElement item : element.getAsJsonObject().getAsJsonArray("items")) {
                item.getAsJsonObject().addProperty("myid", "" + myid++);
                mAllClassItems.add(item.getAsJsonObject());
            }
        }
        for (JsonElement item : mData.getAsJsonArray("daily")) {
            item.getAsJsonObject().addProperty("myid", "" + myid++);
        }
    }

    /** Starts on 127.0.0.1 with a free port and returns the port. */
    public int start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer();
        server.start();
        System.out.println(server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The whole request target: a path starting "//" would parse as a host.
        String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
        byte[] body;
        String contentType = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/images/")) {
                body = image(path);
                contentType = "image/png";
            } else if (path.startsWith("/download/")) {
                // Unlike a real download, the body is a short line of text, not an APK archive, so
                // the system installer cannot parse a file saved from this path.
                body = "placeholder apk".getBytes(StandardCharsets.UTF_8);
                contentType = "application/vnd.android.package-archive";
            } else {
                Map<String, String> fields = readForm(exchange);
                requests.add(new Request(path, fields));
                Map<String, Object> answer;
                synchronized (this) {
                    answer = answer(path, fields);
                }
                if (answer == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                body = mGson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /** Answers one form post, or null for an unknown path. */
    private Map<String, Object> answer(String path, Map<String, String> fields) {
        String action = fields.getOrDefault("action", "");
        switch (path) {
            case "/webservice/config/appConfig.ashx":
                return appConfig();
            case "/webservice/base/VersionCheck.ashx":
                return versionCheck();
            case "/webservice/config/sceneConfig.ashx":
                return ok().with("items", mData.get("scenes"));
            case "/webservice/config/adConfig.ashx":
                return adConfig(fields.get("scene"));
            case "/webservice/game/tongji.ashx":
            case "/webservice/game/adtongji.ashx":
                return ok();
            case "/webservice/base/UserReg.ashx":
                return account(newUser());
            case "/webservice/base/WxLogin.ashx":
                return wxLogin(fields);
            default:
                break;
        }
        // Everything else needs a session this server issued.
        User user = mUsers.get(fields.get("userid"));
        if (user == null || !user.token.equals(fields.get("token"))) {
            return error(-7, "登录已失效，请重新登录");
        }
        String userid = fields.get("userid");
        switch (path) {
            case "/webservice/base/AutoLogin.ashx":
                return account(userid);
            case "/webservice/account/UserInfo.ashx":
                return ok().with("nickname", encode(user.wx ? "微信用户" : "游客" + userid))
                        .with("headurl", user.wx ? encode(baseUrl() + "//images/head.png") : "");
            case "/webservice/account/account.ashx":
                if (!"WriteOff".equals(action)) {
                    break;
                }
                mUsers.remove(userid);
                mWxUsers.values().remove(userid);
                return ok();
            case "/webservice/base/feedback.ashx":
                return ok();
            case "/miniapp/com/vip/vip.ashx":
                if ("getUserVipInfo".equals(action)) {
                    return ok().with("isvip", "0").with("expire_date", "");
                } else if ("getVipWares".equals(action)) {
                    return ok().with("items", encodeAll(mData.getAsJsonArray("wares"), "waresid", "canbuy"));
                }
                break;
            case "/miniapp/com/vip/pay/wx/createOrder.ashx":
                return createOrder(user, fields.get("waresid"));
            case "/miniapp/com/tili.ashx":
                return tili(user, action, fields);
            case "/miniapp/miyu/miyu.ashx":
                return miyu(user, action, fields);
            default:
                return null;
        }
        return error(-1, "未知操作");
    }

    private Answer appConfig() {
        String platCfg = encode("[{\"plat\":\"csj\",\"cnt\":1}]");
        JsonArray tjPoints = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("tj_points")) {
            JsonObject point = element.getAsJsonObject().deepCopy();
            point.addProperty("tjpath", encode(point.get("tjpath").getAsString()));
            tjPoints.add(point);
        }
        return ok().with("aw_plat_cfg", platCfg).with("kp_plat_cfg", platCfg)
                .with("qp_plat_cfg", platCfg).with("cp_plat_cfg", platCfg)
                .with("csj_aw_codeid", "900000001").with("csj_kp_codeid", "900000002")
                .with("csj_qp_codeid", "900000003").with("csj_cp_codeid", "900000004")
                .with("gdt_aw_codeid", "").with("gdt_kp_codeid", "").with("gdt_qp_codeid", "").with("gdt_cp_codeid", "")
                .with("csj_xxl_codeid", "900000005")
                .with("tj_points", tjPoints).with("locked_points", mData.get("locked_points"))
                .with("show_pay_confirm", "1").with("share_text", encode(mData.get("share_text").getAsString()))
                .with("kp_cd_sec", 30).with("oaid_cert", "");
    }

    private Answer versionCheck() {
        String name = newVersionName;
        if (name == null) {
            return ok().with("versionname", "").with("forceupdate", "0").with("note", "").with("url", "").with("dloadtype", "");
        }
        return ok().with("versionname", name).with("forceupdate", forceUpdate)
                .with("note", encode("新版本 " + name + " 已发布")).with("url", baseUrl() + "//download/localgame-" + name + ".apk")
                .with("dloadtype", "1");
    }

    private Map<String, Object> adConfig(String scene) {
        for (JsonElement element : mData.getAsJsonArray("scenes")) {
            if (element.getAsJsonObject().get("scene").getAsString().equals(scene)) {
                return ok().with("tl_num", element.getAsJsonObject().get("tl_num").getAsString());
            }
        }
        return error(-1, "场景不存在");
    }

    private String newUser() {
        String userid = "" + mNextUserId++;
        mUsers.put(userid, new User());
        return userid;
    }

    private Answer account(String userid) {
        return ok().with("userid", userid).with("token", mUsers.get(userid).token);
    }

    /** The same WeChat code always logs in to the same user; a new one binds the current session. */
    private Map<String, Object> wxLogin(Map<String, String> fields) {
        String code = fields.get("code");
        if (code == null || code.isEmpty()) {
            return error(-1, "授权失败");
        }
        String userid = mWxUsers.get(code);
        if (userid == null) {
            User current = mUsers.get(fields.get("userid"));
            userid = current != null && current.token.equals(fields.get("token")) && !current.wx ? fields.get("userid") : newUser();
            mWxUsers.put(code, userid);
            mUsers.get(userid).wx = true;
        }
        return account(userid);
    }

    private Map<String, Object> createOrder(User user, String waresid) {
        for (JsonElement element : mData.getAsJsonArray("wares")) {
            JsonObject ware = element.getAsJsonObject();
            if (!ware.get("waresid").getAsString().equals(waresid)) {
                continue;
            }
            if (!"1".equals(ware.get("canbuy").getAsString())) {
                return error(-1, ware.get("buymsg").getAsString());
            }
            String orderid = "LZ" + System.currentTimeMillis() + user.orders.size();
            user.orders.add(orderid);
            Map<String, Object> order = new LinkedHashMap<>();
            // Unlike a real WeChat Pay order, appid and partnerid are fixed values, and sign is
            // only the hex String.hashCode of order id plus ware id, not a signature made with a
            // merchant key.
            order.put("appid", "YOUR_WX_APP_ID");
            order.put("partnerid", "1900000109");
            order.put("prepayid", encode("wx" + orderid));
            order.put("packagevalue", encode("Sign=WXPay"));
            order.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            order.put("timestamp", "" + System.currentTimeMillis() / 1000);
            order.put("sign", encode(Integer.toHexString((orderid + waresid).hashCode())));
            order.put("orderid", orderid);
            return ok().with("orderData", order);
        }
        return error(-1, "商品不存在");
    }

    private Map<String, Object> tili(User user, String action, Map<String, String> fields) {
        String mtype = fields.getOrDefault("mtype", "");
        long now = System.currentTimeMillis();
        long[] tili = user.tili.computeIfAbsent(mtype, k -> new long[]{MAX_TILI, now});
        // Recovers one point per RECOVER_MS up to MAX_TILI.
        if (tili[0] >= MAX_TILI) {
            tili[1] = now;
        } else {
            long gained = (now - tili[1]) / RECOVER_MS;
            tili[0] = Math.min(MAX_TILI, tili[0] + gained);
            tili[1] = tili[0] >= MAX_TILI ? now : tili[1] + gained * RECOVER_MS;
        }
        int status = 0;
        if ("deductTili".equals(action)) {
            if (tili[0] > 0) {
                tili[0]--;
            } else {
                status = 100;
            }
        } else if ("addTili".equals(action)) {
            tili[0] += parseInt(fields.get("tl"), 0);
        } else if (!"getTili".equals(action)) {
            return error(-1, "未知操作");
        }
        long recoverSec = tili[0] >= MAX_TILI ? 0 : (tili[1] + RECOVER_MS - now + 999) / 1000;
        return new Answer().with("status", status).with("tili", tili[0])
                .with("recoverSec", recoverSec).with("videoRecoverTili", VIDEO_TILI);
    }

    private Map<String, Object> miyu(User user, String action, Map<String, String> fields) {
        String mtype = fields.getOrDefault("mtype", "");
        switch (action) {
            case "queryNextMiyu_kt":
                mtype = "kt";
                // falls through: the picture levels are the "kt" type
            case "queryNextMiyu": {
                List<JsonObject> levels = mLevels.get(mtype);
                if (levels == null) {
                    return error(-1, "类型不存在");
                }
                int passed = user.levels.getOrDefault(mtype, 0);
                if (passed >= levels.size()) {
                    return error(100, "已全部通关");
                }
                JsonObject level = levels.get(passed);
                List<String> grx = new ArrayList<>();
                if (level.has("grx")) {
                    grx.add(encode(level.get("grx").getAsString()));
                }
                Answer answer = riddle(level, mtype).with("lv", "第" + (passed + 1) + "关")
                        .with("lv_for_vip", level.has("vip") ? "1" : "0")
                        .with("tips", encode(level.get("tips").getAsString()))
                        .with("fills", level.has("fills") ? level.get("fills") : new JsonArray()).with("grx", grx);
                if (level.has("img")) {
                    answer.with("img", encode(baseUrl() + "//images/" + level.get("img").getAsString() + ".png"));
                }
                return answer;
            }
            case "updateUserLevel": {
                List<JsonObject> levels = mLevels.get(mtype);
                if (levels == null) {
                    return error(-1, "类型不存在");
                }
                int passed = user.levels.getOrDefault(mtype, 0);
                int level = parseInt(fields.getOrDefault("level", "").replaceAll("\\D", ""), passed + 1);
                user.levels.put(mtype, Math.max(passed, Math.min(level, levels.size())));
                return ok();
            }
            case "queryUserLevelLj": {
                Answer answer = ok();
                for (String type : LEVEL_TYPES) {
                    answer.with(type, user.levels.getOrDefault(type, 0));
                }
                return answer;
            }
            case "queryIndexHdCfg": {
                Map<String, String> click = new LinkedHashMap<>();
                click.put("mtype", "xccm");
                click.put("action", "openDaTi");
                return ok().with("img", encode(baseUrl() + "//images/banner.png"))
                        .with("img_width", 690).with("img_height", 200).with("click", click);
            }
            case "queryMrMiyu": {
                JsonArray daily = mData.getAsJsonArray("daily");
                int today = (int) (LocalDate.now().toEpochDay() % daily.size());
                return ok().with("today", riddle(daily.get(today).getAsJsonObject(), "miyu"))
                        .with("yestoday", riddle(daily.get((today + daily.size() - 1) % daily.size()).getAsJsonObject(), "miyu"));
            }
            case "queryMiyuClass": {
                List<Map<String, Object>> items = new ArrayList<>();
                for (JsonElement element : mData.getAsJsonArray("classes")) {
                    JsonObject c = element.getAsJsonObject();
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("classid", c.get("classid").getAsString());
                    item.put("classname", encode(c.get("classname").getAsString()));
                    item.put("icon", encode(baseUrl() + "//images/class" + c.get("classid").getAsString() + ".png"));
                    item.put("total", encode("" + c.getAsJsonArray("items").size()));
                    items.add(item);
                }
                return ok().with("items", items);
            }
            case "queryMiyuTotal": {
                List<JsonObject> items = classItems(fields.get("classid"));
                if (items == null) {
                    return error(-1, "分类不存在");
                }
                return ok().with("total_num", items.size()).with("total_page", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            }
            case "queryMiyuList": {
                // With a class: that class's page. Without: the pages of all class riddles, in a circle.
                String classid = fields.get("classid");
                List<JsonObject> items = classid == null ? mAllClassItems : classItems(classid);
                if (items == null) {
                    return error(-1, "分类不存在");
                }
                int page = parseInt(fields.get("pageno"), 1) - 1;
                if (classid == null) {
                    int pages = (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
                    page = (page % pages + pages) % pages;
                }
                List<Answer> list = new ArrayList<>();
                for (int i = Math.max(0, page * PAGE_SIZE); i < Math.min(items.size(), (page + 1) * PAGE_SIZE); i++) {
                    list.add(riddle(items.get(i), "miyu"));
                }
                return ok().with("items", list);
            }
            default:
                break;
        }
        return error(-1, "未知操作");
    }

    private List<JsonObject> classItems(String classid) {
        for (JsonElement element : mData.getAsJsonArray("classes")) {
            JsonObject c = element.getAsJsonObject();
            if (c.get("classid").getAsString().equals(classid)) {
                List<JsonObject> items = new ArrayList<>();
                for (JsonElement item : c.getAsJsonArray("items")) {
                    items.add(item.getAsJsonObject());
                }
                return items;
            }
        }
        return null;
    }

    /** A riddle's shared fields: myid, mimian, midi, type, mtype. */
    private Answer riddle(JsonObject riddle, String mtype) {
        Answer answer = new Answer().with("status", 0).with("myid", riddle.get("myid").getAsString())
                .with("midi", encode(riddle.get("midi").getAsString())).with("mtype", mtype);
        answer.with("mimian", riddle.has("mimian") ? encode(riddle.get("mimian").getAsString()) : "");
        answer.with("type", riddle.has("type") ? encode(riddle.get("type").getAsString()) : "");
        return answer;
    }

    /** Copies of the given objects with every field URL-encoded except the named ones. */
    private static List<Map<String, String>> encodeAll(JsonArray array, String... plain) {
        List<Map<String, String>> list = new ArrayList<>();
        for (JsonElement element : array) {
            Map<String, String> item = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                String value = entry.getValue().getAsString();
                item.put(entry.getKey(), Arrays.asList(plain).contains(entry.getKey()) ? value : encode(value));
            }
            list.add(item);
        }
        return list;
    }

    /** A solid placeholder picture whose colour comes from its name. */
    private static byte[] image(String path) {
        BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 160; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static int parseInt(String value, int defValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Answer ok() {
        return new Answer().with("status", 0);
    }

    private static Answer error(int status, String msg) {
        return new Answer().with("status", status).with("msg", encode(msg));
    }

    /** A reply under construction: its fields in order. */
    static class Answer extends LinkedHashMap<String, Object> {
        Answer with(String key, Object value) {
            put(key, value);
            return this;
        }
    }
}
