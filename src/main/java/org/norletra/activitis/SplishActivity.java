/*
 * Shows a splash ad and then opens MainActivity. onCreate binds the views and creates a SplashAD
 * with this activity as its listener; onADPresent replaces the placeholder image with the logo and
 * a skip view that onADTick turns into a countdown. Dismissal goes through enterMainActivity,
 * while a failed load opens MainActivity at once. canEnterMain, cleared in onPause and set in
 * onResume, delays the switch to MainActivity while the activity is paused.
 */
package org.norletra.activitis;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bianshengjjl.bbb.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

public class SplishActivity extends AppCompatActivity implements SplashADListener {

	private SplashAD splashAd;
	private ViewGroup splashContainer;
	private TextView skipView;
	private ImageView splashHolder;
	private ImageView appLogo;
	private RelativeLayout rootLayout;
	/**
	 * True while resumed, or after a dismissal arrived while paused so that the next onResume
	 * completes the switch.
	 */
	public boolean canEnterMain = false;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void makeTranslucent() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	private void loadSplashAd(Activity activity, ViewGroup adContainer, View skipView, String appId, String splashPosId, SplashADListener adListener, int fetchDelay) {
		splashAd = new SplashAD(activity, adContainer, skipView, appId, splashPosId, adListener, fetchDelay);
	}

	/**
	 * Example: dismissed while resumed, the flag is true and MainActivity starts; dismissed while
	 * paused, the flag is false, so it is only set and onResume makes the switch.
	 */
	private void enterMainActivity() {
		if (canEnterMain) {
			Intent intent = new Intent(SplishActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
		}else {
			canEnterMain = true;
		}
	}
	@Override
	public void onADClicked() {
		Log.i("AD_DEMO", "SplashADClicked");
	}

	@Override
	public void onADDismissed() {
		Log.i("AD_DEMO", "SplashADDismissed");
		enterMainActivity();
	}

	@Override
	public void onADPresent() {
		Log.i("AD_DEMO", "SplashADPresent");
		// Once an ad is visible, the placeholder is hidden, the logo and skip view appear, and the
		// background turns white.
		splashHolder.setVisibility(View.INVISIBLE);
		appLogo.setVisibility(View.VISIBLE);
		rootLayout.setBackgroundColor(Color.WHITE);
		skipView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onADTick(long millisLeft) {
		Log.i("AD_DEMO", "SplashADTick " + millisLeft + "ms");
		// millisLeft is the remaining time in ms, rounded to seconds; for example, 2600 ms shows 3.
		skipView.setText(String.format("点击跳过 %d", Math.round(millisLeft / 1000f)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		makeTranslucent();
		setContentView(R.layout.activity_splish);
		splashContainer = (ViewGroup) findViewById(R.id.splash_container);
		skipView = (TextView) findViewById(R.id.skip_view);
		splashHolder = (ImageView) findViewById(R.id.splash_holder);
		appLogo = (ImageView) findViewById(R.id.app_logo);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		// The results of this request arrive through this activity's SplashADListener methods.
		loadSplashAd(this,splashContainer, skipView, "YOUR_GDT_APP_ID", "YOUR_SPLASH_POS_ID",this,0);
	}

	@Override
	public void onNoAD(int errorCode) {
		// A failed load skips the canEnterMain gate and opens MainActivity directly.
		Log.i("AD_DEMO", "LoadSplashADFail, eCode=" + errorCode);
		/** 如果加载广告失败，则直接跳转 */
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so that a dismissal during the pause waits for onResume instead of starting
		// MainActivity.
		canEnterMain = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// True here only if a dismissal arrived while paused; on the first resume it is false, so
		// the flag is just set.
		if (canEnterMain){
			enterMainActivity();
		}
		canEnterMain = true;
	}
}
