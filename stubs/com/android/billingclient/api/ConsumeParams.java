// Play Billing stand-in: which purchase to consume.
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;

    private ConsumeParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds even with no token set here; Play Billing throws instead.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
