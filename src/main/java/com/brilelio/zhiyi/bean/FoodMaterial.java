/*
 * Immutable food-ingredient record: id, name, icon and effect strings, each set once by the
 * constructor and returned unchanged by its getter; there are no setters.
 */
package com.brilelio.zhiyi.bean;

/**
 * 食材
 */
public class FoodMaterial {

    private String id;
    private String name;
    private String icon;
    private String effect;

    public FoodMaterial(String id, String name, String icon, String effect) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.effect = effect;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getEffect() {
        return effect;
    }
}
