/*
 * Builds one TextView tab per page of the attached ViewPager and keeps the strip in step with it.
 * setViewPager must come first: it stores the pager, registers the inner PageListener and calls
 * notifyDataSetChanged, which reads the adapter through that pager. As the pager scrolls,
 * PageListener writes currentPosition and currentPositionOffset, scrolls the strip and
 * invalidates, and onDraw reads those fields to place the indicator. Each pager event is then
 * passed on to the listener given to setOnPageChangeListener, after the strip has handled it.
 */
package com.welretor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.R;

/**
 * Row of tabs above a ViewPager, one per page titled by the adapter's page title. The current
 * tab is drawn in the indicator text colour with an indicator line under it, and a tap on a tab
 * turns the pager to it. The colour setters take colour resource ids.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Child index equals page position, because addTab inserts each tab at its page's index;
     * drawing, scrolling and restyling all rely on this.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PageListener pageListener = new PageListener();
    /**
     * The strip registers its own listener on the pager, so a caller's listener is kept here and
     * forwarded every event.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private ViewPager pager;

    private int tabCount;
    /**
     * Page whose tab is highlighted; during a swipe it is the left page reported by
     * onPageScrolled.
     */
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way from currentPosition to the next page; 0 means the indicator
     * sits under one tab only.
     */
    private float currentPositionOffset;

    /**
     * Colours here are colour values; the public setters resolve them from resource ids. Heights
     * and widths are in pixels.
     */
    private int indicatorColor = Color.RED;
    private int indicatorHeight = 4;
    private int underlineColor = Color.LTGRAY;
    private int underlineHeight = 1;
    private int dividerColor = Color.LTGRAY;
    private int dividerWidth = 1;
    private int indicatorTextColor = Color.RED;
    private int textColor;
    private boolean shouldExpand;
    /**
     * 16dp converted to pixels once; at a density of 2.0 this is 32 px on each side of a tab's
     * text.
     */
    private final int tabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the container to the strip's width, so weighted tabs with shouldExpand share
        // the full width.
        setFillViewport(true);
        // Without this the strip would skip onDraw and no indicator, underline or dividers would
        // appear.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        textColor = getResources().getColor(R.color.content_text);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Removing first keeps a second call with the same pager from registering the listener
        // twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        // Read before the rebuild so updateTabStyles colours the pager's current tab.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // Needs a pager set by setViewPager; the count is cached for onDraw and scrollToChild.
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = pager.getAdapter().getPageTitle(i);
            // A page without a title gets an empty tab, so positions still line up.
            addTab(i, title == null ? "" : title.toString());
        }
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager's resulting onPageSelected comes back through PageListener, which
                // restyles the tabs.
                pager.setCurrentItem(position);
            }
        });
        // Width 0 with weight 1 splits the width evenly; otherwise tabs take their text width and
        // the strip scrolls.
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == currentPosition ? indicatorTextColor : textColor);
        }
    }

    private void scrollToChild(int position, int offset) {
        // Guards against a position with no tab yet, e.g. when the pager reports a page before the
        // tabs are rebuilt.
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        // Scrolls so the tab's left edge, plus offset, is at the strip's left; a tab at left 300
        // with offset 100 gives scroll x 400.
        scrollTo(tabsContainer.getChildAt(position).getLeft() + offset, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor or when there is no tab to put the indicator
        // under.
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        int height = getHeight();
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // While the pager moves, the indicator slides between the current and the next tab.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend of the two tabs' edges: current 0–100, next 100–250 and offset 0.25
            // give left 25 and right 137.5.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, paint);
        paint.setColor(underlineColor);
        // The underline spans the whole container, not only the visible part of the strip.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(dividerColor);
        // One divider at the right edge of each tab but the last, over the middle half of the
        // height.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + dividerWidth, height * 3 / 4f, paint);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Marks the tab at this position as the current one.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        // Resetting the offset puts the indicator fully under the chosen tab.
        currentPositionOffset = 0f;
        updateTabStyles();
        invalidate();
    }

    /**
     * Replaces the text of the tab at this position, e.g. to show a count.
     */
    public void setTabTitle(int position, String title) {
        // Positions with no tab are ignored.
        if (position < tabsContainer.getChildCount()) {
            ((TextView) tabsContainer.getChildAt(position)).setText(title);
        }
    }

    public void setIndicatorColor(int colorResId) {
        // Takes a resource id and stores the resolved colour.
        indicatorColor = getResources().getColor(colorResId);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColor(int colorResId) {
        dividerColor = getResources().getColor(colorResId);
        invalidate();
    }

    public void setIndicatorTextColor(int colorResId) {
        indicatorTextColor = getResources().getColor(colorResId);
        // Only tab text changes, and the TextViews redraw themselves, so the strip is not
        // invalidated.
        updateTabStyles();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Before setViewPager there are no tabs to rebuild; the flag is used when setViewPager
        // builds them.
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                // Moves the strip by the same fraction of the current tab's width as the pager has
                // moved.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Restyles at once rather than waiting for the scroll to settle.
            setCurrentPosition(position);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                // When the scroll ends, the strip settles with the current tab at its left edge.
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
