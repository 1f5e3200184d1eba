/*
 * Plays a linear video ad. It reports taps and playback events to two optional listeners and
 * places itself inside a RelativeLayout holder. setDimensions stores the holder size and offsets,
 * and setMediaDimensions stores the video size. onMeasure combines both according to the
 * DisplayMode to choose the measured size and the margins that centre the video. Until all four
 * sizes are positive, the view measures as the bare holder size, which is 0 by 0 after
 * construction.
 */
package com.peltevel.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

@SuppressLint("ViewConstructor") public class OISlinearAdView extends VideoView{
	public interface TouchListener{
		public void onTouch();
	};

	/**
	 * Receives one call per completed tap; it may be null.
	 */
	private TouchListener tListener;
	
	public interface StateListener{
		public void onFocus(); 
		public void onFinish();
		public void onPause();
		public void onPlay();
	};
	/**
	 * Receives focus, finish, pause and play events; it may be null, in which case they are
	 * dropped.
	 */
	private StateListener sListener;
	
	public enum DisplayMode {
	    ORIGINAL_UNSCALED,
	    ORIGINAL_SCALED,
	    SCALED_NOASPECT
	}

	private int addOffsetX = 0;
	private int addOffsetY = 0;
	private int holderWidth = 0;
	private int holderHeight = 0;
	private int mediaWidth = 0;
	private int mediaHeight = 0;
	/**
	 * When false, setDimensions ignores every call, including the offsets.
	 */
	private boolean resizeable = true;
	/**
	 * Aspect-preserving fit is the default until setScreenMode changes it.
	 */
	private DisplayMode screenMode = DisplayMode.ORIGINAL_SCALED;
	
	public OISlinearAdView(Context context) {
		super(context);
		// init runs before the listeners are attached; both steps only configure this view.
		init();
		addListener();
	}

    private void init(){
        this.setDimensions(0, 0, 0, 0);
        this.setClickable(true);
        this.bringToFront();
        // The view starts invisible with a 0 by 0 holder, so it measures as 0 by 0 until it is
        // sized and shown.
        this.setVisibility(View.INVISIBLE);
        this.setId(111);
    }
    
    private void addListener() {
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// Only the finger-up action fires, so a tap reports once rather than once for down
            	// and again for up.
            	if(event.getAction() == MotionEvent.ACTION_UP){
                    if(tListener != null) tListener.onTouch();
            	}
                // Every touch event is consumed, so the VideoView's own onTouchEvent is not
                // called.
                return true; 
            }
        });
        this.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            	if(sListener != null) sListener.onFinish();
            }
        });
    }
    
    public void setDimensions(int width, int height, int addOffsetX, int addOffsetY) {
    	if(resizeable){
	    	this.holderWidth = width;
	    	this.holderHeight = height;
	    	this.addOffsetX = addOffsetX;
	    	this.addOffsetY = addOffsetY;
	    	// The surface buffer is fixed to the holder size, and then a new measure pass and a
	    	// redraw are requested.
	    	this.getHolder().setFixedSize(this.holderWidth, this.holderHeight);
	    	requestLayout();
	    	invalidate();
    	}
    }
    
    /**
     * This only stores the size; it takes effect at the next measure pass.
     */
    public void setMediaDimensions(int width, int height) {
    	this.mediaWidth = width;
    	this.mediaHeight = height;
    }
    public void setTouchListener(TouchListener listener){
    	this.tListener = listener;
    }
    public void setStateListener(StateListener listener){
    	this.sListener = listener;
    }
    
    public boolean isResizeable() {
		return resizeable;
	}
	public void setResizeable(boolean resizeable) {
		this.resizeable = resizeable;
	}
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// All four sizes must be positive. This also keeps the aspect ratio divisions below from
    	// dividing by zero.
    	if(this.holderWidth > 0 && this.holderHeight > 0 && this.mediaWidth > 0 && this.mediaHeight > 0){
			int width = holderWidth;
	        int height = holderHeight;
	        int leftPadding = 0;
	        int topPadding = 0;
	        
	        if(this.screenMode == DisplayMode.ORIGINAL_SCALED){
		        double viewAspectRatio = (double)holderWidth / holderHeight;
		        double videoAspectRatio = (double)mediaWidth / mediaHeight;
		
		        // Example: with a 1000 by 500 holder (ratio 2.0) and 640 by 480 media (ratio
		        // 1.33), the width becomes round(1.333*500)=667 and the left padding is
		        // (1000-667)/2=166 by integer division. With a 400 by 600 holder and 1280 by 720
		        // media, the height becomes 225 and the top padding is 187.
		        if(videoAspectRatio < viewAspectRatio) {
		        	width = (int)Math.round(((double)mediaWidth / mediaHeight) * holderHeight);
		        	leftPadding = Math.round((holderWidth-width)/2);
		        } else {
		        	height = (int)Math.round(((double)mediaHeight / mediaWidth) * holderWidth);
		        	topPadding = Math.round((holderHeight-height)/2);
		        } 
	        }else if(this.screenMode == DisplayMode.SCALED_NOASPECT){
	        	width = holderWidth;
	        	height = holderHeight;
	        } else if(this.screenMode == DisplayMode.ORIGINAL_UNSCALED){
	        	width = mediaWidth;
	        	height = mediaHeight;
	        } else {
	        	width = 1;
	        	height = 1;
	        }
	        // The cast assumes the view already has RelativeLayout params. The margins put the
	        // fitted video at its centred spot plus addOffsetX and addOffsetY.
	        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
			params.leftMargin = leftPadding + addOffsetX;
			params.topMargin = topPadding + addOffsetY;
	        this.setLayoutParams(params);
	        setMeasuredDimension(width, height); 
		}
		else
			setMeasuredDimension(holderWidth, holderHeight); 
    }
    public void setScreenMode(DisplayMode mode){
    	this.screenMode = mode;
    }
    
    @Override
    public void pause(){
    	super.pause();
    	// onPause is sent after the player call, each time pause is called.
    	if(sListener != null){
    		sListener.onPause();
    	}
    }
    @Override
    public void start(){
    	super.start();
    	// onPlay is sent after the player call, each time start is called.
    	if(sListener != null){
    		sListener.onPlay();
    	}
    }
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
     super.onWindowFocusChanged(hasFocus);
     // Only gaining window focus is reported; losing it is not.
     if(hasFocus){
        if(sListener != null){
     		sListener.onFocus();
     	}    	 
     }
    }
}
