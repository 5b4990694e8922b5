package com.vivo.simplelauncher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;
import org.robolectric.shadows.ShadowNativePaint;
import org.robolectric.shadows.ShadowPaint;

import java.io.InputStream;

/**
 * Where Robolectric's default (legacy) graphics answer unlike a device, the host answers as the
 * device does; robolectric.properties names these shadows. Native graphics keep Robolectric's own.
 */
public final class HostShadows {
    private HostShadows() {
    }

    /** A device's fonts have glyphs for the letters of app labels (LauncherActivityInfo.getLabel trims the others). */
    @Implements(value = Paint.class, shadowPicker = GlyphPaint.Picker.class, isInAndroidSdk = false)
    public static class GlyphPaint extends ShadowPaint {
        @Implementation
        protected boolean hasGlyph(String string) {
            return true;
        }

        public static class Picker extends GraphicsShadowPicker<Object> {
            public Picker() {
                super(GlyphPaint.class, ShadowNativePaint.class);
            }
        }
    }

    /** A device's BitmapFactory answers null for a null stream, e.g. a contact without a photo. */
    @Implements(value = BitmapFactory.class, shadowPicker = NullStreamBitmapFactory.Picker.class, isInAndroidSdk = false)
    public static class NullStreamBitmapFactory extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeStream(InputStream is) {
            return decodeStream(is, null, null);
        }

        @Implementation
        protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
            return is == null ? null : ShadowBitmapFactory.decodeStream(is, outPadding, opts);
        }

        public static class Picker extends GraphicsShadowPicker<Object> {
            public Picker() {
                super(NullStreamBitmapFactory.class, ShadowNativeBitmapFactory.class);
            }
        }
    }
}
