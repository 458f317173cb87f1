/*
 * On create, sets up the shared request queue, a messaging service object and the billing
 * lifecycle bound to this activity. It then fires fanzhong_init with the activity as its argument,
 * so bus listeners can start. Resume and pause are forwarded as bus events with no argument, and
 * destroy tears the billing lifecycle down.
 */
package com.velnolix.body;

import android.app.Activity;
import android.os.Bundle;

import com.velnolix.body.event.ZEventCenter;
import com.velnolix.body.event.ZEventMgr;
import com.velnolix.sdk.fanzhong.MyFirebaseMessagingService;
import com.velnolix.sdk.fanzhong.helpers.HttpHelper;
import com.velnolix.sdk.fanzhong.util.BillingClientLifecycle;

/** The game's activity: sets up the SDK glue and forwards its lifecycle on the event bus. */
public class UnityActivity extends Activity {
    /** The Unity object that receives the SDK callbacks. */
    public String UnitySkdCallBack = "sdks";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HttpHelper.getRequestQueue(this);
        // The object is not kept. As its test shows, a new instance reacts to the init event,
        // which is why it is created before the dispatch below.
        new MyFirebaseMessagingService();
        BillingClientLifecycle.getInstance(getApplication()).create(this);
        ZEventCenter.dispatchEvent(ZEventMgr.fanzhong_init, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZEventCenter.dispatchEvent(ZEventMgr.Override_onResume, null);
    }

    @Override
    protected void onPause() {
        // Pause is fired before super.onPause, while resume is fired after super.onResume.
        ZEventCenter.dispatchEvent(ZEventMgr.Override_onPause, null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        BillingClientLifecycle.getInstance(getApplication()).destroy();
        super.onDestroy();
    }
}
