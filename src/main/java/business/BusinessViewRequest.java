package business;

/**
 * A WeChat business view request (Wx.openBusinessView).
 */
public final class BusinessViewRequest {
    public String businessType;
    public String query;
}
