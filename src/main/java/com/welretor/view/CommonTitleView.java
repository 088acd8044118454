/*
 * Builds a reusable title bar by inflating a shared layout into itself and keeping references to
 * its parts: left area and icon, round head icon, title text, right text or icon, a remind
 * container, two dots and a loading spinner. Callers configure it through setters. The setters
 * keep pairs of parts mutually exclusive: the right icon hides the right text, and the head icon
 * hides the left icon. showLoading and hideLoading post messages to a handler, and the handler
 * runs the spinner changes on its looper's thread. A touch listener on the title text counts two
 * quick presses as a double click.
 */
package com.welretor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welretor.R;
import com.welretor.util.GlideUtil;

import java.lang.ref.WeakReference;

public class CommonTitleView extends RelativeLayout {

	private RelativeLayout titleLayout, leftLayout, rightLayout, remindLayout;
	private TextView titleText;
	private TextView rightText;
	private Context context;
	private ImageView progressImage, leftIcon;
	private ImageView rightIcon;
	private RoundImageView headIcon;
	/**
	 * Handler that turns loading requests into spinner changes; created in initViews on the
	 * constructing thread.
	 */
	private TitleHandler handler;
	private View dot;
	private View leftDot;
	
	/**
	 * Double-click state shared between touches: how many presses so far and the time of each.
	 */
	private int clickCount = 0;   
    private long firstClickTime = 0;
    private long secondClickTime = 0;

	/**
	 * Message codes; TitleHandler treats anything other than showLoadingWhat as hide.
	 */
	static int showLoadingWhat = 234;
	static int hideLoadingWhat = 345;

	public interface TitleDoubleClickListener {
		void onDoubleClick(View v);
	}

	private TitleDoubleClickListener doubleClickListener;

	public CommonTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// context must be stored before initViews, which inflates with it.
		this.context = context;
		initViews();

	}

	public CommonTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();

	}

	public CommonTitleView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public RelativeLayout getRightView(){
		return rightLayout;
	}
	
	private void initViews() {
		// A no-argument Handler binds to the looper of the thread running the constructor.
		handler = new TitleHandler(this);
		// Inflating with this as root makes the layout's views children here, so the findViewById
		// calls below resolve against it.
		LayoutInflater.from(this.context).inflate(R.layout.common_title, this);
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		leftLayout = (RelativeLayout) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_text);
		rightText = (TextView) findViewById(R.id.right_text);
		rightLayout = (RelativeLayout) findViewById(R.id.title_right);
		progressImage = (ImageView) findViewById(R.id.progress);
		leftIcon = (ImageView) findViewById(R.id.title_left_icon);
		headIcon = (RoundImageView) findViewById(R.id.head_icon);
		rightIcon = (ImageView) findViewById(R.id.title_right_icon);
		remindLayout = (RelativeLayout) findViewById(R.id.remind);
		leftDot = findViewById(R.id.left_dot);
		dot = findViewById(R.id.dot);

		// Default bar colour; setTitleColor replaces it.
		this.titleLayout.setBackgroundResource(R.color.index_black);

		titleText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN counts. Presses at 1000 ms and 1300 ms fire the listener
				// because 300 is under 400. Presses at 1000 ms and 1500 ms do not fire, and the
				// counter is reset either way, so a third press starts a new pair.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clickCount++;
					if (clickCount == 1) {
						firstClickTime = System.currentTimeMillis();
					} else if (clickCount == 2) {
						secondClickTime = System.currentTimeMillis();
						if (secondClickTime - firstClickTime < 400) {
							if (doubleClickListener != null) {
								doubleClickListener.onDoubleClick(v);
							}
						}

						clickCount = 0;
						firstClickTime = 0;
						secondClickTime = 0;
					}
				}

				// Not consuming the event lets the title text's own touch handling still run.
				return false;
			}
		});
	}

	/**
	 * Posting rather than calling directly lets these be invoked off the handler's thread.
	 */
	public void showLoading() {
		handler.sendEmptyMessage(showLoadingWhat);
	}

	public void hideLoading() {
		handler.sendEmptyMessage(hideLoadingWhat);
	}

	private void showProgress() {

		if (View.VISIBLE != this.progressImage.getVisibility()) {
			this.progressImage.setVisibility(View.VISIBLE);
		}
		// A fresh loading animation is attached on every show call.
		Animation animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.loading);
		progressImage.setAnimation(animation);
	}

	private void hideProgress() {
		// Animation is cleared before hiding so it stops running on the invisible view.
		this.progressImage.clearAnimation();
		if (View.INVISIBLE != this.progressImage.getVisibility()) {
			this.progressImage.setVisibility(View.INVISIBLE);
		}
	}

	public void hideLeft() {
		this.leftLayout.setVisibility(View.GONE);
	}

	public void setLeftOnClickListener(OnClickListener listener) {
		this.leftLayout.setOnClickListener(listener);
	}

	public void setTitleDoubleClickListener(TitleDoubleClickListener listener) {
		doubleClickListener = listener;
	}

	public void setTitleText(int resId) {
		this.titleText.setText(resId);
	}

	public void setTitleText(String title) {
		this.titleText.setText(title);
	}

	public void setRightText(int resId) {
		this.rightText.setText(resId);
		// This int variant hides the right icon whenever it is visible.
		if (this.rightIcon.getVisibility() == View.VISIBLE) {
			this.rightIcon.setVisibility(View.GONE);
		}
	}
	
	public String getRightText() {
		return rightText.getText().toString();
	}

	public void setRightText(String text) {
		this.rightText.setText(text);
		// This String variant hides the right icon only when the remind container is visible,
		// unlike the int variant.
		if (this.remindLayout.getVisibility() == View.VISIBLE) {
			this.rightIcon.setVisibility(View.GONE);
		}
	}

	public void setRightTextIconRight(int resId) {
		Drawable drawable = null;
		drawable = getResources().getDrawable(resId);
		// setCompoundDrawables draws nothing without bounds, so they are set from the drawable's
		// minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		this.rightText.setCompoundDrawables(null, null, drawable, null);
	}

	public void setRightIcon(int resId) {
		this.rightIcon.setImageResource(resId);
		// Showing the icon also reveals its remind container and removes the right text.
		if (this.remindLayout.getVisibility() != View.VISIBLE) {
			this.remindLayout.setVisibility(View.VISIBLE);
		}
		if (this.rightText.getVisibility() != View.GONE) {
			this.rightText.setVisibility(View.GONE);
		}
	}

	public void showDot() {
		if (this.dot.getVisibility() != View.VISIBLE) {
			this.dot.setVisibility(View.VISIBLE);
		}
	}

	public void hideDot() {
		if (this.dot.getVisibility() != View.INVISIBLE) {
			// INVISIBLE keeps the dot's space in the layout, so showing it again does not shift
			// its neighbours.
			this.dot.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showLeftDot() {
		if (this.leftDot.getVisibility() != View.VISIBLE) {
			this.leftDot.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideLeftDot() {
		if (this.leftDot.getVisibility() != View.INVISIBLE) {
			this.leftDot.setVisibility(View.INVISIBLE);
		}
	}

	public void setRightOnClickListener(OnClickListener listener) {
		this.rightLayout.setOnClickListener(listener);
	}

	public void setRightEnabled(boolean enabled) {
		this.rightLayout.setEnabled(enabled);
	}

	public void setRightVisibility(int visibility) {
		this.rightLayout.setVisibility(visibility);
	}
	
	public void setRightRemindVisibility(int visibility){
		this.remindLayout.setVisibility(visibility);
	}

	public void loadHeadIcon(Activity activity, String url) {
		// Head icon replaces the left icon before the image request starts.
		if (this.leftIcon.getVisibility() != View.GONE) {
			this.leftIcon.setVisibility(View.GONE);
		}
		if (this.headIcon.getVisibility() != View.VISIBLE) {
			this.headIcon.setVisibility(View.VISIBLE);
		}
		
		GlideUtil.loadImageWithListener(activity, url, this.headIcon, new RequestListener<String, GlideDrawable>() {

			@Override
			public boolean onException(Exception e, String model, Target<GlideDrawable> target,
					boolean isFirstResource) {
				// Load failure shows the default avatar; returning true tells Glide the failure is
				// handled.
				headIcon.setImageResource(R.drawable.avatar_default);
				return true;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, String model,
					Target<GlideDrawable> target,
					boolean isFromMemoryCache, boolean isFirstResource) {
				headIcon.setImageDrawable(resource);
				// Returning false lets Glide also deliver the drawable to the target as usual.
				return false;
			}
			
		});
		
	}
	
	public void setHeadIconResource(int resId) {
		if (this.leftIcon.getVisibility() != View.GONE) {
			this.leftIcon.setVisibility(View.GONE);
		}
		if (this.headIcon.getVisibility() != View.VISIBLE) {
			this.headIcon.setVisibility(View.VISIBLE);
		}
		headIcon.setImageResource(resId);
	}
	
	public void setTitleColor(int colorId){
		titleLayout.setBackgroundResource(colorId);
	}

	/**
	 * Holds the view weakly, so pending messages do not keep a detached title bar in memory;
	 * messages arriving after collection are dropped.
	 */
	static class TitleHandler extends Handler {
		
		WeakReference<CommonTitleView> viewRef;

		public TitleHandler(CommonTitleView view) {
			this.viewRef = new WeakReference<CommonTitleView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			if (this.viewRef.get() != null) {
				if (msg.what == CommonTitleView.showLoadingWhat) {
					this.viewRef.get().showProgress();
				} else {
					this.viewRef.get().hideProgress();
				}
			}
		}
	}

}
