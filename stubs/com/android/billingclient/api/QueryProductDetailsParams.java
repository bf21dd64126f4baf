// Stand-in for Google Play Billing's com.android.billingclient.api.QueryProductDetailsParams.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> mProducts;

    private QueryProductDetailsParams(List<Product> products) {
        mProducts = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> mProducts;

        public Builder setProductList(List<Product> products) {
            mProducts = products;
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(mProducts);
        }
    }

    public static final class Product {
        final String mProductId;

        private Product(String productId) {
            mProductId = productId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String mProductId;

            public Builder setProductType(String productType) {
                // The type is ignored here; Play Billing requires it when building a Product.
                return this;
            }

            public Builder setProductId(String productId) {
                mProductId = productId;
                return this;
            }

            public Product build() {
                return new Product(mProductId);
            }
        }
    }
}
