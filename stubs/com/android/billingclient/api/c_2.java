package com.android.billingclient.api;

import java.util.List;

/** Stands in for Play billing's BillingFlowParams: the products a purchase flow is for. */
public class c_2 {
    final List<b_2> products;

    private c_2(List<b_2> products) {
        this.products = products;
    }

    /** newBuilder */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> products;

        /** setIsOfferPersonalized */
        public Builder b(boolean personalized) {
            // The flag is dropped here, while the billing library keeps it in the built params.
            return this;
        }

        /** setProductDetailsParamsList */
        public Builder c(List<b_2> products) {
            this.products = products;
            return this;
        }

        public c_2 a() {
            return new c_2(products);
        }
    }

    /** Stands in for BillingFlowParams.ProductDetailsParams. */
    public static class b_2 {
        final ProductDetails details;

        private b_2(ProductDetails details) {
            this.details = details;
        }

        /** newBuilder */
        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails details;

            /** setProductDetails */
            public Builder b(ProductDetails details) {
                this.details = details;
                return this;
            }

            public b_2 a() {
                return new b_2(details);
            }
        }
    }
}
