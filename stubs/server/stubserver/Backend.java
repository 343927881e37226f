// Stand-in for the app's backend and photo store: the backend's side, i.e. users, tokens, SMS codes, feeds,
// likes, reposts, follows, messages, labels and places, in memory, answering the paths of
// AppConfig.ServiceUrl.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The backend's calls by path: each answers the "data" object of the success envelope or throws ApiError. */
final class Backend {
    static final int FEED_PAGE = 10;
    static final int USER_PAGE = 20;
    static final int MSG_PAGE = 20;
    /** "Near" a point: within this many kilometres. */
    static final double NEAR_KM = 50;
    /** Discover shows this many of the most used labels after the nearby album. */
    static final int ALBUM_LABELS = 5;
    static final String NEARBY = "附近的照片";
    private static final Pattern LABEL = Pattern.compile("#([^#\\n]+)#");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** An error answer with an AppErrorNo.PublicError code; the message is the user message. */
    static final class ApiError extends RuntimeException {
        final int errno;

        ApiError(int errno, String usermsg) {
            super(usermsg);
            this.errno = errno;
        }

        String errmsg() {
            return errno == -3 ? "token invalid" : errno == -5 ? "lack param" : "param error";
        }
    }

    static final class User {
        String id, phone, pw, name, head, intro = "";
    }

    static final class Feed {
        String id, uid, url, content, area, repostId, repostUrl;
        int direction, repostDirection;
        Double lat, lng;
        long time;
        final Set<String> likes = new LinkedHashSet<>();
    }

    static final class Msg {
        String id, to, from, type, fid;
        long time;
    }

    private final PhotoStore photos;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** phone -> SMS code last sent (read by tests from other threads). */
    final Map<String, String> codes = new ConcurrentHashMap<>();
    /** {follower id, followed id}, oldest first. */
    private final List<String[]> follows = new ArrayList<>();
    private final List<Feed> feeds = new ArrayList<>();
    private final List<Msg> messages = new ArrayList<>();
    private long lastId;

    Backend(PhotoStore photos) {
        this.photos = photos;
    }

    /** The data of the call at this path, or null when there is no such call. */
    JsonObject call(String path, String token, JsonObject b) {
        switch (path) {
            case "/u/phone_is_registered.php":
                return obj("res", byPhone(need(b, "ph")) != null);
            case "/u/is_name_exist.php":
                return obj("res", byName(need(b, "name")) != null);
            case "/u/send_code.php": {
                String ph = need(b, "ph");
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                codes.put(ph, code);
                System.out.println("SMS code for " + ph + ": " + code);
                return obj();
            }
            case "/get_image_param.php":
                return photos.newSlot();
            case "/u/register.php":
                return register(b);
            case "/u/login.php": {
                User u = byPhone(need(b, "ph"));
                if (u == null || !u.pw.equals(need(b, "pw"))) {
                    throw new ApiError(-6, "手机号或密码错误");
                }
                return signIn(u);
            }
            case "/u/auto_login.php":
                return obj("user_basic", basic(me(token)));
            case "/u/logout.php":
                me(token);
                tokens.remove(token);
                return obj();
            default:
                return call(me(token), path, b);
        }
    }

    /** The calls that need a signed-in user. */
    private JsonObject call(User me, String path, JsonObject b) {
        switch (path) {
            case "/u/recommend_list.php":
                return obj("list", userItems(me, recommended(me)));
            case "/u/follow_all.php":
                for (User u : recommended(me)) {
                    follow(me, u, true);
                }
                return obj();
            case "/u/follow.php": {
                User u = users.get(need(b, "uid"));
                boolean on = bool(need(b, "is_follow"));
                if (u == null || u == me) {
                    throw new ApiError(-6, "用户不存在");
                }
                follow(me, u, on);
                return obj("relation", relation(me, u));
            }
            case "/u/following_list.php":
            case "/u/follower_list.php": {
                String uid = need(b, "uid");
                boolean following = path.contains("following");
                List<User> list = new ArrayList<>();
                for (int i = follows.size() - 1; i >= 0; i--) {
                    String[] f = follows.get(i);
                    if (f[following ? 0 : 1].equals(uid)) {
                        list.add(users.get(f[following ? 1 : 0]));
                    }
                }
                return userPage(me, list, str(b, "last_uid"));
            }
            case "/u/search.php": {
                String key = need(b, "key");
                List<User> list = new ArrayList<>();
                for (User u : users.values()) {
                    if (u.name.contains(key)) {
                        list.add(u);
                    }
                }
                return userPage(me, list, str(b, "last_uid"));
            }
            case "/u/linkman_list.php": {
                JsonArray list = new JsonArray();
                for (JsonElement e : array(b.get("list"))) {
                    JsonObject c = e.getAsJsonObject();
                    User u = byPhone(str(c, "phone"));
                    list.add(obj("relation", u == null ? 0 : relation(me, u), "user", u == null ? null : brief(u),
                            "phone", str(c, "phone"), "name", str(c, "name")));
                }
                return obj("list", list);
            }
            case "/u/weibo_friend_list.php": {
                List<User> list = new ArrayList<>();
                for (JsonElement e : array(b.get("list"))) {
                    User u = byName(str(e.getAsJsonObject(), "name"));
                    if (u != null && u != me && !list.contains(u)) {
                        list.add(u);
                    }
                }
                return obj("list", userItems(me, list));
            }
            case "/u/personal_feed.php": {
                String uid = str(b, "uid");
                User u = uid != null ? users.get(uid) : byName(need(b, "name"));
                if (u == null) {
                    throw new ApiError(-6, "用户不存在");
                }
                JsonObject d = feedPage(me, newest(f -> f.uid.equals(u.id)), str(b, "last_fid"), true);
                d.addProperty("relation", relation(me, u));
                d.add("user", basic(u));
                return d;
            }
            case "/f/get_feed_list.php":
                return feedPage(me, newest(f -> f.uid.equals(me.id) || follows(me.id, f.uid)), str(b, "last_fid"), false);
            case "/f/get_feed.php":
                return feed(me, feed(need(b, "fid")));
            case "/f/publish.php":
                return publish(me, b, null);
            case "/f/repost.php":
                return publish(me, b, feed(need(b, "repost_id")));
            case "/f/delete.php": {
                Feed f = feed(need(b, "fid"));
                if (!f.uid.equals(me.id)) {
                    throw new ApiError(-6, "只能删除自己的照片");
                }
                feeds.remove(f);
                return obj();
            }
            case "/f/like.php": {
                Feed f = feed(need(b, "fid"));
                if (!bool(need(b, "is_like"))) {
                    f.likes.remove(me.id);
                } else if (f.likes.add(me.id)) {
                    message(f.uid, me.id, "like", f.id);
                }
                return obj();
            }
            case "/f/liker_list.php": {
                List<User> list = new ArrayList<>();
                for (String uid : feed(need(b, "fid")).likes) {
                    list.add(0, users.get(uid));
                }
                return userPage(me, list, str(b, "last_uid"));
            }
            case "/f/reply_image_list.php": {
                Feed o = feed(need(b, "fid"));
                JsonObject d = feedPage(me, newest(f -> o.id.equals(f.repostId)), str(b, "last_fid"), true);
                d.addProperty("relation", relation(me, users.get(o.uid)));
                d.add("user", basic(users.get(o.uid)));
                return d;
            }
            case "/f/recommend_label.php":
                return obj("list", labelsByUse());
            case "/f/label_feed_list.php": {
                String tag = "#" + need(b, "label") + "#";
                return feedPage(me, newest(f -> f.content.contains(tag)), str(b, "last_fid"), false);
            }
            case "/f/position_feed_list.php":
                return feedPage(me, near(point(need(b, "latlng"))), str(b, "last_fid"), false);
            case "/d/find_init.php": {
                JsonArray albums = new JsonArray();
                albums.add(album(me, NEARBY, near(point(need(b, "latlng")))));
                List<String> labels = labelsByUse();
                for (String label : labels.subList(0, Math.min(ALBUM_LABELS, labels.size()))) {
                    albums.add(album(me, label, newest(f -> f.content.contains("#" + label + "#"))));
                }
                return obj("slogan", "发现身边的美好", "albums", albums);
            }
            case "/m/message_list.php":
                return messages(me, str(b, "last_mid"));
            default:
                return null;
        }
    }

    private JsonObject register(JsonObject b) {
        String pw = need(b, "pw"), svc = need(b, "svc"), name = need(b, "name"), ph = need(b, "ph");
        if (!svc.equals(codes.get(ph))) {
            throw new ApiError(-6, "验证码错误");
        }
        if (byName(name) != null) {
            throw new ApiError(-6, "用户名已存在");
        }
        if (byPhone(ph) != null) {
            throw new ApiError(-6, "手机号已注册");
        }
        User u = new User();
        u.id = newId();
        u.phone = ph;
        u.pw = pw;
        u.name = name;
        u.head = or(str(b, "head"), "");
        users.put(u.id, u);
        codes.remove(ph);
        return signIn(u);
    }

    private JsonObject signIn(User u) {
        String token = hex(16);
        tokens.put(token, u.id);
        return obj("token", token, "user_basic", basic(u));
    }

    /** A new feed from the publish body; with a reposted feed, a repost of it (and a message to its owner). */
    private JsonObject publish(User me, JsonObject b, Feed reposted) {
        Feed f = new Feed();
        f.url = need(b, "image_url");
        f.id = newId();
        f.uid = me.id;
        f.direction = "1".equals(str(b, "direction")) ? 1 : 0;
        f.content = or(str(b, "content"), "");
        JsonObject location = object(b.get("location"));
        f.area = or(str(location, "area"), "");
        double[] p = latlng(str(location, "latlng"));
        if (p != null) {
            f.lat = p[0];
            f.lng = p[1];
        }
        f.time = System.currentTimeMillis() / 1000;
        if (reposted != null) {
            f.repostId = reposted.id;
            f.repostUrl = reposted.url;
            f.repostDirection = reposted.direction;
            message(reposted.uid, me.id, "repost", f.id);
        }
        feeds.add(f);
        return feed(me, f);
    }

    private JsonObject messages(User me, String lastMid) {
        long after = lastMid == null ? 0 : Long.parseLong(lastMid);
        List<Msg> mine = new ArrayList<>();
        for (Msg m : messages) {
            if (m.to.equals(me.id) && Long.parseLong(m.id) > after) {
                mine.add(m);
            }
        }
        List<Msg> page = mine.subList(0, Math.min(MSG_PAGE, mine.size()));
        JsonArray list = new JsonArray();
        for (Msg m : page) {
            Feed f = m.fid == null ? null : find(m.fid);
            list.add(obj("type", m.type, "id", m.id, "user", brief(users.get(m.from)), "time", String.valueOf(m.time),
                    "feed", f == null ? null : feed(me, f)));
        }
        return obj("message_list", list, "has_more", mine.size() > page.size() ? 1 : 0,
                "last_mid", page.isEmpty() ? or(lastMid, "0") : page.get(page.size() - 1).id);
    }

    private void message(String to, String from, String type, String fid) {
        if (!to.equals(from)) {
            Msg m = new Msg();
            m.id = newId();
            m.to = to;
            m.from = from;
            m.type = type;
            m.fid = fid;
            m.time = System.currentTimeMillis() / 1000;
            messages.add(m);
        }
    }

    // ---- users and follows

    private User me(String token) {
        User u = token == null ? null : users.get(tokens.get(token));
        if (u == null) {
            throw new ApiError(-3, "登录已失效，请重新登录");
        }
        return u;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User byName(String name) {
        for (User u : users.values()) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    private boolean follows(String from, String to) {
        for (String[] f : follows) {
            if (f[0].equals(from) && f[1].equals(to)) {
                return true;
            }
        }
        return false;
    }

    private void follow(User me, User u, boolean on) {
        if (on && !follows(me.id, u.id)) {
            follows.add(new String[] {me.id, u.id});
            message(u.id, me.id, "follow", null);
        } else if (!on) {
            follows.removeIf(f -> f[0].equals(me.id) && f[1].equals(u.id));
        }
    }

    /** 0 none, 1 they follow me, 2 I follow them, 3 both. */
    private int relation(User me, User u) {
        return (follows(u.id, me.id) ? 1 : 0) + (follows(me.id, u.id) ? 2 : 0);
    }

    private List<User> recommended(User me) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u != me && !follows(me.id, u.id)) {
                list.add(u);
            }
        }
        return list;
    }

    private JsonArray userItems(User me, List<User> users) {
        JsonArray list = new JsonArray();
        for (User u : users) {
            list.add(obj("relation", relation(me, u), "user", brief(u)));
        }
        return list;
    }

    private JsonObject userPage(User me, List<User> all, String last) {
        int from = after(all, last, u -> u.id);
        List<User> page = all.subList(from, Math.min(all.size(), from + USER_PAGE));
        return obj("list", userItems(me, page), "has_more", from + page.size() < all.size(),
                "last_uid", page.isEmpty() ? or(last, "0") : page.get(page.size() - 1).id);
    }

    private static JsonObject brief(User u) {
        return obj("id", u.id, "name", u.name, "head", u.head);
    }

    private JsonObject basic(User u) {
        int records = 0, likes = 0, followings = 0, followers = 0;
        for (Feed f : feeds) {
            if (f.uid.equals(u.id)) {
                records++;
                likes += f.likes.size();
            }
        }
        for (String[] f : follows) {
            followings += f[0].equals(u.id) ? 1 : 0;
            followers += f[1].equals(u.id) ? 1 : 0;
        }
        return obj("id", u.id, "name", u.name, "head", u.head, "intro", u.intro, "records", records,
                "followings", followings, "followers", followers, "like_count", likes);
    }

    // ---- feeds, labels and places

    private Feed find(String fid) {
        for (Feed f : feeds) {
            if (f.id.equals(fid)) {
                return f;
            }
        }
        return null;
    }

    private Feed feed(String fid) {
        Feed f = find(fid);
        if (f == null) {
            throw new ApiError(-6, "照片不存在");
        }
        return f;
    }

    private JsonObject feed(User me, Feed f) {
        int reposts = 0;
        for (Feed r : feeds) {
            reposts += f.id.equals(r.repostId) ? 1 : 0;
        }
        return obj("id", f.id, "user", brief(users.get(f.uid)), "image", obj("url", f.url, "direction", f.direction),
                "content", f.content, "location", f.area, "publish_time", f.time, "is_like", f.likes.contains(me.id),
                "like_count", f.likes.size(), "repost_count", reposts, "is_repost", f.repostId != null,
                "repost", f.repostId == null ? null : obj("repost_id", f.repostId,
                        "repost_image", obj("url", f.repostUrl, "direction", f.repostDirection)));
    }

    private List<Feed> newest(Predicate<Feed> which) {
        List<Feed> list = new ArrayList<>();
        for (int i = feeds.size() - 1; i >= 0; i--) {
            if (which.test(feeds.get(i))) {
                list.add(feeds.get(i));
            }
        }
        return list;
    }

    /** FeedData, or PersonalFeedData (has_more 0/1) when intMore. */
    private JsonObject feedPage(User me, List<Feed> all, String last, boolean intMore) {
        int from = after(all, last, f -> f.id);
        List<Feed> page = all.subList(from, Math.min(all.size(), from + FEED_PAGE));
        JsonArray list = new JsonArray();
        for (Feed f : page) {
            list.add(feed(me, f));
        }
        boolean more = from + page.size() < all.size();
        return obj("feed_list", list, "has_more", intMore ? (Object) (more ? 1 : 0) : more,
                "last_fid", page.isEmpty() ? or(last, "0") : page.get(page.size() - 1).id);
    }

    /** Labels (the #label# parts of texts) by the number of feeds using them, most used first. */
    private List<String> labelsByUse() {
        Map<String, Integer> uses = new LinkedHashMap<>();
        for (Feed f : feeds) {
            Set<String> labels = new LinkedHashSet<>();
            Matcher m = LABEL.matcher(f.content);
            while (m.find()) {
                labels.add(m.group(1));
            }
            for (String label : labels) {
                uses.merge(label, 1, Integer::sum);
            }
        }
        List<String> list = new ArrayList<>(uses.keySet());
        list.sort((a, c) -> uses.get(c) - uses.get(a));
        return list;
    }

    /** Feeds published within NEAR_KM of p, nearest first (newest first at equal distance). */
    private List<Feed> near(double[] p) {
        List<Feed> list = newest(f -> f.lat != null && km(p, f) <= NEAR_KM);
        list.sort((a, c) -> Double.compare(km(p, a), km(p, c)));
        return list;
    }

    private JsonObject album(User me, String title, List<Feed> list) {
        JsonArray items = new JsonArray();
        for (Feed f : list.subList(0, Math.min(FEED_PAGE, list.size()))) {
            items.add(feed(me, f));
        }
        return obj("title", title, "subtitle", list.size() + "张照片", "image", list.isEmpty() ? "" : list.get(0).url,
                "list", items);
    }

    private static double km(double[] p, Feed f) {
        double dLat = Math.toRadians(f.lat - p[0]), dLng = Math.toRadians(f.lng - p[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(p[0])) * Math.cos(Math.toRadians(f.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double[] point(String latlng) {
        double[] p = latlng(latlng);
        if (p == null) {
            throw new ApiError(-6, "位置参数错误");
        }
        return p;
    }

    /** "lat,lng" as {lat, lng}, or null. */
    private static double[] latlng(String latlng) {
        String[] parts = latlng == null ? new String[0] : latlng.split(",");
        try {
            return parts.length == 2 ? new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- helpers

    private String newId() {
        return String.valueOf(++lastId);
    }

    /** Index just after the item whose id is last; 0 for "0", none or an unknown id. */
    private static <T> int after(List<T> all, String last, Function<T, String> id) {
        for (int i = 0; i < all.size(); i++) {
            if (id.apply(all.get(i)).equals(last)) {
                return i + 1;
            }
        }
        return 0;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String or(String s, String fallback) {
        return s == null ? fallback : s;
    }

    private static boolean bool(String s) {
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    /** A body value as text (numbers and booleans too), or null. */
    static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String need(JsonObject b, String key) {
        String s = str(b, key);
        if (s == null || s.isEmpty()) {
            throw new ApiError(-5, "缺少参数" + key);
        }
        return s;
    }

    /** A JSON object sent as such or as a JSON string; else empty. */
    private static JsonObject object(JsonElement e) {
        JsonElement v = e != null && e.isJsonPrimitive() ? parse(e.getAsString()) : e;
        return v != null && v.isJsonObject() ? v.getAsJsonObject() : new JsonObject();
    }

    /** A JSON array sent as such or as a JSON string; else empty. */
    private static JsonArray array(JsonElement e) {
        JsonElement v = e != null && e.isJsonPrimitive() ? parse(e.getAsString()) : e;
        return v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
    }

    private static JsonElement parse(String s) {
        try {
            return JsonParser.parseString(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A JSON object from key, value pairs (String, Number, Boolean, JsonElement, List or null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    private static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) {
                a.add(json(x));
            }
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }
}
