/*
 * Stand-in for the app's own backend at UrlConstant.ROOT_URL (http://203.0.113.10:8090/app), which
 * cannot be reached here. It is a small working server on 127.0.0.1: it answers every endpoint of
 * UrlConstant under /app/... with the flat JSON replies the Api* classes parse, computed from what
 * the app sends and from the state kept in memory (State), with the reference data of
 * /server/data.json. It also stands in for the WebDAV picture storage (PUT/GET /caricon/<name>,
 * for any Host and for absolute-form targets, since the fixed hosts 203.0.113.x:800 reach it
 * through the JVM's http proxy setting), for Weibo's users/show (/2/users/show.json) and for
 * WeChat's sign-in token and profile (/sns/oauth2/access_token, /sns/userinfo), answered from
 * /signin.properties.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import standin.SignInService;

public class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final State state;
    private final Handlers handlers;
    /** WebDAV storage: name under /caricon/ → bytes. */
    private final Map<String, byte[]> storage = new ConcurrentHashMap<String, byte[]>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        state = new State(base, loadData());
        for (String name : state.placeholderNames()) {
            storage.put(name, State.png(96, 96, name));
        }
        // the sign-in accounts' avatars live on a fixed storage host, which is this server
        for (String key : new String[]{"qq.avatar", "sina.avatar", "wechat.avatar"}) {
            String url = SignInService.setting(key);
            int at = url.indexOf("/caricon/");
            if (at >= 0) {
                String name = url.substring(at + "/caricon/".length());
                storage.put(name, State.png(96, 96, name));
            }
        }
        handlers = new Handlers(state);
        http.createContext("/app/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleApi(ex);
            }
        });
        http.createContext("/caricon/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleStorage(ex);
            }
        });
        http.createContext("/2/users/show.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleWeiboUser(ex);
            }
        });
        http.createContext("/sns/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleWeChat(ex);
            }
        });
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ex.getRequestBody().close();
                send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start on port " + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Queues a notice (a Message) for a user as the backend would, and pushes to the user's alias
     * that notices wait. type is "pri" or "pub", action a MessageAction value. Returns its id.
     */
    public long queueNotice(long userId, String type, String action, String content) {
        State.Notice notice;
        synchronized (state) {
            State.User user = state.users.get(userId);
            if (user == null) {
                throw new IllegalArgumentException("no user " + userId);
            }
            notice = state.notice(user, type, action);
            notice.json.put("content", content);
        }
        pushPending();
        return ((Number) notice.json.get("id")).longValue();
    }

    /**
     * Invites a user into a group as the invite page does (State.invite): an invitation and its
     * pri "invent" notice, pushed to the invitee. Returns the invitation's id.
     */
    public long invite(long groupId, long fromUserId, long toUserId) {
        State.Invitation invitation;
        synchronized (state) {
            State.Group group = state.groups.get(groupId);
            State.User from = state.users.get(fromUserId);
            State.User to = state.users.get(toUserId);
            if (group == null || from == null || to == null) {
                throw new IllegalArgumentException("no group " + groupId + " or user " + fromUserId + "/" + toUserId);
            }
            invitation = state.invite(group, from, to);
        }
        pushPending();
        return invitation.id;
    }

    /** Sends a chat text from one user to another through the chat service stand-in. */
    public void deliverChat(long fromUserId, long toUserId, String text) {
        String from;
        String to;
        synchronized (state) {
            State.User a = state.users.get(fromUserId);
            State.User b = state.users.get(toUserId);
            if (a == null || b == null) {
                throw new IllegalArgumentException("no user " + (a == null ? fromUserId : toUserId));
            }
            from = a.emName;
            to = b.emName;
        }
        com.easemob.chat.EMChatServer.deliver(from, to, text);
    }

    /** The last verification code sent by SMS to a mobile number (register or information card). */
    public String smsCode(String mobile) {
        synchronized (state) {
            return state.smsCodes.get(mobile);
        }
    }

    private static JsonObject loadData() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/server/data.json");
        if (in == null) {
            throw new IOException("/server/data.json is not on the classpath");
        }
        try {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- API

    private void handleApi(HttpExchange ex) throws IOException {
        Object reply;
        try {
            Handlers.Req req = readRequest(ex);
            synchronized (state) {
                reply = handlers.dispatch(req);
            }
        } catch (JsonParseException e) {
            reply = Handlers.fail(120, "参数错误");
        } catch (Exception e) {
            e.printStackTrace();
            reply = Handlers.fail(1, "系统错误");
        }
        pushPending();
        // the in-app pages (file:///android_asset) call the API from another origin
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        if (reply instanceof String) {
            send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Tells the push service stand-in about notices queued since the last call. */
    private void pushPending() {
        List<State.Notice> pending;
        synchronized (state) {
            pending = state.drainPushes();
        }
        for (State.Notice n : pending) {
            Map<String, Object> push = new LinkedHashMap<String, Object>(n.json);
            push.put("message", State.noticeKind((String) n.json.get("action")));
            cn.jpush.android.api.JPushInterface.sendMessage(String.valueOf(n.receiverId), GSON.toJson(push));
        }
    }

    /** Method, path below /app, and the merged parameters: query over JSON body over form body. */
    private Handlers.Req readRequest(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring("/app".length());
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        Map<String, String> params = new HashMap<String, String>();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) {
                    params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else if (body.length() > 0) {
            parseForm(body, params);
        }
        parseForm(ex.getRequestURI().getRawQuery(), params);
        return new Handlers.Req(ex.getRequestMethod(), path, params);
    }

    private static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.length() == 0) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (key.length() > 0) {
                into.put(key, value);
            }
        }
    }

    // ---------------------------------------------------------------- WebDAV storage

    private void handleStorage(HttpExchange ex) throws IOException {
        String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/caricon/".length()), "UTF-8");
        String method = ex.getRequestMethod();
        byte[] body = readAll(ex.getRequestBody());
        if ("PUT".equals(method)) {
            if (name.length() == 0 || name.contains("/")) {
                send(ex, 409, "text/plain; charset=utf-8", "Conflict".getBytes(StandardCharsets.UTF_8));
                return;
            }
            boolean existed = storage.put(name, body) != null;
            send(ex, existed ? 204 : 201, null, new byte[0]);
        } else if ("GET".equals(method)) {
            byte[] data = storage.get(name);
            if (data == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, contentType(name), data);
            }
        } else {
            // Methods other than PUT and GET, such as DELETE, PROPFIND or MKCOL, get 405 here,
            // unlike a WebDAV server, which serves them.
            send(ex, 405, null, new byte[0]);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- Weibo users/show

    private void handleWeiboUser(HttpExchange ex) throws IOException {
        ex.getRequestBody().close();
        Map<String, String> q = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        String uid = SignInService.setting("sina.uid");
        if (uid.length() > 0 && uid.equals(q.get("uid")) && SignInService.setting("sina.token").equals(q.get("access_token"))) {
            // Weibo's users/show returns many more user fields; this stub gives only id,
            // screen_name, profile_image_url and gender.
            reply.put("id", Long.parseLong(uid));
            reply.put("screen_name", SignInService.setting("sina.screen_name"));
            reply.put("profile_image_url", SignInService.setting("sina.avatar"));
            reply.put("gender", SignInService.setting("sina.gender"));
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } else {
            reply.put("error", "invalid_access_token");
            reply.put("error_code", 21332);
            reply.put("request", "/2/users/show.json");
            send(ex, 401, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- WeChat sign-in

    /**
     * WeChat's sns/oauth2/access_token (the code WeChat handed the app, wechat.token, for the
     * account's token and openid) and sns/userinfo (the profile of that token and openid); any
     * other value gets WeChat's error answer {errcode, errmsg}.
     */
    private void handleWeChat(HttpExchange ex) throws IOException {
        ex.getRequestBody().close();
        Map<String, String> q = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        String path = ex.getRequestURI().getPath();
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if ("/sns/oauth2/access_token".equals(path) && SignInService.setting("wechat.token").equals(q.get("code"))
                && "authorization_code".equals(q.get("grant_type"))) {
            reply.put("access_token", SignInService.setting("wechat.access_token"));
            // WeChat's access_token reply also carries refresh_token and scope; this stub gives
            // only access_token, expires_in and openid.
            reply.put("expires_in", 7200);
            reply.put("openid", SignInService.setting("wechat.openid"));
        } else if ("/sns/userinfo".equals(path) && SignInService.setting("wechat.access_token").equals(q.get("access_token"))
                && SignInService.setting("wechat.openid").equals(q.get("openid"))) {
            // WeChat's userinfo reply also carries openid, country and privilege, which this stub
            // leaves out.
            reply.put("nickname", SignInService.setting("wechat.nickname"));
            reply.put("sex", Integer.parseInt(SignInService.setting("wechat.sex")));
            reply.put("province", SignInService.setting("wechat.province"));
            reply.put("city", SignInService.setting("wechat.city"));
            reply.put("headimgurl", SignInService.setting("wechat.avatar"));
        } else {
            reply.put("errcode", path.endsWith("access_token") ? 40029 : 40001);
            reply.put("errmsg", path.endsWith("access_token") ? "invalid code" : "invalid credential");
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- plumbing

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** An empty body sends none. */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }
}
