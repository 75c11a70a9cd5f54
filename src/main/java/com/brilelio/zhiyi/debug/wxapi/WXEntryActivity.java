/*
 * Subclass that reuses the main wxapi entry activity unchanged under the debug package.
 */
package com.brilelio.zhiyi.debug.wxapi;

public class WXEntryActivity extends com.brilelio.zhiyi.wxapi.WXEntryActivity {

}
