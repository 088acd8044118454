/*
 * Shows a guide text in a dialog and styles it through two kinds of inline tags. Parenthesised
 * runs of CJK characters and digits turn blue, and bracketed numbers are replaced by 20 dp icons
 * loaded as drawable resource IDs. setTips must be called before the dialog is first shown,
 * because onCreate reads the text only once; the done button cancels the dialog.
 */
package com.welretor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.util.DensityUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddEquipmentGuideDialog extends Dialog {
	private String tips;
	/**
	 * Matches an opening bracket, digits and a closing bracket; zero digits also match.
	 */
	private Pattern imageTagPattern = Pattern.compile("\\[[0-9]*\\]");
	/**
	 * Matches parentheses holding only characters from the CJK unified ideograph range or digits,
	 * including an empty pair.
	 */
	private Pattern colorTagPattern = Pattern.compile("\\([\\u4e00-\\u9fa50-9]*\\)");

	public AddEquipmentGuideDialog(Context context) {
		super(context);
	}

	public AddEquipmentGuideDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_add_equipment_tips);

		TextView content = findViewById(R.id.content);
		content.setText(this.buildSpannedTips(this.tips));

		View done = findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AddEquipmentGuideDialog.this.cancel();
			}
		});
	}

	private SpannableString buildSpannedTips(String content) {
		SpannableString styledText = new SpannableString(content);

		// Each blue span covers the parentheses too, so they are colored along with the text
		// inside.
		Matcher mc = this.colorTagPattern.matcher(content);
		while (mc.find()) {
			styledText.setSpan(new ForegroundColorSpan(this.getContext().getResources().getColor(R.color.blue)), mc.start(), mc.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		mc = this.imageTagPattern.matcher(content);

		while (mc.find()) {
			String imageTag = mc.group();
			// The brackets are stripped and the digits read as a resource ID, for example "[123]"
			// gives 123. An empty "[]", or digits beyond int range, make parseInt throw.
			int resId = Integer.parseInt(imageTag.substring(1, imageTag.length() - 1));
			Drawable iconDrawable = this.getContext().getResources().getDrawable(resId);
			// The icon is 20 dp square, and its span replaces the whole tag including the
			// brackets, aligned to the bottom of the line.
			iconDrawable.setBounds(0, 0, DensityUtil.dpToPx(this.getContext(), 20.0F), DensityUtil.dpToPx(this.getContext(), 20.0F));
			ImageSpan iconImageSpan = new ImageSpan(iconDrawable, ImageSpan.ALIGN_BOTTOM);
			styledText.setSpan(iconImageSpan, mc.start(), mc.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return styledText;
	}
}
