/*
 * In-memory state of the backend stand-in: the model classes, the maps that hold them, the rules
 * shared by several resources (sessions, visibility, blocking, notifications, coins) and the JSON
 * views of each model as the app's response classes read them. Callers hold the store's lock.
 */
package so.nian.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Store {

    static final int PAGE = 20;

    // ---------------------------------------------------------------- models

    static final class User {
        int uid;
        String name, email = "", password = "", phone = "", cover = "", gender = "0";
        final Set<String> shells = new LinkedHashSet<>();
        int coin, member, findByPhone, findByWeibo, balance, energy, plankton, streak;
        boolean hard, graduate, passport;
        long created, lastdate, leaveUntil, lastStepDay = -1;
        final Set<Integer> follows = new LinkedHashSet<>();
        final Set<Integer> blacklist = new LinkedHashSet<>();
        /** type (wechat, QQ, weibo) → {auth_id, nickname}. */
        final Map<String, String[]> oauth = new LinkedHashMap<>();
        final Set<String> stickers = new LinkedHashSet<>();
        final Set<String> tags = new LinkedHashSet<>();
        final Map<Integer, OwnedPet> pets = new LinkedHashMap<>();
    }

    static final class OwnedPet {
        int pet, level = 1;
        long getAt, updatedAt;
    }

    static final class Dream {
        int id, uid, permission;
        String title = "", content = "", image = "";
        boolean priv, removed, done;
        List<String> tags = new ArrayList<>();
        long created, lastdate, promotedUntil;
        final Set<Integer> members = new LinkedHashSet<>();
        /** invitee → inviter. */
        final Map<Integer, Integer> invited = new LinkedHashMap<>();
        final Map<Integer, Long> followers = new LinkedHashMap<>();
        final Map<Integer, Long> likes = new LinkedHashMap<>();
    }

    static final class Photo {
        String path, width, height;
    }

    static final class Step {
        int id, dream, uid, type;
        String content = "";
        List<Photo> images = new ArrayList<>();
        long created;
        final Map<Integer, Long> likes = new LinkedHashMap<>();
    }

    static final class Comment {
        int id, step, uid, type;
        String content;
        long created;
    }

    static final class Notice {
        int id, to, type, cuid, dream, step, cid;
        String content = "", image = "", dreamtitle = "";
        long time;
        boolean read;
    }

    /** A forum question or answer; both share one id space. */
    static final class Topic {
        int id, uid, question;
        boolean answer;
        String title = "", content = "";
        List<String> tags = new ArrayList<>();
        long created, updated;
        final Map<Integer, Integer> votes = new LinkedHashMap<>();
    }

    static final class TopicComment {
        int id, answer, uid;
        String content;
        long created;
    }

    // ---------------------------------------------------------------- state

    final Map<Integer, User> users = new TreeMap<>();
    final Map<Integer, Dream> dreams = new TreeMap<>();
    final Map<Integer, Step> steps = new TreeMap<>();
    final Map<Integer, Comment> comments = new TreeMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<Integer, Topic> topics = new TreeMap<>();
    final Map<Integer, TopicComment> topicComments = new TreeMap<>();
    /** recipient uid → chat messages not yet handed out by /poll. */
    final Map<Integer, List<Map<String, Object>>> chatQueues = new HashMap<>();
    /** chat sid → uid. */
    final Map<String, Integer> chatSessions = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final List<Map<String, Object>> orders = new ArrayList<>();
    private final Map<String, Integer> ids = new HashMap<>();
    final SecureRandom random = new SecureRandom();

    /** The server's own URL, for the absolute image links of the shop. */
    String baseUrl = "";
    final String bucket = "nian-images";
    final String operator = "nian-operator";
    final String password = token(16);

    int nextId(String kind) {
        return ids.merge(kind, 1, Integer::sum);
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- small helpers

    /** Seconds since the epoch; -Dnian.clock.offset=S moves the server's clock S seconds on. */
    static long now() {
        return System.currentTimeMillis() / 1000 + Long.getLong("nian.clock.offset", 0L);
    }

    /** Day number in the app's zone (GMT+8). */
    static long day(long seconds) {
        return (seconds + 8 * 3600) / 86400;
    }

    static int toInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String flag(boolean b) {
        return b ? "1" : "0";
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = (int) Math.min(all.size(), (page - 1L) * PAGE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    static boolean contains(String text, String keyword) {
        return text != null && keyword != null && text.toLowerCase().contains(keyword.toLowerCase());
    }

    static List<String> cleanTags(List<String> raw) {
        List<String> out = new ArrayList<>();
        if (raw != null) {
            for (String t : raw) {
                if (!empty(t) && !out.contains(t.trim())) {
                    out.add(t.trim());
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- users and sessions

    User session(String uid, String shell) {
        User u = users.get(toInt(uid, -1));
        return u != null && shell != null && u.shells.contains(shell) ? u : null;
    }

    String newShell(User u) {
        String shell = token(16);
        u.shells.add(shell);
        u.lastdate = now();
        return shell;
    }

    User user(String uid) {
        return users.get(toInt(uid, -1));
    }

    User byName(String name) {
        for (User u : users.values()) {
            if (u.name.equalsIgnoreCase(name.trim())) return u;
        }
        return null;
    }

    User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    User byOauth(String type, String authId) {
        for (User u : users.values()) {
            String[] b = u.oauth.get(type);
            if (b != null && b[0].equals(authId)) return u;
        }
        return null;
    }

    /**
     * Coins and reward balance (in fen) of a new account: the system properties "nian.coins" and
     * "nian.balance", 0 by default.
     */
    User newUser(String name) {
        User u = new User();
        u.uid = nextId("user");
        u.name = name.trim();
        u.coin = Math.max(0, Integer.getInteger("nian.coins", 0));
        u.balance = Math.max(0, Integer.getInteger("nian.balance", 0));
        u.created = u.lastdate = now();
        users.put(u.uid, u);
        return u;
    }

    String name(int uid) {
        User u = users.get(uid);
        return u == null ? "" : u.name;
    }

    boolean follows(User a, int b) {
        return a != null && a.follows.contains(b);
    }

    /** True when the user `owner` has blocked `other`. */
    boolean blocked(int owner, User other) {
        User o = users.get(owner);
        return o != null && other != null && o.blacklist.contains(other.uid);
    }

    List<User> fans(int uid) {
        return users.values().stream().filter(u -> u.follows.contains(uid)).collect(Collectors.toList());
    }

    List<Step> stepsOf(int uid) {
        return steps.values().stream().filter(s -> s.uid == uid).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- dreams and steps

    Dream dream(String id) {
        return dreams.get(toInt(id, -1));
    }

    Step step(String id) {
        return steps.get(toInt(id, -1));
    }

    static boolean isMember(Dream d, User u) {
        return u != null && (d.uid == u.uid || d.members.contains(u.uid));
    }

    boolean canSee(Dream d, User u) {
        return d != null && !d.removed && (!d.priv || isMember(d, u));
    }

    boolean canSee(Step s, User u) {
        return s != null && canSee(dreams.get(s.dream), u);
    }

    List<Step> stepsIn(Dream d) {
        return steps.values().stream().filter(s -> s.dream == d.id).collect(Collectors.toList());
    }

    int stepLikes(Dream d) {
        return stepsIn(d).stream().mapToInt(s -> s.likes.size()).sum();
    }

    long commentCount(Step s) {
        return comments.values().stream().filter(c -> c.step == s.id).count();
    }

    static <T> List<T> newestFirst(Collection<T> items, java.util.function.ToLongFunction<T> time) {
        List<T> list = new ArrayList<>(items);
        // The items come oldest first; reversed before the stable sort, the later of two with the
        // same time (the same second) comes first.
        java.util.Collections.reverse(list);
        list.sort(Comparator.comparingLong(time).reversed());
        return list;
    }

    // ---------------------------------------------------------------- notifications

    /** Adds a notification for `to` unless the actor is the recipient or is blocked by them. */
    Notice notify(int to, int type, User actor, Dream d, Step s, String content, String image) {
        if (actor == null || to == actor.uid || !users.containsKey(to) || blocked(to, actor)) {
            return null;
        }
        Notice n = new Notice();
        n.id = nextId("notice");
        n.to = to;
        n.type = type;
        n.cuid = actor.uid;
        n.dream = d == null ? 0 : d.id;
        n.dreamtitle = d == null ? "" : d.title;
        n.step = s == null ? 0 : s.id;
        n.content = content == null ? "" : content;
        n.image = image == null ? "" : image;
        n.time = now();
        notices.add(n);
        return n;
    }

    private static final Pattern MENTION = Pattern.compile("@([^\\s@]+)");

    /** Users named as "@name" in the text, without repeats. */
    List<User> mentioned(String text) {
        List<User> out = new ArrayList<>();
        if (text == null) return out;
        Matcher m = MENTION.matcher(text);
        while (m.find()) {
            User u = byName(m.group(1));
            if (u != null && !out.contains(u)) out.add(u);
        }
        return out;
    }

    // ---------------------------------------------------------------- coins

    boolean spend(User u, int coins) {
        if (u.coin < coins) return false;
        u.coin -= coins;
        return true;
    }

    // ---------------------------------------------------------------- JSON views

    String level(User u) {
        return String.valueOf((int) Math.sqrt(stepsOf(u.uid).size()));
    }

    Map<String, Object> userJson(User u, User viewer) {
        long dreamCount = dreams.values().stream().filter(d -> d.uid == u.uid && canSee(d, viewer)).count();
        int likes = stepsOf(u.uid).stream().mapToInt(s -> s.likes.size()).sum();
        long topicCount = topics.values().stream().filter(t -> t.uid == u.uid && !t.answer).count();
        boolean self = viewer != null && viewer.uid == u.uid;
        return obj("uid", String.valueOf(u.uid), "name", u.name, "email", self ? u.email : "",
                "lastdate", String.valueOf(u.lastdate), "coin", String.valueOf(u.coin), "vip", flag(u.member > 0),
                "follows", String.valueOf(u.follows.size()), "followed", String.valueOf(fans(u.uid).size()),
                "is_followed", flag(follows(viewer, u.uid)), "step", String.valueOf(stepsOf(u.uid).size()),
                "dream", String.valueOf(dreamCount), "level", level(u), "cover", u.cover,
                "likes", String.valueOf(likes), "deadline", String.valueOf(u.leaveUntil),
                "phone", self ? u.phone : "", "isban", flag(viewer != null && viewer.blacklist.contains(u.uid)),
                "gender", u.gender, "isMonthly", "0",
                "pet_count", String.valueOf(u.pets.size()), "topics_count", String.valueOf(topicCount),
                "member", u.member, "find_by_phone", u.findByPhone, "find_by_weibo", u.findByWeibo,
                "balance", u.balance);
    }

    /** A user row of the follow lists: {uid, user, follow}. */
    Map<String, Object> userItem(User u, User viewer) {
        return obj("uid", String.valueOf(u.uid), "user", u.name, "follow", flag(follows(viewer, u.uid)), "type", 0);
    }

    List<String> editors(Dream d) {
        List<String> out = new ArrayList<>();
        out.add(String.valueOf(d.uid));
        for (int m : d.members) out.add(String.valueOf(m));
        return out;
    }

    Map<String, Object> dreamJson(Dream d, User viewer) {
        int joined = viewer == null || viewer.uid == d.uid ? 0
                : d.members.contains(viewer.uid) ? 1 : d.invited.containsKey(viewer.uid) ? 2 : 0;
        User owner = users.get(d.uid);
        return obj("id", String.valueOf(d.id), "uid", String.valueOf(d.uid), "user", name(d.uid),
                "title", d.title, "content", d.content, "image", d.image, "cover", owner == null ? "" : owner.cover,
                "percent", flag(d.done), "private", d.removed ? "2" : flag(d.priv),
                "isliked", flag(viewer != null && d.likes.containsKey(viewer.uid)),
                "followed", flag(viewer != null && d.followers.containsKey(viewer.uid)),
                "like", String.valueOf(d.likes.size()), "like_step", String.valueOf(stepLikes(d)),
                "step", String.valueOf(stepsIn(d).size()), "followers", d.followers.size(), "joined", joined,
                "permission", d.permission, "is_friend", owner != null && viewer != null && follows(owner, viewer.uid) ? 1 : 0,
                "total_users", 1 + d.members.size(), "editors", editors(d), "tags", new ArrayList<>(d.tags),
                "lastdate", String.valueOf(d.lastdate), "click", "0", "friend", "0");
    }

    /** ImageDream / the discover "R" rows. */
    Map<String, Object> imageDream(Dream d) {
        return obj("id", String.valueOf(d.id), "title", d.title, "image", d.image, "content", d.content,
                "likes", String.valueOf(d.likes.size() + stepLikes(d)), "steps", String.valueOf(stepsIn(d).size()),
                "isPromo", d.promotedUntil > now() ? 1 : 0);
    }

    Map<String, Object> card(Step s, User viewer) {
        Dream d = dreams.get(s.dream);
        User author = users.get(s.uid);
        Photo first = s.images.isEmpty() ? null : s.images.get(0);
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Photo p : s.images) {
            photos.add(obj("path", p.path, "width", p.width, "height", p.height));
        }
        return obj("sid", String.valueOf(s.id), "dream", String.valueOf(s.dream), "title", d == null ? "" : d.title,
                "uid", String.valueOf(s.uid), "user", name(s.uid), "content", s.content,
                "lastdate", String.valueOf(s.created), "likes", String.valueOf(s.likes.size()),
                "liked", flag(viewer != null && s.likes.containsKey(viewer.uid)),
                "comments", String.valueOf(commentCount(s)), "type", s.type,
                "image", first == null ? "" : first.path, "width", first == null ? "0" : first.width,
                "height", first == null ? "0" : first.height, "images", photos,
                "member", author == null ? 0 : author.member, "type_of", 0);
    }

    Map<String, Object> commentJson(Comment c) {
        User u = users.get(c.uid);
        return obj("id", String.valueOf(c.id), "content", c.content, "uid", String.valueOf(c.uid),
                "user", name(c.uid), "lastdate", String.valueOf(c.created), "member", u == null ? 0 : u.member,
                "type", c.type);
    }

    Map<String, Object> noticeJson(Notice n, User viewer) {
        Dream d = dreams.get(n.dream);
        int invited = d != null && d.members.contains(viewer.uid) ? 1 : 0;
        // A step like (8) shows the step's text in the title's place ("[图片]" when it has none).
        return obj("id", String.valueOf(n.id), "cid", String.valueOf(n.cid), "cname", name(n.cuid),
                "cuid", String.valueOf(n.cuid), "content", n.content, "dream", String.valueOf(n.dream),
                "dreamtitle", n.type == 8 ? n.content : d == null ? n.dreamtitle : d.title, "image", n.image, "step", String.valueOf(n.step),
                "type", n.type, "lastdate", n.time, "invited", invited, "followed", follows(viewer, n.cuid) ? 1 : 0,
                "isConfirm", 0, "isread", n.read ? 1 : 0);
    }

    int vote(Topic t, User viewer) {
        return viewer == null ? 0 : t.votes.getOrDefault(viewer.uid, 0);
    }

    long count(Topic t, int value) {
        return t.votes.values().stream().filter(v -> v == value).count();
    }

    List<Topic> answersOf(Topic q) {
        return topics.values().stream().filter(t -> t.answer && t.question == q.id).collect(Collectors.toList());
    }

    Map<String, Object> topicJson(Topic t, User viewer) {
        Topic q = t.answer ? topics.get(t.question) : t;
        return obj("id", String.valueOf(t.id), "title", q == null ? "" : q.title, "content", t.content,
                "user_id", String.valueOf(t.uid), "username", name(t.uid), "vote", vote(t, viewer),
                "like_count", String.valueOf(count(t, 1)), "dislike_count", String.valueOf(count(t, -1)),
                // an answer counts its comments (its own screen shows them as "N 回应")
                "answers_count", String.valueOf(t.answer ? topicComments.values().stream().filter(c -> c.answer == t.id).count()
                        : answersOf(t).size()),
                "created_at", String.valueOf(t.created), "updated_at", String.valueOf(t.updated),
                "tags", new ArrayList<>(q == null ? t.tags : q.tags),
                "question_id", t.answer ? String.valueOf(t.question) : null,
                "count", String.valueOf(t.answer ? 0 : answersOf(t).size()));
    }

    Map<String, Object> replyJson(Topic a, User viewer) {
        Topic q = topics.get(a.question);
        long comments = topicComments.values().stream().filter(c -> c.answer == a.id).count();
        return obj("id", String.valueOf(a.id), "question_id", String.valueOf(a.question),
                "title", q == null ? "" : q.title, "content", a.content, "user_id", String.valueOf(a.uid),
                "username", name(a.uid), "vote", vote(a, viewer), "like_count", String.valueOf(count(a, 1)),
                "dislike_count", String.valueOf(count(a, -1)), "comments_count", String.valueOf(comments),
                "created_at", String.valueOf(a.created), "updated_at", String.valueOf(a.updated));
    }
}
