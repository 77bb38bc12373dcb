package com.soltalor.launcher.liveweather;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;

public class GLRainFallView extends LiveWeatherGLView{
	/** CONSTRUCTOR */
	public GLRainFallView(Context context) {
		super(context);
		configure(context);
	}

	public GLRainFallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configure(context);
	}

	/** METHODS */
	private void configure(Context context) {
		isFg = false;
		isInteractive = false;
		weatherId = 203;
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		// The renderer is not kept in a field here. onPause() reaches it through the base renderer.
		setRenderer(new GLRainFallRender(context,this));
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setZOrderOnTop(true);
	}

	@Override
	public void onPause(){
		super.onPause();
		// Does nothing after the base pause if renderer is null or of another type. Otherwise
		// it resets the small raindrops and clears the icon raindrops.
		if ( renderer==null )
			return;
		if ( !(renderer instanceof GLRainFallRender) )
			return;
		((GLRainFallRender)renderer).resetSmallRaindrops();
		((GLRainFallRender)renderer).clearIconRaindrops();
	}
}
