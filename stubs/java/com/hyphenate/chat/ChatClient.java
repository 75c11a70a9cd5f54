/*
 * Stands in for the Easemob help-desk SDK (com.hyphenate.chat.ChatClient).
 * A small replacement written for this project, with only the members the app uses.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.Callback;

/**
 * The help-desk chat service cannot be reached here. This stand-in keeps, on the device, the
 * accounts registered through it and the user logged in (kept across launches, so
 * isLoggedInBefore works), and answers through the callback at once, with the SDK's error codes:
 * 203 user already exists, 204 user not found, 202 wrong password, 205 empty user name,
 * 1 not initialised.
 */
public class ChatClient {

    private static final int ERROR_GENERAL = 1;
    private static final int ERROR_INVALID_PASSWORD = 202;
    private static final int ERROR_USER_ALREADY_EXIST = 203;
    private static final int ERROR_USER_NOT_FOUND = 204;
    private static final int ERROR_USER_ILLEGAL_ARGUMENT = 205;

    private static final String PREFS = "chat_client";
    private static final String KEY_CURRENT_USER = "current_user";
    private static final String KEY_USER_PREFIX = "user_";

    private static final ChatClient instance = new ChatClient();

    private SharedPreferences prefs;
    private String currentUser;

    /** The service's app key and tenant are of no use without the service. */
    public static class Options {
        public Options setAppkey(String appkey) {
            return this;
        }

        public Options setTenantId(String tenantId) {
            return this;
        }
    }

    public static ChatClient getInstance() {
        return instance;
    }

    public boolean init(Context context, Options options) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        currentUser = prefs.getString(KEY_CURRENT_USER, null);
        return true;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public void register(String username, String password, Callback callback) {
        if (prefs == null) {
            callback.onError(ERROR_GENERAL, "ChatClient is not initialised");
        } else if (TextUtils.isEmpty(username)) {
            callback.onError(ERROR_USER_ILLEGAL_ARGUMENT, "illegal user name");
        } else if (prefs.contains(KEY_USER_PREFIX + username)) {
            callback.onError(ERROR_USER_ALREADY_EXIST, "user already exist");
        } else {
            prefs.edit().putString(KEY_USER_PREFIX + username, password).apply();
            callback.onSuccess();
        }
    }

    public void login(String username, String password, Callback callback) {
        if (prefs == null) {
            callback.onError(ERROR_GENERAL, "ChatClient is not initialised");
        } else if (!prefs.contains(KEY_USER_PREFIX + username)) {
            callback.onError(ERROR_USER_NOT_FOUND, "user not found");
        } else if (!prefs.getString(KEY_USER_PREFIX + username, "").equals(password)) {
            callback.onError(ERROR_INVALID_PASSWORD, "invalid password");
        } else {
            currentUser = username;
            prefs.edit().putString(KEY_CURRENT_USER, username).apply();
            callback.onSuccess();
        }
    }

    /** unbindToken is the SDK's push-token flag; there is no push here. callback may be null. */
    public void logout(boolean unbindToken, Callback callback) {
        currentUser = null;
        if (prefs != null) {
            prefs.edit().remove(KEY_CURRENT_USER).apply();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
