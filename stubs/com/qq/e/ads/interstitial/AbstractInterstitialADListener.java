// Stand-in for the Tencent ad SDK's interstitial listener (the SDK is not served); called members only.
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {

	public abstract void onADReceive();

	public abstract void onNoAD(int errorCode);
}
