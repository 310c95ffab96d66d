package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the private-message server (msglib), on /msg/: conversations.aspx, list.aspx?userid=,
 * send.aspx (POST userid, content). Acts for the user whose lxt the request carries. Messages live in
 * the state array "messages": {msgid, fromuserid, touserid, content, writetime "yyyy-MM-dd HH:mm",
 * isread}. Opening a chat marks the messages to the reader in it as read.
 */
class MessageHandler implements HttpHandler {
    private final ForumServer s;

    MessageHandler(ForumServer s) {
        this.s = s;
    }

    @Override
    public void handle(HttpExchange ex) throws java.io.IOException {
        Map<String, String> p = ForumServer.params(ex);
        String path = ex.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        JsonObject out = new JsonObject();
        synchronized (s.state) {
            JsonObject me = s.userByLxt(p.get("lxt"));
            if (me == null) {
                error(out, "请先登录");
            } else if (page.equals("conversations.aspx")) {
                conversations(me.get("userid").getAsInt(), out);
            } else if (page.equals("list.aspx")) {
                list(me.get("userid").getAsInt(), toInt(p.get("userid")), out);
            } else if (page.equals("send.aspx")) {
                send(me.get("userid").getAsInt(), toInt(p.get("userid")), p.get("content"), out);
            } else {
                ForumServer.send(ex, 404, "text/plain", "no such page".getBytes());
                return;
            }
        }
        ForumServer.json(ex, out);
    }

    private void conversations(int me, JsonObject out) {
        Map<Integer, JsonObject> last = new LinkedHashMap<>();
        for (JsonObject m : sorted()) {
            int from = m.get("fromuserid").getAsInt(), to = m.get("touserid").getAsInt();
            if (from == me || to == me) last.put(from == me ? to : from, m);
        }
        List<Map.Entry<Integer, JsonObject>> rows = new ArrayList<>(last.entrySet());
        rows.sort(Comparator.comparing((Map.Entry<Integer, JsonObject> e) -> key(e.getValue())).reversed());
        JsonArray arr = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : rows) {
            JsonObject c = new JsonObject();
            c.addProperty("userid", e.getKey());
            c.addProperty("nick", nick(e.getKey()));
            c.addProperty("content", e.getValue().get("content").getAsString());
            c.addProperty("writetime", e.getValue().get("writetime").getAsString());
            arr.add(c);
        }
        out.addProperty("errortype", 0);
        out.addProperty("msg", "");
        out.add("conversations", arr);
    }

    private void list(int me, int other, JsonObject out) {
        JsonArray arr = new JsonArray();
        for (JsonObject m : sorted()) {
            int from = m.get("fromuserid").getAsInt(), to = m.get("touserid").getAsInt();
            if ((from == me && to == other) || (from == other && to == me)) {
                JsonObject o = m.deepCopy();
                o.addProperty("fromnick", nick(from));
                arr.add(o);
                if (to == me) m.addProperty("isread", 1);
            }
        }
        out.addProperty("errortype", 0);
        out.addProperty("msg", "");
        out.add("list", arr);
    }

    private void send(int me, int to, String content, JsonObject out) {
        if (content == null || content.trim().isEmpty()) {
            error(out, "内容不能为空");
        } else if (to == me) {
            error(out, "不能给自己发私信");
        } else if (s.find("users", "userid", to) == null) {
            error(out, "用户不存在");
        } else {
            JsonObject m = new JsonObject();
            m.addProperty("msgid", s.nextId());
            m.addProperty("fromuserid", me);
            m.addProperty("touserid", to);
            m.addProperty("content", content);
            m.addProperty("writetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            s.list("messages").add(m);
            out.addProperty("errortype", 0);
            out.addProperty("msg", "发送成功");
        }
    }

    /** All messages, oldest first (by writetime, then msgid). */
    private List<JsonObject> sorted() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.list("messages")) all.add(e.getAsJsonObject());
        all.sort(Comparator.comparing(MessageHandler::key));
        return all;
    }

    private static String key(JsonObject m) {
        return m.get("writetime").getAsString() + String.format("%012d", m.get("msgid").getAsLong());
    }

    private String nick(int userid) {
        JsonObject u = s.find("users", "userid", userid);
        return u == null || !u.has("nick") ? "" : u.get("nick").getAsString();
    }

    private static void error(JsonObject out, String msg) {
        out.addProperty("errortype", 1);
        out.addProperty("msg", msg);
    }

    private static int toInt(String v) {
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return 0;
        }
    }
}
