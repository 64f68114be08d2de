/*
 * Adapts a RingBuffer to BufferQueue for the consumer side: acquire and getReadBuffer both take
 * the next filled slot and advance the ring's read cursor, returning null when nothing is pending.
 */
package com.raldefen.onlinefinance.im.buffer;

import java.nio.ByteBuffer;

/**
 * 读缓冲源
 */
public class ReadBufferSource implements BufferQueue<ByteBuffer> {

    private RingBuffer pool;

	/**
	 * 缓冲池通过参数传递进入，内核缓冲池和临时的读缓存池都是使用该类来对象化，统一操作
	 * @param pool 缓冲池
	 */
    public ReadBufferSource(RingBuffer pool) {
        this.pool = pool;
    }

    /**
     * 重置缓冲池
     */
    @Override
    public void reset() {
        // Resets the whole shared ring, so the paired write source's cursor goes back to zero too.
        pool.reset();
    }

    /**
     * 获取一个读Buffer，没有可读数据时返回null
     */
    public ByteBuffer getReadBuffer() {
        ByteBuffer byteBuffer = pool.acquireReadSlot();
        return byteBuffer;
    }
    
    /** 
     * 实现方法 规则，与getReadBuffer()相同。<br>
     * 获取一个读Buffer，
     * @see BufferQueue#acquire()
     */
    @Override
    public ByteBuffer acquire(){
        ByteBuffer byteBuffer = getReadBuffer();
        return byteBuffer;
    }


}
