/*
 * Builds each request as an ordered form of cmd, client, the call's own fields and a trailing
 * sign, posts it through GatewayRequest, and parses the returned result string via JsonParser.
 * Most calls read a list or object under a named key of the result. The forum thread and post
 * calls parse the whole result. The boolean calls report only whether any result came back. Parse
 * errors are swallowed and logged only while DebugLog.DEBUG is set, so callers just see null.
 */
package unnamed;

import com.solrifen.zhitu.phone.news.bean.Course;
import com.solrifen.zhitu.phone.news.bean.CoursePlate;
import com.solrifen.zhitu.phone.news.bean.CourseSubject;
import com.solrifen.zhitu.phone.news.bean.DiscussionPostsResult;
import com.solrifen.zhitu.phone.news.bean.LoginUserInfo;
import com.solrifen.zhitu.phone.news.bean.Message;
import com.solrifen.zhitu.phone.news.bean.Posts;
import com.solrifen.zhitu.phone.news.bean.PostsCommentResult;
import com.solrifen.zhitu.phone.news.bean.PostsReply;
import com.solrifen.zhitu.phone.news.bean.School;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gateway API on ApiRequest/HttpClient. Every call is a form POST of cmd, client, the
 * call's fields and sign; the methods block, so they run on worker threads, and null or false
 * means the call failed.
 */
public class MoocApi {
    private static final String CLIENT = "chinamoocs";
    private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    /**
     * One gateway call; its Data is the reply's "result" as a string, null when the call failed.
     */
    private static class GatewayRequest extends ApiRequest<String> {
        GatewayRequest(String url, Map<String, String> form) {
            init(url, null, form, false, false, null);
        }

        String send() {
            return execute();
        }
    }

    /**
     * Adds "sign" to params in place: the digest of the values in their order plus the secret.
     */
    public static void signParams(LinkedHashMap<String, String> params) {
        // The values are signed in the map's insertion order: cmd and client first, then the
        // caller's fields as given. The secret is appended to this copied list only, so it never
        // goes into the form.
        List<String> values = new ArrayList<String>(params.values());
        values.add(SIGN_SECRET);
        String sign = "";
        try {
            // If signing throws, sign stays empty and the request still goes out with an empty
            // sign value.
            sign = SignUtils.sign(values);
        } catch (Exception e) {
        }
        // sign is put after the digest, so it is not part of what it signs. If params already held
        // a sign, that value was signed and is now replaced in place.
        params.put("sign", sign.toLowerCase());
    }

    private String call(String url, String cmd, String... fields) {
        LinkedHashMap<String, String> form = new LinkedHashMap<String, String>();
        form.put("cmd", cmd);
        form.put("client", CLIENT);
        // Fields come in name/value pairs, and an odd trailing name is dropped; for example
        // ("user", "a", "password") adds only user=a. A repeated name keeps its first position but
        // takes the later value, and that includes cmd or client.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        signParams(form);
        return new GatewayRequest(url, form).send();
    }

    private <T> T parseObject(String result, String key, Class<T> clazz) {
        try {
            // optString gives an empty string for a missing key, which Gson parses to null. An
            // array or object value comes back as its JSON text and parses normally.
            return JsonParser.parseObject(new JSONObject(result).optString(key), clazz);
        } catch (Exception e) {
            if (DebugLog.DEBUG) DebugLog.e(e.getMessage(), e);
            return null;
        }
    }

    private <T> List<T> parseList(String result, String key, Class<T> clazz) {
        try {
            return JsonParser.parseList(new JSONObject(result).optString(key), clazz);
        } catch (Exception e) {
            if (DebugLog.DEBUG) DebugLog.e(e.getMessage(), e);
            return null;
        }
    }

    /**
     * sys.org, type 40: the unified-auth schools.
     */
    public List<School> getSchools() {
        // Asks for the first page of up to 200 schools with an empty authuser; the list is read
        // from "orgs".
        String result = call(ApiUrls.baseUrl, "sys.org", "index", "1", "authuser", "", "size", "200", "type", "40");
        return result == null ? null : parseList(result, "orgs", School.class);
    }

    /**
     * sys.login with the account and the already encoded password.
     */
    public LoginUserInfo login(String account, String password) {
        String result = call(ApiUrls.baseUrl, "sys.login", "user", account, "password", password);
        return result == null ? null : parseObject(result, "user", LoginUserInfo.class);
    }

    /**
     * auth.login at the school's apiUrl, then sys.auth at the gateway with the data, from and key
     * it returned.
     */
    public LoginUserInfo loginBySchool(String apiUrl, String number, String password) {
        // The school's server gets the same signed form with this app's client value, sent to its
        // own apiUrl.
        String auth = call(apiUrl, "auth.login", "user", number, "password", password);
        if (auth == null) {
            return null;
        }
        String result;
        try {
            JSONObject token = new JSONObject(auth);
            // Any of from, data or key that is missing is sent as an empty string. A reply that is
            // not a JSON object ends the login with null.
            result = call(ApiUrls.baseUrl, "sys.auth", "from", token.optString("from"),
                    "data", token.optString("data"), "key", token.optString("key"));
        } catch (Exception e) {
            return null;
        }
        return result == null ? null : parseObject(result, "user", LoginUserInfo.class);
    }

    /**
     * msg.list, pages from 1.
     */
    public List<Message> getMessages(int page, int size) {
        String result = call(ApiUrls.baseUrl, "msg.list", "index", String.valueOf(page), "size", String.valueOf(size));
        return result == null ? null : parseList(result, "messages", Message.class);
    }

    /**
     * msg.maintain: ids joined with ",", flag 1/2 mark read.
     */
    public boolean maintainMessage(String ids, int flag) {
        return call(ApiUrls.baseUrl, "msg.maintain", "ids", ids, "flag", String.valueOf(flag)) != null;
    }

    /**
     * course.subject, level 1.
     */
    public List<CourseSubject> getCourseSubjects() {
        String result = call(ApiUrls.baseUrl, "course.subject", "level", "1");
        return result == null ? null : parseList(result, "subjects", CourseSubject.class);
    }
    /**
     * Parses the whole result, not a value under a key. A null result returns null without
     * logging.
     */
    private <T> T parseResult(String result, Class<T> clazz) {
        try {
            return result == null ? null : JsonParser.parseObject(result, clazz);
        } catch (Exception e) {
            if (DebugLog.DEBUG) DebugLog.e(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Works like call but takes a prepared map. Its entries follow cmd and client in the map's own
     * order, so the caller's insertion order decides the sign. A cmd or client key in params
     * overwrites those values in place.
     */
    private String send(String cmd, LinkedHashMap<String, String> params) {
        LinkedHashMap<String, String> form = new LinkedHashMap<String, String>();
        form.put("cmd", cmd);
        form.put("client", CLIENT);
        form.putAll(params);
        signParams(form);
        return new GatewayRequest(ApiUrls.baseUrl, form).send();
    }

    /**
     * course.list, 10 a page; an empty subject or keyword does not filter.
     */
    public List<Course> getCourses(int page, String subject, String keyword) {
        // Page size is fixed at 10 here. The subject and keyword go into the form and the sign in
        // that order.
        String result = call(ApiUrls.baseUrl, "course.list", "index", String.valueOf(page), "size", "10",
                "subject", subject, "keyword", keyword);
        return result == null ? null : parseList(result, "courses", Course.class);
    }

    /**
     * forum.list: the course's plates.
     */
    public List<CoursePlate> getForums(String courseOpenId) {
        String result = call(ApiUrls.baseUrl, "forum.list", "courseOpenId", courseOpenId);
        try {
            // The result of forum.list is itself the array, so it is parsed whole rather than
            // under a key.
            return result == null ? null : JsonParser.parseList(result, CoursePlate.class);
        } catch (Exception e) {
            if (DebugLog.DEBUG) DebugLog.e(e.getMessage(), e);
            return null;
        }
    }

    /**
     * forum.thread.list: a page of 10 threads of a plate (0 = all), each flag 1 filters.
     */
    public DiscussionPostsResult getThreads(String courseOpenId, int forumId, int page, int discussionFlag, int hotFlag, int participatedFlag) {
        // The flags go as decimal strings in this order, which is also the signing order; for
        // example forumId 0 and page 2 send "0" and "2".
        return parseResult(call(ApiUrls.baseUrl, "forum.thread.list", "courseOpenId", courseOpenId,
                "forumId", String.valueOf(forumId), "index", String.valueOf(page),
                "discussionFlag", String.valueOf(discussionFlag), "hotFlag", String.valueOf(hotFlag),
                "participatedFlag", String.valueOf(participatedFlag)), DiscussionPostsResult.class);
    }

    /**
     * forum.thread.detail: the thread with a page of 10 replies.
     */
    public Posts getThreadDetails(int page, long threadId, String courseOpenId, int replyFilter, int sortFilter, long userId) {
        return parseResult(call(ApiUrls.baseUrl, "forum.thread.detail", "threadId", String.valueOf(threadId),
                "courseOpenId", courseOpenId, "index", String.valueOf(page), "replyFilter", String.valueOf(replyFilter),
                "sortFilter", String.valueOf(sortFilter), "userId", String.valueOf(userId)), Posts.class);
    }

    /**
     * forum.post.replies: a page of 10 comments under a reply.
     */
    public PostsCommentResult getPostReplies(long forumId, long postId, String courseOpenId, int page) {
        return parseResult(call(ApiUrls.baseUrl, "forum.post.replies", "forumId", String.valueOf(forumId),
                "postId", String.valueOf(postId), "courseOpenId", courseOpenId, "index", String.valueOf(page)),
                PostsCommentResult.class);
    }

    /**
     * forum.post.vote: praise 1 like, -1 dislike, 0 none.
     */
    public boolean votePost(long forumId, long postId, int praise) {
        return call(ApiUrls.baseUrl, "forum.post.vote", "forumId", String.valueOf(forumId),
                "postId", String.valueOf(postId), "praise", String.valueOf(praise)) != null;
    }

    public boolean deleteThread(long threadId, long forumId) {
        return call(ApiUrls.baseUrl, "forum.thread.delete", "threadId", String.valueOf(threadId),
                "forumId", String.valueOf(forumId)) != null;
    }

    public boolean deletePost(long postId, long forumId) {
        return call(ApiUrls.baseUrl, "forum.post.delete", "postId", String.valueOf(postId),
                "forumId", String.valueOf(forumId)) != null;
    }

    /**
     * forum.reply.save: a comment under a reply.
     */
    public boolean saveReply(long threadId, long postId, String content) {
        return call(ApiUrls.baseUrl, "forum.reply.save", "threadId", String.valueOf(threadId),
                "postId", String.valueOf(postId), "content", content) != null;
    }

    /**
     * forum.thread.save with PostsState's fields (threadId "0" = new).
     */
    public Posts saveThread(LinkedHashMap<String, String> params) {
        // A null reply and an unparsable reply both give null here.
        return parseResult(send("forum.thread.save", params), Posts.class);
    }

    /**
     * forum.post.save with PostsState's fields.
     */
    public PostsReply savePost(LinkedHashMap<String, String> params) {
        return parseResult(send("forum.post.save", params), PostsReply.class);
    }

    /**
     * forum.report: type 10/20/30/40, replyType 1 thread, 2 reply.
     */
    public boolean reportPost(long threadId, long postId, int type, int replyType, String desc) {
        return call(ApiUrls.baseUrl, "forum.report", "threadId", String.valueOf(threadId),
                "postId", String.valueOf(postId), "type", String.valueOf(type),
                "replyType", String.valueOf(replyType), "desc", desc) != null;
    }
}
