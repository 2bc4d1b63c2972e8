package P2;

/** Stands in for the consent SDK's ConsentRequestParameters; the stand-in's carry nothing. */
public class d_2 {

    private d_2() {
    }

    /** Stands in for ConsentRequestParameters.Builder. */
    public static class a_2 {
        /** build */
        public d_2 a() {
            return new d_2();
        }
    }
}
