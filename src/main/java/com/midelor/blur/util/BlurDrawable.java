package com.midelor.blur.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

import com.midelor.util.Utilities;

/**
 * Paints the wallpaper under a blurred, downsampled copy of the target view and tints it with
 * fillPaint. When blur is off for its type, it draws only a flat fill. Types 1 to 4 are dock,
 * folders, widgets and search, each with its own preference. Types 6 and 7 blur whenever the
 * provider allows it.
 */
public class BlurDrawable extends Drawable implements SharedPreferences.OnSharedPreferenceChangeListener,
	BlurWallpaperProvider.Listener {
	/*
	 * Context object
	 * */
	private Context context;

	/*
	 * The wallpaper provider
	 * */
	private final BlurWallpaperProvider wallpaperProvider;

	/*
	 * Preferences so we can get blur setting
	 * */
	private SharedPreferences preferences;

	/*
	 * Scrolling offset
	 * X and Y are for blurred bitmap offset
	 * Scroll offset is the wallpaper scroll
	 * */
	private float offsetX, offsetY,
		scrollOffset;

	/*
	 * Last offset
	 * */
	private float lastOffsetX, lastOffsetY;

	/*
	 * How much to downsample bitmap used for blur
	 * */
	private int downsampleFactor;

	/*
	 * If the fallback wallpaper is drawn while paused
	 * */
	private final boolean secondaryWallpaper;

	/*
	 * True if we pause redrawing of the drawable
	 * */
	private boolean paused;

	/*
	 * View that gets blurred
	 * */
	private View targetView;

	/*
	 * Used to draw target view onto canvas
	 * */
	private Bitmap overlayBitmap;

	/*
	 * Used for target view rendering
	 * */
	private Canvas overlayCanvas = new Canvas(),
		inputCanvas;

	/*
	 * Paint for the fill color drawn over the blur
	 * */
	public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/*
	 * The corner radius of the blur
	 * */
	private float cornerRadius;

	/*
	 * If the view with the blur has fixed bounds
	 * */
	public boolean hasFixedBounds = false;

	/*
	 * Rect and path of the drawn shape
	 * */
	public final RectF blurRect = new RectF();
	public final Path blurPath = new Path();

	/*
	 * Padding taken off the width of the rounded path
	 * */
	private Rect paddingRect = new Rect();

	/*
	 * Render scripts
	 * */
	private RenderScript renderScript;
	private ScriptIntrinsicBlur blurScript;

	/*
	 * Bitmaps used to draw on canvas
	 * */
	private Bitmap inputBitmap, outputBitmap;

	/*
	 * Render script allocations used for blurring
	 * */
	private Allocation inputAllocation, outputAllocation;

	/*
	 * Last width and height of the target view when the bitmaps were built
	 * */
	private int lastWidth, lastHeight;

	/*
	 * Paints for the canvas drawing operations
	 * */
	private final Paint wallpaperPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint blurredPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/*
	 * If blurred needs to be drawn
	 * */
	private boolean dirty;

	/*
	 * If needs to recreate the bitmaps
	 * */
	private boolean needsResize;

	/*
	 * If the drawable should be rendered at all
	 * */
	private boolean visible = true;

	/*
	 * The blur types that are supported
	 * */
	private int blurType;

	/*
	 * These variables specify which blur is on/off.
	 * */
	private boolean dockBlurEnabled,
		widgetBlurEnabled,
		searchBlurEnabled,
		folderBlurEnabled;

	/*
	 * Simple preference boolean getter. Also passes the default value in case.
	 * */
	private boolean getBooleanPref(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	/*
	 * Blur colors, darkness and alpha
	 * */
	private boolean darkMode;
	public boolean darkModeEnabled;
	/**
	 * ARGB: white at alpha 0x33, which is 51 of 255.
	 */
	public int defaultColor = 0x33FFFFFF;
	private int darkColor = 0x50000000, alpha = 255;

	/*
	 * If the alpha is applied to the drawn colors
	 * */
	private boolean alphaEnabled;

	/*
	 * Get the drawable ready with all the boilerplates
	 * */
	public BlurDrawable(BlurWallpaperProvider wallpaperProvider, float cornerRadius, int blurType) {
		// Reference to wallpaper provider
		this.wallpaperProvider = wallpaperProvider;

		// Get preferences so we can detect when anything changes
		this.preferences = PreferenceManager.getDefaultSharedPreferences(wallpaperProvider.context);
		// A failed registration is ignored; the preferences are still read, but later changes are
		// not seen.
		try {
			(this.preferences).registerOnSharedPreferenceChangeListener(this);
		} catch (Exception e) {
			// Ignore exception
		}

		// We need to set the blur type here before we update the style
		this.blurType = blurType;

		// Update the style now that we have type
		updateStyle();

		// Now set the corner radius
		this.cornerRadius = cornerRadius;

		// The secondary wallpaper is not used
		this.secondaryWallpaper = false;

		// How much we are downsampling the views for better performance
		this.downsampleFactor = wallpaperProvider.downsampleFactor;

		// Build the render script
		// If unsuccessful, we know to just draw without blur
		try {
			// Create the render script and blur script
			this.renderScript = RenderScript.create(wallpaperProvider.context);
			// Below API 17 blurScript stays null and only the blur pass is skipped in draw. If
			// RenderScript.create throws, renderScript stays null and prepareBlur always returns
			// false.
			if (Utilities.isSdkAtLeast17) {
				// Blur script
				this.blurScript = ScriptIntrinsicBlur.create(this.renderScript, Element.U8_4(this.renderScript));

				// Blur radius from the wallpaper provider
				this.blurScript.setRadius(this.wallpaperProvider.blurRadius);
			}
		} catch (Exception e) {
			// Ignore any exception. We know it's not working so don't try to blur
		}
	}

	/*
	 * Updates the blur styling
	 * */
	private void updateStyle() {
		// Reset booleans so when setting them, we don't have to bother with if statement
		dockBlurEnabled = false;
		// Only read in draw together with blurType 3, so this reset value affects no other type.
		widgetBlurEnabled = true;
		searchBlurEnabled = false;
		folderBlurEnabled = false;

		// Only read the preferences when we have them
		if (this.preferences != null) {
			// Dark mode follows the stored preference
			this.darkMode = getBooleanPref("dark_mode", false);
			// Every call reads dark mode from the preference, including the one from
			// onWallpaperChanged, so the branches below pick colors that match it.
			this.darkModeEnabled = this.darkMode;

			// Just switch the blur type here
			switch (this.blurType) {
				// Types not listed, such as 0, keep the fill color they already had.
				default: break;
				case 7:
				case 6:
					this.darkColor = 0x60000000;
					this.defaultColor = 0x2EFFFFFF;
					// Type 7 fills with translucent black, type 6 with the light default.
					this.fillPaint.setColor(this.blurType == 7 ? 0x40000000 : this.defaultColor);
					break;
				case 5:
					this.defaultColor = 0x59FFFFFF;
					this.fillPaint.setColor(this.darkMode ? this.darkColor : this.defaultColor);
					break;
				case 4: // Search view
					// Set the fill paint
					this.fillPaint.setColor(this.wallpaperProvider.isBlurDisabled() ?
						(this.darkMode ? this.darkColor : 0x55EEEEEE) :
						(this.darkMode ? 0xBB222222 : 0x55EEEEEE));
					// This toggle is only used for search panel
					this.searchBlurEnabled = getBooleanPref("preference_blur_search", true);
					break;
				case 3: // Widgets
					// Set the fill paint
					this.defaultColor = 0x5AFFFFFF;
					this.fillPaint.setColor(this.darkMode ? this.darkColor : this.defaultColor);
					// This toggle is only used for widgets
					this.widgetBlurEnabled = getBooleanPref("preference_blur_widget", true);
					break;
				case 2: // Folders
					// Set the fill paint
					this.defaultColor = 0x63B3B3B3;
					this.fillPaint.setColor(this.defaultColor);
					// This toggle is only used for folders
					this.folderBlurEnabled = getBooleanPref("preference_blur_folder", false);
					break;
				case 1: // Dock
					// This toggle is only used for dock
					this.dockBlurEnabled = getBooleanPref("preference_blur_dock", true);
					break;
			}
		} else {
			// No preferences, so use a translucent white
			this.fillPaint.setColor(0x3EFFFFFF);
		}

		// Set the transfer modes depending on blur permissions and views
		this.fillPaint.setXfermode(new PorterDuffXfermode(this.darkMode ?
			PorterDuff.Mode.OVERLAY : PorterDuff.Mode.SCREEN));
		// SRC_IN draws the wallpaper only where the clip shape was drawn first, and SRC_ATOP keeps
		// the blurred bitmap inside pixels already present. SCREEN lightens what lies beneath the
		// fill.
		this.wallpaperPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		this.blurredPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		// Callback if anyone is waiting for a color update
		if (this.colorModeListener != null) this.colorModeListener.onColorModeChanged(this.darkModeEnabled);
	}

	/*
	 * Checks offset change
	 * */
	private void checkOffsetChanged() {
		// Dirty when an offset differs from the one used for the last blur; an earlier pending
		// mark is kept.
		this.dirty = this.dirty || this.offsetX != this.lastOffsetX || this.offsetY != this.lastOffsetY;
	}

	/*
	 * Prepare the blur portion of the render
	 * */
	private boolean prepareBlur() {
		// We need a target view to render, so return false if no view
		// However, its ok if its not dirty because it was already drawn
		if (this.targetView == null) return false;
		// When nothing changed, returning true reuses the output bitmap from the last blur.
		if (!this.dirty) return true;
		// If we didn't build render script, then don't try to render
		if (this.renderScript == null) return false;

		// Get the width and height of the view we want to work with
		int width = this.targetView.getWidth(), height = this.targetView.getHeight();
		// If we need to resize, then let's continue
		if (this.inputCanvas == null || this.needsResize || this.lastWidth != width || this.lastHeight != height) {
			// Reset booleans
			this.needsResize = false;
			// Get the width
			this.lastWidth = width;
			this.lastHeight = height;
			// Downscale the view we want to draw
			width /= this.downsampleFactor;
			// A zero downsampleFactor divides by zero here. Example: 1080 / 8 = 135; 135 % 4 = 3,
			// so the bitmap is 135 - 3 + 4 = 136 wide. A size already a multiple of 4 still grows
			// by 4, so 136 becomes 140.
			height /= this.downsampleFactor;
			// Make width and height a multiple of 4
			int w = width % 4, h = height % 4,
				adjustedWidth = width - w + 4,
				adjustedHeight = height - h + 4;
			// Recreate the bitmaps if their size changed
			if (this.outputBitmap == null || this.outputBitmap.getWidth() != adjustedWidth ||
				this.outputBitmap.getHeight() != adjustedHeight) {
				// Create a new bitmap with the correct width and height
				if ((this.inputBitmap = Bitmap.createBitmap(adjustedWidth, adjustedHeight,
					Bitmap.Config.ARGB_8888)) == null) return false;
				// Both bitmaps must share one size, because the output allocation is typed from
				// the input.
				if ((this.outputBitmap = Bitmap.createBitmap(adjustedWidth, adjustedHeight,
					Bitmap.Config.ARGB_8888)) == null) return false;
			}

			// Now cross fingers we can build the RS Allocations
			try {
				// Create canvas from input bitmap
				this.inputCanvas = new Canvas(this.inputBitmap);
				// Drawing the full-size view through this scale lands it downsampled in the input
				// bitmap.
				this.inputCanvas.scale(1f / this.downsampleFactor, 1f / this.downsampleFactor);

				// Create allocation from input bitmap
				this.inputAllocation = Allocation.createFromBitmap(this.renderScript,
					this.inputBitmap, Allocation.MipmapControl.MIPMAP_NONE,
					Allocation.USAGE_SCRIPT);
				// Create type from allocation info
				this.outputAllocation = Allocation.createTyped(this.renderScript,
					this.inputAllocation.getType());
			} catch (Exception e) {
				// If we fail to create allocations, skip the blur
				return false;
			}
		}

		// Vuala! Can blur now
		return true;
	}

	// A method to build the rounded rect path when needed
	private void buildRoundedPath(RectF rect, float radius) {
		// Reset path, then get the width without the padding and center it on the rect
		this.blurPath.reset();
		// Padding narrows the path and the shift keeps it centered. Example: rect 0..200 with
		// padding 10 and 30 gives extraWidth 160, left = 0 - (160 - 200) / 2 = 20, right = 180.
		float extraWidth = rect.width() - this.paddingRect.left - this.paddingRect.right,
				left = rect.left - (extraWidth - rect.width()) / 2f,
				right = extraWidth + left,
				top = rect.top, bottom = rect.bottom;
		// Top left corner
		this.blurPath.moveTo(left, top + radius);
		this.blurPath.quadTo(left, top, left + radius, top);
		// Top right corner
		this.blurPath.lineTo(right - radius, top);
		this.blurPath.quadTo(right, top, right, top + radius);
		// Bottom right
		this.blurPath.lineTo(right, bottom - radius);
		this.blurPath.quadTo(right, bottom, right - radius, bottom);
		// Bottom left
		this.blurPath.lineTo(left + radius, bottom);
		this.blurPath.quadTo(left, bottom, left, bottom - radius);
		// Close path
		this.blurPath.close();
	}

	/*
	 * On wall paper changed, we need to redraw stuff
	 * */
	@Override
	public final void onWallpaperChanged() {
		// Update the blur radius from the wallpaper provider
		if (Utilities.isSdkAtLeast17 && this.blurScript != null) {
			// ScriptIntrinsicBlur throws for radii outside 0 < r <= 25.
			try {
				this.blurScript.setRadius(this.wallpaperProvider.blurRadius);
			} catch (Exception e) {
				// Keep the old radius
			}
		}

		// Refresh all styles, just to be sure everything is updated properly
		updateStyle();

		// Mark as dirty, then invalidate
		this.dirty = true;
		// While paused, the dirty flag waits for the next draw.
		if (!this.paused) invalidateSelf();
	}

	/*
	 * On wall paper scroll changed, we need to redraw stuff
	 * */
	@Override
	public final void onWallpaperOffsetChanged(float offset) {
		// Set the scroll offset and update if not paused
		this.scrollOffset = offset;
		// Once an offset listener is set, it decides when to redraw, even when not paused.
		if (this.offsetListener != null) {
			this.offsetListener.onOffsetUpdated();
		} else if (!this.paused) invalidateSelf();
	}

	/*
	 * Draws the drawable finally
	 * */
	@Override
	public void draw(Canvas canvas) {
		// Cancel drawing if not visible
		if (!this.visible) return;

		// Get the wallpaper based on paused and if this is secondary wallpaper
		Bitmap wallpaper = this.wallpaperProvider.wallpaper;
		// secondaryWallpaper is always false, so the fallback is used only when no wallpaper is
		// loaded.
		if (wallpaper == null || (this.paused && this.secondaryWallpaper))
			wallpaper = this.wallpaperProvider.fallbackWallpaper;

		// Draw only the fill color if blur is off for this type
		if (this.wallpaperProvider.isBlurDisabled() || wallpaper == null ||
                !((this.blurType == 1 && this.dockBlurEnabled) ||
			(this.blurType == 2 && this.folderBlurEnabled) ||
			(this.blurType == 3 && this.widgetBlurEnabled) ||
			(this.blurType == 4 && this.searchBlurEnabled) || this.blurType == 6 || this.blurType == 7)) {
			// Reset rect bounds if needed
			if (this.blurRect.isEmpty() || !this.hasFixedBounds)
				this.blurRect.set(0, 0, getBounds().width(), getBounds().height());
			// Set this paint color and draw it
			int fillColor = this.darkMode ? this.darkColor : defaultColor;
			// Now if override alpha sets us to not full alpha
			if (this.alphaEnabled) {
				// Scales the fill color's own alpha by the override. Example: 0x33 is 51, and with
				// alpha 128 that gives 51 * 128 / 255 = 25.6, truncated to 25.
				int opacity = (int) (Color.alpha(fillColor) * this.alpha * 1f / 0xFF),
					red = Color.red(fillColor),
					green = Color.green(fillColor),
					blue = Color.blue(fillColor);
				// Set the color based on new alpha
				fillColor = Color.argb(opacity, red, green, blue);
			}
			// Set the paint color
			this.paint.setColor(fillColor);
			// Now actually draw
			if (cornerRadius > 0) {
				// The flat fill uses the plain paint, so fillPaint's SCREEN blending does not
				// apply here.
				buildRoundedPath(this.blurRect, cornerRadius);
				canvas.drawPath(this.blurPath, this.paint);
			} else {
				canvas.drawRect(this.blurRect, this.paint);
			}

			// No need to perform other operations
			return;
		}

		// Get the target canvas. Use passed canvas if target view is null
		Canvas targetCanvas = this.targetView == null ? canvas : overlayCanvas;

		// Reset rect bounds if needed
		if (this.blurRect.isEmpty() || !this.hasFixedBounds)
			this.blurRect.set(0, 0, getBounds().width(), getBounds().height());

		// The search type skips the shape
		if (this.blurType != 4) {
			// If we have corner radius set, then draw the path with the clip paint
			if (cornerRadius > 0) {
				// The clip shape must be drawn before the wallpaper, because the SRC_IN wallpaper
				// paint fills only where this shape is. Search (type 4) skips it.
				buildRoundedPath(this.blurRect, cornerRadius);
				targetCanvas.drawPath(this.blurPath, this.clipPaint);
			} else {
				targetCanvas.drawRect(this.blurRect, this.clipPaint);
			}
		}

		// If we have alpha setting, then alter the tintPaint and wallpaperPaint
		if (this.alphaEnabled) {
			this.tintPaint.setColor(this.alpha << 24);
			this.wallpaperPaint.setAlpha(this.alpha);
		}

		// Draw wallpaper on the canvas
		targetCanvas.drawBitmap(wallpaper, -this.scrollOffset - this.offsetX, -this.offsetY, this.wallpaperPaint);

		// Prepare blur. If we return true, then proceed to draw blur
		if (prepareBlur()) {
			// Only redraw if we were marked as dirty
			if (this.dirty) {
				// Set dirty to false
				this.dirty = false;
				// Update last offset
				this.lastOffsetX = this.offsetX;
				// Records the offsets actually blurred, which checkOffsetChanged compares against.
				this.lastOffsetY = this.offsetY;
				// Start time, so we can time it
				long start = System.currentTimeMillis();

				// Draw the background if we have background for this view
				if (this.targetView.getBackground() != null && this.targetView.getBackground() instanceof ColorDrawable) {
					// Set color of bitmap to background
					this.inputBitmap.eraseColor(((ColorDrawable) this.targetView.getBackground()).getColor());
				} else {
					// Set color to transparent so blur works as expected
					this.inputBitmap.eraseColor(0);
				}
				// Draw our target view on this canvas
				this.targetView.draw(this.inputCanvas);

				// Copy input bitmap to allocation, use RS to blur it, then copy it back
				this.inputAllocation.copyFrom(this.inputBitmap);
				// The copies to and from the allocations run either way; only the blur pass needs
				// the script.
				if (Utilities.isSdkAtLeast17 && this.blurScript != null) {
					this.blurScript.setInput(this.inputAllocation);
					this.blurScript.forEach(this.outputAllocation);
				}
				this.outputAllocation.copyTo(this.outputBitmap);

				// Now after the blur, we fill the input bitmap with a semi-transparent white
				this.inputCanvas.drawColor(0x45FFFFFF);

				// Debug timing
				long timeTook = System.currentTimeMillis() - start;
				String msg = "Took " + timeTook + "ms to blur";
			}

			// Translate overlay canvas, so it clips in the right spot
			this.overlayCanvas.save();
			// Places the blur at the target view's position minus the scroll offset. Scaling by
			// the factor undoes the downsampling, so a 136-pixel output at factor 8 covers 1088
			// pixels.
			this.overlayCanvas.translate(this.targetView.getX() - this.offsetX,
				this.targetView.getY() - this.offsetY);
			// Scale overlay back up, so we get same output bitmap as what view will render
			this.overlayCanvas.scale(downsampleFactor, downsampleFactor);
			// Use the output bitmap to paint on our new canvas
			if (this.outputBitmap != null)
				this.overlayCanvas.drawBitmap(this.outputBitmap, 0, 0, this.blurredPaint);
			this.overlayCanvas.restore();
		}

		// Now if we have any target view, we try to draw it
		if (this.targetView != null && this.overlayBitmap != null) {
			// Draw our overlay bitmap onto the actual canvas
			canvas.drawBitmap(this.overlayBitmap, 0, 0, null);
		}

		// Add color on top of blur output bitmap if the fill color isn't 0
		if (this.fillPaint.getColor() != 0) {
			// Get the paint that we will be using to render the background
			Paint drawPaint = this.fillPaint;
			// Blur type 6 draws with its own paint
			if (this.blurType == 6) {
				// This paint is shared with the flat-fill path, so its color is set again on every
				// draw.
				drawPaint = this.paint;
				drawPaint.setColor(this.darkMode ? this.darkColor : this.defaultColor);
			}
			// Actually render now
			if (cornerRadius > 0) {
				buildRoundedPath(this.blurRect, cornerRadius);
				canvas.drawPath(this.blurPath, drawPaint);
			} else {
				canvas.drawRect(this.blurRect, drawPaint);
			}
		}
	}

	@Override
	public final int getAlpha() {
		// Always 255, since setAlpha does not store its argument.
		return this.alpha;
	}

	/**
	 * Color filters have no effect on this drawable.
	 */
	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		// Always reports TRANSLUCENT.
		return PixelFormat.TRANSLUCENT;
	}

    /**
     * No invalidation; the new radius shows on the next draw.
     */
    public void setCornerRadius(int radius) {
		this.cornerRadius = radius;
    }

	public void setContext(Context context){
	    this.context = context;
    }

	/*
	 * Simple method to set the offset X changed
	 * */
	public final void setOffsetX(float offsetX) {
		// Set the offsetX variable
		this.offsetX = offsetX;
		// Check for dirtiness
		checkOffsetChanged();
		// Draw if resumed
		if (!this.paused) invalidateSelf();
	}

	/*
	 * Simple method to set the offset Y changed
	 * */
	public final void setOffsetY(float offsetY) {
		// Set the offsetY changed
		this.offsetY = offsetY;
		// Check for dirtiness
		checkOffsetChanged();
		// Draw if resumed
		if (!this.paused) invalidateSelf();
	}

	/*
	 * Registers with the wallpaper provider
	 * */
	public final void register() {
		this.wallpaperProvider.addListener(this);
	}

	/*
	 * Unregisters from the wallpaper provider
	 * */
	public final void unregister() {
		this.wallpaperProvider.removeListener(this);
	}

	/*
	 * Handle preference changed listener
	 * */
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Switch case all the preferences that impact blur
		switch (key) {
			case "preference_blur_dock":
				// Set dock blur supported
				this.dockBlurEnabled = getBooleanPref(key, true);
				break;
			case "preference_blur_widget":
				// Set widget blur supported
				this.widgetBlurEnabled = getBooleanPref(key, true);
				break;
			case "preference_blur_folder":
				// Set folder blur supported
				this.folderBlurEnabled = getBooleanPref(key, false);
				break;
			case "preference_blur_search":
				// Set search blur supported
				this.searchBlurEnabled = getBooleanPref(key, true);
				break;
			case "dark_mode":
				// If the flags differ, only update the enabled flag and notify without redrawing
				if (this.darkMode != this.darkModeEnabled) {
					this.darkModeEnabled = getBooleanPref(key, false);
					if (this.colorModeListener != null)
						this.colorModeListener.onColorModeChanged(this.darkModeEnabled);
					return;
				}

				// Try to get the boolean from preferences
				this.darkModeEnabled = getBooleanPref(key, false);

				// Now set actual darkMode val
				this.darkMode = this.darkModeEnabled;

				// Notify the listener for new color mode
				if (this.colorModeListener != null)
					this.colorModeListener.onColorModeChanged(this.darkMode);

				// Set color based on dark mode and if this is for search panel
				int fillColor = this.blurType == 4 ?
					(this.darkMode ? 0x0D000000 : 0x0DFFFFFF) :
					(this.darkMode ? this.darkColor : this.defaultColor);
				// Set the transfer mode based on dark mode
				this.fillPaint.setXfermode(new PorterDuffXfermode(this.darkMode ?
					PorterDuff.Mode.OVERLAY : PorterDuff.Mode.SCREEN));
				// Now finally set the color based on dark mode
				this.fillPaint.setColor(fillColor);
				break;
			default:
				// Do nothing, other options not important
				break;
		}
		// Finally redraw view
		invalidateSelf();
	}

	/*
	 * Simple method to check if visible
	 * */
	@Override
	public void setAlpha(int alpha) {
		// Any alpha below 255 hides the drawable entirely; partial transparency is not applied.
		this.visible = (alpha == 0xFF);
	}

	/*
	 * Set bounds whenever needed
	 * */
	@Override
    public final void setBounds(int left, int top, int right, int bottom) {
        // Empty bounds make createBitmap throw. That throw is swallowed, and the previous overlay
        // bitmap stays in use.
        try {
            super.setBounds(left, top, right, bottom);
			if (this.targetView != null) {
				this.overlayBitmap = Bitmap.createBitmap(right - left, bottom - top,
					Bitmap.Config.ARGB_8888);
				this.overlayCanvas.setBitmap(this.overlayBitmap);
			}
        } catch (Throwable ignored) {}
    }

	/*
	 * Callback interface for when the color mode changes
	 * */
	public interface OnColorModeChange {
		/*
		 * Called when the color mode changes
		 * */
		void onColorModeChanged(boolean darkMode);
	}
	/**
	 * Set after construction, so the call from the constructor's updateStyle always finds it null.
	 */
	public OnColorModeChange colorModeListener;

	/*
	 * Bitmap blur drawable also allows a listener for its offset
	 * */
	public interface OffsetUpdate {
		/*
		 * Called when the wallpaper offset changed
		 * */
		void onOffsetUpdated();
	}
	/**
	 * When set, wallpaper offset changes go to this listener instead of invalidateSelf.
	 */
	public OffsetUpdate offsetListener;
}
