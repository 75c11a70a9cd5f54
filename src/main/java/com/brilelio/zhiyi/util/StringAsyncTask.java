package com.brilelio.zhiyi.util;

import com.android.volley.VolleyError;

/**
 * HttpUtils 的请求回调：成功时把服务器返回的字符串交给 onPostExecut，网络请求失败时回调 onError
 */
public interface StringAsyncTask {
    /**
     * 请求成功，result 为服务器返回的原始字符串（返回值不被使用）
     */
    Object onPostExecut(String result);

    /**
     * 请求失败（网络异常、超时等）
     */
    void onError(VolleyError error);
}
