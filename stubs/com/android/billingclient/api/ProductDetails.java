package com.android.billingclient.api;

/** Stands in for Play billing's ProductDetails of a one-time product. */
public class ProductDetails {
    private final String productId;
    private final Offer offer;

    ProductDetails(String productId, String formattedPrice) {
        this.productId = productId;
        this.offer = new Offer(formattedPrice);
    }

    /** getProductId */
    public String b() {
        return productId;
    }

    /** getOneTimePurchaseOfferDetails */
    public Offer a() {
        // Never null here; the billing library gives null for subscription products.
        return offer;
    }

    public static class Offer {
        private final String formattedPrice;

        Offer(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        /** getFormattedPrice */
        public String a() {
            return formattedPrice;
        }
    }
}
