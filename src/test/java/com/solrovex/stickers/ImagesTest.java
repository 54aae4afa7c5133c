/*
 * Checks the Fresco side of the app. After launch, the drawee views in the Home grid and the
 * footer must have controllers. The app's NoLoopPipelineFactory must also turn an animation that
 * asks to loop forever into one that plays once. The second test needs no launch, because it feeds
 * a hand-built AnimatedImage straight to the factory's drawable factory.
 */
package com.solrovex.stickers;

import android.support.v7.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AnimatedDrawable;
import com.facebook.imagepipeline.animated.base.AnimatedDrawableFrameInfo;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageFrame;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import com.facebook.imagepipeline.core.NoLoopPipelineFactory;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ImagesTest extends AppTestBase {

    @Test
    public void draweeViewsGetTheirControllers() throws Exception {
        MainActivity activity = launch();
        // The first Home grid cell is itself a SimpleDraweeView.
        assertNotNull(((SimpleDraweeView) currentGrid(activity).getChildAt(0)).getController());
        RecyclerView footer = (RecyclerView) activity.findViewById(R.id.footer_recycle_view);
        assertNotNull(((SimpleDraweeView) footer.findViewHolderForAdapterPosition(4).itemView).getController());
    }

    /**
     * A GIF that says it loops forever plays once.
     */
    @Test
    public void animatedStickersPlayOnce() {
        // Holds two 10 by 10 frames of 100 ms each; the test asserts on nothing but the loop
        // count.
        AnimatedImage loopingForever = new AnimatedImage() {
            public void dispose() {
            }

            public int getWidth() {
                return 10;
            }

            public int getHeight() {
                return 10;
            }

            public int getFrameCount() {
                return 2;
            }

            public int getDuration() {
                // The sum of the two frame durations, 100 + 100.
                return 200;
            }

            public int[] getFrameDurations() {
                return new int[]{100, 100};
            }

            public int getLoopCount() {
                return LOOP_COUNT_INFINITE;
            }

            public AnimatedImageFrame getFrame(int frame) {
                // No frame pixels are provided, since the drawable is built but never drawn.
                return null;
            }

            public boolean doesRenderSupportScaling() {
                return false;
            }

            public int getSizeInBytes() {
                return 400;
            }

            public AnimatedDrawableFrameInfo getFrameInfo(int frame) {
                // Each frame covers the whole 10 by 10 image, with no blending and no disposal.
                return new AnimatedDrawableFrameInfo(frame, 0, 0, 10, 10,
                        AnimatedDrawableFrameInfo.BlendOperation.NO_BLEND, AnimatedDrawableFrameInfo.DisposalMethod.DISPOSE_DO_NOT);
            }
        };
        // The animated factory comes from the app's own pipeline factory, so the check covers the
        // loop rule the app uses.
        AnimatedDrawable drawable = (AnimatedDrawable) NoLoopPipelineFactory.getInstance().getAnimatedFactory()
                .getAnimatedDrawableFactory(RuntimeEnvironment.getApplication())
                .create(new CloseableAnimatedImage(AnimatedImageResult.forAnimatedImage(loopingForever)));
        assertEquals(1, drawable.getLoopCount());
    }
}
