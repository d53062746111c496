/*
 * Backend stand-in, dreams: create and edit, status (private, complete, removed), follow and like,
 * the dream page with its steps, dream lists, multi-user dreams (members, invites, join, leave,
 * kick), discover lists and dream search.
 */
package so.nian.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static so.nian.server.NianServer.err;
import static so.nian.server.NianServer.ok;
import static so.nian.server.Store.empty;
import static so.nian.server.Store.obj;

final class DreamRoutes {

    private DreamRoutes() {
    }

    static void register(NianServer s, Store st) {
        // ---------------------------------------------------------- create, edit, status
        s.on("POST", "/dream", q -> {
            if (empty(q.p("title"))) return err(1, "title required");
            Store.Dream d = new Store.Dream();
            d.id = st.nextId("dream");
            d.uid = q.me.uid;
            apply(d, q, "img");
            d.created = d.lastdate = Store.now();
            st.dreams.put(d.id, d);
            return ok(String.valueOf(d.id));
        });
        s.on("POST", "/dream/{dream_id}/edit", q -> {
            Store.Dream d = st.dream(q.path("dream_id"));
            if (d == null || d.removed) return err(404, "no such dream");
            if (d.uid != q.me.uid) return err(403, "not yours");
            if (q.p("title") != null && empty(q.p("title"))) return err(1, "title required");
            apply(d, q, "image");
            return ok(String.valueOf(d.id));
        });
        s.on("GET", "/dream/{dream_id}/follow", q -> {
            Store.Dream d = st.dream(q.path("dream_id"));
            if (!st.canSee(d, q.me)) return err(404, "no such dream");
            if (d.followers.putIfAbsent(q.me.uid, Store.now()) == null) {
                st.notify(d.uid, 20, q.me, d, null, "", d.image);
            }
            return ok(null);
        });
        s.on("GET", "/dream/{dream_id}/unfollow", q -> {
            Store.Dream d = st.dream(q.path("dream_id"));
            if (d != null) d.followers.remove(q.me.uid);
            return ok(null);
        });
        s.on("GET", "/dream/{dream_id}/like", q -> {
            Store.Dream d = st.dream(q.path("dream_id"));
            if (!st.canSee(d, q.me)) return err(404, "no such dream");
            if (d.likes.putIfAbsent(q.me.uid, Store.now()) == null) {
                st.notify(d.uid, 2, q.me, d, null, "", d.image);
            }
            return ok(null);
        });
        s.on("GET", "/dream/{dream_id}/unlike", q -> {
            Store.Dream d = st.dream(q.path("dream_id"));
            if (d != null) d.likes.remove(q.me.uid);
            return ok(null);
        });
        s.on("GET", "/dream/{dream_id}/complete", q -> setDone(st, q, true));
        s.on("GET", "/dream/{dream_id}/incomplete", q -> setDone(st, q, false));
        s.on("GET", "/dream/{dream_id}/delete", q -> {
            Store.Dream d = st.dream(q.path("dream_id"));
            if (d == null || d.removed) return err(404, "no such dream");
            if (d.uid != q.me.uid) return err(403, "not yours");
            d.removed = true;
            return ok(null);
        });

        // ---------------------------------------------------------- the dream page
        s.on("GET", "/v2/multidream/{dream_id}", q -> {
            Store.Dream d = st.dream(q.path("dream_id"));
            if (d == null) return err(404, "no such dream");
            if (!st.canSee(d, q.me)) {
                return obj("status", d.removed ? 404 : 403, "error", 0,
                        "data", obj("dream", st.dreamJson(d, q.me), "steps", new ArrayList<>()));
            }
            List<Store.Step> list = st.stepsIn(d);
            list.sort(Comparator.comparingInt(x -> x.id));
            if (!"asc".equals(q.p("sort"))) java.util.Collections.reverse(list);
            List<Map<String, Object>> cards = new ArrayList<>();
            for (Store.Step x : Store.page(list, q.page())) cards.add(st.card(x, q.me));
            return ok(obj("dream", st.dreamJson(d, q.me), "steps", cards));
        });

        // ---------------------------------------------------------- dream lists
        s.on("GET", "/user/{user_id}/dreams", q -> {
            int uid = q.pathInt("user_id");
            List<Store.Dream> list = st.dreams.values().stream()
                    .filter(d -> (d.uid == uid || d.members.contains(uid)) && st.canSee(d, q.me))
                    .collect(Collectors.toList());
            // Every one of the user's dreams in one answer: My dreams asks once and shows the answer whole.
            return dreamsPage(Store.newestFirst(list, d -> d.lastdate), q, true);
        });
        s.on("GET", "/user/{user_id}/dreams/front", q -> {
            int uid = q.pathInt("user_id");
            List<Store.Dream> list = st.dreams.values().stream()
                    .filter(d -> d.uid == uid && !d.removed && !d.priv).collect(Collectors.toList());
            return dreamsPage(Store.page(Store.newestFirst(list, d -> d.lastdate), q.page()), q, false);
        });
        s.on("GET", "/topic/user/{user_id}/dreams", q -> {
            int uid = q.pathInt("user_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.Dream d : Store.newestFirst(st.dreams.values(), d -> d.lastdate)) {
                if ((d.uid == uid || d.members.contains(uid)) && st.canSee(d, q.me)) {
                    out.add(obj("id", String.valueOf(d.id), "title", d.title, "image", d.image,
                            "steps_count", String.valueOf(st.stepsIn(d).size())));
                }
            }
            return ok(out);
        });
        s.on("GET", "/v2/user/{user_id}/like/dreams", q -> {
            int uid = q.pathInt("user_id");
            List<Store.Dream> list = st.dreams.values().stream()
                    .filter(d -> d.likes.containsKey(uid) && st.canSee(d, q.me)).collect(Collectors.toList());
            return hot(st, Store.newestFirst(list, d -> d.likes.get(uid)), q);
        });
        s.on("GET", "/user/{user_id}/following/dreams", q -> {
            int uid = q.pathInt("user_id");
            List<Store.Dream> list = st.dreams.values().stream()
                    .filter(d -> d.followers.containsKey(uid) && st.canSee(d, q.me)).collect(Collectors.toList());
            return hot(st, Store.newestFirst(list, d -> d.followers.get(uid)), q);
        });
        s.on("GET", "/multidream/{dream_id}/followers", q -> dreamUsers(st, q, true));
        s.on("GET", "/multidream/{dream_id}/likes", q -> dreamUsers(st, q, false));

        // ---------------------------------------------------------- multi-user dreams
        s.on("GET", "/multidream/{dream_id}/users", q -> {
            Store.Dream d = st.dream(q.path("dream_id"));
            if (!st.canSee(d, q.me)) return err(404, "no such dream");
            List<Integer> all = new ArrayList<>(st.editors(d).stream().map(Integer::valueOf).collect(Collectors.toList()));
            List<Map<String, Object>> out = new ArrayList<>();
            for (int uid : Store.page(all, q.page())) out.add(dreamUser(st, uid, 0));
            return ok(out);
        });
        s.on("GET", "/multidream/{dream_id}/invite/users", q -> {
            Store.Dream d = st.dream(q.path("dream_id"));
            if (!st.canSee(d, q.me)) return err(404, "no such dream");
            List<Integer> friends = q.me.follows.stream().filter(uid -> uid != d.uid).collect(Collectors.toList());
            List<Map<String, Object>> out = new ArrayList<>();
            for (int uid : Store.page(friends, q.page())) out.add(dreamUser(st, uid, inviting(d, uid)));
            return ok(out);
        });
        s.on("GET", "/v2/user/{user_id}/friends/search", q -> {
            Store.Dream d = st.dream(q.p("dream_id"));
            Store.User u = st.user(q.path("user_id"));
            String keyword = q.p("keyword");
            if (u == null || empty(keyword)) return ok(obj("local", new ArrayList<>(), "all", new ArrayList<>()));
            List<Store.User> all = st.users.values().stream()
                    .filter(x -> Store.contains(x.name, keyword.trim()) && (d == null || x.uid != d.uid))
                    .collect(Collectors.toList());
            List<Map<String, Object>> local = new ArrayList<>(), everyone = new ArrayList<>();
            for (Store.User x : Store.page(all.stream().filter(x -> u.follows.contains(x.uid)).collect(Collectors.toList()), q.page())) {
                local.add(dreamUser(st, x.uid, d == null ? 0 : inviting(d, x.uid)));
            }
            for (Store.User x : Store.page(all, q.page())) {
                everyone.add(dreamUser(st, x.uid, d == null ? 0 : inviting(d, x.uid)));
            }
            return ok(obj("local", local, "all", everyone));
        });
        s.on("GET", "/multidream/invite/user/{user_id}/dream/{dream_id}", q -> {
            Store.Dream d = st.dream(q.path("dream_id"));
            Store.User target = st.user(q.path("user_id"));
            if (d == null || d.removed || target == null) return err(404, "no such dream or user");
            if (!Store.isMember(d, q.me)) return err(403, "not a member");
            if (Store.isMember(d, target)) return err(2, "already a member");
            if (st.blocked(target.uid, q.me)) return err(3, "blocked");
            if (d.invited.putIfAbsent(target.uid, q.me.uid) == null) {
                st.notify(target.uid, 18, q.me, d, null, "", d.image);
            }
            return ok(null);
        });
        s.on("POST", "/multidream/join/dream/{dream_id}", q -> {
            Store.Dream d = st.dream(q.path("dream_id"));
            if (d == null || d.removed) return err(404, "no such dream");
            if (Store.isMember(d, q.me)) return obj("status", 200, "error", 0, "data", st.imageDream(d));
            Store.User owner = st.users.get(d.uid);
            boolean allowed = d.invited.containsKey(q.me.uid) || d.permission == 2
                    || (d.permission == 1 && st.follows(owner, q.me.uid));
            if (!allowed || st.blocked(d.uid, q.me)) return err(403, "not invited");
            d.invited.remove(q.me.uid);
            d.members.add(q.me.uid);
            return obj("status", 200, "error", 0, "data", st.imageDream(d));
        });
        s.on("GET", "/multidream/leave/dream/{dream_id}", q -> {
            Store.Dream d = st.dream(q.path("dream_id"));
            if (d == null || !d.members.remove(q.me.uid)) return err(1, "not a member");
            return ok(null);
        });
        s.on("GET", "/multidream/{dream_id}/kick/user/{user_id}", q -> {
            Store.Dream d = st.dream(q.path("dream_id"));
            if (d == null || d.uid != q.me.uid) return err(403, "not yours");
            int uid = q.pathInt("user_id");
            if (!d.members.remove(uid) && d.invited.remove(uid) == null) return err(1, "not a member");
            return ok(null);
        });

        // ---------------------------------------------------------- discover and search
        s.on("GET", "/discover/top", q -> {
            long now = Store.now();
            List<Store.Dream> pub = publicDreams(st);
            List<Map<String, Object>> newest = new ArrayList<>(), promo = new ArrayList<>(), recommend = new ArrayList<>();
            Store.newestFirst(pub, d -> d.lastdate).stream().filter(d -> !st.stepsIn(d).isEmpty()).limit(8)
                    .forEach(d -> newest.add(st.imageDream(d)));
            Store.newestFirst(pub, d -> d.promotedUntil).stream().filter(d -> d.promotedUntil > now).limit(8)
                    .forEach(d -> promo.add(st.imageDream(d)));
            byLikes(st, pub).stream().limit(8).forEach(d -> recommend.add(st.imageDream(d)));
            return ok(obj("newest", obj("items", newest, "promo", promo), "recommend", recommend));
        });
        s.on("GET", "/discover/ranking", q -> {
            long since = Store.now() - 7 * 86400;
            List<Store.Dream> pub = publicDreams(st);
            pub.sort(Comparator.comparingLong((Store.Dream d) -> -(d.likes.size() + st.stepsIn(d).stream()
                    .mapToLong(x -> x.likes.values().stream().filter(t -> t >= since).count()).sum()))
                    .thenComparing(d -> -d.lastdate));
            return hot(st, pub, q);
        });
        s.on("GET", "/discover/newest", q -> hot(st, Store.newestFirst(publicDreams(st), d -> d.created), q));
        s.on("GET", "/discover/recommend", q -> hot(st, byLikes(st, publicDreams(st)), q));
        s.on("GET", "/search/dream", q -> {
            String k = q.p("keyword");
            List<Map<String, Object>> out = new ArrayList<>();
            if (!empty(k)) {
                List<Store.Dream> found = publicDreams(st).stream().filter(d -> Store.contains(d.title, k)
                        || Store.contains(d.content, k) || d.tags.stream().anyMatch(t -> Store.contains(t, k)))
                        .collect(Collectors.toList());
                for (Store.Dream d : Store.page(Store.newestFirst(found, d -> d.lastdate), q.page())) {
                    out.add(obj("id", String.valueOf(d.id), "title", d.title, "image", d.image, "content", d.content));
                }
            }
            return ok(obj("dreams", out));
        });
        s.on("GET", "/tags/autocomplete", q -> {
            String k = q.p("keyword", "").trim().toLowerCase();
            Set<String> tags = new LinkedHashSet<>();
            st.dreams.values().forEach(d -> tags.addAll(d.tags));
            st.topics.values().forEach(t -> tags.addAll(t.tags));
            return ok(tags.stream().filter(t -> !k.isEmpty() && t.toLowerCase().startsWith(k)).limit(Store.PAGE)
                    .collect(Collectors.toList()));
        });
    }

    /** Copies the form of create/edit onto the dream; absent fields stay as they are. */
    private static void apply(Store.Dream d, NianServer.Req q, String imageField) {
        if (q.p("title") != null) d.title = q.p("title").trim();
        if (q.p("content") != null) d.content = q.p("content");
        if (q.p(imageField) != null) d.image = q.p(imageField);
        if (q.p("private") != null) d.priv = "1".equals(q.p("private"));
        if (q.p("permission") != null) d.permission = Math.max(0, Math.min(2, Store.toInt(q.p("permission"), 0)));
        if (q.list("tags[]") != null) d.tags = Store.cleanTags(q.list("tags[]"));
    }

    private static Object setDone(Store st, NianServer.Req q, boolean done) {
        Store.Dream d = st.dream(q.path("dream_id"));
        if (d == null || d.removed) return err(404, "no such dream");
        if (d.uid != q.me.uid) return err(403, "not yours");
        d.done = done;
        return ok(null);
    }

    private static int inviting(Store.Dream d, int uid) {
        return d.members.contains(uid) || d.invited.containsKey(uid) ? 1 : 0;
    }

    private static Map<String, Object> dreamUser(Store st, int uid, int inviting) {
        return obj("uid", String.valueOf(uid), "name", st.name(uid), "inviting", inviting);
    }

    private static Object dreamUsers(Store st, NianServer.Req q, boolean followers) {
        Store.Dream d = st.dream(q.path("dream_id"));
        if (!st.canSee(d, q.me)) return err(404, "no such dream");
        Map<Integer, Long> who = followers ? d.followers : d.likes;
        List<Map<String, Object>> out = new ArrayList<>();
        for (int uid : Store.page(Store.newestFirst(who.keySet(), who::get), q.page())) {
            out.add(st.userItem(st.users.get(uid), q.me));
        }
        return ok(obj("page", q.page(), "perPage", Store.PAGE, "users", out));
    }

    private static List<Store.Dream> publicDreams(Store st) {
        return st.dreams.values().stream().filter(d -> !d.removed && !d.priv).collect(Collectors.toList());
    }

    private static List<Store.Dream> byLikes(Store st, List<Store.Dream> list) {
        List<Store.Dream> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparingInt((Store.Dream d) -> -(d.likes.size() + st.stepLikes(d))).thenComparing(d -> -d.lastdate));
        return sorted;
    }

    private static Object dreamsPage(List<Store.Dream> list, NianServer.Req q, boolean withPrivate) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Dream d : list) {
            Map<String, Object> row = obj("id", String.valueOf(d.id), "title", d.title, "image", d.image,
                    "percent", Store.flag(d.done));
            if (withPrivate) row.put("private", Store.flag(d.priv));
            out.add(row);
        }
        return ok(obj("page", q.page(), "perPage", Store.PAGE, "dreams", out));
    }

    private static Object hot(Store st, List<Store.Dream> list, NianServer.Req q) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Dream d : Store.page(list, q.page())) out.add(st.imageDream(d));
        return ok(out);
    }
}
