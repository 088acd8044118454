/*
 * Starts NoticesActivity when clicked, building an explicit Intent against this.getActivity() and
 * passing both to PageNavigator.startActivitySlide, with no extras added.
 */
package com.welretor.menu;

import android.content.Intent;
import android.view.View;

import com.welretor.activity.notice.NoticesActivity;
import com.welretor.util.PageNavigator;

/**
 * 公告
 */

public class NoticeOnItemClickListener extends BaseOnClickListener {
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.getActivity(), NoticesActivity.class);
        PageNavigator.startActivitySlide(this.getActivity(), intent);
	}
}
