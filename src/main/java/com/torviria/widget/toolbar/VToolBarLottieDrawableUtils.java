/*
 * Builds a LottieDrawable for a toolbar icon from an asset folder and returns it before its
 * animation has loaded. The asset loads asynchronously; a listener later sets the composition,
 * scale and start progress on the same drawable. The drawable is passed to toolbarIcon.l both
 * right away and again after loading.
 */
package com.torviria.widget.toolbar;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.torviria.core.utils.VStringUtils;

public class VToolBarLottieDrawableUtils {
    public static LottieDrawable setLottieDrawable(d.b_2 toolbarIcon, String lottieFolder, boolean landAnimStyle) {
        // A null icon or an empty folder returns null, so callers must handle a null drawable.
        if (toolbarIcon == null || VStringUtils.isEmpty(lottieFolder)) {
            return null;
        }
        toolbarIcon.getIcon();
        final LottieDrawable lottieDrawable = new LottieDrawable();
        //加载首帧
        toolbarIcon.l(lottieDrawable, landAnimStyle);

        // The listener runs after this method has returned, so the returned drawable has no
        // composition until loading finishes.
        LottieCompositionFactory.fromAsset(toolbarIcon.getContext(), lottieFolder).addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                int width = result.getBounds().width();
                int height = result.getBounds().height();
                int selectSize = toolbarIcon.c(landAnimStyle, width, height);
                // The float cast avoids integer division. For bounds of 72x48 and selectSize 36,
                // the ratios are 0.5 and 0.75, and scale becomes 0.5, the smaller one.
                float direScaleW = selectSize / (float) width;
                float direScaleH = selectSize / (float) height;
                // Scaling only ever shrinks the drawable; a 24x24 animation with selectSize 36
                // skips setScale and keeps its current scale.
                if (width > selectSize || height > selectSize) {
                    lottieDrawable.setScale(Math.min(direScaleW, direScaleH));
                }
                lottieDrawable.setComposition(result);
                lottieDrawable.setRepeatCount(30);
                // Progress 0 is set after the composition so the drawable shows the first frame.
                lottieDrawable.setProgress(0);
                toolbarIcon.l(lottieDrawable, landAnimStyle);
                if (false && !lottieDrawable.isRunning()) {
                    lottieDrawable.start();
                }
            }
        });
        return lottieDrawable;
    }

    public static void updateLottieDrawableLandstyle(d.b_2 toolbarIcon, String lottieFolder, boolean landAnimStyle) {
        toolbarIcon.getIcon();
        setLottieDrawable(toolbarIcon, lottieFolder, landAnimStyle);
    }
}
