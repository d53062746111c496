/*
 * Backend stand-in, forum: questions and answers (one id space), comments under answers, votes,
 * tags and followed tags, mentions, the dream cards embedded in posts and the forum key
 * ("passport") bought with coins.
 */
package so.nian.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static so.nian.server.NianServer.err;
import static so.nian.server.NianServer.ok;
import static so.nian.server.Store.empty;
import static so.nian.server.Store.obj;

final class ForumRoutes {

    static final int PASSPORT_COST = 10;

    private ForumRoutes() {
    }

    static void register(NianServer s, Store st) {
        s.on("GET", "/topics", q -> topics(st, q, t -> true));
        s.on("GET", "/user/{user_id}/topics/follow", q -> {
            Store.User u = st.user(q.path("user_id"));
            if (u == null) return err(404, "no such user");
            return topics(st, q, t -> t.tags.stream().anyMatch(u.tags::contains));
        });
        s.on("GET", "/user/{user_id}/topics", q -> {
            int uid = q.pathInt("user_id");
            if (!"reply".equals(q.p("type"))) return topics(st, q, t -> t.uid == uid);
            List<Store.Topic> list = st.topics.values().stream().filter(t -> t.answer && t.uid == uid)
                    .collect(Collectors.toList());
            return replies(st, q, Store.newestFirst(list, t -> t.id));
        });
        s.on("GET", "/topic/{id}", q -> {
            Store.Topic t = st.topics.get(q.pathInt("id"));
            return t == null ? obj("status", 404, "error", 404, "message", "deleted")
                    : obj("status", 200, "error", 0, "data", st.topicJson(t, q.me));
        });
        s.on("GET", "/topic/{id}/answers/hot", q -> {
            Store.Topic t = st.topics.get(q.pathInt("id"));
            if (t == null) return err(404, "deleted");
            List<Store.Topic> list = st.answersOf(t);
            list.sort(Comparator.comparingLong((Store.Topic a) -> -(st.count(a, 1) - st.count(a, -1))).thenComparing(a -> -a.id));
            return replies(st, q, list);
        });
        s.on("GET", "/topic/{id}/answers/new", q -> {
            Store.Topic t = st.topics.get(q.pathInt("id"));
            if (t == null) return err(404, "deleted");
            return replies(st, q, Store.newestFirst(st.answersOf(t), a -> a.id));
        });
        s.on("GET", "/topic/answer/{id}/comments", q -> {
            int answer = q.pathInt("id");
            List<Store.TopicComment> list = st.topicComments.values().stream().filter(c -> c.answer == answer)
                    .collect(Collectors.toList());
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.TopicComment c : Store.page(list, q.page())) {
                out.add(obj("id", String.valueOf(c.id), "user_id", String.valueOf(c.uid), "username", st.name(c.uid),
                        "content", c.content, "created_at", String.valueOf(c.created)));
            }
            return ok(out);
        });
        s.on("GET", "/topic/dream/{dream_id}", q -> {
            Store.Dream d = st.dream(q.path("dream_id"));
            if (!st.canSee(d, q.me)) return err(404, "no such dream");
            return ok(obj("image", d.image, "title", d.title, "steps_count", String.valueOf(st.stepsIn(d).size())));
        });

        // ---------------------------------------------------------- writing
        s.on("POST", "/topic", q -> {
            boolean answer = "answer".equals(q.p("type"));
            if (empty(q.p("content"))) return err(1, "empty");
            Store.Topic t = new Store.Topic();
            if (answer) {
                Store.Topic question = st.topics.get(Store.toInt(q.p("question_id"), -1));
                if (question == null || question.answer) return err(404, "no such question");
                t.question = question.id;
                question.updated = Store.now();
            } else {
                if (empty(q.p("title"))) return err(1, "title required");
                if (!q.me.passport) return err(2, "no forum key");
                t.title = q.p("title").trim();
                t.tags = Store.cleanTags(q.list("tags[]"));
            }
            t.id = st.nextId("topic");
            t.uid = q.me.uid;
            t.answer = answer;
            t.content = q.p("content");
            t.created = t.updated = Store.now();
            st.topics.put(t.id, t);
            return ok(String.valueOf(t.id));
        });
        s.on("POST", "/topic/{id}/edit", q -> {
            Store.Topic t = st.topics.get(q.pathInt("id"));
            if (t == null) return err(404, "deleted");
            if (t.uid != q.me.uid) return err(403, "not yours");
            if (!t.answer && q.p("title") != null) {
                if (empty(q.p("title"))) return err(1, "title required");
                t.title = q.p("title").trim();
            }
            if (!t.answer && q.list("tags[]") != null) t.tags = Store.cleanTags(q.list("tags[]"));
            if (q.p("content") != null) t.content = q.p("content");
            t.updated = Store.now();
            return ok(String.valueOf(t.id));
        });
        s.on("GET", "/topic/{id}/delete", q -> {
            Store.Topic t = st.topics.get(q.pathInt("id"));
            if (t == null) return err(404, "deleted");
            if (t.uid != q.me.uid) return err(403, "not yours");
            List<Integer> gone = new ArrayList<>();
            gone.add(t.id);
            if (!t.answer) st.answersOf(t).forEach(a -> gone.add(a.id));
            gone.forEach(st.topics::remove);
            st.topicComments.values().removeIf(c -> gone.contains(c.answer));
            return ok(null);
        });
        s.on("POST", "/topic/answer/{id}/comment", q -> {
            Store.Topic a = st.topics.get(q.pathInt("id"));
            if (a == null || !a.answer) return err(404, "no such answer");
            if (empty(q.p("content"))) return err(1, "empty");
            Store.TopicComment c = new Store.TopicComment();
            c.id = st.nextId("topiccomment");
            c.answer = a.id;
            c.uid = q.me.uid;
            c.content = q.p("content");
            c.created = Store.now();
            st.topicComments.put(c.id, c);
            return ok(String.valueOf(c.id));
        });
        s.on("GET", "/topic/comment/{id}/delete", q -> {
            Store.TopicComment c = st.topicComments.get(q.pathInt("id"));
            if (c == null) return err(404, "deleted");
            Store.Topic a = st.topics.get(c.answer);
            if (c.uid != q.me.uid && (a == null || a.uid != q.me.uid)) return err(403, "not yours");
            st.topicComments.remove(c.id);
            return ok(null);
        });
        s.on("POST", "/topic/mention", q -> {
            Store.Topic a = st.topics.get(Store.toInt(q.p("answer_id"), -1));
            Store.TopicComment c = st.topicComments.get(Store.toInt(q.p("comment_id"), -1));
            if (a == null && c != null) a = st.topics.get(c.answer);
            if (a == null) return err(404, "no such answer");
            Store.Topic question = a.answer ? st.topics.get(a.question) : a;
            String text = c != null ? c.content : a.content;
            List<String> names = q.list("names[]") == null ? new ArrayList<>() : q.list("names[]");
            for (String name : names) {
                Store.User u = empty(name) ? null : st.byName(name);
                if (u == null) continue;
                Store.Notice n = st.notify(u.uid, 1, q.me, null, null, text, "");
                if (n != null && question != null) n.dreamtitle = question.title;
            }
            return ok(null);
        });
        s.on("GET", "/topic/{id}/vote/up", q -> vote(st, q, 1, true));
        s.on("GET", "/topic/{id}/vote/up/cancel", q -> vote(st, q, 1, false));
        s.on("GET", "/topic/{id}/vote/down", q -> vote(st, q, -1, true));
        s.on("GET", "/topic/{id}/vote/down/cancel", q -> vote(st, q, -1, false));

        // ---------------------------------------------------------- tags and the key
        s.on("GET", "/search/tag", q -> {
            String tag = q.p("keyword", "").trim();
            List<Store.Topic> list = st.topics.values().stream()
                    .filter(t -> !t.answer && t.tags.stream().anyMatch(x -> x.equalsIgnoreCase(tag)))
                    .collect(Collectors.toList());
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.Topic t : Store.page(Store.newestFirst(list, t -> t.updated * 1_000_000L + t.id), q.page())) out.add(st.topicJson(t, q.me));
            return ok(obj("topics", out, "followed", Store.flag(q.me.tags.contains(tag))));
        });
        s.on("GET", "/user/{user_id}/tags/follow", q -> {
            Store.User u = st.user(q.path("user_id"));
            if (u == null) return err(404, "no such user");
            List<Map<String, Object>> out = new ArrayList<>();
            for (String tag : Store.page(new ArrayList<>(u.tags), q.page())) {
                out.add(obj("tag", tag, "follow", Store.flag(q.me.tags.contains(tag))));
            }
            return ok(out);
        });
        s.on("POST", "/topic/tag/follow", q -> {
            String tag = q.p("tag");
            if (empty(tag)) return err(1, "no tag");
            if ("unfollow".equals(q.p("type"))) q.me.tags.remove(tag.trim());
            else if ("follow".equals(q.p("type"))) q.me.tags.add(tag.trim());
            else return err(1, "bad type");
            return ok(Store.flag(q.me.tags.contains(tag.trim())));
        });
        s.on("GET", "/passport/exchange", q -> {
            if (q.me.passport) return ok("1");
            if (!st.spend(q.me, PASSPORT_COST)) return err(1, "not enough coins");
            q.me.passport = true;
            return ok("1");
        });
    }

    private static Object topics(Store st, NianServer.Req q, java.util.function.Predicate<Store.Topic> filter) {
        List<Store.Topic> list = st.topics.values().stream().filter(t -> !t.answer && filter.test(t)).collect(Collectors.toList());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Topic t : Store.page(Store.newestFirst(list, t -> t.updated * 1_000_000L + t.id), q.page())) {
            out.add(st.topicJson(t, q.me));
        }
        return ok(out);
    }

    private static Object replies(Store st, NianServer.Req q, List<Store.Topic> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Topic a : Store.page(list, q.page())) out.add(st.replyJson(a, q.me));
        return ok(out);
    }

    private static Object vote(Store st, NianServer.Req q, int value, boolean set) {
        Store.Topic t = st.topics.get(q.pathInt("id"));
        if (t == null) return err(404, "deleted");
        if (set) t.votes.put(q.me.uid, value);
        else t.votes.remove(q.me.uid, value);
        return ok(String.valueOf(st.count(t, 1) - st.count(t, -1)));
    }
}
