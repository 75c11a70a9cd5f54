/*
 * Subclass that reuses the main wxapi pay entry activity unchanged under the debug package.
 */
package com.brilelio.zhiyi.debug.wxapi;

public class WXPayEntryActivity extends com.brilelio.zhiyi.wxapi.WXPayEntryActivity {

}
