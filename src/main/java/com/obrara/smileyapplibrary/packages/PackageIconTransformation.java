/*
 * A Glide transformation that draws a package's sample picture, taken from its first list of
 * picture paths, over the lower right quarter of the icon bitmap. The sample path is fixed at
 * construction and drives the cache key, equality and hash, so two transformations with the same
 * path share cached results. When there is no path, or the file can't be decoded, the icon passes
 * through unchanged.
 */
package com.obrara.smileyapplibrary.packages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.obrara.smileyapplibrary.model.DownloadablePackageDefinition;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The icon of a package of custom pictures: its sample picture is drawn over the lower right
 * quarter of the icon.
 */
public class PackageIconTransformation extends BitmapTransformation {

    private final String samplePath;

    public PackageIconTransformation(Context context, DownloadablePackageDefinition definition, int samplePosition, String picName) {
        String path = null;
        // Only the first list of picture paths is searched; an empty outer list, or an index past
        // the end of the first list, leaves the path null.
        if (!definition.getPicsPaths().isEmpty() && samplePosition < definition.getPicsPaths().get(0).size()) {
            path = definition.getPicsPaths().get(0).get(samplePosition);
        }
        this.samplePath = path;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap sample = samplePath != null ? BitmapFactory.decodeFile(samplePath) : null;
        if (sample == null) {
            return toTransform;
        }
        // Draws on a mutable ARGB_8888 copy so the canvas can write to it; e.g. a 96x96 icon gets
        // the sample scaled into the rect from 48,48 to 96,96.
        Bitmap result = toTransform.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        new Canvas(result).drawBitmap(sample, null, new Rect(width / 2, height / 2, width, height), null);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(("PackageIconTransformation" + samplePath).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object other) {
        // String.valueOf turns a null path into "null", so two transformations without a sample
        // are equal and share a hash.
        return other instanceof PackageIconTransformation && String.valueOf(samplePath).equals(String.valueOf(((PackageIconTransformation) other).samplePath));
    }

    @Override
    public int hashCode() {
        return String.valueOf(samplePath).hashCode();
    }
}
