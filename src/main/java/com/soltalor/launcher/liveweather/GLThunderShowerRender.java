/*
 * Animates a thundershower with OpenGL ES 1.x: falling rain streaks, a few large drops on the
 * glass, drops that land on the icon rectangles reported by iconCallBack, grow and then slide off,
 * small drops on icons, and lightning flashes. onSurfaceCreated loads every texture and sets the
 * drop size from display density, and onSurfaceChanged builds the drops and bolts from those
 * textures, so it must run after it. Each onDrawFrame first draws every group, then advances each
 * group by the frame delta, then schedules the next frame to keep a 45 ms cadence. Lightning
 * alternates between idle and a 500 ms flash; triggerThunder only sets a flag that the next idle
 * update consumes.
 */
package com.soltalor.launcher.liveweather;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLU;
import android.os.SystemClock;

import com.soltalor.launcher.R;
import com.soltalor.launcher.weatherIcon.ThunderAnimation;

import com.dutils.math.RandomUtils;
import com.dutils.math.Vector3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLThunderShowerRender extends LiveWeatherGLRender
{
	/**
	 * True while icon drops are being blown off the icons: no new icon drop spawns, drops skip
	 * growing, and the flag clears once the list empties.
	 */
	private boolean isFallingIcons;
	/**
	 * Horizontal pixels added per frame to blown-off icon drops: ±15 when the scroll magnitude
	 * exceeds 30, otherwise 0.
	 */
	private float windSpeed = 0;

	private float lastScroll = 0;

	/**
	 * Maps an icon rect index to the spawn x values of its live drops, so a new drop stays at
	 * least dropWidth away from them; entries are removed when their drop is removed.
	 */
	private HashMap columnIconXs = new HashMap<>();

	/**
	 * Set in onSurfaceCreated to 40 by 56 scaled by density/3; at density 3 this is exactly 40 by
	 * 56 pixels.
	 */
	private float dropWidth = 0;
	private float dropHeight = 0;

	/**
	 * Height of the most recently picked icon rect; createIconRaindrop divides by it to get the
	 * slide frame count.
	 */
	private int lastIconHeight = 0;

	private Random random = new Random();

	/**
	 * Acceleration handed to each icon drop; the slide-off phase scales it by n²/2, so after 10
	 * frames a drop has fallen 500 pixels.
	 */
	private Vector3 gravity = new Vector3(0, -10f, 0);

	private ArrayList iconRaindrops = new ArrayList<>();
	private TextureInfo[] rainTextures = new TextureInfo[2];
	private TextureInfo[] screenRainTextures = new TextureInfo[3];
	private TextureInfo[] iconRaindropTextures = new TextureInfo[1];

	private int[] rainDropResIds = new int[]
	{
		R.drawable.g4, R.drawable.h4
	};

	private int[] screenRainResIds = new int[]
	{
		R.drawable.H5, R.drawable.I5, R.drawable.J5
	};
	private int[] iconResIds = new int[]
	{
		R.drawable.G1
	};
	private int[] lightningResIds = new int[]{
		R.drawable.K1, R.drawable.L1, R.drawable.N1,
		R.drawable.O1, R.drawable.M1
	};

	/**
	 * Scratch vectors reused every frame; tempPosition holds the drop's own position vector, so
	 * setting it moves the drop.
	 */
	Vector3 tempPosition = null;
	Vector3 tempDisplacement = new Vector3();
	Vector3 tempOffset = new Vector3();
	Vector3 tempSpeed = new Vector3();
	Vector3 screenRainScale = new Vector3();

	private TextureInfo[] lightningTextures = new TextureInfo[5];
	private GLLightning[] lightnings;
	private GLLightning ambientLightning;
	/**
	 * Non-null only while a flash is running; updateLightning clears it when the flash ends.
	 */
	private GLLightning activeLightning;
	Vector3 lightningOffset = new Vector3(0f, 0f, 0f);

	/**
	 * Which of lightnings[0..3] the next flash uses; wrapped to 0 if it reaches 4.
	 */
	private int lightningIndex = 0;
	private boolean lightningActive = false;
	/**
	 * Uptime in ms when the last flash ended; a random flash may start only after 3000 ms have
	 * passed since then.
	 */
	private float lastThunderTime;
	private boolean thunderPending = false;

	// Color tints for lightning
	private Vector3[] tints = null;
	Vector3 tempBounds = new Vector3();

	/**
	 * Peak scale multiplier picked at random after each flash and applied to the next one.
	 */
	private float[] brightnessLevels = new float[]
	{
		1f, 0.85f, 0.7f
	};
	private float brightness = 1f;

	/**
	 * One shared instance filled by each initSmallIconDrop call before its values are handed to
	 * the drop's setters.
	 */
	class SmallIconDropAttr
	{
		Vector3 origin = new Vector3();
		Vector3 area = new Vector3();
		Vector3 iconPos = new Vector3();
		Vector3 iconCenter = new Vector3();
		Vector3 offset = new Vector3();
	}

	/**
	 * One shared instance filled by each initScreenRaindrop call; color (0.5, 0.5, 1) matches the
	 * starting scale that computeScreenRainScale gives at elapsed 0.
	 */
	class ScreenRainDropsAtts
	{
		Vector3 origin = new Vector3();
		Vector3 position = new Vector3();
		float fallSpeed = 0f;
		Vector3 offset = new Vector3();
		Vector3 color = new Vector3(0.5f, 0.5f, 1.0f);
	}

	private SmallIconDropAttr smallIconAttr = new SmallIconDropAttr();
	private ScreenRainDropsAtts screenRainAttr = new ScreenRainDropsAtts();

	private int[] smallIconResIds = new int[]
	{
		R.drawable.G4
	};
	private TextureInfo[] smallIconTextures = new TextureInfo[1];

	/**
	 * Holds one GLIconSmallRaindrop per icon, as counted by getIconCount, with at least one;
	 * syncSmallIconCount adds or removes entries.
	 */
	private ArrayList smallIconRaindrops = new ArrayList();
	private GLRaindrop[] raindrops = new GLRaindrop[35];
	private int iconCountTarget = 0;
	private GLScreenRaindrop[] screenRaindrops = new GLScreenRaindrop[4];

	/**
	 * Only allocates the drop and bolt objects; sizes, positions and texture ids need the surface
	 * size and GL context, so they are set later in onSurfaceChanged.
	 */
	GLThunderShowerRender(Context context, LiveWeatherGLView glView)
	{
		super(context, glView);
		iconCountTarget = getIconCount();
		for(int i = 0; i < raindrops.length; i++)
		{
			raindrops[i] = new GLRaindrop();
		}
		for(int i = 0; i < screenRaindrops.length; i++)
		{
			screenRaindrops[i] = new GLScreenRaindrop();
		}
		lightnings = new GLLightning[5];
		for(int i = 0; i < 5; i++)
		{
			lightnings[i] = new GLLightning();
		}
		tints = new Vector3[3];
		tints[0] = new Vector3(0.3f, 0.5f, 0.8f);
		tints[1] = new Vector3(0.2f, 0.4f, 0.6f);
		tints[2] = new Vector3(0.1f, 0.4f, 0.5f);
	}

	/**
	 * Drop opacity curve: fully opaque for the first 40% of duration, linear fade to zero by 65%,
	 * zero after. With duration 3200: 1 until 1280, 0.5 at 1680, 0 from 2080.
	 */
	private float computeAlpha(float elapsed, float duration)
	{
		float t0 = 0.4f * duration;
		float alpha = 1f;
		if(elapsed <= t0)
		{
			alpha = 1f;
		}
		else if(elapsed > t0 && elapsed <= duration * 0.65f)
		{
			alpha = 1f - (elapsed - t0) / (duration * 0.25f);
		}
		else
		{
			alpha = 0f;
		}
		return alpha;
	}

	/**
	 * Double-flash curve: rises to 1 at t1, falls to 0 at t2, rises to 1 at t3, and falls to 0 at
	 * duration. With duration 500 and (0.3, 0.5, 0.8): peaks at 150 ms, dark at 250, peak at 400,
	 * dark at 500. Returns 0 for a null bolt, invalid breakpoints or elapsed past duration.
	 */
	private float computeLightningAlpha(float elapsed, float duration, GLLightning lightning)
	{
		float alpha = 0f;
		if(lightning == null)
		{
			return alpha;
		}

		tempBounds = lightning.getOffset();
		// Rejecting bad breakpoints keeps every divisor below positive.
		if(!isValidBounds(tempBounds))
		{
			return alpha;
		}

		float t1 = tempBounds.x;
		float t2 = tempBounds.y;
		float t3 = tempBounds.z;
		if(elapsed <= t1 * duration)
		{
			alpha = elapsed / (t1 * duration);
		}
		else if(elapsed > t1 * duration && elapsed <= t2 * duration)
		{
			alpha = 1f - (elapsed - t1 * duration) / ((t2 - t1) * duration);
		}
		else if(elapsed > t2 * duration && elapsed <= t3 * duration)
		{
			alpha = (elapsed - t2 * duration) / ((t3 - t2) * duration);
		}
		else if(elapsed > t3 * duration && elapsed <= duration)
		{
			alpha = 1f - (elapsed - t3 * duration) / ((1f - t3) * duration);
		}
		return alpha;
	}

	/**
	 * Returns the shared screenRainScale vector, so callers must use it before the next call. For
	 * the first 3% of duration x and y grow from 0.5 to 1; up to 65% x shrinks to 0.85 while y
	 * stretches to 1.5; after that both hold. Because 0.03 + 0.62 = 0.65, the middle segment ends
	 * exactly on the held values.
	 */
	private Vector3 computeScreenRainScale(float elapsed, float duration)
	{
		screenRainScale.z = 1f;
		float t0 = 0.03f * duration;
		if(elapsed <= t0)
		{
			screenRainScale.x = 0.5f + (0.5f * elapsed) / t0;
			screenRainScale.y = 0.5f + (0.5f * elapsed) / t0;
		}
		else if(elapsed > t0 && elapsed <= duration * 0.65f)
		{
			screenRainScale.x = 1f - (0.15f * (elapsed - t0)) / (0.62f * duration);
			screenRainScale.y = 1f + (0.5f * (elapsed - t0)) / (0.62f * duration);
		}
		else
		{
			screenRainScale.x = 0.85f;
			screenRainScale.y = 1.5f;
		}
		return screenRainScale;
	}

	/**
	 * Per-frame vertical step for a screen drop, between 0 and -3 pixels at a 1920-pixel surface,
	 * scaled by surfaceHeight/1920. At a quarter of duration sin is 1, giving -3. It is never
	 * positive, so drops only move down, and it is 0 after 75% of duration.
	 */
	private float computeSwayOffset(float elapsed, float duration)
	{
		if(elapsed < 0.75f * duration)
		{
			return (float) ((-1.5f * (Math.sin((2 * Math.PI) / duration * elapsed) + 1)) * (double) surfaceHeight / 1920);
		}
		else
		{
			return 0f;
		}
	}

	/**
	 * Downward per-frame step used by small icon drops while they slide on an icon.
	 */
	private float getGroundY()
	{
		return -1.2f;
	}

	/**
	 * Never returns 0: a missing callback and a reported count of 0 both give 1.
	 */
	private int getIconCount()
	{
		int count = (iconCallBack != null ? iconCallBack.getIconCount() : 1);
		return count == 0 ? 1 : count;
	}

	private void initLightnings(int screenWidth, int screenHeight)
	{
		for(int i = 0; i < 5; i++)
		{
			initLightning(i, screenWidth, screenHeight);
		}
		// lastThunderTime is set here so the first random flash waits the full 3000 ms;
		// lightnings[4] is kept aside as the full-screen ambient glow.
		lightningIndex = RandomUtils.nextInt(0, 5 - 1);
		activeLightning = lightnings[lightningIndex];
		lastThunderTime = SystemClock.uptimeMillis();
		ambientLightning = lightnings[4];
	}

	/**
	 * Texture sizes are scaled against a 1920-pixel screen height: a 300-pixel texture on a
	 * 2400-pixel surface becomes 375. Indexes 0 and 4 cover the whole surface; 1 to 3 are enlarged
	 * by fixed factors and placed in their own random region. lightningOffset is shared scratch.
	 */
	private void initLightning(int idx, int screenWidth, int screenHeight)
	{
		TextureInfo tex = lightningTextures[idx];
		float lightningWidth = (tex.width / 1920.0f) * screenHeight;
		float lightningHeight = (tex.height / 1920.0f) * screenHeight;
		int tintIndex = RandomUtils.nextInt(0, 3);

		if(idx == 0)
		{
			lightningOffset.x = RandomUtils.nextFloat(-screenWidth * 0.2f, screenWidth * 0.2f);
			lightningOffset.y = RandomUtils.nextFloat(0f, screenHeight * 0.1f);
			lightningWidth = screenWidth;
			lightningHeight = screenHeight;
		}
		else if(idx == 1)
		{
			lightningOffset.x = RandomUtils.nextFloat(-screenWidth * 0.35f, -screenWidth * 0.25f);
			lightningOffset.y = RandomUtils.nextFloat(0f, screenHeight * 0.25f);
			lightningWidth *= 3.0f;
			lightningHeight *= 3.0f;
		}
		else if(idx == 2)
		{
			lightningOffset.x = RandomUtils.nextFloat(screenWidth * 0.2f, screenWidth * 0.3f);
			lightningOffset.y = RandomUtils.nextFloat(screenHeight * 0.1f, screenHeight * 0.3f);
			lightningWidth *= 4.0f;
			lightningHeight *= 4.0f;
		}
		else if(idx == 3)
		{
			lightningOffset.x = RandomUtils.nextFloat(-screenWidth * 0.2f, 0f);
			lightningOffset.y = RandomUtils.nextFloat(screenHeight * 0.35f, screenHeight * 0.4f);
			lightningWidth *= 2.0f;
			lightningHeight *= 3.0f;
		}
		else if(idx == 4)
		{
			// Ambient full-screen
			lightningOffset.x = 0f;
			lightningOffset.y = 0f;
			lightningWidth = screenWidth;
			lightningHeight = screenHeight;
		}

		lightnings[idx].setPosition(lightningOffset);
		lightnings[idx].setWidth(lightningWidth);
		lightnings[idx].setHeight(lightningHeight);
		// The bolt's brightness value serves as its elapsed-time counter in ms and starts at 0;
		// scale 0 keeps it invisible until a flash uses it.
		lightnings[idx].setFlashDuration(500.0f);
		lightnings[idx].setBrightness(0f);
		lightnings[idx].setScale(0f);
		lightnings[idx].setOffset(tints[tintIndex]);
		lightnings[idx].fillBuffers();
		lightnings[idx].setTextureId(lightningTextures[idx].textureId);
	}

	private void initRaindrops(int screenWidth, int screenHeight)
	{
		for(int i = 0; i < raindrops.length; i++)
		{
			raindrops[i].createAlgorithm(screenWidth, screenHeight);

			// Drops 0–9 get level 0, 10–19 level 2 and 20–34 level 1.
			if(i < 10)
			{
				raindrops[i].setLevel(0);
			}
			else if(i < 20)
			{
				raindrops[i].setLevel(2);
			}
			else
			{
				raindrops[i].setLevel(1);
			}

			// Height is 13.3% of the surface, about 255 pixels at 1920, and the speed equals that
			// height.
			float rainDropHeight = screenHeight * 0.133f;
			// getCount() indexes rainTextures, which has two entries.
			int texIndex = raindrops[i].getCount();
			raindrops[i].setWidth(screenWidth * 0.015f);
			raindrops[i].setHeight(rainDropHeight);
			raindrops[i].setSpeed(rainDropHeight);
			raindrops[i].fillBuffers();
			raindrops[i].setTextureId(rainTextures[texIndex].textureId);
		}
		for(int i = 0; i < screenRaindrops.length; i++)
		{
			initScreenRaindrop(i, screenWidth, screenHeight);
		}
	}


	/**
	 * Returns before touching the drop when there is no callback or it is hidden, so the drop
	 * keeps its previous setup.
	 */
	private void initScreenRaindrop(int idx, int screenWidth, int screenHeight)
	{
		if(iconCallBack == null || iconCallBack.isHidden())
			return;
		ScreenRainDropsAtts attr = screenRainAttr;
		attr.origin.x = 0;
		attr.origin.y = -1.5f;
		attr.origin.z = 0;
		attr.position.x = RandomUtils.nextFloat(-screenWidth * 0.45f, screenWidth * 0.45f);
		attr.position.y = RandomUtils.nextFloat(-screenHeight * 0.15f, screenHeight * 0.45f);
		attr.position.z = 2;
		// fallSpeed, 3072 to 3456, is read back through getSpeed as the drop's lifetime in ms by
		// updateScreenRaindrops.
		attr.fallSpeed = RandomUtils.nextFloat(6 * 512f, 6 * 576f);
		attr.offset.x = 0;
		attr.offset.y = 0;
		attr.offset.z = -screenRainAttr.origin.x * 0.5f;
		boolean colorFlag = RandomUtils.nextBoolean();
		int texIndex = RandomUtils.nextInt(0, 3);
		screenRaindrops[idx].setScale(1);
		screenRaindrops[idx].applyForce(screenRainAttr.color);
		screenRaindrops[idx].setVelocity(screenRainAttr.origin);
		screenRaindrops[idx].setPosition(screenRainAttr.position);
		screenRaindrops[idx].setSpeed(screenRainAttr.fallSpeed);
		// The limit value is the drop's elapsed time; resetting it to 0 restarts the alpha and
		// scale curves.
		screenRaindrops[idx].setLimit(0);
		screenRaindrops[idx].setRotation(screenRainAttr.offset);
		screenRaindrops[idx].setRadius(screenRainTextures[texIndex].height);
		screenRaindrops[idx].setWidth((screenRainTextures[texIndex].width / 1920.0f) * screenHeight);
		screenRaindrops[idx].setHeight((screenRainTextures[texIndex].height / 1920.0f) * screenHeight);
		screenRaindrops[idx].fillBuffers();
		screenRaindrops[idx].setTextureId(screenRainTextures[texIndex].textureId);
	}

	/**
	 * Picks a random scene point and asks iconCallBack for margins there; the caller must pass idx
	 * below smallIconRaindrops.size(). Returns with the drop unchanged if there is no callback. If
	 * margins are missing or any is 0, the visible flag stays true, which makes the next update
	 * pick again.
	 */
	private void initSmallIconDrop(int idx, int screenWidth, int screenHeight)
	{
		smallIconAttr.origin.x = 0;
		smallIconAttr.origin.y = -54;
		smallIconAttr.origin.z = 0;
		smallIconAttr.area.x = RandomUtils.nextFloat(-screenWidth * 0.5f, screenWidth * 0.5f);
		smallIconAttr.area.y = RandomUtils.nextFloat(-screenHeight * 0.5f, screenHeight * 0.5f);
		smallIconAttr.area.z = 0;
		// Converts centre-origin scene coordinates to top-left pixel coordinates for getIconMargins.
		// With width 1080, area.x = -540 gives alphaX = 0.
		int alphaX = (int) (smallIconAttr.area.x + screenWidth * 0.5f);
		int alphaY = -(int) (smallIconAttr.area.y - screenHeight * 0.5f);
		if(iconCallBack == null)
		{
			return;
		}

		boolean isVisible = true;
		int[] result = iconCallBack.getIconMargins(alphaX, alphaY);
		// iconPos.y sits result[3] below the point, raised by 4 plus the texture height. With
		// texture height 30 and result[3] = 20 it is 14 above the point, so the flag below becomes
		// true.
		if(result != null && result[0] != 0 && result[1] != 0 && result[2] != 0 && result[3] != 0)
		{
			smallIconAttr.iconPos.x = smallIconAttr.area.x;
			smallIconAttr.iconPos.y = smallIconAttr.area.y - result[3] + 4 + (float) smallIconTextures[0].height;
			smallIconAttr.iconPos.z = smallIconAttr.area.z;
			smallIconAttr.iconCenter.x = smallIconAttr.area.x;
			smallIconAttr.iconCenter.y = (smallIconAttr.iconPos.y + smallIconAttr.area.y) / 2;
			smallIconAttr.iconCenter.z = smallIconAttr.area.z;
			// With at least 12 pixels on the result[0] side, the point moves 12 pixels left if
			// result[2] is under 12, otherwise 12 pixels right.
			if(result[0] >= 12)
			{
				if(result[2] < 12)
				{
					smallIconAttr.area.x = smallIconAttr.area.x - 12;
				}
				else
				{
					smallIconAttr.area.x = smallIconAttr.area.x + 12;
				}
			}
			isVisible = smallIconAttr.iconPos.y > smallIconAttr.area.y;
		}
		smallIconAttr.offset.x = 0;
		smallIconAttr.offset.y = 0;
		smallIconAttr.offset.z = -smallIconAttr.origin.x * 0.5f;
		GLIconSmallRaindrop dropSmall = (GLIconSmallRaindrop) smallIconRaindrops.get(idx);
		// Scale 0 keeps the drop hidden until updateSmallIconRaindrops raises it; size is 0.8 of
		// the texture, scaled against a 1920-pixel height.
		dropSmall.setScale(0);
		dropSmall.setVelocity(smallIconAttr.origin);
		dropSmall.setFlipped(false);
		dropSmall.setVisible(isVisible);
		dropSmall.setPosition(smallIconAttr.area);
		dropSmall.setStartPoint(smallIconAttr.iconPos);
		dropSmall.setEndPoint(smallIconAttr.iconCenter);
		dropSmall.setFadeFactor(1 * 0.8f);
		dropSmall.setRotation(smallIconAttr.offset);
		dropSmall.setWidth(((smallIconTextures[0].width * (1 * 0.8f)) / 1920.0f) * screenHeight);
		dropSmall.setHeight(((smallIconTextures[0].height * (1 * 0.8f)) / 1920.0f) * screenHeight);
		dropSmall.fillBuffers();
		dropSmall.setTextureId(smallIconTextures[0].textureId);
	}

	/**
	 * Brings the list to getIconCount entries, adding new drops at the end or removing from the
	 * end; added drops get no setup here.
	 */
	private void syncSmallIconCount()
	{
		int currentCount = smallIconRaindrops.size();
		int targetCount = getIconCount();
		if(currentCount == targetCount)
		{
			return;
		}
		if(currentCount < targetCount)
		{
			for(int i = 0; i < targetCount - currentCount; i++)
			{
				smallIconRaindrops.add(new GLIconSmallRaindrop());
			}
		}
		else
		{
			for(int i = currentCount; i > targetCount; i--)
			{
				smallIconRaindrops.remove(i - 1);
			}
		}
	}

	/**
	 * Fills each texture slot in the order of its matching resource id array; must run on the GL
	 * thread, before initRaindrops and initLightnings read widths, heights and texture ids.
	 */
	private void loadTextures(GL10 gl)
	{
		for(int i = 0; i < rainTextures.length; i++)
		{
			rainTextures[i] = loadTexture(gl, rainDropResIds[i]);
		}
		for(int i = 0; i < screenRainTextures.length; i++)
		{
			screenRainTextures[i] = loadTexture(gl, screenRainResIds[i]);
		}
		iconRaindropTextures[0] = loadTexture(gl, iconResIds[0]);
		smallIconTextures[0] = loadTexture(gl, smallIconResIds[0]);
		for(int i = 0; i < lightningTextures.length; i++)
		{
			lightningTextures[i] = loadTexture(gl, lightningResIds[i]);
		}
	}

	/**
	 * Returns true whenever a callback exists, whether or not it reports ready; as a side effect
	 * it refreshes the callback when it is ready and not hidden, on every call.
	 */
	private boolean isCallbackReady()
	{
		if(iconCallBack == null)
		{
			return false;
		}
		if(iconCallBack.isReady() && !iconCallBack.isHidden())
		{
			iconCallBack.refresh();
		}
		return true;
	}

	/**
	 * Gives the bolt that just flashed a new random position in the same region as initLightning,
	 * using the current surface size, and a new random breakpoint vector; its size is unchanged.
	 */
	private void updateLightningPosition()
	{
		if(activeLightning == null)
		{
			return;
		}
		int tintIndex = RandomUtils.nextInt(0, 3);
		if(lightningIndex == 0)
		{
			lightningOffset.x = RandomUtils.nextFloat(-surfaceWidth * 0.2f, surfaceWidth * 0.2f);
			lightningOffset.y = RandomUtils.nextFloat(0f, surfaceHeight * 0.1f);
		}
		else if(lightningIndex == 1)
		{
			lightningOffset.x = RandomUtils.nextFloat(-surfaceWidth * 0.35f, -surfaceWidth * 0.25f);
			lightningOffset.y = RandomUtils.nextFloat(0f, surfaceHeight * 0.25f);
		}
		else if(lightningIndex == 2)
		{
			lightningOffset.x = RandomUtils.nextFloat(surfaceWidth * 0.2f, surfaceWidth * 0.3f);
			lightningOffset.y = RandomUtils.nextFloat(surfaceHeight * 0.1f, surfaceHeight * 0.3f);
		}
		else if(lightningIndex == 3)
		{
			lightningOffset.x = RandomUtils.nextFloat(-surfaceWidth * 0.2f, 0f);
			lightningOffset.y = RandomUtils.nextFloat(surfaceHeight * 0.35f, surfaceHeight * 0.4f);
		}
		activeLightning.setPosition(lightningOffset);
		activeLightning.setOffset(tints[tintIndex]);
	}

	/**
	 * While a flash runs, deltaMs is added to the bolt's elapsed counter; past 500 ms the bolt is
	 * hidden and moved, the next index and peak level are picked and the 3000 ms wait restarts. A
	 * triggerThunder call during a flash is dropped, since the end of the flash clears
	 * thunderPending.
	 */
	private void updateLightning(long deltaMs, float scroll)
	{
		if(activeLightning != null)
		{
			float flashDuration = activeLightning.getFlashDuration();
			float brightness = activeLightning.getBrightness() + deltaMs;
			activeLightning.setBrightness(brightness);
			if(brightness > flashDuration)
			{
				updateLightningPosition();
				activeLightning.setScale(0f);
				activeLightning.setBrightness(0f);
				thunderPending = false;
				activeLightning = null;
				lightningActive = false;
				lightningIndex = RandomUtils.nextInt(0, 4);
				lastThunderTime = SystemClock.uptimeMillis();
				int idx = RandomUtils.nextInt(0, 3);
				if(idx < brightnessLevels.length)
				{
					this.brightness = brightnessLevels[idx];
				}
			}
			else
			{
				float alpha = computeLightningAlpha(brightness, flashDuration, activeLightning);
				activeLightning.setScale((this.brightness * alpha));
			}
			// The ambient glow shows only in the first 20% of the flash, 100 ms of 500: 0.4 when
			// lightningIndex is 0, otherwise 0.2. After a flash ends, the elapsed value exceeds
			// this bound, so the glow is zeroed.
			if(brightness > flashDuration * (float) 0.2)
			{
				ambientLightning.setScale(0f);
			}
			else
			{
				if(lightningIndex != 0)
				{
					ambientLightning.setScale((float) 0.2);
				}
				else
				{
					ambientLightning.setScale((float) 0.4);
				}
			}
		}
		else
		{
			float intervalMs = 3000.0f;
			boolean up = (SystemClock.uptimeMillis() - lastThunderTime <= intervalMs) ? false : true;

			// Once the wait has passed, a coin flip each frame decides; a pending trigger skips
			// both the wait and the coin flip.
			if((RandomUtils.nextBoolean() && up) || thunderPending)
			{
				thunderPending = false;
				if(lightningIndex >= 4)
				{
					lightningIndex = 0;
				}

				activeLightning = lightnings[lightningIndex];
				lightningActive = true;
			}
		}
	}

	// Icon raindrops fall onto an icon, grow there, then drop off
	private void updateIconRaindrops(long deltaMs, float scroll)
	{
		int max = iconRaindrops.size();
		for(int i = 0; i < max; i++)
		{
			// Scrolling drops every icon drop at once and skips the rest of the loop.
			if(iconCallBack != null && iconCallBack.isScrolling())
			{
				iconRaindrops.clear();
				break;
			}
			if(!isCallbackReady())
			{
				// Without a callback, blow-off mode starts, with wind taken from the scroll
				// direction only when its magnitude exceeds 30.
				if(windSpeed == 0)
				{
					isFallingIcons = true;
					if(Math.abs(scroll) > 2 * 15)
					{
						windSpeed = scroll / Math.abs(scroll) * 15;
					}
					else
					{
						windSpeed = 0;
					}
				}
			}
			GLIconRaindrop drop = (GLIconRaindrop) iconRaindrops.get(i);
			tempPosition = drop.getPosition();
			tempDisplacement.set(drop.getVelocity());
			tempSpeed = drop.getBottomRight();
			float dis = distance(tempPosition.y, drop.getTopLeft().y);
			// After sliding its full distance or landing, a drop either grows or slides off;
			// before that it is still in the landing slide.
			if(dis >= drop.speed || drop.landed)
			{
				// Growing adds 0.01 to sizeScale per frame, so going from 1 to 2 takes 100 frames,
				// and the current spot is stored as topRight for the later fall.
				if(drop.sizeScale < 2 && !isFallingIcons)
				{
					drop.setTopRight(tempPosition);
					drop.scale += 0.5f * 0.02f;
					drop.sizeScale += 0.5f * 0.02f;
					drop.setWidth((dropWidth / 2) * drop.sizeScale);
					drop.setHeight((dropHeight / 2) * drop.sizeScale);
					drop.fillBuffers();
					drop.iconType = 0;
				}
				else
				{
					if(drop.landed)
					{
						drop.landed = false;
					}
					Vector3 fallStart = drop.getTopRight();
					drop.iconType += 1;
					tempOffset.set(drop.getAcceleration());
					if(isFallingIcons)
					{
						tempDisplacement.set(tempPosition.x - fallStart.x, 0, 0);
					}
					else
					{
						tempDisplacement.set(0, 0, 0);
					}
					int i2 = drop.iconType;
					// Fall offset is gravity × n²/2 from topRight for the nth frame; in blow-off
					// mode x keeps its current value and then moves windSpeed per frame.
					float f2 = (i2 * i2) / (float) 2;
					tempOffset.scale(f2);
					tempDisplacement.add(tempOffset);
					tempDisplacement.add(fallStart);
					tempPosition.set(tempDisplacement);

					if(isFallingIcons)
					{
						tempPosition.x += windSpeed;
						// Tilts the drop by the angle between wind and the fall offset.
						float f = windSpeed / (tempOffset.y * drop.iconType);
						drop.getRotation().z = (float) Math.atan(f);
					}

				}
			}
			else
			{
				drop.iconType += 1;
				// Landing slide: step is chosen so that after frameIndex frames the drop has moved
				// exactly drop.speed down with zero velocity, since v·T = -2·speed and a·T²/2 =
				// speed with a = v²/(2·speed).
				float step = (2 * drop.speed) / (-drop.getVelocity().y * drop.frameIndex);
				tempDisplacement.scale(drop.iconType * step);
				tempOffset.set(0, drop.getVelocity().y * drop.getVelocity().y / (2 * drop.speed), 0);
				tempOffset.scale(drop.iconType * step * drop.iconType * step / (float) 2);
				tempDisplacement.add(tempOffset);
				tempDisplacement.add(drop.getTopLeft());
				tempPosition.set(tempDisplacement);
				if(drop.iconType == drop.frameIndex)
				{
					drop.landed = true;
				}
			}
			// Removed once below the bottom edge, or when there is no callback and the drop never
			// grew; its spawn x, the int of topLeft.x, is freed in columnIconXs, and i and max
			// step back so the next element is not skipped.
			if(tempPosition.y < -surfaceHeight / 2.0f || !isCallbackReady() && drop.scale == 0)
			{
				iconRaindrops.remove(i);
				ArrayList integers = (ArrayList) columnIconXs.get(drop.rectIndex);
				if(integers != null)
				{
					for(int i2 = 0; i2 < integers.size(); i2++)
					{
						if(((Integer) integers.get(i2)).equals((int) drop.getTopLeft().x))
						{
							integers.remove(i2);
							break;
						}
					}
				}
				i--;
				max--;
			}
		}

		// Blow-off mode ends only when every icon drop is gone.
		if(iconRaindrops.size() == 0 && isFallingIcons)
		{
			columnIconXs.clear();
			isFallingIcons = false;
			windSpeed = 0;
		}
	}

	/**
	 * For each drop, elapsed time lives in its limit value and the lifetime in its speed value. A
	 * live drop gets alpha and stretch from the curves and moves by the sway step, written into
	 * its velocity vector. An expired drop is set up again only when the random draw exceeds 7, so
	 * it lingers a random number of frames first.
	 */
	private void updateScreenRaindrops(long deltaMs)
	{
		for(int i = 0; i < screenRaindrops.length; i++)
		{
			GLScreenRaindrop drop = screenRaindrops[i];
			Vector3 pos = drop.getPosition();
			float factor = drop.getSpeed();
			float speed = drop.getLimit() + deltaMs;
			drop.setLimit(speed);
			drop.reset();
			if(speed > factor * 1)
			{
				int r = RandomUtils.nextInt(0, 10);
				if(r > 7)
				{
					initScreenRaindrop(i, surfaceWidth, surfaceHeight);
				}
			}
			else
			{
				drop.setScale(computeAlpha(speed, factor));
				drop.applyForce(computeScreenRainScale(speed, factor));
				Vector3 tempFlakeOffset = drop.getVelocity();
				tempFlakeOffset.x = 0;
				tempFlakeOffset.y = computeSwayOffset(speed, factor);
				tempFlakeOffset.z = 0;
				pos.add(tempFlakeOffset);
				tempFlakeOffset.set(tempFlakeOffset);
			}
		}
	}

	/**
	 * Accepts only 0 ≤ x < y < z < 1.
	 */
	private boolean isValidBounds(Vector3 bounds)
	{
		if(bounds == null)
		{
			return false;
		}
		return !(bounds.x < 0.0f) && !(bounds.y <= bounds.x) && !(bounds.z <= bounds.y) && !(bounds.z >= 1.0f);
	}

	/**
	 * A drop with the visible flag set is picked again each frame while a callback exists. A
	 * scroll beyond ±2.1, or a missing callback, knocks a resting drop off with horizontal speed
	 * 0.3 × scroll, capped at ±13 beyond ±40: scroll 20 gives 6, scroll -60 gives -13. Resting
	 * drops fade in above the start point, slow while sliding between start and center, then
	 * shrink away and are picked again.
	 */
	private void updateSmallIconRaindrops(long deltaMs, float scroll)
	{
		if(isCallbackReady())
		{
			syncSmallIconCount();
		}

		for(int i = 0; i < smallIconRaindrops.size(); i++)
		{
			GLIconSmallRaindrop drop = (GLIconSmallRaindrop) smallIconRaindrops.get(i);
			boolean falling = true;
			if(iconCallBack != null && iconCallBack.isScrolling())
			{
				drop.setScale(0);
				drop.setFlipped(true);
				continue;
			}

			if(drop.isVisible() && isCallbackReady())
			{
				initSmallIconDrop(i, surfaceWidth, surfaceHeight);
				continue;
			}

			Vector3 velocity = drop.getPosition();
			Vector3 dropPos = drop.getEndPoint();
			Vector3 iconPos = drop.getStartPoint();
			float scale = drop.getScale();
			boolean flipped = drop.isFlipped();
			Vector3 speed = drop.getVelocity();
			// The or binds looser than the ands, so either a large scroll or a missing callback
			// flips an unflipped drop.
			if(!flipped && (scroll > 2.1f || scroll < -2.1f) || !isCallbackReady() && !flipped)
			{
				drop.setFlipped(true);
				drop.setScale(1);
				if(Math.abs(scroll) <= 40)
				{
					speed.x = 0.3f * scroll;
				}
				else
				{
					speed.x = (scroll / Math.abs(scroll)) * 13;
				}
				speed.y = 0;
			}
			else
			{
				falling = flipped;
			}
			if(!falling)
			{
				speed.x = 0;
			}
			if(!falling)
			{
				float speedY = speed.y;
				// Above the start point and still moving down: scale rises as the drop nears the
				// start, and it steps down at the ground rate.
				if(!(speedY >= 0) && !(velocity.y <= iconPos.y))
				{
					drop.setScale(1 - (velocity.y - iconPos.y) / (iconPos.y - dropPos.y));
					speed.y = getGroundY();
				}
				else if(speedY < 0 && velocity.y < iconPos.y && velocity.y > dropPos.y)
				{
					drop.setScale(1);
					drop.setFadeFactor((iconPos.y - velocity.y) * 0.2f / (iconPos.y - dropPos.y) + 0.8f);
					drop.setWidth(dropWidth * drop.getFadeFactor());
					drop.setHeight(dropHeight * drop.getFadeFactor());
					drop.fillBuffers();
					speed.y += 0.05f;
					if(speed.y > 0)
					{
						speed.y = 0;
					}
				}
				else
				{
					// Stopped or past the center: scale drops by 0.02 per frame, and the drop is
					// picked again once scale goes below 0.
					if(speedY == 0 || velocity.y < dropPos.y)
					{
						drop.setScale(scale - 0.02f);
						if(scale < 0 && isCallbackReady())
						{
							initSmallIconDrop(i, surfaceWidth, surfaceHeight);
						}
						continue;
					}
					speed.y = getGroundY();
				}
				speed.z = 0;
				velocity.add(speed);
				speed.set(speed);
				drop.setVelocity(speed);
				continue;
			}
			// A knocked-off drop gains 54 pixels of downward speed per frame and loses 0.017 of
			// scale per frame, so going from scale 1 to below -1 takes 118 frames before it is
			// picked again.
			speed.y += -54;
			speed.z = 0;
			velocity.add(speed);
			speed.set(speed);
			drop.setVelocity(speed);
			drop.setScale(scale - 0.017f);
			if(scale < -1 && isCallbackReady())
			{
				initSmallIconDrop(i, surfaceWidth, surfaceHeight);
			}
		}
	}

	private float distance(float a, float b)
	{
		return Math.abs(b - a);
	}

	/**
	 * colorSum is the margin below the spawn point and becomes the slide distance. frameIndex is
	 * colorSum / lastIconHeight / 2 × 60: a 100-pixel margin on a 200-pixel icon gives 15 frames,
	 * and any result under 10 becomes 30. topLeft keeps the spawn point that removal matches in
	 * columnIconXs.
	 */
	private GLIconRaindrop createIconRaindrop(int rectIndex, int screenWidth, int screenHeight, float x, float y, float colorSum)
	{
		GLIconRaindrop drop = new GLIconRaindrop();
		Vector3 tempIconOrigin = new Vector3();
		Vector3 tempIconPos = new Vector3();
		Vector3 tempIconOffset = new Vector3();
		tempIconOrigin.x = 0;
		tempIconOrigin.y = RandomUtils.nextFloat(-screenHeight * 0.001f, -screenHeight * 0.002f);
		tempIconOrigin.z = 0;
		tempIconPos.x = x;
		tempIconPos.y = y;
		tempIconPos.z = 0;
		tempIconOffset.x = 0;
		tempIconOffset.y = 0;
		tempIconOffset.z = 0;
		drop.speed = colorSum;
		drop.setScale(0);
		drop.sizeScale = 1;
		drop.setVelocity(tempIconOrigin);
		drop.setPosition(tempIconPos);
		drop.setBottomLeft(tempIconOrigin);
		drop.setRotation(tempIconOffset);
		drop.setTopLeft(tempIconPos);
		drop.iconType = 0;
		drop.setAcceleration(gravity);
		drop.setWidth(dropWidth / (float) 2);
		drop.setHeight(dropHeight / (float) 2);
		drop.landed = false;
		drop.frameIndex = (int) (colorSum / lastIconHeight / 2 * 60);
		if(drop.frameIndex < 10)
		{
			drop.frameIndex = 30;
		}
		drop.fillBuffers();
		drop.setTextureId(iconRaindropTextures[0].textureId);
		drop.rectIndex = rectIndex;
		return drop;
	}

	public float getScrollOffset()
	{
		// Marks the offset as consumed under scrollLock; the value itself is read after the lock
		// is released.
		synchronized(scrollLock)
		{
			scrollConsumed = true;
		}
		return scrollOffset;
	}

	public void clearSmallIconRaindrops()
	{
		if(smallIconRaindrops == null)
			return;
		// Removes from the end so the indexes still to be removed stay valid.
		for(int i = smallIconRaindrops.size(), j = 0; j < i; j++)
		{
			smallIconRaindrops.remove(i - j - 1);
		}
	}

	public void resetRaindrops()
	{
		for(int i = 0; i < raindrops.length; i++)
		{
			raindrops[i].reset();
		}
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		super.onDrawFrame(gl);
		long startTime = SystemClock.uptimeMillis();
		int idx = 0;
		int max = 0;
		gl.glClearColor(0f, 0f, 0f, 0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		float scroll = getScrollOffset();
		float screenHalfW = (float) (surfaceWidth / 2);
		float screenHalfH = (float) (surfaceHeight / 2);
		// Only small drops whose visible flag is false are drawn; flagged ones are waiting to be
		// picked again.
		for(int i = 0; i < smallIconRaindrops.size(); i++)
		{
			if(!((GLIconSmallRaindrop) smallIconRaindrops.get(i)).isVisible())
			{
				((GLIconSmallRaindrop) smallIconRaindrops.get(i)).draw(gl, frameAlpha);
			}
		}
		for(int i = 0; i < raindrops.length; i++)
		{
			if(isInView(raindrops[i], screenHalfW, screenHalfH))
			{
				raindrops[i].setDensity(scroll);
				raindrops[i].draw(gl, frameAlpha);
			}
		}
		for(idx = 0; idx < screenRaindrops.length; idx++)
		{
			if(isInView(screenRaindrops[idx], screenHalfW, screenHalfH))
			{
				screenRaindrops[idx].draw(gl, frameAlpha);
			}
		}
		max = iconRaindrops.size();
		if(iconCallBack != null)
		{
			ArrayList aRectList = iconCallBack.getIconRects();
			if(aRectList != null)
			{
				idx = aRectList.size();
				// At most one icon drop spawns per frame, only while fewer than 8 exist, icon
				// rects are known and drops are not being blown off.
				if(max < 8 && idx != 0 && isCallbackReady() && !isFallingIcons)
				{
					int i;
					i = RandomUtils.nextInt(0, idx);

					Rect aRect = (Rect) aRectList.get(i);
					lastIconHeight = aRect.bottom - aRect.top;
					int x = RandomUtils.nextInt(aRect.left, aRect.right);
					int y = RandomUtils.nextInt(aRect.top, aRect.bottom);

					int[] coord = toWorldCoords(x, y);
					int[] result = iconCallBack.getIconMargins(x, y);
					// The more icon rects on screen, the more likely a new drop is spawned
					if(result != null
							&& RandomUtils.nextInt(0, (int) (3000f / (idx * 45) + 1)) < 1)
					{
						// The draw bound shrinks as rects grow: 10 rects give nextInt(0, 7), 1
						// rect gives nextInt(0, 67).
						ArrayList xs = (ArrayList) columnIconXs.get(i);

						boolean allowAdd = true;

						// The spawn point needs at least half a drop's width or height of margin
						// on every side.
						if(result[0] < (dropWidth / 2) || result[1] < (dropHeight / 2) || result[2] < (dropWidth / 2) || result[3] < (dropHeight / 2))
						{
							allowAdd = false;
						}

						if(xs != null && allowAdd)
						{
							// Rejects a spawn within dropWidth of an existing drop on the same
							// rect.
							for(int j = 0; j < xs.size(); j++)
							{
								if(coord[0] > ((Integer) xs.get(j)).intValue() - dropWidth
										&& coord[0] < ((Integer) xs.get(j)).intValue() + dropWidth)
								{
									allowAdd = false;
									break;
								}
							}
						}
						if(allowAdd)
						{
							// The rect index is stored as rectIndex, so updateIconRaindrops can
							// free this x from columnIconXs later.
							iconRaindrops.add(createIconRaindrop(i, surfaceWidth, surfaceHeight, coord[0], coord[1], result[3]));
							if(xs == null)
							{
								xs = new ArrayList();
								xs.add(Integer.valueOf(coord[0]));
								columnIconXs.put(i, xs);
							}
							else
							{
								xs.add(Integer.valueOf(coord[0]));
							}
							max++;
						}
					}
				}
			}
		}

		// Uses max after any spawn, so a new drop is drawn in the frame it appears.
		for(idx = 0; idx < max; idx++)
		{
			((GLIconRaindrop) iconRaindrops.get(idx)).draw(gl, frameAlpha);
		}

		if(lightningActive && activeLightning != null)
		{
			ThunderAnimation.setFlashing(true);
			// Ambient glow is drawn before the bolt so the bolt lands on top.
			// ThunderAnimation.flashing mirrors whether a flash is on screen.
			ambientLightning.draw(gl, frameAlpha);
			activeLightning.draw(gl, frameAlpha);
		}
		else
		{
			ThunderAnimation.setFlashing(false);
		}

		// Updates follow drawing, so each frame shows the state left by the previous frame's
		// update.
		long deltaMs = frameDelta(45L);
		updateSmallIconRaindrops(deltaMs, scroll);
		updateScreenRaindrops(deltaMs);
		updateIconRaindrops(deltaMs, scroll);
		updateLightning(deltaMs, scroll);
		lastScroll = getScrollOffset();
		long now = SystemClock.uptimeMillis();
		// Waits only for what is left of the 45 ms budget: a frame that took 12 ms schedules the
		// next one in 33 ms, and an overrun schedules it at once.
		scheduleNextFrame((int) Math.max(0L, 45L - (now - startTime)));
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		syncSmallIconCount();
		// Drops and bolts are rebuilt only when the size changes, using the new width and height
		// because the fields are updated after this block.
		if(this.surfaceWidth != width || this.surfaceHeight != height)
		{
			if(isCallbackReady())
			{
				for(int i = 0; i < smallIconRaindrops.size(); i++)
				{
					initSmallIconDrop(i, width, height);
				}
			}
			initRaindrops(width, height);
			initLightnings(width, height);
		}

		this.surfaceWidth = width;
		this.surfaceHeight = height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45.0f, ((float) width * 1) / height, 1, 5000);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// An eye distance of height × 1.207107, half the height divided by tan 22.5°, makes the
		// 45° view span exactly height units at z = 0, so one world unit is one pixel there.
		GLU.gluLookAt(gl, 0f, 0f, height * 1.207107f, 0f, 0f, 0f, 0f, 1f, 0f);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		loadTextures(gl);
		// Density 3 gives 40 by 56 pixels; density 2 gives about 26.7 by 37.3.
		dropWidth = 40f * (context.getResources().getDisplayMetrics().density / 3);
		dropHeight = 56f * (context.getResources().getDisplayMetrics().density / 3);
	}

	@Override
	public void setScrollSpeed(float speed)
	{
		super.setScrollSpeed(speed * (float)1);
	}

	@Override
	public void triggerThunder()
	{
		thunderPending = true;
	}
}
