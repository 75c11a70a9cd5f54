/*
 * Stands in for the Easemob help-desk SDK (com.hyphenate.helpdesk.callback.Callback).
 * A small replacement written for this project, with only the members the app uses.
 */
package com.hyphenate.helpdesk.callback;

public interface Callback {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
