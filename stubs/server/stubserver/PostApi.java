/*
 * Keeps posts, comments, likes, reports and blocks in memory, with one counter numbering both
 * posts and comments. Lists are served newest post first, in pages of ten, and each row carries a
 * profile summary of its author. Blocking a user also records the block in HomeApi's swipe area.
 * Feed rows skip any author for whom that area's blocked check holds.
 */
package stubserver;

import static stubserver.StubServer.integer;
import static stubserver.StubServer.str;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The moments paths of the stub server: posts of users, likes, comments, reports and blocks. */
public class PostApi {
    private static final int PAGE = 10;

    static class Post {
        int id, userId;
        String content;
        List<String> pic;
        long time;
        /** user id -> time liked */
        final Map<Integer, Long> likes = Collections.synchronizedMap(new LinkedHashMap<>());
        final List<Comment> comments = new CopyOnWriteArrayList<>();
    }

    static class Comment {
        int id, userId;
        String content;
        long time;
    }

    /** The area's state: posts newest last, reports of posts and comments as "kind:id:reason:by", users each user blocked. */
    public static class State {
        final List<Post> posts = new CopyOnWriteArrayList<>();
        final AtomicInteger nextId = new AtomicInteger(1);
        public final List<String> reports = new CopyOnWriteArrayList<>();
        public final Map<Integer, Set<Integer>> blocked = new ConcurrentHashMap<>();
    }

    public static State state(Store st) {
        return st.area(State.class, State::new);
    }

    static void register(StubServer s) {
        Store st = s.store;
        State a = state(st);
        // blocks and user reports count for the home and profile screens too
        HomeApi.Swipes sw = st.area(HomeApi.Swipes.class, HomeApi.Swipes::new);
        s.route("vest/getAuditPosts", (req, u) -> {
            int type = integer(req, "type", 2), of = integer(req, "userId", 0);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = a.posts.size() - 1; i >= 0; i--) {
                Post p = a.posts.get(i);
                Store.User by = st.users.get(p.userId);
                if (by.deleted || (type == 4 ? p.userId != of : sw.blocked(u.id, p.userId))) continue;
                Map<String, Object> row = new LinkedHashMap<>(Map.of("id", p.id, "user_id", p.userId, "content", p.content,
                        "like_count", p.likes.size(), "comment_count", p.comments.size(), "create_time", p.time, "pic", p.pic,
                        "isSelf", yes(p.userId == u.id), "isComment", yes(p.comments.stream().anyMatch(c -> c.userId == u.id)),
                        "isLike", yes(p.likes.containsKey(u.id))));
                row.put("user", creator(st, a, p.userId));
                rows.add(row);
            }
            return Map.of("rows", page(rows, req));
        });
        s.route("vest/addAuditPost", (req, u) -> {
            String content = str(req, "content"), pics = str(req, "pic");
            if (content == null || content.isBlank()) throw new ApiError(0, "Please write something");
            if (pics == null || pics.isEmpty()) throw new ApiError(0, "Please add a photo");
            List<String> urls = new ArrayList<>();
            for (String key : pics.split(",")) urls.add(uploaded(st, key));
            if (urls.size() > 3) throw new ApiError(0, "At most 3 photos");
            Post p = new Post();
            p.id = a.nextId.getAndIncrement();
            p.userId = u.id;
            p.content = content;
            p.pic = urls;
            p.time = st.now();
            a.posts.add(p);
            return null;
        });
        s.route("vest/addPostsLike", (req, u) -> {
            Post p = post(a, req, "postId");
            boolean liked = p.likes.remove(u.id) == null;
            if (liked) p.likes.put(u.id, st.now());
            return Map.of("isLike", yes(liked));
        });
        s.route("vest/addPostsComment", (req, u) -> {
            Post p = post(a, req, "postId");
            String content = str(req, "content");
            if (content == null || content.isBlank()) throw new ApiError(0, "Please write something");
            Comment c = new Comment();
            c.id = a.nextId.getAndIncrement();
            c.userId = u.id;
            c.content = content;
            c.time = st.now();
            p.comments.add(c);
            return null;
        });
        s.route("vest/getPostsComments", (req, u) -> {
            Post p = post(a, req, "postId");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Comment c : page(new ArrayList<>(p.comments), req)) {
                rows.add(Map.of("id", c.id, "user_id", c.userId, "content", c.content, "create_time", c.time, "user", creator(st, a, c.userId)));
            }
            return Map.of("rows", rows);
        });
        s.route("vest/getPostsLikes", (req, u) -> {
            Post p = post(a, req, "postId");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : page(new ArrayList<>(p.likes.entrySet()), req)) {
                rows.add(Map.of("user_id", e.getKey(), "create_time", e.getValue(), "user", creator(st, a, e.getKey())));
            }
            return Map.of("rows", rows);
        });
        s.route("vest/reportAuditPosts", (req, u) -> report(a, "post", post(a, req, "id").id, req, u));
        s.route("vest/reportAuditComment", (req, u) -> {
            int id = integer(req, "id", 0);
            if (a.posts.stream().noneMatch(p -> p.comments.stream().anyMatch(c -> c.id == id))) throw new ApiError(0, "The comment no longer exists");
            return report(a, "comment", id, req, u);
        });
        s.route("vest/reportAuditUser", (req, u) -> {
            int id = integer(req, "id", 0);
            if (!st.users.containsKey(id) || id == u.id) throw new ApiError(0, "The user no longer exists");
            int reason = integer(req, "reason", -1);
            if (reason == 0) {
                a.blocked.computeIfAbsent(u.id, k -> ConcurrentHashMap.newKeySet()).add(id);
                sw.blocks.add(u.id + ":" + id);
            } else if (reason == 1) {
                sw.reports.add(new int[]{u.id, id, reason});
            } else {
                throw new ApiError(0, "Please choose a reason");
            }
            return null;
        });
    }

    private static String yes(boolean b) {
        return b ? "yes" : "no";
    }

    /** A reason from 1 to 5 is kept; anything else is refused. */
    private static Object report(State a, String kind, int id, JsonObject req, Store.User u) {
        int reason = integer(req, "reason", -1);
        if (reason < 1 || reason > 5) throw new ApiError(0, "Please choose a reason");
        a.reports.add(kind + ":" + id + ":" + reason + ":" + u.id);
        return null;
    }

    private static Post post(State a, JsonObject req, String key) {
        int id = integer(req, key, 0);
        for (Post p : a.posts) {
            if (p.id == id) return p;
        }
        throw new ApiError(0, "The post no longer exists");
    }

    private static <T> List<T> page(List<T> all, JsonObject req) {
        return StubServer.page(all, integer(req, "page", 1), PAGE);
    }

    /** The full URL of an object key the app uploaded. */
    static String uploaded(Store st, String key) {
        if (!st.objects.containsKey(StubServer.BUCKET + "/" + key)) throw new ApiError(0, "The photo was not uploaded");
        return st.url(key);
    }

    private static Map<String, Object> creator(Store st, State a, int id) {
        Store.User c = st.users.get(id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("avatar_url", c.avatar);
        m.put("nickname", c.nickname);
        m.put("birthday", c.birthday);
        m.put("hxim_username", c.hxUserName);
        m.put("is_vip", c.vipEndTime > st.now() ? 1 : 0);
        m.put("identity_audit_status", c.verifyStatus);
        m.put("createPostTotalCount", a.posts.stream().filter(p -> p.userId == id).count());
        m.put("countryId", c.country);
        m.put("stateId", c.state);
        m.put("cityId", c.city);
        m.put("gender", c.gender);
        m.put("relationship", c.relationship);
        return m;
    }
}
