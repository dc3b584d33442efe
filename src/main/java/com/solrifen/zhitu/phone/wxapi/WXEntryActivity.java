package com.solrifen.zhitu.phone.wxapi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import unnamed.ShareTextContent;
import unnamed.ShareResponse;

public class WXEntryActivity extends WechatHandlerActivity {

	// Brings the app's launch activity to the front.
	@Override
	public void onGetMessageFromWXReq(ShareResponse resp) {
		PackageManager packageManager = getPackageManager();
		Intent it = packageManager.getLaunchIntentForPackage(getPackageName());
		startActivity(it);
	}

	/**
	 * Shows the text of a text share as a short toast; a null response or any other content type
	 * is ignored.
	 */
	@Override
	public void onShowMessageFromWXReq(ShareResponse resp) {
		if (resp != null && resp.shareContent != null && resp.shareContent instanceof ShareTextContent) {
			Toast.makeText(this, ((ShareTextContent) resp.shareContent).text, Toast.LENGTH_SHORT).show();
        }
	}
}
