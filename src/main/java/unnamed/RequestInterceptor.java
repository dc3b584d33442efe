package unnamed;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gives every OkHttp call the same session as the xUtils calls: the stored cookie goes out as
 * the Cookie header, and the reply's Set-Cookie headers are stored through CookieHelper.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any Cookie header the caller set, so only the stored cookie goes out.
        Request request = chain.request().newBuilder()
                .header("Cookie", CookieHelper.getCookie())
                .build();
        Response response = chain.proceed(request);
        List<String> setCookies = response.headers("Set-Cookie");
        // A reply with no Set-Cookie headers passes an empty array to saveCookies.
        Header[] headers = new Header[setCookies.size()];
        for (int i = 0; i < headers.length; i++) {
            headers[i] = new BasicHeader("Set-Cookie", setCookies.get(i));
        }
        CookieHelper.saveCookies(headers);
        return response;
    }
}
