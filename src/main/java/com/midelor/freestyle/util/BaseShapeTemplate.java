/*
 * Holds what the shape templates share: a copy of the launchable shortcuts, the screen size, the
 * slot items, a display mode and a scale. It also provides the touch listener set on filled slot
 * views and the click listener set on every slot view. The touch listener only animates the icon;
 * the click listener then records the slot id and, depending on mode, launches the app named by
 * the view's tag or opens the app chooser. openAppChooser passes the components of the current
 * items to ChoseAppsActivity and then notifies any OnEditListener. The context must be an
 * Activity, because the listeners and openAppChooser cast it.
 */
package com.midelor.freestyle.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltalor.launcher.ChoseAppsActivity;
import com.midelor.ShortcutInfo;
import com.midelor.compat.ComponentKey;
import com.midelor.freestyle.FreeStyleWidgetView;
import com.midelor.freestyle.R;

import java.util.ArrayList;
import java.util.List;

public class BaseShapeTemplate {
    
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Cleared on press so the press animation is not replayed until shortly after release
        private boolean pressed = true;

        @Override
        public boolean onTouch(final View v, MotionEvent e) {
            final View iconView = v.findViewById(R.id.item_icon);
            if (iconView != null) {
                // The press animation plays only while pressed is true, so repeated DOWN events
                // before the re-arm delay do not restart it.
                if (e.getAction() == MotionEvent.ACTION_DOWN && pressed) {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.icon_press);
                    // Fill-after keeps the icon in its pressed state until the release animation
                    // replaces it.
                    anim.setFillAfter(true);
                    iconView.startAnimation(anim);
                    pressed = false;
                } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.icon_release);
                    anim.setFillAfter(true);
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            pressed = true;
                        }
                    };
                    iconView.startAnimation(anim);
                    ((Activity) context).getWindow().getDecorView().getHandler().removeCallbacks(task);
                    ((Activity) context).getWindow().getDecorView().getHandler().postDelayed(task, 100);
                }
            }
            // Returning false leaves the event unconsumed, so the view's click listener still
            // fires after the animation starts.
            return false;
        }
    };
    private int selectionIndex = -1;
    public float scale = 1;
    public int itemSize = 58;
    protected Context context;
    protected int screenWidth;
    protected final int screenHeight;
    /**
     * Holds FreeStyleAppInfo objects; getItem and openAppChooser cast each entry to that type.
     */
    protected List items = new ArrayList<FreeStyleAppInfo>();
    protected List<ShortcutInfo> apps;
    protected int mode = 0;
    OnEditListener editListener;

    /**
     * The app list and screen dimensions are captured once here; later changes to either need a
     * new template or another loadApps call.
     */
    public BaseShapeTemplate(Context context) {
    	this.context = context;
        loadApps(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getItemCount() {
        return 8;
    }

    public void loadApps(Context context) {
        // Copies the shared list, so later edits to ShortcutInfo.allShortcuts do not reach this
        // template.
        apps = new ArrayList<ShortcutInfo>(ShortcutInfo.allShortcuts);
    }
    /**
     * Draws an anti-aliased rounded rectangle with radius pixels on a transparent bitmap of the
     * same size, then SRC_IN keeps the source pixels only where that shape is opaque.
     */
    public Bitmap roundCorners(Bitmap bitmap, float pixels) {
    	Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);     
    	Canvas canvas = new Canvas(output);
    	final Paint paint = new Paint();  
    	paint.setAntiAlias(true);   
    	final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());  
    	final RectF rectF = new RectF(rect);   
    	canvas.drawARGB(0, 0, 0, 0);  
    	canvas.drawRoundRect(rectF, pixels, pixels, paint);  
    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
    	canvas.drawBitmap(bitmap, rect, rect, paint);    
    	return output;
    	}
    	
    	protected int selectedId = -1;
    	
    	protected final View.OnClickListener clickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    	// The slot index that getItem stored as the view id.
    	int action = v.getId();
    	selectedId = action;
    	switch(mode){
    	case 1:
    		// Item views carry their ComponentName as tag
    		Object tag = v.getTag();
    		// A ComponentKey tag is unwrapped so both tag types launch the same way.
    		if (tag instanceof ComponentKey) {
    			tag = ((ComponentKey) tag).componentName;
    		}
    		if (tag instanceof ComponentName) {
    			Intent intent = new Intent();
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			intent.setAction(Intent.ACTION_MAIN);
    			intent.setComponent((ComponentName) tag);
    			try {
    				context.startActivity(intent);
    				} catch (Exception e) {
    				// The app can no longer be launched, so let the user pick a replacement.
    				openAppChooser();
    				}
    			return;
    			}
    		// In mode 1, a view without a component tag, such as an empty placeholder, opens the
    		// chooser instead.
    		openAppChooser();
    		break;
    	// In mode 0, every tap opens the chooser, even on a filled slot.
    	case 0:
    		openAppChooser();
    		break;
    		}
    	}
    	};
    	
    	/**
    	 * Sends the components of all current items, in list order, so the chooser can show what
    	 * is already chosen; the result comes back under FreeStyleWidgetView.REQUEST_CHOSE_APPS.
    	 */
    	public void openAppChooser() {
    		ArrayList list = new ArrayList();
    		for(int i=0; i < items.size(); i++) {
    			list.add(((FreeStyleAppInfo) items.get(i)).componentName);
    		}
    		ChoseAppsActivity.startForComponents((Activity)context, list, null, "Chose apps", FreeStyleWidgetView.REQUEST_CHOSE_APPS);
    		if (editListener != null) {
    			editListener.onEdit();
    		}
    	}
    	
    	public void setOnEditListener(OnEditListener listener) {
    		editListener = listener;
    	}

    	public interface OnEditListener {

    		public void onEdit();
    	}

    	/**
    	 * Read by getItem at build time, so it affects only views built afterwards.
    	 */
    	public void setScale(float scale) {
    		this.scale = scale;
    	}
    }
