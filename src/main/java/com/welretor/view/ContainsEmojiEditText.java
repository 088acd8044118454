/*
 * Rejects some typed input in an EditText by undoing the edit and showing a toast.
 * beforeTextChanged saves the caret position and text, and onTextChanged checks the newly inserted
 * characters against those saved values. It rejects characters outside the allowed ranges, '$' and
 * '&', and a text that is exactly one newline, tab, return or space. Each rejection restores text
 * with setText, which re-enters the watcher, so the ignoreChange flag makes that nested pass skip
 * both saving and checking.
 */
package com.welretor.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

public class ContainsEmojiEditText extends EditText {
	
	/**
	 * Set just before a corrective setText; the nested callbacks see it, skip their work, and
	 * onTextChanged clears it.
	 */
	private boolean ignoreChange;
	private String lastText;
	private int lastSelection;
	private Context context;

	public ContainsEmojiEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		addInputWatcher();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		addInputWatcher();
	}

	public ContainsEmojiEditText(Context context) {
		super(context);
		this.context = context;
		addInputWatcher();
	}
	
	private void addInputWatcher() {
		this.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Compares the whole text, so it catches only a field whose entire content is that
				// single character.
				if (s.toString().equals("\n") || s.toString().equals("\t") || s.toString().equals("\r") || s.toString().equals(" ")) {
					Toast.makeText(context, "不支持输入换行或者空格", Toast.LENGTH_SHORT).show();
					ContainsEmojiEditText.this.setText(lastText);
				} else {
					if (!ignoreChange) {
						try {
							// A character beyond the basic plane takes two chars (a surrogate
							// pair), so only inserts of two or more chars are scanned. Example:
							// caret 2 in "ab" plus such a character gives length 4, and range 2 to
							// 4 is checked.
							if (count >= 2) {
								if (lastSelection + count <= s.length()) {
									if (containsEmoji(s.subSequence(lastSelection,
											lastSelection + count).toString())) {
										ignoreChange = true;
										Toast.makeText(context, "不支持输入表情符号",
												Toast.LENGTH_SHORT).show();
										ContainsEmojiEditText.this.setText(lastText);
										Editable editable = ContainsEmojiEditText.this
												.getText();
										if (editable != null) {
											Selection.setSelection(editable,
													editable.length());
										}
									}
								} else if (lastSelection >= s.length()) {
									if ((s.length() >= 2)
											&& containsEmoji(s.toString()
													.substring(s.length() - 2,
															s.length()))) {
										ignoreChange = true;
										Toast.makeText(context, "不支持输入表情符号",
												Toast.LENGTH_SHORT).show();
										ContainsEmojiEditText.this.setText(s.toString()
												.substring(0, s.length() - 2));
										Editable editable = ContainsEmojiEditText.this
												.getText();
										if (editable != null) {
											Selection.setSelection(editable,
													editable.length());
										}
									}
								}
							}

							// The bounds check keeps the inserted range within the text, including
							// an insertion ending exactly at the text end.
							if ((lastSelection < s.length())
									&& lastSelection + count <= s.length()) {
								// Runs even after an emoji rejection in the same call, checking
								// the inserted range for '$' or '&'.
								if (containsSpecialChar(s.subSequence(
										lastSelection, lastSelection + count)
										.toString())) {
									ignoreChange = true;
									Toast.makeText(context, "不支持输入特殊符号",
											Toast.LENGTH_SHORT).show();
									ContainsEmojiEditText.this.setText(lastText);
									Editable editable = ContainsEmojiEditText.this
											.getText();
									if (editable != null) {
										Selection.setSelection(editable,
												editable.length());
									}
								}
							}
						} catch (Exception e) {
							// Index errors, for example a caret of -1, are caught and printed,
							// leaving the edit in place.
							e.printStackTrace();
						}
					} else {
						ignoreChange = false;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (!ignoreChange) {
					// getSelectionEnd is where the insertion will start, used as the offset into
					// the new text.
					lastSelection = ContainsEmojiEditText.this.getSelectionEnd();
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
			// The first disallowed char decides the result, so the scan stops early.
			if (!isAllowedChar(codePoint)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 过滤的特殊字符
	 */
	public static boolean containsSpecialChar(String source) {
		if (source.contains("$") || source.contains("&")) {
			return true;
		}
		return false;
	}

	/**
	 * 是否只允许输入
	 */
	private static boolean isAllowedChar(char codePoint) {
		// Allows NUL, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD; surrogate halves 0xD800 to
		// 0xDFFF and other control chars count as disallowed.
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD));
	}

}
