/*
 * Byte stream whose toByteArray hands back its internal buffer itself rather than a copy.
 */
package com.lanrovan.task;

import java.io.ByteArrayOutputStream;

/**
 * 获取到缓冲数组，减少一次内存复制
 */
final class RawByteArrayStream extends ByteArrayOutputStream {
    private UploadTask owner;
    RawByteArrayStream(UploadTask owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final synchronized byte[] toByteArray() {
        return buf;
    }
}
