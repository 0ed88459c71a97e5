/*
 * Handles messages on the handler's looper: for code 10000 it shows the attached init result
 * string in a long toast on the app activity, then calls JLZGAPP.onPurchaseDone; any other code is
 * ignored.
 */
package app.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import yc.ahdxc.appydmm.JLZGAPP;

public final class InitResultHandler extends Handler {
	private JLZGAPP activity;

	public InitResultHandler(Activity app) {
		this.activity = (JLZGAPP) app;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// 初始化结果handler
		case 10000:
			String initresult = (String) msg.obj;
			Toast.makeText(activity, "初始化：" + initresult, Toast.LENGTH_LONG)
					.show();
			JLZGAPP.onPurchaseDone();
			break;
		default:
			break;
		}
	}
};
