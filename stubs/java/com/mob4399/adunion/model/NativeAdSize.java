// Stand-in for the 4399 ad SDK: the size of a native ad's view, in layout units.
package com.mob4399.adunion.model;

public class NativeAdSize {
    private final int width;
    private final int height;

    public NativeAdSize(int width, int height) {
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
