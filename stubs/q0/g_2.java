package q0;

/** Stands in for Play billing's QueryPurchasesParams; the stand-in has one product type. */
public class g_2 {

    private g_2() {
    }

    /** newBuilder */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        /** setProductType */
        public Builder b(String type) {
            return this;
        }

        public g_2 a() {
            return new g_2();
        }
    }
}
