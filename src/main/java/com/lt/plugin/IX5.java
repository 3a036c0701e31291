package com.lt.plugin;

/** 腾讯 X5 内核插件 */
public interface IX5 {
    void initialize();
}
