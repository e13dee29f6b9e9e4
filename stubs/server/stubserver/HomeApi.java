package stubserver;

import static stubserver.StubServer.integer;
import static stubserver.StubServer.str;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** The home, swipe and profile-detail paths of the stub server. */
public class HomeApi {

    /** One act of a user on another: nope, like, superLike, kiss, visit or match (from completed the match). */
    public static class Swipe {
        public final int from, to;
        public final String kind;
        public final long time;

        public Swipe(int from, int to, String kind, long time) {
            this.from = from;
            this.to = to;
            this.kind = kind;
            this.time = time;
        }
    }

    /** Swipe and interaction records of one server (store.area(Swipes.class, Swipes::new)); read by the interaction lists too. */
    public static class Swipes {
        public final List<Swipe> records = new CopyOnWriteArrayList<>();
        /** "blocker:blocked" */
        public final Set<String> blocks = ConcurrentHashMap.newKeySet();
        /** {reporter, reported, reason} */
        public final List<int[]> reports = new CopyOnWriteArrayList<>();
        /** profile review results by user id: {avatar, public photos, private photos, about me}; 3 = denied */
        public final Map<Integer, int[]> audits = new ConcurrentHashMap<>();
        /** swipes a day for users without VIP */
        public int dailyLimit = 50;
        /** New-list entries a user without VIP may page through */
        public int newListLimit = 45;

        public boolean has(int from, int to, String kind) {
            return records.stream().anyMatch(r -> r.from == from && r.to == to && r.kind.equals(kind));
        }

        public boolean matched(int a, int b) {
            return has(a, b, "match") || has(b, a, "match");
        }

        public boolean blocked(int a, int b) {
            return blocks.contains(a + ":" + b) || blocks.contains(b + ":" + a);
        }
    }

    private static final String SAY = "Hi{{$other_nickname}}, nice to meet you!";

    static void register(StubServer s) {
        Store st = s.store;
        Swipes sw = st.area(Swipes.class, Swipes::new);
        // when the app shows its daily recommendations and, counted in swipes, its prompts
        for (String[] kv : new String[][]{{"recommend_number", "1"}, {"recommend_interval", "86400"}, {"recommend_delay", "3"},
                {"complete_user_01", "10"}, {"complete_user_02", "30"}, {"location_permission", "8"},
                {"swipe_count_of_show_praise_guide", "40"}, {"praise_close", "none"}}) {
            st.settings.putIfAbsent(kv[0], kv[1]);
        }

        s.route("api/home/hot", (req, u) -> {
            if (u.avatar == null || u.avatar.isEmpty()) throw new ApiError(100, "Please upload your photo first");
            checkLimit(st, sw, u);
            List<Store.User> list = filter(st, sw, u, req, vip(st, u)).stream()
                    .filter(o -> !swiped(sw, u.id, o.id)).collect(Collectors.toList());
            return page(list, req);
        });
        s.route("api/home/square", (req, u) -> {
            boolean vip = vip(st, u);
            if (!vip && (integer(req, "isVerify", 0) == 2 || integer(req, "isOnline", 0) == 2))
                throw new ApiError(103, "Upgrade to VIP to see them");
            List<Store.User> list = filter(st, sw, u, req, vip);
            if (integer(req, "type", 0) == 1) {
                if (!vip && (Math.max(integer(req, "page", 1), 1) - 1) * integer(req, "pageSize", 15) >= sw.newListLimit)
                    throw new ApiError(101, "You have reached today's limit");
                list.sort(Comparator.comparingLong((Store.User o) -> o.createTime).thenComparingInt(o -> o.id).reversed());
            } else if (integer(req, "isVerify", 0) != 2 && integer(req, "isOnline", 0) != 2) {
                Map<Integer, Long> likes = sw.records.stream().filter(r -> !r.kind.equals("nope") && !r.kind.equals("visit"))
                        .collect(Collectors.groupingBy(r -> r.to, Collectors.counting()));
                list.removeIf(o -> !likes.containsKey(o.id));
                list.sort(Comparator.comparingLong((Store.User o) -> likes.get(o.id)).reversed());
            }
            return page(list, req);
        });
        s.route("api/home/randSquare", (req, u) -> {
            List<Store.User> list = filter(st, sw, u, new JsonObject(), false);
            Collections.shuffle(list);
            return page(list, req);
        });
        s.route("api/home/recommendedUsers", (req, u) -> {
            String ids = str(req, "hxUserIds");
            List<Map<String, Object>> out = new ArrayList<>();
            if (ids != null) {
                for (String hx : ids.split(",")) {
                    Store.User o = st.byHx(hx);
                    if (o != null) out.add(Map.of("hxim_username", o.hxUserName, "avatar_url", nz(o.subHeadImage), "nickname", nz(o.nickname)));
                }
                return out;
            }
            for (Store.User o : filter(st, sw, u, new JsonObject(), false)) {
                if (out.size() == 5) break;
                if (swiped(sw, u.id, o.id)) continue;
                Map<String, Object> m = new LinkedHashMap<>(card(o));
                m.put("say", SAY);
                out.add(m);
            }
            return out;
        });
        s.route("api/home/getUserInfoById", (req, u) -> {
            String hx = str(req, "hxUserId");
            Store.User o = hx != null ? st.byHx(hx) : st.users.get(integer(req, "userId", 0));
            if (o == null || o.deleted) throw new ApiError(-92, "This account has been deleted");
            if (o.suspended || sw.blocked(u.id, o.id)) throw new ApiError(-91, "This account has been locked");
            JsonObject d = StubServer.GSON.toJsonTree(o).getAsJsonObject();
            for (String k : new String[]{"email", "lat", "lng", "hashId", "subHeadImage", "isVerifyEmail", "is_hide", "publicPicUrl"}) d.remove(k);
            d.add("publicPhotoUrlStr", StubServer.GSON.toJsonTree(o.publicPicUrl));
            d.addProperty("interestGender", String.valueOf(o.interest));
            d.addProperty("isVisitors", sw.has(u.id, o.id, "visit") ? 1 : 0);
            d.addProperty("isKiss", sw.has(u.id, o.id, "kiss") ? 1 : 0);
            d.addProperty("isSuperLike", sw.has(u.id, o.id, "superLike") ? 1 : 0);
            if (integer(req, "type", 0) == 2 && u.id != o.id) sw.records.add(new Swipe(u.id, o.id, "visit", st.now()));
            return d;
        });

        s.route("api/user/getUserProfileAuditInfo", (req, u) -> {
            int[] a = sw.audits.getOrDefault(u.id, new int[]{2, 2, 2, 2});
            return Map.of("avatar_url_audit_status", a[0], "public_photo_urlstr_audit_status", a[1],
                    "private_photo_urlstr_audit_status", a[2], "personal_info_audit_status", a[3]);
        });

        s.route("api/slide/nope", (req, u) -> swipe(st, sw, u, req, "nope"));
        s.route("api/slide/like", (req, u) -> swipe(st, sw, u, req, "like"));
        s.route("api/slide/superLike", (req, u) -> {
            if (!vip(st, u)) throw new ApiError(103, "Super Like is a VIP feature");
            return swipe(st, sw, u, req, "superLike");
        });
        s.route("api/slide/kiss", (req, u) -> {
            Store.User o = target(st, u, req);
            if (!sw.has(u.id, o.id, "kiss")) sw.records.add(new Swipe(u.id, o.id, "kiss", st.now()));
            return null;
        });
        s.route("api/user/addReport", (req, u) -> {
            Store.User o = target(st, u, req);
            sw.reports.add(new int[]{u.id, o.id, integer(req, "reason", 0)});
            return null;
        });
        s.route("api/user/addBlocklist", (req, u) -> {
            Store.User o = target(st, u, req);
            sw.blocks.add(u.id + ":" + o.id);
            return null;
        });
    }

    static boolean vip(Store st, Store.User u) {
        return u.vipEndTime > st.now();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static boolean swiped(Swipes sw, int me, int other) {
        return sw.records.stream().anyMatch(r -> r.from == me && r.to == other && !r.kind.equals("visit") && !r.kind.equals("kiss"))
                || sw.matched(me, other);
    }

    private static void checkLimit(Store st, Swipes sw, Store.User u) {
        if (vip(st, u)) return;
        long day = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        long n = sw.records.stream().filter(r -> r.from == u.id && r.time >= day
                && (r.kind.equals("nope") || r.kind.equals("like") || r.kind.equals("superLike"))).count();
        if (n >= sw.dailyLimit) throw new ApiError(101, "You are out of swipes for today", Map.of("ttl_time", day + 86400));
    }

    private static Store.User target(Store st, Store.User u, JsonObject req) {
        Store.User o = st.users.get(integer(req, "userId", 0));
        if (o == null || o.deleted) throw new ApiError(-92, "This account has been deleted");
        if (o.suspended) throw new ApiError(-91, "This account has been locked");
        if (o.id == u.id) throw new ApiError(0, "That is you");
        return o;
    }

    /** nope, like or superLike; a like or super-like of someone who liked me first is a match (102). */
    private static Object swipe(Store st, Swipes sw, Store.User u, JsonObject req, String kind) {
        Store.User o = target(st, u, req);
        if (sw.blocked(u.id, o.id)) throw new ApiError(104, "This user has been blocked");
        if (sw.matched(u.id, o.id)) throw new ApiError(106, "You have already matched");
        if (!kind.equals("nope") && (sw.has(u.id, o.id, "like") || sw.has(u.id, o.id, "superLike")))
            throw new ApiError(105, "You have already liked this user");
        checkLimit(st, sw, u);
        sw.records.add(new Swipe(u.id, o.id, kind, st.now()));
        Map<String, Object> res = Map.of("hxim_username", o.hxUserName, "avatar_url", nz(o.avatar), "nickname", nz(o.nickname));
        if (!kind.equals("nope") && (sw.has(o.id, u.id, "like") || sw.has(o.id, u.id, "superLike"))) {
            sw.records.add(new Swipe(u.id, o.id, "match", st.now()));
            throw new ApiError(102, "It's a match!", res);
        }
        return res;
    }

    /** Everyone the user may see (newest first): not self, not gone, not blocked either way. */
    private static List<Store.User> others(Store st, Swipes sw, Store.User u) {
        return st.users.values().stream().filter(o -> o.id != u.id && !o.deleted && !o.suspended && !sw.blocked(u.id, o.id))
                .sorted(Comparator.comparingInt((Store.User o) -> o.id).reversed()).collect(Collectors.toCollection(ArrayList::new));
    }

    /** others() narrowed by the filter: showMe (""=interest, "0"=all), age "min,max"; for VIP location "c,s,city", isVerify 2, isOnline 2. */
    static List<Store.User> filter(Store st, Swipes sw, Store.User u, JsonObject req, boolean vip) {
        String showMe = str(req, "showMe");
        int gender = showMe == null || showMe.isEmpty() ? (u.interest == 1 || u.interest == 2 ? u.interest : 0) : Integer.parseInt(showMe);
        String age = str(req, "age");
        String[] range = age != null && age.contains(",") ? age.split(",") : null;
        String loc = vip ? str(req, "location") : null;
        long[] area = new long[3];
        if (loc != null && !loc.isEmpty()) {
            String[] p = loc.split(",");
            for (int i = 0; i < p.length && i < 3; i++) area[i] = Long.parseLong(p[i].trim());
        }
        boolean verified = vip && integer(req, "isVerify", 0) == 2, online = vip && integer(req, "isOnline", 0) == 2;
        int year = LocalDate.now(ZoneOffset.UTC).getYear();
        List<Store.User> list = others(st, sw, u);
        list.removeIf(o -> (gender != 0 && o.gender != gender)
                || (range != null && (o.birthday == null || year - Integer.parseInt(o.birthday.substring(0, 4)) < Integer.parseInt(range[0])
                    || year - Integer.parseInt(o.birthday.substring(0, 4)) > Integer.parseInt(range[1])))
                || (area[0] != 0 && o.country != area[0]) || (area[1] != 0 && o.state != area[1]) || (area[2] != 0 && o.city != area[2])
                || (verified && o.verifyStatus != 2) || (online && !st.online.contains(o.id)));
        return list;
    }

    private static List<Map<String, Object>> page(List<Store.User> list, JsonObject req) {
        return StubServer.page(list, integer(req, "page", 1), integer(req, "pageSize", 15)).stream().map(o -> card(o)).collect(Collectors.toList());
    }

    /** A list entry (FriendBaseInfo / DayRecommend keys). */
    private static Map<String, Object> card(Store.User o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.id);
        m.put("avatar_url", nz(o.avatar));
        m.put("public_photo_url", o.publicPicUrl.isEmpty() ? "" : o.publicPicUrl.get(0));
        m.put("nickname", nz(o.nickname));
        m.put("birthday", nz(o.birthday));
        m.put("identity_audit_status", o.verifyStatus);
        m.put("vip_end_time", o.vipEndTime);
        m.put("gender", o.gender);
        m.put("relationship", o.relationship);
        m.put("country", o.country);
        m.put("state", o.state);
        m.put("city", o.city);
        m.put("hxim_username", o.hxUserName);
        return m;
    }
}
