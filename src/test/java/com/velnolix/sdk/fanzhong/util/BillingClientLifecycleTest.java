/*
 * Tests the billing lifecycle against the in-process store in BillingClient and a local price-list
 * server that counts its requests. Every test begins with start(), which resets the lifecycle
 * through PriceList.serve, lists products in the store, launches the activity and waits for the
 * first OnSkuDetailsResponse sent to Unity. The request counter then shows when the lifecycle
 * fetches the price list again: on reconnects, for an unknown product, on consume after destroy,
 * and on entering the game with no price list loaded. Purchase delivery is traced through Unity
 * messages, shared preferences and the log.
 */
package com.velnolix.sdk.fanzhong.util;

import static com.velnolix.TestSupport.idleFor;
import static com.velnolix.TestSupport.idleUntil;
import static com.velnolix.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpServer;
import com.velnolix.body.UnityActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingClientLifecycleTest {
    /**
     * A one-element array, so the server's handler thread can increment the count the test reads.
     */
    private final int[] requests = new int[1];
    private HttpServer server;
    private UnityActivity activity;
    private BillingClientLifecycle billing;

    /**
     * Launches the game's activity, which creates the lifecycle, with the store listing these products
     * in this currency, and waits for the first price list.
     */
    private void start(String priceList, String currency, String... products) throws Exception {
        // Reset so that a test calling start twice, as the last one does, counts from zero again.
        requests[0] = 0;
        server = PriceList.serve(priceList, requests);
        for (String product : products) {
            BillingClient.addProduct(product, currency);
        }
        activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
        billing = BillingClientLifecycle.getInstance(RuntimeEnvironment.getApplication());
        // The currency message marks that the first price-list request was answered and the store
        // queried, so each test begins from that point.
        idleUntil(() -> unityMessages().stream().anyMatch(m -> m.startsWith("sdks.OnSkuDetailsResponse: ")));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void catalogueSendsTheStoreCurrencyThenQueriesOwnedPurchases() throws Exception {
        start(PriceList.TWO_PRODUCTS, "EUR", "gem_small", "gem_big");
        assertEquals(1, requests[0]);
        // gem_small and gem_big are both listed in EUR, and that currency is what reaches Unity.
        assertTrue(unityMessages().contains("sdks.OnSkuDetailsResponse: EUR"));
        idleUntil(() -> ShadowLog.getLogsForTag("BillingLifecycle").stream()
                .anyMatch(item -> item.msg.contains("onQueryPurchasesResponse: responseCode:0")));
    }

    @Test
    public void catalogueFallsBackToUsdWhenTheStoreListsNoneOfIt() throws Exception {
        // With no product listed in the store, the message still carries USD.
        start(PriceList.TWO_PRODUCTS, "USD");
        assertTrue(unityMessages().contains("sdks.OnSkuDetailsResponse: USD"));
    }

    @Test
    public void setupReconnectsWhenDisconnectedButNotWhenBillingIsUnavailable() throws Exception {
        start(PriceList.TWO_PRODUCTS, "USD");
        billing.onBillingSetupFinished(result(BillingResponseCode.SERVICE_DISCONNECTED));
        idleUntil(() -> requests[0] == 2);
        billing.onBillingServiceDisconnected();
        idleUntil(() -> requests[0] == 3);
        // SERVICE_DISCONNECTED during setup led to a second fetch and the disconnect callback to a
        // third. BILLING_UNAVAILABLE leads to none, so after idling the count is still 3.
        billing.onBillingSetupFinished(result(BillingResponseCode.BILLING_UNAVAILABLE));
        idleFor(300);
        assertEquals(3, requests[0]);
    }

    @Test
    public void paidFlowAndOwnedPurchasesAreDeliveredAndUnpaidFlowIsNot() throws Exception {
        start(PriceList.TWO_PRODUCTS, "USD", "gem_small");

        // Without payNextFlow the store posts USER_CANCELED, yet the launch still returns OK, and
        // no OnPaySuccess may follow.
        assertEquals(BillingResponseCode.OK, billing.launchBillingFlow(activity, "gem_small", "cb", "device", "extra"));
        idleFor(200);
        assertFalse(unityMessages().stream().anyMatch(m -> m.startsWith("sdks.OnPaySuccess")));

        // Only the next launch is paid. The store creates a held purchase with a random token and
        // order id and posts OK.
        BillingClient.payNextFlow();
        assertEquals(BillingResponseCode.OK, billing.launchBillingFlow(activity, "gem_small", "cb", "device", "extra"));
        idleUntil(() -> unityMessages().stream().anyMatch(m -> m.startsWith("sdks.OnPaySuccess")));
        Purchase purchase = BillingClient.heldPurchases().get(0);
        // After the callback string and the fixed id come the sku, purchase time, a 1, the token,
        // an empty field and the order id, all joined by '*'.
        assertTrue(unityMessages().contains("sdks.OnPaySuccess: cb*com.velnolix.sgzsj.android*gem_small*"
                + purchase.getPurchaseTime() + "*1*" + purchase.getPurchaseToken() + "**" + purchase.getOrderId()));
        assertEquals(purchase.getPurchaseToken(),
                activity.getSharedPreferences("PayCheck", Context.MODE_PRIVATE).getString("PID", null));
        // The first logger entry records gem_small at its price-list price of 0.99, in USD.
        assertEquals("purchase 0.99 USD", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);

        // The purchase is still held, since it was never consumed, so querying delivers it again
        // and makes two OnPaySuccess messages.
        billing.queryPurchases();
        idleUntil(() -> unityMessages().stream().filter(m -> m.startsWith("sdks.OnPaySuccess")).count() == 2);
    }

    @Test
    public void unknownSkuFetchesThePriceListAgain() throws Exception {
        start(PriceList.TWO_PRODUCTS, "USD");
        // gem_huge is not in the price list, so the launch returns SERVER_DISCONNECT and a second
        // fetch follows.
        assertEquals(BillingClientLifecycle.SERVER_DISCONNECT, billing.launchBillingFlow(activity, "gem_huge", "cb", "device", "extra"));
        idleUntil(() -> requests[0] == 2);
    }

    @Test
    public void consumeAndAcknowledgeReachTheHeldPurchase() throws Exception {
        start(PriceList.TWO_PRODUCTS, "USD", "gem_big");
        BillingClient.payNextFlow();
        billing.launchBillingFlow(activity, "gem_big", "cb", "device", "extra");
        idleUntil(() -> !BillingClient.heldPurchases().isEmpty());
        Purchase purchase = BillingClient.heldPurchases().get(0);

        billing.acknowledgePurchase(purchase.getPurchaseToken());
        idleUntil(purchase::isAcknowledged);
        // Consume returns REQUEST_OK at once; the store's held list empties only once the looper
        // has run.
        assertEquals(BillingClientLifecycle.REQUEST_OK, billing.ConsumeInAppPurchase(purchase.getPurchaseToken()));
        idleUntil(() -> BillingClient.heldPurchases().isEmpty());
    }

    @Test
    public void destroyEndsTheConnectionAndConsumeThenReconnects() throws Exception {
        start(PriceList.TWO_PRODUCTS, "USD");
        // With the connection ended, consume returns SERVER_DISCONNECT and reconnects, which shows
        // as a second price-list request.
        billing.destroy();
        assertEquals(BillingClientLifecycle.SERVER_DISCONNECT, billing.ConsumeInAppPurchase("token"));
        idleUntil(() -> requests[0] == 2);
    }

    @Test
    public void enteringTheGameFetchesThePriceListOnlyWhenNoneIsLoaded() throws Exception {
        // An empty list leaves no price list loaded, so entering the game fetches again, making
        // request 2. The second start resets the lifecycle and counter with two products, and
        // entering then fetches nothing, so the count stays 1.
        start("[]", "USD");
        billing.GetSkuParams_OnRoleEnterGame();
        idleUntil(() -> requests[0] == 2);
        // Lets callbacks from the second fetch run before the server is replaced.
        idleFor(200);
        server.stop(0);
        start(PriceList.TWO_PRODUCTS, "USD");
        billing.GetSkuParams_OnRoleEnterGame();
        idleFor(300);
        assertEquals(1, requests[0]);
    }
}
