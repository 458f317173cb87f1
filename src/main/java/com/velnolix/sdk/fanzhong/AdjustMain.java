/*
 * Wraps the Adjust attribution SDK behind static methods. Init builds an AdjustConfig, starts the
 * SDK and ties Adjust.onResume/onPause to the app's ZEventCenter lifecycle events. Attribution
 * changes are flattened into a '*'-separated string and pushed to Unity with UnitySendMessage.
 * Event tracking is stateful: CreateEvent stores one AdjustEvent in a static field, the Set/Add
 * methods fill it in, and TrackEvent sends it. Callers must therefore call CreateEvent before any
 * of them and finish one event before creating the next.
 */
package com.velnolix.sdk.fanzhong;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.velnolix.body.event.ZEvent;
import com.velnolix.body.event.ZEventCenter;
import com.velnolix.body.event.ZEventDispatch;
import com.velnolix.body.event.ZEventMgr;
import com.unity3d.player.UnityPlayer;

public class AdjustMain {
    /**
     * Application context used for the SDK config; set only by Init.
     */
    static Context mContext;
    /**
     * The single event under construction, shared by every Set/Add/Track method, so events can't
     * be built side by side and each CreateEvent replaces any unsent one.
     */
    static AdjustEvent mAdjustEvent;

    /**on_pause()和on_resume()添加到各自的活动生命周期*/

    public static void Init(Context _mContext, String _appToken, String _environment) {
        //手机环境  { AdjustConfig.ENVIRONMENT_SANDBOX 测试模式  AdjustConfig.ENVIRONMENT_PRODUCTION 生产模式}

        Log.d("adjust", "adjust Init environment==>" + _environment);
        // Stores the application context rather than the passed one, so the static field does not
        // keep an Activity alive.
        mContext = _mContext.getApplicationContext();
        // _environment is passed straight through, so callers must give one of the Adjust
        // environment constants noted above (sandbox or production).
        AdjustConfig config = new AdjustConfig(mContext, _appToken, _environment);
        config.setLogLevel(LogLevel.VERBOSE);
        // Lets the SDK keep sending tracked data while the app is in the background.
        config.setSendInBackground(true);
        // Asks Adjust for cost data, which fills the costType, costAmount and costCurrency fields
        // sent to Unity in the attribution string below.
        config.setNeedsCost(true);

        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.d("example", "adjust Attribution callback called!");
                Log.d("example", "adjust Attribution: " + attribution.toString());
            }
        });

        // Event success callback
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                Log.d("example", "adjust Event success callback called!");
                Log.d("example", "adjust Event success data: " + eventSuccessResponseData.toString());
            }
        });

        // Event failure callback
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                Log.d("example", "adjust Event failure callback called!");
                Log.d("example", "adjust Event failure data: " + eventFailureResponseData.toString());
            }
        });

        // Session success callback
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                Log.d("example", "adjust Session success callback called!");
                Log.d("example", "adjust Session success data: " + sessionSuccessResponseData.toString());
            }
        });

        // Session failure callback
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                Log.d("example", "adjust Session failure callback called!");
                Log.d("example", "adjust Session failure data: " + sessionFailureResponseData.toString());
            }
        });

        // Deferred deeplink callback
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                Log.d("example", "adjust Deferred deep link callback called!");
                Log.d("example", "adjust Deep link URL: " + deeplink);
                // Returning true tells Adjust to open the deferred deep link itself after this
                // callback.
                return true;
            }
        });

        //用来获取渠道信息和广告id  AdjustAtt
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // Joins eleven attribution fields with '*' in a fixed order that the Unity side
                // must split on; a null field is concatenated as the text null, e.g. a missing
                // campaign gives ...*network*null*adgroup*...
                String Attribution=attribution.trackerToken+"*"
                        +attribution.trackerName+"*"
                        +attribution.network+"*"
                        +attribution.campaign+"*"
                        +attribution.adgroup+"*"
                        +attribution.creative+"*"
                        +attribution.clickLabel+"*"
                        +attribution.adid+"*"
                        +attribution.costType+"*"
                        +attribution.costAmount+"*"
                        +attribution.costCurrency;
                System.out.println("adjust 发起归因回传");
                // Calls the method AdjustAtt on the Unity GameObject named sdks, with the string
                // as its argument.
                UnityPlayer.UnitySendMessage("sdks","AdjustAtt",Attribution);
            }
        });

        // Starts the SDK with this config, so every setter above must run before this call.
        Adjust.onCreate(config);

        // Adjust counts sessions from onResume/onPause, so the host activity's resume and pause,
        // relayed through ZEventCenter, are forwarded here; sessions are tracked only for
        // lifecycle events fired after Init.
        ZEventCenter.addStateListener(ZEventMgr.Override_onResume, new ZEventDispatch() {
            @Override
            public void Changed(ZEvent event) {
                System.out.println("adjust 恢复On_Resume");
                Adjust.onResume();
            }
        });

        ZEventCenter.addStateListener(ZEventMgr.Override_onPause, new ZEventDispatch() {
            @Override
            public void Changed(ZEvent event) {
                System.out.println("adjust 暂停On_Pause");
                Adjust.onPause();
            }
        });

        System.out.println("adjust 初始化完成");
    }

    /**
     * Returns the Adjust device identifier the SDK currently holds.
     */
    public static String GetAdId() {
        System.out.println("adjust 获取GetAdId");
        return Adjust.getAdid();
    }

    //创建事件
    public static void CreateEvent(String _eventId)
    {
        System.out.println("adjust 初始化事件CreateEvent" + _eventId);
         // Replaces any previous event; the id is the Adjust event token later logged in
         // TrackEvent.
         mAdjustEvent = new AdjustEvent(_eventId);
    }

    //设置回传标识符
    public static void SetCallbackId(String _callbackId)
    {
        System.out.println("adjust 设置回传标识符SetCallbackId" + _callbackId);
        mAdjustEvent.setCallbackId(_callbackId);
    }

    //事件跟踪
    public static void TrackEvent()
    {
        System.out.println("adjust 事件跟踪TrackEvent eventId："+mAdjustEvent.eventToken);
        // mAdjustEvent is not cleared after sending, so calling again without CreateEvent sends
        // the same event object again.
        Adjust.trackEvent(mAdjustEvent);
    }

    //收入跟踪
    public static void SetRevenue(float _money,String _currencyType)
    {
        System.out.println("adjust 收入跟踪SetRevenue money："+_money+ "货币类型:"+_currencyType);
        // The float amount is widened to double for Adjust, paired with the given currency code.
        mAdjustEvent.setRevenue(_money, _currencyType);
    }

    //事件数据去重
    public static void SetOrderId(String _orderId)
    {
        System.out.println("adjust 事件数据去重SetOrderId orderId："+_orderId);
        // Adjust uses the order id to drop duplicates, e.g. the same purchase tracked twice with
        // one order id is counted once.
        mAdjustEvent.setOrderId(_orderId);
    }

    //添加回传参数
    public static void AddCallbackParameter(String _key,String _value)
    {
        System.out.println("adjust 添加回传参数 key："+_key + "value:"+_value);
        // Callback parameters go to the app's own Adjust callback URLs; partner parameters, added
        // below, go to ad network partners.
        mAdjustEvent.addCallbackParameter(_key,_value);
    }

    //添加合作伙伴参数
    public static void AdPartnerParameter(String _key,String _value)
    {
        System.out.println("adjust 添加合作伙伴参数 key："+_key + "value:"+_value);
        mAdjustEvent.addPartnerParameter(_key,_value);
    }
}
