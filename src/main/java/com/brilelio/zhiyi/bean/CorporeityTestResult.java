/*
 * Immutable constitution-test result holding id, name, description, effect and danger strings,
 * each fixed at construction and exposed through a getter.
 */
package com.brilelio.zhiyi.bean;

/**
 * 体质测试结果
 */
public class CorporeityTestResult {

    private String id;
    private String name;
    private String description;
    private String effect;
    private String danger;

    /**
     * No argument is checked, so null values pass straight through to the getters.
     */
    public CorporeityTestResult(String id, String name, String symptom, String description, String effect, String danger) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.effect = effect;
        this.danger = danger;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getEffect() {
        return effect;
    }

    public String getDanger() {
        return danger;
    }
}
