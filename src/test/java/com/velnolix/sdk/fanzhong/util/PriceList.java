/*
 * Prepares each billing test. Through reflection it clears the lifecycle's static singleton, its
 * success flag and two static SKU collections, then empties the store. It then starts a counting
 * server with the given JSON and sets the price-list URL on the newly created lifecycle. All of
 * this state is static, so without the reset one test's catalogue would carry into the next.
 */
package com.velnolix.sdk.fanzhong.util;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpServer;
import com.velnolix.TestSupport;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/** Serves the price list from 127.0.0.1 and points a fresh billing lifecycle at it, with an empty store. */
public class PriceList {
    /**
     * Two products, gem_small at 0.99 and gem_big at 4.99, under the keys productid and price.
     */
    public static final String TWO_PRODUCTS = "[{\"productid\":\"gem_small\",\"price\":0.99},{\"productid\":\"gem_big\",\"price\":4.99}]";

    public static HttpServer serve(String json, int[] requests) throws Exception {
        set("INSTANCE", null);
        set("isGetSkuParamsSuccess", false);
        ((Map<?, ?>) get("LIST_OF_SKUS")).clear();
        ((Collection<?>) get("LIST_OF_SKUS_ITEM")).clear();
        BillingClient.clearStore();
        HttpServer server = TestSupport.serve(json, requests);
        // With INSTANCE cleared, getInstance builds a new lifecycle. The URL is set on it here, so
        // its first fetch goes to this server.
        BillingClientLifecycle.getInstance(RuntimeEnvironment.getApplication()).productUrl = TestSupport.url(server, "/sku_price.json");
        return server;
    }

    /**
     * Looks up a private field of BillingClientLifecycle and makes it accessible. Every field used
     * here is static, so null is passed as the target.
     */
    private static Field field(String name) throws NoSuchFieldException {
        Field field = BillingClientLifecycle.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(String name) throws Exception {
        return field(name).get(null);
    }

    private static void set(String name, Object value) throws Exception {
        field(name).set(null, value);
    }
}
