package p1;

/** Stands in for the ads SDK's AdRequest; the stand-in's requests carry nothing. */
public class g_2 {

    private g_2() {
    }

    /** Stands in for AdRequest.Builder. */
    public static class a_2 {
        /** build */
        public g_2 g() {
            return new g_2();
        }
    }
}
