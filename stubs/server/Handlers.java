/*
 * Stand-in for the endpoints of the app's backend (UrlConstant, under /app): one method per
 * endpoint, found through the dispatch table built in the constructor. Each takes the merged
 * request parameters and answers a flat {retCode, retInfo, ...} map (or, for the share pages, an
 * HTML string), computed from the State. Callers hold the lock on the State.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.State.Car;
import server.State.Group;
import server.State.Invitation;
import server.State.Member;
import server.State.Notice;
import server.State.Post;
import server.State.User;

class Handlers {

    /** The parsed request: method, path below /app, merged parameters, last path segment. */
    static class Req {
        final String method, path;
        final Map<String, String> params;
        String tail;

        Req(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        String p(String key) {
            return params.get(key);
        }

        String need(String key) {
            String v = params.get(key);
            if (v == null || v.trim().length() == 0) {
                throw new Fail(120, "缺少参数" + key);
            }
            return v.trim();
        }

        long l(String key) {
            try {
                return Long.parseLong(need(key));
            } catch (NumberFormatException e) {
                throw new Fail(120, "参数错误" + key);
            }
        }

        int i(String key, int def) {
            String v = params.get(key);
            try {
                return v == null ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(120, "参数错误" + key);
            }
        }

        boolean b(String key) {
            return "true".equalsIgnoreCase(params.get(key));
        }

        long tailId() {
            try {
                return Long.parseLong(tail);
            } catch (NumberFormatException e) {
                throw new Fail(120, "参数错误");
            }
        }
    }

    /** Ends a request with that retCode and retInfo. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String info) {
            super(info);
            this.code = code;
        }
    }

    interface Endpoint {
        Object call(Req r) throws Exception;
    }

    private final State s;
    private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();

    Handlers(State state) {
        s = state;
        // start and settings
        route("/api/loadingPic/*", this::loadingPic);
        route("/api/weather", this::weather);
        route("/api/adpic", this::adverts);
        route("/api/topic/system", this::broadcasts);
        route("/api/recommend", this::recommend);
        route("/api/others/level", this::levels);
        route("/api/others/about", this::about);
        route("/api/feedback", this::feedback);
        route("/api/district/province", this::provinces);
        route("/api/district/province/city/*", this::cities);
        route("/api/carLogo", this::carLogos);
        route("/api/label/group", this::groupLabels);
        route("/api/label/hotWord", this::hotWords);
        // users
        route("/api/user/login", this::login);
        route("/api/user/otherLogin", this::otherLogin);
        route("/api/user/sendAuth", this::sendAuth);
        route("/api/user", this::register);
        route("/api/user/logout", this::logout);
        route("/api/user/modifyPass", this::modifyPass);
        route("/api/suser", this::suser);
        route("/api/suser/updateSUserAttrByCode", this::updateSUser);
        route("/api/suser/otherUser/*", this::otherUser);
        route("/api/suser/em/*", this::userByEmName);
        route("/api/groupUsers/follow", this::follow);
        route("/api/groupUsers/unfollow", this::unfollow);
        route("/api/groupUsers/follows/*", this::followList);
        route("/api/groupUsers/fans/*", this::fanList);
        // notices
        route("/api/push/userId", this::messages);
        route("/api/push/reInvent", this::replyInvitation);
        route("/api/push/switch/change", this::noticeSwitch);
        route("/api/push/report", this::report);
        // groups
        route("/api/group/allMyGroup", this::myGroups);
        route("/api/group/recommend", this::recommendGroups);
        route("/api/group/other", this::otherGroups);
        route("/api/group/city", this::cityGroups);
        route("/api/group/category/*", this::categoryGroups);
        route("/api/group/official", this::officialGroups);
        route("/api/group/userAttend", this::attendedGroups);
        route("/api/group/creator", this::createdGroups);
        route("/api/group/tag/*", this::groupsByTag);
        route("/api/group/name/*", this::groupsByName);
        route("/api/group/saveGroup", this::saveGroup);
        route("/api/group/deleteGroup", this::deleteGroup);
        route("/api/group/updateGroup", this::updateGroup);
        route("/api/groupUsers/quit", this::quitGroup);
        route("/api/groupUsers/applyGroup", this::joinGroup);
        route("/api/groupUsers/groupInfo/*", this::groupInfo);
        route("/api/groupUsers/userPermission/*", this::permission);
        route("/api/groupUsers/members/*", this::members);
        route("/api/groupUsers/shutUp", this::shutUp);
        route("/api/groupUsers/kick", this::kick);
        route("/api/groupUsers/setManager", this::setManager);
        route("/api/groupUsers/invite", this::invite);
        // topics
        route("/api/post/groupId/*", this::groupTopics);
        route("/api/post/groupTopSet", this::topTopics);
        route("/api/post/groupExcellent", this::excellentTopics);
        route("/api/post/title", this::searchTopics);
        route("/api/post/postId/*", this::topicDetail);
        route("/api/post/repostId/*", this::replies);
        route("/api/post/doPost", this::doPost);
        route("/api/post/modPost", this::modPost);
        route("/api/post/doReply", this::doReply);
        route("/api/post/setTop", this::setTop);
        route("/api/post/setExcellent", this::setExcellent);
        route("/api/post/collect", this::collect);
        route("/api/post/userId/*", this::userTopics);
        route("/api/post/replyUserId/*", this::userReplies);
        route("/api/post/collected", this::collectedTopics);
        route("/api/post/disable", this::disable);
        route("/api/post/close", this::close);
        route("/api/post/delete", this::delete);
        route("/othersb/share", this::appSharePage);
        route("/othersb/share/*", this::topicSharePage);
        // cars, violations, licences, cards
        route("/api/car", this::car);
        route("/api/violation/unpaid", this::unpaid);
        route("/api/violation/paid", this::paidList);
        route("/api/pay/checkpaytime", this::checkPayTime);
        route("/api/pay", this::pay);
        route("/api/driverLicence", this::licence);
        route("/api/driverLicence/self", this::ownLicence);
        route("/api/card/input", this::cardInput);
        route("/api/card/validate", this::cardValidate);
        route("/api/card/unbind", this::cardUnbind);
    }

    /** Adds an endpoint; a path ending in "/*" takes one more segment, read as Req.tail. */
    void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    Object dispatch(Req r) throws Exception {
        Endpoint e = routes.get(r.path);
        int slash = r.path.lastIndexOf('/');
        if (e == null && slash > 0) {
            e = routes.get(r.path.substring(0, slash) + "/*");
            r.tail = decode(r.path.substring(slash + 1));
        }
        if (e == null) {
            return fail(100, "接口不存在");
        }
        try {
            return e.call(r);
        } catch (Fail f) {
            return fail(f.code, f.getMessage());
        }
    }

    private static String decode(String raw) throws UnsupportedEncodingException {
        return URLDecoder.decode(raw, "UTF-8");
    }

    static Map<String, Object> ok() {
        return fail(0, "");
    }

    static Map<String, Object> ok(String info) {
        return fail(0, info);
    }

    static Map<String, Object> fail(int code, String info) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("retCode", code);
        m.put("retInfo", info);
        return m;
    }

    /** The signed-in user of the request's code; 150 when missing or unknown. */
    User user(Req r) {
        String code = r.p("code");
        if (code == null || code.length() == 0 || "null".equals(code)) {
            throw new Fail(150, "请先登录");
        }
        User u = s.codes.get(code);
        if (u == null) {
            throw new Fail(150, "登录已失效，请重新登录");
        }
        return u;
    }

    /** Like user(), but null for a request without a code. */
    User viewer(Req r) {
        String code = r.p("code");
        return code == null || code.length() == 0 || "null".equals(code) ? null : user(r);
    }

    static <T> List<T> page(List<T> all, Req r, int defSize) {
        int size = r.i("pageSize", defSize);
        if (size <= 0) {
            size = defSize;
        }
        long from = (long) r.i("pageNumber", 0) * size;
        if (from < 0 || from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    static boolean blank(String v) {
        return v == null || v.trim().length() == 0;
    }

    private Group group(long id) {
        Group g = s.groups.get(id);
        if (g == null || g.dissolved) {
            throw new Fail(20, "该群已解散或不存在");
        }
        return g;
    }

    private User other(long id) {
        User u = s.users.get(id);
        if (u == null) {
            throw new Fail(20, "用户不存在");
        }
        return u;
    }

    // ================================================================= views

    /** The login reply's appUser. */
    private Map<String, Object> appUser(User u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", u.id);
        m.put("authCode", u.code);
        m.put("userName", u.mobile != null ? u.mobile : u.nickName);
        m.put("mobile", u.mobile);
        m.put("nickName", u.nickName);
        m.put("photo", u.photo);
        m.put("sex", u.gender);
        m.put("area", u.address);
        m.put("card", u.card);
        m.put("driverNo", u.driverNo);
        m.put("emName", u.emName);
        // a phone account (no third-party tag) is LoginType OTHER
        m.put("loginType", u.tag == null ? "3" : u.tag);
        m.put("points", u.points);
        m.put("gold", u.gold);
        JsonObject level = s.level(u);
        m.put("level", level.get("userLevel").getAsInt());
        m.put("levelName", State.str(level, "levelNickName"));
        m.put("addTime", u.addTime);
        m.put("favoriteCount", s.followees(u.id).size());
        m.put("followCount", s.fans(u.id));
        m.put("publishTopicCount", countPosts(u, true));
        m.put("replyTopicCount", countPosts(u, false));
        m.put("collectionCount", s.favoritesOf(u.id).size());
        m.put("createdGroupIds", groupIds(u, true));
        m.put("groupIds", groupIds(u, false));
        List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
        for (Car c : u.cars) {
            Map<String, Object> car = new LinkedHashMap<String, Object>();
            car.put("hp", c.hphm + ":" + c.fdjh);
            car.put("logo", c.picUrl);
            cars.add(car);
        }
        m.put("cars", StubServer.GSON.toJson(cars));
        return m;
    }

    /** The flat community profile (GetBBSUserResponse) of u as seen by viewer. */
    private Map<String, Object> bbsUser(User u, User viewer) {
        Map<String, Object> m = ok();
        m.put("userId", u.id);
        m.put("nickName", u.nickName);
        m.put("photo", u.photo);
        m.put("mobile", u.mobile);
        m.put("gender", u.gender);
        m.put("address", u.address);
        m.put("createdGroupIds", groupIds(u, true));
        m.put("groupIds", groupIds(u, false));
        m.put("points", u.points);
        m.put("gold", u.gold);
        JsonObject level = s.level(u);
        m.put("levelName", State.str(level, "levelNickName"));
        m.put("level", level.get("userLevel").getAsInt());
        m.put("addTime", u.addTime);
        m.put("favoriteCount", s.followees(u.id).size());
        m.put("followCount", s.fans(u.id));
        m.put("emitPostCount", countPosts(u, true));
        m.put("replyPostCount", countPosts(u, false));
        m.put("collectPostCount", s.favoritesOf(u.id).size());
        m.put("followed", viewer != null && s.followees(viewer.id).contains(u.id));
        m.put("emName", u.emName);
        return m;
    }

    private int countPosts(User u, boolean topics) {
        int n = 0;
        for (Post p : s.posts.values()) {
            if (p.userId == u.id && !p.deleted && (p.topicId == 0) == topics) {
                n++;
            }
        }
        return n;
    }

    private String groupIds(User u, boolean created) {
        StringBuilder sb = new StringBuilder();
        for (Group g : s.groups.values()) {
            String role = s.role(g, u);
            if (!g.dissolved && role != null && (!created || "creator".equals(role))) {
                sb.append(sb.length() > 0 ? "," : "").append(g.id);
            }
        }
        return sb.toString();
    }

    private Map<String, Object> group(Group g, User viewer) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        int topics = s.topicsOf(g.id).size();
        m.put("id", g.id);
        m.put("name", g.name);
        m.put("pic", g.pic);
        m.put("type", g.type);
        m.put("city", g.city);
        m.put("tags", g.tags);
        m.put("userCount", g.members.size());
        m.put("postCount", topics);
        m.put("postCount2", topics);
        m.put("creatorId", g.creatorId);
        m.put("join", s.role(g, viewer) != null);
        m.put("userType", s.role(g, viewer));
        return m;
    }

    private List<Map<String, Object>> groups(List<Group> list, User viewer) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Group g : list) {
            out.add(group(g, viewer));
        }
        return out;
    }

    private Map<String, Object> topic(Post t) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        User author = s.users.get(t.userId);
        m.put("id", t.id);
        m.put("groupId", t.groupId);
        m.put("groupName", s.groups.get(t.groupId).name);
        m.put("userId", t.userId);
        m.put("userName", author.nickName);
        m.put("photoUrl", author.photo);
        m.put("title", t.title);
        m.put("addTime", t.addTime);
        m.put("postCount", s.repliesOf(t.id).size());
        m.put("viewCount", t.viewCount);
        m.put("resourceUrls", t.resourceUrls);
        m.put("excellent", t.excellent);
        m.put("topPost", t.top);
        m.put("newPost", System.currentTimeMillis() - t.addTime < State.DAY);
        m.put("pic", !t.resourceUrls.isEmpty());
        return m;
    }

    private List<Map<String, Object>> topics(List<Post> list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Post t : list) {
            out.add(topic(t));
        }
        return out;
    }

    private Map<String, Object> topicDetail(Post t) {
        Map<String, Object> m = topic(t);
        User author = s.users.get(t.userId);
        m.put("content", t.content);
        m.put("levelname", State.str(s.level(author), "levelNickName"));
        m.put("disabled", t.disabled);
        m.put("closed", t.closed);
        m.put("answered", !s.repliesOf(t.id).isEmpty());
        m.put("postId", 0);
        m.put("postId2", 0);
        m.put("userType", s.role(s.groups.get(t.groupId), author));
        m.put("layer", 0);
        return m;
    }

    private Map<String, Object> reply(Post r) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        User author = s.users.get(r.userId);
        Post topic = s.posts.get(r.topicId);
        Member member = s.groups.get(r.groupId).members.get(r.userId);
        m.put("id", r.id);
        m.put("content", r.content);
        m.put("userId", r.userId);
        m.put("postId", r.topicId);
        m.put("postId2", r.quoteId);
        m.put("addTime", r.addTime);
        m.put("disabled", r.disabled);
        m.put("closed", topic.closed);
        m.put("resourceUrls", r.resourceUrls);
        m.put("replyName", author.nickName);
        m.put("replyPic", author.photo);
        m.put("replyLevelName", State.str(s.level(author), "levelNickName"));
        m.put("shutup", member != null && member.shutUp);
        m.put("layer", r.layer);
        Post q = r.quoteId == 0 ? null : s.posts.get(r.quoteId);
        if (q != null) {
            User qa = s.users.get(q.userId);
            m.put("orgPostName", qa.nickName);
            m.put("orgPostPic", qa.photo);
            m.put("orgLevelName", State.str(s.level(qa), "levelNickName"));
            m.put("orgContent", q.content);
            m.put("orgResourceUrls", q.resourceUrls);
            m.put("orgUserId", q.userId);
            m.put("orgLayer", q.layer);
            m.put("orgDeleted", q.deleted);
            m.put("orgDisabled", q.disabled);
        } else {
            m.put("orgLayer", 0);
        }
        return m;
    }

    /** A notice about a post (topic or reply) from one user to another. */
    private Notice postNotice(User to, User from, String action, Post post) {
        Post topic = post.topicId == 0 ? post : s.posts.get(post.topicId);
        Group g = s.groups.get(post.groupId);
        Notice n = s.notice(to, "pri", action);
        n.json.put("title", topic.title);
        n.json.put("mainPostId", topic.id);
        n.json.put("postId", post.id);
        n.json.put("layer", post.layer);
        n.json.put("groupId", g.id);
        n.json.put("groupName", g.name);
        n.json.put("sendUserId", from.id);
        n.json.put("sendUserName", from.nickName);
        n.json.put("postContent", post.topicId == 0 ? post.title : post.content);
        return n;
    }

    private Notice groupNotice(User to, User from, String action, Group g) {
        Notice n = s.notice(to, "pri", action);
        n.json.put("groupId", g.id);
        n.json.put("groupName", g.name);
        n.json.put("sendUserId", from.id);
        n.json.put("sendUserName", from.nickName);
        return n;
    }

    private Notice pubNotice(User to, String action, String content) {
        Notice n = s.notice(to, "pub", action);
        n.json.put("content", content);
        return n;
    }

    private static String date(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    private static long days(JsonObject o, String key) {
        return System.currentTimeMillis() + o.get(key).getAsLong() * State.DAY;
    }

    // ================================================================= start and settings

    Object loadingPic(Req r) {
        JsonObject pics = s.data.getAsJsonObject("loadingPic");
        if (!pics.has(r.tail)) {
            return fail(100, "接口不存在");
        }
        Map<String, Object> m = ok();
        m.put("url", State.str(pics, r.tail));
        return m;
    }

    /** Today's forecast for the city, dated from today, with its life indexes. */
    Object weather(Req r) {
        String city = r.need("city");
        JsonObject all = s.data.getAsJsonObject("weather");
        JsonObject w = all.getAsJsonObject(city);
        if (w == null) {
            for (Map.Entry<String, JsonElement> e : all.entrySet()) {
                if (e.getKey().replace("市", "").equals(city.replace("市", ""))) {
                    city = e.getKey();
                    w = e.getValue().getAsJsonObject();
                }
            }
        }
        if (w == null) {
            return fail(20, "暂无" + city + "的天气信息");
        }
        String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar day = Calendar.getInstance();
        List<Map<String, Object>> forecast = new ArrayList<Map<String, Object>>();
        for (JsonElement e : w.getAsJsonArray("days")) {
            JsonObject d = e.getAsJsonObject();
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("date", week[day.get(Calendar.DAY_OF_WEEK) - 1] + " " + date(day.getTimeInMillis(), "M月d日"));
            item.put("weather", State.str(d, "weather"));
            item.put("temperature", State.str(d, "temperature"));
            item.put("wind", State.str(d, "wind"));
            forecast.add(item);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        Map<String, Object> m = ok();
        m.put("date", date(System.currentTimeMillis(), "yyyy-MM-dd"));
        m.put("city", city);
        m.put("weatherData", forecast);
        m.put("status", w.getAsJsonArray("status"));
        return m;
    }

    Object adverts(Req r) {
        JsonObject ads = s.data.getAsJsonObject("adverts");
        Map<String, Object> m = ok();
        m.put("list", ads.getAsJsonArray("list"));
        m.put("s", ads.get("s").getAsLong());
        return m;
    }

    Object broadcasts(Req r) {
        Map<String, Object> m = ok();
        m.put("list", s.data.getAsJsonArray("broadcasts"));
        return m;
    }

    /** Hot groups (recommended, most members first), hot topics (most replies and views), activities. */
    Object recommend(Req r) {
        User viewer = viewer(r);
        JsonObject counts = s.data.getAsJsonObject("recommend");
        List<Group> hotGroups = new ArrayList<Group>();
        for (Group g : s.groups.values()) {
            if (g.recommended && !g.dissolved) {
                hotGroups.add(g);
            }
        }
        Collections.sort(hotGroups, new Comparator<Group>() {
            @Override
            public int compare(Group a, Group b) {
                return b.members.size() - a.members.size();
            }
        });
        List<Post> hotTopics = new ArrayList<Post>();
        for (Post p : s.posts.values()) {
            if (s.liveTopic(p.id) != null) {
                hotTopics.add(p);
            }
        }
        final Map<Long, Integer> heat = new HashMap<Long, Integer>();
        for (Post p : hotTopics) {
            heat.put(p.id, s.repliesOf(p.id).size() * 10 + p.viewCount);
        }
        Collections.sort(hotTopics, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return heat.get(b.id) - heat.get(a.id);
            }
        });
        Map<String, Object> m = ok();
        m.put("list1", groups(hotGroups.subList(0, Math.min(hotGroups.size(), counts.get("groups").getAsInt())), viewer));
        m.put("list2", topics(hotTopics.subList(0, Math.min(hotTopics.size(), counts.get("topics").getAsInt()))));
        m.put("list3", s.data.getAsJsonArray("activities"));
        return m;
    }

    Object levels(Req r) {
        Map<String, Object> m = ok();
        m.put("list", s.data.getAsJsonArray("levels"));
        return m;
    }

    Object about(Req r) {
        Map<String, Object> m = ok();
        m.put("info", State.str(s.data, "about"));
        return m;
    }

    Object feedback(Req r) {
        user(r);
        if (blank(r.p("feedback"))) {
            return fail(1, "请输入反馈内容");
        }
        return ok("感谢您的反馈");
    }

    Object provinces(Req r) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (JsonElement e : s.data.getAsJsonArray("provinces")) {
            Map<String, Object> p = new LinkedHashMap<String, Object>();
            p.put("id", e.getAsJsonObject().get("id").getAsInt());
            p.put("name", State.str(e.getAsJsonObject(), "name"));
            list.add(p);
        }
        Map<String, Object> m = ok();
        m.put("list", list);
        return m;
    }

    Object cities(Req r) {
        long id = r.tailId();
        for (JsonElement e : s.data.getAsJsonArray("provinces")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsLong() == id) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                JsonArray cities = p.getAsJsonArray("cities");
                for (int i = 0; i < cities.size(); i++) {
                    Map<String, Object> c = new LinkedHashMap<String, Object>();
                    c.put("id", id * 100 + i + 1);
                    c.put("name", cities.get(i).getAsString());
                    list.add(c);
                }
                Map<String, Object> m = ok();
                m.put("list", list);
                return m;
            }
        }
        return fail(20, "省份不存在");
    }

    Object carLogos(Req r) {
        Map<String, Object> m = ok();
        m.put("mListType", s.data.getAsJsonArray("carBrands"));
        return m;
    }

    private Object labels(Req r, String key) {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (JsonElement e : s.data.getAsJsonArray(key)) {
            Map<String, Object> label = new LinkedHashMap<String, Object>();
            label.put("name", e.getAsString());
            all.add(label);
        }
        Map<String, Object> m = ok();
        m.put("list", page(all, r, 10));
        return m;
    }

    Object groupLabels(Req r) {
        return labels(r, "labels");
    }

    Object hotWords(Req r) {
        return labels(r, "hotWords");
    }

    // ================================================================= users

    private Map<String, Object> loginReply(User u, boolean isNew) {
        s.issueCode(u);
        Map<String, Object> m = ok(isNew ? "注册成功" : "登录成功");
        m.put("appUser", appUser(u));
        m.put("emName", u.emName);
        m.put("emPassword", u.emPassword);
        m.put("statusCode", isNew ? "1" : "0");
        return m;
    }

    Object login(Req r) {
        String mobile = r.need("mobile");
        String password = r.need("password");
        for (User u : s.users.values()) {
            if (mobile.equals(u.mobile) && password.equals(u.password)) {
                return loginReply(u, false);
            }
        }
        return fail(1, "手机号或密码错误");
    }

    /** Third-party login: the account of (tag, openId), made on first use. */
    Object otherLogin(Req r) {
        String openId = r.need("openId");
        String tag = blank(r.p("tag")) ? "3" : r.p("tag");
        for (User u : s.users.values()) {
            if (tag.equals(u.tag) && openId.equals(u.openId)) {
                return loginReply(u, false);
            }
        }
        User u = s.newUser();
        u.tag = tag;
        u.openId = openId;
        u.nickName = blank(r.p("nickName")) ? "车友" + u.id : r.p("nickName").trim();
        u.photo = r.p("photo");
        u.gender = gender(r.p("gender"));
        u.address = (r.p("province") == null ? "" : r.p("province")) + (r.p("city") == null ? "" : r.p("city"));
        u.points = s.rule("register");
        u.gold = s.rule("registerGold");
        return loginReply(u, true);
    }

    private static String gender(String g) {
        if ("1".equals(g) || "m".equalsIgnoreCase(g) || "男".equals(g)) {
            return "1";
        } else if ("2".equals(g) || "f".equalsIgnoreCase(g) || "女".equals(g)) {
            return "2";
        }
        return "0";
    }

    private User byMobile(String mobile) {
        for (User u : s.users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    Object sendAuth(Req r) {
        String mobile = r.need("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return fail(1, "请输入正确的手机号");
        }
        if (byMobile(mobile) != null) {
            return fail(1, "该手机号已注册");
        }
        s.smsCode(mobile);
        return ok("验证码已发送");
    }

    Object register(Req r) {
        String mobile = r.need("mobile");
        String password = r.need("password");
        String code = r.need("code");
        if (byMobile(mobile) != null) {
            return fail(1, "该手机号已注册");
        }
        if (!code.equals(s.smsCodes.get(mobile))) {
            return fail(1, "验证码错误");
        }
        s.smsCodes.remove(mobile);
        User u = s.newUser();
        u.mobile = mobile;
        u.password = password;
        u.nickName = "车友" + mobile.substring(mobile.length() - 4);
        u.points = s.rule("register");
        u.gold = s.rule("registerGold");
        return loginReply(u, true);
    }

    Object logout(Req r) {
        User u = user(r);
        s.codes.remove(u.code);
        u.code = null;
        return ok("已退出登录");
    }

    Object modifyPass(Req r) {
        User u = user(r);
        if (u.password == null) {
            return fail(1, "第三方登录的账号没有密码");
        }
        if (!u.password.equals(r.need("oldPassword"))) {
            return fail(1, "原密码错误");
        }
        u.password = r.need("password");
        s.codes.remove(u.code);
        u.code = null;
        return ok("密码已修改，请重新登录");
    }

    Object suser(Req r) {
        User u = user(r);
        return bbsUser(u, u);
    }

    Object updateSUser(Req r) {
        User u = user(r);
        String nickName = r.p("nickName");
        if (nickName != null) {
            nickName = nickName.trim();
            if (nickName.length() == 0 || nickName.length() > 20) {
                return fail(1, "昵称长度应为1到20个字");
            }
            for (User other : s.users.values()) {
                if (other != u && nickName.equals(other.nickName)) {
                    return fail(1, "该昵称已被使用");
                }
            }
            u.nickName = nickName;
        }
        if (r.p("photo") != null) {
            u.photo = r.p("photo");
        }
        if (r.p("gender") != null) {
            u.gender = gender(r.p("gender"));
        }
        if (r.p("address") != null) {
            u.address = r.p("address");
        }
        return ok("修改成功");
    }

    Object otherUser(Req r) {
        User viewer = viewer(r);
        return bbsUser(other(r.tailId()), viewer);
    }

    Object userByEmName(Req r) {
        for (User u : s.users.values()) {
            if (u.emName.equals(r.tail)) {
                return bbsUser(u, null);
            }
        }
        return fail(20, "用户不存在");
    }

    Object follow(Req r) {
        User u = user(r);
        User target = other(r.l("userId"));
        if (target == u) {
            return fail(1, "不能关注自己");
        }
        if (!s.followees(u.id).add(target.id)) {
            return fail(1, "已关注该用户");
        }
        return ok("关注成功");
    }

    Object unfollow(Req r) {
        User u = user(r);
        User target = other(r.l("userId"));
        if (!s.followees(u.id).remove(target.id)) {
            return fail(1, "尚未关注该用户");
        }
        return ok("已取消关注");
    }

    /** The users someone follows (the in-app page myWatchs.html). */
    Object followList(Req r) {
        User u = other(r.tailId());
        List<User> list = new ArrayList<User>();
        for (long id : s.followees(u.id)) {
            list.add(s.users.get(id));
        }
        return userList(list, r, "暂无关注");
    }

    /** The users who follow someone (the in-app page myFans.html). */
    Object fanList(Req r) {
        User u = other(r.tailId());
        List<User> list = new ArrayList<User>();
        for (Map.Entry<Long, Set<Long>> e : s.following.entrySet()) {
            if (e.getValue().contains(u.id)) {
                list.add(s.users.get(e.getKey()));
            }
        }
        return userList(list, r, "暂无粉丝");
    }

    private Object userList(List<User> users, Req r, String none) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (User u : page(users, r, 20)) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("userId", u.id);
            item.put("nickName", u.nickName);
            item.put("photo", u.photo);
            item.put("levelName", State.str(s.level(u), "levelNickName"));
            list.add(item);
        }
        if (list.isEmpty()) {
            return fail(20, none);
        }
        Map<String, Object> m = ok();
        m.put("list", list);
        return m;
    }

    // ================================================================= notices

    /** Each undelivered notice of the user once; they are then marked delivered. */
    Object messages(Req r) {
        User u = user(r);
        List<Map<String, Object>> pri = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> pub = new ArrayList<Map<String, Object>>();
        for (Notice n : s.notices) {
            if (n.receiverId == u.id && !n.delivered) {
                n.delivered = true;
                ("pub".equals(n.json.get("type")) ? pub : pri).add(n.json);
            }
        }
        Map<String, Object> m = ok();
        m.put("pri", pri);
        m.put("pub", pub);
        m.put("total", pri.size() + pub.size());
        return m;
    }

    Object replyInvitation(Req r) {
        User u = user(r);
        Invitation inv = s.invitations.get(r.l("id"));
        if (inv == null || inv.inviteeId != u.id) {
            return fail(20, "邀请不存在");
        }
        if (inv.state != 0) {
            return fail(1, "该邀请已处理");
        }
        Group g = group(inv.groupId);
        boolean agree = r.b("agree");
        inv.state = agree ? 1 : -1;
        inv.notice.json.put("groupInventState", inv.state);
        if (agree && s.role(g, u) == null) {
            s.join(g, u, "normal");
        }
        User inviter = s.users.get(inv.inviterId);
        groupNotice(inviter, u, "replyInvent", g).json.put("content", String.valueOf(agree));
        return ok(agree ? "已加入该群" : "已拒绝邀请");
    }

    Object noticeSwitch(Req r) {
        User u = user(r);
        Map<String, Object> sw = new LinkedHashMap<String, Object>();
        sw.put("id", u.id);
        for (String key : new String[]{"s1", "s2", "s3", "s4", "s5"}) {
            sw.put(key, r.b(key));
        }
        Map<String, Object> m = ok();
        m.put("sw", sw);
        return m;
    }

    /** Tells the group's creator and managers of the report. */
    Object report(Req r) {
        User u = user(r);
        Post post = s.posts.get(r.l("postId"));
        if (post == null || post.deleted) {
            return fail(20, "该帖子已被删除");
        }
        Group g = s.groups.get(post.groupId);
        for (Member m : g.members.values()) {
            if (!"normal".equals(m.role) && m.userId != u.id) {
                postNotice(s.users.get(m.userId), u, "report", post);
            }
        }
        return ok("举报成功，我们会尽快处理");
    }

    // ================================================================= groups

    private List<Group> groupsWhere(String type, User member, boolean createdOnly) {
        List<Group> list = new ArrayList<Group>();
        for (Group g : s.groups.values()) {
            String role = s.role(g, member);
            if (!g.dissolved && (type == null || type.equals(g.type))
                    && (member == null || (role != null && createdOnly == "creator".equals(role)))) {
                list.add(g);
            }
        }
        return list;
    }

    private Map<String, Object> groupPage(List<Group> all, Req r, User viewer, int defSize, boolean withTotal) {
        Map<String, Object> m = ok();
        if (withTotal) {
            m.put("total", all.size());
        }
        m.put("list", groups(page(all, r, defSize), viewer));
        return m;
    }

    Object myGroups(Req r) {
        User u = user(r);
        List<Group> mine = new ArrayList<Group>();
        for (Group g : s.groups.values()) {
            if (!g.dissolved && s.role(g, u) != null) {
                mine.add(g);
            }
        }
        return groupPage(mine, r, u, 20, true);
    }

    Object recommendGroups(Req r) {
        List<Group> list = new ArrayList<Group>();
        for (Group g : s.groups.values()) {
            if (g.recommended && !g.dissolved) {
                list.add(g);
            }
        }
        return groupPage(list, r, viewer(r), 4, true);
    }

    /** Groups that are neither city nor car-model groups. */
    Object otherGroups(Req r) {
        List<Group> list = groupsWhere("official", null, false);
        list.addAll(groupsWhere("user", null, false));
        return groupPage(list, r, viewer(r), 20, false);
    }

    /** City groups of the viewer's city (from the profile address), else of the default city. */
    Object cityGroups(Req r) {
        User viewer = viewer(r);
        String address = viewer == null || blank(viewer.address) ? State.str(s.data, "defaultCity") : viewer.address;
        List<Group> list = new ArrayList<Group>();
        for (Group g : groupsWhere("city", null, false)) {
            if (g.city != null && address.contains(g.city.replace("市", ""))) {
                list.add(g);
            }
        }
        Map<String, Object> m = ok();
        m.put("list", groups(list, viewer));
        return m;
    }

    Object categoryGroups(Req r) {
        List<Group> list = new ArrayList<Group>();
        for (Group g : groupsWhere("category", null, false)) {
            if (r.tail.equals(g.category)) {
                list.add(g);
            }
        }
        return groupPage(list, r, viewer(r), 20, false);
    }

    Object officialGroups(Req r) {
        Map<String, Object> m = ok();
        m.put("list", groups(groupsWhere("official", null, false), viewer(r)));
        return m;
    }

    Object attendedGroups(Req r) {
        User u = user(r);
        Map<String, Object> m = ok();
        m.put("list", groups(groupsWhere(null, u, false), u));
        return m;
    }

    Object createdGroups(Req r) {
        User u = user(r);
        Map<String, Object> m = ok();
        m.put("list", groups(groupsWhere(null, u, true), u));
        return m;
    }

    private Object searchGroups(Req r, boolean byTag) {
        String key = r.tail.trim().toLowerCase();
        List<Group> list = new ArrayList<Group>();
        for (Group g : s.groups.values()) {
            String text = byTag ? g.tags : g.name;
            if (!g.dissolved && key.length() > 0 && text != null && text.toLowerCase().contains(key)) {
                list.add(g);
            }
        }
        if (list.isEmpty()) {
            return fail(20, "没有找到相关的群");
        }
        return groupPage(list, r, viewer(r), 20, true);
    }

    Object groupsByTag(Req r) {
        return searchGroups(r, true);
    }

    Object groupsByName(Req r) {
        return searchGroups(r, false);
    }

    Object saveGroup(Req r) {
        User u = user(r);
        int minLevel = s.data.get("createGroupLevel").getAsInt();
        if (s.level(u).get("userLevel").getAsInt() < minLevel) {
            return fail(200, "等级达到" + minLevel + "级才能创建群");
        }
        if (blank(r.p("name"))) {
            return fail(200, "请输入群名称");
        }
        String name = r.need("name");
        for (Group g : s.groups.values()) {
            if (!g.dissolved && g.name.equals(name)) {
                return fail(1, "群名称已存在");
            }
        }
        Group g = s.newGroup(u, name, blank(r.p("type")) ? "user" : r.p("type"));
        g.pic = r.p("pic");
        g.city = r.p("city");
        g.tags = tags(r.p("tags"));
        g.category = r.p("category");
        Map<String, Object> m = ok("创建成功");
        m.put("list", groups(java.util.Arrays.asList(g), u));
        return m;
    }

    /** "a,b," → "a,b". */
    private static String tags(String raw) {
        if (raw == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String t : raw.split(",")) {
            if (t.trim().length() > 0) {
                sb.append(sb.length() > 0 ? "," : "").append(t.trim());
            }
        }
        return sb.toString();
    }

    Object deleteGroup(Req r) {
        User u = user(r);
        Group g = group(r.l("id"));
        if (g.creatorId != u.id) {
            return fail(200, "只有群主才能解散群");
        }
        g.dissolved = true;
        return ok("群已解散");
    }

    Object updateGroup(Req r) {
        User u = user(r);
        Group g = group(r.l("gid"));
        if (!s.isAdmin(g, u)) {
            return fail(200, "只有群主和管理员才能修改群资料");
        }
        if (r.p("tags") != null) {
            g.tags = tags(r.p("tags"));
        }
        if (r.p("city") != null) {
            g.city = r.p("city");
        }
        if (r.p("pic") != null) {
            g.pic = r.p("pic");
        }
        if (r.p("category") != null) {
            g.category = r.p("category");
        }
        Map<String, Object> m = ok("修改成功");
        m.put("list", groups(java.util.Arrays.asList(g), u));
        return m;
    }

    Object quitGroup(Req r) {
        User u = user(r);
        Group g = group(r.l("gid"));
        String role = s.role(g, u);
        if (role == null) {
            return fail(1, "您不是该群成员");
        }
        if ("creator".equals(role)) {
            return fail(200, "群主不能退出群");
        }
        g.members.remove(u.id);
        groupNotice(s.users.get(g.creatorId), u, "signOut", g);
        Map<String, Object> m = ok("已退出该群");
        m.put("id", u.id);
        m.put("gid", g.id);
        return m;
    }

    /** Joins at once; there is no approval step. */
    Object joinGroup(Req r) {
        User u = user(r);
        Group g = group(r.l("gid"));
        if (s.role(g, u) != null) {
            return fail(1, "您已是该群成员");
        }
        s.join(g, u, "normal");
        Map<String, Object> m = ok("加入成功");
        m.put("id", u.id);
        m.put("gid", g.id);
        return m;
    }

    Object groupInfo(Req r) {
        User viewer = viewer(r);
        Group g = group(r.tailId());
        User creator = s.users.get(g.creatorId);
        List<String> pics = new ArrayList<String>();
        for (Member mb : g.members.values()) {
            String photo = s.users.get(mb.userId).photo;
            if (!blank(photo) && pics.size() < 6) {
                pics.add(photo);
            }
        }
        Map<String, Object> m = ok();
        m.put("name", g.name);
        m.put("capitalName", creator.nickName);
        m.put("capitalPic", creator.photo);
        m.put("city", g.city);
        m.put("addTime", g.addTime);
        m.put("tags", g.tags);
        m.put("totalPeople", g.members.size());
        m.put("type", g.type);
        m.put("groupPostCount", s.topicsOf(g.id).size());
        m.put("memberPics", pics);
        m.put("join", s.role(g, viewer) != null);
        m.put("capitalId", creator.id);
        m.put("loginRole", s.role(g, viewer));
        return m;
    }

    Object permission(Req r) {
        User u = user(r);
        Group g = group(r.tailId());
        Member mb = g.members.get(u.id);
        Map<String, Object> m = ok();
        m.put("userId", u.id);
        m.put("groupId", g.id);
        m.put("type", mb == null ? null : mb.role);
        m.put("shutUp", mb != null && mb.shutUp);
        return m;
    }

    Object members(Req r) {
        Group g = group(r.tailId());
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Member mb : g.members.values()) {
            User u = s.users.get(mb.userId);
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("userId", u.id);
            item.put("nickName", u.nickName);
            item.put("photo", u.photo);
            item.put("type", mb.role);
            item.put("shutUp", mb.shutUp);
            all.add(item);
        }
        Map<String, Object> m = ok();
        m.put("list", page(all, r, 20));
        return m;
    }

    /** The target member of a manage action by a creator or manager. */
    private Member managed(Req r, User u, Group g) {
        if (!s.isAdmin(g, u)) {
            throw new Fail(200, "只有群主和管理员才能管理成员");
        }
        Member target = g.members.get(r.l("userId"));
        if (target == null) {
            throw new Fail(20, "该用户不是群成员");
        }
        if ("creator".equals(target.role) || target.userId == u.id) {
            throw new Fail(200, "不能对该成员进行此操作");
        }
        return target;
    }

    /** Mutes or unmutes a member. */
    Object shutUp(Req r) {
        User u = user(r);
        Group g = group(r.l("groupId"));
        Member target = managed(r, u, g);
        target.shutUp = !target.shutUp;
        groupNotice(s.users.get(target.userId), u, target.shutUp ? "shutup" : "unShutup", g);
        return ok(target.shutUp ? "已禁言" : "已解除禁言");
    }

    Object kick(Req r) {
        User u = user(r);
        Group g = group(r.l("groupId"));
        Member target = managed(r, u, g);
        g.members.remove(target.userId);
        groupNotice(s.users.get(target.userId), u, "kick", g);
        return ok("已移出该群");
    }

    /** The creator makes a member a manager, or a manager a member again. */
    Object setManager(Req r) {
        User u = user(r);
        Group g = group(r.l("groupId"));
        if (!"creator".equals(s.role(g, u))) {
            return fail(200, "只有群主才能设置管理员");
        }
        Member target = managed(r, u, g);
        target.role = "manager".equals(target.role) ? "normal" : "manager";
        groupNotice(s.users.get(target.userId), u, "manager".equals(target.role) ? "up" : "down", g);
        return ok("manager".equals(target.role) ? "已设为管理员" : "已取消管理员");
    }

    /** A member invites someone into the group (the in-app pages' invite mode). */
    Object invite(Req r) {
        User u = user(r);
        Group g = group(r.l("groupId"));
        User target = other(r.l("userId"));
        if (s.role(g, u) == null) {
            return fail(200, "只有群成员才能邀请");
        }
        if (s.role(g, target) != null) {
            return fail(1, "该用户已是群成员");
        }
        s.invite(g, u, target);
        return ok("邀请已发送");
    }

    // ================================================================= topics

    private static void newestFirst(List<Post> list) {
        Collections.sort(list, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return Long.compare(b.addTime, a.addTime);
            }
        });
    }

    Object groupTopics(Req r) {
        Group g = group(r.tailId());
        List<Post> all = s.topicsOf(g.id);
        newestFirst(all);
        List<Post> page = page(all, r, 20);
        if (page.isEmpty()) {
            return fail(20, "暂无话题");
        }
        Map<String, Object> m = ok();
        m.put("list", topics(page));
        return m;
    }

    private List<Post> flagged(Group g, boolean top) {
        List<Post> list = new ArrayList<Post>();
        for (Post t : s.topicsOf(g.id)) {
            if (top ? t.top : t.excellent) {
                list.add(t);
            }
        }
        newestFirst(list);
        return list;
    }

    Object topTopics(Req r) {
        List<Post> list = flagged(group(r.l("gid")), true);
        if (list.isEmpty()) {
            return fail(20, "暂无置顶话题");
        }
        Map<String, Object> m = ok();
        m.put("list", topics(list));
        return m;
    }

    Object excellentTopics(Req r) {
        List<Post> list = page(flagged(group(r.l("gid")), false), r, 20);
        if (list.isEmpty()) {
            return fail(20, "暂无精华话题");
        }
        Map<String, Object> m = ok();
        m.put("list", topics(list));
        return m;
    }

    Object searchTopics(Req r) {
        String key = r.need("title").toLowerCase();
        List<Post> all = new ArrayList<Post>();
        for (Post p : s.posts.values()) {
            if (s.liveTopic(p.id) != null && p.title.toLowerCase().contains(key)) {
                all.add(p);
            }
        }
        if (all.isEmpty()) {
            return fail(20, "没有找到相关话题");
        }
        newestFirst(all);
        Map<String, Object> m = ok();
        m.put("total", all.size());
        m.put("list", topics(page(all, r, 20)));
        return m;
    }

    private Post liveTopic(long id) {
        Post t = s.liveTopic(id);
        if (t == null) {
            throw new Fail(20, "该话题已被删除");
        }
        return t;
    }

    Object topicDetail(Req r) {
        viewer(r);
        Post t = liveTopic(r.tailId());
        t.viewCount++;
        Map<String, Object> m = ok();
        m.put("post", topicDetail(t));
        return m;
    }

    Object replies(Req r) {
        Post t = liveTopic(r.tailId());
        List<Post> page = page(s.repliesOf(t.id), r, 20);
        if (page.isEmpty()) {
            return fail(20, "暂无回复");
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Post p : page) {
            list.add(reply(p));
        }
        Map<String, Object> m = ok();
        m.put("list", list);
        return m;
    }

    /** "url1,url2" → list, at most 12. */
    private static List<String> urls(String csv) {
        List<String> list = new ArrayList<String>();
        if (csv != null) {
            for (String u : csv.split(",")) {
                if (u.trim().length() > 0) {
                    list.add(u.trim());
                }
            }
        }
        if (list.size() > 12) {
            throw new Fail(1, "最多上传12张图片");
        }
        return list;
    }

    /** A member who is not muted may write in the group. */
    private void mayWrite(Group g, User u) {
        Member mb = g.members.get(u.id);
        if (mb == null) {
            throw new Fail(200, "请先加入该群");
        }
        if (mb.shutUp) {
            throw new Fail(200, "您已被禁言");
        }
    }

    Object doPost(Req r) {
        User u = user(r);
        Group g = group(r.l("gid"));
        mayWrite(g, u);
        String title = r.need("title");
        List<String> images = urls(r.p("resourceUrls"));
        Post t = s.newPost(g.id, u.id, null);
        t.title = title;
        t.content = r.p("content") == null ? "" : r.p("content");
        t.resourceUrls = images;
        u.points += s.rule("post");
        Map<String, Object> m = ok("发布成功");
        m.put("post", topicDetail(t));
        return m;
    }

    Object modPost(Req r) {
        User u = user(r);
        Post t = liveTopic(r.l("id"));
        if (t.userId != u.id) {
            return fail(200, "只能编辑自己的话题");
        }
        t.title = r.need("title");
        t.content = r.p("content") == null ? "" : r.p("content");
        t.resourceUrls = urls(r.p("resourceUrls"));
        Map<String, Object> m = ok("修改成功");
        m.put("post", topicDetail(t));
        return m;
    }

    /** Replies to a topic, or to a reply (quoting it); the authors replied to get an "answer" notice. */
    Object doReply(Req r) {
        User u = user(r);
        Post target = s.posts.get(r.l("id"));
        if (target == null || target.deleted) {
            return fail(20, "该话题已被删除");
        }
        Post topic = liveTopic(target.topicId == 0 ? target.id : target.topicId);
        if (topic.closed) {
            return fail(200, "该话题已关闭");
        }
        mayWrite(s.groups.get(topic.groupId), u);
        List<String> images = urls(r.p("resourceUrls"));
        if (blank(r.p("content")) && images.isEmpty()) {
            return fail(1, "请输入回复内容");
        }
        Post reply = s.newPost(topic.groupId, u.id, topic);
        reply.content = r.p("content") == null ? "" : r.p("content");
        reply.resourceUrls = images;
        reply.quoteId = target == topic ? 0 : target.id;
        u.points += s.rule("reply");
        List<Long> told = new ArrayList<Long>();
        for (Post about : new Post[]{topic, target}) {
            if (about.userId != u.id && !told.contains(about.userId)) {
                told.add(about.userId);
                Notice n = postNotice(s.users.get(about.userId), u, "answer", reply);
                n.json.put("content", reply.content);
                n.json.put("postContent", about.topicId == 0 ? about.title : about.content);
            }
        }
        Map<String, Object> m = ok("回复成功");
        m.put("reply", reply(reply));
        return m;
    }

    private Object setFlag(Req r, boolean top) {
        User u = user(r);
        Post t = liveTopic(r.l("id"));
        if (!s.isAdmin(s.groups.get(t.groupId), u)) {
            return fail(200, "只有群主和管理员才能设置");
        }
        if (top) {
            t.top = r.b("setting");
        } else {
            t.excellent = r.b("setting");
        }
        return ok("设置成功");
    }

    Object setTop(Req r) {
        return setFlag(r, true);
    }

    Object setExcellent(Req r) {
        return setFlag(r, false);
    }

    /** Collects, or uncollects when already collected. */
    Object collect(Req r) {
        User u = user(r);
        Post t = liveTopic(r.l("pid"));
        if (s.favoritesOf(u.id).remove(t.id)) {
            return ok("已取消收藏");
        }
        s.favoritesOf(u.id).add(t.id);
        return ok("收藏成功");
    }

    /** A user's topics, newest first (the in-app page topicMy.html). */
    Object userTopics(Req r) {
        long userId = other(r.tailId()).id;
        List<Post> all = new ArrayList<Post>();
        for (Post p : s.posts.values()) {
            if (p.userId == userId && s.liveTopic(p.id) != null) {
                all.add(p);
            }
        }
        newestFirst(all);
        return topicList(page(all, r, 20), "暂无话题");
    }

    /** A user's replies with their topics, newest first (the in-app page topicMyReply.html). */
    Object userReplies(Req r) {
        long userId = other(r.tailId()).id;
        List<Post> all = new ArrayList<Post>();
        for (Post p : s.posts.values()) {
            if (p.userId == userId && p.topicId != 0 && !p.deleted && s.liveTopic(p.topicId) != null) {
                all.add(p);
            }
        }
        newestFirst(all);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Post p : page(all, r, 20)) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            Post t = s.posts.get(p.topicId);
            item.put("id", p.id);
            item.put("postId", t.id);
            item.put("title", t.title);
            item.put("groupName", s.groups.get(t.groupId).name);
            item.put("content", p.content);
            item.put("addTime", p.addTime);
            list.add(item);
        }
        if (list.isEmpty()) {
            return fail(20, "暂无回复");
        }
        Map<String, Object> m = ok();
        m.put("list", list);
        return m;
    }

    /** The signed-in user's collected topics (the in-app page myFavorate.html). */
    Object collectedTopics(Req r) {
        User u = user(r);
        List<Post> all = new ArrayList<Post>();
        for (long id : s.favoritesOf(u.id)) {
            if (s.liveTopic(id) != null) {
                all.add(s.posts.get(id));
            }
        }
        return topicList(page(all, r, 20), "暂无收藏");
    }

    private Object topicList(List<Post> list, String none) {
        if (list.isEmpty()) {
            return fail(20, none);
        }
        Map<String, Object> m = ok();
        m.put("list", topics(list));
        return m;
    }

    /** A live topic or reply that a creator or manager of its group acts on. */
    private Post managedPost(Req r, User u) {
        Post p = s.posts.get(r.l("pid"));
        if (p == null || p.deleted) {
            throw new Fail(20, "该帖子已被删除");
        }
        liveTopic(p.topicId == 0 ? p.id : p.topicId);
        if (!s.isAdmin(s.groups.get(p.groupId), u)) {
            throw new Fail(200, "只有群主和管理员才能操作");
        }
        return p;
    }

    /** Hides or shows again a topic or reply. */
    Object disable(Req r) {
        User u = user(r);
        Post p = managedPost(r, u);
        p.disabled = !p.disabled;
        if (p.userId != u.id) {
            postNotice(s.users.get(p.userId), u, p.disabled ? "shell" : "unShell", p);
        }
        return ok(p.disabled ? "已屏蔽" : "已取消屏蔽");
    }

    Object close(Req r) {
        User u = user(r);
        Post p = managedPost(r, u);
        if (p.closed) {
            return fail(1, "已经关闭");
        }
        p.closed = true;
        if (p.userId != u.id) {
            postNotice(s.users.get(p.userId), u, "close", p);
        }
        return ok("已关闭");
    }

    /** Deletes a topic or reply, by its author or a creator or manager of the group. */
    Object delete(Req r) {
        User u = user(r);
        Post p = s.posts.get(r.l("pid"));
        if (p == null || p.deleted) {
            return fail(20, "该帖子已被删除");
        }
        liveTopic(p.topicId == 0 ? p.id : p.topicId);
        if (p.userId != u.id && !s.isAdmin(s.groups.get(p.groupId), u)) {
            return fail(200, "没有删除权限");
        }
        p.deleted = true;
        postNotice(s.users.get(p.userId), u, p.topicId == 0 ? "deleteM" : "deleteR", p);
        return ok("删除成功");
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("\n", "<br/>");
    }

    Object topicSharePage(Req r) {
        Post t = s.liveTopic(r.tailId());
        if (t == null) {
            return "<html><head><meta charset=\"utf-8\"><title>话题不存在</title></head><body><p>该话题已被删除</p></body></html>";
        }
        User author = s.users.get(t.userId);
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(html(t.title)).append("</title></head><body><h3>").append(html(t.title))
                .append("</h3><p>").append(html(author.nickName)).append(" · ")
                .append(html(s.groups.get(t.groupId).name)).append(" · ")
                .append(date(t.addTime, "yyyy-MM-dd HH:mm")).append("</p><p>").append(html(t.content)).append("</p>");
        for (String url : t.resourceUrls) {
            sb.append("<img src=\"").append(html(url)).append("\" style=\"max-width:100%\"/>");
        }
        return sb.append("<p>").append(s.repliesOf(t.id).size()).append("条回复</p></body></html>").toString();
    }

    Object appSharePage(Req r) {
        return "<html><head><meta charset=\"utf-8\"><title>车主服务</title></head><body><p>"
                + html(State.str(s.data, "about")) + "</p></body></html>";
    }

    // ================================================================= cars, violations, licences, cards

    private JsonObject vehicle(Req r) {
        JsonObject v = s.vehicle(r.need("hphm"), r.need("fdjh"));
        if (v == null) {
            throw new Fail(20, "未查询到该车辆信息，请核对号牌号码和发动机号");
        }
        return v;
    }

    private Map<String, Object> carReply(JsonObject v, String picUrl) {
        Map<String, Object> m = ok();
        m.put("hphm", State.str(v, "hphm"));
        m.put("fdjh", State.str(v, "fdjh"));
        m.put("picUrl", picUrl != null ? picUrl : s.brandLogo(State.str(v, "clpp")));
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("zt", State.str(v, "zt"));
        m.put("carInfo", info);
        return m;
    }

    /** /api/car: with a code, POST adds the car to the user and DELETE removes it; without, a query. */
    Object car(Req r) {
        if (blank(r.p("code"))) {
            return carReply(vehicle(r), null);
        }
        User u = user(r);
        if ("DELETE".equals(r.method)) {
            for (Car c : u.cars) {
                if (c.hphm.equalsIgnoreCase(r.need("hphm"))) {
                    u.cars.remove(c);
                    return ok("删除成功");
                }
            }
            return fail(20, "没有该车辆");
        }
        JsonObject v = vehicle(r);
        Car car = null;
        for (Car c : u.cars) {
            if (c.hphm.equalsIgnoreCase(State.str(v, "hphm"))) {
                car = c;
            }
        }
        if (car == null) {
            car = new Car();
            u.cars.add(car);
        }
        car.hphm = State.str(v, "hphm");
        car.fdjh = State.str(v, "fdjh");
        car.picUrl = blank(r.p("carModelPic")) ? s.brandLogo(State.str(v, "clpp")) : r.p("carModelPic");
        car.violationNotice = r.b("violationNotice");
        car.inspectionNotice = r.b("inspectionNotice");
        carNotices(u, car, v);
        return carReply(v, car.picUrl);
    }

    /** On adding a car: a "wf" notice for unpaid violations, a "limited" one when inspection is due within 30 days. */
    private void carNotices(User u, Car car, JsonObject v) {
        List<JsonObject> unpaid = unpaid(v);
        if (car.violationNotice && !unpaid.isEmpty()) {
            double fine = 0;
            int points = 0;
            for (JsonObject w : unpaid) {
                fine += Double.parseDouble(State.str(w, "fkje"));
                points += w.get("wfjfs").getAsInt();
            }
            pubNotice(u, "wf", String.format("您的车辆%s有%d条违章未处理，罚款%.0f元，记%d分，请及时处理。",
                    car.hphm, unpaid.size(), fine, points));
        }
        long due = days(v, "inspectionDays");
        if (car.inspectionNotice && due - System.currentTimeMillis() < 30 * State.DAY) {
            pubNotice(u, "limited", due < System.currentTimeMillis()
                    ? String.format("您的车辆%s已于%s超过检验有效期，请尽快办理年检。", car.hphm, date(due, "yyyy年M月d日"))
                    : String.format("您的车辆%s的检验有效期将于%s到期，请及时办理年检。", car.hphm, date(due, "yyyy年M月d日")));
        }
    }

    private List<JsonObject> unpaid(JsonObject v) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : v.getAsJsonArray("unpaid")) {
            if (!s.paid.containsKey(State.str(e.getAsJsonObject(), "wfbh"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** A violation record of the data file as the app's model, with times from "daysAgo". */
    private Map<String, Object> violation(JsonObject w, JsonObject v, String... keys) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("hphm", State.str(v, "hphm"));
        m.put("cllx", State.str(v, "cllx"));
        m.put("wfsj", System.currentTimeMillis() - w.get("daysAgo").getAsLong() * State.DAY);
        for (String key : keys) {
            JsonElement e = w.get(key);
            if (e != null) {
                m.put(key, "wfjfs".equals(key) ? (Object) e.getAsInt() : e.getAsString());
            }
        }
        return m;
    }

    Object unpaid(Req r) {
        JsonObject v = vehicle(r);
        List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
        for (JsonObject w : unpaid(v)) {
            Map<String, Object> m = violation(w, v, "wfdz", "fkje", "wfjfs", "wfxw", "wfxwstr", "wfbh", "wfdd");
            m.put("wflx", 0);
            list1.add(m);
        }
        List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
        for (JsonElement e : v.getAsJsonArray("ruled")) {
            JsonObject w = e.getAsJsonObject();
            Map<String, Object> m = violation(w, v, "wfdz", "fkje", "wfjfs", "wfxw", "wfxwstr",
                    "dabh", "dsr", "fzjg", "jdsbh", "zjcx", "znj");
            m.put("wflx", 0);
            m.put("clsj", System.currentTimeMillis() - w.get("clsjDaysAgo").getAsLong() * State.DAY);
            list2.add(m);
        }
        Map<String, Object> m = ok();
        m.put("list1", list1);
        m.put("list2", list2);
        return m;
    }

    /** Paid violations: those of the data file and those paid here since. */
    Object paidList(Req r) {
        JsonObject v = vehicle(r);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (JsonElement e : v.getAsJsonArray("unpaid")) {
            if (s.paid.containsKey(State.str(e.getAsJsonObject(), "wfbh"))) {
                list.add(violation(e.getAsJsonObject(), v, "wfbh", "wfdz", "wfxw", "fkje", "wfjfs"));
            }
        }
        for (JsonElement e : v.getAsJsonArray("paid")) {
            list.add(violation(e.getAsJsonObject(), v, "wfbh", "wfdz", "wfxw", "fkje", "wfjfs"));
        }
        for (Map<String, Object> m : list) {
            m.put("wflx", 1);
        }
        Map<String, Object> m = ok();
        m.put("list", list);
        return m;
    }

    private String payHoursError() {
        JsonObject hours = s.data.getAsJsonObject("payHours");
        int from = hours.get("from").getAsInt();
        int to = hours.get("to").getAsInt();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= from && hour < to ? null : String.format("网上缴费时间为每日%d:00至%d:00", from, to);
    }

    Object checkPayTime(Req r) {
        String error = payHoursError();
        return error == null ? ok() : fail(30, error);
    }

    /** Pays an unpaid violation; the reply is the receipt page shown in a WebView. */
    Object pay(Req r) {
        User u = user(r);
        if (blank(u.card)) {
            return fail(401, "请先绑定信息卡");
        }
        String wfbh = r.need("wfbh");
        JsonObject[] found = s.unpaidViolation(wfbh);
        if (found == null) {
            return fail(20, "该违章不存在或已缴费");
        }
        if ("30191".equals(State.str(found[0], "wfxw"))) {
            return fail(1, "该违章不能网上缴费，请到窗口办理");
        }
        String error = payHoursError();
        if (error != null) {
            return fail(30, error);
        }
        long now = System.currentTimeMillis();
        s.paid.put(wfbh, now);
        JsonObject w = found[0];
        String hphm = State.str(found[1], "hphm");
        pubNotice(u, "pay", String.format("您的车辆%s的违章（编号%s）已缴费%s元。", hphm, wfbh, State.str(w, "fkje")));
        Map<String, Object> m = ok("缴费成功");
        m.put("info", "<html><head><meta charset=\"utf-8\"><title>缴费成功</title></head><body>"
                + "<h3>缴费成功</h3><p>号牌号码：" + html(hphm) + "</p><p>违法记录编号：" + html(wfbh)
                + "</p><p>违法行为：" + html(State.str(w, "wfxwstr")) + "</p><p>罚款金额：" + html(State.str(w, "fkje"))
                + "元</p><p>缴费时间：" + date(now, "yyyy-MM-dd HH:mm:ss") + "</p>"
                + "<button onclick=\"JsInterface.runActivity('ViolationListActivity','')\">完成</button></body></html>");
        return m;
    }

    private Map<String, Object> putLicence(Map<String, Object> m, JsonObject l) {
        for (String key : new String[]{"xm", "sfzmhm", "sjhm", "dabh", "zjcx", "ljjf", "zt", "fzjg"}) {
            m.put(key, State.str(l, key));
        }
        m.put("syyxqz", days(l, "syyxqzDays"));
        m.put("cclzrq", days(l, "cclzrqDays"));
        return m;
    }

    /** Anonymous licence lookup by name, ID number and file number. */
    Object licence(Req r) {
        String xm = r.need("xm");
        String sfzmhm = r.need("sfzmhm");
        String dabh = r.need("dabh");
        for (JsonElement e : s.data.getAsJsonArray("licences")) {
            JsonObject l = e.getAsJsonObject();
            if (State.str(l, "xm").equals(xm) && State.str(l, "sfzmhm").equalsIgnoreCase(sfzmhm)
                    && State.str(l, "dabh").equals(dabh)) {
                return putLicence(ok(), l);
            }
        }
        return fail(20, "未查询到驾驶证信息，请核对后重试");
    }

    /** The licence of the user's bound card, with the card fields (POST and GET answer the same). */
    Object ownLicence(Req r) {
        User u = user(r);
        JsonObject card = blank(u.card) ? null : s.card(u.card);
        if (card == null) {
            return fail(401, "未绑定信息卡");
        }
        JsonObject l = s.licenceByDabh(State.str(card, "dabh"));
        Map<String, Object> m = putLicence(ok(), l);
        m.put("card", u.card);
        m.put("driverNo", u.driverNo);
        m.put("driverName", State.str(l, "xm"));
        return m;
    }

    /** Step 1 of binding a card: checks card and mobile, and sends an SMS code to the mobile. */
    Object cardInput(Req r) {
        User u = user(r);
        String kh = r.need("kh");
        String sjh = r.need("sjh");
        JsonObject card = s.card(kh);
        if (card == null || !State.str(card, "sjh").equals(sjh)) {
            return fail(401, "信息卡号与手机号不一致");
        }
        for (User other : s.users.values()) {
            if (other != u && kh.equals(other.card)) {
                return fail(401, "该信息卡已被其他账号绑定");
            }
        }
        s.cardPending.put(u.id, new String[]{kh, sjh});
        s.smsCode(sjh);
        return ok("验证码已发送至" + sjh.substring(0, 3) + "****" + sjh.substring(sjh.length() - 4));
    }

    /** Step 2: the SMS code binds the card; a licence near expiry gets a "licenseLimited" notice. */
    Object cardValidate(Req r) {
        User u = user(r);
        String[] pending = s.cardPending.get(u.id);
        if (pending == null || !r.need("yzm").equals(s.smsCodes.get(pending[1]))) {
            return fail(401, "验证码错误");
        }
        s.cardPending.remove(u.id);
        s.smsCodes.remove(pending[1]);
        JsonObject card = s.card(pending[0]);
        JsonObject l = s.licenceByDabh(State.str(card, "dabh"));
        u.card = pending[0];
        u.driverNo = State.str(l, "dabh");
        long expiry = days(l, "syyxqzDays");
        if (expiry - System.currentTimeMillis() < 90 * State.DAY) {
            pubNotice(u, "licenseLimited", String.format("您的驾驶证（档案编号%s）有效期至%s，请及时办理换证。",
                    u.driverNo, date(expiry, "yyyy年M月d日")));
        }
        Map<String, Object> m = ok("绑定成功");
        m.put("kh", u.card);
        m.put("driverNo", u.driverNo);
        return m;
    }

    Object cardUnbind(Req r) {
        User u = user(r);
        if (blank(u.card)) {
            return fail(20, "未绑定信息卡");
        }
        u.card = null;
        u.driverNo = null;
        return ok("解绑成功");
    }
}
