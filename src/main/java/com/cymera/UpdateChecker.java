package com.cymera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bbk.toolloader.net.DeviceInfo;
import com.bbk.toolloader.net.NetRequestUtil;
import com.bbk.toolloader.net.RequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

	private static final String TAG = UpdateChecker.class.getSimpleName();

	public static boolean allowDownload = false;
	public static String type;

	private static CheckCallback callback;

	public static void startCheck(final Context context, String type, final CheckCallback checkCallback) {
		Logger.info(TAG, "start to check");

		callback = checkCallback;
		UpdateChecker.type = type;

		HostChecker.getInstance(context).setListener(new HostListener() {
			public void onHostFound(String host) {
				String verifyUrl = buildUrl(host, "download", "verify");
				Logger.error(TAG, verifyUrl);
				Map<String, String> params = buildParams(context);
				Logger.error(TAG, host);
				NetRequestUtil.getInstance(context).postRequest(verifyUrl, params, new RequestCallback() {

					@Override
					public void onSuccess(String response) {
						try {
							Logger.info(TAG, "request sucess");
							JSONObject json = new JSONObject(response);
							JSONObject result = json.getJSONObject("result");
							int ret = json.getInt("ret");
							String msg = json.getString("msg");

							Logger.info(TAG, "msg: " + json.toString());

							if (result != null) {
								allowDownload = result.getBoolean("allowDownload");

								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										if (allowDownload) {
											checkCallback.onSwitchOn();
										} else {
											checkCallback.onSwitchOff();
										}
									}
								});
								Log.i("zd_switch", "is:" + allowDownload);
							} else {
								Logger.info(TAG, "result is null");
							}
						} catch (JSONException e) {
							Logger.error(TAG, e.getMessage());
							checkCallback.onSwitchOff();
						} finally {
							callback = null;
						}
					}

					@Override
					public void onFailure(String error) {
						Logger.error(TAG, "fail error:" + error);
						checkCallback.onSwitchOff();
						callback = null;
					}
				});
			}
		});

		HostChecker.getInstance(context).startProbing();
	}

	public static void reset() {
		if (callback != null) {
			callback.onSwitchOff();
			callback = null;
		}
	}

	public static String buildUrl(String url, String controller, String action) {
		if (url == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer(url);
		if (controller != null) {
			buffer.append(controller);
		}
		if (action != null) {
			buffer.append("/");
			buffer.append(action);
			buffer.append("?");
		} else {
			buffer.append("?");
		}
		return buffer.toString();
	}

	public static Map<String, String> buildParams(Context activity) {
		Map<String, String> params = new HashMap<String, String>();
		DeviceInfo deviceInfo = DeviceInfo.getInstance(activity);
		params.put("versionCode", deviceInfo.getVersionCode());

		params.put("channelId", deviceInfo.getChannel(false));
		Logger.error("channelId", deviceInfo.getChannel(false));

		params.put("fromId", deviceInfo.getChannel(true));

		params.put("packageName", deviceInfo.getPackageName());
		params.put("network", deviceInfo.getNetwork());
		params.put("imei", deviceInfo.getImei());
		params.put("guId", deviceInfo.getGuId());
		params.put("imsi", deviceInfo.getImsi());
		params.put("carrierId", deviceInfo.getCarrierId());
		params.put("macAddress", deviceInfo.getMacAddress());
		params.put("device", deviceInfo.getDevice());
		params.put("brand", deviceInfo.getBrand());
		params.put("model", deviceInfo.getModel());
		params.put("asdk", deviceInfo.getAsdk());

		params.put("type", type);

		try {
			params.put("signatureMd5", DeviceInfo.getInstance(activity).getSignMd5Str());
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}

		return params;
	}

}
