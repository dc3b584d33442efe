package unnamed;

import com.solrifen.zhitu.phone.news.bean.CourseSubject;
import com.solrifen.zhitu.phone.news.bean.LoginUserInfo;
import com.solrifen.zhitu.phone.news.bean.Message;
import com.solrifen.zhitu.phone.news.bean.School;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gateway API on ApiRequest/HttpClient2. Every call is a form POST of cmd, client, the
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
        List<String> values = new ArrayList<String>(params.values());
        values.add(SIGN_SECRET);
        String sign = "";
        try {
            sign = SignUtils.sign(values);
        } catch (Exception e) {
        }
        params.put("sign", sign.toLowerCase());
    }

    private String call(String url, String cmd, String... fields) {
        LinkedHashMap<String, String> form = new LinkedHashMap<String, String>();
        form.put("cmd", cmd);
        form.put("client", CLIENT);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        signParams(form);
        return new GatewayRequest(url, form).send();
    }

    private <T> T parseObject(String result, String key, Class<T> clazz) {
        try {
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
        String auth = call(apiUrl, "auth.login", "user", number, "password", password);
        if (auth == null) {
            return null;
        }
        String result;
        try {
            JSONObject token = new JSONObject(auth);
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
}
