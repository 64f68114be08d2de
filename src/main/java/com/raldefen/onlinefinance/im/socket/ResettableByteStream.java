/*
 * Lets one ByteArrayInputStream be reused over successive arrays: setData swaps the backing array
 * and rewinds reading to its start.
 */
package com.raldefen.onlinefinance.im.socket;

import java.io.ByteArrayInputStream;

public class ResettableByteStream extends ByteArrayInputStream {

    public ResettableByteStream(){
        super(new byte[]{});
    }

    public void setData(byte buf[]) {
        this.buf = buf;
        this.mark = 0;
        this.count = this.buf.length;
        this.reset();
    }

}
