/*
 * Sets up the image pipeline through NoLoopPipelineFactory, then builds one controller-builder
 * supplier on it and hands that supplier to SimpleDraweeView. initialize must run before
 * newDraweeControllerBuilder, which reads the static supplier.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.NoLoopPipelineFactory;

public class NoLoopFresco {
  private static NoLoopPipelineDraweeControllerBuilderSupplier sDraweeControllerBuilderSupplier;

  private NoLoopFresco() {}

  public static void initialize(Context context) {
    NoLoopPipelineFactory.initialize(context);
    initializeDrawee(context);
  }

  private static void initializeDrawee(Context context) {
    sDraweeControllerBuilderSupplier = new NoLoopPipelineDraweeControllerBuilderSupplier(context);
    SimpleDraweeView.initialize(sDraweeControllerBuilderSupplier);
  }

  /**
   * Returns a new {@link PipelineDraweeControllerBuilder}.
   *
   * <p> Call {@link #initialize(Context)} first.
   */
  public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
    // Before initialize has run the supplier is still null, so this call throws
    // NullPointerException.
    return sDraweeControllerBuilderSupplier.get();
  }
}
