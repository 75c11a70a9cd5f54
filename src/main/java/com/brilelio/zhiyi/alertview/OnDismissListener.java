/*
 * Callback that receives an object when something is dismissed.
 */
package com.brilelio.zhiyi.alertview;

/**
 * Listener interface
 */
public interface OnDismissListener {
    void onDismiss(Object o);
}
