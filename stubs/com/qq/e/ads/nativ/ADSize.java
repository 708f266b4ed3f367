/*
 * Stand-in for the GDT ad SDK's native ADSize (an ad service, not rebuilt here): width and height
 * in dp.
 */
package com.qq.e.ads.nativ;

public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
