/*
 * Producer-side adapter of a RingBuffer to BufferQueue: acquire and getWriteBuffer claim the next
 * free slot and advance the write cursor, returning null once the writer is a full ring ahead of
 * the reader.
 */
package com.raldefen.onlinefinance.im.buffer;

import java.nio.ByteBuffer;

/**
 * 写缓冲源，私有的
 */
public class WriteBufferSource implements BufferQueue<ByteBuffer> {

    private RingBuffer pool;

	/**
	 * 缓冲池通过参数传递进入，内核缓冲池和临时的写缓存池都是使用该类来对象化，统一操作
	 * @param pool 缓冲池
	 */
    public WriteBufferSource(RingBuffer pool) {
        this.pool = pool;
    }

	/**
	 * 重置缓冲池
	 */
    @Override
    public void reset() {
        pool.reset();
    }

    /**
     * 获取一个写Buffer，缓存池已满时返回null
     */
    public ByteBuffer getWriteBuffer() {
        ByteBuffer byteBuffer = pool.acquireWriteSlot();
        return byteBuffer;
    }

    /**
     * 实现方法 规则，与getWriteBuffer()相同。<br>
     * 获取一个写Buffer
     * @see BufferQueue#acquire()
     */
    @Override
    public ByteBuffer acquire() {
        return getWriteBuffer();
    }

}
