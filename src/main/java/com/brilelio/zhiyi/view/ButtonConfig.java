/*
 * Mutable, chainable settings for one button: an image resource, a text resource or literal
 * string, an optional text color and an enabled flag. Each setter returns the same instance, so
 * calls can be chained after create().
 */
package com.brilelio.zhiyi.view;

public class ButtonConfig {
    public int               imageRes;
    public int               textRes;
    public String            text;
    public Integer           textColor;
    public boolean           enabled;

    public ButtonConfig() {
        super();
        // -1 marks imageRes and textRes as unset, and enabled defaults to true.
        this.imageRes = -1;
        this.textRes = -1;
        this.enabled = true;
    }

    public static ButtonConfig create() {
        return new ButtonConfig();
    }

    public ButtonConfig clearText() {
        setText(null);
        return this;
    }

    public ButtonConfig setTextRes(int textRes) {
        this.textRes = textRes;
        return this;
    }

    public ButtonConfig setTextColor(Integer textColor) {
        this.textColor = textColor;
        return this;
    }

    public ButtonConfig setText(String text) {
        // Resetting textRes lets a literal string override an earlier resource. clearText
        // therefore leaves both unset. setTextRes does not clear text.
        this.textRes = -1;
        this.text = text;
        return this;
    }

    public ButtonConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
