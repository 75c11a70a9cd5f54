/*
 * Answers the app's API calls from one parsed JSON data file and in-memory state. call looks the
 * token up as a User, dispatches on the path, and routes account and record paths to userCall only
 * when that lookup succeeds; otherwise it replies with code "5". Each reply is a JsonObject with a
 * string code ("1" success, "0" failure) and a message. List paths pass through search, sorting,
 * card shaping and page. Users, tokens, SMS codes, avatars and orders are kept only in this
 * object's maps and list. View counts are written back into the loaded data objects. call, avatar
 * and articlePage are synchronized; apk and helpPage are not.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

/** The app's API: every path it calls, answered from the data file and the in-memory state. */
final class Api {

    record Upload(String filename, byte[] bytes) {
        String type() {
            return filename.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        }
    }

    record Order(String id, String userId, int itemId, int price, String channel, long time) {
    }

    static final class User {
        final String id;
        final String mobile;
        String nickName;
        String avatar = "";
        String sex = "secret";
        String ageRange = "";
        String problem = "";
        String healthStatus = "0";
        // "video:1" / "article:2" -> epoch seconds, oldest first
        final Map<String, Long> collects = new LinkedHashMap<>();
        final Map<String, Long> zans = new LinkedHashMap<>();
        final Map<String, Long> history = new LinkedHashMap<>();

        User(String id, String mobile) {
            this.id = id;
            this.mobile = mobile;
        }
    }

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final long CODE_VALID_SECONDS = 600;
    private static final int AVATAR_MAX_BYTES = 2 * 1024 * 1024;

    private final JsonObject data;
    private final String base;
    private final String secureBase;  // the HTTPS listener, for the update package
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> videos = new LinkedHashMap<>();
    private final Map<String, JsonObject> articles = new LinkedHashMap<>();
    private final Map<String, JsonObject> herbs = new LinkedHashMap<>();
    private final Map<String, JsonObject> doctors = new LinkedHashMap<>();
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();  // mobile -> {code, expiry seconds}
    private final Map<String, Upload> avatars = new HashMap<>();      // "avatar/<file>" -> upload
    private final List<Order> orders = new ArrayList<>();
    private int nextUserId = 10001;
    private int nextUpload = 1;

    Api(JsonObject data, String base, String secureBase) {
        this.data = data;
        this.base = base;
        this.secureBase = secureBase;
        index("videos", videos);
        index("articles", articles);
        index("herbs", herbs);
        index("doctors", doctors);
    }

    private void index(String key, Map<String, JsonObject> into) {
        for (JsonElement e : data.getAsJsonArray(key)) {
            into.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
    }

    /** Answers one API call, or null for an unknown path. */
    synchronized JsonObject call(String path, Map<String, String> p, Map<String, Upload> files, String token) {
        User user = token == null || token.isEmpty() ? null : usersByToken.get(token);
        switch (path) {
            case "verify_code/sendsms": return sendSms(p);
            case "auth/exist": return exist(p);
            case "auth/register": return register(p);
            case "auth/login": return login(p);
            case "auth/oauthlogin": return fail("微信登录服务暂不可用，请使用手机号登录");
            case "update/check": return checkUpdate(p);
            case "pay/info": return payInfo(p);
            case "summary/home": return home(user);
            case "summary/hotkeys": return hotKeys();
            case "summary/health": return health(user);
            case "summary/ask": return ask();
            case "summary/discover": return discover();
            case "article/list": return page(shaped(sortedByDate(articles.values()), this::articleCard), p);
            case "article/detail": return articleDetail(user, p);
            case "article/search": return page(shaped(search(sortedByDate(articles.values()), p, "title", "summary", "author"), this::articleCard), p);
            case "video/search": return page(shaped(search(sortedByPopular(videos.values()), p, "title", "description", "tags"), this::videoCard), p);
            case "herb/search": return page(shaped(search(herbs.values(), p, "name", "pinyin", "effect"), this::herbCard), p);
            case "doctor/search": return page(shaped(search(doctors.values(), p, "name", "title", "section", "hospital", "skills"), this::doctorJson), p);
            case "herb/detail": return herbDetail(p);
            case "video/cookcategory": return cookCategory(p);
            case "video/cookdetail": return cookDetail(user, p);
            case "video/cookhealth": return cookHealth(p);
            case "video/sportcategory": return sportCategory();
            case "user/info": case "user/update": case "user/avatar": case "order/create": case "card/activate":
            case "record/collect": case "record/support": case "record/collectlist": case "record/historylist": case "record/cleanhistory":
                return user == null ? reply("5", "登录已失效，请重新登录") : userCall(path, user, p, files);
            default: return null;
        }
    }

    private JsonObject userCall(String path, User user, Map<String, String> p, Map<String, Upload> files) {
        switch (path) {
            case "user/info": return userInfo(user);
            case "user/update": return updateUser(user, p);
            case "user/avatar": return uploadAvatar(user, files.get("file"));
            case "order/create": return createOrder(user, p);
            case "card/activate": return activateCard(p);
            case "record/collect": return mark(user.collects, p, "收藏成功", "已取消收藏");
            case "record/support": return mark(user.zans, p, "点赞成功", "已取消点赞");
            case "record/collectlist": return page(records(user.collects), p);
            case "record/historylist": return page(records(user.history), p);
            case "record/cleanhistory":
                user.history.clear();
                return ok("浏览记录已清空");
            default: throw new IllegalArgumentException(path);
        }
    }

    // ---- accounts

    private JsonObject sendSms(Map<String, String> p) {
        String mobile = param(p, "mobile");
        if (!mobile.matches("1\\d{10}")) {
            return fail("请输入正确的手机号码");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, new String[]{code, String.valueOf(now() + CODE_VALID_SECONDS)});
        JsonObject r = ok("验证码已发送，10分钟内有效");
        r.addProperty("verifyCode", code);
        return r;
    }

    private JsonObject exist(Map<String, String> p) {
        String mobile = param(p, "mobile");
        if (!mobile.matches("1\\d{10}")) {
            return fail("请输入正确的手机号码");
        }
        JsonObject r = ok("查询成功");
        r.addProperty("result", String.valueOf(usersByMobile.containsKey(mobile)));
        return r;
    }

    private String checkCode(Map<String, String> p) {
        String mobile = param(p, "mobile");
        String[] sent = smsCodes.get(mobile);
        if (!mobile.matches("1\\d{10}")) {
            return "请输入正确的手机号码";
        }
        if (sent == null || Long.parseLong(sent[1]) < now() || !sent[0].equals(param(p, "code"))) {
            return "验证码错误或已过期";
        }
        return null;
    }

    private JsonObject register(Map<String, String> p) {
        String error = checkCode(p);
        if (error != null) {
            return fail(error);
        }
        String mobile = param(p, "mobile");
        if (usersByMobile.containsKey(mobile)) {
            return fail("该手机号已注册，请直接登录");
        }
        User user = new User(String.valueOf(nextUserId++), mobile);
        user.nickName = "知医用户" + mobile.substring(7);
        usersByMobile.put(mobile, user);
        JsonObject r = ok("注册成功");
        r.addProperty("userId", user.id);
        r.addProperty("token", newToken(user));
        return r;
    }

    private JsonObject login(Map<String, String> p) {
        String error = checkCode(p);
        if (error != null) {
            return fail(error);
        }
        User user = usersByMobile.get(param(p, "mobile"));
        if (user == null) {
            return fail("该手机号尚未注册");
        }
        JsonObject r = ok("登录成功");
        r.addProperty("userId", user.id);
        r.addProperty("token", newToken(user));
        r.addProperty("needInfo", String.valueOf(user.nickName.isEmpty()));
        return r;
    }

    private String newToken(User user) {
        String token = hex(16);
        usersByToken.put(token, user);
        return token;
    }

    private JsonObject userInfo(User user) {
        JsonObject r = ok("获取成功");
        r.addProperty("userId", user.id);
        r.addProperty("mobile", user.mobile);
        r.addProperty("nickName", user.nickName);
        r.addProperty("avatar", url(user.avatar));
        r.addProperty("sex", user.sex);
        r.addProperty("ageRange", user.ageRange);
        r.addProperty("problem", user.problem);
        r.addProperty("healthStatus", user.healthStatus);
        // health value: 10 points for each part of the health profile filled in
        int health = 0;
        for (boolean filled : new boolean[]{!user.nickName.isEmpty(), !user.avatar.isEmpty(), !"secret".equals(user.sex),
                !user.ageRange.isEmpty(), !user.problem.isEmpty(), !"0".equals(user.healthStatus)}) {
            health += filled ? 10 : 0;
        }
        r.addProperty("health", String.valueOf(health));
        r.addProperty("isVip", "false");  // membership is never granted by this stand-in
        r.addProperty("expire", "0");
        return r;
    }

    private JsonObject updateUser(User user, Map<String, String> p) {
        Map<String, String> sexes = Map.of("1", "secret", "2", "male", "3", "female", "secret", "secret", "male", "male", "female", "female");
        String nickName = p.containsKey("nickName") ? p.get("nickName").trim() : null;
        String sex = p.containsKey("sex") ? sexes.get(p.get("sex")) : null;
        String ageRange = p.get("ageRange");
        String problem = p.get("problem");
        String healthStatus = p.get("healthStatus");
        if (nickName == null && !p.containsKey("sex") && ageRange == null && problem == null && healthStatus == null) {
            return fail("没有要修改的资料");
        }
        if (nickName != null && (nickName.isEmpty() || nickName.length() > 16)) {
            return fail("昵称长度应为1-16个字");
        }
        if (p.containsKey("sex") && sex == null) {
            return fail("性别参数错误");
        }
        if (ageRange != null && !ageRange.matches("[1-5]")) {
            return fail("年龄段参数错误");
        }
        if (problem != null && problem.trim().isEmpty()) {
            return fail("请选择要改善的问题");
        }
        if (healthStatus != null && !data.getAsJsonObject("constitutions").has(healthStatus)) {
            return fail("体质参数错误");
        }
        if (nickName != null) user.nickName = nickName;
        if (sex != null) user.sex = sex;
        if (ageRange != null) user.ageRange = ageRange;
        if (problem != null) user.problem = problem.trim();
        if (healthStatus != null) user.healthStatus = healthStatus;
        return ok("保存成功");
    }

    private JsonObject uploadAvatar(User user, Upload file) {
        if (file == null || file.bytes().length == 0) {
            return fail("请选择头像图片");
        }
        byte[] b = file.bytes();
        boolean png = b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        boolean jpeg = b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff;
        if (!png && !jpeg) {
            return fail("头像只支持JPG或PNG图片");
        }
        if (b.length > AVATAR_MAX_BYTES) {
            return fail("头像图片不能超过2MB");
        }
        avatars.remove(user.avatar);
        user.avatar = "avatar/" + user.id + "-" + nextUpload++ + (png ? ".png" : ".jpg");
        avatars.put(user.avatar, new Upload(user.avatar, b));
        JsonObject r = ok("头像上传成功");
        r.addProperty("avatar", url(user.avatar));
        return r;
    }

    synchronized Upload avatar(String path) {
        return avatars.get(path);
    }

    // ---- purchases: orders are recorded, nothing here ever makes a user a member

    private JsonObject payInfo(Map<String, String> p) {
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("payItems")) {
            JsonObject item = e.getAsJsonObject();
            if (str(item, "group").equals(param(p, "id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", item.get("id").getAsInt());
                o.addProperty("price", item.get("price").getAsInt());
                o.addProperty("name", str(item, "name"));
                items.add(o);
            }
        }
        if (items.size() == 0) {
            return fail("支付项目不存在");
        }
        JsonObject r = ok("获取成功");
        r.add("items", items);
        return r;
    }

    private JsonObject createOrder(User user, Map<String, String> p) {
        JsonObject item = null;
        for (JsonElement e : data.getAsJsonArray("payItems")) {
            if (str(e.getAsJsonObject(), "id").equals(param(p, "itemId"))) {
                item = e.getAsJsonObject();
            }
        }
        String channel = param(p, "payChannel");
        if (item == null) {
            return fail("商品不存在");
        }
        if (!channel.equals("alipay") && !channel.equals("wxpay")) {
            return fail("不支持的支付方式");
        }
        long time = now();
        Order order = new Order(LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", orders.size() + 1),
                user.id, item.get("id").getAsInt(), item.get("price").getAsInt(), channel, time);
        orders.add(order);
        JsonObject pay = data.getAsJsonObject("pay");
        String params;
        if (channel.equals("alipay")) {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", order.id());
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            biz.addProperty("subject", str(item, "name"));
            biz.addProperty("total_amount", String.format("%.2f", order.price() / 100.0));
            Map<String, String> fields = new TreeMap<>(Map.of("app_id", str(pay, "alipayAppId"), "biz_content", AppServer.GSON.toJson(biz),
                    "charset", "utf-8", "format", "json", "method", "alipay.trade.app.pay", "sign_type", "RSA2",
                    "timestamp", LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "version", "1.0"));
            params = fields.entrySet().stream()
                    .map(f -> f.getKey() + "=" + URLEncoder.encode(f.getValue(), StandardCharsets.UTF_8))
                    .collect(Collectors.joining("&"));
        } else {
            Map<String, String> fields = new TreeMap<>(Map.of("appid", str(pay, "wxAppId"), "partnerid", str(pay, "wxPartnerId"),
                    "prepayid", "wx" + order.id(), "package", "Sign=WXPay", "noncestr", hex(16), "timestamp", String.valueOf(time)));
            String signed = fields.entrySet().stream().map(f -> f.getKey() + "=" + f.getValue()).collect(Collectors.joining("&"))
                    + "&key=" + str(pay, "wxKey");
            JsonObject wx = new JsonObject();
            fields.forEach(wx::addProperty);
            wx.addProperty("sign", md5(signed).toUpperCase());
            params = AppServer.GSON.toJson(wx);
        }
        JsonObject r = ok("订单已创建");
        r.addProperty("payChannel", channel);
        r.addProperty("params", params);
        return r;
    }

    private JsonObject activateCard(Map<String, String> p) {
        JsonObject r = fail(param(p, "id").isEmpty() || param(p, "password").isEmpty() ? "请输入卡号和密码" : "激活卡无效或已被使用");
        r.addProperty("isVip", "false");
        r.addProperty("expire", "0");
        return r;
    }

    private JsonObject checkUpdate(Map<String, String> p) {
        int version;
        try {
            version = Integer.parseInt(param(p, "version"));
        } catch (NumberFormatException e) {
            return fail("版本号错误");
        }
        JsonObject app = data.getAsJsonObject("app");
        boolean newer = version < app.get("versionCode").getAsInt();
        JsonObject r = ok(newer ? "发现新版本" : "已是最新版本");
        r.addProperty("name", str(app, "versionName"));
        r.addProperty("description", str(app, "description"));
        r.addProperty("downloadUrl", secureBase + "download/" + str(app, "file"));
        r.addProperty("needUpdate", String.valueOf(newer));
        r.addProperty("force", String.valueOf(version < app.get("minVersionCode").getAsInt()));
        return r;
    }

    byte[] apk(String file) {
        JsonObject app = data.getAsJsonObject("app");
        if (!file.equals(str(app, "file"))) {
            return null;
        }
        byte[] line = ("ZhiYi " + str(app, "versionName") + " package from the local stand-in server\n").getBytes(StandardCharsets.UTF_8);
        byte[] apk = new byte[64 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = line[i % line.length];
        }
        return apk;
    }

    // ---- summaries

    private JsonObject home(User user) {
        JsonObject r = ok("获取成功");
        r.addProperty("searchKey", firstHotKey("cook"));
        JsonArray banners = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("image", url(str(b, "image")));
            banners.add(b);
        }
        r.add("banners", banners);
        JsonArray navs = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("navs")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("image", url(str(n, "image")));
            navs.add(n);
        }
        r.add("navs", navs);
        // today's three picks rotate through all videos, one step a day
        List<JsonObject> all = new ArrayList<>(videos.values());
        List<JsonObject> today = new ArrayList<>();
        for (int i = 0; i < Math.min(3, all.size()); i++) {
            today.add(all.get((int) ((LocalDate.now(ZONE).toEpochDay() + i) % all.size())));
        }
        JsonObject dayCooks = new JsonObject();
        dayCooks.add("data", cards(today, 3));
        r.add("dayCooks", dayCooks);
        JsonObject sections = data.getAsJsonObject("home");
        for (String key : new String[]{"timeCooks", "discover"}) {
            JsonObject s = sections.getAsJsonObject(key);
            r.add(key, section(str(s, "title"), sortedByDate(withValue(videos.values(), "tags", str(s, "tag"))), 4));
        }
        r.add("like", section(str(sections.getAsJsonObject("like"), "title"), forConstitution(user == null ? "" : user.healthStatus), 4));
        return r;
    }

    private JsonObject hotKeys() {
        JsonObject r = ok("获取成功");
        r.add("hotKeys", data.getAsJsonObject("hotKeys").deepCopy());
        return r;
    }

    private JsonObject health(User user) {
        String status = user == null ? "0" : user.healthStatus;
        String name = constitution(status);
        JsonObject r = ok("获取成功");
        r.addProperty("searchKey", firstHotKey("herb"));
        r.addProperty("healthStatus", status);
        r.add("cooks", section(name.isEmpty() ? "推荐食疗" : name + "推荐食疗", forConstitution(status), 4));
        List<JsonObject> matching = withValue(herbs.values(), "health", status);
        JsonArray herbList = new JsonArray();
        (matching.isEmpty() ? herbs.values() : matching).stream().limit(4).forEach(h -> herbList.add(foodMaterial(h)));
        r.add("herb", herbList);
        return r;
    }

    private JsonObject ask() {
        JsonObject r = ok("获取成功");
        r.addProperty("searchKey", firstHotKey("doctor"));
        r.addProperty("topCover", url(str(data.getAsJsonObject("ask"), "topCover")));
        r.add("sections", data.getAsJsonArray("departments").deepCopy());
        JsonArray list = new JsonArray();
        doctors.values().forEach(d -> list.add(doctorJson(d)));
        r.add("doctors", list);
        return r;
    }

    private JsonObject discover() {
        JsonObject r = ok("获取成功");
        r.addProperty("searchKey", firstHotKey("article"));
        return r;
    }

    // ---- content

    private JsonObject articleDetail(User user, Map<String, String> p) {
        JsonObject a = articles.get(param(p, "id"));
        if (a == null) {
            return fail("文章不存在");
        }
        String key = opened(user, a, "article");
        JsonObject r = ok("获取成功");
        articleCard(a).entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        r.addProperty("isLike", String.valueOf(user != null && user.collects.containsKey(key)));
        r.addProperty("isZan", String.valueOf(user != null && user.zans.containsKey(key)));
        r.addProperty("comments", str(a, "comments"));
        return r;
    }

    // An opened detail counts one more view and goes to the top of the user's history; answers its record key.
    private String opened(User user, JsonObject item, String kind) {
        item.addProperty("popular", item.get("popular").getAsInt() + 1);
        String key = kind + ":" + str(item, "id");
        if (user != null) {
            user.history.remove(key);
            user.history.put(key, now());
        }
        return key;
    }

    private JsonObject herbDetail(Map<String, String> p) {
        JsonObject h = herbs.get(param(p, "id"));
        if (h == null) {
            return fail("药材不存在");
        }
        JsonObject r = ok("获取成功");
        herbCard(h).entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        r.add("attrs", h.getAsJsonArray("attrs").deepCopy());
        r.add("recommend", section("相关食疗", sortedByPopular(withValue(videos.values(), "herbs", str(h, "id"))), 4));
        return r;
    }

    private JsonObject cookCategory(Map<String, String> p) {
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "id").equals(param(p, "categoryId"))) {
                JsonObject r = ok("获取成功");
                r.addProperty("title", str(c, "title"));
                r.addProperty("searchKey", str(c, "searchKey"));
                r.addProperty("topCover", url(str(c, "topCover")));
                JsonArray categorys = new JsonArray();
                for (String tag : strings(c, "tags")) {
                    JsonObject s = section(tag, sortedByPopular(withValue(videos.values(), "tags", tag)), 4);
                    s.remove("title");
                    s.addProperty("tag", tag);
                    categorys.add(s);
                }
                r.add("categorys", categorys);
                return r;
            }
        }
        return fail("分类不存在");
    }

    private JsonObject cookDetail(User user, Map<String, String> p) {
        JsonObject v = videos.get(param(p, "id"));
        if (v == null) {
            return fail("视频不存在");
        }
        String key = opened(user, v, "video");
        boolean free = v.get("free").getAsBoolean();
        JsonObject r = ok("获取成功");
        r.addProperty("title", str(v, "title"));
        r.addProperty("cover", url(str(v, "cover")));
        r.addProperty("video", free ? url(str(v, "video")) : "");  // the full video is for members only
        r.addProperty("trial", url(str(v, "trial")));
        r.addProperty("free", String.valueOf(free));
        r.addProperty("popular", str(v, "popular"));
        r.addProperty("isLike", String.valueOf(user != null && user.collects.containsKey(key)));
        r.addProperty("isZan", String.valueOf(user != null && user.zans.containsKey(key)));
        r.addProperty("comment", str(v, "comment"));
        r.addProperty("method", str(v, "method"));
        r.addProperty("source", str(v, "source"));
        r.add("doctor", doctorJson(doctors.get(str(v, "doctorId"))));
        JsonArray herbList = new JsonArray();
        strings(v, "herbs").forEach(id -> herbList.add(foodMaterial(herbs.get(id))));
        r.add("herb", herbList);
        // related: other videos sharing the most tags, then the most watched
        List<String> tags = strings(v, "tags");
        List<JsonObject> related = sortedByPopular(videos.values()).stream()
                .filter(o -> o != v && strings(o, "tags").stream().anyMatch(tags::contains))
                .sorted(Comparator.comparingLong(o -> -strings(o, "tags").stream().filter(tags::contains).count()))
                .collect(Collectors.toList());
        r.add("recommend", section("相关推荐", related, 4));
        return r;
    }

    private JsonObject cookHealth(Map<String, String> p) {
        String status = param(p, "healthStatus");
        String name = constitution(status);
        JsonObject r = section(name.isEmpty() ? "推荐食疗" : name + "推荐食疗", forConstitution(status), 6);
        r.add("healthStatus", r.remove("title"));
        JsonObject reply = ok("获取成功");
        r.entrySet().forEach(e -> reply.add(e.getKey(), e.getValue()));
        return reply;
    }

    private JsonObject sportCategory() {
        JsonObject r = data.getAsJsonObject("sport").deepCopy();  // read by Gson into oldsport.SubjectModel
        r.addProperty("code", "1");
        r.addProperty("message", "获取成功");
        return r;
    }

    // ---- records

    /** record/collect (the user's collects) and record/support (zans): mark "true" adds, "false" removes. */
    private JsonObject mark(Map<String, Long> records, Map<String, String> p, String added, String removed) {
        String type = param(p, "contentType");
        String id = param(p, "contentId");
        if (content(type, id) == null) {
            return fail("内容不存在");
        }
        String mark = param(p, "mark");
        if (!mark.equals("true") && !mark.equals("false")) {
            return fail("操作参数错误");
        }
        records.remove(type + ":" + id);
        if (mark.equals("true")) {
            records.put(type + ":" + id, now());
        }
        return ok(mark.equals("true") ? added : removed);
    }

    private JsonObject content(String type, String id) {
        return type.equals("video") ? videos.get(id) : type.equals("article") ? articles.get(id) : null;
    }

    /** The records of one list, newest first, as the collection and history screens read them. */
    private List<JsonObject> records(Map<String, Long> list) {
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : list.entrySet()) {
            String[] key = e.getKey().split(":", 2);
            JsonObject content = content(key[0], key[1]);
            JsonObject o = new JsonObject();
            o.addProperty("contentId", key[1]);
            o.addProperty("contentType", key[0]);
            o.addProperty("time", String.valueOf(e.getValue()));
            o.addProperty("title", str(content, "title"));
            o.addProperty("image", url(str(content, "image")));
            out.add(0, o);
        }
        return out;
    }

    // ---- pages served beside the API

    synchronized String articlePage(String id) {
        JsonObject a = articles.get(id);
        if (a == null) {
            return null;
        }
        StringBuilder body = new StringBuilder("<h1>" + html(str(a, "title")) + "</h1><p class=\"meta\">" + html(str(a, "author"))
                + " · " + html(str(a, "date")) + "</p><img src=\"" + url(str(a, "image")) + "\">");
        strings(a, "content").forEach(s -> body.append("<p>").append(html(s)).append("</p>"));
        return htmlPage(str(a, "title"), body.toString());
    }

    String helpPage() {
        StringBuilder body = new StringBuilder("<h1>帮助中心</h1>");
        for (JsonElement e : data.getAsJsonArray("help")) {
            body.append("<h3>").append(html(str(e.getAsJsonObject(), "q"))).append("</h3><p>")
                    .append(html(str(e.getAsJsonObject(), "a"))).append("</p>");
        }
        return htmlPage("帮助中心", body.toString());
    }

    private static String htmlPage(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + html(title) + "</title><style>body{font-family:sans-serif;margin:16px;line-height:1.7;color:#292929}"
                + "h1{font-size:20px}.meta{color:#999;font-size:13px}img{width:100%}</style></head><body>" + body + "</body></html>";
    }

    // ---- JSON shapes

    private JsonObject videoCard(JsonObject v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(v, "id"));
        o.addProperty("image", url(str(v, "image")));
        o.addProperty("title", str(v, "title"));
        o.addProperty("description", str(v, "description"));
        o.addProperty("popular", str(v, "popular"));
        return o;
    }

    private JsonObject articleCard(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(a, "id"));
        o.addProperty("title", str(a, "title"));
        o.addProperty("image", url(str(a, "image")));
        o.addProperty("summary", str(a, "summary"));
        o.addProperty("avatar", url(str(a, "avatar")));
        o.addProperty("author", str(a, "author"));
        o.addProperty("popular", str(a, "popular"));
        o.addProperty("url", url("article/" + str(a, "id") + ".html"));
        o.addProperty("time", String.valueOf(epochSeconds(a)));
        return o;
    }

    private JsonObject herbCard(JsonObject h) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(h, "id"));
        o.addProperty("name", str(h, "name"));
        o.addProperty("effect", str(h, "effect"));
        o.addProperty("pinyin", str(h, "pinyin"));
        o.addProperty("icon", url(str(h, "icon")));
        o.addProperty("cover", url(str(h, "cover")));
        return o;
    }

    private JsonObject foodMaterial(JsonObject h) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(h, "id"));
        o.addProperty("name", str(h, "name"));
        o.addProperty("icon", url(str(h, "icon")));
        o.addProperty("effect", str(h, "effect"));
        return o;
    }

    private JsonObject doctorJson(JsonObject d) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "name", "sex", "title", "section", "hospital", "profile", "price", "skills"}) {
            o.addProperty(key, str(d, key));  // price: fen, as a string
        }
        o.addProperty("avatar", url(str(d, "avatar")));
        return o;
    }

    /** {title, more, data}: the first limit videos as cards, more = whether any were left out. */
    private JsonObject section(String title, List<JsonObject> list, int limit) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("more", String.valueOf(list.size() > limit));
        o.add("data", cards(list, limit));
        return o;
    }

    private JsonArray cards(List<JsonObject> list, int limit) {
        JsonArray array = new JsonArray();
        list.stream().limit(limit).forEach(v -> array.add(videoCard(v)));
        return array;
    }

    /** One page ({more, data}) of a list, by the page (from 1) and limit parameters. */
    private static JsonObject page(List<JsonObject> all, Map<String, String> p) {
        int page = Math.max(1, number(p.get("page"), 1));
        int limit = Math.min(50, Math.max(1, number(p.get("limit"), 10)));
        int from = Math.min(all.size(), (page - 1) * limit);
        int to = Math.min(all.size(), from + limit);
        JsonArray data = new JsonArray();
        all.subList(from, to).forEach(data::add);
        JsonObject r = ok("获取成功");
        r.addProperty("more", String.valueOf(to < all.size()));
        r.add("data", data);
        return r;
    }

    // ---- selections

    /** Items where every whitespace-separated word of keywords occurs in one of the fields. */
    private static List<JsonObject> search(Collection<JsonObject> items, Map<String, String> p, String... fields) {
        String[] words = param(p, "keywords").toLowerCase().split("\\s+");
        return items.stream().filter(o -> Arrays.stream(words).allMatch(w -> Arrays.stream(fields)
                .anyMatch(f -> text(o, f).toLowerCase().contains(w))))
                .collect(Collectors.toList());
    }

    private static List<JsonObject> shaped(List<JsonObject> items, Function<JsonObject, JsonObject> shape) {
        return items.stream().map(shape).collect(Collectors.toList());
    }

    private List<JsonObject> forConstitution(String status) {
        List<JsonObject> matching = sortedByPopular(withValue(videos.values(), "health", status));
        return matching.isEmpty() ? sortedByPopular(videos.values()) : matching;
    }

    private static List<JsonObject> withValue(Collection<JsonObject> items, String arrayKey, String value) {
        return items.stream().filter(o -> strings(o, arrayKey).contains(value)).collect(Collectors.toList());
    }

    private static List<JsonObject> sortedByPopular(Collection<JsonObject> items) {
        return items.stream().sorted(Comparator.comparingInt(o -> -o.get("popular").getAsInt())).collect(Collectors.toList());
    }

    private static List<JsonObject> sortedByDate(Collection<JsonObject> items) {
        return items.stream().sorted(Comparator.comparingLong(o -> -epochSeconds(o))).collect(Collectors.toList());
    }

    private String constitution(String id) {
        return str(data.getAsJsonObject("constitutions"), id);
    }

    private String firstHotKey(String kind) {
        List<String> keys = strings(data.getAsJsonObject("hotKeys"), kind);
        return keys.isEmpty() ? "" : keys.get(0);
    }

    // ---- small helpers

    static JsonObject reply(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok(String message) {
        return reply("1", message);
    }

    private static JsonObject fail(String message) {
        return reply("0", message);
    }

    private static String param(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    /** A field as text; an array's elements joined with spaces. */
    private static String text(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? String.join(" ", strings(o, key)) : str(o, key);
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (o.has(key)) {
            o.getAsJsonArray(key).forEach(e -> list.add(e.getAsString()));
        }
        return list;
    }

    /** A path from the data file as a URL on this server ("" stays ""). */
    private String url(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static long epochSeconds(JsonObject o) {
        return LocalDateTime.parse(str(o, "date"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")).atZone(ZONE).toEpochSecond();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) s.append(String.format("%02x", x));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
