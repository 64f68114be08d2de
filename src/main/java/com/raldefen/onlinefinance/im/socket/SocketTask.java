package com.raldefen.onlinefinance.im.socket;

import java.io.IOException;

/**
 * 选择器循环中对通道执行的一次读或写
 */
public interface SocketTask {

    void run() throws IOException;

    void stop();
}
