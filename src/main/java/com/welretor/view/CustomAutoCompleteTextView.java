/*
 * Undoes auto-complete text edits that insert characters outside the allowed ranges and shows a
 * toast instead. beforeTextChanged records caret and text, and onTextChanged checks the inserted
 * range of two or more chars. A hit restores the saved text and moves the caret to the end.
 * ignoreChange makes the nested callbacks from that setText skip both saving and checking.
 */
package com.welretor.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

public class CustomAutoCompleteTextView extends AutoCompleteTextView{
	
	private boolean ignoreChange;
	private String lastText;
	private int lastSelection;
	private Context context;

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		addInputWatcher();
	}

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		addInputWatcher();
	}

	public CustomAutoCompleteTextView(Context context) {
		super(context);
		this.context = context;
		addInputWatcher();
	}
	
	private void addInputWatcher() {
		this.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// True only during the corrective setText; this pass clears it without checking.
				if (!ignoreChange) {
					try {
						// Only inserts of at least two chars that fit inside the new text are
						// checked; a surrogate pair always spans two chars.
						if ((count >= 2)
								&& lastSelection + count <= s.length()) {
							if (containsEmoji(s.subSequence(lastSelection,
									lastSelection + count).toString())) {
								ignoreChange = true;
								Toast.makeText(context, "不支持输入Emoji表情符号",
										Toast.LENGTH_SHORT).show();
								CustomAutoCompleteTextView.this.setText(lastText);
								Editable editable = CustomAutoCompleteTextView.this
										.getText();
								if (editable != null) {
									Selection.setSelection(editable,
											editable.length());
								}
							}
						}
						
					} catch (Exception e) {
						// Any exception, such as a caret of -1 making the range invalid, is
						// printed and the edit stays.
						e.printStackTrace();
					}
				} else {
					ignoreChange = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (!ignoreChange) {
					// Not updated while ignoreChange is set, so the restore itself never
					// overwrites the saved state.
					lastSelection = CustomAutoCompleteTextView.this.getSelectionEnd();
					lastText = s.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	/**
	 * 检测是否有emojicon表情符号
	 */
	public static boolean containsEmoji(String source) {
		int len = source.length();
		for (int i = 0; i < len; ++i) {
			char codePoint = source.charAt(i);
			if (!isAllowedChar(codePoint)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否只允许输入
	 */
	private static boolean isAllowedChar(char codePoint) {
		// Surrogate halves 0xD800 to 0xDFFF and control chars other than NUL, tab, LF and CR are
		// disallowed, so any inserted non-basic-plane character is rejected.
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD));
	}

}
