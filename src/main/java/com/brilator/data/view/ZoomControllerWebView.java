package com.brilator.data.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that keeps pinch zoom but never shows the on-screen zoom buttons.
 */
public class ZoomControllerWebView extends WebView {

	public ZoomControllerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setDisplayZoomControls(false);
	}
}
