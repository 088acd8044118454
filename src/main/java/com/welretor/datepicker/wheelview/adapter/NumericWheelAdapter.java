package com.welretor.datepicker.wheelview.adapter;

import android.content.Context;

/**
 * Wheel items for the whole numbers from min to max, each formatted with the given format (plain
 * number without one) and followed by the label, e.g. "05月". The context is not needed for
 * plain text items.
 */
public class NumericWheelAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getItemsCount() {
        // Both ends inclusive: 1 to 12 gives 12 items.
        return maxValue - minValue + 1;
    }

    public String getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            // WheelView skips a null text when drawing.
            return null;
        }
        int value = minValue + index;
        // With format "%02d", 5 becomes "05"; String.format uses the default locale.
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return label != null ? text + label : text;
    }
}
