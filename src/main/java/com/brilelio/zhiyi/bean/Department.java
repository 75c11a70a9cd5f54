/*
 * Holds one department's name, fixed at construction and returned unchanged by getName.
 */
package com.brilelio.zhiyi.bean;

/**
 * 科室
 */
public class Department {

    private String name;

    public Department(String id, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
