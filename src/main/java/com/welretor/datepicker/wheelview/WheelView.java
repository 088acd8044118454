/*
 * Draws a vertical number wheel from a NumericWheelAdapter and turns it by touch drags.
 * currentItem is the centred item and scrollOffset is the part of a drag, in pixels, not yet
 * turned into whole items. scrollBy moves whole rows from the offset into currentItem. onDraw
 * places each row at the centre plus its row index times itemHeight plus the offset. Touch release
 * snaps the offset away and tells the listeners. Cyclic mode wraps indexes with modulo; otherwise
 * the wheel stops at the first and last items.
 */
package com.welretor.datepicker.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.welretor.datepicker.wheelview.adapter.NumericWheelAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel that shows a few items of its adapter around the current one. Dragging turns the
 * wheel; on release it settles on the item nearest the centre and tells its scrolling listeners.
 * A cyclic wheel runs on from the last item to the first.
 */
public class WheelView extends View {
    private NumericWheelAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Row height in pixels, from 36dp at construction, so it stays fixed when the display density
     * changes later.
     */
    private final int itemHeight;
    private float lastTouchY;
    /**
     * Stays within (-itemHeight, itemHeight) after each scrollBy, and is 0 whenever the wheel is
     * at rest.
     */
    private int scrollOffset;
    /**
     * Set on the first ACTION_MOVE and cleared on release, so each drag gives exactly one started
     * and one finished callback, and a tap gives neither.
     */
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        linePaint.setColor(Color.LTGRAY);
    }

    public void setViewAdapter(NumericWheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // A shorter adapter keeps the wheel on a valid item.
        if (currentItem >= getItemsCount()) {
            // For example, item 30 with a new 28-item adapter becomes 27, and an empty adapter
            // gives 0.
            currentItem = Math.max(0, getItemsCount() - 1);
        }
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves the wheel to the item; an index outside the adapter wraps round on a cyclic wheel and
     * is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Java's % keeps the sign of the dividend, so the count is added before the second
            // modulo: with 12 items, -1 gives (-1 + 12) % 12 = 11, and 25 gives (1 + 12) % 12 = 1.
            index = ((index % count) + count) % count;
        }
        currentItem = index;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for visibleItems rows plus padding, e.g. 5 × 36dp = 180dp; an AT_MOST spec can
        // shrink this and an EXACTLY spec replaces it.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        // One row beyond each visible edge, e.g. 3 above and 3 below for 5 visible, so rows
        // sliding in during a drag are already drawn.
        int half = visibleItems / 2 + 1;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative and descent positive, so this shifts the baseline to put the text's
        // vertical middle on the row's centre line.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                if (!cyclic) {
                    continue;
                }
                index = ((index % count) + count) % count;
            }
            String text = viewAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            // The centre item turns black only when the wheel is at rest; during a drag every row
            // is gray.
            textPaint.setColor(i == 0 && scrollOffset == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(text, centerX, centerY + i * itemHeight + scrollOffset + baselineShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            // Declining ACTION_DOWN means the rest of the gesture is not delivered to this view.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // The distance is measured from the previous event, so it is positive when the
                // finger moves down, which brings earlier items to the centre.
                scrollBy((int) (event.getY() - lastTouchY));
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles on the item nearest the centre.
                if (Math.abs(scrollOffset) > itemHeight / 2) {
                    // With itemHeight 108, an offset of 60 passes the half-row mark of 54, and
                    // scrollBy(48) makes it 108, which turns one item back; an offset of -70 gives
                    // scrollBy(-38), which turns one item on. An offset of 54 or less is simply
                    // dropped on the next line.
                    scrollBy(scrollOffset > 0 ? itemHeight - scrollOffset : -itemHeight - scrollOffset);
                }
                scrollOffset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps MOVE and UP coming to this view.
        return true;
    }

    /**
     * Turns the wheel by a distance in pixels; moving down brings earlier items to the centre.
     */
    private void scrollBy(int distance) {
        scrollOffset += distance;
        int count = getItemsCount();
        while (scrollOffset >= itemHeight) {
            // On a non-cyclic wheel, a drag past the first item is dropped, not stored.
            if (!cyclic && currentItem == 0) {
                scrollOffset = 0;
                break;
            }
            // Adding count before the modulo takes item 0 to the last item on a cyclic wheel.
            currentItem = (currentItem - 1 + count) % count;
            scrollOffset -= itemHeight;
        }
        while (scrollOffset <= -itemHeight) {
            if (!cyclic && currentItem == count - 1) {
                scrollOffset = 0;
                break;
            }
            currentItem = (currentItem + 1) % count;
            scrollOffset += itemHeight;
        }
        invalidate();
    }
}
