/*
 * Backend stand-in, coins: the coin shop (day off, graduation, dream promotion, sticker packs),
 * pets (draw, upgrade, gifts to coins, floating creatures), hard-mode unlock, reward balance and
 * withdrawal, payment orders (which credit nothing) and the upload credentials.
 */
package so.nian.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static so.nian.server.NianServer.err;
import static so.nian.server.NianServer.ok;
import static so.nian.server.Store.empty;
import static so.nian.server.Store.obj;

final class ShopRoutes {

    static final int LEAVE_COST = 2, GRADUATE_COST = 100, PROMOTE_COST = 20, DRAW_COST = 3, MAX_LEVEL = 15,
            FLOAT_PETS = 16, WITHDRAW_MIN = 2000;

    /** The pets an egg can hold: {id, name, property, description, image code}. */
    static final String[][] PETS = {
            {"1", "圆团", "土", "圆滚滚的，喜欢晒太阳", "tuan"},
            {"2", "小芽", "木", "每天长高一点点", "ya"},
            {"3", "泡泡", "水", "一碰就会发出声音", "pao"},
            {"4", "火花", "火", "冬天的时候很受欢迎", "huo"},
            {"5", "云朵", "风", "飘到哪里算哪里", "yun"},
            {"6", "石头", "土", "不太爱说话", "shi"},
            {"7", "海星", "水", "晚上会发光", "xing"},
            {"8", "松果", "木", "总是藏起自己的东西", "song"},
            {"9", "月牙", "光", "只在夜里醒来", "yue"},
    };

    /** Sticker packs: {code, name, description, cost, free, animation, background colour}. */
    static final String[][] PRODUCTS = {
            {"dots", "小圆点", "一套简单的表情", "0", "1", "0", "#6cc5ee"},
            {"sprout", "发芽", "会动的小芽", "10", "0", "1", "#8fd16a"},
            {"cloudy", "多云", "各种各样的云", "20", "0", "1", "#b8b8d1"},
    };

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.ofHours(8));

    private ShopRoutes() {
    }

    static void register(NianServer s, Store st) {
        // ---------------------------------------------------------- coin shop
        s.on("POST", "/exchange", q -> {
            String type = q.p("type", "");
            long now = Store.now();
            switch (type) {
                case "leave":
                    if (!st.spend(q.me, LEAVE_COST)) return err(1, "not enough coins");
                    q.me.leaveUntil = Math.max(now, q.me.leaveUntil) + 72 * 3600;
                    return ok(String.valueOf(q.me.coin));
                case "graduate":
                    if (q.me.graduate) return err(2, "already graduated");
                    if (!st.spend(q.me, GRADUATE_COST)) return err(1, "not enough coins");
                    q.me.graduate = true;
                    return ok(String.valueOf(q.me.coin));
                case "promote":
                    Store.Dream d = st.dream(q.p("dream"));
                    if (d == null || d.removed || d.uid != q.me.uid) return err(404, "no such dream");
                    if (!st.spend(q.me, PROMOTE_COST)) return err(1, "not enough coins");
                    d.promotedUntil = Math.max(now, d.promotedUntil) + 86400;
                    return ok(String.valueOf(q.me.coin));
                default:
                    return err(3, "bad type");
            }
        });
        s.on("GET", "/shop/leave", q -> {
            boolean on = q.me.leaveUntil > Store.now();
            return ok(obj("leave", on ? 1 : 0, "date", on ? DATE.format(Instant.ofEpochSecond(q.me.leaveUntil)) : null));
        });
        s.on("GET", "/shop/graduate", q -> ok(obj("graduate", q.me.graduate ? 1 : 0)));
        s.on("GET", "/shop/promote", q -> {
            long now = Store.now();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Dream d : Store.newestFirst(st.dreams.values(), d -> d.promotedUntil)) {
                if (d.uid == q.me.uid && !d.removed && d.promotedUntil > now) {
                    list.add(obj("id", String.valueOf(d.id), "image", d.image, "lastdate", String.valueOf(d.promotedUntil),
                            "private", d.priv ? 1 : 0, "title", d.title));
                }
            }
            return ok(obj("promote", list.size(), "dreams", list));
        });
        s.on("GET", "/shop/products", q -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < PRODUCTS.length; i++) {
                String[] p = PRODUCTS[i];
                String base = st.baseUrl + "/emoji/" + p[0] + "/";
                list.add(obj("id", i + 1, "code", p[0], "name", p[1], "description", p[2], "cost", p[3],
                        "owned", owns(q.me, p) ? 1 : 0, "free", Integer.parseInt(p[4]), "animation", Integer.parseInt(p[5]),
                        "banner", base + "type_sticker_cover.png", "background_color", p[6], "image", base + "thumb.png",
                        "path", "emoji/" + p[0], "type", "sticker", "created_at", "0"));
            }
            return ok(list);
        });
        s.on("POST", "/shop/buy", q -> {
            String[] p = product(q.p("code"));
            if (p == null) return obj("status", 404, "error", 404, "data", obj("cost", "0"));
            if (owns(q.me, p)) return ok(obj("cost", "0"));
            int cost = Integer.parseInt(p[3]);
            if (!st.spend(q.me, cost)) return obj("status", 400, "error", 1, "data", obj("cost", p[3]));
            q.me.stickers.add(p[0]);
            return ok(obj("cost", p[3]));
        });
        s.on("POST", "/consume", q -> {
            int coins = Store.toInt(q.p("coins"), 0);
            if (!"energy".equals(q.p("type")) || coins <= 0) return err(1, "bad request");
            if (q.me.energy < coins * 100) return err(2, "not enough gifts");
            q.me.energy -= coins * 100;
            q.me.coin += coins;
            return ok(obj("energy", String.valueOf(q.me.energy), "coins", String.valueOf(q.me.coin)));
        });

        // ---------------------------------------------------------- pets
        s.on("GET", "/pets", q -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] p : PETS) list.add(petJson(p, q.me.pets.get(Integer.valueOf(p[0])), "0"));
            return ok(obj("energy", String.valueOf(q.me.energy), "pets", list));
        });
        s.on("GET", "/user/{user_id}/pets", q -> {
            Store.User u = st.user(q.path("user_id"));
            if (u == null) return err(404, "no such user");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.OwnedPet o : Store.page(new ArrayList<>(u.pets.values()), q.page())) list.add(petJson(PETS[o.pet - 1], o, "0"));
            return ok(obj("energy", String.valueOf(u.energy), "pets", list));
        });
        s.on("POST", "/pet/extract", q -> {
            if (!sha256(q.me.uid + q.p("shell", "")).equalsIgnoreCase(q.p("luckcode", ""))) return err(1, "bad luck code");
            int egg = Store.toInt(q.p("tag"), 0);
            if (egg < 1 || egg > 3) return err(1, "bad egg");
            if (!st.spend(q.me, DRAW_COST)) return err(2, "not enough coins");
            List<String[]> unowned = new ArrayList<>();
            for (String[] p : PETS) if (!q.me.pets.containsKey(Integer.valueOf(p[0]))) unowned.add(p);
            // One egg in four (and every egg once all pets are owned) holds a floating creature.
            if (unowned.isEmpty() || st.random.nextInt(4) == 0) {
                return ok(obj("pet", obj("id", "0", "level", "0", "name", "浮游生物", "property", "", "image", "",
                        "own", "1", "owned", "0", "get_at", String.valueOf(Store.now()), "description", "", "updated_at", "0")));
            }
            String[] p = unowned.get(st.random.nextInt(unowned.size()));
            Store.OwnedPet o = new Store.OwnedPet();
            o.pet = Integer.parseInt(p[0]);
            o.getAt = o.updatedAt = Store.now();
            q.me.pets.put(o.pet, o);
            return ok(obj("pet", petJson(p, o, "0")));
        });
        s.on("GET", "/pet/{pet_id}/upgrade", q -> {
            Store.OwnedPet o = q.me.pets.get(q.pathInt("pet_id"));
            if (o == null) return err(404, "pet not owned");
            if (o.level >= MAX_LEVEL) return err(2, "top level");
            int cost = o.level < 5 ? 5 : o.level < 10 ? 10 : 15;
            if (!st.spend(q.me, cost)) return err(1, "not enough coins");
            o.level++;
            o.updatedAt = Store.now();
            return ok(petJson(PETS[o.pet - 1], o, "0"));
        });
        s.on("GET", "/plankton/increase", q -> {
            if (q.me.plankton >= FLOAT_PETS) return err(1, "all found");
            q.me.plankton++;
            return ok(String.valueOf(q.me.plankton));
        });
        s.on("GET", "/plankton/all", q -> ok(String.valueOf(q.me.plankton)));

        // ---------------------------------------------------------- hard mode
        s.on("GET", "/game/unlock", q -> {
            long yesterday = Store.day(Store.now()) - 1;
            if (q.me.lastStepDay >= 0 && q.me.lastStepDay < yesterday) q.me.lastStepDay = yesterday; // the missed days are forgiven
            return ok(null);
        });
        s.on("GET", "/game/over", q -> ok(obj("over", q.me.hard && q.me.lastStepDay >= 0
                && Store.day(Store.now()) - q.me.lastStepDay > 1 && q.me.leaveUntil < Store.now() && !q.me.graduate ? 1 : 0)));

        // ---------------------------------------------------------- money
        s.on("GET", "/user/{user_id}/balance", q -> {
            if (q.pathInt("user_id") != q.me.uid) return err(403, "not yours");
            String[] wx = q.me.oauth.get("wechat");
            return ok(obj("balance", q.me.balance,
                    "wechat", obj("has", wx != null, "openid", wx == null ? "" : wx[0], "name", wx == null ? "" : wx[1])));
        });
        s.on("GET", "/user/{user_id}/exchange", q -> {
            if (q.pathInt("user_id") != q.me.uid) return err(403, "not yours");
            if (q.me.balance < WITHDRAW_MIN) return err(1001, "balance below 20");
            return err(1003, "no payouts from this server");
        });
        s.on("POST", "/payment/alipay/order", q -> {
            Map<String, Object> order = order(st, q, "alipay");
            if (order == null) return err(1, "bad order");
            String text = "partner=\"\"&out_trade_no=\"" + order.get("id") + "\"&subject=\"" + order.get("type")
                    + "\"&total_fee=\"" + order.get("price") + "\"&body=\"" + order.get("coins") + "\"";
            return ok(text);
        });
        s.on("POST", "/payment/wxpay/order", q -> {
            Map<String, Object> order = order(st, q, "wxpay");
            if (order == null) return err(1, "bad order");
            String json = NianServer.GSON.toJson(obj("appid", "", "partnerid", "", "prepayid", order.get("id"),
                    "noncestr", st.token(8), "timestamp", String.valueOf(Store.now()), "packagevalue", "Sign=WXPay", "sign", ""));
            return obj("status", 200, "error", 0, "message", "",
                    "data", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        });
        s.on("GET", "/upyun", q -> {
            String json = NianServer.GSON.toJson(obj("bucket", st.bucket, "operator", st.operator, "password", st.password));
            return obj("error", 0, "data", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        });
    }

    private static String[] product(String code) {
        for (String[] p : PRODUCTS) if (p[0].equals(code)) return p;
        return null;
    }

    private static boolean owns(Store.User u, String[] p) {
        return "1".equals(p[4]) || u.stickers.contains(p[0]);
    }

    /** A pet as the app reads it; the picture changes at levels 5 and 10. */
    private static Map<String, Object> petJson(String[] p, Store.OwnedPet o, String own) {
        int level = o == null ? 1 : o.level;
        String image = p[4] + (level >= 10 ? "_3" : level >= 5 ? "_2" : "") + ".png";
        return obj("id", p[0], "level", String.valueOf(o == null ? 0 : o.level), "name", p[1], "property", p[2],
                "image", image, "own", own, "owned", Store.flag(o != null), "get_at", o == null ? "0" : String.valueOf(o.getAt),
                "description", p[3], "updated_at", o == null ? "0" : String.valueOf(o.updatedAt));
    }

    /** Records a payment order; nothing is credited until a payment provider confirms, which never happens here. */
    private static Map<String, Object> order(Store st, NianServer.Req q, String channel) {
        String price = q.p("price");
        if (empty(price) || !price.matches("\\d+(\\.\\d{1,2})?")) return null;
        if ("reward".equals(q.p("type"))) {
            // A reward goes to the author of an existing step.
            Store.Step x = st.step(q.p("stepid"));
            if (x == null || !String.valueOf(x.uid).equals(q.p("receiver"))) return null;
        }
        Map<String, Object> order = obj("id", "n" + st.nextId("order") + st.token(4), "channel", channel,
                "uid", q.me.uid, "price", price, "coins", q.p("coins", ""), "type", q.p("type", ""),
                "stepid", q.p("stepid", ""), "receiver", q.p("receiver", ""), "time", Store.now(), "paid", false);
        st.orders.add(order);
        return order;
    }

    static String sha256(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
