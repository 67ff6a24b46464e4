/*
 * A status panel that switches one inflated layout between empty, loading, error and content
 * modes. Each mode method sets the visibility of the inner progress bar, error image, title,
 * description and button, records the mode in state, and shows or hides the views registered
 * through attachView and addEmptyView. Error and empty modes return a ButtonBinder or
 * MessageBinder whose chained setters change the same inner views, so those setters are called
 * after the mode is set. Inner views are looked up through findCachedView, and the texts and
 * colours come from layout attributes at construction.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.extensions.TextViewUtilsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ProgressView extends LinearLayout implements ProgressController {
	/**
	 * Holds no state of its own and acts on the enclosing view, so a new instance per mode call is
	 * enough.
	 */
	public final class ButtonBinder {
		public final ButtonBinder setAction(boolean asButton, OnClickListener listener) {
			// With asButton, the listener goes on the OK button, which is labelled and shown;
			// otherwise the title text becomes the tap target and the button keeps the visibility
			// the mode gave it.
			if (asButton) {
				Button button = (Button) ProgressView.this.findCachedView(R.id.button);
				button.setText(ProgressView.this.okButtonText);
				((Button) ProgressView.this.findCachedView(R.id.button)).setOnClickListener(listener);
				Button button2 = (Button) ProgressView.this.findCachedView(R.id.button);
				button2.setVisibility(VISIBLE);
			} else {
				((TextView) ProgressView.this.findCachedView(R.id.textView)).setOnClickListener(listener);
			}

			return this;
		}

		public final ButtonBinder setActionBlock(boolean asButton, Function0<Unit> block) {
			return this.setAction(asButton, new BlockClickListener(block));
		}

		/** The action as a button, as Kotlin callers write it without the flag. */
		public final ButtonBinder setActionBlock(Function0<Unit> block) {
			return this.setActionBlock(true, block);
		}
	}

	public final class MessageBinder {
		public final MessageBinder setDescription(String desc) {
			TextView descTextView = (TextView) ProgressView.this.findCachedView(R.id.descTextView);
			descTextView.setText(desc);
			descTextView = (TextView) ProgressView.this.findCachedView(R.id.descTextView);
			// desc must be non-null; an empty string hides the description and sets the title to
			// regular weight, and any other text shows the description and bolds the title.
			int descTextVisibility =  (desc.length() > 0) ? VISIBLE : GONE;
			descTextView.setVisibility(descTextVisibility);
			TextView textView = (TextView) ProgressView.this.findCachedView(R.id.textView);
			TextViewUtilsKt.setBold(textView, desc.length() > 0);
			return this;
		}

		public final MessageBinder setDescriptionResolver(Function0<String> textResolver) {
			return this.setDescription(textResolver.invoke());
		}

		public final MessageBinder setDescriptionRes(int textResId) {
			String text = ProgressView.this.getResources().getString(textResId);
			return this.setDescription(text);
		}

		public final MessageBinder setTitle(String desc) {
			TextView textView = (TextView) ProgressView.this.findCachedView(R.id.textView);
			textView.setText(desc);
			return this;
		}

		public final MessageBinder setTitleResolver(Function0<String> textResolver) {
			TextView textView = (TextView) ProgressView.this.findCachedView(R.id.textView);
			textView.setText(textResolver.invoke());
			return this;
		}

		public final MessageBinder setTitleRes(int textResId) {
			((TextView) ProgressView.this.findCachedView(R.id.textView)).setText(textResId);
			return this;
		}

		public final MessageBinder setTitleVisible(boolean visible) {
			TextView textView = (TextView) ProgressView.this.findCachedView(R.id.textView);
			textView.setVisibility(visible ? VISIBLE : GONE);
			// The title is bold whenever it is visible; a later setDescription can still change
			// the weight, since it sets it from the description length.
			TextViewUtilsKt.setBold(textView, visible);
			return this;
		}
	}

	/**
	 * Has no members; the marker constructor only forwards to the private one.
	 */
	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}

	public static final Companion Companion = new Companion(null);
	/**
	 * Messages for the empty, failure and loading modes; each one falls back to a string resource
	 * when the layout gives none.
	 */
	private String emptyMessage;
	/**
	 * Views shown only by showContent and hidden by every other mode.
	 */
	private final List<View> contentViews = new ArrayList();
	/**
	 * Title colour for empty mode; textColor is used for the error and progress modes and at
	 * inflate.
	 */
	private int defaultTextColor;
	/**
	 * Views shown in empty mode and hidden in progress and content modes; error mode leaves them
	 * as they are.
	 */
	private final List<View> emptyViews = new ArrayList();
	private String failMessage;
	private String loadingMessage;
	private String okButtonText;
	// 0: 빈 화면, 1: 로딩 중, 2: 오류, 3: 콘텐츠 표시
	private int state;
	private int textColor;
	/**
	 * Inner views keyed by id, created on first lookup.
	 */
	private HashMap viewCache;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initAttributes(attrs, 0);
	}

	public static final String getOkButtonText(ProgressView progressView) {
		return progressView.okButtonText;
	}

	private final void initAttributes(AttributeSet attrs, int defStyle) {
		// The layout is inflated into this view during construction, so findCachedView can reach
		// the inner views from then on.
		LayoutInflater.from(this.getContext()).inflate(R.layout.widget_progress_view, this, true);
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER);
		Resources resources = this.getResources();

		TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.ProgressView);
		// Both colours fall back to black when the attribute is missing.
		this.textColor = array.getColor(4, ContextCompat.getColor(this.getContext(), R.color.black));
		this.defaultTextColor = array.getColor(1, ContextCompat.getColor(this.getContext(), R.color.black));
		this.emptyMessage = array.getString(0);
		if (this.emptyMessage == null) {
			this.emptyMessage = resources.getString(R.string.no_content);
		}

		this.loadingMessage = array.getString(3);
		if (this.loadingMessage == null) {
			this.loadingMessage = resources.getString(R.string.loading);
		}

		this.failMessage = array.getString(2);
		if (this.failMessage == null) {
			this.failMessage = resources.getString(R.string.network_fail_try_again);
		}

		this.okButtonText = resources.getString(R.string.ok);
		// recycle must stay after the last read from the TypedArray.
		array.recycle();
	}

	private final void setContentViewVisible(int visibility) {
		for (View view : this.contentViews) {
			view.setVisibility(visibility);
		}
	}

	private final void setEmptyViewVisible(int visibility) {
		for (View view : this.emptyViews) {
			view.setVisibility(visibility);
		}
	}

	@Override
	public void attachView(View contentView) {
		// Views are kept in the order added, and a view added twice is simply set twice.
		this.contentViews.add(contentView);
	}

	@Override
	public ButtonBinder setErrorMode(String errorText, boolean showErrorImage) {
		// State 2 counts as neither content nor progress for the two query methods; the
		// description is hidden here, and the empty views are left untouched.
		this.state = 2;
		ProgressBar progressBar = (ProgressBar) this.findCachedView(R.id.progressBar);
		progressBar.setVisibility(GONE);
		ImageView errorImageView = (ImageView) this.findCachedView(R.id.errorImageView);
		errorImageView.setVisibility(showErrorImage ? VISIBLE : GONE);
		Button button = (Button) this.findCachedView(R.id.button);
		button.setVisibility(GONE);
		TextView textView = (TextView) this.findCachedView(R.id.textView);
		textView.setVisibility(VISIBLE);
		textView = (TextView) this.findCachedView(R.id.textView);
		textView.setText(errorText);
		textView = (TextView) this.findCachedView(R.id.textView);
		TextViewUtilsKt.setBold(textView, true);
		((TextView) this.findCachedView(R.id.textView)).setTextColor(this.textColor);
		TextView descTextView = (TextView) this.findCachedView(R.id.descTextView);
		descTextView.setVisibility(GONE);
		this.setVisibility(VISIBLE);
		this.setContentViewVisible(GONE);
		return new ProgressView.ButtonBinder();
	}

	/** With the error image, the default of ProgressController.Defaults. */
	public ButtonBinder setErrorMode(int textId) {
		return this.setErrorMode(textId, true);
	}

	/** Without the title, the default of ProgressController.Defaults. */
	public ProgressView.MessageBinder setEmptyMode() {
		return this.setEmptyMode(false);
	}

	@Override
	public ButtonBinder setErrorMode(int textId, boolean showErrorImage) {
		String text = this.getResources().getString(textId);
		return this.setErrorMode(text, showErrorImage);
	}

	@Override
	public ProgressView.MessageBinder setEmptyMode(boolean showErrorImage) {
		// 0 is also the field's initial value, so a new view reports neither content nor progress
		// until a mode is set.
		this.state = 0;
		TextView textView = (TextView) this.findCachedView(R.id.textView);
		textView.setVisibility(VISIBLE);
		textView = (TextView) this.findCachedView(R.id.textView);
		textView.setText(this.emptyMessage);
		textView = (TextView) this.findCachedView(R.id.textView);
		TextViewUtilsKt.setBold(textView, false);
		((TextView) this.findCachedView(R.id.textView)).setTextColor(this.defaultTextColor);
		TextView descTextView = (TextView) this.findCachedView(R.id.descTextView);
		descTextView.setVisibility(GONE);
		ProgressBar progressBar = (ProgressBar) this.findCachedView(R.id.progressBar);
		progressBar.setVisibility(GONE);
		ImageView errorImageView = (ImageView) this.findCachedView(R.id.errorImageView);
		errorImageView.setVisibility(showErrorImage ? VISIBLE : GONE);
		Button button = (Button) this.findCachedView(R.id.button);
		button.setVisibility(GONE);
		this.setVisibility(VISIBLE);
		this.setContentViewVisible(GONE);
		this.setEmptyViewVisible(VISIBLE);
		return new ProgressView.MessageBinder();
	}

	@Override
	public void showContent() {
		this.state = 3;
		// Hides the whole panel, so the title, description and button keep their last settings
		// until another mode shows the panel again.
		this.setVisibility(GONE);
		this.setContentViewVisible(VISIBLE);
		this.setEmptyViewVisible(GONE);
	}

	public View findCachedView(int viewId) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		// A missing id stores null, so the lookup is retried on the next call.
		View result = (View) this.viewCache.get(viewId);
		if (result == null) {
			result = this.findViewById(viewId);
			this.viewCache.put(viewId, result);
		}

		return result;
	}

	public void addEmptyView(View view) {
		this.emptyViews.add(view);
	}

	public final boolean isShowingContent() {
		return this.state == 3;
	}

	public final boolean isShowingProgress() {
		return this.state == 1;
	}

	public ButtonBinder showFailure() {
		String message = this.failMessage;
		// Uses failMessage, or an empty string when it is null, as the error text through the
		// ProgressController.Defaults helper, and returns its ButtonBinder.
		if (message == null) {
			message = "";
		}

		return ProgressController.Defaults.setErrorMode$default((ProgressController) this, message, false, 2, (Object) null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// A textColor of 0 leaves the layout's own title colour in place.
		if (this.textColor != 0) {
			((TextView) this.findCachedView(R.id.textView)).setTextColor(this.textColor);
		}
	}

	@Override
	public void setProgressMode(boolean showText) {
		this.state = 1;
		TextView textView = (TextView) this.findCachedView(R.id.textView);
		// When showText is false, only the spinner shows.
		textView.setVisibility(showText ? VISIBLE : GONE);
		textView = (TextView) this.findCachedView(R.id.textView);
		textView.setText(this.loadingMessage);
		textView = (TextView) this.findCachedView(R.id.textView);
		// The next lines set the title to regular weight and clear any click listener a binder set
		// on it; only this mode clears that listener, so the error and empty modes keep an old
		// one.
		TextViewUtilsKt.setBold(textView, false);
		((TextView) this.findCachedView(R.id.textView)).setTextColor(this.textColor);
		((TextView) this.findCachedView(R.id.textView)).setOnClickListener((View.OnClickListener) null);
		TextView descTextView = (TextView) this.findCachedView(R.id.descTextView);
		descTextView.setVisibility(GONE);
		ProgressBar progressBar = (ProgressBar) this.findCachedView(R.id.progressBar);
		progressBar.setVisibility(VISIBLE);
		ImageView errorImageView = (ImageView) this.findCachedView(R.id.errorImageView);
		errorImageView.setVisibility(GONE);
		Button button = (Button) this.findCachedView(R.id.button);
		button.setVisibility(GONE);
		this.setVisibility(VISIBLE);
		this.setContentViewVisible(GONE);
		this.setEmptyViewVisible(GONE);
	}
}
