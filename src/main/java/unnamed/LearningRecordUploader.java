/*
 * Posts a batch with the stored cookie and saves the cookie from the reply. Only the success code
 * clears the matching update flags, and that happens on the shared thread pool. On any other reply
 * or a failure, nothing is reset, so the records stay flagged for a later upload.
 */
package unnamed;

import android.preference.PreferenceManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.zhitu.phone.application.ZhituApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the locally kept learning records to the gateway off the UI thread. Type "1" is the play
 * positions (learn.pos), type "2" the learning log (learn.log); once the server accepts a batch,
 * the user's records of that type are marked as sent.
 */
public class LearningRecordUploader {

    public static void execute(Runnable runnable) {
        ThreadPool.getExecutor().execute(runnable);
    }

    public static void upload(final ZhituApplication app, String url, SignedParams params, final String type) {
        // The header is set on params before send, so the request carries the current session.
        params.setHeader("Cookie", CookieHelper.getCookie());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CookieHelper.saveCookie(responseInfo);
                // Starting empty means a reply that is not JSON fails the code check below, and
                // nothing is reset.
                String code = "";
                try {
                    code = new JSONObject(responseInfo.result).optString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!"000000".equals(code)) {
                    return;
                }
                // The database reset is moved off the request callback's thread onto the pool.
                execute(new Runnable() {
                    public void run() {
                        // The flags are reset for the user stored in preferences when the reset
                        // runs, not for the user at send time.
                        long userId = UserPrefs.getUserId(PreferenceManager.getDefaultSharedPreferences(app));
                        CourseDbManager courseDb = new CourseDbManager(app);
                        // Any type other than "1" resets the log flags.
                        if ("1".equals(type)) {
                            courseDb.resetLectureUpdateFlags(userId);
                        } else {
                            courseDb.resetLogUpdateFlags(userId);
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
}
