package model;

import com.google.gson.annotations.SerializedName;

/** WeChat pay fields of a server order. */
public final class WxPayData {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    @SerializedName("package")
    public String package_;
    public String timestamp;
    public String sign;
}
