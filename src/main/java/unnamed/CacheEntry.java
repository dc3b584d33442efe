/*
 * Holds one memory-cache value, either a drawable wrapping a decoded bitmap or raw bytes, together
 * with its size in bytes, which weighs it in the cache.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class CacheEntry {
    private Drawable drawable;
    private byte[] bytes;
    private long size;

    public CacheEntry(Bitmap bitmap) {
        drawable = new BitmapDrawable(AppHelper.getResources(), bitmap);
        // A 100x50 RGB_565 bitmap has 200 row bytes, so size is 10000.
        size = bitmap.getRowBytes() * bitmap.getHeight();
    }

    public CacheEntry(byte[] bytes) {
        this.bytes = bytes;
        size = bytes.length;
    }

    public long getSize() {
        return size;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
