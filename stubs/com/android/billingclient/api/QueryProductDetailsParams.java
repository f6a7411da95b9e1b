// Play Billing stand-in: the products to look up in the catalog.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class QueryProductDetailsParams {
    List<Product> products = new ArrayList<>();

    private QueryProductDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryProductDetailsParams params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> products) {
            params.products = new ArrayList<>(products);
            return this;
        }

        /**
         * Builds with any list here; Play Billing throws on an empty list or mixed product types.
         */
        public QueryProductDetailsParams build() {
            return params;
        }
    }

    public static class Product {
        String productId;
        String productType;

        private Product() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final Product product = new Product();

            public Builder setProductId(String productId) {
                product.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                product.productType = productType;
                return this;
            }

            /**
             * Builds with no id or type here; Play Billing throws when either is missing.
             */
            public Product build() {
                return product;
            }
        }
    }
}
