package com.raldefen.onlinefinance.new_im.util;

/**
 * 文本中的一个链接：地址、起止位置和类型(MyLinkSpan.TYPE_*)
 */
class LinkSpec {
    String url;
    int start;
    int end;
    int type;
}
