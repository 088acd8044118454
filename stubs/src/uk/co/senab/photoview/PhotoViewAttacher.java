/*
 * Stand-in for uk.co.senab.photoview.PhotoViewAttacher (the gesture part of the PhotoView
 * library), which no registry serves. It turns the touches on an ImageView into a zoom between 1x
 * and MAX_SCALE (pinch, or double tap to toggle), a pan while zoomed, and single taps, which it
 * reports with the point as fractions (0..1) of the unzoomed view.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener == null) {
                    return false;
                }
                float[] point = new float[]{e.getX(), e.getY()};
                Matrix inverse = new Matrix();
                drawMatrix.invert(inverse);
                inverse.mapPoints(point);
                // This stub reports the tap as fractions of the whole view's size, even where the
                // view shows no image. The library's attacher measures the tap against the
                // rectangle of the displayed image and reports a photo tap only when it lands on
                // that image.
                float width = Math.max(1, PhotoViewAttacher.this.imageView.getWidth());
                float height = Math.max(1, PhotoViewAttacher.this.imageView.getHeight());
                photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, point[0] / width, point[1] / height);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap here only toggles between 1x and 2x, while the library's attacher
                // steps a double tap through its minimum, medium and maximum scales in turn.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > MIN_SCALE) {
                    drawMatrix.postTranslate(-distanceX, -distanceY);
                    keepInside();
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    Matrix getDrawMatrix() {
        return drawMatrix;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        return handled;
    }

    private float getScale() {
        float[] values = new float[9];
        drawMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        drawMatrix.postScale(target / scale, target / scale, focusX, focusY);
        keepInside();
    }

    /**
     * Keeps the zoomed view covering the whole view area, so the image cannot be panned away.
     */
    private void keepInside() {
        float[] values = new float[9];
        drawMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float width = imageView.getWidth();
        float height = imageView.getHeight();
        float minX = width - width * scale;
        float minY = height - height * scale;
        values[Matrix.MTRANS_X] = Math.min(0, Math.max(minX, values[Matrix.MTRANS_X]));
        values[Matrix.MTRANS_Y] = Math.min(0, Math.max(minY, values[Matrix.MTRANS_Y]));
        drawMatrix.setValues(values);
        imageView.invalidate();
    }
}
