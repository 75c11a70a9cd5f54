/*
 * Callback that receives the clicked object and the item's position.
 */
package com.brilelio.zhiyi.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
