/*
 * Immutable pair of an int image and a title string, set only by the constructor.
 */
package com.zalranex.numjiandang.entity;

public class Main {
    private int image;
    private String imageTitle;

    public Main(int image, String imageTitle) {
        this.image = image;
        this.imageTitle = imageTitle;
    }

    public int getImage() {
        return image;
    }

    public String getImageTitle() {
        return imageTitle;
    }
}
