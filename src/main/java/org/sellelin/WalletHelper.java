package org.sellelin;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;

import org.axmol.lib.AxmolEngine;

public class WalletHelper {

    public static void init() {
        GoogleWallet.init(AxmolEngine.getActivity(), new GoogleWallet.WalletCallback() {
            @Override
            public void onReady() {
                nativeWalletReady();
            }

            @Override
            public void onError(int state, int errorCode, String error) {
                nativeWalletError(state, errorCode, error);
            }

            @Override
            public void onSKUDetail(ArrayList<ProductDetails> arySKU) {
                for(ProductDetails details : arySKU) {
                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                    if(offerDetails != null) {
                        nativeSKUDetails(details.getProductId(), offerDetails.getFormattedPrice());
                    }
                }
                nativeQuerySKUFinish();
            }

            @Override
            public void onPurchaseSuccessed(Purchase purchase, String accountId, String profileId) {
                nativeWalletPurchaseSuccessed(purchase.getOriginalJson(), purchase.getSignature());
            }

            @Override
            public void onPurchasePending(Purchase purchase, String accountId, String profileId) {
                nativeWalletPurchasePending(purchase.getOriginalJson(), purchase.getSignature());
            }

            @Override
            public void onAcknowledgeSuccessed(Purchase purchase, String accountId, String profileId) {
                nativeWalletAcknowledgeSuccessed(purchase.getOriginalJson(), purchase.getSignature());
            }

            @Override
            public void onAcknowledgeManual(int code, Purchase purchase, String accountId, String profileId) {
                nativeWalletAcknowledgeManual(code, purchase.getOriginalJson(), purchase.getSignature());
            }

            @Override
            public void onPurchaseCanceled() {
                nativeWalletPurchaseCanceled();
            }

            @Override
            public void onQueryPurchaseFinish() {
                nativeQueryPurchaseFinish();
            }
        });
    }

    public static void release() {
        GoogleWallet.release();
    }

    public static void querySKU(String skuIds) {
        if (skuIds.isEmpty()) {
            return;
        }

        String[] skus = skuIds.split("\u0001");
        ArrayList<String> arySKU = new ArrayList<>();
        Collections.addAll(arySKU, skus);

        GoogleWallet.querySKU(arySKU);
    }
    public static void purchaseSKU(String sku, String accountId, String profileId) {
        GoogleWallet.purchaseSKU(AxmolEngine.getActivity(), sku, accountId, profileId);
    }
    public static void acknowledgeManual(boolean isConsume, String originalJson, String originalSignature) {
        GoogleWallet.acknowledgeManual(isConsume, originalJson, originalSignature);
    }

    public static void queryPurchases() {
        GoogleWallet.queryPurchases();
    }

    private static native void nativeWalletReady();
    private static native void nativeWalletError(int code, int errorCode, String error);
    private static native void nativeQuerySKUFinish();
    private static native void nativeSKUDetails(String sku, String price);
    private static native void nativeWalletPurchaseSuccessed(String originalJson, String originalSignature);
    private static native void nativeWalletPurchasePending(String originalJson, String originalSignature);
    private static native void nativeWalletAcknowledgeManual(int code, String originalJson, String originalSignature);
    private static native void nativeWalletAcknowledgeSuccessed(String originalJson, String originalSignature);
    private static native void nativeWalletPurchaseCanceled();
    private static native void nativeQueryPurchaseFinish();
}
