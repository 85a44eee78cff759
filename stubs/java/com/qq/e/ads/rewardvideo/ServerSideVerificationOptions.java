// Stand-in for the GDT (优量汇) ad SDK's ServerSideVerificationOptions: only the members this app
// calls. They go to the network's server-side reward callback, which the stand-in does not make,
// so they are accepted and not kept.
package com.qq.e.ads.rewardvideo;

public class ServerSideVerificationOptions {
    private ServerSideVerificationOptions() {
    }

    public static class Builder {
        public Builder setUserId(String userId) {
            return this;
        }

        public Builder setCustomData(String customData) {
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
