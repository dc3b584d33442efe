/*
 * Stand-in for the app's server (which can't be had here): a small working replacement, serving the
 * requests the app's code sends.
 *
 * The RPC gateway: one method per `cmd`, state in memory (loaded from data.json at start). Replies use the
 * envelope {"code":"000000","message":…,"result":…}; errors leave `result` out; "000003" = no session.
 */
package mooc.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Api {
    private final MoocServer server;
    private final String url;
    private final JSONObject data;
    private final Random random = new Random();

    /** Session id → user id (null = a session without a login, e.g. the captcha's). */
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> items = new LinkedHashMap<>();      // itemId → item
    private final Map<String, JSONObject> itemCourse = new LinkedHashMap<>(); // itemId → course
    private final Map<String, JSONObject> tests = new LinkedHashMap<>();      // itemId → test
    /** "userId/itemId" → {lastPos, maxPos, score?, answers?}. */
    private final Map<String, JSONObject> progress = new ConcurrentHashMap<>();
    /** "userId/sessionId" → last item studied. */
    private final Map<String, String> lastItem = new ConcurrentHashMap<>();
    private final Map<String, String[]> submits = new ConcurrentHashMap<>();  // submitId → {userId, itemId}
    private final Map<String, String[]> authTokens = new ConcurrentHashMap<>(); // key → {orgId, data, userId}
    private final Map<String, Integer> votes = new ConcurrentHashMap<>();     // "userId/postId" → 1/-1
    private final Map<String, Long> pointVotes = new ConcurrentHashMap<>();   // "userId/threadId" → pointId
    private final Map<String, String> checkIns = new ConcurrentHashMap<>();   // "userId/id" → time
    final List<JSONObject> learnLogs = Collections.synchronizedList(new ArrayList<>());
    final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<>());
    final List<String> feedback = Collections.synchronizedList(new ArrayList<>());
    private long nextId = 5000;

    Api(MoocServer server, JSONObject data) throws JSONException {
        this.server = server;
        this.url = server.url();
        this.data = data;
        for (JSONObject c : list("courses")) {
            for (Object u : vals(c.getJSONArray("units"))) {
                for (Object l : vals(((JSONObject) u).getJSONArray("lessons"))) {
                    for (Object i : vals(((JSONObject) l).getJSONArray("items"))) {
                        JSONObject item = (JSONObject) i;
                        items.put(item.getString("itemId"), item);
                        itemCourse.put(item.getString("itemId"), c);
                    }
                }
            }
        }
        for (JSONObject t : list("tests")) tests.put(t.getString("itemId"), t);
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject ok(Object result) throws JSONException {
        return new JSONObject().put("code", "000000").put("message", "成功").put("result", result);
    }

    static JSONObject err(String code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static JSONObject noSession() throws JSONException {
        return err("000003", "请重新登录");
    }

    private List<JSONObject> list(String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            data.put(key, a);
        }
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    /** The values of a JSON array (none for null): Android's JSONArray is not Iterable. */
    static List<Object> vals(JSONArray a) throws JSONException {
        List<Object> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.opt(i));
        return out;
    }

    private static int num(String s, int dflt) throws JSONException {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    private static long lnum(String s) throws JSONException {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private synchronized long newId() throws JSONException {
        return ++nextId;
    }

    private static <T> List<T> page(List<T> all, int index, int size) throws JSONException {
        int from = Math.max(0, (Math.max(index, 1) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    boolean hasSession(String sid) {
        return sessions.containsKey(sid);
    }

    String ensureSession(MoocServer.Req r) throws JSONException {
        if (r.sessionId != null && sessions.containsKey(r.sessionId)) return r.sessionId;
        String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(sid, -1L);
        r.newCookie = sid;
        return sid;
    }

    private JSONObject userOf(MoocServer.Req r) throws JSONException {
        Long id = r.sessionId == null ? null : sessions.get(r.sessionId);
        return id == null || id < 0 ? null : user(id);
    }

    private JSONObject user(long id) throws JSONException {
        for (JSONObject u : list("users")) if (u.getLong("userId") == id) return u;
        return null;
    }

    private JSONObject loginAs(MoocServer.Req r, JSONObject u) throws JSONException {
        String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(sid, u.getLong("userId"));
        r.newCookie = sid;
        return ok(new JSONObject().put("user", userJson(u)));
    }

    private JSONObject userJson(JSONObject u) throws JSONException {
        return new JSONObject().put("userId", u.getLong("userId")).put("aliasName", u.optString("aliasName"))
                .put("avatarUrl", url + "/files/img/avatar" + u.getLong("userId") + ".png")
                .put("inSchool", u.optLong("inSchool")).put("spoc", u.optLong("spoc"));
    }

    JSONObject item(String itemId) throws JSONException {
        return items.get(itemId);
    }

    private JSONObject course(String courseId, String sessionId) throws JSONException {
        for (JSONObject c : list("courses")) {
            if (c.getString("sessionId").equals(sessionId) || (sessionId.isEmpty() && c.getString("courseId").equals(courseId))) {
                return c;
            }
        }
        return null;
    }

    private static boolean joined(JSONObject u, JSONObject c) throws JSONException {
        if (u == null || c == null) return false;
        for (Object s : vals(u.optJSONArray("sessions"))) {
            if (c.getString("sessionId").equals(s)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- dispatch

    JSONObject call(MoocServer.Req r, String authOrgId) throws JSONException {
        String cmd = r.p("cmd");
        JSONObject u = userOf(r);
        switch (cmd) {
            case "sys.org": return orgs(r);
            case "sys.login": return login(r);
            case "auth.login": return authLogin(r, authOrgId);
            case "sys.auth": return auth(r);
            case "sys.login.no": return loginNo(r);
            case "sys.smscode": return smsCode(r);
            case "sys.reg": return register(r);
            case "course.subject": return subjects();
            case "course.list": return courseList(r);
            case "course.detail": return courseDetail(r, u);
            default: break;
        }
        if (u == null) return noSession();
        switch (cmd) {
            case "course.my": return courseMy(r, u);
            case "course.join": return join(r, u);
            case "course.learn": return learn(r, u);
            case "learn.pos": return learnPos(r, u);
            case "learn.log": return learnLog(r, u);
            case "exam.get.test": return getTest(r, u);
            case "exam.submit.test": return submitTest(r, u);
            case "msg.list": return messages(r, u);
            case "msg.maintain": return maintainMessages(r, u);
            case "forum.list": return plates(r);
            case "forum.thread.list": return threads(r, u);
            case "forum.thread.detail": return threadDetail(r, u);
            case "forum.post.replies": return postReplies(r, u);
            case "forum.post.vote": return vote(r, u);
            case "forum.thread.save": return saveThread(r, u);
            case "forum.post.save": return savePost(r, u);
            case "forum.reply.save": return saveReply(r, u);
            case "forum.post.delete": return deletePost(r, u);
            case "forum.thread.delete": return deleteThread(r, u);
            case "forum.report": return report(r, u);
            case "forum.rs.upload": return upload(r);
            default: return err("999998", "不支持的请求: " + cmd);
        }
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject orgs(MoocServer.Req r) throws JSONException {
        int type = num(r.p("type"), 40);
        JSONArray orgs = new JSONArray();
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject s : list("schools")) if (s.optInt("type", 40) == type) all.add(s);
        for (JSONObject s : page(all, num(r.p("index"), 1), num(r.p("size"), 200))) {
            String id = s.getString("orgId");
            orgs.put(new JSONObject().put("orgId", id).put("orgName", s.optString("orgName"))
                    .put("englishName", s.optString("englishName")).put("shortName", s.optString("shortName"))
                    .put("apiUrl", url + "/auth/" + id).put("logoUrl", url + "/files/logo/" + id + ".png")
                    .put("spocLogo", url + "/files/logo/spoc" + id + ".png"));
        }
        return ok(new JSONObject().put("orgs", orgs));
    }

    private JSONObject login(MoocServer.Req r) throws JSONException {
        String user = r.p("user"), pw = r.p("password");
        for (JSONObject u : list("users")) {
            if ((user.equals(u.optString("account")) || user.equals(u.optString("mobile"))) && pw.equals(u.optString("password"))) {
                return loginAs(r, u);
            }
        }
        return err("100001", "用户名或密码错误");
    }

    private JSONObject schoolUser(String orgId, String number, String pw) throws JSONException {
        for (JSONObject u : list("users")) {
            if (u.optString("orgId").equals(orgId) && number.equals(u.optString("number")) && pw.equals(u.optString("password"))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject authLogin(MoocServer.Req r, String orgId) throws JSONException {
        if (orgId == null) return err("100003", "请使用学校的认证地址");
        JSONObject u = schoolUser(orgId, r.p("user"), r.p("password"));
        if (u == null) return err("100001", "学号或密码错误");
        String key = UUID.randomUUID().toString().replace("-", "");
        String d = Base64.getEncoder().encodeToString(r.p("user").getBytes(StandardCharsets.UTF_8));
        authTokens.put(key, new String[]{orgId, d, String.valueOf(u.getLong("userId"))});
        return ok(new JSONObject().put("data", d).put("from", orgId).put("key", key));
    }

    private JSONObject auth(MoocServer.Req r) throws JSONException {
        String[] t = authTokens.get(r.p("key"));
        if (t == null || !t[0].equals(r.p("from")) || !t[1].equals(r.p("data"))) return err("100004", "认证信息无效");
        return loginAs(r, user(Long.parseLong(t[2])));
    }

    private JSONObject loginNo(MoocServer.Req r) throws JSONException {
        JSONObject u = schoolUser(r.p("orgid"), r.p("user"), r.p("password"));
        return u == null ? err("100001", "学号或密码错误") : loginAs(r, u);
    }

    private JSONObject smsCode(MoocServer.Req r) throws JSONException {
        String captcha = r.sessionId == null ? null : MoocServer.CAPTCHAS.get(r.sessionId);
        if (captcha == null) return err("000003", "图片验证码已过期，请刷新");
        if (!captcha.equalsIgnoreCase(r.p("imgcode").trim())) return err("100002", "图片验证码错误");
        String phone = r.p("phone").trim();
        if (!phone.matches("1\\d{10}")) return err("100005", "手机号格式不正确");
        for (JSONObject u : list("users")) {
            if (phone.equals(u.optString("mobile")) || phone.equals(u.optString("account"))) return err("100006", "该手机号已注册");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        MoocServer.SMS_CODES.put(phone, code);
        System.out.println("[mooc server] SMS code for " + phone + ": " + code);
        return ok(new JSONObject());
    }

    private synchronized JSONObject register(MoocServer.Req r) throws JSONException {
        String phone = r.p("mobile").trim();
        String code = MoocServer.SMS_CODES.get(phone);
        if (code == null || !code.equals(r.p("vercode").trim())) return err("100007", "短信验证码错误");
        if (r.p("password").isEmpty()) return err("100008", "密码不能为空");
        for (JSONObject u : list("users")) {
            if (phone.equals(u.optString("mobile")) || phone.equals(u.optString("account"))) return err("100006", "该手机号已注册");
        }
        long id = 100;
        for (JSONObject u : list("users")) id = Math.max(id, u.getLong("userId") + 1);
        data.getJSONArray("users").put(new JSONObject().put("userId", id).put("account", phone).put("mobile", phone)
                .put("password", r.p("password")).put("aliasName", phone.substring(0, 3) + "****" + phone.substring(7))
                .put("inSchool", 0).put("spoc", 0).put("teacher", 0).put("sessions", new JSONArray()));
        MoocServer.SMS_CODES.remove(phone);
        return ok(new JSONObject());
    }

    // ---------------------------------------------------------------- courses

    private JSONObject subjects() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : list("subjects")) {
            JSONArray subs = new JSONArray();
            int total = 0;
            for (Object o : vals(s.optJSONArray("subjects"))) {
                JSONObject c = (JSONObject) o;
                int n = 0;
                for (JSONObject course : list("courses")) if (c.getString("code").equals(course.optString("subject"))) n++;
                total += n;
                subs.put(new JSONObject().put("code", c.getString("code")).put("name", c.optString("name"))
                        .put("icon", url + "/files/img/subject" + c.getString("code") + ".png").put("courseCount", n)
                        .put("subjects", new JSONArray()));
            }
            out.put(new JSONObject().put("code", s.getString("code")).put("name", s.optString("name"))
                    .put("icon", url + "/files/img/subject" + s.getString("code") + ".png").put("courseCount", total)
                    .put("subjects", subs));
        }
        return ok(new JSONObject().put("subjects", out));
    }

    private JSONObject courseJson(JSONObject c) throws JSONException {
        String sid = c.getString("sessionId");
        JSONArray teachers = new JSONArray();
        int n = 0;
        for (Object o : vals(c.getJSONArray("teachers"))) {
            JSONObject t = (JSONObject) o;
            teachers.put(new JSONObject().put("name", t.optString("name")).put("schoolName", t.optString("schoolName"))
                    .put("avatarUrl", url + "/files/img/teacher" + sid + "_" + (n++) + ".png"));
        }
        JSONObject o = new JSONObject();
        for (String k : new String[]{"courseId", "courseName", "sessionId", "sessionName", "startDate", "endDate", "leftTime"}) {
            o.put(k, c.optString(k));
        }
        return o.put("status", c.optInt("status")).put("elapsedWeek", c.optInt("elapsedWeek"))
                .put("totalWeek", c.optInt("totalWeek"))
                .put("coverUrl", new JSONArray().put(url + "/files/img/cover" + sid + ".png"))
                .put("videoUrl", c.optBoolean("trailer") ? new JSONArray().put(url + "/files/v/trailer" + sid + ".mp4") : new JSONArray())
                .put("teachers", teachers);
    }

    private JSONObject courseMy(MoocServer.Req r, JSONObject u) throws JSONException {
        String status = r.p("status");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject c : list("courses")) {
            if (joined(u, c) && (status.isEmpty() || String.valueOf(c.optInt("status")).equals(status))) mine.add(c);
        }
        JSONArray out = new JSONArray();
        for (JSONObject c : page(mine, num(r.p("index"), 1), num(r.p("size"), 5))) out.put(courseJson(c));
        return ok(new JSONObject().put("count", mine.size()).put("courses", out));
    }

    private JSONObject courseList(MoocServer.Req r) throws JSONException {
        String subject = r.p("subject"), keyword = r.p("keyword").trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : list("courses")) {
            String cs = c.optString("subject");
            boolean subj = subject.isEmpty() || cs.equals(subject) || cs.startsWith(subject);
            boolean kw = keyword.isEmpty() || c.optString("courseName").toLowerCase().contains(keyword)
                    || c.getJSONArray("teachers").toString().toLowerCase().contains(keyword);
            if (subj && kw) found.add(c);
        }
        JSONArray out = new JSONArray();
        for (JSONObject c : page(found, num(r.p("index"), 1), num(r.p("size"), 10))) out.put(courseJson(c));
        return ok(new JSONObject().put("count", found.size()).put("courses", out));
    }

    private JSONObject courseDetail(MoocServer.Req r, JSONObject u) throws JSONException {
        JSONObject c = course(r.p("course"), r.p("session"));
        if (c == null) return err("620001", "课程不存在");
        JSONObject o = courseJson(c);
        for (String k : new String[]{"signupStartDate", "signupEndDate", "signupLeftTime", "hourPerWeek", "courseLanguage", "captionLanguage"}) {
            o.put(k, c.optString(k));
        }
        return ok(new JSONObject().put("course", o.put("joinFlag", joined(u, c) ? 1 : 0)
                .put("attributes", c.getJSONArray("attributes"))));
    }

    private synchronized JSONObject join(MoocServer.Req r, JSONObject u) throws JSONException {
        JSONObject c = course("", r.p("session"));
        if (c == null) return err("620001", "课程不存在");
        if (joined(u, c)) return ok(new JSONObject());
        if (c.optInt("status") == 40 || c.optString("signupLeftTime").contains("-")) return err("620006", "报名已结束，不能选课");
        if (u.optJSONArray("sessions") == null) u.put("sessions", new JSONArray());
        u.getJSONArray("sessions").put(c.getString("sessionId"));
        return ok(new JSONObject());
    }

    private JSONObject prog(JSONObject u, String itemId) throws JSONException {
        String k = u.getLong("userId") + "/" + itemId;
        JSONObject p = progress.get(k);
        if (p == null) {
            p = new JSONObject().put("lastPos", 0).put("maxPos", 0);
            JSONObject had = progress.putIfAbsent(k, p);
            if (had != null) p = had;
        }
        return p;
    }

    private JSONObject learn(MoocServer.Req r, JSONObject u) throws JSONException {
        JSONObject c = course(r.p("course"), r.p("session"));
        if (c == null) return err("620001", "课程不存在");
        if (!joined(u, c)) return err("620002", "请先选课");
        JSONArray units = new JSONArray();
        for (Object uo : vals(c.getJSONArray("units"))) {
            JSONObject unit = (JSONObject) uo;
            JSONArray lessons = new JSONArray();
            for (Object lo : vals(unit.getJSONArray("lessons"))) {
                JSONObject l = (JSONObject) lo;
                JSONArray its = new JSONArray();
                for (Object io : vals(l.getJSONArray("items"))) its.put(itemJson(u, (JSONObject) io));
                lessons.put(new JSONObject().put("lessonId", l.getString("lessonId")).put("lessonNo", l.optString("lessonNo"))
                        .put("lessonName", l.optString("lessonName")).put("items", its));
            }
            units.put(new JSONObject().put("unitId", unit.getString("unitId")).put("unitNo", unit.optString("unitNo"))
                    .put("unitName", unit.optString("unitName")).put("lessons", lessons));
        }
        String last = lastItem.getOrDefault(u.getLong("userId") + "/" + c.getString("sessionId"), "");
        return ok(new JSONObject().put("lastItemId", last).put("units", units));
    }

    private JSONObject itemJson(JSONObject u, JSONObject it) throws JSONException {
        String id = it.getString("itemId");
        int type = it.optInt("itemType");
        JSONObject p = prog(u, id);
        int meta = it.optInt("meta");
        String link = "";
        boolean done;
        JSONArray caps = new JSONArray();
        if (type == 10) {
            link = url + "/files/v/" + id + ".mp4";
            done = meta > 0 && p.optLong("maxPos") >= meta - 5000;
            for (Object co : vals(it.optJSONArray("captions"))) {
                JSONObject cap = (JSONObject) co;
                caps.put(new JSONObject().put("url", url + "/files/cap/" + id + "/" + cap.getString("code") + ".srt")
                        .put("label", cap.getString("label")).put("code", cap.getString("code")));
            }
        } else if (type == 20) {
            link = url + "/files/pdf/" + id + ".pdf";
            done = meta > 0 && p.optLong("maxPos") >= meta;
        } else if (type == 50) {
            link = p.has("score") ? p.getString("score") : "";
            done = p.has("score");
        } else {
            done = p.optLong("maxPos") > 0;
        }
        return new JSONObject().put("itemId", id).put("itemName", it.optString("itemName")).put("itemType", type)
                .put("url", link).put("meta", meta).put("lastPos", p.optLong("lastPos")).put("maxPos", p.optLong("maxPos"))
                .put("status", done ? 2 : 1).put("dragFlag", it.optInt("dragFlag")).put("threadId", it.optString("threadId"))
                .put("captions", caps);
    }

    private void studied(JSONObject u, String itemId) throws JSONException {
        JSONObject c = itemCourse.get(itemId);
        if (c != null) lastItem.put(u.getLong("userId") + "/" + c.getString("sessionId"), itemId);
    }

    private JSONObject learnPos(MoocServer.Req r, JSONObject u) throws JSONException {
        List<String> ids = r.all("item"), last = r.all("last"), max = r.all("max");
        for (int i = 0; i < ids.size(); i++) {
            if (!items.containsKey(ids.get(i))) continue;
            JSONObject p = prog(u, ids.get(i));
            synchronized (p) {
                long l = i < last.size() ? lnum(last.get(i)) : 0, m = i < max.size() ? lnum(max.get(i)) : 0;
                p.put("lastPos", l).put("maxPos", Math.max(p.optLong("maxPos"), Math.max(l, m)));
            }
            studied(u, ids.get(i));
        }
        return ok(new JSONObject());
    }

    private JSONObject learnLog(MoocServer.Req r, JSONObject u) throws JSONException {
        JSONObject log = new JSONObject().put("userId", u.getLong("userId"));
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            if (!e.getKey().equals("sign")) log.put(e.getKey(), e.getValue().size() == 1 ? e.getValue().get(0) : new JSONArray(e.getValue()));
        }
        learnLogs.add(log);
        if (items.containsKey(r.p("ii"))) studied(u, r.p("ii"));
        return ok(new JSONObject());
    }

    // ---------------------------------------------------------------- tests

    private JSONObject getTest(MoocServer.Req r, JSONObject u) throws JSONException {
        JSONObject t = tests.get(r.p("itemid"));
        if (t == null) return err("630001", "测验不存在");
        JSONObject p = prog(u, t.getString("itemId"));
        boolean review = "1".equals(r.p("withkey"));
        JSONObject answers = review ? p.optJSONObject("answers") : null;
        String submitId = UUID.randomUUID().toString().replace("-", "");
        submits.put(submitId, new String[]{String.valueOf(u.getLong("userId")), t.getString("itemId")});
        JSONArray paper = new JSONArray();
        for (Object qo : vals(t.getJSONArray("quizzes"))) {
            JSONObject q = (JSONObject) qo;
            JSONObject out = new JSONObject().put("quizId", q.getString("quizId")).put("quizTypeId", q.getString("quizTypeId"))
                    .put("quizContent", q.optString("quizContent"));
            if ("5".equals(q.getString("quizTypeId"))) {
                out.put("options", q.optJSONArray("order") == null ? new JSONArray() : q.getJSONArray("order"));
            } else {
                Set<String> chosen = new HashSet<>();
                if (answers != null) for (String a : answers.optString(q.getString("quizId")).split(",")) chosen.add(a);
                JSONArray opts = new JSONArray();
                for (Object oo : vals(q.getJSONArray("options"))) {
                    JSONObject o = (JSONObject) oo;
                    opts.put(new JSONObject().put("optionId", o.getString("optionId")).put("optionContent", o.optString("optionContent"))
                            .put("isAnswer", String.valueOf(o.optBoolean("isAnswer")))
                            .put("chooseFlag", String.valueOf(chosen.contains(o.getString("optionId")))));
                }
                out.put("quizOptionses", opts);
            }
            paper.put(out);
        }
        return ok(new JSONObject().put("submitId", submitId).put("paperId", t.getString("paperId"))
                .put("testPaperId", t.getString("testPaperId")).put("readoverScore", p.optString("score", ""))
                .put("paper", paper));
    }

    private JSONObject submitTest(MoocServer.Req r, JSONObject u) throws JSONException {
        String[] s = submits.get(r.p("submitid"));
        if (s == null || !s[0].equals(String.valueOf(u.getLong("userId")))) return err("630002", "答卷无效，请重新进入测验");
        JSONObject t = tests.get(s[1]);
        if (!t.getString("paperId").equals(r.p("paperid"))) return err("630003", "试卷不匹配");
        JSONArray given;
        try {
            given = new JSONArray(r.p("answers").isEmpty() ? "[]" : r.p("answers"));
        } catch (Exception e) {
            return err("630004", "答案格式错误");
        }
        JSONObject answers = new JSONObject();
        for (int i = 0; i < given.length(); i++) {
            JSONObject a = given.optJSONObject(i);
            if (a != null) answers.put(a.optString("quizId"), a.optString("userAnswer"));
        }
        int score = 0;
        for (Object qo : vals(t.getJSONArray("quizzes"))) {
            JSONObject q = (JSONObject) qo;
            if (!q.has("options")) continue; // ordering quizzes come back without an answer: not marked
            Set<String> right = new HashSet<>(), mine = new HashSet<>();
            for (Object oo : vals(q.getJSONArray("options"))) {
                if (((JSONObject) oo).optBoolean("isAnswer")) right.add(((JSONObject) oo).getString("optionId"));
            }
            for (String a : answers.optString(q.getString("quizId")).split(",")) if (!a.trim().isEmpty()) mine.add(a.trim());
            if (right.equals(mine)) score += q.optInt("score");
        }
        JSONObject p = prog(u, t.getString("itemId"));
        p.put("score", String.valueOf(score)).put("answers", answers).put("maxPos", 1);
        studied(u, t.getString("itemId"));
        submits.remove(r.p("submitid"));
        return ok(new JSONObject().put("readoverScore", String.valueOf(score)));
    }

    // ---------------------------------------------------------------- messages

    private JSONObject messages(MoocServer.Req r, JSONObject u) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject m : list("messages")) if (m.getLong("userId") == u.getLong("userId") && !m.optBoolean("deleted")) mine.add(m);
        mine.sort(Comparator.comparing((JSONObject m) -> m.optString("sendTime")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject m : page(mine, num(r.p("index"), 1), num(r.p("size"), 10))) {
            JSONObject c = course("", String.valueOf(m.optLong("sessionId")));
            out.put(new JSONObject().put("messageId", m.getString("messageId")).put("title", m.optString("title"))
                    .put("content", m.optString("content")).put("imageUrl", "").put("videoUrl", "")
                    .put("courseName", c == null ? "" : c.optString("courseName")).put("sessionId", m.optLong("sessionId"))
                    .put("courseId", m.optLong("courseId"))
                    .put("coverUrl", c == null ? new JSONArray() : courseJson(c).getJSONArray("coverUrl"))
                    .put("sendTime", m.optString("sendTime")).put("readFlag", m.optInt("readFlag")));
        }
        return ok(new JSONObject().put("messages", out));
    }

    private JSONObject maintainMessages(MoocServer.Req r, JSONObject u) throws JSONException {
        Set<String> ids = new HashSet<>();
        for (String id : r.p("ids").split(",")) ids.add(id.trim());
        int flag = num(r.p("flag"), 1);
        for (JSONObject m : list("messages")) {
            if (m.getLong("userId") == u.getLong("userId") && ids.contains(m.getString("messageId"))) {
                if (flag == 3) m.put("deleted", true);
                else m.put("readFlag", 1);
            }
        }
        return ok(true);
    }

    // ---------------------------------------------------------------- check-in (top-level reply)

    JSONObject checkIn(MoocServer.Req r, String id) throws JSONException {
        JSONObject u = userOf(r);
        JSONObject o = new JSONObject().put("title", "").put("detail", "").put("result", "");
        if (u == null) return o.put("code", "000003").put("message", "请重新登录");
        for (JSONObject k : list("checkins")) {
            if (k.getString("id").equals(id)) {
                String at = checkIns.computeIfAbsent(u.getLong("userId") + "/" + id, x -> now());
                return o.put("code", "000000").put("message", "签到成功").put("title", k.optString("title"))
                        .put("detail", k.optString("detail")).put("result", u.optString("aliasName") + " 于 " + at + " 签到");
            }
        }
        return o.put("code", "640001").put("message", "签到不存在");
    }

    // ---------------------------------------------------------------- forum

    private JSONObject plates(MoocServer.Req r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : list("plates")) {
            if (p.getString("sessionId").equals(openSession(r))) {
                out.put(new JSONObject().put("id", p.getInt("id")).put("name", p.optString("name")).put("closeFlag", p.optInt("closeFlag"))
                        .put("displayOrder", p.optInt("displayOrder", out.length() + 1)));
            }
        }
        return ok(out);
    }

    /** The forum's courseOpenId is the course session id (a course id is accepted too). */
    private String openSession(MoocServer.Req r) throws JSONException {
        String id = r.p("courseOpenId");
        JSONObject c = course(id, id);
        if (c == null) c = course(id, "");
        return c == null ? id : c.getString("sessionId");
    }

    private JSONObject plate(long forumId) throws JSONException {
        for (JSONObject p : list("plates")) if (p.getLong("id") == forumId) return p;
        return null;
    }

    private JSONObject thread(long id) throws JSONException {
        for (JSONObject t : list("threads")) if (t.getLong("threadId") == id && !t.optBoolean("deleted")) return t;
        return null;
    }

    private JSONObject post(long id) throws JSONException {
        for (JSONObject p : list("posts")) if (p.getLong("postId") == id && !p.optBoolean("deleted")) return p;
        return null;
    }

    private List<JSONObject> postsOf(long threadId, long parentId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : list("posts")) {
            if (p.getLong("threadId") == threadId && p.getLong("parentId") == parentId && !p.optBoolean("first") && !p.optBoolean("deleted")) {
                out.add(p);
            }
        }
        return out;
    }

    private JSONObject firstPost(long threadId) throws JSONException {
        for (JSONObject p : list("posts")) if (p.getLong("threadId") == threadId && p.optBoolean("first")) return p;
        return null;
    }

    private int praise(long postId) throws JSONException {
        int n = 0;
        for (Map.Entry<String, Integer> e : votes.entrySet()) if (e.getKey().endsWith("/" + postId) && e.getValue() > 0) n++;
        return n;
    }

    private int down(long postId) throws JSONException {
        int n = 0;
        for (Map.Entry<String, Integer> e : votes.entrySet()) if (e.getKey().endsWith("/" + postId) && e.getValue() < 0) n--;
        return n;
    }

    private JSONArray images(JSONObject p) throws JSONException {
        JSONArray out = new JSONArray();
        for (Object o : vals(p.optJSONArray("images"))) out.put(o);
        return out;
    }

    private JSONObject replyJson(JSONObject p, JSONObject me) throws JSONException {
        JSONObject author = user(p.getLong("createUserId"));
        long id = p.getLong("postId");
        JSONObject t = thread(p.getLong("threadId"));
        return new JSONObject().put("threadId", p.getLong("threadId")).put("postId", id).put("content", p.optString("content"))
                .put("createTime", p.optString("createTime")).put("createUserId", p.getLong("createUserId"))
                .put("teacherFlag", author == null ? 0 : author.optInt("teacher"))
                .put("avatarUrl", url + "/files/img/avatar" + p.getLong("createUserId") + ".png")
                .put("replyNum", postsOf(p.getLong("threadId"), id).size()).put("topNum", praise(id))
                .put("forumId", t == null ? 0 : t.getLong("forumId"))
                .put("nickName", author == null ? "" : author.optString("aliasName")).put("mobileImages", images(p))
                .put("curPraiseNum", votes.getOrDefault(me.getLong("userId") + "/" + id, 0)).put("downNum", down(id));
    }

    private JSONObject threadJson(JSONObject t, JSONObject me) throws JSONException {
        long tid = t.getLong("threadId");
        JSONObject author = user(t.getLong("createUserId"));
        JSONObject first = firstPost(tid);
        long firstId = first == null ? 0 : first.getLong("postId");
        List<JSONObject> replies = postsOf(tid, 0);
        JSONObject lastP = replies.isEmpty() ? null : replies.get(replies.size() - 1);
        JSONObject lastU = lastP == null ? null : user(lastP.getLong("createUserId"));
        int total = 0;
        for (JSONObject p : list("posts")) if (p.getLong("threadId") == tid && !p.optBoolean("first") && !p.optBoolean("deleted")) total++;
        JSONArray points = new JSONArray();
        for (Object o : vals(t.optJSONArray("points"))) {
            JSONObject pt = (JSONObject) o;
            long pid = pt.getLong("forumDebatePointId");
            int n = 0;
            for (Map.Entry<String, Long> e : pointVotes.entrySet()) if (e.getKey().endsWith("/" + tid) && e.getValue() == pid) n++;
            points.put(new JSONObject().put("forumDebatePointId", pid).put("threadId", tid)
                    .put("debatePointContent", pt.optString("debatePointContent")).put("supportCounts", String.valueOf(n))
                    .put("debatePointOrder", pt.optInt("debatePointOrder")));
        }
        JSONArray myVotes = new JSONArray();
        Long mine = pointVotes.get(me.getLong("userId") + "/" + tid);
        if (mine != null) {
            myVotes.put(new JSONObject().put("forumDebatePostId", mine * 1000 + me.getLong("userId")).put("forumDebatePointId", mine)
                    .put("threadId", tid).put("forumPostId", firstId).put("userId", me.getLong("userId")));
        }
        return new JSONObject().put("threadId", tid).put("forumId", t.getLong("forumId")).put("createUserId", t.getLong("createUserId"))
                .put("createUserName", author == null ? "" : author.optString("aliasName")).put("subject", t.optString("subject"))
                .put("content", first == null ? t.optString("content") : first.optString("content"))
                .put("createTime", t.optString("createTime"))
                .put("lostPostUserName", lastU == null ? "" : lastU.optString("aliasName"))
                .put("lostPostUserId", lastP == null ? 0 : lastP.getLong("createUserId"))
                .put("lastPostTime", lastP == null ? t.optString("createTime") : lastP.optString("createTime"))
                .put("lostPostContent", lastP == null ? "" : lastP.optString("content"))
                .put("praiseNum", praise(firstId)).put("teacherFlag", author == null ? 0 : author.optInt("teacher"))
                .put("threadType", t.optInt("threadType", 10)).put("selectPointId", mine == null ? 0 : mine)
                .put("firstPostId", firstId).put("avatarUrl", url + "/files/img/avatar" + t.getLong("createUserId") + ".png")
                .put("topFlag", t.optInt("topFlag")).put("closeFlag", t.optInt("closeFlag"))
                .put("curPraiseNum", votes.getOrDefault(me.getLong("userId") + "/" + firstId, 0)).put("downNum", down(firstId))
                .put("mobileImages", first == null ? new JSONArray() : images(first))
                .put("pageMaker", new JSONObject().put("rowCount", replies.size())).put("threadPoints", points)
                .put("myVotePostPoints", myVotes).put("threadPosts", new JSONArray())
                .put("totalPosts", total).put("totalViews", t.optInt("views"));
    }

    private boolean participated(long tid, long userId) throws JSONException {
        for (JSONObject p : list("posts")) if (p.getLong("threadId") == tid && p.getLong("createUserId") == userId && !p.optBoolean("deleted")) return true;
        return false;
    }

    private JSONObject threads(MoocServer.Req r, JSONObject u) throws JSONException {
        String session = openSession(r);
        long forumId = lnum(r.p("forumId"));
        Set<String> discussions = new HashSet<>();
        for (JSONObject it : items.values()) if (!it.optString("threadId").isEmpty()) discussions.add(it.getString("threadId"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : list("threads")) {
            JSONObject p = plate(t.getLong("forumId"));
            if (t.optBoolean("deleted") || p == null || !p.getString("sessionId").equals(session)) continue;
            if (forumId != 0 && t.getLong("forumId") != forumId) continue;
            if ("1".equals(r.p("discussionFlag")) && !discussions.contains(String.valueOf(t.getLong("threadId")))) continue;
            if ("1".equals(r.p("participatedFlag")) && !participated(t.getLong("threadId"), u.getLong("userId"))) continue;
            found.add(threadJson(t, u));
        }
        if ("1".equals(r.p("hotFlag"))) {
            found.sort(Comparator.comparingInt((JSONObject t) -> t.optInt("totalPosts") + t.optInt("praiseNum")).reversed());
        } else {
            found.sort(Comparator.comparingInt((JSONObject t) -> t.optInt("topFlag")).reversed()
                    .thenComparing(Comparator.comparing((JSONObject t) -> t.optString("lastPostTime")).reversed()));
        }
        return ok(new JSONObject().put("pageMaker", new JSONObject().put("rowCount", found.size()))
                .put("threads", new JSONArray(page(found, num(r.p("index"), 1), 10))));
    }

    private JSONObject threadDetail(MoocServer.Req r, JSONObject u) throws JSONException {
        JSONObject t = thread(lnum(r.p("threadId")));
        if (t == null) return err("650001", "帖子不存在或已删除");
        t.put("views", t.optInt("views") + 1);
        JSONObject out = threadJson(t, u);
        int filter = num(r.p("replyFilter"), 0), sort = num(r.p("sortFilter"), 1);
        long only = lnum(r.p("userId"));
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject p : postsOf(t.getLong("threadId"), 0)) {
            JSONObject a = user(p.getLong("createUserId"));
            if (filter == 1 && only != 0 && p.getLong("createUserId") != only) continue;
            if (filter == 2 && (a == null || a.optInt("teacher") != 1)) continue;
            if (filter == 3 && p.getLong("createUserId") != u.getLong("userId")) continue;
            posts.add(replyJson(p, u));
        }
        Comparator<JSONObject> byTime = Comparator.comparing((JSONObject p) -> p.optString("createTime"));
        if (sort == 2) posts.sort(byTime);
        else if (sort == 3) posts.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("topNum")).reversed());
        else if (sort == 4) posts.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("replyNum")).reversed());
        else posts.sort(byTime.reversed());
        return ok(out.put("pageMaker", new JSONObject().put("rowCount", posts.size()))
                .put("threadPosts", new JSONArray(page(posts, num(r.p("index"), 1), 10))));
    }

    private JSONObject postReplies(MoocServer.Req r, JSONObject u) throws JSONException {
        JSONObject p = post(lnum(r.p("postId")));
        if (p == null) return err("650002", "回帖不存在或已删除");
        List<JSONObject> subs = new ArrayList<>();
        for (JSONObject s : postsOf(p.getLong("threadId"), p.getLong("postId"))) subs.add(replyJson(s, u));
        return ok(new JSONObject().put("pageMaker", new JSONObject().put("rowCount", subs.size()))
                .put("subPosts", new JSONArray(page(subs, num(r.p("index"), 1), 10))).put("post", replyJson(p, u)));
    }

    private JSONObject vote(MoocServer.Req r, JSONObject u) throws JSONException {
        long id = lnum(r.p("postId"));
        if (post(id) == null) return err("650002", "回帖不存在或已删除");
        int state = num(r.p("praise"), 0);
        String k = u.getLong("userId") + "/" + id;
        if (state == 0) votes.remove(k);
        else votes.put(k, state > 0 ? 1 : -1);
        return ok(true);
    }

    private List<String> uploaded(MoocServer.Req r) throws JSONException {
        List<String> out = new ArrayList<>();
        String vos = r.p("uploadVos").trim();
        if (vos.startsWith("[")) {
            JSONArray a = new JSONArray(vos);
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o == null) continue;
                String path = o.optString("fileRelativePath");
                out.add(path.startsWith("http") ? path : url + "/files/up/" + path.substring(path.lastIndexOf('/') + 1));
            }
        }
        return out;
    }

    private synchronized JSONObject saveThread(MoocServer.Req r, JSONObject u) throws JSONException {
        String title = r.p("threadTitle").trim(), content = r.p("threadContent").trim();
        if (title.isEmpty() || content.isEmpty()) return err("650003", "标题和内容不能为空");
        long tid = lnum(r.p("threadId"));
        JSONObject t;
        if (tid == 0) {
            JSONObject plate = plate(lnum(r.p("forumId")));
            if (plate == null || !plate.getString("sessionId").equals(openSession(r))) return err("650004", "板块不存在");
            if (plate.optInt("closeFlag") == 1) return err("650005", "板块已关闭");
            tid = newId();
            t = new JSONObject().put("threadId", tid).put("forumId", plate.getLong("id")).put("createUserId", u.getLong("userId"))
                    .put("createTime", now()).put("threadType", 10).put("topFlag", 0).put("closeFlag", 0).put("views", 0);
            data.getJSONArray("threads").put(t);
            data.getJSONArray("posts").put(new JSONObject().put("postId", newId()).put("threadId", tid).put("parentId", 0)
                    .put("first", true).put("createUserId", u.getLong("userId")).put("createTime", now()));
        } else {
            t = thread(tid);
            if (t == null) return err("650001", "帖子不存在或已删除");
            if (t.getLong("createUserId") != u.getLong("userId")) return err("650006", "只能编辑自己的帖子");
            if (plate(lnum(r.p("forumId"))) != null) t.put("forumId", lnum(r.p("forumId")));
        }
        t.put("subject", title).put("content", content);
        firstPost(tid).put("content", content).put("images", new JSONArray(uploaded(r)));
        return ok(threadJson(t, u));
    }

    private synchronized JSONObject savePost(MoocServer.Req r, JSONObject u) throws JSONException {
        JSONObject t = thread(lnum(r.p("threadId")));
        if (t == null) return err("650001", "帖子不存在或已删除");
        if (t.optInt("closeFlag") == 1) return err("650007", "回复已关闭");
        String content = r.p("postContent").trim();
        long point = lnum(r.p("pointId"));
        if (content.isEmpty() && point == 0) return err("650003", "内容不能为空");
        if (point != 0) pointVotes.put(u.getLong("userId") + "/" + t.getLong("threadId"), point);
        JSONObject p = new JSONObject().put("postId", newId()).put("threadId", t.getLong("threadId")).put("parentId", 0)
                .put("createUserId", u.getLong("userId")).put("content", content).put("createTime", now())
                .put("images", new JSONArray(uploaded(r)));
        data.getJSONArray("posts").put(p);
        return ok(replyJson(p, u));
    }

    private synchronized JSONObject saveReply(MoocServer.Req r, JSONObject u) throws JSONException {
        JSONObject parent = post(lnum(r.p("postId")));
        if (parent == null) return err("650002", "回帖不存在或已删除");
        String content = (r.p("content").isEmpty() ? r.p("postContent") : r.p("content")).trim();
        if (content.isEmpty()) return err("650003", "内容不能为空");
        JSONObject p = new JSONObject().put("postId", newId()).put("threadId", parent.getLong("threadId"))
                .put("parentId", parent.getLong("postId")).put("createUserId", u.getLong("userId")).put("content", content)
                .put("createTime", now());
        data.getJSONArray("posts").put(p);
        return ok(replyJson(p, u));
    }

    private JSONObject deletePost(MoocServer.Req r, JSONObject u) throws JSONException {
        JSONObject p = post(lnum(r.p("postId")));
        if (p == null) return ok(true); // already gone: a retry
        if (p.getLong("createUserId") != u.getLong("userId") && u.optInt("teacher") != 1) return err("650008", "只能删除自己的回帖");
        p.put("deleted", true);
        for (JSONObject s : list("posts")) if (s.getLong("parentId") == p.getLong("postId")) s.put("deleted", true);
        return ok(true);
    }

    private JSONObject deleteThread(MoocServer.Req r, JSONObject u) throws JSONException {
        JSONObject t = thread(lnum(r.p("threadId")));
        if (t == null) return ok(true);
        if (t.getLong("createUserId") != u.getLong("userId") && u.optInt("teacher") != 1) return err("650009", "只能删除自己的帖子");
        t.put("deleted", true);
        return ok(true);
    }

    private JSONObject report(MoocServer.Req r, JSONObject u) throws JSONException {
        if (thread(lnum(r.p("threadId"))) == null && post(lnum(r.p("postId"))) == null) return err("650001", "帖子不存在或已删除");
        reports.add(new JSONObject().put("userId", u.getLong("userId")).put("threadId", r.p("threadId")).put("postId", r.p("postId"))
                .put("type", r.p("type")).put("replyType", r.p("replyType")).put("desc", r.p("desc")).put("time", now()));
        return ok(true);
    }

    private JSONObject upload(MoocServer.Req r) throws JSONException {
        if (r.file == null || r.file.length == 0) return err("650010", "没有收到文件");
        String name = server.keepUpload(r.file, r.fileName);
        return ok(new JSONObject().put("uploadVo", new JSONObject().put("fileRelativePath", "up/" + name)
                .put("fileTempPath", "up/" + name).put("fileTempUrl", url + "/files/up/" + name)));
    }
}
