/*
 * Sends HTTP requests through one shared Volley RequestQueue and hands each successful response to
 * the caller's Handler as a Message whose what is the caller's code (0 for string GETs) and whose
 * obj is the response body as a String. getRequestQueue must be called with a Context before any
 * request method, because those methods add to the static queue directly. Errors are only logged,
 * so the Handler gets no message when a request fails. getNetworkUtils returns one shared instance
 * for the instance methods.
 */
package com.velnolix.sdk.fanzhong.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class HttpHelper {

    private Activity m_activity;
    private String data;
    private String url;
    private String m_accessToken;

    /**
     * Created lazily by getRequestQueue and shared by all requests.
     */
    private static RequestQueue requestQueue;
    private static HttpHelper httpHelper;
    public static HttpHelper getNetworkUtils(){
        if(httpHelper == null){
            synchronized (HttpHelper.class){
                if(httpHelper == null){
                    httpHelper = new HttpHelper();
                }
            }
        }
        return httpHelper;
    }
    public static RequestQueue getRequestQueue(Context context){
        if (requestQueue == null){
            // The null check is repeated inside the lock so two threads that both saw null create
            // only one queue.
            synchronized (RequestQueue.class){
                if (requestQueue == null){
                    // The passed context is used only on this first call; later calls return the
                    // existing queue and ignore their context.
                    requestQueue = Volley.newRequestQueue(context);
                }
            }
        }
        return requestQueue;
    }

    /**
     * postData becomes the JSON request body; a response that is not a JSON object goes to the
     * error listener as a parse error.
     */
    public void VolleyPost(String url, JSONObject postData, Handler handler, final int what){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Message.obtain takes a pooled message; Volley delivers this callback on
                        // the main thread and the handler then dispatches it on its own looper.
                        Message message = Message.obtain();
                        message.what = what;
                        //data取出response的数据
                        message.obj = response.toString();
                        handler.sendMessage(message);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("TAG", "onErrorResponse: "+error.toString());
                    }
                }
        );
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Same flow as VolleyPost but issues a GET request.
     */
    public void VolleyGet(String url, JSONObject postData, Handler handler, final int what){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Message message = Message.obtain();
                        message.what = what;
                        //data取出response的数据
                        message.obj = response.toString();
                        handler.sendMessage(message);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("TAG", "onErrorResponse: "+error.toString());
                    }
                }
        );
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Static, unlike the JSON methods; uses StringRequest's default GET method and always tags the
     * message with what 0, so a handler shared with other requests can't tell them apart by what.
     */
    public static void VolleyGetStr(String url, Handler handler){
        StringRequest stringRequest = new StringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Message message = Message.obtain();
                        message.what = 0;
                        //data取出response的数据
                        message.obj = response;
                        handler.sendMessage(message);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.getMessage(), error);
                    }
                });
        requestQueue.add(stringRequest);
    }

}
