package com.zalralio.base;

/**
 * 基类
 */
public class YchBase {
}
