/*
 * Builds and toggles an overlay button menu for the current ad, driven by show and hide callbacks
 * that the model fires through the listener registered in the constructor. Showing the menu
 * creates one sized button per configured entry, plus an open button and a close button, inside
 * the model's menu view. The open button, or a tap anywhere on the view, fades the buttons in and
 * pauses video ads. The close button fades them out and resumes video ads. The fade animations and
 * the once-only open-tracker flag are shared by every open and close.
 */
package com.peltevel.android.controller;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.peltevel.android.model.OISlinearMenuPlus;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.utils.OISlog;
import com.peltevel.android.view.OISlinearMenuOpenButtonView;
import com.peltevel.android.view.OISlinearMenuTextButtonView;

import java.util.ArrayList;

public class OISlinearMenuPlusController {
	
	private OISmodel model;		
	private OISlinearMenuPlus linearMenuPlus;

	/**
	 * Set on the first open and never cleared here, so the open tracker fires at most once per
	 * controller, even across hide and show.
	 */
	private boolean menuAlreadyOpened;
	
	/**
	 * Both animations are reused for the bg, content and close containers, and setFillAfter keeps
	 * each view at its final alpha. Both take their duration from the current ad's fade-out
	 * setting.
	 */
	private AlphaAnimation fadeIn;
	private AlphaAnimation fadeOut;
	
	public OISlinearMenuPlusController(OISmodel model) {
		this.model = model;
		// The model calls these callbacks to build or tear down the menu, so the current ad must
		// be set before a show event arrives.
		this.model.setLinearMenuPlusListener(new OISmodel.LinearMenuPlusListener() {			
			@Override
			public void onShowLinearButtonMenuPlus() {
				showLinearButtonMenu();				
			}

			@Override
			public void onHideLinearButtonMenuPlus() {
				hideLinearButtonMenu();
			}
			
		});
		
		//Animation configuration
		fadeIn = new AlphaAnimation(0.01f, 1f);
		fadeIn.setFillAfter(true);
		fadeIn.setDuration(model.getCurrentAd().getLinearMenuFadeOutDuration());
		fadeIn.setInterpolator(new DecelerateInterpolator());

		fadeOut = new AlphaAnimation(1f, 0.01f);
		fadeOut.setFillAfter(true);
		fadeOut.setDuration(model.getCurrentAd().getLinearMenuFadeOutDuration());
		fadeOut.setInterpolator(new AccelerateInterpolator());
		
		this.menuAlreadyOpened = false;
	}			
	
	public void fadeInButtons() {
		
		// The countdown is hidden while the menu is open, and fadeOutButtons shows it again.
		model.getCountdownView().setVisibility(View.INVISIBLE);
		
		// Children are made clickable here because fadeOutButtons turns clicking off, so hidden
		// buttons cannot be tapped through.
		for (int i=0; i<model.getLinearButtonMenuPlusView().content.getChildCount(); i++) {
			model.getLinearButtonMenuPlusView().content.getChildAt(i).setClickable(true);
		}
				
		for (int i=0; i<model.getLinearButtonMenuPlusView().close.getChildCount(); i++) {
			model.getLinearButtonMenuPlusView().close.getChildAt(i).setClickable(true);
		}
		
		// Keeps the ad paused while the menu has focus; fadeOutButtons clears this flag.
		model.setPauseAdOnFocus(true);
		
		model.getLinearButtonMenuPlusView().bg.startAnimation(fadeIn);
		model.getLinearButtonMenuPlusView().bg.setVisibility(View.VISIBLE);	
		
		model.getLinearButtonMenuPlusView().content.startAnimation(fadeIn);
		model.getLinearButtonMenuPlusView().content.setVisibility(View.VISIBLE);		
		
		model.getLinearButtonMenuPlusView().close.startAnimation(fadeIn);
		model.getLinearButtonMenuPlusView().close.setVisibility(View.VISIBLE);			
		
	}
	
	public void fadeOutButtons() {
		
		model.getCountdownView().setVisibility(View.VISIBLE);
		
		for (int i=0; i<model.getLinearButtonMenuPlusView().content.getChildCount(); i++) {
			model.getLinearButtonMenuPlusView().content.getChildAt(i).setClickable(false);
		}
				
		for (int i=0; i<model.getLinearButtonMenuPlusView().close.getChildCount(); i++) {
			model.getLinearButtonMenuPlusView().close.getChildAt(i).setClickable(false);
		}
		
		model.setPauseAdOnFocus(false);
		
		model.getLinearButtonMenuPlusView().bg.startAnimation(fadeOut);
		model.getLinearButtonMenuPlusView().bg.setVisibility(View.INVISIBLE);
		
		model.getLinearButtonMenuPlusView().content.startAnimation(fadeOut);
		model.getLinearButtonMenuPlusView().content.setVisibility(View.INVISIBLE);
		
		model.getLinearButtonMenuPlusView().close.startAnimation(fadeOut);
		model.getLinearButtonMenuPlusView().close.setVisibility(View.INVISIBLE);			
		
	}
	
	private void showLinearButtonMenu() {
		
		// A missing extension or an empty button list builds nothing, and open and close stay
		// unwired.
		if (model.getCurrentAd().getLinearMenuPlusExtension() != null && model.getCurrentAd().getLinearMenuPlusExtension().getButtons().size() > 0) {
						
			linearMenuPlus = model.getCurrentAd().getLinearMenuPlusExtension();
			
			final ArrayList<OISlinearMenuPlus.Button> buttons = linearMenuPlus.getButtons();			
			
			for (final OISlinearMenuPlus.Button b : buttons) {
								
				// Padding is reset to 20 for each button because the halving below applies per
				// iteration.
				int padding = 20;
				
				int height = model.getLinearButtonMenuPlusView().getHeight();
				int width = model.getLinearButtonMenuPlusView().getWidth();
				
				float buttonWidth,buttonHeight;					
				
				// alignment 0 = vertical
				if (linearMenuPlus.getButtonsAlignment() == 0) {
					// Vertical layout: the height is split evenly with integer division and capped
					// at 120. For example, height 300 with 3 buttons gives 300/3-20=80, against
					// 135 from 0.45 of the height, so 80. Then (80+20)*3=300 is at least 300, so
					// the padding drops to 10.
					buttonWidth = (int) (width * 0.45);
					// At least 1, the least that setSize can make a bitmap of, as in the menu view.
					buttonHeight = Math.max(Math.min(((height / buttons.size()) - padding), (int) (height * 0.45)), 1);
					
					buttonHeight = buttonHeight > 120 ? 120 : buttonHeight;
					
					if ((buttonHeight + padding) * buttons.size() >= height) {
						padding = (int)(padding - padding * 0.5);
					}
				}
				else {
					// Horizontal layout uses a fixed height of 120. For example, width 600 with 4
					// buttons gives 600/4-20=130, against 270 from 0.45 of the width, so 130. Then
					// (130+20)*4=600 reaches 600, so the padding becomes 10.
					buttonWidth = Math.max(Math.min(((width / buttons.size()) - padding), (int) (width * 0.45)), 1);
					buttonHeight = 120;
					
					if ((buttonWidth + padding) * buttons.size() >= width) {
						padding = (int)(padding - padding * 0.5);
					}
				}								
				
				OISlinearMenuTextButtonView linearButton = new OISlinearMenuTextButtonView(OISmodel.getContext(), b.getTitle(), b.getType());
				// type 1 = text button, otherwise image button
				if (b.getType() == 1) {
					linearButton.setLabelColor(b.getLabelColor());
					linearButton.setBackgroundColor(b.getBackgroundColor());
				}
				else {
					linearButton.setImageResourceUrl(b.getStaticResourceURL());
				}
				
				linearButton.setSize((int) buttonWidth, (int) buttonHeight);												
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);				
				
				// The gap goes above each button when stacked vertically and to its left when laid
				// out in a row.
				if (linearMenuPlus.getButtonsAlignment() == 0) {
					lp.topMargin = padding;
				}
				else {
					lp.leftMargin = padding;
				}
								
				linearButton.setLayoutParams(lp);								
				
				
				linearButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {											
						
						// Click tracking is requested before the target is resolved, so it is sent
						// even when nothing can open the target.
						if (b.getClick().getClickTracking() != null && b.getClick().getClickTracking().length() > 0) {
							new OIShttp().get(b.getClick().getClickTracking());				
						}
						
						String target_url = b.getClick().getClickThrough();

						// For these three click types, the URL is rebuilt from the extra data and
						// the click-through value is ignored.
						if (b.getClick().getClickType().equalsIgnoreCase("appDownload")) {
							target_url = "market://details?id=" + b.getClick().getExtraData();
						}
						else if (b.getClick().getClickType().equalsIgnoreCase("call")) {
							target_url = "tel:" + b.getClick().getExtraData();
						}
						else if (b.getClick().getClickType().equalsIgnoreCase("map")) {
							target_url = "geo:0,0?q=" + b.getClick().getExtraData();
						}

						//Check if the url is set
						if (target_url != null && target_url.length() > 0) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(target_url));
							// Checks that some activity can handle the intent before starting it.
							// If none can, the fallback is passed to the icon menu view's click
							// listener.
							boolean isCallable = OISmodel.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
							if (isCallable) {
								// The ad is held paused so that leaving for the other activity
								// does not let it continue.
								model.setPauseAdOnFocus(true);
								OISmodel.getContext().startActivity(intent);
							}		
							else if (b.getClick().getClickFallback() != null) {
								model.getLinearIconMenuView().fireClickListener(b.getClick().getClickFallback());	
							}		    					    				    					    		
						}

					}							
				});
				
				model.getLinearButtonMenuPlusView().content.addView(linearButton);				
				
			}
			
			// The open button and the whole menu view below share the same handler. Either one
			// hides the open control, fades the buttons in, and pauses video ads.
			OISlinearMenuOpenButtonView open_button = new OISlinearMenuOpenButtonView(OISmodel.getContext(), linearMenuPlus.getCtaPosition(), linearMenuPlus.getCtaLabel());
			
			open_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if ("video".equals(model.getCurrentAd().getMediaType()))
						model.pauseLinear(true);
					
					model.getLinearButtonMenuPlusView().open.setVisibility(View.INVISIBLE);
					
					fadeInButtons();
					
					if (!menuAlreadyOpened) {
						callTracker(linearMenuPlus.getMenuOpenTracker());						
						menuAlreadyOpened = true;
					}

				}
			});
			
			model.getLinearButtonMenuPlusView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if ("video".equals(model.getCurrentAd().getMediaType()))
						model.pauseLinear(true);
					
					model.getLinearButtonMenuPlusView().open.setVisibility(View.INVISIBLE);
					
					fadeInButtons();
					
					if (!menuAlreadyOpened) {
						callTracker(linearMenuPlus.getMenuOpenTracker());						
						menuAlreadyOpened = true;
					}

				}
			});
			
			model.getLinearButtonMenuPlusView().open.addView(open_button);
						
			//Show menu only if the ad is not a video
			if (!"video".equals(model.getCurrentAd().getMediaType())) {
				// For video ads this method leaves the container's visibility unchanged.
				model.getLinearButtonMenuPlusView().setVisibility(View.VISIBLE);
			}
			
			// The close button has a fixed size of 200x70 with 15-pixel bottom and right margins,
			// whatever the layout of the ad's buttons.
			OISlinearMenuTextButtonView close_button = new OISlinearMenuTextButtonView(OISmodel.getContext(), "close");
						
			close_button.setSize(200, 70);
			
			close_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					
					// Reverses the open handler: fades out, shows the open control again, and
					// resumes a video ad that the open handler paused.
					fadeOutButtons();
					
					model.getLinearButtonMenuPlusView().open.setVisibility(View.VISIBLE);
					
					if ("video".equals(model.getCurrentAd().getMediaType()))
						model.resumeLinear(true);

				}
			});
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = 15;
			lp.rightMargin = 15;			
							
			close_button.setLayoutParams(lp);
			
			model.getLinearButtonMenuPlusView().close.addView(close_button);

		}				
		
	}			
	
	private void hideLinearButtonMenu() {
		this.model.getLinearButtonMenuPlusView().setVisibility(View.INVISIBLE);
		// After the reset, the menu height is zeroed so the ad no longer reserves space for the
		// menu.
		this.model.getLinearButtonMenuPlusView().reset();
		this.model.getCurrentAd().setLinearMenuHeight(0);
	}			
	
	private void callTracker(String toCall) {
		OISlog.d("callTracker " + toCall);		
		// Null or empty tracker URLs are logged but not requested.
		if (toCall != null && toCall.length() > 0) {
			Log.i("", "toCall " + toCall);
			new OIShttp().get(toCall);
		}
	}	

}
