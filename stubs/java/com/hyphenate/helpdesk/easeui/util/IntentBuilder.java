/*
 * Stands in for the Easemob help-desk UI kit (com.hyphenate.helpdesk.easeui.util.IntentBuilder).
 * A small replacement written for this project, with only the members the app uses.
 */
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.helpdesk.easeui.ui.ChatActivity;

/**
 * Builds the Intent that opens the chat screen with a customer-service account.
 */
public class IntentBuilder {

    private final Context context;
    private String serviceIMNumber;

    public IntentBuilder(Context context) {
        this.context = context;
    }

    public IntentBuilder setServiceIMNumber(String serviceIMNumber) {
        this.serviceIMNumber = serviceIMNumber;
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_SERVICE_IM_NUMBER, serviceIMNumber);
        return intent;
    }
}
