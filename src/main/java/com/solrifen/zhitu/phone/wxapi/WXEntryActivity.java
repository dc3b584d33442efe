package com.solrifen.zhitu.phone.wxapi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

public class WXEntryActivity extends WechatHandlerActivity {

	// Brings the app's launch activity to the front.
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		PackageManager packageManager = getPackageManager();
		Intent it = packageManager.getLaunchIntentForPackage(getPackageName());
		startActivity(it);
	}

	/**
	 * Shows the text of a text share as a short toast; a null message or any other content type
	 * is ignored.
	 */
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null && msg.mediaObject != null && msg.mediaObject instanceof WXTextObject) {
			Toast.makeText(this, ((WXTextObject) msg.mediaObject).text, Toast.LENGTH_SHORT).show();
        }
	}
}
