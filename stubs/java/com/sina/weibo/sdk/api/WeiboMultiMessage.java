// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.WeiboMultiMessage): the parts of a share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
