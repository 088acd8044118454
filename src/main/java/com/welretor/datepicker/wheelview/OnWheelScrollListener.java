package com.welretor.datepicker.wheelview;

/**
 * Told when the user starts turning a wheel and when the wheel has settled on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    /**
     * Called on release or cancel after currentItem has settled, only if a move started.
     */
    void onScrollingFinished(WheelView wheel);
}
