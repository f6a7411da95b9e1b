/*
 * Wraps a single Play Billing client in static state and reports every outcome through one
 * WalletCallback. init connects, and it must report onReady before querySKU, purchaseSKU or
 * acknowledgeManual can pass their readiness checks. querySKU fills the cached product list that
 * purchaseSKU searches, so a product must be queried before it can be bought. Purchases reach
 * handlePurchases by two routes: the purchase listener after a billing flow, and queryPurchases.
 * There they are reported and, when auto acknowledge is on, acknowledged or consumed according to
 * their product prefix. A shared counter lets queryPurchases signal onQueryPurchaseFinish once
 * each queried purchase has been settled.
 */
package org.sellelin;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class GoogleWallet {
    /**
     * Receiver for all billing events. Every method has an empty body, so a subclass overrides
     * only the events it needs.
     */
    public static class WalletCallback {
        public void onReady() {
        }
        public void onError(int state, int errorCode, String error) {
        }
        public void onSKUDetail(ArrayList<ProductDetails> arySKU) {
        }
        public void onPurchaseSuccessed(Purchase purchase, String accountId, String profileId) {
        }
        public void onPurchasePending(Purchase purchase, String accountId, String profileId) {
        }
        public void onAcknowledgeSuccessed(Purchase purchase, String accountId, String profileId) {
        }
        public void onAcknowledgeManual(int state, Purchase purchase, String accountId, String profileId) {
        }
        public void onPurchaseCanceled() {
        }
        public void onQueryPurchaseFinish() {
        }
    }

    /**
     * Passed as the first argument of onError to name the phase that failed. Several
     * not-initialised and not-ready paths also pass STATE_QUERY or STATE_PURCHASE in the
     * error-code slot.
     */
    public static int STATE_INIT        = 0x01;
    public static int STATE_QUERY       = 0x02;
    public static int STATE_PURCHASE    = 0x03;
    public static int STATE_ACKNOWLEDGE = 0x04;

    /**
     * Null until init runs, and null again after release or a service disconnect. Each query,
     * purchase and acknowledge method checks it first and reports "no init" when it is null.
     */
    private static BillingClient    m_BillingClient     = null;
    private static WalletCallback   m_Callback          = null;
    /**
     * Holds the last successful querySKU result and is replaced wholesale on each success. It is
     * emptied by release, by a disconnect, or by init on an already connected client. The same
     * list object is handed to onSKUDetail.
     */
    private static final ArrayList<ProductDetails> m_arySKUDetails = new ArrayList<>();
    /**
     * Off by default. While off, purchased items are only reported, and the caller settles them
     * later through acknowledgeManual.
     */
    private static boolean          m_isAutoAcknowledge = false;
    /**
     * Number of purchases from the current queryPurchases still unsettled. It stays at zero for
     * purchases arriving from a billing flow, so those never trigger onQueryPurchaseFinish.
     */
    private static int              m_iPurchaseInQuery  = 0;

    /**
     * Connects the billing client and reports onReady or onError with STATE_INIT. Calling it again
     * while connected does not reconnect: it clears the cached products and the counter, then
     * tells the existing callback it is ready without storing the new one. A disconnected client
     * is ended and replaced.
     */
    public static void init(Activity activity, WalletCallback callback) {
        if(m_BillingClient != null) {
            if (m_BillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
                m_arySKUDetails.clear();
                m_iPurchaseInQuery = 0;
                if (m_Callback != null) {
                    m_Callback.onReady();
                }
                return;
            } else {
                m_BillingClient.endConnection();
                m_BillingClient = null;
            }
        }

        m_Callback = callback;

        // The library requires pending purchases to be enabled before build. The listener set here
        // receives the result of every billing flow launched by purchaseSKU.
        m_BillingClient = BillingClient
                .newBuilder(activity)
                .enablePendingPurchases()
                .setListener((result, purchases) -> {
                    // A successful flow hands its purchases to handlePurchases, and a cancellation
                    // gets its own event. Any other code, ITEM_ALREADY_OWNED included, is reported
                    // as a STATE_PURCHASE error.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        handlePurchases(purchases);
                    } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        if(m_Callback != null) {
                            m_Callback.onPurchaseCanceled();
                        }
                    } else {
                        if(result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            Log.i("GoogleWallet", "ITEM_ALREADY_OWNED");
                        }
                        if(m_Callback != null) {
                            m_Callback.onError(STATE_PURCHASE, result.getResponseCode(), result.getDebugMessage());
                        }
                    }
                })
                .build();

        m_BillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // The counter is reset on each successful setup, so a query left unfinished on an
                // earlier connection cannot hold back onQueryPurchaseFinish.
                if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    m_iPurchaseInQuery = 0;
                    if(m_Callback != null) {
                        m_Callback.onReady();
                    }
                } else {
                    if (m_Callback != null) {
                        m_Callback.onError(STATE_INIT, result.getResponseCode(), result.getDebugMessage());
                    }
                }
            }

            // The error is sent first; then the client, cached products and callback are all
            // dropped. Later calls report nothing, because every report checks for a callback,
            // until init runs again.
            @Override
            public void onBillingServiceDisconnected() {
                if (m_Callback != null) {
                    m_Callback.onError(STATE_INIT, 0, "Billing Service Disconnected");
                }
                m_arySKUDetails.clear();
                m_BillingClient = null;
                m_Callback = null;
            }
        });
    }

    /**
     * Clears the callback before ending the connection, so no further events reach the caller.
     * When never initialised it only clears the cache and callback.
     */
    public static void release() {
        m_arySKUDetails.clear();
        m_Callback = null;
        if(m_BillingClient != null) {
            m_BillingClient.endConnection();
            m_BillingClient = null;
        }
    }

    /**
     * When a callback is set, each purchase in the list leads to exactly one handlePurchaseDone
     * call. That call happens either synchronously or from an acknowledge or consume callback.
     */
    private static void handlePurchases(List<Purchase> purchases) {
        if (m_BillingClient == null) {
            if(m_Callback != null) {
                m_Callback.onError(STATE_INIT, STATE_QUERY, "GoogleWallet no init");
            }
            return;
        }

        if (purchases == null) {
            return;
        }

        for(Purchase purchase : purchases) {
            String  accountId   = "";
            String  profileId   = "";

            // The identifiers stay empty strings when the purchase carries none.
            AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
            if(identifiers != null) {
                accountId   = identifiers.getObfuscatedAccountId();
                profileId   = identifiers.getObfuscatedProfileId();
            }

            // Only PURCHASED items are logged with their JSON and signature and reported as
            // successes. PENDING items are reported separately, and any other state only counts
            // down.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Log.i("GoogleWallet", "---------------------------------------------------------------------------");
                Log.i("GoogleWallet", purchase.getOriginalJson());
                Log.i("GoogleWallet", purchase.getSignature());
                Log.i("GoogleWallet", "---------------------------------------------------------------------------");

                if(m_Callback != null) {
                    m_Callback.onPurchaseSuccessed(purchase, accountId, profileId);
                    // With auto acknowledge off, the purchase counts as settled as soon as it is
                    // reported.
                    if(!m_isAutoAcknowledge) {
                        handlePurchaseDone();
                    }
                }

                if(m_isAutoAcknowledge) {
                    // Already acknowledged purchases are reported as settled at once with no
                    // further billing call, so such a purchase is not consumed here whatever its
                    // prefix.
                    if (purchase.isAcknowledged()) {
                        if (m_Callback != null) {
                            m_Callback.onAcknowledgeSuccessed(purchase, accountId, profileId);
                        }
                        handlePurchaseDone();
                        continue;
                    }

                    // Only the first product id is examined, so a multi-product purchase is routed
                    // by its first product alone.
                    String  sku     = purchase.getProducts().get(0);
                    String  token   = purchase.getPurchaseToken();
                    // Copies for the lambdas below, which need effectively final values because
                    // accountId and profileId are reassigned above.
                    String  accountId_final = accountId;
                    String  profileId_final = profileId;

                    // Products prefixed "sku_nc_" are acknowledged; all others are consumed
                    if(sku.startsWith("sku_nc_")) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(token)
                                .build();
                        // Success and failure both end in handlePurchaseDone, so a failed
                        // acknowledgement still counts down the query counter.
                        m_BillingClient.acknowledgePurchase(acknowledgePurchaseParams, (ackPurchaseResult) -> {
                            if(ackPurchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if(m_Callback != null) {
                                    m_Callback.onAcknowledgeSuccessed(purchase, accountId_final, profileId_final);
                                }
                            } else {
                                if(m_Callback != null) {
                                    m_Callback.onError(STATE_ACKNOWLEDGE, ackPurchaseResult.getResponseCode(), ackPurchaseResult.getDebugMessage());
                                }
                            }
                            handlePurchaseDone();
                        });
                    } else {
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(token)
                                        .build();
                        // Consuming also acknowledges the purchase and lets the product be bought
                        // again. Success uses the same onAcknowledgeSuccessed event as
                        // acknowledgement.
                        m_BillingClient.consumeAsync(consumeParams, (consumeResult, outToken) -> {
                            if (consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (m_Callback != null) {
                                    m_Callback.onAcknowledgeSuccessed(purchase, accountId_final, profileId_final);
                                }
                            } else {
                                if (m_Callback != null) {
                                    m_Callback.onError(STATE_ACKNOWLEDGE, consumeResult.getResponseCode(), consumeResult.getDebugMessage());
                                }
                            }
                            handlePurchaseDone();
                        });
                    }
                }
            }
            else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Pending purchases are reported but neither acknowledged nor consumed here, yet
                // they still count as settled for the query counter.
                if (m_Callback != null) {
                    m_Callback.onPurchasePending(purchase, accountId, profileId);
                }
                handlePurchaseDone();
            } else {
                handlePurchaseDone();
            }
        }
    }

    /**
     * Guarded at zero so that purchases from a billing flow, which never raised the counter,
     * cannot drive it negative or fire the event. Example: three queried purchases set it to 3,
     * and the third settlement takes it from 1 to 0, firing onQueryPurchaseFinish once.
     */
    private static void handlePurchaseDone() {
        if (m_iPurchaseInQuery > 0) {
            m_iPurchaseInQuery--;
            if (m_iPurchaseInQuery == 0) {
                if(m_Callback != null) {
                    m_Callback.onQueryPurchaseFinish();
                }
            }
        }
    }
    /**
     * Read in handlePurchases, so it applies to purchases handled after this call.
     */
    public static void setAutoAcknowledge(boolean isAuto) {
        m_isAutoAcknowledge = isAuto;
    }

    /**
     * Only in-app purchases are queried. Unlike querySKU, this method does not check isReady
     * before calling the client.
     */
    public static void queryPurchases() {
        if (m_BillingClient == null) {
            if(m_Callback != null) {
                m_Callback.onError(STATE_INIT, STATE_QUERY, "GoogleWallet no init");
            }
            return;
        }

        QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
        builder.setProductType(BillingClient.ProductType.INAPP);

        m_BillingClient.queryPurchasesAsync(builder.build(), (billingResult, purchases) -> {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // The counter is set before handlePurchases runs, so each synchronous
                // handlePurchaseDone inside it counts against the full total. An empty result
                // finishes at once, since no purchase would count down to zero.
                m_iPurchaseInQuery = purchases.size();
                if (m_iPurchaseInQuery == 0) {
                    if(m_Callback != null) {
                        m_Callback.onQueryPurchaseFinish();
                    }
                } else {
                    handlePurchases(purchases);
                }
            } else {
                if(m_Callback != null) {
                    m_Callback.onError(STATE_PURCHASE, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Each id is queried as an in-app product. On success the cached list is replaced by the
     * returned details and handed to onSKUDetail.
     */
    public static void querySKU(ArrayList<String> arySKUIds) {
        if (m_BillingClient == null) {
            if(m_Callback != null) {
                m_Callback.onError(STATE_INIT, STATE_QUERY, "GoogleWallet no init");
            }
            return;
        }

        // isReady adds a connection check beyond the null check and is reported with its own
        // message.
        if(!m_BillingClient.isReady()) {
            if (m_Callback != null) {
                m_Callback.onError(STATE_INIT, STATE_QUERY, "GoogleWallet no ready");
            }
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for(String sku : arySKUIds) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .setProductId(sku)
                            .build());
        }
        QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
        builder.setProductList(productList);

        m_BillingClient.queryProductDetailsAsync(builder.build(), (billingResult, productDetails) -> {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                m_arySKUDetails.clear();
                m_arySKUDetails.addAll(productDetails);

                if(m_Callback != null) {
                    m_Callback.onSKUDetail(m_arySKUDetails);
                }
            } else {
                if(m_Callback != null) {
                    m_Callback.onError(STATE_QUERY, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Launches the purchase screen for a product already loaded by querySKU. The account and
     * profile values are attached to the purchase and come back through AccountIdentifiers in
     * handlePurchases. The outcome arrives later in the listener set in init; only a failure to
     * launch is reported here.
     */
    public static void purchaseSKU(Activity activity, String sku, String accountId, String profileId) {
        if (m_BillingClient == null) {
            if(m_Callback != null) {
                m_Callback.onError(STATE_INIT, STATE_PURCHASE, "GoogleWallet no init");
            }
            return;
        }

        if(!m_BillingClient.isReady()) {
            if (m_Callback != null) {
                m_Callback.onError(STATE_INIT, STATE_PURCHASE, "GoogleWallet no ready");
            }
            return;
        }

        // Searches linearly by product id; the first match is launched and the method returns. An
        // id that was never queried falls through to "SKU not found" with error code 0.
        for(ProductDetails details : m_arySKUDetails) {
            if(details.getProductId().equals(sku)) {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

                BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
                builder.setProductDetails(details);
                productDetailsParamsList.add(builder.build());

                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(accountId)
                        .setObfuscatedProfileId(profileId)
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                BillingResult result = m_BillingClient.launchBillingFlow(activity, params);
                if(result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    if(m_Callback != null) {
                        m_Callback.onError(STATE_PURCHASE, result.getResponseCode(), result.getDebugMessage());
                    }
                }
                return;
            }
        }

        if(m_Callback != null) {
            m_Callback.onError(STATE_PURCHASE, 0, "SKU not found");
        }
    }

    /**
     * Settles a purchase rebuilt from its stored JSON and signature. Results go to
     * onAcknowledgeManual rather than onAcknowledgeSuccessed or onError, and the query counter is
     * not touched.
     */
    public static void acknowledgeManual(boolean isConsume, String originalJson, String signature) {
        if(m_BillingClient == null) {
            if(m_Callback != null) {
                m_Callback.onError(STATE_ACKNOWLEDGE, 0, "GoogleWallet no init");
            }
            return;
        }

        if(!m_BillingClient.isReady()) {
            if (m_Callback != null) {
                m_Callback.onError(STATE_ACKNOWLEDGE, 0, "GoogleWallet no ready");
            }
            return;
        }

        try {
            String      token       = "";
            String      accountId   = "";
            String      profileId   = "";
            // The Purchase constructor parses the JSON and throws on malformed input, which lands
            // in the catch below.
            Purchase    purchase    = new Purchase(originalJson, signature);

            AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
            if(identifiers != null) {
                accountId = identifiers.getObfuscatedAccountId();
                profileId = identifiers.getObfuscatedProfileId();
            }

            // Result codes passed on: 0 = success, 1 = not owned / rejected, 2 = other failure
            if(!isConsume && purchase.isAcknowledged()) {
                if(m_Callback != null) {
                    m_Callback.onAcknowledgeManual(0, purchase, accountId, profileId);
                }
            } else {
                // With isConsume set, the purchase is always consumed. Otherwise the "sku_nc_"
                // prefix acknowledges and any other product is consumed. Example: product
                // "sku_nc_x" is acknowledged when isConsume is false but consumed when it is true.
                token = purchase.getPurchaseToken();

                if(!isConsume && purchase.getProducts().get(0).startsWith("sku_nc_")) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(token)
                            .build();
                    String accountId_final = accountId;
                    String profileId_final = profileId;
                    m_BillingClient.acknowledgePurchase(acknowledgePurchaseParams, (ackPurchaseResult) -> {
                        if (m_Callback != null) {
                            int r = ackPurchaseResult.getResponseCode();
                            // DEVELOPER_ERROR counts as a rejection for acknowledgement, whereas
                            // only ITEM_NOT_OWNED does for consumption below.
                            if (r == BillingClient.BillingResponseCode.ITEM_NOT_OWNED || r == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                                r = 1;
                            } else if (r == BillingClient.BillingResponseCode.OK) {
                                r = 0;
                            } else {
                                r = 2;
                            }
                            m_Callback.onAcknowledgeManual(r, purchase, accountId_final, profileId_final);
                        }
                    });
                } else {
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(token)
                                    .build();
                    String accountId_final = accountId;
                    String profileId_final = profileId;
                    m_BillingClient.consumeAsync(consumeParams, (consumeResult, outToken) -> {
                        if (m_Callback != null) {
                            int r = consumeResult.getResponseCode();
                            if (r == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                                r = 1;
                            } else if (r == BillingClient.BillingResponseCode.OK) {
                                r = 0;
                            } else {
                                r = 2;
                            }
                            m_Callback.onAcknowledgeManual(r, purchase, accountId_final, profileId_final);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            // Parse or builder failures are only printed, and the caller receives neither
            // onAcknowledgeManual nor onError for them.
            ex.printStackTrace();
        }
    }
}
