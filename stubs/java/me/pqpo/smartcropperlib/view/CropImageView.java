// Stand-in for SmartCropper (me.pqpo.smartcropperlib), not served by any registry: shows a picture and cuts it to four corners.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private Bitmap bitmap;
    /** Left-top, right-top, right-bottom, left-bottom, in bitmap pixels. */
    private Point[] cropPoints;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the picture with the corners on its four corners. */
    public void setImageToCrop(Bitmap bmp) {
        bitmap = bmp;
        setImageBitmap(bmp);
        cropPoints = bmp == null ? null : new Point[]{new Point(0, 0), new Point(bmp.getWidth(), 0),
                new Point(bmp.getWidth(), bmp.getHeight()), new Point(0, bmp.getHeight())};
    }

    /** The part of the picture inside the corners, straightened into a rectangle; null without a picture. */
    public Bitmap crop() {
        if (bitmap == null || cropPoints == null || cropPoints.length != 4) return null;
        Point[] p = cropPoints;
        int w = (int) Math.round(Math.max(dist(p[0], p[1]), dist(p[3], p[2])));
        int h = (int) Math.round(Math.max(dist(p[0], p[3]), dist(p[1], p[2])));
        if (w <= 0 || h <= 0) return null;
        float[] src = {p[0].x, p[0].y, p[1].x, p[1].y, p[2].x, p[2].y, p[3].x, p[3].y};
        float[] dst = {0, 0, w, 0, w, h, 0, h};
        Matrix m = new Matrix();
        m.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return out;
    }

    private static double dist(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
