// Stand-in for the WeChat SDK (not served): the app's entry point to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** The action of the intent with which WeChat answers a request. */
	String ACTION_RESP = "com.tencent.mm.sdk.openapi.RESP";

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	/** Hands WeChat's answer in the intent to the handler's onResp. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
