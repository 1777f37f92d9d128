/* Stand-in for the Baidu map SDK's BitmapDescriptor: the image of a marker or of the my-location icon. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

    private Bitmap bitmap;
    private final int resourceId;   // 0 for an image rendered from a view
    private boolean recycled;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /**
     * The image; a resource image is decoded on first use, with the context of the first MapView.
     * Null once recycled.
     */
    public Bitmap getBitmap() {
        if (bitmap == null && !recycled && resourceId != 0 && BitmapDescriptorFactory.sContext != null) {
            bitmap = BitmapFactory.decodeResource(BitmapDescriptorFactory.sContext.getResources(), resourceId);
        }
        return bitmap;
    }

    /** Frees the image. */
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        recycled = true;
    }
}
