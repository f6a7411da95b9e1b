// Stand-in for the Play Store behind the billing client: catalog, owned purchases, test hooks.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class PlayStore {
    static final Map<String, String> catalog = new LinkedHashMap<>();
    // Owned purchases by token, as the fields of their JSON.
    static final Map<String, Map<String, Object>> owned = new LinkedHashMap<>();
    static int nextOutcome = Purchase.PurchaseState.UNSPECIFIED_STATE;

    private PlayStore() {
    }

    public static void addProduct(String productId, String formattedPrice) {
        catalog.put(productId, formattedPrice);
    }

    // Purchase.PurchaseState.PURCHASED or PENDING, for the next purchase flow only.
    public static void setNextOutcome(int purchaseState) {
        nextOutcome = purchaseState;
    }

    public static void reset() {
        catalog.clear();
        owned.clear();
        nextOutcome = Purchase.PurchaseState.UNSPECIFIED_STATE;
    }

    static boolean owns(String productId) {
        for (Map<String, Object> p : owned.values()) {
            if (((List<?>) p.get("productIds")).contains(productId)) {
                return true;
            }
        }
        return false;
    }

    static Purchase buy(String productId, int state, String accountId, String profileId) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("productIds", Collections.singletonList(productId));
        p.put("purchaseToken", UUID.randomUUID().toString());
        p.put("purchaseState", state);
        p.put("acknowledged", false);
        if (accountId != null) {
            p.put("obfuscatedAccountId", accountId);
        }
        if (profileId != null) {
            p.put("obfuscatedProfileId", profileId);
        }
        owned.put((String) p.get("purchaseToken"), p);
        return purchase(p);
    }

    // The real store signs with its key; here the signature is a digest of the JSON.
    static Purchase purchase(Map<String, Object> fields) {
        String json = new JSONObject(fields).toString();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.getEncoder().encodeToString(digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
