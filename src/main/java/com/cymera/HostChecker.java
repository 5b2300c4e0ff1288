package com.cymera;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bbk.toolloader.net.NetRequestUtil;
import com.bbk.toolloader.net.RequestCallback;

import java.util.Map;

public class HostChecker {

	private static final String TAG = HostChecker.class.getSimpleName();

	private Context context;

	private static HostChecker instance = null;

	boolean found = false;
	private boolean callbackSent = false;
	private HostListener listener;

	private HostChecker(Context context) {
		this.context = context;
	}

	public static synchronized HostChecker getInstance(Context context) {
		if (instance == null) {
			synchronized (HostChecker.class) {
				if (instance == null) {
					instance = new HostChecker(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 256) {
				final String host = (String) msg.obj;
				checkHost(host);
			}
			// A host that answers after the probe gave up is not reported, so the caller gets one result.
			if (msg.what == 512 && !callbackSent) {
				callbackSent = true;
				Log.i("zd", "call on findHostFailed");
				UpdateChecker.reset();
			}
			super.handleMessage(msg);
		}
	};

	private void checkHost(final String host) {
		if (host == null) {
			return;
		}
		Map<String, String> params = UpdateChecker.buildParams(context);
		String checkIpStatusUrl = UpdateChecker.buildUrl(host, "checkIpStatus", null);
		if (checkIpStatusUrl != null) {
			NetRequestUtil.getInstance(context).postRequest(checkIpStatusUrl, params, new RequestCallback() {

				@Override
				public void onFailure(String error) {
					Logger.error(TAG, "this host not use " + host);
				}

				@Override
				public void onSuccess(String response) {
					try {
						found = true;
						if (listener != null && !callbackSent) {
							callbackSent = true;
							Log.i("zd", "find host" + host);
							listener.onHostFound(host);
						}
					} catch (Exception e) {
						Logger.error(TAG, "error:" + e.getMessage());
					}
				}
			});
		}
	}

	class ProbeThread extends Thread {
		public void run() {
			super.run();
			Log.i("zd", " takeDone :" + found);
			String host = "";
			int length = HostList.hosts.length;
			int count = 0;
			found = false;
			callbackSent = false;

			while (!found) {
				try {
					Log.i("zd", "count:" + count + " length:" + length);
					if (length == 0 || count == length) {
						found = true;

						Logger.error(TAG, "not found usable host");
						Message msg = new Message();
						msg.what = 512;
						handler.sendMessage(msg);
						break;

					} else {
						host = HostList.hosts[count];
					}

					Logger.error(TAG, "test host=" + host);

					if (host != null) {
						Message msg = new Message();
						msg.what = 256;
						msg.obj = host;
						handler.sendMessage(msg);
					}

					count++;
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void startProbing() {
		new ProbeThread().start();
	}

	public void setListener(HostListener listener) {
		this.listener = listener;
	}
}
