package net.hangdeng.h5.wxapi;

import wxapi.WxEntryActivity;

/**
 * The activity WeChat starts with its replies: WeChat looks for <package>.wxapi.WXEntryActivity.
 */
public class WXEntryActivity extends WxEntryActivity {
}
