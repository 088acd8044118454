/*
 * Stand-in for uk.co.senab.photoview.PhotoView (the zoomable image of the PhotoView library),
 * which no registry serves. It is an ImageView that draws its image through the zoom and pan that
 * its PhotoViewAttacher keeps from the user's gestures, and reports taps on the photo.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        // The library zooms through setImageMatrix; this stub transforms the whole canvas instead.
        canvas.concat(attacher.getDrawMatrix());
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
