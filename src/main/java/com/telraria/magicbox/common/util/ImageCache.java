package com.telraria.magicbox.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;

/**
 * Keeps decoded images in memory: the app's drawables by resource ID and the thumbnail files by
 * path, so the library grid decodes each one once.
 */
public class ImageCache {

    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public static Bitmap getImage(int resId, Resources resources) {
        String key = "res:" + resId;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, resId);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * The image file at path, or null when there is none.
     */
    public static Bitmap getImageBitmap(String path) {
        Bitmap bitmap = cache.get(path);
        if (bitmap == null && new File(path).isFile()) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
        }
        return bitmap;
    }

    public static void deleteImage(String path) {
        cache.remove(path);
    }
}
