package com.solrovex.stickers.start;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Host stand-in for the natives of Fresco's "imagepipeline" library, which the JVM can't load:
 * a NativeMemoryChunk's memory is a Java byte array. The chunk passes its pointer plus an offset
 * to its natives, so a pointer carries the chunk's id in its high 32 bits and the offset in its
 * low 32 bits.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    private static final Map<Integer, byte[]> MEMORY = new ConcurrentHashMap<>();
    private static final AtomicInteger LAST_ID = new AtomicInteger();

    @Implementation
    protected static long nativeAllocate(int size) {
        int id = LAST_ID.incrementAndGet();
        MEMORY.put(id, new byte[size]);
        return (long) id << 32;
    }

    @Implementation
    protected static void nativeFree(long pointer) {
        MEMORY.remove(id(pointer));
    }

    @Implementation
    protected static void nativeCopyToByteArray(long pointer, byte[] array, int offset, int count) {
        System.arraycopy(MEMORY.get(id(pointer)), offset(pointer), array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long pointer, byte[] array, int offset, int count) {
        System.arraycopy(array, offset, MEMORY.get(id(pointer)), offset(pointer), count);
    }

    @Implementation
    protected static void nativeMemcpy(long destination, long source, int count) {
        System.arraycopy(MEMORY.get(id(source)), offset(source), MEMORY.get(id(destination)), offset(destination), count);
    }

    @Implementation
    protected static byte nativeReadByte(long pointer) {
        return MEMORY.get(id(pointer))[offset(pointer)];
    }

    private static int id(long pointer) {
        return (int) (pointer >>> 32);
    }

    private static int offset(long pointer) {
        return (int) pointer;
    }
}
