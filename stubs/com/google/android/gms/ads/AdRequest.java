// Stand-in for the ad SDK's AdRequest: ads are a service that is not rebuilt here, so a request
// carries nothing and reaches no server.
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * Offers only build(); the library's Builder also takes request options.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
