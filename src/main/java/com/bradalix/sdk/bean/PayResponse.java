/*
 * Type and url pair; WebViewActivity loads its url for pay pages.
 */
package com.bradalix.sdk.bean;

public class PayResponse {

    private String type;
    private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
