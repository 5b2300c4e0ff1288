// Stand-in for the WeChat SDK (not served): a message carrying a media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/**
	 * Typed WXFileObject here, while the WeChat SDK types it IMediaObject so that other media fit.
	 */
	public WXFileObject mediaObject;

	public WXMediaMessage(WXFileObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
