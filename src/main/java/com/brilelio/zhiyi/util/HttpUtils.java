/*
 * Wraps Volley for the app's API. Each instance owns its RequestQueue and a tag, and every request
 * goes to the base URL plus path with a 10 s timeout and no retries. post and postHasToken parse
 * the reply as JSON and treat code "5" as an expired login: they show the message, open
 * LoginActivity, finish activities and blank the stored user fields instead of calling back. Other
 * replies go to onPostExecut, and network failures or non-JSON replies go to onError. postNoToken
 * and loadJsonByHeader pass replies straight through, and every method except postNoToken adds the
 * token and device-name headers.
 */
package com.brilelio.zhiyi.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brilelio.zhiyi.activity.LoginActivity;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.constant.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    /**
     * Paths are appended to this base by plain concatenation, with no handling of '/' between
     * them.
     */
    private static final String URL_BASE = Constants.apiRoot("https://app.example/api/");

    private Context context;
    /**
     * Each HttpUtils gets its own queue, and Volley.newRequestQueue starts its own dispatcher
     * threads.
     */
    private RequestQueue requestQueue;

    /**
     * Applied to every request, so cancelRequest can cancel exactly the requests made through this
     * instance.
     */
    private String tag;

    public HttpUtils(Context context, String tag) {
        this.context = context;
        this.tag = tag;
        requestQueue = Volley.newRequestQueue(this.context);
    }

    /**
     * Rebuilt for each request, so a token saved after construction is picked up. A missing token
     * is sent as an empty header, not left out.
     */
    private Map<String, String> getHeader() {
        Map<String, String> headers = new HashMap<>();
        //在请求头添加token信息
        String token = SharedPreferencesUtil.getString(context, "user_info", "token");
        if (TextUtils.isEmpty(token)) {
            headers.put("ZhiYi-Token", "");
        } else {
            headers.put("ZhiYi-Token", token);
        }
        //添加设备名称
        headers.put("ZhiYi-Device-Name", DeviceIdUtils.getDeviceName(context));

        return headers;
    }

    private void startVolley(Request request) {
        int socketTimeout = 10000;//10s
        // Zero retries means a request that passes 10 s fails once and is never resent, so a POST
        // is not sent twice.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        request.setRetryPolicy(policy);
        request.setTag(tag);
        requestQueue.add(request);
    }

    //取消请求
    public void cancelRequest() {
        // Volley delivers no response or error callback for requests cancelled here.
        requestQueue.cancelAll(tag);
    }

    public void post(String path, final Map<String, String> params, final StringAsyncTask stringAsyncTask) {
        String url = URL_BASE + path;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    @SuppressWarnings("all")
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            String code = "";
                            String message = "";
                            // A missing or JSON-null field leaves code and message empty.
                            // getString coerces numbers, so both 5 and "5" match the check below.
                            if (responseObject.has("code") && !responseObject.isNull("code")) {
                                code = responseObject.getString("code");
                            }
                            if (responseObject.has("message") && !responseObject.isNull("message")) {
                                message = responseObject.getString("message");
                            }
                            // On an expired token the caller's StringAsyncTask gets neither
                            // onPostExecut nor onError.
                            if ("5".equals(code)) {//Token过期
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                //回退到登录界面
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                                MyApplication.getInstance();
                                MyApplication.finishActivity();
                                //清除token值
                                SharedPreferencesUtil.putString(context, "user_info", "token", "");
                                // These fields are blanked together with the token, so later
                                // getHeader calls send an empty token.
                                SharedPreferencesUtil.putString(context, "user_info", "user_id", "");
                                SharedPreferencesUtil.putString(context, "user_info", "is_vip", "");
                                SharedPreferencesUtil.putString(context, "user_info", "avatar", "");
                                SharedPreferencesUtil.putString(context, "user_info", "nickname", "");
                                SharedPreferencesUtil.putString(context, "user_info", "health_status", "");
                                SharedPreferencesUtil.putString(context, "user_info", "mobile", "");
                            } else {
                                // Any other code, including an empty one, passes the raw response
                                // string on unchanged.
                                stringAsyncTask.onPostExecut(response);
                            }
                        } catch (JSONException e) {//返回的不是JSON（如HTML错误页），按请求失败回调
                            // Wrapped as a Volley ParseError, so callers handle a non-JSON reply
                            // like any other request failure.
                            stringAsyncTask.onError(new ParseError(e));
                        } catch (Exception e) {
                            // Any other exception, including one thrown by onPostExecut, is only
                            // printed, and no further callback follows.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts, connection failures and HTTP error statuses arrive here.
                        stringAsyncTask.onError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // StringRequest form-encodes this map as the POST body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getHeader();
            }
        };

        startVolley(stringRequest);
    }

    /**
     * Sends no custom headers and skips the code-5 check, so every reply reaches onPostExecut.
     */
    public void postNoToken(String path, final Map<String, String> params, final StringAsyncTask stringAsyncTask) {
        String url = URL_BASE + path;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    @SuppressWarnings("all")
                    public void onResponse(String response) {
                        stringAsyncTask.onPostExecut(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stringAsyncTask.onError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        startVolley(stringRequest);
    }

    /**
     * Same reply handling as post, but the token header comes from the caller instead of stored
     * preferences.
     */
    public void postHasToken(String path, final Map<String, String> params, final StringAsyncTask stringAsyncTask, final String token) {
        String url = URL_BASE + path;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    @SuppressWarnings("all")
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            String code = "";
                            String message = "";
                            if (responseObject.has("code") && !responseObject.isNull("code")) {
                                code = responseObject.getString("code");
                            }
                            if (responseObject.has("message") && !responseObject.isNull("message")) {
                                message = responseObject.getString("message");
                            }
                            // Code 5 clears the stored token even though this request used the
                            // token passed in.
                            if ("5".equals(code)) {//Token过期
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                //回退到登录界面
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                                MyApplication.getInstance();
                                MyApplication.finishActivity();
                                //清除token值
                                SharedPreferencesUtil.putString(context, "user_info", "token", "");
                                SharedPreferencesUtil.putString(context, "user_info", "user_id", "");
                                SharedPreferencesUtil.putString(context, "user_info", "is_vip", "");
                                SharedPreferencesUtil.putString(context, "user_info", "avatar", "");
                                SharedPreferencesUtil.putString(context, "user_info", "nickname", "");
                                SharedPreferencesUtil.putString(context, "user_info", "health_status", "");
                                SharedPreferencesUtil.putString(context, "user_info", "mobile", "");
                            } else {
                                stringAsyncTask.onPostExecut(response);
                            }
                        } catch (JSONException e) {//返回的不是JSON（如HTML错误页），按请求失败回调
                            stringAsyncTask.onError(new ParseError(e));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stringAsyncTask.onError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("ZhiYi-Token", token);
                headers.put("ZhiYi-Device-Name", DeviceIdUtils.getDeviceName(context));

                return headers;
            }
        };

        startVolley(stringRequest);
    }

    /**
     * Sends jsonObject as a JSON body with the stored-token headers. There is no code-5 check, and
     * a reply that is not a JSON object reaches onError as a ParseError from JsonObjectRequest.
     */
    public void loadJsonByHeader(String path, JSONObject jsonObject, final StringAsyncTask stringAsyncTask) {
        String url = URL_BASE + path;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The parsed reply is turned back into a string, so every callback receives the
                // same type.
                stringAsyncTask.onPostExecut(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stringAsyncTask.onError(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getHeader();
            }

        };
        startVolley(request);
    }
}
