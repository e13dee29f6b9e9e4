package stubserver;

import static stubserver.StubServer.integer;
import static stubserver.StubServer.num;
import static stubserver.StubServer.str;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The own profile, photos, verification and feedback paths of the stub server. */
public class ProfileApi {

    /** One feedback as sent: who, e-mail, text and photo URLs. */
    public static class Feedback {
        public int userId;
        public String email, content;
        public List<String> pics;
    }

    /** The area's state: feedback received and each user's last verification selfie. */
    public static class State {
        public final List<Feedback> feedback = new CopyOnWriteArrayList<>();
        final Map<Integer, String> selfies = new ConcurrentHashMap<>();
    }

    public static State state(Store st) {
        return st.area(State.class, State::new);
    }

    static void register(StubServer s) {
        Store st = s.store;
        State a = state(st);
        s.route("api/user/editProfile", (req, u) -> {
            if (integer(req, "editType", 1) == 2) {
                List<String> urls = new ArrayList<>();
                String str = str(req, "publicPhotoUrlStr");
                if (str != null && !str.isEmpty()) {
                    for (String key : str.split(",")) urls.add(u.publicPicUrl.contains(key) ? key : PostApi.uploaded(st, key));
                }
                if (urls.size() > 6) throw new ApiError(0, "At most 6 photos");
                u.publicPicUrl = new CopyOnWriteArrayList<>(urls);
                return null;
            }
            String nickname = str(req, "nickname"), avatar = str(req, "subHeadImage");
            if (nickname == null || nickname.isBlank() || st.bannedWords.stream().anyMatch(nickname.toLowerCase()::contains)) {
                throw new ApiError(0, "Please enter a correct nickname");
            }
            if (avatar != null && !avatar.isEmpty() && !avatar.equals(u.subHeadImage)) {
                u.avatar = PostApi.uploaded(st, avatar);
                u.subHeadImage = avatar;
            }
            u.nickname = nickname;
            u.personalInfo = str(req, "personalInfo");
            if (str(req, "birthday") != null) u.birthday = str(req, "birthday");
            u.gender = integer(req, "gender", u.gender);
            u.interest = integer(req, "interest", u.interest);
            u.relationship = integer(req, "relationship", u.relationship);
            u.country = (long) num(req, "country", u.country);
            u.state = (long) num(req, "state", u.state);
            u.city = (long) num(req, "city", u.city);
            u.height = integer(req, "height", u.height);
            u.occupation = integer(req, "occupation", u.occupation);
            u.bodyType = integer(req, "bodyType", u.bodyType);
            u.education = integer(req, "education", u.education);
            u.eyeColor = integer(req, "eyeColor", u.eyeColor);
            u.hairColor = integer(req, "hairColor", u.hairColor);
            u.drinking = integer(req, "drinking", u.drinking);
            u.smoking = integer(req, "smoking", u.smoking);
            u.ethnicity = integer(req, "ethnicity", u.ethnicity);
            return null;
        });
        s.route("api/user/setStealthMode", (req, u) -> {
            if (u.privateMode != 2 && u.vipEndTime <= st.now()) throw new ApiError(0, "Private mode is for members");
            u.privateMode = u.privateMode == 2 ? 1 : 2;
            return Map.of("is_hide", u.privateMode);
        });
        s.route("api/user/getIdentityAuthenticateInfo", (req, u) ->
                Map.of("identity_audit_status", u.verifyStatus, "identity_picurl", a.selfies.getOrDefault(u.id, "")));
        s.route("api/user/identityAuthenticate", (req, u) -> {
            String key = str(req, "picUrl");
            if (key == null || key.isEmpty()) throw new ApiError(0, "Please take a photo");
            if (u.verifyStatus == 1 || u.verifyStatus == 2) throw new ApiError(0, "Your verification is already submitted");
            a.selfies.put(u.id, PostApi.uploaded(st, key));
            u.verifyStatus = 1;
            return null;
        });
        s.route("api/common/feedBackAdd", (req, u) -> {
            Feedback f = new Feedback();
            f.userId = u.id;
            f.email = str(req, "email");
            f.content = str(req, "content");
            if (f.content == null || f.content.isBlank()) throw new ApiError(0, "Please describe your problem");
            if (f.email == null || !f.email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(0, "Please enter a valid email");
            f.pics = new ArrayList<>();
            String pics = str(req, "pic");
            if (pics != null && !pics.isEmpty()) {
                for (String key : pics.split(",")) f.pics.add(PostApi.uploaded(st, key));
            }
            if (f.pics.size() > 3) throw new ApiError(0, "At most 3 photos");
            a.feedback.add(f);
            return null;
        });
    }
}
