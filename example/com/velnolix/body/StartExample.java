/*
 * Plays a full start-up as the game would. The activity is set up against a local price-list
 * server, the Adjust glue is started offline and tracks one revenue event, and a purchase of a
 * listed product is launched. The launch code is printed rather than asserted. The main looper is
 * idled after setup and after the launch so that posted callbacks run before the server stops.
 */
package com.velnolix.body;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.sun.net.httpserver.HttpServer;
import com.velnolix.TestSupport;
import com.velnolix.sdk.fanzhong.AdjustMain;
import com.velnolix.sdk.fanzhong.util.BillingClientLifecycle;
import com.velnolix.sdk.fanzhong.util.PriceList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android (Robolectric here) launches UnityActivity, then this plays the Unity scripts'
 * part. The price list comes from a server on 127.0.0.1; Adjust runs offline.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // serve clears the billing singleton and sets the price-list URL on a fresh one, so it
        // runs before the activity picks that instance up in onCreate.
        HttpServer server = PriceList.serve(PriceList.TWO_PRODUCTS, new int[1]);
        UnityActivity activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
        TestSupport.idleFor(1000);

        Adjust.setOfflineMode(true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        AdjustMain.Init(activity, "abcdefghijkl", AdjustConfig.ENVIRONMENT_SANDBOX);
        AdjustMain.CreateEvent("evt001");
        AdjustMain.SetRevenue(0.99f, "USD");
        AdjustMain.TrackEvent();

        int code = BillingClientLifecycle.getInstance(activity.getApplication())
                .launchBillingFlow(activity, "gem_small", "https://game.example/pay", "device-1", "");
        System.out.println("launchBillingFlow(gem_small) answered " + code);
        TestSupport.idleFor(1000);
        server.stop(0);
    }
}
