// Stand-in for the Hyphenate chat servers: the hx/ relay of the com.hyphenate stand-in (plain JSON, no crypto).
package stubserver;

import static stubserver.StubServer.integer;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A message is {"id", "from", "to", "type": TXT|IMAGE|VOICE|CMD|..., "time": ms, "ext": {attributes}, "body": {...}}
 * (TXT body {"text"}, CMD {"action"}, IMAGE/VOICE {"url", "name", "size", ...}); answers add "read" (the peer's read ack).
 * Every call but hx/login takes the "session" hx/login gave; a newer login of the same user ends the older session,
 * whose next call gets status 206. Errors come as HTTP 400 {"status": Hyphenate error code, "msg"}.
 */
class HxApi {
    static class State {
        final Map<String, String> sessions = new HashMap<>();
        final Map<String, String> live = new HashMap<>();
        final Set<String> kicked = new HashSet<>();
        /** every non-CMD message, in arrival order */
        final List<JsonObject> messages = new ArrayList<>();
        final Set<String> read = new HashSet<>();
        /** per hx user: messages not yet polled, ids of own messages read by the peer */
        final Map<String, List<JsonObject>> inbox = new HashMap<>();
        final Map<String, List<String>> acks = new HashMap<>();
    }

    static void register(StubServer s) {
        Store st = s.store;
        State x = st.area(State.class, State::new);

        s.rawRoute("hx/login", in -> {
            Store.User u = st.byHx(str(in, "user"));
            if (u == null || u.deleted || !u.hxToken.equals(str(in, "token"))) throw new ApiError(202, "User authentication failed");
            String sid = Store.random(16);
            synchronized (x) {
                String old = x.live.put(u.hxUserName, sid);
                if (old != null && x.sessions.remove(old) != null) x.kicked.add(old);
                x.sessions.put(sid, u.hxUserName);
            }
            return obj("session", sid);
        });
        s.rawRoute("hx/logout", in -> {
            synchronized (x) {
                String sid = str(in, "session"), user = x.sessions.remove(sid);
                if (user != null) x.live.remove(user, sid);
            }
            return null;
        });
        s.rawRoute("hx/poll", in -> {
            synchronized (x) {
                String me = user(x, in);
                JsonObject out = obj("messages", json(x, take(x.inbox, me)));
                out.add("acks", StubServer.GSON.toJsonTree(take(x.acks, me)));
                return out;
            }
        });
        s.rawRoute("hx/send", in -> {
            synchronized (x) {
                String me = user(x, in);
                JsonObject m = in.getAsJsonObject("msg");
                String to = str(m, "to");
                if (to == null || st.byHx(to) == null) throw new ApiError(204, "User not found");
                m.addProperty("from", me);
                if (str(m, "id") == null) m.addProperty("id", Store.random(8));
                if (str(m, "time") == null) m.addProperty("time", System.currentTimeMillis());
                if (!m.has("ext")) m.add("ext", new JsonObject());
                if (find(x, str(m, "id")) == null) {
                    if (!"CMD".equals(str(m, "type"))) x.messages.add(m);
                    x.inbox.computeIfAbsent(to, k -> new ArrayList<>()).add(m);
                }
                return obj("id", str(m, "id"));
            }
        });
        s.rawRoute("hx/history", in -> {
            synchronized (x) {
                List<JsonObject> chat = chat(x, user(x, in), str(in, "peer"));
                String start = str(in, "start");
                int end = start == null || start.isEmpty() ? chat.size() : Math.max(0, chat.indexOf(find(x, start)));
                return obj("messages", json(x, chat.subList(Math.max(0, end - integer(in, "pageSize", 20)), end)));
            }
        });
        s.rawRoute("hx/conversations", in -> {
            synchronized (x) {
                String me = user(x, in);
                Map<String, JsonObject> last = new LinkedHashMap<>();
                for (JsonObject m : chat(x, me, null)) last.put(peer(m, me), m);
                return obj("messages", json(x, last.values()));
            }
        });
        s.rawRoute("hx/ack", in -> {
            synchronized (x) {
                String me = user(x, in), peer = str(in, "peer"), id = str(in, "id");
                for (JsonObject m : x.messages) {
                    String mid = str(m, "id");
                    if (peer.equals(str(m, "from")) && me.equals(str(m, "to")) && (id == null || id.equals(mid)) && x.read.add(mid)) {
                        x.acks.computeIfAbsent(peer, k -> new ArrayList<>()).add(mid);
                    }
                }
            }
            return null;
        });
        s.rawRoute("hx/userInfo", in -> {
            synchronized (x) {
                user(x, in);
            }
            JsonObject users = new JsonObject();
            for (JsonElement id : in.getAsJsonArray("ids")) {
                Store.User u = st.byHx(id.getAsString());
                if (u == null) continue;
                JsonObject o = obj("nickname", u.nickname);
                o.addProperty("avatarUrl", u.subHeadImage);
                o.addProperty("ext", "{\"user_id\":" + u.id + "}");
                o.addProperty("birth", u.birthday);
                o.addProperty("gender", u.gender);
                users.add(u.hxUserName, o);
            }
            return obj("users", users);
        });
        s.rawRoute("hx/upload", in -> {
            synchronized (x) {
                user(x, in);
            }
            String name = String.valueOf(str(in, "name"));
            String key = "hx/" + Store.random(8) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
            st.objects.put(StubServer.BUCKET + "/" + key, Base64.getDecoder().decode(str(in, "data")));
            return obj("url", st.url(key));
        });
    }

    /** The session's hx user. */
    private static String user(State x, JsonObject in) {
        String sid = str(in, "session");
        if (x.kicked.remove(sid)) throw new ApiError(206, "User logged in on another device");
        String user = sid == null ? null : x.sessions.get(sid);
        if (user == null) throw new ApiError(201, "User is not logged in");
        return user;
    }

    private static <T> List<T> take(Map<String, List<T>> queues, String user) {
        List<T> list = queues.remove(user);
        return list == null ? new ArrayList<>() : list;
    }

    private static JsonObject find(State x, String id) {
        for (JsonObject m : x.messages) {
            if (m.get("id").getAsString().equals(id)) return m;
        }
        return null;
    }

    private static String peer(JsonObject m, String me) {
        return me.equals(str(m, "from")) ? str(m, "to") : str(m, "from");
    }

    /** The user's stored messages with peer (any peer when null), oldest first. */
    private static List<JsonObject> chat(State x, String me, String peer) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : x.messages) {
            if ((me.equals(str(m, "from")) || me.equals(str(m, "to"))) && (peer == null || peer.equals(peer(m, me)))) list.add(m);
        }
        list.sort(Comparator.comparingLong(m -> m.get("time").getAsLong()));
        return list;
    }

    private static JsonArray json(State x, Collection<JsonObject> messages) {
        JsonArray a = new JsonArray();
        for (JsonObject m : messages) {
            JsonObject c = m.deepCopy();
            c.addProperty("read", x.read.contains(str(m, "id")));
            a.add(c);
        }
        return a;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, StubServer.GSON.toJsonTree(value));
        return o;
    }
}
