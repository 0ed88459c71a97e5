package mm.purchasesdk;

import java.util.HashMap;

/**
 * Stand-in for the carrier billing SDK's listener (a billing service that is not rebuilt here):
 * the answers Purchase gives.
 */
public interface OnPurchaseListener {
    void onInitFinish(int resultCode);

    void onBillingFinish(int resultCode, HashMap result);

    void onQueryFinish(int resultCode, HashMap result);

    void onUnsubscribeFinish(int resultCode);

    void onBeforeApply();

    void onAfterApply();

    void onBeforeDownload();

    void onAfterDownload();
}
