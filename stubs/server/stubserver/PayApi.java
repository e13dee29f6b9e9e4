/*
 * Loads the goods and review texts once, at registration, and then answers every route from one
 * in-memory Pay area. makeOrder records an order under a fresh order number. examineGoogle matches
 * a purchase to an unpaid order of the same user, by order number or, when none is given, by
 * product id. It then checks the account id and the store predicate and extends VIP by the trial
 * days, or by 30 days for each goods_num unit. Each purchase token pays only once. The rating
 * route grants the configured free days once per user.
 */
package stubserver;

import static stubserver.StubServer.integer;
import static stubserver.StubServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The goods, payment and rating paths of the stub server. Goods and review texts come from pay.json beside it.
 * A purchase makes a user VIP only when the store confirms it: {@link Pay#store} is unset here (no Google Play
 * to ask), so examineGoogle refuses every purchase unless a test sets it.
 */
public class PayApi {

    /** One server's payment state. */
    public static class Pay {
        /** Answers whether Google Play confirms a purchase (its JSON); null = no store to ask, every purchase refused. */
        public volatile Predicate<JsonObject> store;
        final List<JsonObject> goods = new ArrayList<>();
        final List<String> comments = new ArrayList<>();
        final Set<String> usedComments = ConcurrentHashMap.newKeySet();
        final Map<String, Order> orders = new ConcurrentHashMap<>();
        /** purchase token -> the order it paid */
        final Map<String, Order> paid = new ConcurrentHashMap<>();
        final Set<Integer> praised = ConcurrentHashMap.newKeySet();
    }

    static class Order {
        final int userId;
        final JsonObject goods;

        Order(int userId, JsonObject goods) {
            this.userId = userId;
            this.goods = goods;
        }
    }

    private static final Random RANDOM = new Random();

    public static Pay pay(StubServer s) {
        return s.store.area(Pay.class, Pay::new);
    }

    static void register(StubServer s) {
        Store st = s.store;
        Pay pay = pay(s);
        JsonObject seed = JsonParser.parseString(read("pay.json")).getAsJsonObject();
        seed.getAsJsonArray("goods").forEach(e -> pay.goods.add(e.getAsJsonObject()));
        seed.getAsJsonArray("comments").forEach(e -> pay.comments.add(e.getAsString()));

        s.route("api/goods/goodsList", (req, u) -> {
            List<String> types = List.of(String.valueOf(str(req, "goodsType")).split(","));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject g : pay.goods) {
                if (types.contains(g.get("price_type").getAsString())) list.add(g);
            }
            return Map.of("goods_price_list", list);
        });
        s.route("api/pay.vip.pay/makeOrder", (req, u) -> {
            JsonObject g = goods(pay, integer(req, "goodsId", 0));
            int type = g.get("product_type").getAsInt();
            if (integer(req, "payChannel", 0) != (type == 4 || type == 5 ? type : 6)) throw new ApiError(0, "Wrong payment channel");
            String sn = "VIP" + st.now() + Store.random(4);
            pay.orders.put(sn, new Order(u.id, g));
            return Map.of("orderSn", sn);
        });
        s.route("api/pay.vip.pay/examineGoogle", (req, u) -> {
            JsonObject purchase = purchase(req);
            String token = token(purchase), sn = str(req, "orderSn");
            synchronized (pay) {
                Order done = pay.paid.get(token);
                if (done != null) {
                    if (done.userId != u.id) throw new ApiError(0, "This purchase belongs to another account");
                    return null;
                }
                List<String> ids = productIds(purchase);
                Order order = sn == null ? null : pay.orders.get(sn);
                for (Order o : pay.orders.values()) {
                    if (sn == null && o.userId == u.id && !pay.paid.containsValue(o) && ids.contains(str(o.goods, "product_id"))) order = o;
                }
                if (order == null || order.userId != u.id || pay.paid.containsValue(order) || !ids.contains(str(order.goods, "product_id"))) {
                    throw new ApiError(0, "No order matches this purchase");
                }
                String account = str(purchase, "obfuscatedAccountId");
                if (account != null && !account.equals(Base64.getEncoder().encodeToString(String.valueOf(u.id).getBytes()))) {
                    throw new ApiError(0, "This purchase belongs to another account");
                }
                Predicate<JsonObject> store = pay.store;
                if (store == null || !store.test(purchase)) throw new ApiError(0, "Google Play could not confirm this purchase");
                pay.paid.put(token, order);
                int trial = integer(order.goods, "trial_day", 0);
                addVipDays(st, u, trial > 0 ? trial : order.goods.get("goods_num").getAsInt() * 30);
            }
            return null;
        });
        s.route("api/user/verifyGoogleSubscription", (req, u) -> {
            Order o = pay.paid.get(token(purchase(req)));
            return Map.of("subscription", o == null || o.userId == u.id ? 1 : 0);
        });

        s.route("api/goods/getExistsUnusedComment", (req, u) ->
                Map.of("existsUnusedComment", pay.usedComments.containsAll(pay.comments) ? 0 : 1));
        s.route("api/common/getCommentRandom", (req, u) -> {
            List<String> unused = new ArrayList<>(pay.comments);
            unused.removeAll(pay.usedComments);
            List<String> from = unused.isEmpty() ? pay.comments : unused;
            String text = from.get(RANDOM.nextInt(from.size()));
            pay.usedComments.add(text);
            return Map.of("content", text);
        });
        // type 1: the user rated the app; num > 0 claims the free VIP of praise_status 2, once per user
        s.route("api/user/addUserAppNum", (req, u) -> {
            if (integer(req, "type", 0) != 1) throw new ApiError(0, "Unknown type");
            if (integer(req, "num", 0) > 0) {
                int days = freeDays(st);
                if (days <= 0) throw new ApiError(0, "This offer is not available");
                if (!pay.praised.add(u.id)) throw new ApiError(0, "You have already received this reward");
                addVipDays(st, u, days);
            }
            u.rated = true;
            return null;
        });
    }

    private static String read(String name) {
        try (InputStream in = PayApi.class.getResourceAsStream(name)) {
            return in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Path.of("stubs/server/stubserver", name));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject goods(Pay pay, int id) {
        for (JsonObject g : pay.goods) {
            if (g.get("goods_id").getAsInt() == id) return g;
        }
        throw new ApiError(0, "This plan is not available");
    }

    private static JsonObject purchase(JsonObject req) {
        try {
            return JsonParser.parseString(str(req, "purchase")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(0, "Invalid purchase");
        }
    }

    private static String token(JsonObject purchase) {
        String token = str(purchase, "purchaseToken");
        if (token == null) throw new ApiError(0, "Invalid purchase");
        return token;
    }

    private static List<String> productIds(JsonObject purchase) {
        List<String> ids = new ArrayList<>();
        if (purchase.has("productIds")) {
            for (JsonElement e : purchase.getAsJsonArray("productIds")) ids.add(e.getAsString());
        } else if (purchase.has("productId")) {
            ids.add(str(purchase, "productId"));
        }
        return ids;
    }

    /** The free VIP days of setting praise_status_json when praise_status is 2, else 0. */
    private static int freeDays(Store st) {
        try {
            return "2".equals(st.settings.get("praise_status")) ? JsonParser.parseString(st.settings.get("praise_status_json"))
                    .getAsJsonObject().getAsJsonObject("praise_status_2").get("free_give_day").getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void addVipDays(Store st, Store.User u, int days) {
        u.vipEndTime = Math.max(st.now(), u.vipEndTime) + days * 86400L;
    }
}
