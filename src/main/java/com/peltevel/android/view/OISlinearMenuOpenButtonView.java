package com.peltevel.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The call-to-action button that opens the menu plus: its label on a dark band, kept off the
 * edges of the corner it sits in (position 0 bottom left, 1 bottom right, 2 top left, 3 top right).
 */
@SuppressLint("ViewConstructor")
public class OISlinearMenuOpenButtonView extends TextView {

	public OISlinearMenuOpenButtonView(Context context, int position, String label) {
		super(context);
		setText(label);
		setTextSize(14);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.argb(160, 0, 0, 0));
		setPadding(20, 12, 20, 12);
		setClickable(true);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// odd positions are on the right, 0 and 1 at the bottom
		if (position % 2 == 1) lp.rightMargin = 15;
		else lp.leftMargin = 15;
		if (position < 2) lp.bottomMargin = 15;
		setLayoutParams(lp);
	}
}
