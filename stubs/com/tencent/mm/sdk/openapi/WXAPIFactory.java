// Stand-in for the WeChat SDK and the WeChat app (neither can be had here). As WeChat, the API it
// makes accepts a request to send a file that exists and answers it with ERR_OK, any other with
// ERR_SENT_FAILED, through an ACTION_RESP broadcast to the app that handleIntent turns into onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.io.File;

public class WXAPIFactory {

	/**
	 * appId and checkSignature are ignored; the real WeChat SDK answers by starting the app's
	 * wxapi.WXEntryActivity, not by a broadcast.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				String path = send.message.mediaObject.filePath;
				Log.i("WeChat", "file " + path + " to scene " + send.scene);
				int errCode = new File(path).isFile() ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_SENT_FAILED;
				context.sendBroadcast(new Intent(ACTION_RESP).setPackage(context.getPackageName())
						.putExtra("errCode", errCode));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_SENT_FAILED);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
