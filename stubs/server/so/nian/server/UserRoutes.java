/*
 * Backend stand-in, users: signup, login, profile, settings, third-party bindings, follows, user
 * lists and search, contacts and the blacklist.
 */
package so.nian.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static so.nian.server.NianServer.err;
import static so.nian.server.NianServer.ok;
import static so.nian.server.Store.empty;
import static so.nian.server.Store.obj;

/**
 * Registers the user routes on the server; each handler reads and changes the in-memory Store
 * directly. Routes added with open run without a session, and those added with on act for the
 * caller held in q.me.
 */
final class UserRoutes {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern MD5 = Pattern.compile("[0-9a-fA-F]{32}");
    private static final List<String> OAUTH_TYPES = List.of("wechat", "QQ", "weibo");

    private UserRoutes() {
    }

    static void register(NianServer s, Store st) {
        // ---------------------------------------------------------- accounts (no session)
        s.open("POST", "/user/signup", q -> {
            String name = q.p("username"), email = q.p("email"), pw = q.p("password");
            if (empty(name) || name.trim().length() > 30) return err(1, "bad name");
            if (empty(email) || !EMAIL.matcher(email.trim()).matches()) return err(3, "bad email");
            if (pw == null || !MD5.matcher(pw).matches()) return err(4, "bad password");
            if (st.byEmail(email) != null) return err(2, "email registered");
            if (st.byName(name) != null) return err(5, "name taken");
            Store.User u = st.newUser(name);
            u.email = email.trim();
            u.password = pw;
            u.hard = "0".equals(q.p("daily")); // the app sends "0" for hard mode at signup
            return ok(obj("uid", String.valueOf(u.uid), "shell", st.newShell(u)));
        });
        s.open("POST", "/user/login", q -> {
            String email = q.p("email"), pw = q.p("password");
            Store.User u = empty(email) ? null : st.byEmail(email);
            if (u == null || pw == null || u.password.isEmpty() || !u.password.equalsIgnoreCase(pw)) {
                return err(1, "wrong email or password");
            }
            return ok(obj("uid", String.valueOf(u.uid), "shell", st.newShell(u)));
        });
        s.open("GET", "/user/check", q -> {
            String name = q.p("username");
            if (empty(name) || name.trim().length() > 30) return err(1, "bad name");
            return st.byName(name) == null ? ok("0") : err(2, "name taken");
        });
        s.open("GET", "/check/email", q -> ok(!empty(q.p("email")) && st.byEmail(q.p("email")) != null ? "1" : "0"));
        // This only checks that the email is registered. No mail is sent here.
        s.open("POST", "/password/reset/mail", q ->
                !empty(q.p("email")) && st.byEmail(q.p("email")) != null ? ok("1") : err(404, "email not registered"));
        // The newest Android build and its download link: -Dnian.version.build=N, -Dnian.version.url=U.
        s.open("GET", "/version", q -> ok(obj("android", obj("build", Integer.getInteger("nian.version.build", 0),
                "url", System.getProperty("nian.version.url", "")))));

        // ---------------------------------------------------------- profile
        s.on("GET", "/user/{user_id}", q -> {
            Store.User u = st.user(q.path("user_id"));
            if (u == null) return err(404, "no such user");
            if (u.uid == q.me.uid) u.lastdate = Store.now();
            return ok(obj("user", st.userJson(u, q.me)));
        });
        s.on("PUT", "/user/{user_id}", q -> {
            if (q.pathInt("user_id") != q.me.uid) return err(403, "not yours");
            Store.User u = q.me;
            String name = q.p("name"), email = q.p("email"), phone = q.p("phone"), daily = q.p("daily");
            if (name != null) {
                Store.User other = st.byName(name);
                if (empty(name) || name.trim().length() > 30) return err(1, "bad name");
                if (other != null && other != u) return err(2, "name taken");
            }
            if (email != null) {
                Store.User other = st.byEmail(email);
                if (!EMAIL.matcher(email.trim()).matches()) return err(3, "bad email");
                if (other != null && other != u) return err(2, "email taken");
            }
            if (!empty(phone)) {
                for (Store.User other : st.users.values()) {
                    if (other != u && phone.trim().equals(other.phone)) return err(2, "phone taken");
                }
            }
            if (name != null) u.name = name.trim();
            if (email != null) u.email = email.trim();
            if (phone != null) u.phone = phone.trim();
            if (daily != null) u.hard = "1".equals(daily);
            return ok(null);
        });
        s.on("GET", "/user/{user_id}/summary", q -> {
            Store.User u = st.user(q.path("user_id"));
            if (u == null) return err(404, "no such user");
            List<Store.Step> mine = st.stepsOf(u.uid);
            long likedDreams = st.dreams.values().stream().filter(d -> d.likes.containsKey(u.uid)).count();
            long likedSteps = st.steps.values().stream().filter(x -> x.likes.containsKey(u.uid)).count();
            long replies = st.topics.values().stream().filter(t -> t.uid == u.uid && t.answer).count();
            long topics = st.topics.values().stream().filter(t -> t.uid == u.uid && !t.answer).count();
            return ok(obj("liked_dreams", likedDreams, "liked_steps", likedSteps, "total_replies", replies,
                    "total_steps", mine.size(), "total_topics", topics));
        });
        s.on("POST", "/oauth/password/check", q ->
                ok(q.p("password") != null && q.me.password.equalsIgnoreCase(q.p("password")) ? "1" : "0"));
        s.on("POST", "/oauth/email/binding", q -> {
            String email = q.p("email"), pw = q.p("password");
            if (empty(email) || !EMAIL.matcher(email.trim()).matches()) return err(3, "bad email");
            if (pw == null || !MD5.matcher(pw).matches()) return err(4, "bad password");
            Store.User other = st.byEmail(email);
            if (other != null && other != q.me) return err(2, "email taken");
            q.me.email = email.trim();
            q.me.password = pw;
            return ok(null);
        });
        s.on("POST", "/user/private/setting", q -> {
            q.me.findByPhone = "1".equals(q.p("find_by_phone")) ? 1 : 0;
            q.me.findByWeibo = "1".equals(q.p("find_by_weibo")) ? 1 : 0;
            return ok(null);
        });

        // ---------------------------------------------------------- third-party bindings
        s.open("GET", "/oauth", q -> {
            // The app id and secret for every provider are fixed empty strings. The JSON is
            // Base64-encoded and wrapped by hand rather than through ok.
            Map<String, Object> empty = obj("appid", "", "appsecret", "");
            String json = NianServer.GSON.toJson(obj("wechat", empty, "weibo", empty, "qq", empty));
            return obj("error", 0, "data", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        });
        s.open("POST", "/oauth/check", q -> {
            if (!OAUTH_TYPES.contains(q.p("type")) || empty(q.p("auth_id"))) return err(1, "bad type or id");
            return ok(st.byOauth(q.p("type"), q.p("auth_id")) != null ? "1" : "0");
        });
        s.open("POST", "/oauth/login", q -> {
            Store.User u = OAUTH_TYPES.contains(q.p("type")) ? st.byOauth(q.p("type"), q.p("auth_id", "")) : null;
            if (u == null) return err(1, "not bound");
            return ok(obj("uid", String.valueOf(u.uid), "shell", st.newShell(u)));
        });
        s.open("POST", "/oauth/attempt", q -> {
            String type = q.p("type"), authId = q.p("auth_id"), name = q.p("username");
            if (!OAUTH_TYPES.contains(type) || empty(authId)) return err(1, "bad type or id");
            if (empty(name) || name.trim().length() > 30) return err(1, "bad name");
            if (st.byName(name) != null) return err(2, "name taken");
            if (st.byOauth(type, authId) != null) return err(3, "already bound");
            Store.User u = st.newUser(name);
            u.oauth.put(type, new String[]{authId, q.p("nickname", "")});
            return ok(obj("uid", String.valueOf(u.uid), "shell", st.newShell(u)));
        });
        s.on("GET", "/oauth/all", q -> {
            Map<String, Object> data = obj();
            for (String type : OAUTH_TYPES) {
                String[] b = q.me.oauth.get(type);
                data.put(type, b == null ? 0 : 1);
                data.put(type + "_username", b == null ? "" : b[1]);
            }
            return ok(data);
        });
        s.on("POST", "/oauth/auth/binding", q -> {
            String type = q.p("type"), authId = q.p("auth_id");
            if (!OAUTH_TYPES.contains(type) || empty(authId)) return err(1, "bad type or id");
            Store.User other = st.byOauth(type, authId);
            if (other != null && other != q.me) return err(2, "bound to another account");
            q.me.oauth.put(type, new String[]{authId, q.p("nickname", "")});
            return ok(null);
        });
        s.on("GET", "/oauth/remove", q -> {
            if (!OAUTH_TYPES.contains(q.p("type"))) return err(1, "bad type");
            if (q.me.email.isEmpty() && q.me.oauth.size() == 1 && q.me.oauth.containsKey(q.p("type"))) {
                return err(2, "last way to log in");
            }
            q.me.oauth.remove(q.p("type"));
            return ok(null);
        });

        // ---------------------------------------------------------- follows and lists
        s.on("GET", "/user/{user_id}/follow", q -> {
            Store.User target = st.user(q.path("user_id"));
            if (target == null || target == q.me) return err(1, "cannot follow");
            if (st.blocked(target.uid, q.me)) return err(3, "blocked");
            if (q.me.follows.add(target.uid)) st.notify(target.uid, 3, q.me, null, null, "", "");
            return ok(null);
        });
        s.on("GET", "/user/{user_id}/unfollow", q -> {
            q.me.follows.remove(q.pathInt("user_id"));
            return ok(null);
        });
        s.on("GET", "/user/{user_id}/friends", q -> {
            Store.User u = st.user(q.path("user_id"));
            if (u == null) return err(404, "no such user");
            List<Store.User> list = u.follows.stream().map(st.users::get).collect(Collectors.toList());
            return usersPage(st, list, q);
        });
        s.on("GET", "/user/{user_id}/fans", q -> {
            Store.User u = st.user(q.path("user_id"));
            if (u == null) return err(404, "no such user");
            return usersPage(st, st.fans(u.uid), q);
        });
        s.on("GET", "/user/search", q -> usersPage(st, search(st, q.p("keyword")), q));
        s.on("GET", "/user/{user_id}/friends/search", q -> {
            Store.User u = st.user(q.path("user_id"));
            if (u == null) return err(404, "no such user");
            List<Store.User> all = search(st, q.p("keyword"));
            List<Map<String, Object>> local = new ArrayList<>(), everyone = new ArrayList<>();
            for (Store.User x : Store.page(all.stream().filter(x -> u.follows.contains(x.uid)).collect(Collectors.toList()), q.page())) {
                local.add(st.userItem(x, q.me));
            }
            for (Store.User x : Store.page(all, q.page())) everyone.add(st.userItem(x, q.me));
            return ok(obj("local", local, "all", everyone));
        });
        s.on("POST", "/contact", q -> {
            List<Map<String, Object>> found = new ArrayList<>();
            List<String> phones = new ArrayList<>();
            try {
                JsonElement parsed = JsonParser.parseString(q.p("contacts", "[]"));
                JsonArray arr = parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
                for (JsonElement e : arr) {
                    if (e.isJsonObject() && e.getAsJsonObject().has("phone")) {
                        phones.add(e.getAsJsonObject().get("phone").getAsString().replaceAll("[^0-9+]", ""));
                    }
                }
            } catch (RuntimeException e) {
                return obj("error", 1, "status", 400, "data", found);
            }
            for (Store.User u : st.users.values()) {
                if (u != q.me && u.findByPhone == 1 && !u.phone.isEmpty() && phones.contains(u.phone)) {
                    found.add(obj("name", u.name, "uid", String.valueOf(u.uid), "type", 1, "follow", st.follows(q.me, u.uid) ? 1 : 0));
                }
            }
            return obj("error", 0, "status", 200, "data", Store.page(found, q.page()));
        });

        // ---------------------------------------------------------- blacklist
        s.on("POST", "/blacklist/add", q -> {
            Store.User other = st.user(q.p("user"));
            if (other == null || other == q.me) return err(1, "no such user");
            q.me.blacklist.add(other.uid);
            q.me.follows.remove(other.uid);
            other.follows.remove(q.me.uid);
            return ok(null);
        });
        s.on("POST", "/blacklist/remove", q -> {
            q.me.blacklist.remove(Store.toInt(q.p("user"), -1));
            return ok(null);
        });
        s.on("GET", "/user/{user_id}/blacklist", q -> {
            if (q.pathInt("user_id") != q.me.uid) return err(403, "not yours");
            List<Map<String, Object>> list = new ArrayList<>();
            for (int uid : q.me.blacklist) list.add(obj("uid", String.valueOf(uid), "name", st.name(uid)));
            return ok(list);
        });
    }

    private static List<Store.User> search(Store st, String keyword) {
        if (empty(keyword)) return new ArrayList<>();
        return st.users.values().stream().filter(u -> Store.contains(u.name, keyword.trim())).collect(Collectors.toList());
    }

    private static Object usersPage(Store st, List<Store.User> list, NianServer.Req q) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.User u : Store.page(list, q.page())) out.add(st.userItem(u, q.me));
        return ok(obj("page", q.page(), "perPage", Store.PAGE, "users", out));
    }
}
