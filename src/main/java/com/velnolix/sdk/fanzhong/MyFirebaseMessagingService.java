/*
 * Keeps the current Firebase Cloud Messaging token in the Token field. Each instance registers for
 * the ZEventCenter fanzhong_init event when constructed and removes that listener in onDestroy.
 * The event's arg1 must be a UnityActivity, which is stored before an asynchronous token fetch
 * starts. The token is also replaced whenever FCM reports a new one through onNewToken.
 */
package com.velnolix.sdk.fanzhong;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.velnolix.body.UnityActivity;
import com.velnolix.body.event.ZEvent;
import com.velnolix.body.event.ZEventCenter;
import com.velnolix.body.event.ZEventDispatch;
import com.velnolix.body.event.ZEventMgr;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private UnityActivity unityActivity;
    public String Token;

    /**
     * Held in a field so the exact same listener can be removed in onDestroy.
     */
    private ZEventDispatch Init_ZEvent = new ZEventDispatch() {
        @Override
        public void Changed(ZEvent e) {
            onCreate((UnityActivity) e.arg1);
        }
    };
    public MyFirebaseMessagingService() {
        ZEventCenter.addStateListener(ZEventMgr.fanzhong_init,Init_ZEvent);
    }
    @Override
    public void onDestroy() {
        ZEventCenter.removeStateListener(ZEventMgr.fanzhong_init,Init_ZEvent);
        super.onDestroy();
    }
    /**
     * An overload taking an Activity, not the service's own onCreate() lifecycle method; it is
     * reached only through the init event.
     */
    public void onCreate(Activity activity) {
        unityActivity=(UnityActivity)activity;
        GetTokenId(unityActivity);
    }

    /**获取Token回调*/
    public void GetTokenId(Activity activity) {
        System.out.println("GetTokenId Token_GetTokenID == " +Token);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure the exception is logged and the previous Token is kept.
                if (!task.isSuccessful()) {
                    System.out.println(String.format("getInstanceId failed:%s", task.getException()));
                    return;
                }
                if (Token!=task.getResult()){
                    Token=task.getResult();
                    System.out.println("Token_GetTokenID == " +Token);
                }
            }
        });
    }

    /**令牌重新生成时回调*/
    @Override
    public void onNewToken(String newToken) {
        if (Token!=newToken){
            Token=newToken;
            System.out.println("重新生成令牌：onNewToken Token_GetTokenID == " +Token);
        }

    }
}
