// Stand-in for the Tencent ad SDK's splash ad (an ad service is not rebuilt): it shows a plain
// placeholder in the container, reports onADPresent, then onADTick each second of a short
// countdown, and onADDismissed when the countdown ends or the skip view is tapped.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAD {

	private static final long COUNTDOWN_MS = 3000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SplashADListener listener;
	private long remaining = COUNTDOWN_MS;
	private boolean dismissed;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (remaining <= 0) {
				dismiss();
				return;
			}
			listener.onADTick(remaining);
			remaining -= 1000;
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * appId, posId and fetchDelay are ignored, and onNoAD and onADClicked never fire, unlike the
	 * Tencent SDK, whose fetchDelay bounds its wait for a real ad.
	 */
	public SplashAD(Activity activity, ViewGroup container, View skipView, String appId, String posId,
			SplashADListener listener, int fetchDelay) {
		this.listener = listener;
		TextView ad = new TextView(activity);
		ad.setText("广告");
		ad.setTextColor(Color.BLACK);
		ad.setGravity(Gravity.CENTER);
		ad.setBackgroundColor(Color.rgb(255, 213, 79));
		container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		skipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onADPresent();
				tick.run();
			}
		});
	}

	private void dismiss() {
		if (!dismissed) {
			dismissed = true;
			handler.removeCallbacks(tick);
			listener.onADDismissed();
		}
	}
}
