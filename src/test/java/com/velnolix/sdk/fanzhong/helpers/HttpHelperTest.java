/*
 * Exercises the HTTP helper against a local server that answers every path with the same JSON
 * body. Responses come back as Handler messages on the main looper and are recorded as "what obj".
 * VolleyPost and VolleyGet use the caller's what code, while VolleyGetStr sends 0, as the expected
 * list shows. Requests to a server that is gone must post nothing.
 */
package com.velnolix.sdk.fanzhong.helpers;

import static com.velnolix.TestSupport.idleFor;
import static com.velnolix.TestSupport.idleUntil;
import static com.velnolix.TestSupport.url;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.velnolix.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private static final String BODY = "{\"ok\":true}";
    private final List<String> messages = new ArrayList<>();
    /**
     * The callback returns add's result, which is true, so the message counts as handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what + " " + msg.obj));
    private HttpServer server;

    @Before
    public void start() throws Exception {
        // The request queue is set up before any request, as the activity does in onCreate.
        HttpHelper.getRequestQueue(RuntimeEnvironment.getApplication());
        server = TestSupport.serve(BODY, new int[1]);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void responsesReachTheHandlerAsMessages() throws Exception {
        HttpHelper.getNetworkUtils().VolleyPost(url(server, "/post"), new JSONObject("{\"a\":1}"), handler, 5);
        // Each request is awaited before the next starts, so the three messages arrive in a fixed
        // order.
        idleUntil(() -> messages.size() == 1);
        HttpHelper.getNetworkUtils().VolleyGet(url(server, "/get"), null, handler, 6);
        idleUntil(() -> messages.size() == 2);
        HttpHelper.VolleyGetStr(url(server, "/text"), handler);
        idleUntil(() -> messages.size() == 3);
        assertEquals(List.of("5 " + BODY, "6 " + BODY, "0 " + BODY), messages);
    }

    @Test
    public void failedRequestsSendNothing() throws Exception {
        String closed = url(server, "/gone");
        // Stopping the server after taking its URL leaves nothing listening on that port, so both
        // requests fail.
        server.stop(0);
        HttpHelper.getNetworkUtils().VolleyGet(closed, null, handler, 6);
        HttpHelper.VolleyGetStr(closed, handler);
        // Only a fixed wait can show that no message arrives.
        idleFor(500);
        assertEquals(List.of(), messages);
    }
}
