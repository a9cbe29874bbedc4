// Stand-in for the multiimageview library's MultiImageView: an ImageView showing the bitmaps
// given to addImage as one collage of up to four, the size of the view (of the largest image
// before the view has a size): one fills it, two share it in halves side by side, three or four
// take its quarters (top left, top right, bottom left, bottom right). Each image is cropped to its
// cell from the centre.
package com.stfalcon.multiimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class MultiImageView extends ImageView {

    private final List<Bitmap> images = new ArrayList<>();

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds the bitmap to the collage; beyond the fourth, images are left out. */
    public void addImage(Bitmap bitmap) {
        if (images.size() == 4) return;
        images.add(bitmap);
        setImageBitmap(collage());
    }

    public void clear() {
        images.clear();
        setImageDrawable(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!images.isEmpty()) setImageBitmap(collage());
    }

    private Bitmap collage() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            for (Bitmap image : images) {
                width = Math.max(width, image.getWidth());
                height = Math.max(height, image.getHeight());
            }
        }
        Bitmap collage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < images.size(); i++) {
            Rect cell;
            if (images.size() == 1) {
                cell = new Rect(0, 0, width, height);
            } else if (images.size() == 2) {
                cell = new Rect(i * width / 2, 0, (i + 1) * width / 2, height);
            } else {
                int column = i % 2;
                int row = i / 2;
                cell = new Rect(column * width / 2, row * height / 2, (column + 1) * width / 2, (row + 1) * height / 2);
            }
            Bitmap image = images.get(i);
            canvas.drawBitmap(image, centreCrop(image, cell), cell, paint);
        }
        return collage;
    }

    /** The largest centred part of the image with the cell's proportions. */
    private static Rect centreCrop(Bitmap image, Rect cell) {
        int w = image.getWidth();
        int h = image.getHeight();
        if ((long) w * cell.height() > (long) h * cell.width()) {
            int cropWidth = h * cell.width() / cell.height();
            return new Rect((w - cropWidth) / 2, 0, (w + cropWidth) / 2, h);
        }
        int cropHeight = w * cell.height() / cell.width();
        return new Rect(0, (h - cropHeight) / 2, w, (h + cropHeight) / 2);
    }
}
