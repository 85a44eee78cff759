/*
 * Pairs a type string with base64 text; toString labels the second field "base64.txt" rather than
 * by its field name.
 */
package com.garvefen.sdk.bean;

public class SendInfo {
    private String type;
    private String base64;

    public String getBase64() {
        return base64;
    }

    public String getType() {
        return type;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SendInfo{" +
                "type='" + type + '\'' +
                ", base64.txt='" + base64 + '\'' +
                '}';
    }
}
