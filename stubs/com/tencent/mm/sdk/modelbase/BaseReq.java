// Stand-in for the WeChat SDK (not served): the base of a request to WeChat.
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here; the WeChat SDK's BaseReq carries transaction and openId fields.
 */
public abstract class BaseReq {
}
