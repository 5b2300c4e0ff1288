/*
 * Runs the app's main screen: a navigation drawer whose entries swap one of two content fragments
 * into a single container, plus an interstitial ad governed by a switch reported through
 * UpdateChecker. onCreate registers the two fragment-switching runnables, wires the drawer, and
 * shows the design fragment after 700 ms. Drawer taps store the chosen runnable in pendingAction
 * and run it 350 ms after the drawer starts closing. The back key finishes only on a second press
 * within 2000 ms, and the toolbar home button opens the drawer while a content fragment is shown.
 * MobclickAgent pause and resume calls follow the activity lifecycle.
 */
package org.norletra.activitis;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.bianshengjjl.bbb.R;
import com.cymera.CheckCallback;
import com.cymera.UpdateChecker;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.norletra.fragment.DesignFragment;
import org.norletra.fragment.MyVoiceFragment;

public class MainActivity extends AppCompatActivity{

	private DrawerLayout drawerLayout;

	/**
	 * Time in ms of the last back press that showed the exit hint; starting at 0 makes the first
	 * press always exceed the 2000 ms window.
	 */
	long lastBackPressed = 0;
	/**
	 * Holds the two fragment-switching runnables by key; filled in onCreate.
	 */
	Map<String, Runnable> navigationActions = new HashMap<>();
	Handler handler = new Handler();
	/**
	 * Read by the delayed runnable when it runs, not when it is posted, so two taps within 350 ms
	 * both run the later choice.
	 */
	Runnable pendingAction;
	NavigationView navigationView;
	InterstitialAD interstitialAd;

	private void setNavigationIcons(NavigationView navigationView) {
		navigationView.getMenu().findItem(R.id.nav_design).setIcon(R.drawable.ic_design);
		navigationView.getMenu().findItem(R.id.nav_myvoice).setIcon(R.drawable.ic_myvoice);
		navigationView.getMenu().findItem(R.id.nav_about).setIcon(R.drawable.ic_about);
	}

	/**
	 * The about entry only shows a toast with the version and leaves pendingAction null, so the
	 * drawer stays open and no item is checked.
	 */
	private void handleMenuItem(MenuItem item) {
		pendingAction = null;
		switch (item.getItemId()) {
			case R.id.nav_myvoice:
				pendingAction = myVoiceAction;
				break;
			case R.id.nav_design:
				pendingAction = designAction;
				break;
			case R.id.nav_about:
				Toast.makeText(MainActivity.this,"当前版本" + getVersionName(), Toast.LENGTH_SHORT).show();
				break;
		}
		if (pendingAction != null) {
			item.setChecked(true);
			drawerLayout.closeDrawers();
			// The fragment swap runs 350 ms after closeDrawers, so the drawer's close begins
			// before the container is replaced.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pendingAction.run();
				}
			}, 350);
		}
	}

	/**
	 * Creates the InterstitialAD on first use and returns the same instance on every later call.
	 */
	private InterstitialAD getInterstitialAd() {
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAD(this, "YOUR_GDT_APP_ID", "YOUR_INTERSTITIAL_POS_ID");
		}
		return interstitialAd;
	}

	private void setNavigationListener(NavigationView navigationView) {
		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem item) {
				handleMenuItem(item);
				return true;
			}
		});
	}

	private void loadInterstitialAd() {
		// The listener is attached before loadAD so that onADReceive can show the popup as soon as
		// an ad arrives; getInterstitialAd has already set the field used below.
		getInterstitialAd().setADListener(new AbstractInterstitialADListener() {
			@Override
			public void onNoAD(int errorCode) {
				Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + errorCode);
			}

			@Override
			public void onADReceive() {
				interstitialAd.showAsPopupWindow();
			}
		});
		interstitialAd.loadAD();
	}

	private void closeInterstitialAd() {
		// Does nothing if the switch turns off before any ad was ever created.
		if (interstitialAd != null) {
			interstitialAd.closePopupWindow();
		}
	}

	private void initNavigation() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.inflateHeaderView(R.layout.nav_header);
		// The header is added at once, but the item listener and icons are attached 700 ms later,
		// so drawer taps in that window are not handled.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setNavigationListener(navigationView);
				setNavigationIcons(navigationView);
			}
		}, 700);
	}

	/**
	 * Returns the package's versionName, or an empty string if the lookup throws.
	 */
	private String getVersionName() {
		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		String versionName = "";
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info != null) {
			versionName = info.versionName;
		}
		return versionName;
	}

	/**
	 * False when the container is empty or holds any other fragment type.
	 */
	private boolean isContentFragmentShown() {
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		return currentFragment instanceof MyVoiceFragment || currentFragment instanceof DesignFragment;
	}

	public void showDesignFragment() {
		// Posting on the main looper makes this callable from any thread; the switch happens 350
		// ms later.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				designAction.run();
			}
		}, 350);
	}

	/**
	 * Checks the drawer item and replaces the container with a fresh MyVoiceFragment;
	 * commitAllowingStateLoss keeps a delayed run from throwing if state was already saved.
	 */
	Runnable myVoiceAction = new Runnable() {
		@Override
		public void run() {
			navigationView.getMenu().findItem(R.id.nav_myvoice).setChecked(true);
			Fragment fragment = new MyVoiceFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
		}
	};

	/**
	 * Same as myVoiceAction, but for the design entry and DesignFragment.
	 */
	Runnable designAction = new Runnable() {
		@Override
		public void run() {
			navigationView.getMenu().findItem(R.id.nav_design).setChecked(true);
			Fragment fragment = new DesignFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		navigationActions.put("navigate_myvoice",myVoiceAction);
		navigationActions.put("navigate_design",designAction);
		initNavigation();
		// Shows the design fragment after the same 700 ms delay used for the drawer setup.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				designAction.run();
			}
		}, 700);
		// 获取插屏开关
		UpdateChecker.startCheck(this, "1", new CheckCallback() {
			@Override
			public void onSwitchOn() {
				// On, load an ad and show it when received; off, close the popup if an ad was
				// created.
				Log.i("zd_main", "on");
				loadInterstitialAd();
			}

			@Override
			public void onSwitchOff() {
				Log.i("zd_main", "off");
				closeInterstitialAd();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the toolbar has no menu items beyond the
		// home button.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms with the field at 0 shows the hint and stores 10000; a
			// press at 11500 is within 2000 ms and calls finish; a press at 12500 instead would
			// show the hint again.
			if ((System.currentTimeMillis() - lastBackPressed) > 2000) {
				   Toast.makeText(this,"再按一次退出程序", Toast.LENGTH_SHORT).show();
				lastBackPressed = System.currentTimeMillis();
				return true;
			} else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean shouldCallSuper = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// With no content fragment shown, home acts as back; otherwise it opens the
				// drawer. Either way the event is consumed here.
				if (!isContentFragmentShown()) {
					super.onBackPressed();
				}else {
					drawerLayout.openDrawer(Gravity.START);
				}
				shouldCallSuper = false;
				break;
		}
		return shouldCallSuper ? super.onOptionsItemSelected(item) : true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


}
