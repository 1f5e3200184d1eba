/*
 * Builds an overlay menu of buttons over a linear ad, laid out from an OISlinearMenuPlus
 * description. It holds four stacked LinearLayouts: a dimming backdrop, an open area, a centred
 * content column or row of buttons, and a close area. Callers fill these through the public
 * fields. placeTo then sizes the overlay, positions the four areas and sizes each text button to
 * fit. reset replaces all four with empty containers, and fireClickListener forwards a button's
 * URL to the one optional listener.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltevel.android.model.OISlinearMenuPlus;

public class OISlinearButtonMenuPlusView extends RelativeLayout {
	public interface ClickListener{
		public void onClick(String url); 
	};
	private int holderWidth, holderHeight;
	/**
	 * These are public so callers can add buttons to content and controls to open and close. reset
	 * replaces them with new objects.
	 */
	public LinearLayout bg, open, content, close;
	private ClickListener cListener;
	private Context context;

	public OISlinearButtonMenuPlusView(Context context) {
		super(context);
		this.context = context;
		holderWidth = 0;
		holderHeight = 0;
		this.setVisibility(View.INVISIBLE);
		// The overlay starts invisible with its four empty containers already added.
		addButtonPlaceholder();
	}
	public void setClickListener(ClickListener listener){
		this.cListener = listener;
	}
	public void fireClickListener(String url){
		if(cListener != null) cListener.onClick(url);
	}
	public void placeTo(OISlinearMenuPlus menuPlus, int w, int h, int addOffsetX, int addOffsetY){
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
	        placeButtonPlaceholder(menuPlus);
	        placeButtons(menuPlus);
		}
	}
	/**
	 * The order bg, open, content, close sets the drawing order, so later containers draw on top
	 * of earlier ones.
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
	private void placeButtonPlaceholder(OISlinearMenuPlus menuPlus){
		LayoutParams b = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bg.setLayoutParams(b);
		
		LayoutParams o = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(menuPlus != null){
			// getCtaPosition 3 puts the open area at the top right, 2 at the top left, 1 at the
			// bottom right, and any other value or a null menuPlus at the bottom left. The two top
			// positions sit 50 pixels down.
			if(menuPlus.getCtaPosition() == 3){
				o.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				o.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				o.topMargin = 50;
			}else if(menuPlus.getCtaPosition() == 2){
				o.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				o.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				o.topMargin = 50;
			}else if(menuPlus.getCtaPosition() == 1){
				o.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				o.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}else{
				o.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				o.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
		}else{
			o.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			o.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		open.setLayoutParams(o);
		
		LayoutParams c = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		c.addRule(RelativeLayout.CENTER_IN_PARENT);
		content.setLayoutParams(c);
		// Alignment 1 lays the buttons out in a row; any other value keeps the vertical column.
		if(menuPlus != null && menuPlus.getButtonsAlignment() == 1)
			content.setOrientation(LinearLayout.HORIZONTAL);
		
		// The close area is always pinned to the bottom right, whatever menuPlus says.
		LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		close.setLayoutParams(closeParams);
	}
	private void placeButtons(OISlinearMenuPlus menuPlus){
		int maxButtonWidth;
		float maxButtonHeight;
		float totalSize;
		
		// An empty content area leaves the sizing untouched.
		if(content.getChildCount() > 0){
			if(menuPlus.getButtonsAlignment() == 0){
				// Button width is 45% of the holder width; for a 600-wide holder that is 270.
				maxButtonWidth = (int)(holderWidth * 0.45); //button max width 45% of available width
				// Vertical case: for holderHeight 500 with 3 buttons, min(166-20, 225)=146, then
				// capped to 120.
				// At least 1, the least that setSize can make a bitmap of: 40 with 2 buttons gives 0.
				maxButtonHeight = Math.max(Math.min((holderHeight / content.getChildCount()) - 20, (int)(holderHeight * 0.45)), 1);
				if (maxButtonHeight > 120) maxButtonHeight = 120;
				totalSize = content.getChildCount() * (maxButtonHeight + 20);
			}else{
				// Horizontal case: buttons are 120 high, and their width splits the holder width.
				// For a 600-wide holder with 4 buttons, min(150-20, 270)=130, and the result is at
				// least 1.
				maxButtonHeight = 120;
				maxButtonWidth = Math.max(Math.min((holderWidth / content.getChildCount()) - 20, (int)(holderWidth * 0.45)), 1);
				totalSize = content.getChildCount() * (maxButtonWidth + 20);
			}
			
			for(int i=0; i<content.getChildCount(); i++){
				View child = content.getChildAt(i);
				// Only OISlinearMenuTextButtonView children are resized; other children keep their
				// size.
				if(child instanceof OISlinearMenuTextButtonView){
					((OISlinearMenuTextButtonView)child).setSize(maxButtonWidth, (int)maxButtonHeight);
				}
			}
		}
	}
	public void reset(){
		// Removes every child, including any buttons added to content, and then recreates the four
		// empty containers.
		this.removeAllViews();
		addButtonPlaceholder();
	}
}
