package com.android.billingclient.api;

import java.util.List;

/** Stands in for Play billing's QueryProductDetailsParams: the products asked about. */
public class g_2 {
    final List<b_2> products;

    private g_2(List<b_2> products) {
        this.products = products;
    }

    /** newBuilder */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> products;

        /** setProductList */
        public Builder b(List<b_2> products) {
            this.products = products;
            return this;
        }

        public g_2 a() {
            return new g_2(products);
        }
    }

    /** Stands in for QueryProductDetailsParams.Product: an id and a type. */
    public static class b_2 {
        final String id;

        private b_2(String id) {
            this.id = id;
        }

        /** newBuilder */
        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String id;

            /** setProductId */
            public Builder b(String id) {
                this.id = id;
                return this;
            }

            /** setProductType */
            public Builder c(String type) {
                // The type is dropped here, while the billing library keeps it on the product.
                return this;
            }

            public b_2 a() {
                return new b_2(id);
            }
        }
    }
}
