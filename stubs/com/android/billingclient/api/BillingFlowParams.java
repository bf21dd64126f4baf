// Stand-in for Google Play Billing's com.android.billingclient.api.BillingFlowParams.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    final String mProductId;

    private BillingFlowParams(String productId) {
        mProductId = productId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String mProductId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            // Keeps only the first entry's product and throws IndexOutOfBoundsException on an
            // empty list, unlike Play Billing, which keeps the whole list.
            mProductId = list.get(0).mDetails.getProductId();
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(mProductId);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails mDetails;

        private ProductDetailsParams(ProductDetails details) {
            mDetails = details;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails mDetails;

            public Builder setProductDetails(ProductDetails details) {
                mDetails = details;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(mDetails);
            }
        }
    }
}
