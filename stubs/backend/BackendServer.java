// Stand-in for the app's PHP backend (ThinkPHP, http://<host>/777index.php/home/...) and for the
// api2.sinaapp.com weather API. Same answers on every host; data from seed.json, posts kept in memory,
// uploaded files in the data folder, served at /Uploads/Download/<name>.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer implements HttpHandler {
    static final Map<String, String> PUBLISH = new HashMap<String, String>();
    static {
        String[] m = {"study", "xxtd", "4wind", "sfjd", "qzly", "wwqzsly", "xlfc", "qzjylxfc",
                "dfdj", "dfdj", "wmjd", "wmjd", "gzshxf", "gzshxf"};
        for (int i = 0; i < m.length; i += 2) PUBLISH.put("index/uploadfile_" + m[i], m[i + 1]);
    }

    public final JSONObject db;
    private final File dir;
    private HttpServer http;
    private int seq = 1000;

    public static BackendServer start(int port, File dataDir) throws IOException {
        BackendServer s = new BackendServer(dataDir);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("backend on port " + s.port());
    }

    BackendServer(File dataDir) throws IOException {
        dir = dataDir;
        dir.mkdirs();
        db = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/backend/seed.json").toPath()), UTF_8));
        for (JSONObject a : list("articles").toJavaList(JSONObject.class)) {
            File f = new File(dir, a.getString("savename") + "");
            if (a.containsKey("savename") && !f.exists()) Files.write(f.toPath(), a.getString("title").getBytes(UTF_8));
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8", out;
        int code = 200;
        byte[] bytes = null;
        try {
            Map<String, String> p = new HashMap<String, String>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) multipart(body, ct.substring(ct.indexOf("boundary=") + 9), p);
            else form(new String(body, UTF_8), p);
            int i = path.indexOf("/777index.php/home/");
            if (path.startsWith("/Uploads/Download/")) {
                File f = new File(dir, new File(path).getName());
                bytes = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
                type = "application/octet-stream";
                out = "not found";
                code = bytes == null ? 404 : 200;
            } else if (path.startsWith("/search/weather")) {
                String w = db.getJSONObject("weather").getString(p.get("keyword"));
                out = "{\"errcode\":\"0\",\"msgtype\":\"text\",\"text\":{\"content\":"
                        + JSON.toJSONString(w != null ? w : p.get("keyword") + " 暂无天气") + "}}";
            } else if (i >= 0) {
                String[] s = path.substring(i + 19).replaceAll("^/+", "").split("/+");
                for (int k = 2; k + 1 < s.length; k += 2) p.put(s[k], s[k + 1]);
                out = api(s.length > 1 ? s[0] + "/" + s[1] : s[0], p);
                if (out.startsWith("<")) type = "text/html; charset=utf-8";
            } else {
                code = 404;
                out = "not found";
            }
        } catch (RuntimeException e) {
            code = 500;
            out = e.toString();
        }
        if (bytes == null) bytes = out.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    String api(String act, Map<String, String> p) {
        JSONObject me = find("users", "uid", p.get("uid"));
        String now = "" + System.currentTimeMillis() / 1000, file = p.containsKey("Filedata") ? p.get("Filedata") : p.get("file");
        if (PUBLISH.containsKey(act)) {
            article(PUBLISH.get(act), p, file);
            return ret(1, "发布成功", "");
        }
        switch (act) {
        case "user/login_app": {
            JSONObject u = find("users", "username", p.get("username"));
            if (u == null || !u.getString("password").equals(p.get("password"))) return ret(0, "用户名或密码错误", "");
            JSONObject d = new JSONObject();
            for (String k : new String[] {"uid", "uid2", "username", "nickname", "role"}) d.put(k, u.get(k));
            d.put("key", "key" + u.get("uid"));
            return ret(1, "登录成功", d);
        }
        case "user/profile_app":
            if (me == null || !me.getString("password").equals(p.get("old"))) return ret(0, "原密码错误", "");
            me.put("password", p.get("password"));
            return ret(1, "修改密码成功！", "");
        case "article/lists": {
            JSONArray rows = "dntxl".equals(p.get("category")) ? list("contacts") : select("articles", "category", p.get("category"));
            int n = Integer.parseInt(p.get("p") == null ? "1" : p.get("p"));
            List<Object> page = rows.subList(Math.min((n - 1) * 10, rows.size()), Math.min(n * 10, rows.size()));
            return page.isEmpty() ? "null" : JSON.toJSONString(page);
        }
        case "article/detail": {
            JSONObject a = find("articles", "id", p.get("id"));
            if (a != null && p.containsKey("display"))
                return "<html><head><meta charset=\"utf-8\"><title>" + a.get("title") + "</title></head><body><h3>"
                        + a.get("title") + "</h3>" + a.get("content") + "</body></html>";
            return a == null ? "null" : a.toJSONString();
        }
        case "index/getNav":
            return db.getJSONObject("nav").toJSONString();
        case "index/bookmark_select":
            return ret(1, bookmark(p) != null ? "书签已存在" : "未收藏", "");
        case "index/bookmark_add":
            if (bookmark(p) == null) list("bookmarks").add(obj("uid", p.get("uid"), "document_id", p.get("document_id"), "title", p.get("title"), "addtime", now));
            return ret(1, "收藏成功", "");
        case "index/bookmark_del":
            list("bookmarks").remove(bookmark(p));
            return ret(1, "已取消收藏", "");
        case "index/bookmark_list":
            return ret(1, "", select("bookmarks", "uid", p.get("uid")));
        case "index/get_user_info": {
            JSONObject u = p.containsKey("uid2") ? find("users", "uid2", p.get("uid2")) : me;
            return u == null ? "null" : user(u).toJSONString();
        }
        case "index/save_user_info":
            if (me == null) return ret(0, "用户不存在", "");
            for (String k : new String[] {"sex", "signature"}) if (p.containsKey(k)) me.put(k, p.get(k));
            if (file != null) me.put("ava", "Uploads/Download/" + file);
            return ret(1, "修改成功", "");
        case "index/checkVersion": {
            JSONObject v = db.getJSONObject("version");
            boolean newer = p.get("version") == null || Integer.parseInt(p.get("version")) < v.getIntValue("code");
            return ret(newer ? 1 : 0, newer ? "发现新版本 " + v.get("name") : "当前是最新版本", v);
        }
        case "index/uploadfile":
            return file == null ? ret(0, "上传失败", "") : ret(1, "上传成功", "");
        case "index/addAppay":
            p.put("group", p.get("user_group_id"));
            article("rudang", p, null);
            return ret(1, "申请成功", "");
        case "index/getAppay":
            if (me == null || !"10".equals(me.get("role"))) return ret(0, "无权限", "");
            return ret(1, "", select("articles", "category", "rudang", "group", me.getString("branch")));
        case "index/getGroup":
            return ret(1, "", list("groups"));
        case "index/get_tel_by_nickname": {
            JSONArray hits = new JSONArray();
            for (JSONObject c : list("contacts").toJavaList(JSONObject.class))
                if ((c.get("work_unit") + " " + c.get("title") + " " + c.get("tel")).contains(p.get("keyword"))) hits.add(c);
            return hits.isEmpty() ? "null" : ret(1, "", hits);
        }
        case "index/get_dem_test":
            return ret(1, "", select("tests", "pid", p.get("document_id")));
        case "index/save_dem_test":
            for (JSONObject a : JSON.parseArray(p.get("anwser"), JSONObject.class)) {
                a.put("uid", p.get("uid"));
                list("answers").add(a);
            }
            return ret(1, "保存成功", "");
        case "index/getShare":
        case "index/addShare": {
            String g = p.containsKey("gid") ? p.get("gid") : me == null ? null : me.getString("branch");
            if (g == null) return ret(0, "请先登录", "");
            if (act.equals("index/getShare")) return ret(1, "", select("articles", "category", "share", "group", g));
            p.put("group", g);
            article("share", p, file);
            return ret(1, "发布成功", "");
        }
        case "index/get_user_list_2": {
            JSONArray us = new JSONArray();
            for (Object u : select("users", "branch", me == null ? null : me.getString("branch"))) us.add(user((JSONObject) u));
            return us.isEmpty() ? "null" : ret(1, "", us);
        }
        case "index/get_user_list": {
            JSONArray tree = new JSONArray();
            for (JSONObject g : list("groups").toJavaList(JSONObject.class)) {
                JSONArray us = new JSONArray();
                for (Object u : select("users", "branch", g.getString("id"))) us.add(user((JSONObject) u));
                tree.add(obj("id", g.get("id"), "pid", "0", "group", g.get("group_name"), "user", us));
            }
            return ret(1, "", tree);
        }
        case "index/search_user": {
            JSONArray us = new JSONArray();
            String kw = p.get("keyword") == null ? "" : p.get("keyword");
            for (JSONObject u : list("users").toJavaList(JSONObject.class))
                if ((u.get("nickname") + " " + u.get("username")).contains(kw)) us.add(user(u));
            return ret(1, "", us);
        }
        case "index/announcement": {
            JSONArray rows = select("articles", "category", "tongzhi");
            int off = Math.min(Integer.parseInt(p.get("limit") == null ? "0" : p.get("limit")), rows.size());
            List<Object> page = rows.subList(off, Math.min(off + 10, rows.size()));
            return ret(1, "", page.isEmpty() ? "null" : page);
        }
        case "index/announcementAdd":
            article("tongzhi", p, null);
            return ret(1, "发布成功", "");
        case "index/relpy_zqyj":
        case "index/save_meet_relpy":
            list("opinions").add(obj("type", act, "document_id", p.get("document_id"), "uid", p.get("uid"), "content", p.get("content"), "create_time", now));
            return ret(1, "反馈成功", "");
        case "file/backadd":
            list("demands").add(obj("uid", p.get("uid"), "tit", p.get("tit"), "tp", p.get("tp"), "content", p.get("content"), "create_time", now));
            return ret(1, "提交成功", "");
        case "index/comment_add":
            list("comments").add(obj("document_id", p.get("document_id"), "uid", p.get("uid"), "content", p.get("content"), "create_time", now));
            return ret(1, "评论成功", "");
        case "index/comment_list": {
            JSONArray cs = new JSONArray();
            for (Object o : select("comments", "document_id", p.get("document_id"))) {
                JSONObject c = (JSONObject) ((JSONObject) o).clone(), u = find("users", "uid", c.getString("uid"));
                c.put("username", u == null ? "" : u.get("username"));
                c.put("nickname", u == null ? "游客" : u.get("nickname"));
                c.put("ava", "/" + (u == null ? "" : u.get("ava")));
                cs.add(c);
            }
            return ret(1, "", cs);
        }
        default:
            return ret(0, "未知接口 " + act, "");
        }
    }

    void article(String category, Map<String, String> p, String file) {
        String content = p.get("content") == null ? "" : p.get("content");
        JSONObject a = obj("id", "" + ++seq, "category", category, "title", p.get("title"), "description", content,
                "content", content, "update_time", "" + System.currentTimeMillis() / 1000, "uid", p.get("uid"), "group", p.get("group"));
        if (file != null) a.putAll(obj("download", "1", "savename", file, "filename", file));
        list("articles").add(0, a);
    }

    JSONObject user(JSONObject u) {
        JSONObject r = (JSONObject) u.clone();
        r.remove("password");
        r.put("uid", u.get("uid2"));
        r.put("distance", "");
        return r;
    }

    JSONObject bookmark(Map<String, String> p) {
        JSONArray b = select("bookmarks", "uid", p.get("uid"), "document_id", p.get("document_id"));
        return b.isEmpty() ? null : b.getJSONObject(0);
    }

    JSONArray list(String name) {
        if (!db.containsKey(name)) db.put(name, new JSONArray());
        return db.getJSONArray(name);
    }

    JSONArray select(String name, String... kv) {
        JSONArray r = new JSONArray();
        outer:
        for (Object o : list(name)) {
            for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] == null || !kv[i + 1].equals(((JSONObject) o).getString(kv[i]))) continue outer;
            r.add(o);
        }
        return r;
    }

    JSONObject find(String name, String key, String value) {
        JSONArray r = select(name, key, value);
        return r.isEmpty() ? null : r.getJSONObject(0);
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static String ret(int status, String info, Object data) {
        return obj("status", "" + status, "info", info, "data", data).toJSONString();
    }

    static void form(String s, Map<String, String> p) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) p.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
    }

    void multipart(byte[] body, String boundary, Map<String, String> p) throws IOException {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8);
            byte[] val = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file == null) {
                p.put(name, new String(val, UTF_8));
            } else {
                file = new File(file).getName();
                Files.write(new File(dir, file).toPath(), val);
                p.put(name, file);
            }
        }
    }

    static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
