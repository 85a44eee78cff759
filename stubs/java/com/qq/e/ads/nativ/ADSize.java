// Stand-in for the GDT (优量汇) ad SDK's ADSize: only the member this app calls. Sizes are in dp;
// -1 means full width and -2 an automatic height.
package com.qq.e.ads.nativ;

public class ADSize {
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
