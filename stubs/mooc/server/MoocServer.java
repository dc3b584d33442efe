/*
 * Stand-in for the app's server (which can't be had here): a small working replacement, serving the
 * requests the app's code sends.
 *
 * One JDK HttpServer bound to loopback. State lives in memory (see Api), loaded from data.json.
 *   - Any path, any method, with a `cmd` parameter: the RPC gateway (Api.call), envelope
 *     {"code","message","result"}, always HTTP 200, JSON in UTF-8.
 *   - GET .../verification/code: captcha PNG, Set-Cookie; its text is kept per session.
 *   - .../pad.feedback.do: {"returnCode":200,"msg":""}; other .../pad.*.do (no cmd): {"returnCode":200,"path",...the params}.
 *   - POST /sign/<id>: check-in, cookie only.
 *   - multipart with a `fileBody` part (cmd forum.rs.upload): the image is kept and served under /files/up/.
 *   - GET /files/... (also under /api/files/): media generated from the data (mp4/mp3 bytes, PDF with N pages, .srt, PNG), with
 *     Content-Length and `Range: bytes=N-` (206), streamed in 32 KB chunks; a video is its item's `size` bytes (default 4096).
 * Test accessors (static, for tests that drive the app against this replacement):
 *   captchaText(sessionId), lastCaptchaText(), smsCode(phone).
 * Duplicate slashes in a path are collapsed, but the JDK server itself answers 400 to a request line
 * starting with "//" (e.g. "http://host:port//verification/code"): give the app a base URL with a path
 * (e.g. <url>/api/) or without a trailing slash.
 * Passwords are compared as opaque strings against the stored value (seeded in plain text).
 * Start: MoocServer.start(port, dataFile) (port 0 = any free port), or main(args) with the port from
 * args[0] / -Dmooc.server.port (default 8686) and the data file from args[1] / -Dmooc.server.data
 * (default stubs/mooc/server/data.json, else the classpath copy).
 */
package mooc.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

public final class MoocServer {
    static final String COOKIE = "JSESSIONID";

    /** Captcha text by session id, and SMS codes by phone: read by tests through the accessors below. */
    static final Map<String, String> CAPTCHAS = new ConcurrentHashMap<>();
    static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    static volatile String lastCaptcha;

    public static String captchaText(String sessionId) { return CAPTCHAS.get(sessionId); }
    public static String lastCaptchaText() { return lastCaptcha; }
    public static String smsCode(String phone) { return SMS_CODES.get(phone); }

    private final HttpServer http;
    private final String url;
    final Api api;
    /** Uploaded files by name (served at /files/up/<name>). */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private MoocServer(HttpServer http, JSONObject data) throws JSONException {
        this.http = http;
        this.url = "http://localhost:" + http.getAddress().getPort();
        this.api = new Api(this, data);
    }

    public static MoocServer start(int port, File dataFile) throws IOException {
        return start(port, new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    public static MoocServer start(int port, String dataJson) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        MoocServer s;
        try {
            s = new MoocServer(http, new JSONObject(dataJson));
        } catch (JSONException e) {
            throw new IOException("bad data file: " + e.getMessage(), e);
        }
        http.createContext("/", s::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mooc-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }
    public String url() { return url; }
    public void stop() { http.stop(0); }
    /** The learn.log requests received, each one's fields and userId (for tests). */
    public List<JSONObject> learnLogs() { return new ArrayList<>(api.learnLogs); }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("mooc.server.port", "8686"));
        String path = args.length > 1 ? args[1] : System.getProperty("mooc.server.data", "stubs/mooc/server/data.json");
        File f = new File(path);
        MoocServer s;
        if (f.isFile()) {
            s = start(port, f);
        } else {
            try (InputStream in = MoocServer.class.getResourceAsStream("data.json")) {
                if (in == null) throw new IOException("data.json not found: " + f.getAbsolutePath());
                s = start(port, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        System.out.println("mooc server at " + s.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- transport

    /** One request: its merged parameters (lists for repeated keys), session and uploaded file. */
    static final class Req {
        final Map<String, List<String>> params = new LinkedHashMap<>();
        String sessionId;          // from the Cookie header, may be unknown to the server
        String newCookie;          // session id to Set-Cookie on the reply
        byte[] file;               // multipart fileBody
        String fileName;

        String p(String k) {
            List<String> v = params.get(k);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }

        List<String> all(String k) {
            List<String> v = params.get(k);
            return v == null ? new ArrayList<>() : v;
        }

        void add(String k, String v) { params.computeIfAbsent(k, x -> new ArrayList<>()).add(v == null ? "" : v); }
    }

    private static final String[] HEADER_PARAMS = {"cmd", "client", "sign", "index", "size", "course", "session",
            "courseOpenId", "forumId", "threadId", "postId", "keyword", "subject", "ids", "flag"};

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            Req r = new Req();
            readCookie(ex, r);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) parseForm(q, r);
            byte[] body = ex.getRequestBody().readAllBytes();
            readBody(ex, body, r);
            for (String h : HEADER_PARAMS) {
                String v = ex.getRequestHeaders().getFirst(h);
                if (v != null && !r.params.containsKey(h)) r.add(h, v);
            }

            if (path.endsWith("/verification/code")) {
                captcha(ex, r);
            } else if (path.endsWith("pad.feedback.do")) {
                String content = r.p("content").trim();
                JSONObject o = new JSONObject().put("returnCode", content.isEmpty() ? 400 : 200)
                        .put("msg", content.isEmpty() ? "反馈内容不能为空" : "");
                if (!content.isEmpty()) api.feedback.add(content);
                send(ex, 200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8), r);
            } else if (path.startsWith("/sign/")) {
                json(ex, api.checkIn(r, path.substring("/sign/".length())), r);
            } else if (path.startsWith("/files/") || path.startsWith("/api/files/")) {
                files(ex, path.substring(path.indexOf("/files/") + "/files/".length()));
            } else if (path.endsWith(".do") && r.p("cmd").isEmpty()) {
                // the old pad.*.do calls (ZhiTuService): answered with what they sent
                JSONObject o = new JSONObject().put("returnCode", 200).put("path", path.substring(path.lastIndexOf('/') + 1));
                for (Map.Entry<String, List<String>> e : r.params.entrySet()) o.put(e.getKey(), e.getValue().get(0));
                json(ex, o, r);
            } else if (!r.p("cmd").isEmpty()) {
                String orgId = path.startsWith("/auth/") ? path.substring("/auth/".length()) : null;
                json(ex, api.call(r, orgId), r);
            } else {
                json(ex, Api.err("999999", "未知请求"), r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                json(ex, Api.err("999999", "服务器错误: " + e), null);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void readCookie(HttpExchange ex, Req r) {
        for (String line : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String pair : line.split(";")) {
                int i = pair.indexOf('=');
                if (i > 0 && pair.substring(0, i).trim().equals(COOKIE)) {
                    String v = pair.substring(i + 1).trim();
                    if (!v.isEmpty() && !v.equals("null")) r.sessionId = v;
                }
            }
        }
    }

    private static void parseForm(String s, Req r) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            r.add(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {           // lenient: a stray '%' is kept as-is
            return s;
        }
    }

    private void readBody(HttpExchange ex, byte[] body, Req r) throws Exception {
        if (body.length == 0) return;
        if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.startsWith("multipart/")) {
            String b = ex.getRequestHeaders().getFirst("Content-Type").replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            parseMultipart(body, b, r);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            JSONObject o = new JSONObject(text);
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                r.add(k, o.get(k).toString());
            }
        } else {
            parseForm(text, r);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = Math.max(dataStart, next - 2);
            String name = head.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            boolean isFile = head.toLowerCase().contains("filename=");
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
            if (isFile) {
                r.file = data;
                r.fileName = head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
                r.add(name, r.fileName);
            } else {
                r.add(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void json(HttpExchange ex, JSONObject o, Req r) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8), r);
    }

    private void send(HttpExchange ex, int status, String type, byte[] b, Req r) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        String sid = r == null ? null : (r.newCookie != null ? r.newCookie
                : (r.sessionId != null && api.hasSession(r.sessionId) ? r.sessionId : null));
        if (sid != null) ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    // ---------------------------------------------------------------- captcha

    private void captcha(HttpExchange ex, Req r) throws Exception {
        String sid = api.ensureSession(r);
        String text = String.valueOf(1000 + random.nextInt(9000));
        CAPTCHAS.put(sid, text);
        lastCaptcha = text;
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 250));
        g.fillRect(0, 0, 80, 30);
        g.setColor(new Color(180, 190, 210));
        for (int i = 0; i < 6; i++) g.drawLine(random.nextInt(80), random.nextInt(30), random.nextInt(80), random.nextInt(30));
        g.setColor(new Color(30, 60, 140));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        g.drawString(text, 14, 22);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        send(ex, 200, "image/png", out.toByteArray(), r);
    }

    // ---------------------------------------------------------------- files

    /** Generated media: v/<item>.mp4, a/<item>.mp3, pdf/<item>.pdf, cap/<item>/<code>.srt, img/<name>.png, up/<name>, apk/<name>.apk. */
    private void files(HttpExchange ex, String rel) throws Exception {
        rel = decode(rel);
        String name = rel.substring(rel.lastIndexOf('/') + 1);
        String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        byte[] b;
        String type;
        if (rel.startsWith("up/") && uploads.containsKey(name)) {
            b = uploads.get(name);
            type = name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (rel.startsWith("v/") && name.endsWith(".mp4")) {
            b = Media.video(base, api.item(base) != null ? api.item(base).optInt("size", 4096) : 4096);
            type = "video/mp4";
        } else if (rel.startsWith("a/") && name.endsWith(".mp3")) {
            b = Media.bytes("ID3", base, 3072);
            type = "audio/mpeg";
        } else if (rel.startsWith("pdf/") && name.endsWith(".pdf") && api.item(base) != null) {
            b = Media.pdf(api.item(base).optString("itemName", base), Math.max(1, api.item(base).optInt("meta", 1)));
            type = "application/pdf";
        } else if (rel.startsWith("cap/") && name.endsWith(".srt") && api.item(rel.split("/")[1]) != null) {
            b = Media.srt(api.item(rel.split("/")[1]).optString("itemName"), base).getBytes(StandardCharsets.UTF_8);
            type = "application/x-subrip; charset=UTF-8";
        } else if (rel.startsWith("apk/") && name.endsWith(".apk")) {
            b = Media.bytes("PK", base, 20480);
            type = "application/vnd.android.package-archive";
        } else if (name.endsWith(".png")) {
            b = Media.png(base);
            type = "image/png";
        } else {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] se = range.substring(6).split("-", -1);
            long from = Long.parseLong(se[0]);
            long to = se[1].isEmpty() ? b.length - 1 : Math.min(b.length - 1, Long.parseLong(se[1]));
            if (from >= b.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
                send(ex, 416, type, new byte[0], null);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
            stream(ex, 206, type, java.util.Arrays.copyOfRange(b, (int) from, (int) to + 1));
            return;
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        stream(ex, 200, type, b);
    }

    /**
     * Sends a file body in 32 KB chunks, 20 ms apart, as a network would, so a client can stop a
     * large download part-way; a client that goes away ends the reply.
     */
    private void stream(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            for (int off = 0; off < b.length; off += CHUNK) {
                if (off > 0) Thread.sleep(20);
                out.write(b, off, Math.min(CHUNK, b.length - off));
                out.flush();
            }
        } catch (IOException | InterruptedException gone) {
            // the client stopped reading (e.g. a paused download)
        }
    }

    private static final int CHUNK = 32 * 1024;

    /** Keeps an uploaded image and returns its address. */
    String keepUpload(byte[] data, String fileName) {
        String ext = fileName != null && fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
        String name = UUID.randomUUID().toString().replace("-", "") + ext;
        uploads.put(name, data);
        return name;
    }
}
