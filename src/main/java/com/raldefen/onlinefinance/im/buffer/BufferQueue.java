package com.raldefen.onlinefinance.im.buffer;

/**
 * 缓冲源：从缓存池中依次取出缓冲区
 */
public interface BufferQueue<T> {

    /**
     * 取一个缓冲区，没有可用的时返回null
     */
    T acquire();

    /**
     * 重置缓冲池
     */
    void reset();

    /**
     * 取下一个缓冲区，与acquire()相同
     */
    default T nextBuffer() {
        return acquire();
    }
}
