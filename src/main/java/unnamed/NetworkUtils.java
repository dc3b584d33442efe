package unnamed;

import android.content.Context;

import com.solrifen.zhitu.phone.application.ZhituApplication;

/**
 * Network checks: ZhituApplication's isNetworkConnected and isWifiConnected, for callers that hold
 * only a Context.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return app(context).isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return app(context).isWifiConnected(context);
    }

    private static ZhituApplication app(Context context) {
        // The cast holds only while the application class is ZhituApplication; any other
        // application class throws ClassCastException here.
        return (ZhituApplication) context.getApplicationContext();
    }
}
