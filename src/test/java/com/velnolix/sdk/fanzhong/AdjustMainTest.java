/*
 * Tests the Adjust glue by starting a real offline SDK through AdjustMain.Init and then swapping
 * the SDK's private activity handler for a recording proxy. Each call through the proxy is logged
 * as its method name and first argument, then passed on to the real handler. The tests can
 * therefore check what AdjustMain forwards while the SDK behaves as before.
 */
package com.velnolix.sdk.fanzhong;

import static com.velnolix.TestSupport.idleUntil;
import static com.velnolix.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustInstance;
import com.adjust.sdk.IActivityHandler;
import com.velnolix.body.event.ZEventCenter;
import com.velnolix.body.event.ZEventMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdjustMainTest {
    /** The calls that reach the SDK's activity handler, each as its method name and first argument. */
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * The real handler, kept so the proxy can delegate to it and teardown can stop it.
     */
    private IActivityHandler handler;

    /** Starts a fresh SDK offline through AdjustMain, and records what reaches its activity handler. */
    @Before
    public void init() throws Exception {
        Adjust.setOfflineMode(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AdjustMain.Init(activity, "abcdefghijkl", AdjustConfig.ENVIRONMENT_SANDBOX);

        // If Init did not start the SDK this field holds null, and the assertion below fails with
        // its message instead of a later failure inside the proxy.
        Field field = AdjustInstance.class.getDeclaredField("activityHandler");
        field.setAccessible(true);
        handler = (IActivityHandler) field.get(Adjust.getDefaultInstance());
        assertNotNull("the SDK did not start", handler);
        // The proxy replaces the field on the default instance, so every later AdjustMain call to
        // the handler passes through it. args is null for methods with no parameters, so such
        // calls are recorded with a null first argument.
        field.set(Adjust.getDefaultInstance(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IActivityHandler.class}, (proxy, method, args) -> {
                    calls.add(new Object[] {method.getName(), args == null ? null : args[0]});
                    return method.invoke(handler, args);
                }));
    }

    /** Stops the SDK, so that later tests that fire the lifecycle events find it not started. */
    @After
    public void teardown() throws Exception {
        // Called on the real handler, not the proxy, so the teardown is not recorded.
        handler.teardown();
        Field instance = Adjust.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        // Clearing the static defaultInstance leaves no started instance for the next test's Init.
        instance.set(null, null);
    }

    /**
     * Gathers the recorded first arguments of every call with this method name, in call order. The
     * list is empty when there were none.
     */
    private List<Object> calledWith(String method) {
        List<Object> args = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals(method)) {
                args.add(call[1]);
            }
        }
        return args;
    }

    @Test
    public void initStartsTheSdkWhoseAttributionReachesUnityAndLifecycleReachesTheSdk() {
        // The config is read back from the handler, so these checks cover what Init actually
        // handed the SDK, including all five tracking and deeplink listeners.
        AdjustConfig config = handler.getAdjustConfig();
        assertEquals("abcdefghijkl", config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, config.environment);
        assertNotNull(config.onEventTrackingSucceededListener);
        assertNotNull(config.onEventTrackingFailedListener);
        assertNotNull(config.onSessionTrackingSucceededListener);
        assertNotNull(config.onSessionTrackingFailedListener);
        assertNotNull(config.onDeeplinkResponseListener);

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerToken = "tt";
        attribution.trackerName = "name";
        attribution.network = "net";
        attribution.adgroup = "group";
        attribution.creative = "creative";
        attribution.clickLabel = "label";
        attribution.adid = "adid";
        attribution.costType = "cpi";
        attribution.costAmount = 1.5;
        attribution.costCurrency = "EUR";
        // The listener is called directly. The expected message joins the attribution fields with
        // '*', and the fourth field prints null because the test leaves it unset; cost amount 1.5
        // prints as 1.5.
        config.onAttributionChangedListener.onAttributionChanged(attribution);
        assertEquals(List.of("sdks.AdjustAtt: tt*name*net*null*group*creative*label*adid*cpi*1.5*EUR"), unityMessages());

        // Dispatching with no activity shows that Init registered bus listeners forwarding resume
        // and pause to the handler. Only the presence of at least one call of each is checked.
        ZEventCenter.dispatchEvent(ZEventMgr.Override_onResume, null);
        ZEventCenter.dispatchEvent(ZEventMgr.Override_onPause, null);
        assertTrue(calledWith("onResume").size() > 0);
        assertTrue(calledWith("onPause").size() > 0);
    }

    @Test
    public void eventIsBuiltInStepsAndTrackedAndCreateEventReplacesIt() {
        AdjustMain.CreateEvent("evt001");
        AdjustMain.SetCallbackId("cb1");
        AdjustMain.SetRevenue(0.5f, "EUR");
        AdjustMain.SetOrderId("order1");
        AdjustMain.AddCallbackParameter("ck", "cv");
        AdjustMain.AdPartnerParameter("pk", "pv");
        AdjustMain.TrackEvent();
        // The second CreateEvent starts a new event, so the callback id and order id set on the
        // first do not carry over, as the null checks on the second event show.
        AdjustMain.CreateEvent("evt002");
        AdjustMain.TrackEvent();

        List<Object> tracked = calledWith("trackEvent");
        assertEquals(2, tracked.size());
        AdjustEvent event = (AdjustEvent) tracked.get(0);
        assertEquals("evt001", event.eventToken);
        assertEquals("cb1", event.callbackId);
        // 0.5f converts exactly to 0.5, so a delta of zero holds.
        assertEquals(0.5, event.revenue, 0);
        assertEquals("EUR", event.currency);
        assertEquals("order1", event.orderId);
        assertEquals(Map.of("ck", "cv"), event.callbackParameters);
        assertEquals(Map.of("pk", "pv"), event.partnerParameters);
        AdjustEvent second = (AdjustEvent) tracked.get(1);
        assertEquals("evt002", second.eventToken);
        assertNull(second.callbackId);
        assertNull(second.orderId);
    }

    @Test
    public void adIdIsTheOneTheSdkHolds() throws Exception {
        // The resume lets the SDK create its activity state, which happens later on the looper,
        // hence the wait until it is non-null.
        ZEventCenter.dispatchEvent(ZEventMgr.Override_onResume, null);
        idleUntil(() -> handler.getActivityState() != null);
        // The adid is written straight into the SDK's state, so the assertion shows GetAdId
        // returns what the SDK holds at the time of the call.
        handler.getActivityState().adid = "adid-42";
        assertEquals("adid-42", AdjustMain.GetAdId());
    }
}
