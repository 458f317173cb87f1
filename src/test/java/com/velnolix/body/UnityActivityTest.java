/*
 * Checks that launching the activity leads to the push token being printed, and that bus listeners
 * see resume and then pause. Standard output is captured for the wait and restored in finally,
 * together with stopping the local price-list server, so a timed-out wait leaks neither into later
 * tests.
 */
package com.velnolix.body;

import static org.junit.Assert.assertEquals;

import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;
import com.velnolix.TestSupport;
import com.velnolix.body.event.ZEventCenter;
import com.velnolix.body.event.ZEventMgr;
import com.velnolix.sdk.fanzhong.util.PriceList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityActivityTest {
    @Test
    public void startFetchesThePushTokenAndForwardsResumeAndPause() throws Exception {
        HttpServer server = PriceList.serve(PriceList.TWO_PRODUCTS, new int[1]);
        List<String> lifecycle = new ArrayList<>();
        ZEventCenter.addStateListener(ZEventMgr.Override_onResume, e -> lifecycle.add("resume"));
        ZEventCenter.addStateListener(ZEventMgr.Override_onPause, e -> lifecycle.add("pause"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            // setup() runs create, start and resume, so the resume listener has fired by the time
            // it returns, and pause below adds the second entry.
            ActivityController<UnityActivity> controller = Robolectric.buildActivity(UnityActivity.class).setup();
            String token = FirebaseMessaging.getInstance().getToken().getResult();
            // The line is printed asynchronously, so the main looper is idled until the output
            // holds the same token that was fetched directly above.
            TestSupport.idleUntil(() -> out.toString().contains("Token_GetTokenID == " + token));
            controller.pause();
        } finally {
            System.setOut(stdout);
            server.stop(0);
        }
        assertEquals(List.of("resume", "pause"), lifecycle);
    }
}
