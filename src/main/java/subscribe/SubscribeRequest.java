package subscribe;

/**
 * A WeChat one-time subscribe message request (Wx.subscribeMessage).
 */
public final class SubscribeRequest {
    public String templateId;
    public int scene;
}
