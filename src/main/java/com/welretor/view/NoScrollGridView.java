/*
 * Grid that measures to the full height of all its items instead of scrolling. It can also report
 * touches that land outside every item to a listener that decides whether they are consumed.
 */
package com.welretor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

    private OnTouchInvalidPositionListener touchInvalidPositionListener;

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The height spec is AT_MOST with the largest size a MeasureSpec can hold, since its top two
     * bits carry the mode, so the grid sizes itself to every row and scrolling is left to an
     * enclosing view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //设置不滚动
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void setOnTouchInvalidPositionListener(
            OnTouchInvalidPositionListener listener) {
        touchInvalidPositionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, touch handling is exactly that of GridView.
        if (touchInvalidPositionListener == null) {
            return super.onTouchEvent(event);
        }

        if (!isEnabled()) {
            // A disabled view that is clickable still consumes the touch
            // events, it just doesn't respond to them.
            return isClickable() || isLongClickable();
        }

        // pointToPosition returns -1 when the point hits no item; super still receives that event,
        // but its result is discarded and the listener's answer is returned instead.
        int motionPosition = pointToPosition((int) event.getX(),
                (int) event.getY());
        if (motionPosition == -1) {
            super.onTouchEvent(event);
            return touchInvalidPositionListener.onTouchInvalidPosition(event
                    .getActionMasked());
        }

        return super.onTouchEvent(event);
    }

    public interface OnTouchInvalidPositionListener {
        /**
         * @param action
         *            the MotionEvent.getActionMasked() value.
         * @return Return true if the MotionEvent should be consumed.
         */
        boolean onTouchInvalidPosition(int action);
    }
}
