package com.lt.plugin;

/** 扫码插件 (loaded as "Scan") */
public interface IScan {
    /** The text of the code in the image last handed over, or null. */
    String decode();

    void openScanner();
}
