/*
 * Registers account endpoints on the stub server, each reading or changing the shared Store;
 * publicRoute handlers may be given a null user. Settings are seeded only when absent, and both
 * login and register end in loginInfo, which opens a new session.
 */
package stubserver;

import static stubserver.StubServer.integer;
import static stubserver.StubServer.num;
import static stubserver.StubServer.str;

import cn.misatix.hookup.net.response.LoginInfo;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Start-up configuration, accounts, sessions, verification codes and photo upload credentials.
 */
class AccountApi {
    private static final Map<Integer, String> OSS_DIRS = Map.of(1, "avatar/", 2, "feedback/", 3, "photo/", 5, "identity/");

    static void register(StubServer s) {
        Store st = s.store;
        st.settings.putIfAbsent("oss_url", st.ossUrl);
        // "channel:version" pairs under store review: none
        st.settings.putIfAbsent("check_mode", "none:0");
        st.settings.putIfAbsent("privacy_mode_detection_switch", "on");
        // api/user/getCommonInfo's mail offer: the address; its texts (email_us_title, email_us_sub_title, email_title,
        // email_content) only when set, else the app shows its own
        st.settings.putIfAbsent("email", "support@mail.example");

        s.publicRoute("api/common/openapp", (req, u) -> {
            st.devices.add(str(req, "deviceInfo"));
            return null;
        });
        s.publicRoute("api/common/commonList", (req, u) -> {
            List<Map<String, String>> list = new ArrayList<>();
            st.settings.forEach((k, v) -> list.add(Map.of("key", k, "value", v)));
            return list;
        });
        s.publicRoute("api/common/softUpdate", (req, u) ->
                Map.of("status", st.softUpdateStatus, "content", st.softUpdateContent, "downloadUrl", st.softUpdateUrl));
        s.publicRoute("api/common/checkIpLocation", (req, u) -> Map.of("is_china_mainland_ip", st.blockedIps.contains(str(req, "remote_addr")) ? 1 : 0,
                "is_ip_whitelist", st.whitelistIps.contains(str(req, "remote_addr")) ? 1 : 0));
        s.publicRoute("api/common/filterKeyword", (req, u) -> Map.of("success", clean(st, str(req, "content"))));
        s.publicRoute("api/common/getAliOssSts", (req, u) -> {
            // Types other than 1, 2, 3 and 5 fail. The endpoint is the base URL minus its last
            // character.
            String dir = OSS_DIRS.get(integer(req, "type", 0));
            if (dir == null) throw new ApiError(0, "Unknown upload type");
            String token = Store.random(16);
            st.ossTokens.add(token);
            return Map.of("accessKey", "STS." + Store.random(8), "accessKeySecret", Store.random(16), "securityToken", token,
                    "endPoint", s.baseUrl().substring(0, s.baseUrl().length() - 1), "bucketName", StubServer.BUCKET, "fileDir", dir);
        });
        s.publicRoute("api/user/updateLocation", (req, u) -> {
            if (u != null) {
                u.lat = num(req, "lat", u.lat);
                u.lng = num(req, "lng", u.lng);
            }
            return null;
        });

        s.publicRoute("api/login/login", (req, u) -> {
            Store.User user = st.byEmail(str(req, "email"));
            if (user == null) throw new ApiError(0, "This email is not registered");
            if (user.pwd == null || !user.pwd.equals(str(req, "pwd"))) throw new ApiError(0, "Incorrect email or password");
            if (user.suspended) throw new ApiError(-11001, "Your account has been suspended");
            locate(user, req);
            return loginInfo(st, user);
        });
        s.route("api/login/logout", (req, u) -> {
            st.dropSession(u);
            return null;
        });
        s.publicRoute("api/register/checkEmail", (req, u) -> {
            checkNewEmail(st, str(req, "email"));
            return null;
        });
        s.publicRoute("api/register/register", (req, u) -> {
            String email = str(req, "email"), pwd = str(req, "pwd"), nickname = str(req, "nickname");
            checkNewEmail(st, email);
            checkPwd(pwd);
            if (!clean(st, nickname)) throw new ApiError(0, "Please enter a correct nickname");
            if (str(req, "birthday") == null) throw new ApiError(0, "Please enter your birthday");
            int gender = integer(req, "gender", 0), interest = integer(req, "interest", 0);
            if (gender < 1 || gender > 2 || interest < 1 || interest > 2) throw new ApiError(0, "Please choose your gender");
            String avatar = str(req, "avatarUrl");
            if (avatar == null || avatar.isEmpty()) throw new ApiError(0, "Please upload your avatar");
            // The avatar must already be stored in the bucket and start like an image; otherwise
            // registration fails with code -111.
            if (!isImage(st.objects.get(StubServer.BUCKET + "/" + avatar))) {
                throw new ApiError(-111, "Your avatar did not pass the review, please upload a clear photo of yourself");
            }
            Store.User user = st.newUser(email);
            user.pwd = pwd;
            user.nickname = nickname;
            user.birthday = str(req, "birthday");
            user.gender = gender;
            user.interest = interest;
            user.relationship = integer(req, "relationship", 0);
            user.country = (long) num(req, "nation", 0);
            user.state = (long) num(req, "state", 0);
            user.city = (long) num(req, "city", 0);
            user.personalInfo = str(req, "personalInfo");
            user.subHeadImage = avatar;
            user.avatar = st.url(avatar);
            locate(user, req);
            return loginInfo(st, user);
        });

        s.publicRoute("api/verify/getCode", (req, u) -> {
            int type = integer(req, "type", 0);
            String email = str(req, "email");
            if (type == 2) {
                if (st.byEmail(email) == null) throw new ApiError(0, "This email is not registered");
            } else if (type == 3) {
                if (u == null) throw new ApiError(-10021, "Your login has expired, please log in again");
                Store.User other = st.byEmail(email);
                // Callers may ask for a code on their own address; any other address must be valid
                // and not yet registered.
                if (other != u) checkNewEmail(st, email);
            } else {
                throw new ApiError(0, "Unknown code type");
            }
            st.sendCode(type, email);
            return null;
        });
        s.publicRoute("api/verify/verifyCode", (req, u) -> {
            checkCode(st, req);
            return null;
        });
        s.publicRoute("api/verify/resetPasswordByCode", (req, u) -> {
            String email = checkCode(st, req), pwd = str(req, "pwd");
            checkPwd(pwd);
            Store.User user = st.byEmail(email);
            if (user == null) throw new ApiError(0, "This email is not registered");
            user.pwd = pwd;
            // The code is removed only after a successful reset, so a failed password check leaves
            // it usable.
            st.codes.remove(integer(req, "type", 0) + ":" + email.toLowerCase());
            return null;
        });
        s.route("api/user/emailConfirmByCode", (req, u) -> {
            String email = checkCode(st, req);
            u.email = email;
            u.isVerifyEmail = 2;
            st.codes.remove("3:" + email.toLowerCase());
            return null;
        });

        s.route("api/user/updateUserPassword", (req, u) -> {
            checkPwd(str(req, "pwd"));
            u.pwd = str(req, "pwd");
            return null;
        });
        s.route("api/user/cancel", (req, u) -> {
            u.deleted = true;
            st.dropSession(u);
            return null;
        });
        s.page("index/webpage/useagreement", page("User Agreement",
                "By using this app you agree to treat other members with respect and to share only your own photos."));
        s.page("index/webpage/privacypolicy", page("Privacy Policy",
                "We keep your profile, photos and messages to run the service and delete them when you delete your account."));

        s.route("api/user/userDetail", (req, u) -> u);
        s.route("api/user/getImAccount", (req, u) -> Map.of("hxim_login_token", u.hxToken, "hxim_username", u.hxUserName));
        s.route("api/user/getCommonInfo", (req, u) -> {
            Map<String, String> mail = new LinkedHashMap<>();
            for (String k : new String[]{"email", "email_content", "email_us_title", "email_us_sub_title", "email_title"}) {
                if (st.settings.containsKey(k)) mail.put(k, st.settings.get(k));
            }
            return Map.of("contact_us_email", mail, "is_app_store_comment", u.rated ? 1 : 0);
        });
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    /** JPEG, PNG, GIF or WebP by the first bytes. */
    private static boolean isImage(byte[] b) {
        if (b == null || b.length < 12) return false;
        String head = new String(b, 0, 12, java.nio.charset.StandardCharsets.ISO_8859_1);
        return head.startsWith("\u00ff\u00d8\u00ff") || head.startsWith("\u0089PNG") || head.startsWith("GIF8")
                || head.startsWith("RIFF") && head.startsWith("WEBP", 8);
    }

    static LoginInfo loginInfo(Store st, Store.User user) {
        return new LoginInfo(user.id, st.newSession(user), user.hxToken, user.hxUserName);
    }

    static void locate(Store.User user, JsonObject req) {
        double lat = num(req, "lat", 0), lng = num(req, "lng", 0);
        // A position of 0,0 counts as no location, so the stored one stays.
        if (lat != 0 || lng != 0) {
            user.lat = lat;
            user.lng = lng;
        }
    }

    private static boolean clean(Store st, String text) {
        // Null or blank text is not clean, so filterKeyword reports false for it and register
        // rejects such a nickname.
        if (text == null || text.isBlank()) return false;
        for (String w : st.bannedWords) {
            if (text.toLowerCase().contains(w)) return false;
        }
        return true;
    }

    static void checkNewEmail(Store st, String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(0, "Please enter a valid email");
        if (st.byEmail(email) != null) throw new ApiError(0, "This email has been registered");
    }

    static void checkPwd(String pwd) {
        if (pwd == null || pwd.length() < 6) throw new ApiError(0, "The password needs at least 6 characters");
    }

    /** The request's email when its code matches the one mailed for its type. */
    private static String checkCode(Store st, JsonObject req) {
        String email = str(req, "email");
        if (!st.checkCode(integer(req, "type", 0), email, str(req, "code"))) throw new ApiError(0, "Incorrect verification code");
        return email;
    }
}
