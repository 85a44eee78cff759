// Stand-in for the GDT (优量汇) ad SDK's VideoOption: only the members this app calls. The
// stand-in's ads play no sound or video frames, so the options are accepted and not kept.
package com.qq.e.ads.cfg;

public class VideoOption {
    private VideoOption() {
    }

    public static class Builder {
        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
