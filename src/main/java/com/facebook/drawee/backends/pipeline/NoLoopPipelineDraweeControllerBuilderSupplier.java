/*
 * Supplies Drawee controller builders backed by the image pipeline that
 * NoLoopPipelineFactory.getInstance returns.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.NoLoopPipelineFactory;

public class NoLoopPipelineDraweeControllerBuilderSupplier extends PipelineDraweeControllerBuilderSupplier {
    public NoLoopPipelineDraweeControllerBuilderSupplier(Context context) {
        super(context, NoLoopPipelineFactory.getInstance());
    }
}
