/*
 * Read-only page entry with a URL, a numeric width and a position string.
 */
package com.bradalix.sdk.bean;

public class HomePager {

    private String url;
    private double width;
    private String position;

    public String getUrl() {
        return url;
    }

    public double getWidth() {
        return width;
    }

    public String getPosition() {
        return position;
    }
}
