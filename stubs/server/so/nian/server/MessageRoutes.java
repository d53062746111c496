/*
 * Backend stand-in, messages: the notification lists and their unread counts, the chat host
 * (/enter, /poll, /leave) and the "expired" PHP host under /api (profile cover, sending a chat
 * message, the new-letter check).
 */
package so.nian.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static so.nian.server.NianServer.err;
import static so.nian.server.NianServer.ok;
import static so.nian.server.Store.empty;
import static so.nian.server.Store.obj;

final class MessageRoutes {

    /** Notification types of the three tabs of the message screen. */
    static final Set<Integer> REPLY = Set.of(0, 1, 21), LIKE = Set.of(2, 8), NEWS = Set.of(3, 6, 7, 18, 19, 20);

    private MessageRoutes() {
    }

    static void register(NianServer s, Store st) {
        // ---------------------------------------------------------- notifications
        s.on("GET", "/v2/notify", q -> {
            Set<Integer> types = "reply".equals(q.p("type")) ? REPLY : "like".equals(q.p("type")) ? LIKE
                    : "notify".equals(q.p("type")) ? NEWS : null;
            if (types == null) return err(1, "bad type");
            List<Store.Notice> mine = st.notices.stream().filter(n -> n.to == q.me.uid && types.contains(n.type))
                    .collect(Collectors.toList());
            List<Map<String, Object>> items = new ArrayList<>();
            for (Store.Notice n : Store.page(Store.newestFirst(mine, n -> n.id), q.page())) {
                items.add(st.noticeJson(n, q.me));
            }
            mine.forEach(n -> n.read = true); // reading a tab clears its unread count
            return ok(obj("items", items));
        });
        s.on("GET", "/letter/list", q -> obj(
                "notice_reply", String.valueOf(unread(st, q.me, REPLY)),
                "notice_like", String.valueOf(unread(st, q.me, LIKE)),
                "notice_news", String.valueOf(unread(st, q.me, NEWS))));

        // ---------------------------------------------------------- chat host
        s.open("POST", "/enter", q -> {
            if (q.me == null) return obj("status", "1", "sid", "");
            String sid = st.token(12);
            st.chatSessions.put(sid, q.me.uid);
            return obj("status", "0", "sid", sid);
        });
        s.open("GET", "/poll", q -> {
            Integer uid = q.p("sid") == null ? null : st.chatSessions.get(q.p("sid"));
            List<Map<String, Object>> out = new ArrayList<>();
            if (uid != null && uid == Store.toInt(q.p("uid"), -1)) {
                List<Map<String, Object>> queue = st.chatQueues.remove(uid);
                if (queue != null) out.addAll(queue);
            }
            return obj("msg", obj("msg", out));
        });
        s.open("POST", "/leave", q -> {
            Integer uid = q.p("sid") == null ? null : st.chatSessions.get(q.p("sid"));
            if (uid != null && uid == Store.toInt(q.p("uid"), -1)) st.chatSessions.remove(q.p("sid"));
            return obj("status", "0");
        });

        // ---------------------------------------------------------- "expired" PHP host
        s.open("POST", "/api/letter_chat.php", q -> {
            Store.User to = st.user(q.p("id"));
            long now = Store.now();
            if (q.me == null || to == null || to == q.me || empty(q.p("content")) || st.blocked(to.uid, q.me)) {
                return obj("success", "0", "msgid", "0", "lastdate", String.valueOf(now));
            }
            String type = "2".equals(q.p("type")) ? "2" : "1";
            int id = st.nextId("chat");
            st.chatQueues.computeIfAbsent(to.uid, k -> new ArrayList<>()).add(obj("msgid", String.valueOf(id),
                    "from", String.valueOf(q.me.uid), "fromname", q.me.name, "msg", q.p("content"),
                    "msgtype", type, "time", String.valueOf(now), "totype", "0"));
            return obj("success", "1", "msgid", String.valueOf(id), "lastdate", String.valueOf(now));
        });
        s.open("GET", "/api/letter.php", q -> {
            Store.User u = st.session(q.p("uid"), q.p("sid"));
            List<Map<String, Object>> queue = u == null ? null : st.chatQueues.get(u.uid);
            return obj("data", queue != null && !queue.isEmpty());
        });
        s.open("POST", "/api/change_cover.php", q -> {
            if (q.me == null) return "0";
            q.me.cover = q.p("cover", "");
            return "1";
        });
    }

    private static long unread(Store st, Store.User me, Set<Integer> types) {
        return st.notices.stream().filter(n -> n.to == me.uid && !n.read && types.contains(n.type)).count();
    }
}
