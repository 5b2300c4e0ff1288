// Stand-in for the device library com.bbk.toolloader.net (not served): the getters that
// UpdateChecker.buildParams calls, each read from the device through Android's APIs; a value the
// device refuses comes back empty.
package com.bbk.toolloader.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

public class DeviceInfo {

	private interface Reading {
		Object read() throws Exception;
	}

	private final Context context;

	private DeviceInfo(Context context) {
		this.context = context;
	}

	public static DeviceInfo getInstance(Context context) {
		return new DeviceInfo(context);
	}

	private static String read(Reading reading) {
		try {
			Object value = reading.read();
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getVersionCode() {
		return read(() -> context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
	}

	/** The manifest's UMENG_CHANNEL: the app has one channel, which is also the one it came from. */
	public String getChannel(boolean from) {
		return read(() -> context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL"));
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	public String getNetwork() {
		return read(() -> ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo().getTypeName());
	}

	public String getImei() {
		return read(() -> telephony().getDeviceId());
	}

	public String getGuId() {
		return read(() -> Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public String getImsi() {
		return read(() -> telephony().getSubscriberId());
	}

	public String getCarrierId() {
		return read(() -> telephony().getSimOperator());
	}

	public String getMacAddress() {
		return read(() -> ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo().getMacAddress());
	}

	public String getDevice() {
		return Build.DEVICE;
	}

	public String getBrand() {
		return Build.BRAND;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getAsdk() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/** The MD5 of the app's signing certificate, in lower-case hex. */
	public String getSignMd5Str() throws Exception {
		byte[] certificate = context.getPackageManager().getPackageInfo(context.getPackageName(),
				PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(certificate)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
