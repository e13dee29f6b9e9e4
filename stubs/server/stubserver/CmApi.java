package stubserver;

import static stubserver.StubServer.integer;
import static stubserver.StubServer.str;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The CM screens' paths of the stub server: their sign-up and their user lists. */
class CmApi {
    private static final int PAGE = 20;

    static void register(StubServer s) {
        Store st = s.store;
        s.publicRoute("vest/register", (req, u) -> {
            String email = str(req, "email"), pwd = str(req, "pwd"), nickname = str(req, "nickname"), avatar = str(req, "avatarUrl");
            AccountApi.checkNewEmail(st, email);
            AccountApi.checkPwd(pwd);
            if (nickname == null || nickname.isBlank()) throw new ApiError(0, "Please enter a correct nickname");
            if (str(req, "birthday") == null) throw new ApiError(0, "Please enter your birthday");
            if (avatar == null || avatar.isEmpty()) throw new ApiError(0, "Please upload your avatar");
            String url = PostApi.uploaded(st, avatar);
            Store.User user = st.newUser(email);
            user.pwd = pwd;
            user.nickname = nickname;
            user.birthday = str(req, "birthday");
            user.subHeadImage = avatar;
            user.avatar = url;
            AccountApi.locate(user, req);
            return AccountApi.loginInfo(st, user);
        });
        // type: new (newest first), popular (most liked first), verified, handpick (a random pick)
        s.route("vest/discover", (req, u) -> {
            HomeApi.Swipes sw = st.area(HomeApi.Swipes.class, HomeApi.Swipes::new);
            Set<Integer> blocked = PostApi.state(st).blocked.getOrDefault(u.id, Set.of());
            List<Store.User> list = HomeApi.filter(st, sw, u, new JsonObject(), false);
            list.removeIf(o -> o.birthday == null || blocked.contains(o.id));
            String type = String.valueOf(str(req, "type"));
            if (type.equals("popular")) {
                list.sort(Comparator.comparingLong((Store.User o) -> likes(st, sw, o.id)).reversed());
            } else if (type.equals("verified")) {
                list.removeIf(o -> o.verifyStatus != 2);
            } else if (type.equals("handpick")) {
                Collections.shuffle(list);
            } else {
                list.sort(Comparator.comparingLong((Store.User o) -> o.createTime).thenComparingInt(o -> o.id).reversed());
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.User o : StubServer.page(list, integer(req, "page", 1), PAGE)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", o.id);
                m.put("avatar_url", o.avatar);
                m.put("public_photo_url", String.join(",", o.publicPicUrl));
                m.put("nickname", o.nickname);
                m.put("birthday", o.birthday);
                m.put("identity_audit_status", o.verifyStatus);
                m.put("vip_end_time", o.vipEndTime);
                m.put("hxim_username", o.hxUserName);
                rows.add(m);
            }
            return Map.of("rows", rows);
        });
    }

    /** Likes a user got: on the cards and on the posts. */
    private static long likes(Store st, HomeApi.Swipes sw, int id) {
        return sw.records.stream().filter(r -> r.to == id && !r.kind.equals("nope") && !r.kind.equals("visit")).count()
                + PostApi.state(st).posts.stream().filter(p -> p.userId == id).mapToInt(p -> p.likes.size()).sum();
    }
}
