/*
 * Builds the same image pipeline as its parent but makes animated images stop after one pass.
 * getAnimatedFactory lazily creates an AnimatedFactoryImpl whose drawable factory receives a
 * SingleLoopBackendProvider. That provider wraps each backend the default provider makes in a
 * SingleLoopBackend, which reports a loop count of 1 and keeps that wrapping when it is rebuilt
 * for new bounds. initialize stores the one shared instance that getInstance returns, so it must
 * run before callers such as Utils.getLocalUri read it.
 */
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import com.facebook.imagepipeline.animated.base.AnimatedDrawableBackend;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import com.facebook.imagepipeline.animated.base.DelegatingAnimatedDrawableBackend;
import com.facebook.imagepipeline.animated.factory.AnimatedDrawableFactory;
import com.facebook.imagepipeline.animated.factory.AnimatedFactory;
import com.facebook.imagepipeline.animated.factory.AnimatedFactoryImpl;
import com.facebook.imagepipeline.animated.impl.AnimatedDrawableBackendProvider;
import com.facebook.imagepipeline.animated.impl.AnimatedDrawableCachingBackendImplProvider;
import com.facebook.imagepipeline.animated.util.AnimatedDrawableUtil;

import java.util.concurrent.ScheduledExecutorService;

/**
 * The default image pipeline, except that animated images play their frames once and stop
 * instead of looping; start() on the drawable plays them again.
 */
public class NoLoopPipelineFactory extends ImagePipelineFactory {
    /**
     * Null until initialize runs; each initialize call replaces it.
     */
    private static NoLoopPipelineFactory sInstance;

    /**
     * Kept here because getAnimatedFactory needs the config's executor supplier.
     */
    private final ImagePipelineConfig mConfig;
    private AnimatedFactory mAnimatedFactory;

    public NoLoopPipelineFactory(ImagePipelineConfig config) {
        super(config);
        mConfig = config;
    }

    public static NoLoopPipelineFactory getInstance() {
        return sInstance;
    }

    public static void initialize(Context context) {
        sInstance = new NoLoopPipelineFactory(ImagePipelineConfig.newBuilder(context).build());
    }

    @Override
    public AnimatedFactory getAnimatedFactory() {
        // Built on the first call and reused by every later call.
        if (mAnimatedFactory == null) {
            mAnimatedFactory = new AnimatedFactoryImpl(getPlatformBitmapFactory(), mConfig.getExecutorSupplier()) {
                @Override
                protected AnimatedDrawableFactory createAnimatedDrawableFactory(
                        AnimatedDrawableBackendProvider backendProvider,
                        AnimatedDrawableCachingBackendImplProvider cachingBackendProvider,
                        AnimatedDrawableUtil animatedDrawableUtil,
                        ScheduledExecutorService scheduledExecutorService,
                        Resources resources) {
                    // Only the backend provider is replaced; the caching provider, util, executor
                    // and resources pass through unchanged, so frame caching and scheduling behave
                    // as in the parent.
                    return super.createAnimatedDrawableFactory(new SingleLoopBackendProvider(backendProvider),
                            cachingBackendProvider, animatedDrawableUtil, scheduledExecutorService, resources);
                }
            };
        }
        return mAnimatedFactory;
    }

    private static class SingleLoopBackendProvider implements AnimatedDrawableBackendProvider {
        private final AnimatedDrawableBackendProvider mProvider;

        SingleLoopBackendProvider(AnimatedDrawableBackendProvider provider) {
            mProvider = provider;
        }

        @Override
        public AnimatedDrawableBackend get(AnimatedImageResult result, Rect bounds) {
            // Asks the wrapped provider for the real backend with the same result and bounds, then
            // wraps it.
            return new SingleLoopBackend(mProvider.get(result, bounds));
        }
    }

    /**
     * A loop count of 1 makes the drawable stop after the last frame of its first loop.
     */
    private static class SingleLoopBackend extends DelegatingAnimatedDrawableBackend {
        SingleLoopBackend(AnimatedDrawableBackend backend) {
            super(backend);
        }

        @Override
        public int getLoopCount() {
            // Fixed at 1 whatever the delegate reports, so an image that would otherwise repeat
            // plays once.
            return 1;
        }

        @Override
        public AnimatedDrawableBackend forNewBounds(Rect bounds) {
            // Re-wrapping is needed here: returning the delegate's result unwrapped would drop
            // this loop-count override once the bounds change.
            return new SingleLoopBackend(getDelegate().forNewBounds(bounds));
        }
    }
}
