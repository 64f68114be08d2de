package com.raldefen.onlinefinance.new_im.util;
public class MsgTranSendUtil {
}
