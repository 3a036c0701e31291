package channel;

/**
 * A channel with extra values. Walle fills it from the APK comment (kind 5, extra a Map of the
 * other keys); Wx.openCustomerServiceChat reads the corp id from channel and the url from extra.
 */
public final class ChannelInfo {
    public final Object channel;
    public final int kind;
    public final Object extra;

    public ChannelInfo(Object channel, int kind, Object extra) {
        this.channel = channel;
        this.kind = kind;
        this.extra = extra;
    }
}
