/*
 * Checks that a directly created messaging service fetches the push token once the init event is
 * fired, and that onNewToken overwrites the stored token. A service taken through create and
 * destroy must not react to init at all. The expected token is fetched from FirebaseMessaging
 * directly, so both sides compare the same value.
 */
package com.velnolix.sdk.fanzhong;

import static com.velnolix.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velnolix.body.UnityActivity;
import com.velnolix.body.event.ZEventCenter;
import com.velnolix.body.event.ZEventMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @Test
    public void initFetchesTheTokenAndNewTokenReplacesIt() throws Exception {
        MyFirebaseMessagingService service = new MyFirebaseMessagingService();
        String token = FirebaseMessaging.getInstance().getToken().getResult();

        // The activity is built but not set up, so its onCreate does not fire an init event of its
        // own; only this dispatch carries one.
        ZEventCenter.dispatchEvent(ZEventMgr.fanzhong_init, Robolectric.buildActivity(UnityActivity.class).get());
        idleUntil(() -> token.equals(service.Token));

        service.onNewToken("rotated-token");
        assertEquals("rotated-token", service.Token);
    }

    @Test
    public void aDestroyedServiceNoLongerFetchesOnInit() {
        // After destroy, the service is expected to no longer react to the bus, so the init below
        // must leave Token null.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().destroy().get();

        ZEventCenter.dispatchEvent(ZEventMgr.fanzhong_init, Robolectric.buildActivity(UnityActivity.class).get());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.Token);
    }
}
