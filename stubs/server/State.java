/*
 * Stand-in backend state for StubServer (the app's server at UrlConstant.ROOT_URL): users and
 * their auth codes, groups, posts, notices, cars and the rest, kept in memory, plus the reference
 * data of /server/data.json (seed users, groups and topics; vehicles, licences and cards; weather,
 * adverts, labels, regions, car brands, levels). Every access holds the lock on this object.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class State {

    static final long HOUR = 3600 * 1000L;
    static final long DAY = 24 * HOUR;

    static class User {
        long id;
        String tag, openId, mobile, password;
        String nickName, photo, gender = "0", address;
        int points, gold;
        long addTime;
        String emName, emPassword;
        String code;
        String card, driverNo;
        final List<Car> cars = new ArrayList<Car>();
    }

    static class Car {
        String hphm, fdjh, picUrl;
        boolean violationNotice, inspectionNotice;
    }

    static class Member {
        long userId;
        String role;
        boolean shutUp;
    }

    static class Group {
        long id, creatorId, addTime;
        String name, pic, type, city, tags, category;
        boolean recommended, dissolved;
        final LinkedHashMap<Long, Member> members = new LinkedHashMap<Long, Member>();
    }

    /** A topic (topicId 0) or a reply (topicId = its topic); both share one id space. */
    static class Post {
        long id, groupId, userId, topicId, quoteId, addTime;
        String title, content;
        List<String> resourceUrls = new ArrayList<String>();
        int viewCount, layer, lastLayer;
        boolean excellent, top, disabled, closed, deleted;
    }

    static class Notice {
        long receiverId;
        boolean delivered;
        final Map<String, Object> json = new LinkedHashMap<String, Object>();
    }

    static class Invitation {
        long id, groupId, inviterId, inviteeId;
        int state;
        Notice notice;
    }

    final String base;
    final JsonObject data;
    final Random random = new SecureRandom();
    long nextUserId = 10001, nextGroupId = 101, nextPostId = 5001, nextNoticeId = 1, nextInvitationId = 1;

    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final Map<String, User> codes = new HashMap<String, User>();
    final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
    final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
    final List<Notice> notices = new ArrayList<Notice>();
    private final List<Notice> pushes = new ArrayList<Notice>();
    final Map<Long, Invitation> invitations = new LinkedHashMap<Long, Invitation>();
    /** follower → followees */
    final Map<Long, Set<Long>> following = new HashMap<Long, Set<Long>>();
    /** user → collected topic ids */
    final Map<Long, Set<Long>> favorites = new HashMap<Long, Set<Long>>();
    /** mobile → last SMS code sent */
    final Map<String, String> smsCodes = new HashMap<String, String>();
    /** user → {kh, sjh} waiting for the SMS code */
    final Map<Long, String[]> cardPending = new HashMap<Long, String[]>();
    /** wfbh → time paid */
    final Map<String, Long> paid = new LinkedHashMap<String, Long>();

    State(String base, JsonObject data) {
        this.base = base;
        this.data = resolve(data).getAsJsonObject();
        seed();
    }

    /** Points data's "/caricon/..." and "/app/..." strings at this server. */
    private JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                o.add(en.getKey(), resolve(en.getValue()));
            }
            return o;
        } else if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(resolve(x));
            }
            return a;
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/caricon/") || s.startsWith("/app/")) {
                return new JsonPrimitive(base + s);
            }
        }
        return e;
    }

    /** Names of the /caricon/ pictures the data refers to, to be seeded as placeholders. */
    Set<String> placeholderNames() {
        Set<String> names = new LinkedHashSet<String>();
        collect(data, base + "/caricon/", names);
        return names;
    }

    private static void collect(JsonElement e, String prefix, Set<String> into) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                collect(en.getValue(), prefix, into);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                collect(x, prefix, into);
            }
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith(prefix)) {
            into.add(e.getAsString().substring(prefix.length()));
        }
    }

    /** Seed users, groups and topics of the data file; times are relative to now. */
    private void seed() {
        long now = System.currentTimeMillis();
        List<User> seedUsers = new ArrayList<User>();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser();
            u.nickName = str(o, "nickName");
            u.photo = str(o, "photo");
            u.gender = str(o, "gender");
            u.address = str(o, "address");
            u.points = o.get("points").getAsInt();
            u.addTime = now - o.get("daysAgo").getAsLong() * DAY;
            seedUsers.add(u);
        }
        List<Group> seedGroups = new ArrayList<Group>();
        for (JsonElement e : data.getAsJsonArray("groups")) {
            JsonObject o = e.getAsJsonObject();
            User creator = seedUsers.get(o.get("creator").getAsInt() - 1);
            Group g = newGroup(creator, str(o, "name"), str(o, "type"));
            g.pic = str(o, "pic");
            g.city = str(o, "city");
            g.tags = str(o, "tags");
            g.category = str(o, "category");
            g.recommended = o.has("recommended") && o.get("recommended").getAsBoolean();
            g.addTime = now - o.get("daysAgo").getAsLong() * DAY;
            for (JsonElement m : o.getAsJsonArray("members")) {
                join(g, seedUsers.get(m.getAsInt() - 1), "normal");
            }
            if (o.has("managers")) {
                for (JsonElement m : o.getAsJsonArray("managers")) {
                    g.members.get(seedUsers.get(m.getAsInt() - 1).id).role = "manager";
                }
            }
            seedGroups.add(g);
        }
        for (JsonElement e : data.getAsJsonArray("topics")) {
            JsonObject o = e.getAsJsonObject();
            Post t = newPost(seedGroups.get(o.get("group").getAsInt() - 1).id,
                    seedUsers.get(o.get("user").getAsInt() - 1).id, null);
            t.title = str(o, "title");
            t.content = str(o, "content");
            if (o.has("images")) {
                for (JsonElement i : o.getAsJsonArray("images")) {
                    t.resourceUrls.add(i.getAsString());
                }
            }
            t.addTime = now - o.get("hoursAgo").getAsLong() * HOUR;
            t.viewCount = o.get("views").getAsInt();
            t.top = o.has("top") && o.get("top").getAsBoolean();
            t.excellent = o.has("excellent") && o.get("excellent").getAsBoolean();
            for (JsonElement re : o.getAsJsonArray("replies")) {
                JsonObject ro = re.getAsJsonObject();
                Post r = newPost(t.groupId, seedUsers.get(ro.get("user").getAsInt() - 1).id, t);
                r.content = str(ro, "content");
                r.addTime = now - ro.get("hoursAgo").getAsLong() * HOUR;
            }
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---------------------------------------------------------------- users

    /** A new user with a chat account registered at the chat service. */
    User newUser() {
        User u = new User();
        u.id = nextUserId++;
        u.addTime = System.currentTimeMillis();
        u.emName = "yjx" + u.id;
        u.emPassword = hex(6);
        users.put(u.id, u);
        com.easemob.chat.EMChatServer.register(u.emName, u.emPassword);
        return u;
    }

    /** Issues a fresh auth code; the user's previous code stops working. */
    String issueCode(User u) {
        if (u.code != null) {
            codes.remove(u.code);
        }
        u.code = hex(16);
        codes.put(u.code, u);
        return u.code;
    }

    String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    String smsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    /** The level row of the level table the user's points reach. */
    JsonObject level(User u) {
        JsonObject best = null;
        for (JsonElement e : data.getAsJsonArray("levels")) {
            if (e.getAsJsonObject().get("startPoint").getAsInt() <= u.points) {
                best = e.getAsJsonObject();
            }
        }
        return best;
    }

    int rule(String name) {
        return data.getAsJsonObject("pointRules").get(name).getAsInt();
    }

    Set<Long> followees(long userId) {
        Set<Long> s = following.get(userId);
        if (s == null) {
            s = new LinkedHashSet<Long>();
            following.put(userId, s);
        }
        return s;
    }

    int fans(long userId) {
        int n = 0;
        for (Set<Long> s : following.values()) {
            if (s.contains(userId)) {
                n++;
            }
        }
        return n;
    }

    Set<Long> favoritesOf(long userId) {
        Set<Long> s = favorites.get(userId);
        if (s == null) {
            s = new LinkedHashSet<Long>();
            favorites.put(userId, s);
        }
        return s;
    }

    // ---------------------------------------------------------------- groups and posts

    Group newGroup(User creator, String name, String type) {
        Group g = new Group();
        g.id = nextGroupId++;
        g.name = name;
        g.type = type;
        g.creatorId = creator.id;
        g.addTime = System.currentTimeMillis();
        groups.put(g.id, g);
        join(g, creator, "creator");
        return g;
    }

    void join(Group g, User u, String role) {
        Member m = new Member();
        m.userId = u.id;
        m.role = role;
        g.members.put(u.id, m);
    }

    String role(Group g, User u) {
        Member m = u == null ? null : g.members.get(u.id);
        return m == null ? null : m.role;
    }

    boolean isAdmin(Group g, User u) {
        String r = role(g, u);
        return "creator".equals(r) || "manager".equals(r);
    }

    /** A topic (topic == null) or a reply to it, with the next floor number. */
    Post newPost(long groupId, long userId, Post topic) {
        Post p = new Post();
        p.id = nextPostId++;
        p.groupId = groupId;
        p.userId = userId;
        p.addTime = System.currentTimeMillis();
        if (topic != null) {
            p.topicId = topic.id;
            p.layer = ++topic.lastLayer;
        }
        posts.put(p.id, p);
        return p;
    }

    List<Post> topicsOf(long groupId) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (p.topicId == 0 && p.groupId == groupId && !p.deleted) {
                list.add(p);
            }
        }
        return list;
    }

    List<Post> repliesOf(long topicId) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (p.topicId == topicId && !p.deleted) {
                list.add(p);
            }
        }
        return list;
    }

    /** A live topic in a live group, or null. */
    Post liveTopic(long id) {
        Post p = posts.get(id);
        if (p == null || p.topicId != 0 || p.deleted) {
            return null;
        }
        Group g = groups.get(p.groupId);
        return g == null || g.dissolved ? null : p;
    }

    // ---------------------------------------------------------------- notices

    /** Queues a notice for a user; it is pushed once the current request is done. */
    Notice notice(User to, String type, String action) {
        Notice n = new Notice();
        n.receiverId = to.id;
        n.json.put("id", nextNoticeId++);
        n.json.put("type", type);
        n.json.put("action", action);
        n.json.put("receiveUserId", to.id);
        n.json.put("receiveUserName", to.nickName);
        n.json.put("addTime", System.currentTimeMillis());
        n.json.put("groupInventState", 0);
        notices.add(n);
        pushes.add(n);
        return n;
    }

    List<Notice> drainPushes() {
        List<Notice> list = new ArrayList<Notice>(pushes);
        pushes.clear();
        return list;
    }

    /** What the push says waits, as in "您有一条<kind>消息". */
    static String noticeKind(String action) {
        if ("wf".equals(action)) {
            return "违章";
        } else if ("limited".equals(action)) {
            return "年检";
        } else if ("licenseLimited".equals(action)) {
            return "驾驶证";
        } else if ("pay".equals(action) || "overdue".equals(action)) {
            return "缴费";
        } else if ("answer".equals(action)) {
            return "回复";
        } else if ("invent".equals(action) || "replyInvent".equals(action)) {
            return "群邀请";
        }
        return "新";
    }

    /** Invites a user into a group: an invitation plus a pri "invent" notice whose postId is its id. */
    Invitation invite(Group g, User from, User to) {
        Invitation inv = new Invitation();
        inv.id = nextInvitationId++;
        inv.groupId = g.id;
        inv.inviterId = from.id;
        inv.inviteeId = to.id;
        invitations.put(inv.id, inv);
        inv.notice = notice(to, "pri", "invent");
        inv.notice.json.put("postId", inv.id);
        inv.notice.json.put("groupId", g.id);
        inv.notice.json.put("groupName", g.name);
        inv.notice.json.put("sendUserId", from.id);
        inv.notice.json.put("sendUserName", from.nickName);
        return inv;
    }

    // ---------------------------------------------------------------- vehicles, licences, cards

    JsonObject vehicle(String hphm, String fdjh) {
        for (JsonElement e : data.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject();
            if (str(v, "hphm").equalsIgnoreCase(hphm) && str(v, "fdjh").equalsIgnoreCase(fdjh)) {
                return v;
            }
        }
        return null;
    }

    JsonObject licenceByDabh(String dabh) {
        for (JsonElement e : data.getAsJsonArray("licences")) {
            if (str(e.getAsJsonObject(), "dabh").equals(dabh)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject card(String kh) {
        for (JsonElement e : data.getAsJsonArray("cards")) {
            if (str(e.getAsJsonObject(), "kh").equals(kh)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The unpaid violation with that record number, with its vehicle, or null. */
    JsonObject[] unpaidViolation(String wfbh) {
        for (JsonElement e : data.getAsJsonArray("vehicles")) {
            for (JsonElement w : e.getAsJsonObject().getAsJsonArray("unpaid")) {
                if (str(w.getAsJsonObject(), "wfbh").equals(wfbh) && !paid.containsKey(wfbh)) {
                    return new JsonObject[]{w.getAsJsonObject(), e.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    String brandLogo(String brand) {
        for (JsonElement e : data.getAsJsonArray("carBrands")) {
            if (str(e.getAsJsonObject(), "name").equals(brand)) {
                return str(e.getAsJsonObject(), "url");
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- placeholder pictures

    /** A w×h PNG of one solid colour derived from the name. */
    static byte[] png(int w, int h, String name) {
        int rgb = (name.hashCode() & 0x7f7f7f) + 0x404040;
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes();
        writeInt(out, body.length);
        out.write(t, 0, 4);
        out.write(body, 0, body.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
