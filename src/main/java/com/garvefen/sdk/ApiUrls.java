/*
 * Builds server endpoint URLs by appending fixed paths to a base address that the
 * garvefen.api.base system property can override.
 */
package com.garvefen.sdk;

public class ApiUrls {

    private static final String baseUrl = System.getProperty("garvefen.api.base", "https://api.game-sdk.example/");


    public static String getConfigUrl() {
        return baseUrl+"ad/getConfig";
    }

    public static String getUpdateUrl() {
        return baseUrl+"app/resources/update";
    }




}
