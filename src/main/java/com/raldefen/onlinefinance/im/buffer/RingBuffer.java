/*
 * Fixed ring of preallocated heap ByteBuffers addressed by two ever-growing cursors; a slot index
 * is the cursor modulo the slot count. The writer claims the slot at writeCursor and the reader
 * the slot at readCursor, each advancing its own cursor, so the pending slots are those between
 * the two. Slots are handed out rather than copied, so callers work directly in the buffer at that
 * position.
 */
package com.raldefen.onlinefinance.im.buffer;

import com.belvoria.util.log.Logs;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

class RingBuffer {
	
	private static final long INITIAL_CURSOR = 0;

	private ByteBuffer[] slots;
	private int lastIndex;
	private AtomicLong writeCursor = new AtomicLong(INITIAL_CURSOR);
	private AtomicLong readCursor = new AtomicLong(INITIAL_CURSOR);
	private int mBufferSize;
	private int slotSize;

	public RingBuffer(int bufferSize, int slotSize) {
		if (bufferSize < 1 || slotSize < 1) {
			throw new IllegalArgumentException("bufferSize or slotSize must > 1");
		}

		this.mBufferSize = bufferSize;
		this.slotSize = slotSize;
		this.lastIndex = this.mBufferSize - 1;
		this.slots = new ByteBuffer[this.mBufferSize];
		// 初始化缓存区
		allocateSlots();
	}
	
	private void allocateSlots(){
		for(int i=0; i<mBufferSize; i++){
			slots[i] = ByteBuffer.wrap(new byte[this.slotSize]);
			slots[i].clear();
		}
	}
	/**
	 * 转为缓存区下标
	 * @param cursor 移动的指针
	 * @return 转换得到的下标
	 */
	private int toSlotIndex(long cursor){
		// With 1024 slots, cursor 1030 maps to slot 6; the long cursor keeps counting instead of
		// wrapping.
		return (int) (cursor % mBufferSize);
	}
	
	/**
	 * 获取一个可写的slot<br>
	 * 如果写游标大于0，并且写游标和读游标的距离不小于缓存区的大小时，认为写溢出了，这时返回null，表示写通道缓存池满了不能再写入数据了
	 * @return 写游标对应的缓存区，缓存池已满时返回null
	 */
	public ByteBuffer acquireWriteSlot(){
		ByteBuffer slot = null;
		// Full when the writer is a whole ring ahead: with 4 slots, write cursor 4 and read cursor
		// 0 give 4 ≥ 4, so the method returns null.
		if(writeCursor.get() != 0 && (writeCursor.get()-readCursor.get()) >= mBufferSize){
			// 写指针已领先读指针一整圈，缓存池已满
			slot = null;
		}else{
			try {
				slot = getSlot(toSlotIndex(writeCursor.get()));
			}finally{
				// Advances even if getSlot throws, so the cursor moves past the slot either way.
				writeCursor.incrementAndGet();
			}
		}
		return slot;
	}
	
	/**
	 * 获取一个可读的slot<br>
	 * 如果读游标和写游标不相等，就可以从缓存池中取一个缓存区来读取，否则返回null
	 * 
	 * @return 读游标对应的缓存区，没有可读的缓存区时返回null
	 */
	public ByteBuffer acquireReadSlot(){
		ByteBuffer slot;
		if(readCursor.get() == writeCursor.get()){
		    slot = null;
		}else{
			try {
			    slot = getSlot(toSlotIndex(readCursor.get()));
			}finally{
				readCursor.incrementAndGet();
			}
		}
		return slot;
	}
	
	private ByteBuffer getSlot(int index){
		return slots[index];
	}
	
	public void reset(){
		try {
			for(int i=0; i<mBufferSize; i++){
				slots[i].clear();
			}
			this.writeCursor.set(0);
			this.readCursor.set(0);
		}catch (Exception e){
			Logs.logE(e);
		}
	}

	public void logCursors() {
		Logs.logPrint("--IM--","mWCursor:"+writeCursor.get()+";mRCursor:"+readCursor.get());
	}

}
