package com.solrovex.stickers.start;

import com.facebook.common.soloader.SoLoaderShim;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in: Fresco's native libraries can't be loaded by the JVM, so loading one does
 * nothing; ShadowNativeMemoryChunk stands in for the "imagepipeline" library's memory natives.
 */
@Implements(SoLoaderShim.class)
public class ShadowSoLoaderShim {

    @Implementation
    protected static void loadLibrary(String name) {
    }
}
