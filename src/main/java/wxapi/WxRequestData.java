/*
 * Mutable holder of seven public String fields with no methods or validation.
 */
package wxapi;

public final class WxRequestData {

    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String appId;
    public String partnerId;

}
