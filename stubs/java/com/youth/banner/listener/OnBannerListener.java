/*
 * Stands in for youth banner 1.4.x (com.youth.banner.listener.OnBannerListener).
 * A small replacement written for this project, with only the members the app uses.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position: index of the tapped image in the list given to setImages. */
    void OnBannerClick(int position);
}
