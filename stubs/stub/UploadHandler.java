package stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the attachment upload server (socketuploadfile.CSolranoUpLoad's peer).
 * POST /upload/upfile.aspx?filename&title&type&userid&filesize&lxt with the file's bytes as the body:
 * refused (errortype 1) without a signed-in lxt, (errortype 2) for an empty body; otherwise the bytes
 * are kept, a record {exrid, userid, filename, title, type, filesize, fileext, actpath, prevpath} is
 * added to server.list("uploads"), and the answer is {errortype 0, msg, exrid, actpath, prevpath}.
 * GET /upload/file/<exrid>.<ext> serves the stored bytes (actpath; prevpath too for pictures).
 * A test makes the next upload answer errortype 3 with server.state.addProperty("failupload", true).
 */
public class UploadHandler implements HttpHandler {
    private final ForumServer server;
    public final Map<Integer, byte[]> files = new ConcurrentHashMap<>();

    public UploadHandler(ForumServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/upload/file/")) {
            String name = path.substring("/upload/file/".length());
            int dot = name.indexOf('.');
            byte[] b = null;
            try {
                b = files.get(Integer.parseInt(dot < 0 ? name : name.substring(0, dot)));
            } catch (NumberFormatException ignored) {
            }
            if (b == null) ForumServer.send(ex, 404, "text/plain", new byte[0]);
            else ForumServer.send(ex, 200, "application/octet-stream", b);
            return;
        }
        Map<String, String> p = ForumServer.params(ex);
        byte[] body = ForumServer.readAll(ex.getRequestBody());
        JsonObject reply = new JsonObject();
        JsonObject user = server.userByLxt(p.get("lxt"));
        if (user == null) {
            reply.addProperty("errortype", 1);
            reply.addProperty("msg", "请先登录");
        } else if (body.length == 0) {
            reply.addProperty("errortype", 2);
            reply.addProperty("msg", "文件为空");
        } else if (takeFail()) {
            reply.addProperty("errortype", 3);
            reply.addProperty("msg", "上传失败");
        } else {
            String filename = p.getOrDefault("filename", "file");
            int dot = filename.lastIndexOf('.');
            String ext = dot < 0 ? "" : filename.substring(dot + 1).toLowerCase();
            int id = server.nextId();
            files.put(id, body);
            String actpath = server.base() + "/upload/file/" + id + (ext.isEmpty() ? "" : "." + ext);
            boolean pic = ext.matches("jpg|jpeg|png|gif|bmp|webp");
            JsonObject rec = new JsonObject();
            rec.addProperty("exrid", id);
            rec.add("userid", user.get("userid"));
            rec.addProperty("filename", filename);
            rec.addProperty("title", p.getOrDefault("title", ""));
            rec.addProperty("type", p.getOrDefault("type", ""));
            rec.addProperty("filesize", body.length);
            rec.addProperty("fileext", ext);
            rec.addProperty("actpath", actpath);
            rec.addProperty("prevpath", pic ? actpath : "");
            synchronized (server.state) {
                server.list("uploads").add(rec);
            }
            reply.addProperty("errortype", 0);
            reply.addProperty("msg", "上传成功");
            reply.addProperty("exrid", id);
            reply.addProperty("actpath", actpath);
            reply.addProperty("prevpath", pic ? actpath : "");
        }
        ForumServer.json(ex, reply);
    }

    private boolean takeFail() {
        synchronized (server.state) {
            boolean fail = server.state.has("failupload") && server.state.get("failupload").getAsBoolean();
            server.state.remove("failupload");
            return fail;
        }
    }
}
