/*
 * Keeps one WeChat API handle in a static field, which getInstance creates and registers and which
 * shareFile then uses to send a file message to the chosen scene. getInstance must run before
 * shareFile.
 */
package org.norletra.recording;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Sends a saved voice to WeChat as a file message.
 */
public class WeChatShare {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private static IWXAPI api;

    /**
     * Registers the app with WeChat and returns the API, whose handleIntent passes WeChat's answer
     * on to a handler.
     */
    public static IWXAPI getInstance(Context context) {
        // Each call makes a new API object and replaces the stored one.
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        return api;
    }

    /**
     * Scene 1 is the WeChat timeline.
     */
    public static void shareFile(int scene, String path) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = new WXMediaMessage(new WXFileObject(path));
        req.scene = scene;
        // Uses whichever API getInstance stored last; before any call the field is null.
        api.sendReq(req);
    }
}
