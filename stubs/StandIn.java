/* Stand-in for 智神's server: the real server and its model can't be had here. One JDK-only file
 * (com.sun.net.httpserver) on 127.0.0.1 that keeps users, sessions, messages, notes and crash reports
 * in memory and answers the app's form POSTs with JSON (ok=1, or ok=0 and err). The model is replaced:
 * a reply is made from the message it answers. Income is summed from stubs/income.csv; /api/update
 * offers the version and file given at start. From the project root:
 *   java stubs/StandIn.java PORT [VERSION FILE]                                                    */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandIn {
  public static class Msg { public final String role, text; public long ts = now(); Msg(String r, String t) { role = r; text = t; } }
  public static class Sess { public String id, user, title; public final List<Msg> msgs = new ArrayList<>(); Msg last() { return msgs.get(msgs.size() - 1); } long ts() { return last().ts; } }
  public final Map<String, String> users = new HashMap<>(), sids = new HashMap<>();
  public final List<Sess> sessions = new ArrayList<>();
  public final List<String> notes = new ArrayList<>(), crashes = new ArrayList<>();
  public HttpServer http;
  final long started = now(); final String ver; final File file;
  StandIn(String ver, File file) { this.ver = ver; this.file = file; }

  public static void main(String[] a) throws IOException {
    StandIn s = start(Integer.parseInt(a[0]), a.length > 1 ? a[1] : "", a.length > 2 ? a[2] : null);
    System.out.println("stand-in on http://127.0.0.1:" + s.http.getAddress().getPort());
  }
  public static StandIn start(int port, String ver, String file) throws IOException {
    StandIn s = new StandIn(ver, file == null ? null : new File(file));
    s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0); s.http.createContext("/", s::serve); s.http.start(); return s;
  }
  static long now() { return System.currentTimeMillis() / 1000; }

  synchronized void serve(HttpExchange x) throws IOException {
    String path = x.getRequestURI().getPath(), c = x.getRequestHeaders().getFirst("Cookie"); byte[] out;
    try {
      if (file != null && path.equals("/dl/" + file.getName())) out = Files.readAllBytes(file.toPath());
      else out = api(path, form(new String(x.getRequestBody().readAllBytes(), UTF_8)), c == null ? null : sids.get(c.replaceFirst("^.*sid=", "").split(";")[0]),
          x.getRequestHeaders().getFirst("Host")).getBytes(UTF_8);
    } catch (RuntimeException e) { out = err("请求有误: " + e).getBytes(UTF_8); }
    x.sendResponseHeaders(200, out.length); x.getResponseBody().write(out); x.close();
  }
  static Map<String, List<String>> form(String body) {
    Map<String, List<String>> f = new HashMap<>();
    for (String kv : body.split("&")) { String[] p = kv.split("=", 2); if (p.length == 2) f.computeIfAbsent(URLDecoder.decode(p[0], UTF_8), k -> new ArrayList<>()).add(URLDecoder.decode(p[1], UTF_8)); }
    return f;
  }
  static String one(Map<String, List<String>> f, String k) { return f.getOrDefault(k, List.of("")).get(0); }
  static String q(String s) {
    StringBuilder b = new StringBuilder("\"");
    for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
    return b.append('"').toString();
  }
  static String ok(String body) { return "{\"ok\":1" + (body.isEmpty() ? "" : "," + body) + "}"; }
  static String err(String e) { return "{\"ok\":0,\"err\":" + q(e) + "}"; }
  Sess find(String user, String id) { return sessions.stream().filter(s -> s.id.equals(id) && s.user.equals(user)).findFirst().orElse(null); }

  String api(String path, Map<String, List<String>> f, String user, String host) throws IOException {
    String u = one(f, "user"), p = one(f, "pass"), text = one(f, "text");
    switch (path) {
      case "/api/register":
        if (u.isEmpty() || p.isEmpty()) return err("用户名和密码不能为空");
        if (users.containsKey(u)) return err("用户名已被占用");
        users.put(u, p); // 注册即登录
      case "/api/login":
        if (!p.equals(users.get(u))) return err("用户名或密码错误");
        String sid = UUID.randomUUID().toString(); sids.put(sid, u);
        return ok("\"sid\":" + q(sid) + ",\"user\":" + q(u));
      case "/api/crash": crashes.add(text); return ok("");
      case "/api/update": return ok("\"ver\":" + q(ver) + (file == null ? "" : ",\"url\":" + q("http://" + host + "/dl/" + file.getName())));
    }
    if (user == null) return err("未登录");
    List<Sess> mine = sessions.stream().filter(s -> s.user.equals(user)).sorted(Comparator.comparingLong(Sess::ts).reversed()).collect(Collectors.toList());
    switch (path) {
      case "/api/sessions":
        return ok("\"items\":[" + mine.stream().map(s -> "{\"id\":" + q(s.id) + ",\"title\":" + q(s.title) + ",\"last\":" + q(s.last().text)
            + ",\"ts\":" + s.ts() + "}").collect(Collectors.joining(",")) + "]");
      case "/api/history": {
        Sess s = find(user, one(f, "id")); if (s == null) return err("没有这个会话");
        return ok("\"title\":" + q(s.title) + ",\"msgs\":[" + s.msgs.stream().map(m -> "{\"role\":" + q(m.role) + ",\"text\":" + q(m.text) + ",\"ts\":" + m.ts + "}")
            .collect(Collectors.joining(",")) + "]");
      }
      case "/api/send": {
        String id = one(f, "id"); Sess s = find(user, id);
        if (s == null && !id.isEmpty()) return err("没有这个会话");
        List<String> img = f.getOrDefault("img", List.of()); int voice = Base64.getMimeDecoder().decode(one(f, "voice")).length;
        long bytes = img.stream().mapToLong(i -> Base64.getMimeDecoder().decode(i).length).sum();
        String said = (text + (img.isEmpty() ? "" : " [图片×" + img.size() + "]") + (voice > 0 ? " [语音]" : "")).trim();
        if (s == null) { s = new Sess(); s.id = "s" + (sessions.size() + 1); s.user = user; s.title = said.isEmpty() ? "新对话" : said.substring(0, Math.min(12, said.length())); sessions.add(s); }
        String reply = "[" + one(f, "model") + ("1".equals(one(f, "think")) ? " · 深度思考" : "") + "] 收到「" + text + "」"
            + (img.isEmpty() ? "" : "，图片 " + img.size() + " 张共 " + bytes + " 字节") + (voice > 0 ? "，语音 " + voice + " 字节" : "");
        s.msgs.add(new Msg("me", said)); Msg m = new Msg("ai", reply); s.msgs.add(m);
        return ok("\"id\":" + q(s.id) + ",\"title\":" + q(s.title) + ",\"reply\":" + q(reply) + ",\"ts\":" + m.ts);
      }
      case "/api/poll": {
        long since = Long.parseLong(one(f, "since_ts")), now = now();
        return ok("\"now\":" + now + ",\"hits\":[" + mine.stream().filter(s -> s.msgs.stream().anyMatch(m -> m.role.equals("ai") && m.ts > since))
            .map(s -> "{\"title\":" + q(s.title) + ",\"last\":" + q(s.last().text) + "}").collect(Collectors.joining(",")) + "]");
      }
      case "/api/note": if (text.trim().isEmpty()) return err("内容不能为空"); notes.add(text); return ok("");
      case "/api/queue": return ok("\"items\":[" + notes.stream().map(n -> "{\"text\":" + q(n) + ",\"state\":\"已入库\"}").collect(Collectors.joining(",")) + "]");
      case "/api/income": {
        BigDecimal total = BigDecimal.ZERO; List<String> items = new ArrayList<>();
        for (String l : Files.readAllLines(Path.of("stubs/income.csv"), UTF_8)) {
          String[] c = l.split(",", 3); if (c.length < 3 || !c[1].matches("-?[0-9.]+")) continue;
          total = total.add(new BigDecimal(c[1])); items.add("{\"date\":" + q(c[0]) + ",\"amount\":" + q(c[1]) + ",\"memo\":" + q(c[2]) + "}");
        }
        return ok("\"total\":" + q(total.toPlainString()) + ",\"items\":[" + String.join(",", items) + "]");
      }
      case "/api/status":
        return ok("\"lines\":[" + q("替身服务器已运行 " + (now() - started) + " 秒") + "," + q("用户 " + users.size() + " 个，在线会话令牌 " + sids.size() + " 个") + ","
            + q("会话 " + sessions.size() + " 个，消息 " + sessions.stream().mapToInt(s -> s.msgs.size()).sum() + " 条") + ","
            + q("随手记 " + notes.size() + " 条，崩溃报告 " + crashes.size() + " 份") + "]");
    }
    return err("没有这个接口: " + path);
  }
}
