package com.taboola.android;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for Taboola's TaboolaWidget: a recommendations view that stays empty, since there are no
 * recommendations to fetch here; fetchContent only logs.
 */
public class TaboolaWidget extends FrameLayout {

	private static final String TAG = "TaboolaWidget";

	private String publisher;

	public TaboolaWidget(Context context) {
		super(context);
	}

	public TaboolaWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	// The widget stays empty, so its wrapped height already follows its content.
	public void setAutoResizeHeight(boolean autoResizeHeight) {
	}

	public void fetchContent() {
		Log.d(TAG, "fetchContent " + publisher + ": nothing to fetch");
	}
}
