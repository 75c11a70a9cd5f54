/*
 * Stands in for youth banner 1.4.x (com.youth.banner.BannerConfig).
 * A small replacement written for this project, with only the members the app uses.
 */
package com.youth.banner;

public class BannerConfig {
    /** setBannerStyle: one dot per image. */
    public static final int CIRCLE_INDICATOR = 1;
    /** setIndicatorGravity: dots centred at the bottom. */
    public static final int CENTER = 6;
}
