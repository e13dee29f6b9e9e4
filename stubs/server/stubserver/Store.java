package stubserver;

import com.google.gson.annotations.SerializedName;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * In-memory state of one stub server. Areas keep their own state in {@link #area}.
 */
public class Store {

    /** An account; Gson-serialised as it is, it is the user detail the app reads. */
    public static class User {
        public int id;
        public String email;
        public String nickname;
        /** full URL of the avatar; subHeadImage is its OSS key */
        @SerializedName("avatar_url")
        public String avatar;
        public String subHeadImage;
        public String birthday;
        public int gender;
        public int interest;
        public int relationship;
        public long country;
        public long state;
        public long city;
        public String personalInfo;
        /** full URLs */
        public List<String> publicPicUrl = new CopyOnWriteArrayList<>();
        /** seconds, 0 = not VIP */
        @SerializedName("vip_end_time")
        public long vipEndTime;
        @SerializedName("hxim_username")
        public String hxUserName;
        public int height, occupation, bodyType, education, eyeColor, hairColor, drinking, smoking, ethnicity;
        /** 2 = private mode on */
        @SerializedName("is_hide")
        public int privateMode = 1;
        @SerializedName("identity_audit_status")
        public int verifyStatus;
        /** 2 = confirmed */
        public int isVerifyEmail = 1;
        public double lat, lng;
        public String hashId;
        @SerializedName("create_time")
        public long createTime;
        public transient String pwd, token, hxToken;
        public transient boolean deleted, suspended, rated;
    }

    public static class Mail {
        public final String to, subject, body, code;

        Mail(String to, String subject, String body, String code) {
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.code = code;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public final Map<Integer, User> users = new ConcurrentHashMap<>();
    public final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    public final AtomicInteger nextId = new AtomicInteger(10001);
    /** served by api/common/commonList, in order */
    public final Map<String, String> settings = new LinkedHashMap<>();
    /** every mail the server "sent"; also printed to stdout */
    public final List<Mail> outbox = new CopyOnWriteArrayList<>();
    /** "type:email" -> verification code */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** device info JSON strings from api/common/openapp */
    public final List<String> devices = new CopyOnWriteArrayList<>();
    /** user ids with an open websocket */
    public final Set<Integer> online = ConcurrentHashMap.newKeySet();
    /** "bucket/key" -> bytes */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    public final Set<String> ossTokens = ConcurrentHashMap.newKeySet();
    public final List<String> bannedWords = new CopyOnWriteArrayList<>(List.of("admin", "official", "fuck", "shit", "sex"));
    /** api/common/checkIpLocation: caller addresses answered as mainland China, and those let through all the same (settings: comma lists) */
    public final Set<String> blockedIps = ips("stub.blockedIps"), whitelistIps = ips("stub.whitelistIps");
    /** api/common/softUpdate: 1 none, 2 badge, 3 prompt, 4 forced */
    public int softUpdateStatus = Integer.getInteger("stub.softUpdate", 1);
    public String softUpdateContent = "A new version is available.";
    public String softUpdateUrl = "https://play.google.com/store/apps/details?id=dating.hookup.fwb.single.free.baby.apps";
    /** prefix of stored objects' URLs, set by StubServer */
    public String ossUrl;
    private final Map<Object, Object> areas = new ConcurrentHashMap<>();

    private static Set<String> ips(String setting) {
        Set<String> ips = ConcurrentHashMap.newKeySet();
        for (String ip : System.getProperty(setting, "").split(",")) if (!ip.isBlank()) ips.add(ip.trim());
        return ips;
    }

    /** State an area keeps for this server, made on first use. */
    @SuppressWarnings("unchecked")
    public <T> T area(Class<T> key, Supplier<T> init) {
        return (T) areas.computeIfAbsent(key, k -> init.get());
    }

    public long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** A new account with id, chat account and hash id, already stored. */
    public User newUser(String email) {
        User u = new User();
        u.id = nextId.getAndIncrement();
        u.email = email;
        u.hxUserName = "hxuser" + u.id;
        u.hxToken = random(16);
        u.hashId = random(8);
        u.createTime = now();
        users.put(u.id, u);
        return u;
    }

    public User byEmail(String email) {
        for (User u : users.values()) {
            if (!u.deleted && u.email != null && u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    public User byHx(String hxUserName) {
        for (User u : users.values()) {
            if (u.hxUserName.equals(hxUserName)) return u;
        }
        return null;
    }

    /** Issues a new token and drops the user's previous one. */
    public String newSession(User u) {
        if (u.token != null) sessions.remove(u.token);
        u.token = random(16);
        sessions.put(u.token, u.id);
        return u.token;
    }

    public User session(String token, long userId) {
        Integer id = token == null ? null : sessions.get(token);
        return id == null || id != userId ? null : users.get(id);
    }

    public void dropSession(User u) {
        if (u.token != null) sessions.remove(u.token);
        u.token = null;
    }

    /** A stored object's key (or a URL) as a full URL. */
    public String url(String keyOrUrl) {
        if (keyOrUrl == null || keyOrUrl.isEmpty() || keyOrUrl.startsWith("http")) return keyOrUrl;
        return ossUrl + keyOrUrl;
    }

    /** Mails a 4-digit code of the given type to the address and keeps it for checkCode. */
    public String sendCode(int type, String email) {
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        codes.put(type + ":" + email.toLowerCase(), code);
        Mail m = new Mail(email, "Your verification code", "Your verification code is " + code, code);
        outbox.add(m);
        System.out.println("[stub mail] to " + email + ": " + m.body);
        return code;
    }

    public boolean checkCode(int type, String email, String code) {
        return email != null && code != null && code.equals(codes.get(type + ":" + email.toLowerCase()));
    }

    /** The code in the last mail sent to the address, or null. */
    public String lastCode(String email) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).to.equalsIgnoreCase(email)) return outbox.get(i).code;
        }
        return null;
    }
}
