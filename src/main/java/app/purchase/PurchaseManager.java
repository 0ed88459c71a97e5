/*
 * Sets up the purchase SDK and holds its static state: the Purchase singleton, the listener, and
 * orderState, which the listener writes and ShopManager reads and resets. The constructor must run
 * before orderProduct, because orderProduct uses the static purchase and listener fields that the
 * constructor assigns.
 */
package app.purchase;

import android.app.Activity;
import android.content.Context;

import mm.purchasesdk.Purchase;

import yc.ahdxc.appydmm.JLZGAPP;

public final class PurchaseManager {
	public static Purchase purchase;
	private static PurchaseListener listener;
	/**
	 * Written by PurchaseListener when a billing result arrives, and reset to 0 by ShopManager
	 * once it has acted on 100 or -1.
	 */
	public static byte orderState = 0;

	private static String paycode; //计费点
	private static int productNum; //单位



	public PurchaseManager(Activity ctx) {
		InitResultHandler resultHandler = new InitResultHandler(ctx);

		paycode = JLZGAPP.instance.getSharedPreferences("data", Context.MODE_PRIVATE).
				getString("Paycode", "000000000000");
		productNum=JLZGAPP.instance.getSharedPreferences("data", Context.MODE_PRIVATE).
				getInt("ProductNUM", 1);

		listener = new PurchaseListener(ctx, resultHandler);
		purchase = Purchase.getInstance();
		//代码方式
		try {
			purchase.setAppInfo("YOUR_APP_ID", "YOUR_APP_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 初始化购买请求
		try {
			purchase.init(ctx, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs even if setAppInfo or init threw, since both exceptions are caught and only
		// printed.
		JLZGAPP.onPurchaseReady();

	}

	public static byte getOrderState() {
		// 0 空闲, 100 订购完成, -1 订购失败
		return orderState;
	}
	
	public static void orderProduct(Context appContext,String orderId) {
		// 发送购买请求
		try {
			// Orders quantity 1 of the given paycode. The outcome arrives later in
			// PurchaseListener.onBillingFinish, not as a return value.
			purchase.order(appContext, orderId, 1, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
