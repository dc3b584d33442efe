// Stand-in for ShareSDK's WechatHandlerActivity (WeChat callback activity, not served by any registry here): own code written from this app's callers.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

/**
 * The activity WeChat opens to hand a reply back to the app. ShareSDK is not served here, so
 * nothing is decoded from the intent: it is logged and the activity closes.
 * A text in the intent (Intent.EXTRA_TEXT) stands for a message WeChat shows in the app: it is
 * handed to onShowMessageFromWXReq; without one, WeChat asks the app for a message: onGetMessageFromWXReq.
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
        WXMediaMessage msg = new WXMediaMessage();
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (text != null) {
            msg.mediaObject = new WXTextObject(text);
            onShowMessageFromWXReq(msg);
        } else {
            onGetMessageFromWXReq(msg);
        }
        finish();
    }

    /** WeChat asks the app for a message to show. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat shows a message from the app. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
