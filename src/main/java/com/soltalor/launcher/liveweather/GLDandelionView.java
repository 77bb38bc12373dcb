/*
 * Hosts the dandelion renderer in a translucent GL surface placed on top, with 8-bit RGBA and a
 * 16-bit depth buffer. Pause and detach stop the renderer's timers, and resume starts them again.
 * A workspace refresh asks the renderer to rebuild, and does nothing while it is still null.
 */
package com.soltalor.launcher.liveweather;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;

public class GLDandelionView extends LiveWeatherGLView{
	private GLDandelionRender renderer;
	/** CONSTRUCTOR */
	public GLDandelionView(Context context) {
		super(context);
		configure(context);
	}

	public GLDandelionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configure(context);
	}

	/** METHODS */
	@Override
	public void onWorkspaceRefreshed(){
		if ( renderer == null )
			return;
		renderer.requestRebuild();
	}
	private void configure(Context context) {
		weatherId = 205;
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		renderer = new GLDandelionRender(context,this);
		setRenderer(renderer);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setZOrderOnTop(true);
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		renderer.stopTimers();
	}

	@Override
	public void onPause() {
		super.onPause();
		renderer.stopTimers();
	}

	@Override
	public void onResume() {
		super.onResume();
		renderer.startTimers();
	}
}
