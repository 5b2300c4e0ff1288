// Stand-in for the network library com.bbk.toolloader.net (not served); called members only.
package com.bbk.toolloader.net;

public interface RequestCallback {

	void onSuccess(String response);

	void onFailure(String error);
}
