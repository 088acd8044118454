/*
 * Opens a picker popup at the bottom of the window for a date, a date with time, or a time, and
 * binds it to a TextView. The field's current text seeds the picker, and the field turns deep sky
 * blue while the popup is open. A chosen value replaces the field's text, and dismissing the popup
 * restores the content_text colour. The three methods differ only in the picker class and its
 * listener type.
 */
package com.welretor.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.datepicker.DateTimePickerWindow;
import com.welretor.datepicker.DatePickerWindow;
import com.welretor.datepicker.TimePickerWindow;

public class DatePickerHelper {
    public static void showDatePicker(final Context context, final TextView textView, View parent){
        KeyboardUtil.hideKeyboard(textView);
        textView.setTextColor(context.getResources().getColor(R.color.deepskyblue));
        // Whatever the field holds, even an empty string, is handed to the picker as its starting
        // value, and the listener writes the chosen string straight back into that same field.
        DatePickerWindow picker = new DatePickerWindow(context, textView.getText().toString(), true,
                new DatePickerWindow.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String date) {
                        textView.setText(date);
                    }
                });
        // Gravity.BOTTOM with zero offsets pins the popup to the bottom edge of the window that
        // holds parent.
        picker.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // The listener is attached after showing and resets the colour whether or not a value was
        // picked, so the highlight lasts only while the popup is up.
        picker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                textView.setTextColor(context.getResources().getColor(R.color.content_text));
            }
        });
    }

    /**
     * Same flow as showDatePicker, using DateTimePickerWindow.
     */
    public static void showDateTimePicker(final Context context, final TextView textView, View parent){
        KeyboardUtil.hideKeyboard(textView);
        textView.setTextColor(context.getResources().getColor(R.color.deepskyblue));
        DateTimePickerWindow picker = new DateTimePickerWindow(context, textView.getText().toString(), true,
                new DateTimePickerWindow.OnDateTimeSelectedListener() {
                    @Override
                    public void onDateTimeSelected(String date) {
                        textView.setText(date);
                    }
                });
        picker.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        picker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                textView.setTextColor(context.getResources().getColor(R.color.content_text));
            }
        });
    }

    /**
     * Same flow as showDatePicker, using TimePickerWindow.
     */
    public static void showTimePicker(final Context context, final TextView textView, View parent) {
        KeyboardUtil.hideKeyboard(textView);
        textView.setTextColor(context.getResources().getColor(R.color.deepskyblue));
        TimePickerWindow picker = new TimePickerWindow(context, textView.getText().toString(), true,
                new TimePickerWindow.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(String date) {
                        textView.setText(date);
                    }
                });
        picker.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        picker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                textView.setTextColor(context.getResources().getColor(R.color.content_text));
            }
        });
    }
}
