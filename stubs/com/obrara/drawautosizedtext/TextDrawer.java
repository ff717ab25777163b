/* Part of the app maker's auto-sized text library (not published), written from its callers in this app. */
/* Draws text, sized to fit, into percent rectangles of a drawable rendered to a bitmap. */
package com.obrara.drawautosizedtext;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public final class TextDrawer {

    private static final float MIN_TEXT_SIZE = 4f;
    private static final float PRECISION = 0.5f;
    private static final int FALLBACK_SIZE = 256;

    /** Fonts loaded from assets, per AssetManager and path. */
    private static final Map<AssetManager, Map<String, Typeface>> FONT_CACHE = new WeakHashMap<>();

    private TextDrawer() {
    }

    public static TextBitmapResult drawOnDrawable(String text, int drawableResId, Resources res, TextOptions opts,
                                                  RectF textArea, RectF secondaryArea) {
        if (text == null || text.isEmpty() || res == null || opts == null) {
            return null;
        }
        Drawable drawable;
        try {
            drawable = res.getDrawable(drawableResId, null);
        } catch (Resources.NotFoundException e) {
            return null;
        }
        if (drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            width = FALLBACK_SIZE;
            height = FALLBACK_SIZE;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        String shown = opts.allCaps ? text.toUpperCase(Locale.getDefault()) : text;
        TextPaint paint = createPaint(res, opts);

        RectF primary = toPixels(textArea != null ? textArea : new RectF(0f, 0f, 100f, 100f), width, height);
        Placement placement = drawInArea(canvas, shown, paint, opts, primary);

        if (secondaryArea != null && secondaryArea.width() != 0f && secondaryArea.height() != 0f) {
            drawInArea(canvas, shown, paint, opts, toPixels(secondaryArea, width, height));
        }

        if (placement == null) {
            return new TextBitmapResult(bitmap, 0f, 0, new RectF());
        }
        return new TextBitmapResult(bitmap, placement.textSize, placement.lineCount, placement.bounds);
    }

    /** Where and how large text was drawn in one area. */
    private static final class Placement {
        final float textSize;
        final int lineCount;
        final RectF bounds;

        Placement(float textSize, int lineCount, RectF bounds) {
            this.textSize = textSize;
            this.lineCount = lineCount;
            this.bounds = bounds;
        }
    }

    private static RectF toPixels(RectF percent, int width, int height) {
        return new RectF(percent.left * width / 100f, percent.top * height / 100f,
                percent.right * width / 100f, percent.bottom * height / 100f);
    }

    private static TextPaint createPaint(Resources res, TextOptions opts) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        Typeface typeface = opts.typeface != null ? opts.typeface : loadFont(res, opts.fontAssetPath);
        if (opts.bold) {
            Typeface boldFace = Typeface.create(typeface, Typeface.BOLD);
            int missing = Typeface.BOLD & ~boldFace.getStyle();
            paint.setTypeface(boldFace);
            paint.setFakeBoldText((missing & Typeface.BOLD) != 0);
        } else {
            paint.setTypeface(typeface);
        }
        if (opts.textScaleX > 0f) {
            paint.setTextScaleX(opts.textScaleX);
        }
        return paint;
    }

    private static Typeface loadFont(Resources res, String path) {
        if (path == null || path.isEmpty()) {
            return Typeface.DEFAULT;
        }
        AssetManager assets = res.getAssets();
        synchronized (FONT_CACHE) {
            Map<String, Typeface> fonts = FONT_CACHE.get(assets);
            if (fonts == null) {
                fonts = new HashMap<>();
                FONT_CACHE.put(assets, fonts);
            }
            Typeface cached = fonts.get(path);
            if (cached != null) {
                return cached;
            }
            Typeface loaded;
            try {
                loaded = Typeface.createFromAsset(assets, path);
            } catch (RuntimeException e) {
                loaded = null;
            }
            if (loaded == null) {
                return Typeface.DEFAULT;
            }
            fonts.put(path, loaded);
            return loaded;
        }
    }

    /** Fits the text into the area, draws it and returns its placement; null when the area is empty. */
    private static Placement drawInArea(Canvas canvas, String text, TextPaint paint, TextOptions opts, RectF area) {
        int layoutWidth = (int) Math.floor(area.width());
        float areaHeight = area.height();
        if (layoutWidth <= 0 || areaHeight <= 0f) {
            return null;
        }
        float size = findTextSize(text, paint, opts, layoutWidth, areaHeight);
        paint.setTextSize(size);
        StaticLayout layout = buildLayout(text, paint, opts, layoutWidth);

        float top = area.top + (areaHeight - layout.getHeight()) / 2f;
        float minLeft = Float.MAX_VALUE;
        float maxRight = -Float.MAX_VALUE;
        for (int i = 0; i < layout.getLineCount(); i++) {
            minLeft = Math.min(minLeft, layout.getLineLeft(i));
            maxRight = Math.max(maxRight, layout.getLineRight(i));
        }
        if (minLeft > maxRight) {
            minLeft = 0f;
            maxRight = 0f;
        }
        RectF bounds = new RectF(area.left + minLeft, top, area.left + maxRight, top + layout.getHeight());

        canvas.save();
        canvas.translate(area.left, top);
        paintLayout(canvas, layout, paint, opts, size);
        canvas.restore();

        return new Placement(size, layout.getLineCount(), bounds);
    }

    /** Largest size in [4, areaHeight] that fits, found by binary search (0.5 px precision). */
    private static float findTextSize(String text, TextPaint paint, TextOptions opts, int width, float height) {
        float low = MIN_TEXT_SIZE;
        float high = Math.max(MIN_TEXT_SIZE, height);
        if (fits(text, paint, opts, width, height, high)) {
            return high;
        }
        while (high - low > PRECISION) {
            float mid = (low + high) / 2f;
            if (fits(text, paint, opts, width, height, mid)) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return low;
    }

    private static boolean fits(String text, TextPaint paint, TextOptions opts, int width, float height, float size) {
        paint.setTextSize(size);
        StaticLayout layout = buildLayout(text, paint, opts, width);
        int lines = layout.getLineCount();
        if (opts.maxLines > 0 && lines > opts.maxLines) {
            return false;
        }
        if (layout.getHeight() > height) {
            return false;
        }
        for (int i = 0; i < lines; i++) {
            if (layout.getLineWidth(i) > width) {
                return false;
            }
            if (i > 0 && breaksWord(text, layout.getLineStart(i))) {
                return false;
            }
        }
        return true;
    }

    /** True when a line starting at {@code lineStart} splits a word (the line break is not at a space or hyphen). */
    private static boolean breaksWord(String text, int lineStart) {
        if (lineStart <= 0 || lineStart >= text.length()) {
            return false;
        }
        char before = text.charAt(lineStart - 1);
        char at = text.charAt(lineStart);
        return !Character.isWhitespace(before) && before != '-' && !Character.isWhitespace(at);
    }

    private static StaticLayout buildLayout(String text, TextPaint paint, TextOptions opts, int width) {
        Layout.Alignment alignment = opts.alignment != null ? opts.alignment : Layout.Alignment.ALIGN_NORMAL;
        float multiplier = opts.lineSpacingMultiplier > 0f ? opts.lineSpacingMultiplier : 1f;
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(alignment)
                .setLineSpacing(opts.lineSpacingExtra, multiplier)
                .setIncludePad(false)
                .build();
    }

    private static void paintLayout(Canvas canvas, StaticLayout layout, TextPaint paint, TextOptions opts,
                                    float size) {
        int alpha = Math.round(Math.max(0f, Math.min(1f, opts.alpha)) * 255f);
        TextRenderMode mode = opts.renderMode != null ? opts.renderMode : TextRenderMode.STANDARD;

        float strokeWidth = 0f;
        int strokeColor = 0;
        boolean shadow = false;
        if (mode == TextRenderMode.OUTLINE) {
            strokeWidth = Math.max(1f, size * 2f / 100f);
            strokeColor = opts.outlineColor;
        } else {
            if (opts.strokeWidth > 0) {
                strokeWidth = opts.strokeWidth;
                strokeColor = opts.strokeColor;
            }
            shadow = opts.shadowRadius > 0;
        }

        // The shadow goes on the first pass only, so it stays behind both stroke and fill.
        if (strokeWidth > 0f) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeMiter(10f);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            paint.setAlpha(alpha);
            setShadow(paint, opts, shadow);
            layout.draw(canvas);
            shadow = false;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0f);
        paint.setColor(opts.textColor);
        paint.setAlpha(alpha);
        setShadow(paint, opts, shadow);
        layout.draw(canvas);
        paint.clearShadowLayer();
    }

    private static void setShadow(TextPaint paint, TextOptions opts, boolean shadow) {
        if (shadow) {
            paint.setShadowLayer(opts.shadowRadius, opts.shadowDx, opts.shadowDy, opts.shadowColor);
        } else {
            paint.clearShadowLayer();
        }
    }
}
