package app.ads;

import p1.b_2;

/**
 * An ad error as the ad service sends it: a code and a message.
 */
public final class AdErrorParcel {
    private final int code;
    private final String message;

    public AdErrorParcel(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public b_2 toAdError() {
        return new b_2(code, message);
    }
}
