/*
 * Backend stand-in, steps: post (with the coin reward for the first step of the day), edit,
 * delete, like, the follow and like feeds, a user's steps, liked steps, step search and the
 * comments under a step.
 */
package so.nian.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static so.nian.server.NianServer.err;
import static so.nian.server.NianServer.ok;
import static so.nian.server.Store.empty;
import static so.nian.server.Store.obj;

final class StepRoutes {

    /** Gifts (pet energy) a step brings for each pet its author owns. */
    static final int ENERGY_PER_PET = 10;

    private StepRoutes() {
    }

    static void register(NianServer s, Store st) {
        s.on("POST", "/dream/{dream_id}/step/create", q -> {
            Store.Dream d = st.dream(q.path("dream_id"));
            if (d == null || d.removed) return err(404, "no such dream");
            if (!Store.isMember(d, q.me)) return err(403, "not a member");
            List<Store.Photo> photos = photos(q.p("images"));
            if (photos == null) return err(1, "bad images");
            if (empty(q.p("content")) && photos.isEmpty() && Store.toInt(q.p("type"), 7) != 1) return err(1, "empty step");
            Store.Step x = new Store.Step();
            x.id = st.nextId("step");
            x.dream = d.id;
            x.uid = q.me.uid;
            x.content = q.p("content", "");
            x.type = Store.toInt(q.p("type"), photos.isEmpty() ? 7 : 3);
            x.images = photos;
            x.created = d.lastdate = q.me.lastdate = Store.now();
            st.steps.put(x.id, x);
            q.me.energy += ENERGY_PER_PET * q.me.pets.size();
            String image = photos.isEmpty() ? "" : photos.get(0).path;
            if (d.uid != q.me.uid) st.notify(d.uid, 6, q.me, d, x, x.content, image);
            for (int member : d.members) st.notify(member, 19, q.me, d, x, x.content, image);
            // The first step of the day (GMT+8) earns coins: 1 in easy mode, more for a hard-mode streak.
            long today = Store.day(x.created);
            boolean first = q.me.lastStepDay != today;
            int coin = 0;
            if (first) {
                q.me.streak = q.me.lastStepDay == today - 1 ? q.me.streak + 1 : 1;
                q.me.lastStepDay = today;
                coin = q.me.hard ? Math.min(1 + q.me.streak, 5) : 1;
                q.me.coin += coin;
            }
            return ok(obj("isfirst", Store.flag(first), "coin", String.valueOf(coin),
                    "totalCoin", String.valueOf(q.me.coin)));
        });
        s.on("POST", "/v2/step/{step_id}/edit", q -> {
            Store.Step x = st.step(q.path("step_id"));
            if (x == null) return err(404, "no such step");
            if (x.uid != q.me.uid) return err(403, "not yours");
            if (q.p("images") != null) {
                List<Store.Photo> photos = photos(q.p("images"));
                if (photos == null) return err(1, "bad images");
                x.images = photos;
            }
            if (q.p("content") != null) x.content = q.p("content");
            if (q.p("type") != null) x.type = Store.toInt(q.p("type"), x.type);
            return ok(String.valueOf(x.id));
        });
        s.on("GET", "/step/{step_id}/delete", q -> {
            Store.Step x = st.step(q.path("step_id"));
            if (x == null) return err(404, "no such step");
            Store.Dream d = st.dreams.get(x.dream);
            if (x.uid != q.me.uid && (d == null || d.uid != q.me.uid)) return err(403, "not yours");
            st.steps.remove(x.id);
            st.comments.values().removeIf(c -> c.step == x.id);
            return ok(null);
        });
        s.on("GET", "/step/{step_id}/like", q -> {
            Store.Step x = st.step(q.path("step_id"));
            if (!st.canSee(x, q.me)) return err(404, "no such step");
            if (x.likes.putIfAbsent(q.me.uid, Store.now()) == null) {
                Store.Dream d = st.dreams.get(x.dream);
                st.notify(x.uid, 8, q.me, d, x, x.content, x.images.isEmpty() ? "" : x.images.get(0).path);
            }
            return ok(null);
        });
        s.on("GET", "/step/{step_id}/unlike", q -> {
            Store.Step x = st.step(q.path("step_id"));
            if (x != null) x.likes.remove(q.me.uid);
            return ok(null);
        });
        s.on("GET", "/v2/step/{step_id}/like/users", q -> {
            Store.Step x = st.step(q.path("step_id"));
            if (!st.canSee(x, q.me)) return err(404, "no such step");
            List<Map<String, Object>> out = new ArrayList<>();
            for (int uid : Store.page(Store.newestFirst(x.likes.keySet(), x.likes::get), q.page())) {
                out.add(obj("uid", String.valueOf(uid), "username", st.name(uid),
                        "follow", Store.flag(st.follows(q.me, uid)), "type", 1, "rewardtype", 0));
            }
            return ok(out);
        });

        // ---------------------------------------------------------- feeds and lists
        s.on("GET", "/v2/explore/follow", q -> {
            List<Store.Step> list = st.steps.values().stream().filter(x -> x.uid != q.me.uid && st.canSee(x, q.me)
                    && (q.me.follows.contains(x.uid) || st.dreams.get(x.dream).followers.containsKey(q.me.uid)))
                    .collect(Collectors.toList());
            return ok(obj("items", cards(st, Store.page(Store.newestFirst(list, x -> x.created), q.page()), q.me)));
        });
        s.on("GET", "/v2/explore/like", q -> {
            // What the people I follow liked: steps and dreams, newest like first.
            List<Object[]> likes = new ArrayList<>();
            for (Store.Step x : st.steps.values()) {
                if (!st.canSee(x, q.me)) continue;
                x.likes.forEach((uid, t) -> {
                    if (q.me.follows.contains(uid)) likes.add(new Object[]{t, uid, x});
                });
            }
            for (Store.Dream d : st.dreams.values()) {
                if (!st.canSee(d, q.me)) continue;
                d.likes.forEach((uid, t) -> {
                    if (q.me.follows.contains(uid)) likes.add(new Object[]{t, uid, d});
                });
            }
            likes.sort(Comparator.comparingLong((Object[] l) -> (Long) l[0]).reversed());
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object[] l : Store.page(likes, q.page())) {
                Map<String, Object> item;
                if (l[2] instanceof Store.Step) {
                    item = st.card((Store.Step) l[2], q.me);
                } else {
                    Store.Dream d = (Store.Dream) l[2];
                    item = obj("sid", "0", "dream", String.valueOf(d.id), "title", d.title, "uid", String.valueOf(d.uid),
                            "user", st.name(d.uid), "content", d.content, "lastdate", String.valueOf(l[0]),
                            "likes", String.valueOf(d.likes.size()), "liked", Store.flag(d.likes.containsKey(q.me.uid)),
                            "comments", "0", "type", 0, "image", d.image, "width", "0", "height", "0",
                            "images", new ArrayList<>(), "member", 0, "type_of", 1);
                }
                item.put("uidlike", String.valueOf(l[1]));
                item.put("userlike", st.name((Integer) l[1]));
                out.add(item);
            }
            return ok(obj("items", out));
        });
        s.on("GET", "/v2/user/{user_id}/steps", q -> {
            int uid = q.pathInt("user_id");
            List<Store.Step> list = st.steps.values().stream().filter(x -> x.uid == uid && st.canSee(x, q.me))
                    .collect(Collectors.toList());
            return ok(obj("steps", cards(st, Store.page(Store.newestFirst(list, x -> x.created), q.page()), q.me)));
        });
        s.on("GET", "/user/{user_id}/like/steps", q -> {
            int uid = q.pathInt("user_id");
            List<Store.Step> list = st.steps.values().stream().filter(x -> x.likes.containsKey(uid) && st.canSee(x, q.me))
                    .collect(Collectors.toList());
            return ok(cards(st, Store.page(Store.newestFirst(list, x -> x.likes.get(uid)), q.page()), q.me));
        });
        s.on("GET", "/v2/search/step", q -> {
            String k = q.p("keyword");
            List<Store.Step> list = empty(k) ? new ArrayList<>() : st.steps.values().stream()
                    .filter(x -> Store.contains(x.content, k.trim()) && st.canSee(x, q.me)).collect(Collectors.toList());
            return ok(obj("steps", cards(st, Store.page(Store.newestFirst(list, x -> x.created), q.page()), q.me)));
        });

        // ---------------------------------------------------------- comments
        s.on("GET", "/v2/step/{step_id}/comments", q -> {
            Store.Step x = st.step(q.path("step_id"));
            if (!st.canSee(x, q.me)) return err(404, "no such step");
            List<Store.Comment> list = st.comments.values().stream().filter(c -> c.step == x.id).collect(Collectors.toList());
            if ("desc".equals(q.p("sort"))) java.util.Collections.reverse(list);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.Comment c : Store.page(list, q.page())) out.add(st.commentJson(c));
            return ok(obj("step", st.card(x, q.me), "comments", out));
        });
        s.on("POST", "/v2/step/{step_id}/comment", q -> {
            Store.Step x = st.step(q.path("step_id"));
            if (!st.canSee(x, q.me)) return err(404, "no such step");
            if (empty(q.p("content"))) return err(1, "empty comment");
            if (st.blocked(x.uid, q.me)) return err(3, "blocked");
            Store.Comment c = new Store.Comment();
            c.id = st.nextId("comment");
            c.step = x.id;
            c.uid = q.me.uid;
            c.content = q.p("content");
            c.type = Store.toInt(q.p("type"), 0);
            c.created = Store.now();
            st.comments.put(c.id, c);
            Store.Dream d = st.dreams.get(x.dream);
            String image = x.images.isEmpty() ? "" : x.images.get(0).path;
            List<Store.Notice> sent = new ArrayList<>();
            sent.add(st.notify(x.uid, 0, q.me, d, x, c.content, image));
            for (Store.User u : st.mentioned(c.content)) {
                if (u.uid != x.uid && st.canSee(d, u)) sent.add(st.notify(u.uid, 1, q.me, d, x, c.content, image));
            }
            sent.stream().filter(n -> n != null).forEach(n -> n.cid = c.id);
            return ok(String.valueOf(c.id));
        });
        s.on("GET", "/step/comment/{comment_id}/delete", q -> {
            Store.Comment c = st.comments.get(q.pathInt("comment_id"));
            if (c == null) return err(404, "no such comment");
            Store.Step x = st.steps.get(c.step);
            if (c.uid != q.me.uid && (x == null || x.uid != q.me.uid)) return err(403, "not yours");
            st.comments.remove(c.id);
            return ok(null);
        });
    }

    private static List<Map<String, Object>> cards(Store st, List<Store.Step> list, Store.User viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Step x : list) out.add(st.card(x, viewer));
        return out;
    }

    /** The images field: a JSON list of {path, width, height}; absent or empty = none, null = malformed. */
    private static List<Store.Photo> photos(String json) {
        List<Store.Photo> out = new ArrayList<>();
        if (empty(json)) return out;
        try {
            JsonElement parsed = JsonParser.parseString(json);
            if (!parsed.isJsonArray()) return null;
            JsonArray arr = parsed.getAsJsonArray();
            for (JsonElement e : arr) {
                if (!e.isJsonObject()) return null;
                JsonObject o = e.getAsJsonObject();
                if (!o.has("path") || o.get("path").isJsonNull()) return null;
                Store.Photo p = new Store.Photo();
                p.path = o.get("path").getAsString();
                p.width = o.has("width") && !o.get("width").isJsonNull() ? o.get("width").getAsString() : "0";
                p.height = o.has("height") && !o.get("height").isJsonNull() ? o.get("height").getAsString() : "0";
                out.add(p);
            }
            return out;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
