/*
 * Stands in for the Easemob help-desk UI kit (com.hyphenate.helpdesk.easeui.UIProvider).
 * A small replacement written for this project, with only the members the app uses.
 */
package com.hyphenate.helpdesk.easeui;

import android.content.Context;

/**
 * The UI kit's entry point. The stand-in chat screen needs no set-up.
 */
public class UIProvider {

    private static final UIProvider instance = new UIProvider();

    public static UIProvider getInstance() {
        return instance;
    }

    public void init(Context context) {
        // 占位聊天界面无需初始化
    }
}
