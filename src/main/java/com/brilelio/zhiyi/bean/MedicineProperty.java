/*
 * Immutable key/value string pair for one medicine attribute; both strings are stored and returned
 * as given.
 */
package com.brilelio.zhiyi.bean;

/**
 * 药材属性
 */
public class MedicineProperty {

    private String key;
    private String value;

    public MedicineProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
