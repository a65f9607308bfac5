package com.taldano.scan.bean;

/**
 * VIP 套餐，限时活动弹窗原样回传，不读取任何字段
 */
public class VIPType {
}
