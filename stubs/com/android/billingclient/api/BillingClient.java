// Stand-in for the Google Play Billing Library client (the Play Store cannot be had here): works with PlayStore, answers on the main looper.
package com.android.billingclient.api;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static com.android.billingclient.api.BillingClient.ConnectionState.*;
import static com.android.billingclient.api.Purchase.PurchaseState.*;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private int state = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the library's client needs it to reach the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Never calls onBillingServiceDisconnected, unlike the library. Setup always ends OK one
     * looper turn later, unless endConnection was called first.
     */
    public void startConnection(BillingClientStateListener l) {
        state = CONNECTING;
        PlayStore.post(() -> {
            if (state == CONNECTING) {
                state = CONNECTED;
                l.onBillingSetupFinished(new BillingResult(OK, ""));
            }
        });
    }

    public void endConnection() {
        state = CLOSED;
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    public int getConnectionState() {
        return state;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            String price = PlayStore.catalog.get(p.productId);
            if (isReady() && price != null && ProductType.INAPP.equals(p.productType)) {
                found.add(new ProductDetails(p.productId, price));
            }
        }
        BillingResult r = status(OK, "");
        PlayStore.post(() -> l.onProductDetailsResponse(r, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> owned = new ArrayList<>();
        if (isReady() && ProductType.INAPP.equals(params.productType)) {
            for (Map<String, Object> p : PlayStore.owned.values()) {
                owned.add(PlayStore.purchase(p));
            }
        }
        BillingResult r = status(OK, "");
        PlayStore.post(() -> l.onQueryPurchasesResponse(r, owned));
    }

    /**
     * Shows no purchase screen and ignores the activity, unlike the library. The result comes from
     * PlayStore.nextOutcome, which is reset after each launch, so every purchase needs a new
     * setNextOutcome.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String id = params.products.get(0).productDetails.getProductId();
        if (!isReady() || !PlayStore.catalog.containsKey(id)) {
            return status(ITEM_UNAVAILABLE, "Item unavailable");
        }
        int outcome = PlayStore.nextOutcome;
        PlayStore.nextOutcome = UNSPECIFIED_STATE;
        PlayStore.post(() -> {
            if (PlayStore.owns(id)) {
                listener.onPurchasesUpdated(new BillingResult(ITEM_ALREADY_OWNED, "Item already owned"), null);
            } else if (outcome != PURCHASED && outcome != PENDING) {
                listener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "User canceled"), null);
            } else {
                Purchase p = PlayStore.buy(id, outcome, params.accountId, params.profileId);
                listener.onPurchasesUpdated(new BillingResult(OK, ""), Collections.singletonList(p));
            }
        });
        return new BillingResult(OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        BillingResult r = settle(params.purchaseToken);
        if (r.getResponseCode() == OK) {
            PlayStore.owned.get(params.purchaseToken).put("acknowledged", true);
        }
        PlayStore.post(() -> l.onAcknowledgePurchaseResponse(r));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        BillingResult r = settle(params.purchaseToken);
        if (r.getResponseCode() == OK) {
            PlayStore.owned.remove(params.purchaseToken);
        }
        PlayStore.post(() -> l.onConsumeResponse(r, params.purchaseToken));
    }

    // Only an owned, paid (not pending) purchase can be acknowledged or consumed.
    private BillingResult settle(String token) {
        Map<String, Object> p = PlayStore.owned.get(token);
        if (p == null) {
            return status(ITEM_NOT_OWNED, "Item not owned");
        }
        return p.get("purchaseState").equals(PURCHASED) ? status(OK, "") : status(DEVELOPER_ERROR, "Purchase is pending");
    }

    private BillingResult status(int code, String message) {
        return isReady() ? new BillingResult(code, message) : new BillingResult(SERVICE_DISCONNECTED, "Not connected");
    }
}
