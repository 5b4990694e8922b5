/*
 * A LinearLayout that asks VBlurUtils to put a blur material behind itself whenever it is
 * attached, its configuration changes or blur is switched on or off. The outcome arrives through
 * the isBlurSuccess callback. On success the layout's own background becomes transparent, each
 * child's material is cleared, the child is tagged with the current alpha and its background is
 * tinted transparent. On failure the background captured at construction comes back and child
 * tints are removed.
 */
package com.torviria.core.blur;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VViewUtils;

import java.util.HashMap;
import java.util.Map;

import q.a_2;

import r.b_2;

public class VBlurLinearLayout extends LinearLayout {
    /**
     * Starts enabled only when both global switches are true; setBlurEnabled can override it
     * later.
     */
    private boolean blurEnabled = VBlurUtils.getGlobalBlurEnabled() && VBlurUtils.getGlobalViewBlurEnabled();
    private Context context;

    /**
     * Material id passed to setBlurEffect; setMaterial changes it without reapplying.
     */
    private int material = 2;
    private float blurAlpha;
    /**
     * Read right after super(...) has applied the attributes, so this holds the layout's declared
     * background and is restored whenever blur fails.
     */
    private Drawable originalBackground;

    // 记录子View挂载时的背景
    private Map childBackgrounds = new HashMap<>();

    public VBlurLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBlurLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        originalBackground = getBackground();

        VViewUtils.setOnClickListener(this, new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Applies blur with the current material and enabled flag, plus whether the global theme is in
     * use for this context. Every visual change waits for the callback, so the layout keeps its
     * old look until isBlurSuccess runs.
     */
    public void applyBlur() {
        VBlurUtils.setBlurEffect(this, material, false, blurEnabled, VGlobalThemeUtils.isApplyGlobalTheme(context), false,
                new b_2() {
                    @Override
                    public void isBlurSuccess(boolean blurSuccess) {
                        if (blurSuccess) {
                            // Alpha is only pushed to the material when the blur actually took; a
                            // failed attempt leaves it untouched.
                            VBlurUtils.setMaterialAlpha(VBlurLinearLayout.this, blurAlpha);
                        }
                        // A ColorDrawable with color 0 is fully transparent, so the blurred
                        // material behind the layout shows through.
                        setBackground(blurSuccess ? new ColorDrawable(0) : originalBackground);
                        for (int i = 0; i < getChildCount(); i++) {
                            View child = getChildAt(i);
                            if (blurSuccess) {
                                VBlurUtils.clearMaterial(child);
                                VViewUtils.setTag(child, a_2.k, true);
                                VViewUtils.setTag(child, a_2.l, blurAlpha);
                            }
                            // A null tint list on failure removes any transparent tint left by an
                            // earlier successful pass.
                            VViewUtils.setBackgroundTintList(child, blurSuccess ? ColorStateList.valueOf(Color.TRANSPARENT) : null);
                        }
                    }
                });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Snapshots each child's background before applyBlur starts changing tints.
            childBackgrounds.put(child, child.getBackground());
        }
        applyBlur();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clears the current material first, then applies it again under the new configuration.
        VBlurUtils.clearMaterial(this);
        applyBlur();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        childBackgrounds.clear();
    }

    public void setBlurEnabled(boolean blurEnabled) {
        this.blurEnabled = blurEnabled;
        applyBlur();
    }

    public void setMaterial(int material) {
        // Takes effect at the next applyBlur, which runs on attach, on a configuration change or
        // from setBlurEnabled.
        this.material = material;
    }

    public void setBlurAlpha(float blurAlpha) {
        // Only children present now get the new tag; others pick up blurAlpha on the next
        // successful blur.
        this.blurAlpha = blurAlpha;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            VViewUtils.setTag(child, a_2.l, blurAlpha);
        }
    }

}
