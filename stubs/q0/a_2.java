package q0;

/** Stands in for Play billing's AcknowledgePurchaseParams: the token of the purchase. */
public class a_2 {
    public final String token;

    private a_2(String token) {
        this.token = token;
    }

    /** newBuilder */
    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String token;

        /** setPurchaseToken */
        public Builder b(String token) {
            this.token = token;
            return this;
        }

        public a_2 a() {
            return new a_2(token);
        }
    }
}
