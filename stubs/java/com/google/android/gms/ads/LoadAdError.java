package com.google.android.gms.ads;

/**
 * Part of the AdMob stand-in.
 */
public class LoadAdError {
    private final String message;

    /**
     * Holds only a message; AdMob's LoadAdError also has a code and domain.
     */
    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
