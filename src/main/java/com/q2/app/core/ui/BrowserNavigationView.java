/*
 * A browser toolbar view that inflates view_browsernav into itself and exposes its back, forward,
 * close and print icons and URL text to the hosting screen. The host supplies click listeners
 * through the setters and switches the two history buttons between grey and black as navigation
 * state changes. All key events are swallowed here, so keyboard input never reaches the toolbar or
 * its children.
 */
package com.q2.app.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.q2.app.core.R;

public class BrowserNavigationView extends LinearLayout {

	/**
	 * These fields are filled by initViews right after inflation; calling any setter before the
	 * constructor finishes would hit null.
	 */
	private ImageView backHistoryButton;
	private ImageView forwardHistoryButton;
	private ImageView closeButton;
	private ImageView PrintButton;
	private TextView urlAddressBar;

	public BrowserNavigationView(Context context) {
		this(context, null);
	}

	public BrowserNavigationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BrowserNavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's views directly, which initViews then
		// looks up by id.
		inflater.inflate(R.layout.view_browsernav, this);

		initViews();
	}

	private void initViews() {
		backHistoryButton = ((ImageView) findViewById(R.id.browsernav_back));
		forwardHistoryButton = ((ImageView) findViewById(R.id.browsernav_forward));
		closeButton = ((ImageView) findViewById(R.id.browsernav_closeButton));
		PrintButton = ((ImageView) findViewById(R.id.browsernav_printButton));
		urlAddressBar = ((TextView) findViewById(R.id.browsernav_text));
	}

	/**
	 * Set listeners before the disable calls: Android's setOnClickListener marks the view
	 * clickable again, undoing setClickable(false).
	 */
	public void setBackOnClickListener(View.OnClickListener listener) {
		backHistoryButton.setOnClickListener(listener);
	}

	public void setForwardOnClickListener(View.OnClickListener listener) {
		forwardHistoryButton.setOnClickListener(listener);
	}

	public void setCloseButtonClickListener(View.OnClickListener listener) {
		closeButton.setOnClickListener(listener);
	}

	public void setPrintButtonClickListener(View.OnClickListener listener) {
		PrintButton.setOnClickListener(listener);
	}

	public void setUrlText(String url) {
		urlAddressBar.setText(url);
	}

	/**
	 * Greys the icon with a colour filter and stops clicks; enableBackHistoryButton reverses both
	 * with a black filter.
	 */
	public void disableBackHistoryButton() {
		backHistoryButton.setColorFilter(Color.parseColor("#dbdbdb"));
		backHistoryButton.setClickable(false);
	}

	public void disableForwardHistoryButton() {
		forwardHistoryButton.setColorFilter(Color.parseColor("#dbdbdb"));
		forwardHistoryButton.setClickable(false);
	}

	public void enableBackHistoryButton() {
		backHistoryButton.setColorFilter(Color.parseColor("#000000"));
		backHistoryButton.setClickable(true);
	}

	public void enableForwardHistoryButton() {
		forwardHistoryButton.setColorFilter(Color.parseColor("#000000"));
		forwardHistoryButton.setClickable(true);
	}

	public String getDisplayedUrlText() {
		return urlAddressBar.getText().toString();
	}

	/**
	 * Returning true without calling super marks every key event as handled and keeps it from
	 * being passed to any child view.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

}
