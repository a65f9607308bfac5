/*
 * Holds a camera-mode label and its integer type code, both set once by the constructor.
 */
package com.taldano.scan.bean;

/**
 * 相机模式：名称与类型码
 */
public class CaremaTypeBean {
    private String name;
    private int id;

    public CaremaTypeBean(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
