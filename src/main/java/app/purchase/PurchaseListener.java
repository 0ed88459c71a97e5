/*
 * Receives the purchase SDK's callbacks and turns each result code into a readable result string.
 * For billing, it also sets the shared PurchaseManager.orderState, which ShopManager reads and
 * resets. Init results go to the InitResultHandler as message 10000, so the toast and the
 * following onPurchaseDone call run later on that handler's looper. Billing, query and unsubscribe
 * results are printed to standard output and then call JLZGAPP.onPurchaseDone directly. The
 * download and apply hooks do nothing.
 */
package app.purchase;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import yc.ahdxc.appydmm.JLZGAPP;

public final class PurchaseListener implements OnPurchaseListener {
    private final String logTag = "IAPListener";
    private JLZGAPP app;
    private InitResultHandler handler;

    /**
     * The context must be a JLZGAPP instance, or the cast throws ClassCastException. The handler
     * is needed because onInitFinish obtains its message from it.
     */
    public PurchaseListener(Context context, InitResultHandler handler) {
        this.app = (JLZGAPP) context;
        this.handler = handler;
    }

    // 初始化SDK请求结果,resultCode参考API文档的状态码信息
    @Override
    public final void onInitFinish(int resultCode) {
        Log.d(this.logTag, "Init finish, status code = " + resultCode);

        // 将初始化结果通过handler更新给用户
        Message msg = handler.obtainMessage(10000);
        // Purchase.getReason maps the SDK status code to its text. The whole string travels as
        // msg.obj, and the handler prefixes it again when it shows it.
        String result = "初始化结果：" + Purchase.getReason(resultCode);
        msg.obj = result;
        // sendToTarget only queues the message, so the toast appears after this callback returns,
        // not inside it.
        msg.sendToTarget();

    }

    // 定购请求结果,resultCode参考API文档的状态码信息
    @Override
    public final void onBillingFinish(int resultCode, HashMap arg1) {
        Log.d(this.logTag, "billing finish, status code = " + resultCode);
        // 定购成功情况
        String result = "订购结果：订购成功";
        // 返回包括orderID,TradeID,Paycode信息
        Message msg = handler.obtainMessage(10001);

        // Codes 102 and 104 count as a successful order, and only then are details taken from the
        // map. Each field is appended only when present and not blank. For example, OrderId "A1"
        // with an empty Paycode adds ",OrderID ： A1" and no Paycode part.
        if (resultCode == 102
                || resultCode == 104) {
            String leftday = null;
            String orderID = null;
            String paycode = null;
            String tradeID = null;
            String ordertype = null;
            if (arg1 != null) {
                leftday = (String) arg1.get("LeftDay");
                if (leftday != null && leftday.trim().length() != 0) {
                    result = result + ",剩余时间 ： " + leftday;
                }
                orderID = (String) arg1.get("OrderId");
                if (orderID != null && orderID.trim().length() != 0) {
                    result = result + ",OrderID ： " + orderID;
                }
                paycode = (String) arg1.get("Paycode");
                if (paycode != null && paycode.trim().length() != 0) {
                    result = result + ",Paycode:" + paycode;
                }
                tradeID = (String) arg1.get("TradeID");
                if (tradeID != null && tradeID.trim().length() != 0) {
                    result = result + ",tradeID:" + tradeID;
                }
                ordertype = (String) arg1.get("OrderType");
                if (ordertype != null && ordertype.trim().length() != 0) {
                    result = result + ",ORDERTYPE:" + ordertype;
                }
                // orderState becomes 100 only inside the non-null map branch; a success code
                // arriving with a null map leaves the state as it was.
                PurchaseManager.orderState = 100;
            }
        } else {
            result = "订购结果："
                    + mm.purchasesdk.Purchase.getReason(resultCode);
            // Any other code marks the order failed (-1), which ShopManager.handlePaymentResult
            // later resets to 0 without granting anything. Code 242 is the one exception: it is
            // treated as completed, so the item gets granted.
            PurchaseManager.orderState = -1;
            if(resultCode == 242){
            	PurchaseManager.orderState = 100;
            }
        }
        // Runs for every billing outcome, after orderState has been set for it.
        JLZGAPP.onPurchaseDone();
        System.out.println(result);
    }

    // 查询请求结果,resultCode参考API文档的状态码信息
    @Override
    public final void onQueryFinish(int resultCode, HashMap arg1) {
        Log.d(this.logTag, "license finish, status code = " + resultCode);
        Message msg = handler.obtainMessage(10002);
        // 判断是否订购,订购请n等于101

        String result = "查询成功,该商品已购买";// 返回包括orderID,TradeID,Paycode信息

        // Code 101 means the product is already bought. LeftDay, OrderId and Paycode are then
        // appended, skipping blank values the same way billing does.
        if (resultCode == 101) {
            String leftday = null;
            String orderID = null;
            String paycode = null;
            leftday = (String) arg1.get("LeftDay");
            if (leftday != null && leftday.trim().length() != 0) {
                result = result + ",剩余时间 ： " + leftday;
            }
            orderID = (String) arg1.get("OrderId");
            if (orderID != null && orderID.trim().length() != 0) {
                result = result + ",OrderID ： " + orderID;
            }
            paycode = (String) arg1.get("Paycode");
            if (paycode != null && paycode.trim().length() != 0) {
                result = result + ",Paycode:" + paycode;
            }
        } else {
            // Any other code becomes the SDK's reason text. Query results are only printed and
            // leave orderState untouched.
            result = "查询结果："
                    + mm.purchasesdk.Purchase.getReason(resultCode);
        }
        System.out.println(result);

        JLZGAPP.onPurchaseDone();
    }

    // 退订请求结果,resultCode参考API文档的状态码信息
    @Override
    public final void onUnsubscribeFinish(int resultCode) {

        // Unsubscribe results are only printed; orderState is left as it is.
        String statusCode = "退订结果：" + mm.purchasesdk.Purchase.getReason(resultCode);
        System.out.println(statusCode);

        JLZGAPP.onPurchaseDone();
    }

    // 以下在此工程中未用到
    @Override
    public final void onAfterApply() {
    }

    @Override
    public final void onAfterDownload() {
        
    }

    @Override
    public final void onBeforeApply() {
        
    }

    @Override
    public final void onBeforeDownload() {
        
    }

}
