/*
 * Builds the plain overlay menu of buttons over a linear ad. It has a dimming backdrop, an open
 * area at the bottom left, a centred vertical column of buttons and a close area at the bottom
 * right. Callers fill the public containers. placeTo then sizes the overlay and fits every text
 * button in content to the available height, and reset replaces the containers with empty ones.
 * fireClickListener passes a button's URL to the one optional listener.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class OISlinearButtonMenuView extends RelativeLayout {
	public interface ClickListener{
		public void onClick(String url); 
	};
	private int holderWidth, holderHeight;
	/**
	 * These are public so callers can add buttons and controls. reset swaps them for new objects,
	 * so earlier references become stale.
	 */
	public LinearLayout bg, open, content, close;
	private ClickListener cListener;
	private Context context;

	public OISlinearButtonMenuView(Context context) {
		super(context);
		this.context = context;
		holderWidth = 0;
		holderHeight = 0;
		this.setVisibility(View.INVISIBLE);
		addButtonPlaceholder();
	}
	public void setClickListener(ClickListener listener){
		this.cListener = listener;
	}
	public void fireClickListener(String url){
		if(cListener != null) cListener.onClick(url);
	}
	public void placeTo(int w, int h, int addOffsetX, int addOffsetY){
		// A zero or negative width or height leaves the overlay unchanged.
		if(w > 0 && h > 0){
			holderWidth = w;
			// For h 800, addOffsetX 50 and addOffsetY 30, the holder is 720 high and its top
			// margin is 50.
			holderHeight = h-addOffsetX-addOffsetY;
			LayoutParams params = new LayoutParams(holderWidth, holderHeight);
			params.leftMargin = 0;
			params.topMargin = 0+addOffsetX;
	        this.setLayoutParams(params);
	        placeButtonPlaceholder();
	        placeButtons();
		}
	}
	/**
	 * The order of the added containers sets the drawing order: the backdrop is at the bottom and
	 * close is on top.
	 */
	private void addButtonPlaceholder(){
		bg = new LinearLayout(context);
		// A half-transparent black backdrop (alpha 128) that fills the whole overlay once it is
		// placed.
		bg.setBackgroundColor(Color.argb(128, 0, 0, 0));
		bg.setVisibility(View.INVISIBLE);
		this.addView(bg);
		
		open = new LinearLayout(context);
		open.setVisibility(View.VISIBLE);
		this.addView(open);
		
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setVisibility(View.INVISIBLE);
		this.addView(content);
		
		close = new LinearLayout(context);
		close.setOrientation(LinearLayout.HORIZONTAL);
		close.setVisibility(View.INVISIBLE);
		this.addView(close);
	}
	private void placeButtonPlaceholder(){
		LayoutParams b = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bg.setLayoutParams(b);
		
		LayoutParams o = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		o.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		o.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		open.setLayoutParams(o);
		
		LayoutParams c = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		c.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The button column stays centred in the holder whatever its size.
		content.setLayoutParams(c);
		
		LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		close.setLayoutParams(closeParams);
	}
	private void placeButtons(){
		int maxButtonWidth;
		float maxButtonHeight;
		float totalSize;
		float offset;
		
		if(content.getChildCount() > 0){
			// Per-button height is capped at 95. For holderHeight 500 with 4 buttons, min(125-20,
			// 95)=95. For 100 with 5 buttons it would be 0, so it is kept at 1, the least that setSize
			// can make a bitmap of.
			maxButtonHeight = Math.max(Math.min((holderHeight / content.getChildCount()) - 20, 95), 1); 
			totalSize = content.getChildCount() * (maxButtonHeight + 20);
			offset = holderHeight;
			
			// For a 600-wide holder, each button gets a width of 270.
			maxButtonWidth = (int)(holderWidth * 0.45); //button max width 45% of available width
			
			for(int i=0; i<content.getChildCount(); i++){
				View child = content.getChildAt(i);
				// Only OISlinearMenuTextButtonView children are resized; other children keep their
				// own size.
				if(child instanceof OISlinearMenuTextButtonView){
					((OISlinearMenuTextButtonView)child).setSize(maxButtonWidth, (int)maxButtonHeight);
				}
			}
		}
	}
	public void reset(){
		// Removes every child, including buttons added to content, and then recreates the four
		// empty containers.
		this.removeAllViews();
		addButtonPlaceholder();
	}
}
