/*
 * Serves the notification, interaction-list, unread-count and chat routes from in-memory state.
 * Interaction lists are rebuilt on every call from HomeApi's swipe records and filtered by blocks,
 * matches and the user's removals. Unread counts compare each entry's time with the seconds stamp
 * saved when page 1 of that list was last loaded. Notices are kept per user, newest first. The
 * suggested chat openers are read from a file once, when the routes are registered.
 */
package stubserver;

import static stubserver.StubServer.integer;
import static stubserver.StubServer.str;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The notification, interaction-list, unread-count and chat-copy paths of the stub server. Interactions are
 * HomeApi's swipe records; this area keeps only what the user has seen or removed of them.
 */
public class NotifyApi {
    /** list types of api/notify/getLike and their deleteInteraction names (index = type) */
    static final String[] TYPES = {null, "i_liked", "liked_me", "matched", "kissed_me", "visitors", "my_super_like", "super_liked_me"};

    /** A system notification: type 2 in-app (jump_url a screen key), 3 browser, 4 web view (jump_url a URL). */
    public static class Notice {
        int type;
        @SerializedName("jump_url")
        String jumpUrl;
        String content;
        @SerializedName("create_time")
        long createTime;
        int fromUserId;
        Map<String, Object> fromUser;
    }

    public static class State {
        public final Map<Integer, List<Notice>> notices = new ConcurrentHashMap<>();
        /** "userId:type" -> seconds the list was last loaded */
        final Map<String, Long> seen = new ConcurrentHashMap<>();
        /** "userId:otherId:typeName" removed by api/user/deleteInteraction */
        final Set<String> removed = ConcurrentHashMap.newKeySet();
        /** copies of sent chat messages: from, to (hx ids), content, time */
        public final List<Map<String, Object>> chats = new CopyOnWriteArrayList<>();
        /** "userId:peerHxId" of system-account chats read */
        public final Set<String> reads = ConcurrentHashMap.newKeySet();
    }

    public static State state(Store st) {
        return st.area(State.class, State::new);
    }

    /** Adds a notification for the user (from may be null: a system notice). */
    public static Notice notify(Store st, int to, int type, String jumpUrl, String content, Store.User from) {
        Notice n = new Notice();
        n.type = type;
        n.jumpUrl = jumpUrl;
        n.content = content;
        n.createTime = st.now();
        if (from != null) {
            n.fromUserId = from.id;
            n.fromUser = new HashMap<>(Map.of("id", from.id, "gender", from.gender, "relationship", from.relationship,
                    "countryId", from.country, "stateId", from.state, "cityId", from.city));
            n.fromUser.put("nickname", from.nickname);
            n.fromUser.put("avatar_url", from.avatar);
            n.fromUser.put("birthday", from.birthday);
        }
        state(st).notices.computeIfAbsent(to, k -> new CopyOnWriteArrayList<>()).add(0, n);
        return n;
    }

    static void register(StubServer s) {
        Store st = s.store;
        State x = state(st);

        s.route("api/notify/getLike", (req, u) -> {
            int type = integer(req, "type", 0), page = Math.max(1, integer(req, "page", 1)), size = Math.max(1, integer(req, "pageSize", 15));
            if (type < 1 || type >= TYPES.length) throw new ApiError(0, "Unknown list type");
            List<Map<String, Object>> all = new ArrayList<>();
            for (long[] i : interactions(st, u, type)) {
                Store.User other = st.users.get((int) i[0]);
                if (other == null || other.deleted || other.suspended) continue;
                all.add(Map.of("user_id", other.id, "create_time", i[1], "user", other));
            }
            if (all.isEmpty()) throw new ApiError(u.publicPicUrl.isEmpty() ? 106 : 105, "No one yet");
            if (page == 1) x.seen.put(u.id + ":" + type, st.now() + 1);
            return Map.of("list", StubServer.page(all, page, size), "total", all.size());
        });
        s.route("api/user/deleteInteraction", (req, u) -> {
            String type = str(req, "type");
            int other = integer(req, "userId", 0);
            if ("notifications".equals(type)) {
                List<Notice> list = x.notices.get(u.id);
                if (list != null) list.removeIf(n -> n.fromUserId == other);
            } else if (type != null && java.util.Arrays.asList(TYPES).contains(type)) {
                x.removed.add(u.id + ":" + other + ":" + type);
            } else {
                throw new ApiError(0, "Unknown interaction type");
            }
            return null;
        });
        s.route("api/notify/messageNum", (req, u) -> {
            Map<String, Object> out = new HashMap<>();
            out.put("likeNum", interactions(st, u, 1).size());
            out.put("superLikeNum", interactions(st, u, 6).size());
            out.put("likeEdNum", unseen(st, u, 2));
            out.put("matchNum", unseen(st, u, 3));
            out.put("kissEdNum", unseen(st, u, 4));
            out.put("visitorsEdNum", unseen(st, u, 5));
            out.put("superLikeEdNum", unseen(st, u, 7));
            List<Notice> list = x.notices.getOrDefault(u.id, List.of());
            long seen = x.seen.getOrDefault(u.id + ":notify", 0L);
            out.put("notifyNum", list.stream().filter(n -> n.createTime >= seen).count());
            if (!list.isEmpty()) {
                Notice last = list.get(0);
                Map<String, Object> notify = new HashMap<>(Map.of("content", last.content, "create_time", last.createTime));
                if (last.fromUser != null) notify.put("nickname", last.fromUser.get("nickname"));
                out.put("notify", notify);
            }
            return out;
        });
        s.route("api/notify/getNotify", (req, u) -> {
            int page = Math.max(1, integer(req, "page", 1)), size = Math.max(1, integer(req, "pageSize", 30));
            List<Notice> list = x.notices.getOrDefault(u.id, List.of());
            if (page == 1) x.seen.put(u.id + ":notify", st.now() + 1);
            return StubServer.page(list, page, size);
        });
        s.route("api/notify/setEmptyNotify", (req, u) -> {
            x.notices.remove(u.id);
            return null;
        });
        s.route("api/notify/getUserIdByHxIm", (req, u) -> {
            Store.User other = st.byHx(String.valueOf(str(req, "hxUserId")));
            if (other == null) throw new ApiError(0, "User not found");
            return Map.of("user_id", other.id);
        });

        s.route("api/chat/chat", (req, u) -> {
            String to = str(req, "hxUserId"), content = str(req, "content");
            if (to == null || st.byHx(to) == null) throw new ApiError(0, "User not found");
            if (content == null || content.isEmpty()) throw new ApiError(0, "Empty message");
            x.chats.add(Map.of("from", u.hxUserName, "to", to, "content", content, "time", st.now()));
            return null;
        });
        s.route("api/chat/read", (req, u) -> {
            String ids = str(req, "hxUserId");
            if (ids == null || ids.isEmpty()) throw new ApiError(0, "No conversation");
            for (String id : ids.split(",")) x.reads.add(u.id + ":" + id.trim());
            return null;
        });
        List<Map<String, Object>> candidates = candidates();
        s.route("api/chat/getCandidateChat", (req, u) -> candidates);
    }

    /** The user's interactions of a list type from HomeApi's records: {other user id, time}, one per user, newest first. */
    public static List<long[]> interactions(Store st, Store.User u, int type) {
        HomeApi.Swipes sw = st.area(HomeApi.Swipes.class, HomeApi.Swipes::new);
        String kind = new String[]{null, "like", "like", "match", "kiss", "visit", "superLike", "superLike"}[type];
        boolean mine = type == 1 || type == 6;
        Map<Integer, Long> last = new HashMap<>();
        for (HomeApi.Swipe r : sw.records) {
            if (!r.kind.equals(kind)) continue;
            int other = type == 3 ? (r.from == u.id ? r.to : r.to == u.id ? r.from : -1) : mine ? (r.from == u.id ? r.to : -1) : (r.to == u.id ? r.from : -1);
            if (other < 0 || sw.blocked(u.id, other) || (type < 3 && sw.matched(u.id, other))) continue;
            if (state(st).removed.contains(u.id + ":" + other + ":" + TYPES[type])) continue;
            last.merge(other, r.time, Math::max);
        }
        List<long[]> list = new ArrayList<>();
        last.forEach((k, v) -> list.add(new long[]{k, v}));
        list.sort((a, b) -> a[1] != b[1] ? Long.compare(b[1], a[1]) : Long.compare(b[0], a[0]));
        return list;
    }

    private static long unseen(Store st, Store.User u, int type) {
        long seen = state(st).seen.getOrDefault(u.id + ":" + type, 0L);
        return interactions(st, u, type).stream().filter(i -> i[1] >= seen).count();
    }

    /** Suggested openers, from candidate_chat.json beside this file. */
    private static List<Map<String, Object>> candidates() {
        try {
            return StubServer.GSON.fromJson(Files.readString(Path.of("stubs/server/stubserver/candidate_chat.json")),
                    new TypeToken<List<Map<String, Object>>>() { }.getType());
        } catch (IOException e) {
            System.out.println("[stub] no candidate chat lines: " + e);
            return List.of();
        }
    }
}
