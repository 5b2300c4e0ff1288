// Stand-in for the Tencent ad SDK's interstitial ad (an ad service is not rebuilt): loadAD()
// reports onADReceive(), showAsPopupWindow() shows a plain placeholder popup and
// closePopupWindow() closes it.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.TextView;

public class InterstitialAD {

	private final Activity activity;
	private AbstractInterstitialADListener listener;
	private PopupWindow popup;

	/**
	 * appId and posId are ignored here, while the Tencent SDK uses them to pick the ad slot it
	 * requests.
	 */
	public InterstitialAD(Activity activity, String appId, String posId) {
		this.activity = activity;
	}

	public void setADListener(AbstractInterstitialADListener listener) {
		this.listener = listener;
	}

	/**
	 * Calls onADReceive before returning and never onNoAD, whereas the Tencent SDK fetches over
	 * the network and reports later.
	 */
	public void loadAD() {
		listener.onADReceive();
	}

	public void showAsPopupWindow() {
		TextView ad = new TextView(activity);
		ad.setText("广告");
		ad.setTextColor(Color.BLACK);
		ad.setGravity(Gravity.CENTER);
		ad.setBackgroundColor(Color.rgb(255, 213, 79));
		popup = new PopupWindow(ad, 600, 400);
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	public void closePopupWindow() {
		if (popup != null) {
			popup.dismiss();
		}
	}
}
