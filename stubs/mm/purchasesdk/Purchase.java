package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the carrier billing SDK (a billing service that is not rebuilt here). It answers
 * at once and unpaid: every order ends in BILL_UNPAID. Only a test's own call to
 * answerPaidInTests makes it answer paid.
 */
public class Purchase {
    public static final int INIT_OK = 100;
    public static final int INIT_NO_APP = 110;
    public static final int BILL_OK = 102;
    public static final int BILL_UNPAID = 401;

    private static Purchase instance;
    private static boolean answerPaid = false;
    private static int orders = 0;

    private String appId;

    public static Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    /** For tests only: makes the next orders answer paid (true) or unpaid (false). */
    public static void answerPaidInTests(boolean paid) {
        answerPaid = paid;
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
    }

    public void init(Context context, OnPurchaseListener listener) {
        listener.onInitFinish(appId == null ? INIT_NO_APP : INIT_OK);
    }

    public void order(Context context, String paycode, int count, OnPurchaseListener listener) {
        if (!answerPaid) {
            listener.onBillingFinish(BILL_UNPAID, null);
            return;
        }
        HashMap result = new HashMap();
        result.put("Paycode", paycode);
        result.put("OrderId", "LOCAL" + (++orders));
        listener.onBillingFinish(BILL_OK, result);
    }

    public static String getReason(int code) {
        switch (code) {
            case INIT_OK:
                return "初始化成功";
            case INIT_NO_APP:
                return "未设置应用信息";
            case BILL_OK:
                return "订购成功";
            case BILL_UNPAID:
                return "未付费，订购失败";
            default:
                return "未知结果" + code;
        }
    }
}
