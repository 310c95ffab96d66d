/*
 * Answers HTTP requests for the forum's .aspx pages from the JSON state held by ForumServer.
 * handle lowercases the path and takes its last segment, or akeysign for a path ending in
 * /akeysign/index.aspx. Then, while holding a lock on that state, it stores the request params and
 * the user whose lxt matches in the fields p and me, and answer picks a method by that name. A
 * name with no case gives a 404, and a RuntimeException gives errortype 500. The constructor
 * expands the gen entries into topics and replies and fills derived fields such as credate,
 * rlydate, parts and seen, which the page methods read. Writes such as writeReply, writeTopic,
 * vote and addFav change the shared arrays in place, so later requests see them, and ok adds
 * unread-message and new-reply counts when a user is signed in.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stands in for the forum API pages (*.aspx, any host) and the sign-in, check-in, share, error-log and
 * update pages of ForumServer: one method per page, chosen by the last path segment, answered from
 * ForumServer.state (JSON in the shape the app's page beans read).
 */
class Api implements HttpHandler {
    private static final Pattern FACE = Pattern.compile("BQ10\\w\\w");
    private final ForumServer s;
    private final JsonObject st;
    private JsonObject me;
    private Map<String, String> p;

    Api(ForumServer s) {
        this.s = s;
        this.st = s.state;
        load();
    }

    @Override
    public void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath().toLowerCase();
        String name = path.endsWith("/akeysign/index.aspx") ? "akeysign" : path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = ForumServer.params(ex);
        JsonObject r;
        synchronized (st) {
            p = params;
            me = s.userByLxt(params.get("lxt"));
            try {
                r = answer(name.replace(".aspx", ""));
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = err(500, "服务器错误: " + e);
            }
        }
        if (r == null) ForumServer.send(ex, 404, "text/plain", ("no page " + name).getBytes());
        else ForumServer.json(ex, r);
    }

    private JsonObject answer(String name) {
        switch (name) {
            // forums, brands, models
            case "searchforum": return searchForum();
            case "topforum": return page("list", sorted(map(s.list("forums"), this::forumBean), "topiccount"));
            case "phonetypebyua": return phoneByUa();
            case "searchphoetype": return searchPhone();
            case "hotphonepp": return page("list", map(s.list("brands"), b -> b), 1000);
            case "ztlist": return page("list", map(filter(s.list("zt"), z -> i("forumid") == 0 || gi(z, "forumid") == i("forumid")),
                    z -> o("ztid", gi(z, "ztid"), "ztname", gs(z, "ztname"))));
            case "topicresourcestypeall": return page("list", map(s.list("restypes"), t -> t), 1000);
            // topic lists
            case "bbs_listbymodel": return topics(t -> inForum(t), i("orders") == 2 ? "credate" : "rlydate");
            case "bbs_listbybible": return topics(t -> inForum(t) && gi(t, "isgood") > 0, "credate");
            case "bbs_listbyscore": return topics(t -> inForum(t) && (gi(t, "cid") == 1 || gi(t, "topictype") == 81), "credate");
            case "bbs_listbysoft": return topics(t -> inForum(t) && res(t, i("type"))
                    && (i("classid") == 0 || gi(t, "classid") == i("classid")), "credate");
            case "bbs_listbytype": return topics(t -> inForum(t) && (i("type") == 5 || (i("type") == 1 ? gi(t, "isgood") > 0
                    : gi(t, "topictype") == i("type"))), "credate");
            case "bbs_listbysreach": case "resourcesearch": return topics(t -> inForum(t) && gs(t, "title").contains(str("keyword") + str("searchkey"))
                    && (name.startsWith("bbs") || res(t, i("typeid"))), "credate");
            case "bbs_listbyzt": return topics(t -> gi(t, "ztid") == i("ztid"), "credate");
            case "bbs_listmy": return listMy();
            case "resourcegoodbyuser": return topics(t -> gi(t, "userid") == uid() && res(t, 0), "credate");
            case "resourcegood": return topics(t -> inForum(t) && res(t, i("typeid")) && (i("classid") == 0 || gi(t, "classid") == i("classid")),
                    new String[]{"credate", "credate", "downcount", "actscore"}[Math.max(0, Math.min(3, i("ordertype")))]);
            case "resourcegoodbyzt": return topics(t -> gi(t, "sid") == i("sid") && res(t, 0), "credate");
            // resources page
            case "resourcepage": return page("elementlist", map(s.list("resourcepage"), e -> e), 1000);
            case "resourcezt": return page("resourceztlist", map(filter(s.list("resourcezt"), z -> i("typeid") == 0 || gi(z, "typeid") == i("typeid")),
                    z -> o("sid", gi(z, "sid"), "name", gs(z, "name"), "remark", gs(z, "remark"), "pic", abs(gs(z, "pic")))));
            case "resourcegooduser": return experts();
            // topic detail and writes
            case "bbs_detail": return detail();
            case "rlylistnew": return replyList();
            case "rlylist": case "rlyfloor": return moreFloor();
            case "writerlyapp": return writeReply();
            case "rlygivescoreapp": return giveScore();
            case "topicvote": return vote();
            case "addfav": return addFav();
            case "delfav": return delFav();
            case "deltopic": return delTopic();
            case "geteditcontent": return editContent(false);
            case "editcontent": return editContent(true);
            case "edittitle": return editTitle();
            case "writetextapp": return writeTopic();
            case "myinfo": return myInfo();
            // sign-in server, check-in, share, error log, update
            case "login": return login();
            case "checklogin": return checkLogin();
            case "userinfo": return userInfo();
            case "updateuserinfo": return updateUserInfo();
            case "akeysign": return checkIn();
            case "errorlog": return errorLog();
            case "share": return share();
            case "sharerecord": return record("sharerecords", "登记成功");
            case "update": return update();
            default: return null;
        }
    }

    // ---------------------------------------------------------------- seed expansion

    private void load() {
        long now = System.currentTimeMillis();
        for (JsonElement g : s.list("gen")) {
            JsonObject gen = g.getAsJsonObject();
            JsonArray users = gen.getAsJsonArray("users");
            boolean topics = gs(gen, "what").equals("topics");
            int start = gi(gen, "start"), every = gi(gen, "every");
            JsonObject parent = topics ? null : s.find("topics", "topicid", gi(gen, "topicid"));
            for (int k = 0; k < gi(gen, "count"); k++) {
                int id = start + k;
                JsonObject x = o("userid", users.get(k % users.size()).getAsInt());
                if (topics) {
                    JsonArray types = gen.getAsJsonArray("types");
                    int type = types.get(k % types.size()).getAsInt();
                    x = o("topicid", id, "forumid", gi(gen, "forumid"), "userid", gi(x, "userid"), "topictype", type,
                            "title", String.format(gs(gen, "title"), k + 1), "ago", 10 + k * every, "ztid", k % 5 == 0 ? gi(gen, "ztid") : 0,
                            "classid", type == 101 ? 1 : type == 102 ? 11 : 0, "downcount", type > 100 ? k * 3 : 0,
                            "actscore", type > 100 ? 6 + k % 4 : 0);
                    x.add("body", arr("第" + (k + 1) + "帖的正文。"));
                    s.list("topics").add(x);
                } else {
                    x.addProperty("rid", id);
                    x.addProperty("topicid", gi(gen, "topicid"));
                    x.addProperty("ago", gi(parent, "ago") - (k + 1) * every);
                    x.addProperty("refid", k > 0 && k < gi(gen, "chain") ? id - 1 : 0);
                    x.addProperty("text", String.format(gs(gen, "text"), k + 1));
                    s.list("replies").add(x);
                }
            }
        }
        for (JsonElement e : s.list("topics")) {
            JsonObject t = e.getAsJsonObject();
            int tid = gi(t, "topicid"), type = gi(t, "topictype");
            t.addProperty("credate", now - gi(t, "ago") * 60000L);
            t.add("parts", parts(t.get("body")));
            if (t.has("hide")) t.add("hideparts", parts(t.get("hide")));
            if (!t.has("ex") && (type > 100 && type <= 107)) {
                t.add("ex", arr(o("title", (type == 104 ? "pic" + tid + ".jpg" : "res" + tid + ".apk"), "size", type == 104 ? 30720 : 204800)));
            }
            if (!t.has("readtotal")) t.addProperty("readtotal", 10 + tid % 90);
        }
        for (JsonElement e : s.list("replies")) {
            JsonObject r = e.getAsJsonObject();
            r.addProperty("rlydate", now - gi(r, "ago") * 60000L);
            r.add("parts", parts(r.has("body") ? r.get("body") : new JsonPrimitive(gs(r, "text"))));
            if (!r.has("ip")) r.addProperty("ip", "127.0.0.1");
        }
        for (JsonElement e : s.list("messages")) {
            long time = now - gi(e.getAsJsonObject(), "ago") * 60000L;
            e.getAsJsonObject().addProperty("time", time);
            e.getAsJsonObject().addProperty("writetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(time)));
        }
        for (JsonElement e : s.list("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (!t.has("seen")) t.addProperty("seen", replies(gi(t, "topicid")).size());
        }
    }

    /** Body lines to PartContentBeans: text, img:NAME, icon:NAME, face:NN, link:LABEL|URL, and BQ10xx face codes in text. */
    private JsonArray parts(JsonElement body) {
        JsonArray out = new JsonArray();
        if (body == null || body.isJsonNull()) return out;
        for (JsonElement e : body.isJsonArray() ? body.getAsJsonArray() : arr(body)) {
            String line = e.getAsString();
            if (line.startsWith("img:")) out.add(part(3, "", "/img/" + line.substring(4), null));
            else if (line.startsWith("icon:")) out.add(part(4, "", "/img/icon/" + line.substring(5) + ".png", null));
            else if (line.startsWith("face:")) out.add(part(5, "", "BQ10" + line.substring(5) + ".gif", null));
            else if (line.startsWith("link:")) out.add(part(2, line.substring(5, line.indexOf('|')), null, line.substring(line.indexOf('|') + 1)));
            else {
                Matcher m = FACE.matcher(line);
                int at = 0;
                while (m.find()) {
                    if (m.start() > at) out.add(part(1, line.substring(at, m.start()), null, null));
                    out.add(part(5, "", m.group() + ".gif", null));
                    at = m.end();
                }
                if (at < line.length() || at == 0) out.add(part(1, line.substring(at), null, null));
            }
        }
        return out;
    }

    private static JsonObject part(int type, String msg, String img, String url) {
        return o("parttype", type, "msg", msg, "img", img, "url", url);
    }

    private JsonArray partsOut(JsonArray parts) {
        JsonArray out = new JsonArray();
        if (parts == null) return out;
        for (JsonElement e : parts) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            if (q.has("img") && !q.get("img").isJsonNull()) q.addProperty("img", abs(gs(q, "img")));
            if (q.has("url") && !q.get("url").isJsonNull()) q.addProperty("url", abs(gs(q, "url")));
            out.add(q);
        }
        return out;
    }

    private static String text(JsonArray parts, String sep) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : parts)
            if (gi(e.getAsJsonObject(), "parttype") == 1) sb.append(sb.length() > 0 ? sep : "").append(gs(e.getAsJsonObject(), "msg"));
        return sb.toString();
    }

    // ---------------------------------------------------------------- beans

    private JsonObject user(int id) {
        return s.find("users", "userid", id);
    }

    private JsonObject topic(int id) {
        return s.find("topics", "topicid", id);
    }

    private List<JsonObject> replies(int topicid) {
        List<JsonObject> out = filter(s.list("replies"), r -> gi(r, "topicid") == topicid);
        out.sort(Comparator.comparingLong(r -> gl(r, "rlydate")));
        return out;
    }

    private JsonObject forumBean(JsonObject f) {
        int id = gi(f, "forumid");
        return o("forumid", id, "forumname", gs(f, "forumname"), "online", gi(f, "online"),
                "topiccount", filter(s.list("topics"), t -> gi(t, "forumid") == id).size());
    }

    private JsonObject topicBean(JsonObject t) {
        JsonObject u = user(gi(t, "userid"));
        List<JsonObject> rs = replies(gi(t, "topicid"));
        String d = text(t.getAsJsonArray("parts"), "///");
        JsonObject b = o("topicid", gi(t, "topicid"), "title", gs(t, "title"), "topictype", gi(t, "topictype"), "cid", gi(t, "cid"),
                "userid", gi(t, "userid"), "nick", gs(u, "nick"), "headimg", face(u), "rank", gi(u, "rank"),
                "readtotal", gi(t, "readtotal"), "rlycount", rs.size(), "credate", gl(t, "credate"),
                "rlydate", rs.isEmpty() ? gl(t, "credate") : gl(rs.get(rs.size() - 1), "rlydate"),
                "istop", gi(t, "istop"), "isgood", gi(t, "isgood"), "tstate", gi(t, "tstate"), "state", gi(t, "state"),
                "status", gi(t, "status"), "color", t.has("color") ? gs(t, "color") : null, "descrip", d.length() > 60 ? d.substring(0, 60) : d,
                "hasnewrly", me != null && gi(me, "userid") == gi(t, "userid") && rs.size() > gi(t, "seen") ? 1 : 0,
                "score", gi(t, "score"), "forumid", gi(t, "forumid"), "downcount", gi(t, "downcount"));
        b.addProperty("actscore", t.has("actscore") ? t.get("actscore").getAsFloat() : 0f);
        return b;
    }

    private String face(JsonObject u) {
        if (u == null) return "";
        return abs(u.has("userface") ? gs(u, "userface") : "/img/face/" + gi(u, "userid") + ".png");
    }

    private JsonObject exBean(JsonObject t, JsonObject x) {
        String title = gs(x, "title"), ext = x.has("ext") ? gs(x, "ext") : title.substring(title.lastIndexOf('.') + 1).toLowerCase();
        boolean img = ext.matches("jpg|jpeg|png|gif|bmp");
        String act = x.has("actpath") ? gs(x, "actpath")
                : img ? "/img/ex/" + gi(t, "topicid") + "/" + title : "/files/" + gl(x, "size") + "/" + title;
        String prev = x.has("prevpath") ? gs(x, "prevpath") : img ? act : "/img/icon/" + ext + ".png";
        return o("exfiletype", ext, "prevpath", abs(prev), "actpath", abs(act), "filesize", gl(x, "size"), "title", title);
    }

    private JsonObject rlyBean(JsonObject r, int order) {
        JsonObject u = user(gi(r, "userid"));
        return o("rid", gi(r, "rid"), "topicid", gi(r, "topicid"), "userid", gi(r, "userid"), "nick", gs(u, "nick"),
                "headimg", face(u), "userrank", gi(u, "rank"), "rlydate", gl(r, "rlydate"), "ip", gs(r, "ip"),
                "score", gi(r, "score"), "order", order, "contentlist", partsOut(r.getAsJsonArray("parts")));
    }

    /** The quote chain of a reply, oldest first, the reply itself last. */
    private List<JsonObject> chain(JsonObject r) {
        List<JsonObject> c = new ArrayList<>();
        for (JsonObject x = r; x != null && c.size() < 100; x = gi(x, "refid") > 0 ? s.find("replies", "rid", gi(x, "refid")) : null) c.add(0, x);
        return c;
    }

    /** A floor: the chain, shortened to [1, 2, n-1, n] when 5 or more long (order = position, so floor[2].order > 3 marks hidden floors). */
    private JsonObject floorBean(JsonObject r) {
        List<JsonObject> c = chain(r);
        JsonArray f = new JsonArray();
        for (int k = 0; k < c.size(); k++)
            if (c.size() < 5 || k < 2 || k >= c.size() - 2) f.add(rlyBean(c.get(k), k + 1));
        return o("floor", f);
    }

    private List<JsonElement> floors(int topicid, boolean newestFirst) {
        List<JsonObject> rs = replies(topicid);
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject r : rs) out.add(newestFirst ? 0 : out.size(), floorBean(r));
        return out;
    }

    // ---------------------------------------------------------------- lists

    private boolean inForum(JsonObject t) {
        return i("forumid") <= 0 || gi(t, "forumid") == i("forumid");
    }

    /** Resource topic (101-107), of one soft type when typeid > 0 (1..7 or 101..107). */
    private static boolean res(JsonObject t, int typeid) {
        int type = gi(t, "topictype");
        return type > 100 && type <= 107 && (typeid <= 0 || type == (typeid < 100 ? typeid + 100 : typeid));
    }

    private int uid() {
        return i("uid") > 0 ? i("uid") : me == null ? 0 : gi(me, "userid");
    }

    private JsonObject topics(Predicate<JsonObject> f, String sortKey) {
        return page("topiclist", sorted(map(filter(s.list("topics"), f), this::topicBean), sortKey));
    }

    private JsonObject listMy() {
        int uid = uid(), type = i("type");
        List<JsonObject> ts;
        if (type == 8) {
            ts = new ArrayList<>();
            for (JsonObject f : filter(s.list("favs"), f -> gi(f, "userid") == uid)) if (topic(gi(f, "topicid")) != null) ts.add(0, topic(gi(f, "topicid")));
            return page("topiclist", map(ts, this::topicBean));
        }
        if (type == 6) {
            Map<Integer, JsonObject> seen = new LinkedHashMap<>();
            List<JsonObject> rs = filter(s.list("replies"), r -> gi(r, "userid") == uid);
            rs.sort(Comparator.comparingLong(r -> -gl(r, "rlydate")));
            for (JsonObject r : rs) if (topic(gi(r, "topicid")) != null) seen.putIfAbsent(gi(r, "topicid"), topic(gi(r, "topicid")));
            return page("topiclist", map(new ArrayList<>(seen.values()), this::topicBean));
        }
        return topics(t -> gi(t, "userid") == uid, "credate");
    }

    private JsonObject searchForum() {
        String key = str("searchkey");
        List<JsonObject> fs = filter(s.list("forums"), f -> gs(f, "forumname").toLowerCase().contains(key.toLowerCase())
                && (i("ppid") <= 0 || !filter(s.list("models"), m -> gi(m, "ppid") == i("ppid") && gi(m, "forumid") == gi(f, "forumid")).isEmpty()));
        return page("list", map(fs, this::forumBean));
    }

    private JsonObject phoneBean(JsonObject m) {
        JsonObject b = s.find("brands", "ppid", gi(m, "ppid"));
        return o("pid", gi(m, "pid"), "ppid", gi(m, "ppid"), "ppname", gs(b, "ppname"), "phonename", gs(m, "phonename"), "forumid", gi(m, "forumid"));
    }

    private JsonObject searchPhone() {
        String key = str("searchkey").toLowerCase();
        return page("list", map(s.list("models"), this::phoneBean).stream()
                .filter(b -> (i("ppid") <= 0 || gi(b, "ppid") == i("ppid")) && (gs(b, "ppname") + " " + gs(b, "phonename")).toLowerCase().contains(key))
                .collect(java.util.stream.Collectors.toList()));
    }

    private JsonObject phoneByUa() {
        String ua = str("ua");
        JsonObject best = null;
        for (JsonObject m : filter(s.list("models"), m -> ua.contains(gs(m, "phonename"))))
            if (best == null || gs(m, "phonename").length() > gs(best, "phonename").length()) best = m;
        JsonObject r = ok("");
        r.add("phone", best != null ? phoneBean(best) : o("pid", 0, "ppid", 0, "ppname", "", "phonename", "综合交流", "forumid", 9021));
        return r;
    }

    private JsonObject experts() {
        long since = System.currentTimeMillis() - (i("type") == 1 ? 7 : i("type") == 2 ? 30 : 36500) * 86400000L;
        List<JsonObject> us = new ArrayList<>();
        for (JsonElement e : s.list("users")) {
            JsonObject u = e.getAsJsonObject();
            int n = filter(s.list("topics"), t -> gi(t, "userid") == gi(u, "userid") && res(t, 0) && gl(t, "credate") >= since).size();
            if (n > 0) us.add(o("userid", gi(u, "userid"), "nick", gs(u, "nick"), "headimg", face(u), "sourcenum", n));
        }
        return page("userlist", sorted(us, "sourcenum"));
    }

    // ---------------------------------------------------------------- detail and replies

    private JsonObject detail() {
        JsonObject t = topic(i("topicid"));
        if (t == null) return err(1, "帖子不存在或已被删除");
        int tid = gi(t, "topicid"), type = gi(t, "topictype"), myid = me == null ? 0 : gi(me, "userid");
        boolean owner = myid == gi(t, "userid");
        t.addProperty("readtotal", gi(t, "readtotal") + 1);
        if (owner) t.addProperty("seen", replies(tid).size());
        JsonObject r = ok("");
        r.add("topic", topicBean(t));
        r.add("topiccontent", partsOut(t.getAsJsonArray("parts")));
        JsonArray ex = new JsonArray();
        if (t.has("ex")) for (JsonElement x : t.getAsJsonArray("ex")) ex.add(exBean(t, x.getAsJsonObject()));
        r.add("topicexlist", ex);
        r.add("hideinfo", partsOut(t.getAsJsonArray("hideparts")));
        r.addProperty("isreplyhidetopic", owner || filter(s.list("replies"), x -> gi(x, "topicid") == tid && gi(x, "userid") == myid).size() > 0 ? 1 : 0);
        r.addProperty("canmanage", me != null && (owner || isMod(t)) ? 1 : 0);
        r.add("bestanswer", gi(t, "bestrid") > 0 ? o("rlyid", gi(t, "bestrid")) : JsonNull.INSTANCE);
        List<JsonElement> fl = floors(tid, true);
        r.add("rlylist", toArr(fl.subList(0, Math.min(20, fl.size()))));
        r.addProperty("totalrly", fl.size());
        JsonArray votes = new JsonArray();
        if (t.has("votes")) for (JsonElement v : t.getAsJsonArray("votes")) {
            JsonObject b = v.getAsJsonObject().deepCopy();
            b.addProperty("topicid", tid);
            votes.add(b);
        }
        r.add("topicvotelist", votes);
        if (type == 41 && t.has("advitems")) {
            r.add("advvotetopic", o("topicid", tid, "forumid", gi(t, "forumid"), "userid", gi(t, "userid"), "score", gi(t, "score"),
                    "contentlist", partsOut(t.getAsJsonArray("parts"))));
            JsonArray items = new JsonArray();
            for (JsonElement v : t.getAsJsonArray("advitems")) {
                JsonObject b = v.getAsJsonObject().deepCopy();
                b.addProperty("topicid", tid);
                items.add(b);
            }
            r.add("advvoteitemlist", items);
        }
        JsonObject f = s.find("forums", "forumid", gi(t, "forumid"));
        if (f != null) r.add("forum", forumBean(f));
        r.addProperty("canreply", gi(t, "tstate") == 2 ? 0 : 1);
        r.addProperty("replymsg", gi(t, "tstate") == 2 ? "本帖已锁定///不能回复" : "");
        r.addProperty("topicid", tid);
        r.addProperty("forumid", gi(t, "forumid"));
        return r;
    }

    private boolean isMod(JsonObject t) {
        JsonObject f = s.find("forums", "forumid", gi(t, "forumid"));
        return me != null && f != null && f.has("mods") && f.getAsJsonArray("mods").contains(new JsonPrimitive(gi(me, "userid")));
    }

    private JsonObject replyList() {
        if (topic(i("topicid")) == null) return err(1, "帖子不存在或已被删除");
        return page("rlylist", floors(i("topicid"), i("orders") != 2));
    }

    private JsonObject moreFloor() {
        JsonObject r = s.find("replies", "rid", i("rlyid"));
        if (r == null) return err(1, "回复不存在");
        List<JsonObject> c = chain(r);
        JsonArray out = new JsonArray();
        for (int k = 2; c.size() >= 5 && k < c.size() - 2; k++) out.add(rlyBean(c.get(k), k + 1));
        JsonObject res = ok("");
        res.add("floorlist", out);
        return res;
    }

    private JsonObject writeReply() {
        JsonObject t = topic(i("topicid"));
        if (me == null) return err(1, "请先登录");
        if (t == null) return err(1, "帖子不存在或已被删除");
        if (gi(t, "tstate") == 2) return err(2, "本帖已锁定，不能回复");
        String content = str("content").replace("///", "\n");
        if (content.trim().isEmpty() && str("actpath").isEmpty()) return err(3, "回复内容不能为空");
        JsonObject ref = s.find("replies", "rid", i("refid"));
        JsonArray parts = parts(new JsonPrimitive(content));
        if (!str("actpath").isEmpty()) parts.add(str("fileext").toLowerCase().matches("jpg|jpeg|png|gif|bmp")
                ? part(3, "", str("actpath"), null) : part(2, str("actpath").substring(str("actpath").lastIndexOf('/') + 1), null, str("actpath")));
        JsonObject r = o("rid", s.nextId(), "topicid", gi(t, "topicid"), "userid", gi(me, "userid"),
                "refid", ref != null && gi(ref, "topicid") == gi(t, "topicid") ? gi(ref, "rid") : 0,
                "rlydate", System.currentTimeMillis(), "ip", "127.0.0.1", "score", 0, "parts", parts);
        if (!str("actpath").isEmpty()) for (String k : new String[]{"exid", "prevpath", "actpath", "fileext", "filesize"}) r.addProperty(k, str(k));
        s.list("replies").add(r);
        JsonObject res = ok("回复成功");
        res.addProperty("rlyid", gi(r, "rid"));
        return res;
    }

    private JsonObject giveScore() {
        JsonObject t = topic(i("topicid")), r = s.find("replies", "rid", i("rlyid"));
        if (me == null) return err(1, "请先登录");
        if (t == null || r == null || gi(r, "topicid") != gi(t, "topicid")) return err(1, "回复不存在");
        if (gi(me, "userid") != gi(t, "userid")) return err(2, "只有楼主可以操作");
        if (i("op") == 2) {
            if (gi(t, "bestrid") > 0) return err(3, "已经设置过最佳答案");
            t.addProperty("bestrid", gi(r, "rid"));
            t.addProperty("tstate", 1);
            t.addProperty("status", (gi(t, "status") & ~0x20) | 0x10);
        }
        r.addProperty("score", gi(r, "score") + (i("score") > 0 ? i("score") : i("op") == 2 ? gi(t, "score") : 0));
        return ok(i("op") == 2 ? "已设为最佳答案" : "评分成功");
    }

    private JsonObject vote() {
        JsonObject t = topic(i("topicid"));
        if (me == null) return err(1, "请先登录");
        if (t == null) return err(1, "帖子不存在或已被删除");
        int myid = gi(me, "userid");
        if (!filter(s.list("votelog"), v -> gi(v, "userid") == myid && gi(v, "topicid") == gi(t, "topicid")).isEmpty()) return err(2, "您已经投过票了");
        boolean adv = gi(t, "topictype") == 41;
        JsonObject item = null;
        for (JsonElement v : t.getAsJsonArray(adv ? "advitems" : "votes"))
            if (gi(v.getAsJsonObject(), adv ? "rid" : "itemno") == i("itemid")) item = v.getAsJsonObject();
        if (item == null) return err(3, "投票项不存在");
        String k = adv ? "votenums" : "tnum";
        item.addProperty(k, gi(item, k) + 1);
        s.list("votelog").add(o("userid", myid, "topicid", gi(t, "topicid"), "itemid", i("itemid")));
        return ok("投票成功");
    }

    private JsonObject addFav() {
        if (me == null) return err(1, "请先登录");
        JsonObject t = topic(i("topicid"));
        if (t == null) return err(1, "帖子不存在或已被删除");
        int myid = gi(me, "userid");
        if (!filter(s.list("favs"), f -> gi(f, "userid") == myid && gi(f, "topicid") == gi(t, "topicid")).isEmpty()) return err(102, "已经收藏过了");
        s.list("favs").add(o("favid", s.nextId(), "userid", myid, "topicid", gi(t, "topicid"), "title", p.containsKey("title") ? str("title") : gs(t, "title")));
        return ok("收藏成功");
    }

    private JsonObject delFav() {
        if (me == null) return err(1, "请先登录");
        int myid = gi(me, "userid"), id = i("favid");
        boolean gone = s.list("favs").asList().removeIf(f -> gi(f.getAsJsonObject(), "userid") == myid
                && (gi(f.getAsJsonObject(), "favid") == id || gi(f.getAsJsonObject(), "topicid") == id));
        return gone ? ok("已取消收藏") : err(1, "收藏不存在");
    }

    private JsonObject mine() {
        JsonObject t = topic(i("topicid"));
        if (me == null) return err(1, "请先登录");
        if (t == null) return err(1, "帖子不存在或已被删除");
        if (gi(me, "userid") != gi(t, "userid") && !isMod(t)) return err(2, "没有权限");
        return t;
    }

    private JsonObject delTopic() {
        JsonObject t = mine();
        if (t.has("errortype")) return t;
        s.list("topics").remove(t);
        return ok("删除成功");
    }

    private JsonObject editContent(boolean save) {
        JsonObject t = mine();
        if (t.has("errortype")) return t;
        JsonArray parts = t.getAsJsonArray("parts");
        if (!save) {
            JsonObject r = ok("");
            r.addProperty("content", text(parts, "\n"));
            return r;
        }
        JsonArray np = parts(new JsonPrimitive(str("content").replace("///", "\n")));
        for (JsonElement e : parts) if (gi(e.getAsJsonObject(), "parttype") != 1) np.add(e);
        t.add("parts", np);
        if (!str("actpath").isEmpty()) addEx(t);
        return ok("修改成功");
    }

    private JsonObject editTitle() {
        JsonObject t = mine();
        if (t.has("errortype")) return t;
        if (str("title").trim().isEmpty()) return err(3, "标题不能为空");
        t.addProperty("title", str("title"));
        return ok("修改成功");
    }

    /** Attachments posted with a topic: fields exid, prevpath, actpath, fileext, filesize, filetitle; several separated by '|'. */
    private void addEx(JsonObject t) {
        String[] act = str("actpath").split("\\|"), prev = str("prevpath").split("\\|", -1), ext = str("fileext").split("\\|", -1),
                size = str("filesize").split("\\|", -1), title = str("filetitle").split("\\|", -1);
        if (!t.has("ex")) t.add("ex", new JsonArray());
        for (int k = 0; k < act.length; k++) {
            String name = k < title.length && !title[k].isEmpty() ? title[k] : act[k].substring(act[k].lastIndexOf('/') + 1);
            JsonObject x = o("title", name, "actpath", act[k], "size", k < size.length ? toLong(size[k]) : 0L);
            if (k < prev.length && !prev[k].isEmpty()) x.addProperty("prevpath", prev[k]);
            if (k < ext.length && !ext[k].isEmpty()) x.addProperty("ext", ext[k].replace(".", "").toLowerCase());
            t.getAsJsonArray("ex").add(x);
        }
    }

    /**
     * New topic. topictype: param topictype if given; else voteContent (items separated by '|') = 4 vote, hideContent = 5
     * hidden, an image attachment = 104 picture, another attachment = 100 + uploadtype (1..7, default 101), else 0.
     */
    private JsonObject writeTopic() {
        if (me == null) return err(1, "请先登录");
        JsonObject f = s.find("forums", "forumid", i("forumid"));
        if (f == null) return err(1, "版块不存在");
        if (str("title").trim().isEmpty()) return err(3, "标题不能为空");
        String ext = str("fileext").split("\\|")[0].replace(".", "").toLowerCase();
        int type = i("topictype") > 0 ? i("topictype") : !str("voteContent").isEmpty() ? 4 : !str("hideContent").isEmpty() ? 5
                : str("actpath").isEmpty() ? 0 : ext.matches("jpg|jpeg|png|gif|bmp") ? 104
                : 100 + (i("uploadtype") >= 1 && i("uploadtype") <= 7 && i("uploadtype") != 4 ? i("uploadtype") : 1);
        int tid = s.nextId();
        JsonObject t = o("topicid", tid, "forumid", i("forumid"), "pid", i("pid"), "userid", gi(me, "userid"), "title", str("title"),
                "topictype", type, "cid", i("cid"), "score", i("score"), "classid", i("classid"), "credate", System.currentTimeMillis(),
                "readtotal", 0, "seen", 0, "status", i("cid") == 1 ? 0x20 : 0,
                "parts", parts(new JsonPrimitive(str("content").replace("///", "\n"))));
        if (!str("actpath").isEmpty()) addEx(t);
        if (type == 5) t.add("hideparts", parts(new JsonPrimitive(str("hideContent").replace("///", "\n"))));
        if (type == 4) {
            JsonArray votes = new JsonArray();
            for (String item : str("voteContent").split("\\|")) votes.add(o("itemno", votes.size() + 1, "tcontent", item, "tnum", 0));
            t.add("votes", votes);
        }
        s.list("topics").add(t);
        JsonObject r = ok("发表成功");
        r.addProperty("topicid", tid);
        return r;
    }

    // ---------------------------------------------------------------- users

    private JsonObject myInfo() {
        JsonObject u = user(uid());
        if (u == null) return err(1, "用户不存在");
        JsonObject r = ok("");
        r.add("info", o("validcent", gi(u, "validcent"), "rank", gi(u, "rank"), "job", gs(u, "job")));
        JsonArray medals = new JsonArray();
        if (u.has("medals")) for (JsonElement m : u.getAsJsonArray("medals")) medals.add(o("img_path", abs("/img/medal/" + m.getAsString() + ".png")));
        r.add("medalslist", medals);
        return r;
    }

    private JsonObject loginBean(JsonObject u, String msg) {
        JsonObject r = ok(msg);
        r.addProperty("userid", gi(u, "userid"));
        r.addProperty("lxt", gs(u, "lxt"));
        r.addProperty("nick", gs(u, "nick"));
        r.addProperty("userface", face(u));
        return r;
    }

    private JsonObject login() {
        JsonObject u = s.find("users", "name", str("username"));
        if (u == null || !gs(u, "password").equals(str("password"))) return err(1, "用户名或密码错误");
        if (gs(u, "lxt").isEmpty()) u.addProperty("lxt", "lxt" + gi(u, "userid") + "-" + UUID.randomUUID().toString().substring(0, 8));
        return loginBean(u, "登录成功");
    }

    private JsonObject checkLogin() {
        JsonObject u = user(i("userid"));
        if (u == null || gs(u, "lxt").isEmpty() || !gs(u, "lxt").equals(str("lxt"))) return err(1, "登录已失效，请重新登录");
        return loginBean(u, "");
    }

    private JsonObject userInfo() {
        JsonObject u = user(i("userid"));
        if (u == null) return err(1, "用户不存在");
        JsonObject r = ok("");
        r.add("info", o("userid", gi(u, "userid"), "nick", gs(u, "nick"), "userface", face(u), "memo", gs(u, "memo"), "stone", gi(u, "stone")));
        return r;
    }

    /** Params nick, memo, userface (a URL) or faceimg (Base64 picture bytes, stored under /img/face/). */
    private JsonObject updateUserInfo() {
        if (me == null) return err(1, "请先登录");
        if (p.containsKey("nick")) {
            if (str("nick").trim().isEmpty()) return err(2, "昵称不能为空");
            me.addProperty("nick", str("nick"));
        }
        if (p.containsKey("memo")) me.addProperty("memo", str("memo"));
        if (p.containsKey("userface")) me.addProperty("userface", str("userface"));
        if (p.containsKey("faceimg")) {
            String path = "/img/face/" + gi(me, "userid") + "-" + s.nextId() + ".png";
            s.images.put(path, Base64.getMimeDecoder().decode(str("faceimg")));
            me.addProperty("userface", path);
        }
        return ok("修改成功");
    }

    /** One-key daily check-in: key = md5(userid + lxt) of a signed-in user; once a day; +5 stone. */
    private JsonObject checkIn() {
        JsonObject u = null;
        for (JsonElement e : s.list("users"))
            if (!gs(e.getAsJsonObject(), "lxt").isEmpty() && md5(gi(e.getAsJsonObject(), "userid") + gs(e.getAsJsonObject(), "lxt")).equals(str("key")))
                u = e.getAsJsonObject();
        if (u == null) return err(1, "请先登录");
        int uid = gi(u, "userid");
        String today = LocalDate.now().toString();
        List<JsonObject> mine = filter(s.list("signs"), x -> gi(x, "userid") == uid);
        if (mine.stream().anyMatch(x -> gs(x, "day").equals(today))) return err(2, "今天已经签到过了");
        s.list("signs").add(o("userid", uid, "day", today, "time", System.currentTimeMillis()));
        u.addProperty("stone", gi(u, "stone") + 5);
        JsonObject r = ok("签到成功，获得5乐币");
        r.add("list", arr(o("title", "签到奖励", "outmsg", "获得<font color=\"red\">5</font>乐币"),
                o("title", "累计签到", "outmsg", "已累计签到<b>" + (mine.size() + 1) + "</b>天"),
                o("title", "当前乐币", "outmsg", String.valueOf(gi(u, "stone")))));
        return r;
    }

    private JsonObject errorLog() {
        record("errorlogs", "");
        JsonObject r = ok("");
        r.addProperty("result", 1);
        return r;
    }

    private JsonObject share() {
        record("shares", "");
        JsonObject r = ok("");
        r.addProperty("shareurl", abs("/files/2097152/share" + i("type") + ".apk"));
        return r;
    }

    private JsonObject update() {
        record("updatechecks", "");
        JsonObject u = st.getAsJsonObject("update"), r = ok(gs(u, "msg"));
        r.addProperty("newversion", gi(u, "newversion"));
        r.addProperty("downurl", abs(gs(u, "downurl")));
        return r;
    }

    /** Stores the request's params (plus the time) in the named array. */
    private JsonObject record(String name, String msg) {
        JsonObject x = o("time", System.currentTimeMillis());
        for (Map.Entry<String, String> e : p.entrySet()) x.addProperty(e.getKey(), e.getValue());
        s.list(name).add(x);
        return ok(msg);
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject ok(String msg) {
        JsonObject r = o("errortype", 0, "msg", msg, "servertime", System.currentTimeMillis());
        if (me != null) {
            int myid = gi(me, "userid");
            r.addProperty("msgcount", filter(s.list("messages"), m -> gi(m, "touserid") == myid && gi(m, "isread") == 0).size());
            r.addProperty("topicnewrly", filter(s.list("topics"), t -> gi(t, "userid") == myid && replies(gi(t, "topicid")).size() > gi(t, "seen")).size());
        }
        return r;
    }

    private static JsonObject err(int type, String msg) {
        return o("errortype", type, "msg", msg);
    }

    private JsonObject page(String field, List<? extends JsonElement> all) {
        return page(field, all, 10);
    }

    /** One page of all: params p (1-based) and pagesize; answers total, page, pagesize and the list under field. */
    private JsonObject page(String field, List<? extends JsonElement> all, int defSize) {
        int size = i("pagesize") > 0 ? i("pagesize") : defSize, pg = Math.max(1, i("p"));
        int from = Math.min(all.size(), (pg - 1) * size), to = Math.min(all.size(), from + size);
        JsonObject r = ok("");
        r.addProperty("total", all.size());
        r.addProperty("page", pg);
        r.addProperty("pagesize", size);
        r.add(field, toArr(all.subList(from, to)));
        return r;
    }

    private static JsonArray toArr(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        for (JsonElement e : l) a.add(e);
        return a;
    }

    private static List<JsonObject> sorted(List<JsonObject> l, String key) {
        l.sort(Comparator.comparingDouble(o -> -o.get(key).getAsDouble()));
        return l;
    }

    private static List<JsonObject> filter(Iterable<? extends JsonElement> a, Predicate<JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (f.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private static <T extends JsonElement> List<JsonObject> map(Iterable<T> a, java.util.function.Function<JsonObject, JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(f.apply(e.getAsJsonObject()));
        return out;
    }

    private String abs(String url) {
        return url != null && url.startsWith("/") ? s.base() + url : url;
    }

    private int i(String k) {
        try {
            return Integer.parseInt(p.getOrDefault(k, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String str(String k) {
        return p.getOrDefault(k, "");
    }

    private static long toLong(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int gi(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsInt();
    }

    static long gl(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsLong();
    }

    static String gs(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    /** A JsonObject from key, value pairs (values: Number, String, Boolean, JsonElement or null). */
    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            String key = (String) kv[k];
            if (v instanceof JsonElement) r.add(key, (JsonElement) v);
            else if (v instanceof Number) r.addProperty(key, (Number) v);
            else if (v instanceof Boolean) r.addProperty(key, (Boolean) v);
            else if (v != null) r.addProperty(key, v.toString());
        }
        return r;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object x : items) a.add(x instanceof JsonElement ? (JsonElement) x : new JsonPrimitive(String.valueOf(x)));
        return a;
    }

    static String md5(String v) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(v.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A 16x16 solid PNG whose colour is derived from the path, so different images differ. */
    static byte[] png(String path) {
        try {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
            for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
