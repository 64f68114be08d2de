/*
 * Keeps two process-wide ring buffers, primary and secondary, each with 1024 slots of 1024 bytes,
 * and hands out read and write sources bound to them. Each getter creates its ring buffer and its
 * source on the first call and then returns the same instance. A read source and a write source of
 * the same pool therefore share one pair of cursors, so the reader takes what the writer filled.
 * resetAll clears the slots and cursors of both pools.
 */
package com.raldefen.onlinefinance.im.buffer;

import com.raldefen.onlinefinance.im.net.SocketAddressBuilder;

import java.nio.ByteBuffer;

/**
 * 缓存池
 * 
 * 实现 ：
 * 1、单个 byte数组通过RingBuffer做指针循环移动， 多个RingBuffer组成一个缓存池。
 * 2、再将多个缓存池整合为总的私有缓存池，
 * 3、对一个的业务层暴露出读/写缓存池，缓存池大小根据需求可配置。
 */
public class BufferPool {
    // 内核缓存
    private static RingBuffer primaryPool;
    // 双pool机制的辅pool
    private static RingBuffer secondaryPool;
	// 私有缓冲读
    private static BufferQueue<ByteBuffer> primaryReadSource;
	// 私有缓冲写
    private static BufferQueue<ByteBuffer> primaryWriteSource;
	
    private static BufferQueue<ByteBuffer> secondaryReadSource;
    // 临时缓冲的写缓冲源
    private static BufferQueue<ByteBuffer> secondaryWriteSource;
    /**
     * Read only when a pool is first created; changing it afterwards does not resize pools already
     * built.
     */
    public static int bufferCount = 1024 ;
    private static int slotSize = 1024;
    
    
    /**
     * Shared by both primary getters, so the primary read and write sources wrap the same
     * RingBuffer.
     */
    private static void initPrimaryPool(){
        if(primaryPool == null) {
            primaryPool = new RingBuffer(bufferCount, slotSize);
        }
    }
    
    private static void initSecondaryPool() {
        if(secondaryPool == null) {
            secondaryPool = new RingBuffer(bufferCount, slotSize);
        }
    }

    /**
     * 获取主要的写交换区
     */
    public static BufferQueue<ByteBuffer> getPrimaryWriteSource(SocketAddressBuilder socketAddressBuilder) {
        if (primaryWriteSource == null) {
            initPrimaryPool();
            primaryWriteSource = new WriteBufferSource(primaryPool);
        }
        return primaryWriteSource;
    }

    /**
     * 获取二级的读交换区
     */
    public static BufferQueue<ByteBuffer> getSecondaryReadSource(SocketAddressBuilder socketAddressBuilder) {
        if (secondaryReadSource == null) {
            initSecondaryPool();
            secondaryReadSource = new ReadBufferSource(secondaryPool);
        }
        return secondaryReadSource;
    }
    
    public static BufferQueue<ByteBuffer> getSecondaryWriteSource(SocketAddressBuilder socketAddressBuilder) {
        if (secondaryWriteSource == null) {
            initSecondaryPool();
            secondaryWriteSource = new WriteBufferSource(secondaryPool);
        }
        return secondaryWriteSource;
    }

    public static BufferQueue<ByteBuffer> getPrimaryReadSource(SocketAddressBuilder socketAddressBuilder) {
        if (primaryReadSource == null) {
            initPrimaryPool();
            primaryReadSource = new ReadBufferSource(primaryPool);
        }
        return primaryReadSource;
    }

    /**
     * Does nothing for a pool never created; sources already handed out stay bound to their pool
     * and see both cursors back at zero.
     */
    public static void resetAll() {
        if (primaryPool != null) {
            primaryPool.reset();
        }
        if (secondaryPool != null) {
            secondaryPool.reset();
        }
    }
}
