/*
 * Wraps the Play Billing client in a single process-wide instance that connects, loads a remote
 * price list, fetches product details, launches one-time purchases and reports completed purchases
 * to Unity. create builds the client and connects. A successful setup calls GetSkuParams, whose
 * HTTP handler fills the static price map and product list and then calls querySkuDetails. The
 * details callback caches ProductDetails, sends a currency code to Unity and then calls
 * queryPurchases. Both purchase callbacks feed processPurchases and OnPay2Success, which read the
 * callback URL that launchBillingFlow stored per product. create must run before any other method,
 * since billingClient stays null until then.
 */
package com.velnolix.sdk.fanzhong.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.velnolix.body.UnityActivity;
import com.velnolix.sdk.fanzhong.helpers.HttpHelper;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the listener for connection setup, product details, purchase queries and
 * purchase updates, so every asynchronous result comes back into this class.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener, PurchasesResponseListener {

    private static final String TAG = "BillingLifecycle";
    private static final String LogTitle="Billing_V5支付： ";
    /**
     * Maps product id to the price read from the remote JSON. It is static, so it outlives
     * instances and lasts for the whole process. It is also the duplicate guard that keeps
     * LIST_OF_SKUS_ITEM to one entry per id.
     */
    private static final Map<String, Double> LIST_OF_SKUS = new HashMap<>();
    /**
     * Holds the product list sent to queryProductDetailsAsync. An entry is added only when its id
     * is first put into LIST_OF_SKUS, so the two stay in step.
     */
    private static final List<QueryProductDetailsParams.Product> LIST_OF_SKUS_ITEM = new ArrayList<>();

    /**
     * Return values of ConsumeInAppPurchase and of launchBillingFlow's early exit; REQUEST_OK has
     * the same value as BillingResponseCode.OK.
     */
    public static final int SERVER_DISCONNECT=1;
    public static final int REQUEST_OK=0;
    /**
     * Set true once a JSON response parses, even if it held zero products, which is why
     * GetSkuParams_OnRoleEnterGame also checks the list size.
     */
    private  static  boolean isGetSkuParamsSuccess=false;
    /**
     * Receives every list that processPurchases handles, null included. postValue lets billing
     * callbacks update it from any thread.
     */
    public MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();
    /**
     * Keyed by product id; launchBillingFlow can only start a purchase for ids present here.
     */
    public HashMap<String, ProductDetails> skusWithSkuDetails = new HashMap<>();
    /**
     * Product id to the callback_url given to launchBillingFlow. OnPay2Success reads the entry and
     * removes it, so each URL is used for one reported purchase.
     */
    public HashMap<String, String> payCertificate = new HashMap<>();
    private Application app;
    private BillingClient billingClient;
    /**
     * Set in create. Supplies the SharedPreferences, the package name and the Unity object name
     * that receives callbacks.
     */
    private UnityActivity unityActivity;
    /**
     * Source of the price list for all GetSkuParams calls in this class.
     */
    String productUrl="https://cdn.example/all_products/Android/sku_price.json";
    private static volatile BillingClientLifecycle INSTANCE;
    /**
     * Double-checked locking on a volatile field. Only the Application from the first call is
     * kept, and later arguments are ignored.
     */
    public static BillingClientLifecycle getInstance(Application app) {
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null)
                    INSTANCE = new BillingClientLifecycle(app);
            }
        }
        return INSTANCE;
    }

    private BillingClientLifecycle(Application app){
        this.app = app;
    }

    /**
     * The cast throws ClassCastException unless the activity is a UnityActivity. Each call builds
     * a new client, and the connection result arrives in onBillingSetupFinished.
     */
    public void create(Activity activity) {
        Log.d(TAG, LogTitle+"ON_CREATE");
        this.unityActivity=(UnityActivity) activity;

        Log.d(TAG, LogTitle+"BillingClient发起初始化");
        billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build();
        if (!billingClient.isReady()) {
            Log.d(TAG, LogTitle+"BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    /**
     * 消耗商品
     */
    public int ConsumeInAppPurchase(String purchaseToken) {
        // When disconnected, nothing is consumed: a reconnect starts and SERVER_DISCONNECT tells
        // the caller to retry.
        if(!billingClient.isReady()){
            billingClient.startConnection(this);
            Log.d(TAG, LogTitle+"ConsumeInAppPurchase: Billing Server disconnect!!!Try to connect again.");
            return SERVER_DISCONNECT;
        }
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult consumeBillingResult, @NonNull String outToken) {
                if (consumeBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the consume operation.
                    Log.d(TAG, LogTitle+"consume success,data:"+outToken);
                }
                else {
                    Log.d(TAG, LogTitle+"consume fail,"+"data:"+outToken
                            +" ,ResponseCode:"+consumeBillingResult.getResponseCode()
                            +" ,DebugMessage:"+consumeBillingResult.getDebugMessage());
                }
            }
        };
        // consumeAsync returns at once, so the REQUEST_OK below only means the request was
        // submitted; success or failure appears only in the listener's log.
        billingClient.consumeAsync(consumeParams, listener);
        int responseCode=REQUEST_OK;//默认0
        Log.d(TAG, LogTitle+"BuyInAppPurchase: Get code number:"+responseCode);
        return responseCode;
    }

    /**
     * 刚进入游戏时 ，判断是否获取订单参数，若无且GetSkuParams没有正确实例化
     * 重新调用 GetSkuParams(url);
     */
    public void GetSkuParams_OnRoleEnterGame() {
        // When disconnected it only reconnects; a successful setup calls GetSkuParams itself.
        if(!billingClient.isReady()){
            //链接中断，重新链接
            billingClient.startConnection(this);
            Log.d(TAG, LogTitle+"GetSkuParams_OnRoleEnterGame: Billing Server disconnect!!!Try to connect again.");
            return ;
        }
        Log.d(TAG, LogTitle+"GetSkuParams_OnRoleEnterGame: isGetSkuParamsSuccess: "+isGetSkuParamsSuccess+",LIST_OF_SKUS_ITEM.size():"+LIST_OF_SKUS_ITEM.size());
        // Refetches when no response has parsed yet or the parsed array was empty.
        if (!isGetSkuParamsSuccess || LIST_OF_SKUS_ITEM.size()<=0){
            GetSkuParams(productUrl);
        }
    }
    /**
     * 获取所有商品的参数
     */
    void GetSkuParams(String url){
        Log.d(TAG, LogTitle+getClass().getSimpleName()+":开始GetSkuParams");
        // Handler(Callback) binds to the calling thread's Looper, so GetSkuParams must run on a
        // thread that has one; handleMessage later runs on that same thread.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                try {
                    // msg.obj must be JSON array text. For example
                    // [{"productid":"gem_1","price":"0.99"}] puts gem_1→0.99 into LIST_OF_SKUS and
                    // adds one INAPP product. An id already present is skipped, so a refetch never
                    // changes a stored price. A non-numeric price throws NumberFormatException,
                    // which the JSONException catch does not handle.
                    JSONArray jsonArray=new JSONArray(msg.obj.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject skuobjJsonObject = jsonArray.getJSONObject(i);
                        String skuStr = skuobjJsonObject.get("productid").toString();
                        Double price = Double.parseDouble(skuobjJsonObject.get("price").toString());
                        if(!LIST_OF_SKUS.containsKey(skuStr)){
                            LIST_OF_SKUS.put(skuStr, price);
                            QueryProductDetailsParams.Product product=QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(skuStr)
                                    .setProductType(BillingClient.ProductType.INAPP).build();
                            LIST_OF_SKUS_ITEM.add(product);
                        }
                    }
                    Log.d(TAG, LogTitle+":结束GetSkuParams。LIST_OF_SKUS_ITEM.size:"+LIST_OF_SKUS_ITEM.size());
                    // Details are queried only after the whole array parses; on a JSONException
                    // neither the flag nor the query changes.
                    isGetSkuParamsSuccess=true;
                    // 此处进行 QuerySkuDetail 的异步查询
                    querySkuDetails();
                } catch (JSONException e) {
                    e.printStackTrace(System.err);
                    Log.d(TAG, LogTitle+ "Http请求回调异常！！！");
                }
                // Returning true marks the message as handled.
                return true;
            }
        });
        HttpHelper.getNetworkUtils();
        HttpHelper.VolleyGetStr(url, handler);
    }


    public void destroy() {
        Log.d(TAG, LogTitle+"ON_DESTROY");
        if (billingClient.isReady()) {
            Log.d(TAG, LogTitle+"BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    /**
     *  初始化结果
     * @param billingResult
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, LogTitle+"onBillingSetupFinished:初始化结果responseCode: "+responseCode+"debugMessage: "+billingResult.getDebugMessage());
        // OK loads the price list, which chains into details and purchase queries. The three
        // transient codes reconnect at once with no delay or retry limit. BILLING_UNAVAILABLE and
        // all other codes only log and leave the client unconnected.
        switch (responseCode){
            case  BillingClient.BillingResponseCode.OK:
                Log.d(TAG, LogTitle+"BillingClient初始化成功");
                // 异步接口的话 需要访问网络
                GetSkuParams(productUrl);
                break;
            case  BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case  BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case  BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                Log.d(TAG, LogTitle+"BillingClient初始化失败 code==>"+responseCode);
                // 尝试重新连接
                billingClient.startConnection(this);
                break;
            case  BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                Log.d(TAG, LogTitle+"BillingClient初始化失败 code==>"+responseCode);

                break;
            default:
                Log.d(TAG, LogTitle+"BillingClient初始化失败 code==>"+responseCode);
        }
    }
    /**
     * 与结算服务断开连接时重新连接
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, LogTitle+"onBillingServiceDisconnected");
        // Each successful reconnect goes through onBillingSetupFinished again, so the whole price,
        // details and purchase chain reruns.
        billingClient.startConnection(this);
    }
    /**
     * 查询商品详情
     */
    public void querySkuDetails() {
        Log.d(TAG, LogTitle+"querySkuDetails查询sku详情");
        // Passes the shared static list directly; results come back in onProductDetailsResponse.
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(LIST_OF_SKUS_ITEM)
                .build();

        Log.i(TAG, LogTitle+"querySkuDetailsAsync异步查询sku详情开始");
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
    }
    /**
     * onProductDetailsResponse
     * @param billingResult
     * @param productDetailsList
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult,List<ProductDetails> productDetailsList) {
        Log.i(TAG, LogTitle+"onProductDetailsResponse: 异步查询sku详情结束。");
        if(null==billingResult){
            Log.wtf(TAG, LogTitle+"onProductDetailsResponse: null BillingResult！！！");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.i(TAG, LogTitle+"onProductDetailsResponse: responseCode:" + responseCode +"debugMessage: "+debugMessage);
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.i(TAG, LogTitle+"onProductDetailsResponse: 获取本地化支付信息成功 ");
                if(null==productDetailsList) {
                    Log.i(TAG, LogTitle+"onProductDetailsResponse: 获取本地化支付信息productDetailsList为空 ");
                }
                else {
                    Log.i(TAG, LogTitle+"onProductDetailsResponse:productDetailsList.size(): "+productDetailsList.size());
                    // 放进集合方便取用
                    for (int i = 0; i < productDetailsList.size(); i++) {
                        // Entries are overwritten by product id and never removed.
                        skusWithSkuDetails.put(productDetailsList.get(i).getProductId(),productDetailsList.get(i));
                    }
                    // 默认货币类型
                    String currencyCode="USD";
                    // The currency comes from the first product's one-time offer. If that offer is
                    // null, the exception is caught and "USD" stays. For example, a first product
                    // priced in EUR sends "EUR".
                    try {
                        if(productDetailsList.size()>0){
                            currencyCode =productDetailsList.get(0).getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                        }
                        else{
                            Log.e(TAG, LogTitle+"onProductDetailsResponse:获取货币类型失败！！！ productDetailsList无信息！！");
                        }
                        Log.i(TAG, LogTitle+"onProductDetailsResponse  currencyCode:  "+currencyCode);
                    }catch (Exception e){
                        Log.e(TAG, LogTitle+"currencyCode Geted WRONG!"+e);
                    }
                    // Calls the Unity method OnSkuDetailsResponse on the GameObject named by
                    // UnitySkdCallBack.
                    UnityPlayer.UnitySendMessage(unityActivity.UnitySkdCallBack,"OnSkuDetailsResponse", currencyCode);
                    // 异步查询是否有未消耗的订单
                    queryPurchases();
                }
                break;
            default:
                Log.wtf(TAG, LogTitle+"onProductDetailsResponse: default："+"responseCode:"+responseCode+"debugMessage:"+debugMessage);
        }

    }

    /**
     * 检查未通知的采购。此列表包含经过身份验证和付款的购买记录，但当前不会通过 onPurchasesUpdated 通知。
     * 此方法返回的所有购买都需要由开发人员确认
     * 查询已购商品
     */
    public void queryPurchases() {
        // Logs only and still calls queryPurchasesAsync.
        if (!billingClient.isReady()) {
            Log.e(TAG, LogTitle+"queryPurchases: BillingClient is not ready");
        }
        Log.d(TAG, LogTitle+"queryPurchases : INAPP 开始异步查询内购信息");

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),this);
    }
    /**
     * onQueryPurchasesResponse
     * @param billingResult
     * @param purchases
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // A null result is handled like an empty one: processPurchases(null) posts null and sends
        // nothing to Unity.
        if(null==billingResult){
            Log.wtf(TAG, LogTitle+"onQueryPurchasesResponse: null BillingResult");
            processPurchases(null);
            return;
        }
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, LogTitle+"INAPP 结束异步查询内购信息。onQueryPurchasesResponse: responseCode:"+responseCode+"debugMessage:"+billingResult.getDebugMessage());
        // Only OK reaches processPurchases; every other code is just logged.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    Log.i(TAG, LogTitle+"onQueryPurchasesResponse: List<Purchase>回调内购信息为空！！！");
                    processPurchases(null);
                } else {
                    processPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, LogTitle+"onQueryPurchasesResponse: 开发人员错误意味着谷歌Play无法识别该配置。如果您刚刚开始，请确保您已经在谷歌Play Console中正确配置了应用程序。SKU产品ID必须匹配，您正在使用的APK必须用发布密钥签名。");
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, LogTitle+"onQueryPurchasesResponse: 用户取消购买");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                //这种情况就是一次性产品已经被购买过一次（后续可能再也不能使用了，比如给角色分配金币，用户只会看到一次性购买记录），持久化的历史购买记录会被询问的时候返回
                Log.i(TAG, LogTitle+"onQueryPurchasesResponse: 用户已经拥有此项目");
                break;
            default:
                Log.i(TAG, LogTitle+"onQueryPurchasesResponse: default :"+"错误代码：responseCode:"+responseCode);
        }
    }

    /**
     * 收到来自谷歌的购买结果
     * @param billingResult
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Unlike onQueryPurchasesResponse, a null result returns here without posting anything.
        if(null==billingResult){
            Log.wtf(TAG, LogTitle+"onPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, LogTitle+"onPurchasesUpdated: responseCode:"+responseCode+"debugMessage:"+debugMessage);
        switch (responseCode) {
            // Every purchase in the list goes to Unity with its state number, so the receiver must
            // check that state before granting items.
            case BillingClient.BillingResponseCode.OK:
                Log.d(TAG, LogTitle+"onPurchasesUpdated: 支付成功success");
                if (purchases == null) {
                    Log.d(TAG, LogTitle + "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    processPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, LogTitle+"onPurchasesUpdated: 用户取消购买");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, LogTitle+"onPurchasesUpdated: 开发人员错误意味着谷歌Play无法识别该配置。如果您刚刚开始，请确保您已经在谷歌Play Console中正确配置了应用程序。SKU产品ID必须匹配，您正在使用的APK必须用发布密钥签名。");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                //这种情况就是一次性产品已经被购买过一次（后续可能再也不能使用了，比如给角色分配金币，用户只会看到一次性购买记录），持久化的历史购买记录会被询问的时候返回
                Log.i(TAG, LogTitle+"onPurchasesUpdated: 用户已经拥有此项目");
                break;
            default:
                Log.wtf(TAG, LogTitle+"onPurchasesUpdated: default :"+"错误代码：responseCode:"+responseCode);
        }
    }

    // ---------------------------------- 支付后的动作 ---------------------------------//
    /**
     * 支付成功后的动作
     */
    private void processPurchases(List<Purchase> purchasesList) {
        if(null!=purchasesList){
            Log.d(TAG, LogTitle+"processPurchases: purchasesList.size():" + purchasesList.size() + " purchase(s)");
        }
        else{
            Log.d(TAG, LogTitle+"processPurchases: with no purchases");
        }
        // 判断订单列表是否与上次一致
        if (isUnchangedPurchaseList(purchasesList)) {
            Log.d(TAG, LogTitle+"processPurchases: Purchase list has not changed");
            return;
        }
        // Posted before the per-purchase dispatch; a null list posts null.
        purchases.postValue(purchasesList);
        if(null!=purchasesList) {
            for (int i = 0; i < purchasesList.size(); i++) {
                Purchase purchase=purchasesList.get(i);
                // 此处为支付成功结果
                OnPay2Success(purchase);

            }
        }
    }

    /**
     * 支付成功后的动作
     * @param purchase
     */
    public void OnPay2Success(Purchase purchase) {
        // 本地记录成功订单信息 key为PID
        SharedPreferences preferences=unityActivity.getSharedPreferences("PayCheck", Context.MODE_PRIVATE);
        // Only the latest token is kept under "PID", overwritten by each purchase; commit writes
        // synchronously.
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("PID",purchase.getPurchaseToken());
        editor.commit();

        // A purchase may list several products; each one gets its own Unity message and Facebook
        // event.
        List<String> skus = purchase.getProducts();
        for (int i = 0; i < skus.size(); i++) {
            String sku = skus.get(i);
            Log.d(TAG, LogTitle+"OnPay2Success: sku："+ sku+" ,i:"+i);

            // The message is url*package*sku*time*state*token*signature*orderId, for example
            // u*pkg*gem_1*T*1*tok*sig*ord. When no callback URL is stored, for example for a
            // purchase found by queryPurchases after a restart, the message starts with "*".
            String strMessage="";
            String strServerUrl="";
            if(payCertificate.containsKey(sku)){
                strServerUrl=payCertificate.get(sku);
            }
            strMessage=strMessage+strServerUrl;
            strMessage=strMessage+"*"+unityActivity.getPackageName();
            strMessage=strMessage+"*"+sku;
            strMessage=strMessage+"*"+purchase.getPurchaseTime();
            strMessage=strMessage+"*"+purchase.getPurchaseState();
            strMessage=strMessage+"*"+purchase.getPurchaseToken();
            strMessage=strMessage+"*"+purchase.getSignature();
            // 传递订单号
            strMessage=strMessage+"*"+purchase.getOrderId();
            UnityPlayer.UnitySendMessage(unityActivity.UnitySkdCallBack,"OnPaySuccess", strMessage);
            Log.d(TAG, LogTitle+"PaySuccess2Unity ==strMessage==>" + strMessage);
            // Removing the entry means a second report of the same product carries an empty URL.
            payCertificate.remove(sku);

            // 上传 facebook 购买事件
            if (FacebookSdk.isInitialized()) {
                // Uses the price from the remote list, or 0.0 for an unknown id. The currency is
                // always USD, whatever code was sent to Unity. new BigDecimal(double) keeps the
                // exact binary value, so 0.99 becomes 0.9899999999999999911….
                Double price=0.0d;
                if(LIST_OF_SKUS.containsKey(sku)){
                    price=LIST_OF_SKUS.get(sku);
                }
                Log.d(TAG, LogTitle+"facebook 购买事件上报: sku："+ sku+" ,i:"+i+" price:"+price);
                AppEventsLogger.newLogger(unityActivity).logPurchase(
                        new BigDecimal(price.doubleValue()),
                        Currency.getInstance("USD")
                );
            }
        }

    }
    /**
     * 记录已确认与未确认的订单数量
     * @param purchases
     */
    private void logAcknowledgementStatus(List<Purchase> purchases) {
        // Counts acknowledged against unacknowledged purchases and logs the totals; the list must
        // not be null.
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchases) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        Log.d(TAG, LogTitle+"logAcknowledgementStatus: acknowledged=" + ack_yes +
                " unacknowledged=" + ack_no);
    }

    /**
     * 判别前后两次的订单信息是否没有改变，目前始终视为已改变
     * @param purchasesList
     * @return
     */
    private boolean isUnchangedPurchaseList(List<Purchase> purchasesList) {
        return false;
    }

    //---------------------------------- 发起购买 -------------------------------------//

    /**
     * 点击支付，传输checkId订单检测，用于回调callback_url服务器，共unity端传入
     * @param activity
     * @param sku
     * @param callback_url
     * @return
     */
    public int launchBillingFlow(Activity activity,String sku,String callback_url, String DeviceID, String extraInfo) {
        // Stays SERVER_DISCONNECT unless the library is actually asked to launch.
        int responseCode=SERVER_DISCONNECT;
        Log.i(TAG, LogTitle+"launchBillingFlow: 发起购买 ==sku==>" + sku );
        ProductDetails changeSkuDetails = skusWithSkuDetails.get(sku);

        if(payCertificate.containsKey(sku)){payCertificate.remove(sku);}
        // The callback URL is recorded before details are checked, so it remains stored even when
        // this call returns early.
        payCertificate.put(sku, callback_url);
        Log.i(TAG, LogTitle+"launchBillingFlow: 发起购买 ==skuDetails==>" + changeSkuDetails);
        // Without cached details it reconnects or refetches the price list and returns
        // SERVER_DISCONNECT; the caller retries after OnSkuDetailsResponse arrives.
        if(null==changeSkuDetails){
            if (!billingClient.isReady()) {
                Log.e(TAG, LogTitle+"launchBillingFlow: BillingClient没有准备好");
                billingClient.startConnection(this);
            }
            else {
                // 未查到产品信息，重新请求参数
                GetSkuParams(productUrl);
            }
            return responseCode;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        // 在使用 queryProductDetailsAsync 检索的 ProductDetail 对象中检索 ProductDetails 对象。
                        .setProductDetails(changeSkuDetails)
                        .build()
        );

        // Buys exactly one product; setIsOfferPersonalized(false) declares the price as not
        // personalized.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setIsOfferPersonalized(false)
                .build();

        // 启动计费流程
        BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
        // This code only covers showing the purchase screen; the purchase outcome arrives later in
        // onPurchasesUpdated.
        responseCode = result.getResponseCode();
        Log.d(TAG, LogTitle+"launchBillingFlow: responseCode: " + responseCode + "debugMessage:" + result.getDebugMessage());
        return responseCode;
    }

    //---------------------------------- 确认订单 -------------------------------------//
    /**
     * 确认购买
     *
     * @param purchaseToken The token received from a purchase.
     */
    public void acknowledgePurchase(String purchaseToken) {
        // There is no isReady check here, and the result is only logged, so the caller is never
        // told whether acknowledgement succeeded.
        Log.d(TAG, LogTitle+"acknowledgePurchase");
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                Log.d(TAG, LogTitle+"acknowledgePurchase: responseCode:" + billingResult.getResponseCode() + "debugMessage:" + billingResult.getDebugMessage());
            }
        });
    }
}
