package model;

/** Alipay order of a server order. */
public final class AliPayData {
    public String orderString;
}
