// Stand-in for ShareSDK's WechatHandlerActivity (WeChat callback activity, not served by any registry here): own code written from this app's callers.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The activity WeChat opens to hand a reply back to the app. There is no WeChat SDK here, so
 * nothing can be decoded from the intent: it is logged and the activity closes.
 * The message callbacks b(ShareResponse) / c(ShareResponse) that WXEntryActivity overrides are
 * not declared here, because unnamed.ShareResponse does not exist yet.
 */
public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        Log.d("WechatHandlerActivity", "WeChat callback (stand-in, not decoded): " + intent);
        finish();
    }
}
