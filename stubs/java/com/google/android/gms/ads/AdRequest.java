/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that can't be had here: an ad request and
 * its builder. With no ad network there is nothing to send, so the test devices named are dropped.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
