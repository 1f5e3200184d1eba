/*
 * Draws one menu button, either as a rounded, labelled shape or as a single image. The constructor
 * chooses the kind once from the type and cannot change it later. setSize then sets the size and
 * redraws. For a labelled button it paints two fresh bitmaps, an outline and a fill, under the
 * text. For an image button it sizes the image view and starts the image download the first time a
 * URL is known. The colour and URL setters only store values, which the next setSize call uses.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.android.utils.OISimageDownloader;

public class OISlinearMenuTextButtonView extends RelativeLayout {
	private Context context;
	private ImageView iBack;
	private ImageView iFront;
	private TextView text;
	private int type;
	private int w;
	private int h;
	/**
	 * A value of 0 counts as unset and gives the default half-transparent white fill.
	 */
	private int backgroundColor = 0;
	/**
	 * A value of 0 counts as unset and keeps the black label.
	 */
	private int labelColor = 0;
	private String imageResourceUrl = null;
	/**
	 * Keeps the image from downloading more than once across repeated setSize calls.
	 */
	private boolean imageAlreadyDownloaded = false;

	public OISlinearMenuTextButtonView(Context context, String name) {
		// With no type given, the button is a labelled one.
		this(context, name, 1);
	}
	public OISlinearMenuTextButtonView(Context context, String name, int typeP) {
		super(context);
		this.context = context;
		type = typeP;
		
		// type 1 draws a labelled button, any other type shows an image only
		if(type == 1){
			iBack = new ImageView(context);
			iFront = new ImageView(context);
			text = new TextView(context);
			text.setTextSize(13);
			text.setText(name);
			text.setGravity(Gravity.CENTER);
			text.setTextColor(Color.BLACK);
			// Draws a 1 by 1 placeholder so the image views hold bitmaps before the menu sizes the
			// button.
			this.setSize(1, 1);
		    this.addView(iBack);
		    this.addView(iFront);
		    this.addView(text);
		}else{
			iFront = new ImageView(context);
			this.addView(iFront);
		}
	    
	    this.setClickable(true);
	}
	
	public void setSize(int width, int height){
		this.w = width;
	    this.h = height;
		if(type == 1){
			// Bitmap.createBitmap throws for a zero or negative size, which is why the menus keep
			// every size at 1 or more.
			Bitmap backBmp = Bitmap.createBitmap(this.w, this.h, Bitmap.Config.ARGB_8888);
		    Bitmap bmb = backBmp.copy(backBmp.getConfig(), true);
		    Canvas backCanvas = new Canvas(bmb);   
	        Bitmap frontBmp = Bitmap.createBitmap(this.w, this.h, Bitmap.Config.ARGB_8888);
		    Bitmap bmf = frontBmp.copy(frontBmp.getConfig(), true);
		    Canvas frontCanvas = new Canvas(bmf);   
		    
		    Paint p = new Paint();
		    p.setAntiAlias(true);
		    p.setColor(Color.argb(128, 255, 255, 255));
		    p.setStyle(Paint.Style.STROKE); 
		    p.setStrokeWidth(4.5f);
		    p.setAlpha(128);
	        // For a 200 by 100 button, the outline runs from (5,5) to (195,95) and the fill from
	        // (7,7) to (193,93), both with 30-pixel corner radii.
	        RectF rectBack = new RectF(5, 5, this.w-5, this.h-5); 
		    backCanvas.drawRoundRect(rectBack, 30, 30, p);
		    
		    if(backgroundColor != 0){
		    	p.setColor(backgroundColor);
		    }else{
		    	p.setColor(Color.argb(150, 255, 255, 255));
		    }
		    p.setStyle(Paint.Style.FILL_AND_STROKE);
	        RectF rectFront = new RectF(7, 7, this.w-7, this.h-7);   
		    frontCanvas.drawRoundRect(rectFront, 30, 30, p);
		    
		    iBack.setImageBitmap(bmb);
		    iFront.setImageBitmap(bmf);
		    // The label spans the whole button, so its centre gravity centres the text on the
		    // shape.
		    RelativeLayout.LayoutParams t = new RelativeLayout.LayoutParams(this.w, this.h);
		    text.setLayoutParams(t);
		    if(labelColor != 0) text.setTextColor(labelColor);
		}else{
			RelativeLayout.LayoutParams f = new RelativeLayout.LayoutParams(w, h);
			iFront.setLayoutParams(f);
			iFront.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The download starts only on the first setSize call after a URL is set; later URL
			// changes are not fetched.
			if(!imageAlreadyDownloaded && imageResourceUrl != null){
				OISimageDownloader imgLoader = new OISimageDownloader(iFront);
				imgLoader.execute(imageResourceUrl);
				imageAlreadyDownloaded = true;
			}
		}
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		// Only stores the colour for the next setSize call; the view's own background is not
		// changed here.
		this.backgroundColor = backgroundColor;
	}

	public int getLabelColor() {
		return labelColor;
	}

	public void setLabelColor(int labelColor) {
		this.labelColor = labelColor;
	}

	public String getImageResourceUrl() {
		return imageResourceUrl;
	}

	public void setImageResourceUrl(String imageResourceUrl) {
		// This takes effect at the next setSize call, and only for an image button whose download
		// has not yet started.
		this.imageResourceUrl = imageResourceUrl;
	}
	
}
