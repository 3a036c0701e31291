/*
 * Scales the drawable to cover the whole view and shifts it toward the chosen side each time the
 * frame is set. The setters only store their value and request a layout, so the matrix is always
 * rebuilt in setFrame.
 */
package com.lt.app.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that can fill its bounds by cropping (crop type 1). Crop align picks the part kept:
 * 0 top, 1 center, 2 bottom, 3 left, 4 right.
 */
public class ImageViewEx extends ImageView {
    public int cropType;
    public int cropAlign;

    public ImageViewEx(Context context) {
        super(context);
    }

    public ImageViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
        if (cropType == 1) {
            // setImageMatrix only takes effect with the MATRIX scale type; other crop types leave
            // the scale type unchanged.
            setScaleType(ScaleType.MATRIX);
        }
        requestLayout();
    }

    public void setCropAlign(int cropAlign) {
        this.cropAlign = cropAlign;
        requestLayout();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        Drawable drawable = getDrawable();
        if (cropType == 1 && drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float width = r - l, height = b - t;
            float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
            // Taking the larger ratio covers both sides: a 200x100 drawable in a 100x100 view gets
            // scale max(0.5, 1) = 1, so it stays 200 wide and dx = 100 - 200 = -100.
            float scale = Math.max(width / dw, height / dh);
            float dx = width - dw * scale, dy = height - dh * scale;
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            switch (cropAlign) {
                // dx and dy are zero or negative, so translating by them pushes the overflow out
                // of view; top keeps dy unused.
                case 0: matrix.postTranslate(dx / 2, 0); break;
                case 2: matrix.postTranslate(dx / 2, dy); break;
                case 3: matrix.postTranslate(0, dy / 2); break;
                case 4: matrix.postTranslate(dx, dy / 2); break;
                // Align 1 and any unlisted value center the image; in the example, dx / 2 = -50
                // crops 50 px from each side.
                default: matrix.postTranslate(dx / 2, dy / 2); break;
            }
            setImageMatrix(matrix);
        }
        return changed;
    }
}
