// Stand-in for the WeChat SDK (not served): a file to send.
package com.tencent.mm.sdk.modelmsg;

public class WXFileObject {

	public String filePath;

	public WXFileObject(String filePath) {
		this.filePath = filePath;
	}
}
