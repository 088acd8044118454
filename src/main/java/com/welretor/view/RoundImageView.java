package com.welretor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows its picture cut to the largest circle that fits the view, as used for
 * avatars and round icons.
 */
public class RoundImageView extends ImageView {
    private final Path clipPath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // A view not laid out yet has no circle to clip to, so nothing is drawn until it has a
        // size.
        if (width == 0 || height == 0) {
            return;
        }
        clipPath.reset();
        // Each draw rebuilds the largest circle that fits, centred in the view; for 200x120 px
        // that is centre (100, 60) and radius 60, so the wider side is cut.
        clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        // Save and restore keep the clip to this image; without them the circle would stay on the
        // canvas for whatever draws after.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
