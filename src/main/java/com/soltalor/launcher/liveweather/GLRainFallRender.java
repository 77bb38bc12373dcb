/*
 * Renders an animated rain layer over the launcher's icons with OpenGL ES 1.x fixed-function
 * calls. onSurfaceCreated loads textures and the base drop size. onSurfaceChanged sets up the
 * perspective camera and re-seeds the drop pools. Each onDrawFrame draws every particle group, may
 * spawn one icon raindrop, advances small icon drops, screen drops, icon raindrops and sprays, and
 * schedules the next frame about 45 ms after the frame began. Sprays and screen and small
 * raindrops are preallocated and moved between paired lists or re-seeded in place, and the steps
 * share the decaying scroll shake, the wind flags and per-icon occupied x slots.
 */
package com.soltalor.launcher.liveweather;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLU;
import android.os.SystemClock;

import com.soltalor.launcher.R;

import com.dutils.math.RandomUtils;
import com.dutils.math.Vector3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRainFallRender extends LiveWeatherGLRender {
	 private float lastShakeOffset = 0;
	
        /**
         * Gives the per-frame vertical step for a screen raindrop. With surface height 1920 it is
         * -4·(1 + sin(2π·position/radius)): -4 at position 0 and at half the radius, -8 at a
         * quarter, and 0 from 0.75·radius on. The result is scaled by surfaceHeight/1920, and
         * updateScreenRaindrops passes the drop's elapsed progress and its duration.
         */
        private float sineOffset(float position, float radius)
        {
            return position < 0.75f * radius ? ((float) (-4.0f * (1 + Math.sin(6.283185 / radius * position)) * surfaceHeight / 1920.0f)) : 0.0f;
        }
        /**
         * Scratch values filled by resetIconRaindrop and then handed to a GLIconSmallRaindrop; the
         * single smallIconAttr instance is reused for every reset.
         */
        class SmallIconDropAttr
        {
            Vector3 velocity=new Vector3();
            Vector3 position=new Vector3();
            Vector3 startPoint=new Vector3();
            Vector3 middlePoint=new Vector3();
            Vector3 rotation=new Vector3();
        }

        /**
         * Scratch values that resetScreenRaindrop fills for one screen drop; the single
         * screenRainAttr instance serves both pool slots.
         */
        class ScreenRainDropsAtts
        {
            Vector3 velocity=new Vector3();
            Vector3 position=new Vector3();
            float duration=0.0f;
            Vector3 rotation=new Vector3();
        }
        
       /**
        * Empties iconSmallRaindrops by removing from the tail, so each remove takes the current
        * last element; a null list is left alone.
        */
       public void clearIconRaindrops()
       {
            if(iconSmallRaindrops != null)
            {
                int count = iconSmallRaindrops.size();
                for (int i = 0; i < count; i++)
                {
                    iconSmallRaindrops.remove(count - i - 1);
                }
            }
       }

        /**
         * Calls reset on all 35 pooled small raindrops; the array must already be filled, which
         * the constructor does.
         */
        public void resetSmallRaindrops()
        {
            for (int i = 0; i < MAX_POOL_ICON_SMALL; i++)
            {
                smallRaindrops[i].reset();
            }
        }

        /**
         * Height in pixels of the icon rect last sampled in onDrawFrame; createIconRaindrop
         * divides by it to get a drop's slide frame count.
         */
        private int sampleHeight=0;
        /**
         * Pool sizes: 35 small raindrops, 2 screen raindrops, at most 8 live icon raindrops, 200
         * sprays for icon splashes and 50 for bottom-edge splashes.
         */
        private final int MAX_POOL_ICON_SMALL = 35;
        private final int MAX_POOL_SCREEN = 2;
        private final int MAX_POOL_ICON_RAINDROP = 8;
        private final int MAX_POOL_RAIN_SPRAY = 200;
        private final int MAX_POOL_FIXED_EMITTER_SPRAY = 50;
        private Random random =new Random();
        /**
         * Acceleration handed to each icon raindrop. In the fall phase it is scaled by n²/2 for
         * frame n, so with -10 a drop sits 5·n² below its hold point, e.g. 80 after 4 frames.
         */
        private Vector3 gravity=new Vector3(0.0f, -10.0f, 0.0f);
        /**
         * Live GLIconRaindrop objects, added by onDrawFrame while fewer than
         * MAX_POOL_ICON_RAINDROP exist and removed by updateIconRaindrops.
         */
        private ArrayList iconRaindrops=new ArrayList();
        /**
         * pendingSprays and pooledSprays are the icon splash pair handled by spawnSprays;
         * activeSprays and idleSprays are the bottom-edge pair handled by updateSprays, and each
         * spray moves only within its pair.
         */
        private ArrayList pendingSprays=new ArrayList();
        private ArrayList activeSprays=new ArrayList();
        private ArrayList pooledSprays=new ArrayList();
        private ArrayList idleSprays=new ArrayList();
        /**
         * Small drops that slide down icons; syncIconRaindropCount keeps the list size equal to
         * getIconCount(), and the list index is the drop's identity for resetIconRaindrop.
         */
        private ArrayList iconSmallRaindrops = new ArrayList();
        /**
         * Maps icon index to the int[] column profile from getIconProfile, which may be null;
         * spawnSprays reloads it whenever pixelDataStale is set.
         */
        private HashMap columnPixelData = new HashMap();

       /**
        * Texture arrays are sized to match the resource id arrays below; loadTextures loops over
        * these lengths and indexes the id arrays with them.
        */
       private TextureInfo[] smallRaindropTextures = new TextureInfo[2];
       private TextureInfo[] screenRaindropTextures = new TextureInfo[3];
       private TextureInfo[] iconRaindropTexture = new TextureInfo[1];
       private TextureInfo[] iconSmallTexture =   new TextureInfo[1];
       private TextureInfo[] sprayTextures = new TextureInfo[3];

        private int iconCount;
        /**
         * Set by updateIconRaindrops when the weather is inactive while icon raindrops exist. It
         * blocks new icon raindrops and makes held drops fall until the icon raindrop list
         * empties.
         */
        private boolean windChanged = false;
        /**
         * When true, spawnSprays reloads columnPixelData before spawning icon splashes. It starts
         * true, so the first eligible frame loads the profiles.
         */
        private boolean pixelDataStale = true;
        /**
         * onDrawFrame runs the spray logic only when more than 1400 ms of uptime separate the
         * frame start from this value.
         */
        private long lastSprayTime = SystemClock.uptimeMillis();
        /**
         * Horizontal step per frame, ±15, for falling icon raindrops once the shake passes 30; 0
         * means no drift.
         */
        private float windSpeed = 0.0f;
        /**
         * Maps icon index to a list of Integer world x positions of that icon's live icon
         * raindrops. A new drop must keep at least dropWidth from each of them, and an entry is
         * removed when its drop leaves.
         */
        private HashMap occupiedXByColumn = new HashMap();
        /**
         * Base icon raindrop size in pixels, set from display density in onSurfaceCreated; icon
         * raindrops start at half of it.
         */
        private float dropWidth = 0.0f;
        private float dropHeight=0.0f;
        
    	/**
    	 * Preallocates every fixed pool; icon small raindrops and icon raindrops are created
    	 * later. Textures are not assigned here, so drops get texture ids only in onSurfaceChanged
    	 * and the reset methods, after onSurfaceCreated has loaded them.
    	 */
    	GLRainFallRender(Context context, LiveWeatherGLView weather)
    	{
    		super(context,weather);
    		 smallRaindrops = new GLSmallRaindrop[MAX_POOL_ICON_SMALL];

            this.iconCount = getIconCount();
            screenRaindrops = new GLScreenRaindrop[MAX_POOL_SCREEN];
            lastSprayTime = SystemClock.uptimeMillis();
            for (int i = 0; i < MAX_POOL_ICON_SMALL; i++)
            {
                smallRaindrops[i] = new GLSmallRaindrop();
            }
            for (int i = 0; i < MAX_POOL_SCREEN; i++)
            {
                screenRaindrops[i] = new GLScreenRaindrop();
            }

            for (int i = 0; i < MAX_POOL_RAIN_SPRAY; i++)
            {
               pooledSprays.add(new GLRainSpray());
            }

            for (int i = 0; i < MAX_POOL_FIXED_EMITTER_SPRAY; i++)
            {
                idleSprays.add(new GLRainSpray());
            }

            smallIconAttr = new SmallIconDropAttr();
            screenRainAttr = new ScreenRainDropsAtts();
    	}
    	@Override
    	public void setScrollSpeed(float scale)
    	{
    		super.setScrollSpeed(scale * 1.00f);
    	}
       /**
        * Resource ids are paired index by index with the texture arrays above; the spray ids serve
        * spray types 0, 1 and 2 in resetSpray.
        */
       private int[] smallRaindropResIds = new int[] {R.drawable.g4, R.drawable.h4 };

       private int[] screenRaindropResIds = new int[] { R.drawable.H1, R.drawable.I1, R.drawable.J1 };

       private int[] iconSmallResIds =new int[] { R.drawable.G4 };

       private int[] iconResIds = new int[] { R.drawable.G1 };

       private int[] sprayResIds = new int[] { R.drawable.k5, R.drawable.l5, R.drawable.m5 };

        private GLScreenRaindrop[] screenRaindrops;
        private SmallIconDropAttr smallIconAttr;
        private ScreenRainDropsAtts screenRainAttr;
        // Types 1 and 2 are sideways sprays tilted to the left and right, type 0 a straight splash
        private void resetSpray(GLRainSpray sprays,long time,int type,float size_x,float size_y,float speed,Vector3 pos)
        {
            // Only the sideways types get an origin, velocity, gravity and a z-axis spin; type 0
            // keeps whatever those fields held. With speed 480, cot is 2, so type 1 starts with
            // velocity (-1, 2, 0) and type 2 with (1, 2, 0), gravity is -1/240 and the base z
            // angle is ±π/4.
            if(type==1||type==2)
            {
                float cot = 2 * speed / 480.0f;
                sprays.setOrigin(pos);
                sprays.setVelocity(new Vector3(cot * (type==1?-0.5f:0.5f), cot, 0.0f));
                sprays.gravity=(-2*speed/480.0f)/480.0f;
                sprays.setAcceleration(new Vector3(0.0f, 0.0f, (type==1?-1:1) * 0.003272f));
                sprays.baseZ = (float)((type==1?0.25:-0.25)*Math.PI );
            }
            sprays.time=time;
            // The quad is 20% larger than the passed size and starts at scale 0; fillBuffers is
            // called after the size is set.
            sprays.setWidth(size_x*(1+0.2f));
            sprays.setHeight(size_y*(1+0.2f));
            sprays.fillBuffers();
            // type also indexes sprayTextures, so it must be 0, 1 or 2.
            sprays.setTextureId(sprayTextures[type].textureId);
            sprays.setPosition(pos);
            sprays.setScale(0.0f);
            sprays.mode = type;
        }

       /**
        * Called from onSurfaceCreated; the reset methods later read textureId, width and height
        * from these entries.
        */
       private void loadTextures(GL10 gl) {
            for (int i = 0; i < smallRaindropTextures.length; i++) {
               smallRaindropTextures[i]= loadTexture(gl, smallRaindropResIds[i]);
            }
            for (int i = 0; i < screenRaindropTextures.length; i++) {
                screenRaindropTextures[i]= loadTexture(gl, screenRaindropResIds[i]);
            }
            iconRaindropTexture[0] = loadTexture(gl, iconResIds[0]);
            iconSmallTexture[0] = loadTexture(gl,iconSmallResIds[0]);
            for(int i=0;i<sprayTextures.length;i++)
            {
                sprayTextures[i]= loadTexture(gl, sprayResIds[i]);
            }
        }

        /**
         * Scratch vectors reused for every drop in updateIconRaindrops. currentPosition holds the
         * object returned by getPosition, and copyFrom writes each new position into it.
         */
        Vector3 currentPosition;
        Vector3 tempPosition=new Vector3();
        Vector3 tempAcceleration=new Vector3();

        /**
         * Constant y velocity per frame, applied in updateIconSmallRaindrops to a held drop still
         * moving at or above its start point.
         */
        private float getFallSpeed()
        {
            return -1.2f;
        }

        /**
         * Falls back to 1 both without a callback and when the callback reports 0, so callers
         * always get at least 1.
         */
        private int getIconCount()
        {
            int count = 1;
            if (this.iconCallBack != null)
            {
                count = this.iconCallBack.getIconCount();
            }
            return count != 0 ? count : 1;
        }
       private GLSmallRaindrop[] smallRaindrops;

        /**
         * On a 1080×1920 surface each small drop gets width 8.1 and a height and speed of 182.4.
         * Indices 0–19 (35·4/7 = 20) get level 0 and the rest level 2. The texture comes from the
         * drop's getCount() after createAlgorithm has run, and it indexes the two small textures.
         */
        private void resizeRaindrops(int width, int height)
        {
            for (int i = 0; i < MAX_POOL_ICON_SMALL; i++)
            {
               smallRaindrops[i].createAlgorithm(width, height);
                int var = 1;
                if (i < MAX_POOL_ICON_SMALL * 4 / 7)
                    var = 0;
                else if (i< MAX_POOL_ICON_SMALL * 4/7 * 2)
                    var = 2;

               smallRaindrops[i].setLevel(var);
                float INITIAL_Y = 0.095f * height;
                int srType = smallRaindrops[i].getCount();
                smallRaindrops[i].setWidth(0.0075f * width);
                smallRaindrops[i].setHeight(INITIAL_Y);
                smallRaindrops[i].setSpeed(INITIAL_Y);
                smallRaindrops[i].fillBuffers();
                smallRaindrops[i].setTextureId(smallRaindropTextures[srType].textureId);
            }

            // Screen drops are re-seeded here too; resetScreenRaindrop does nothing while there is
            // no callback or the icons are hidden.
            for (int i = 0; i < MAX_POOL_SCREEN; i++)
            {
                resetScreenRaindrop(i, width, height);
            }
        }
        /**
         * Index 0 is placed in the left half and index 1 in the right; for width 1000 the x ranges
         * are [-450, -50] and [50, 450] around the centre. y is 0.6–0.8 of the height and the
         * lifetime 9.6–17.28 s. The quad takes the texture size scaled by height/1920, so a 60×90
         * texture on a 1280-high surface becomes 40×60.
         */
        private void resetScreenRaindrop(int index, int width, int height)
        {
            if (iconCallBack == null || iconCallBack.isHidden())
            {
                return;
            }
            ScreenRainDropsAtts attr = this.screenRainAttr;
            attr.velocity.x=0;
            attr.velocity.y=-4;
            attr.velocity.z=0;
            attr.position.x=RandomUtils.nextFloat((width / 2 *(0.1f+index)) - width * 0.5f, (width / 2 * (0.9f+index)) - width * 0.5f);
            attr.position.y=RandomUtils.nextFloat(0.6f * height, 0.8f * height);
            attr.position.z=2;
            attr.duration=RandomUtils.nextFloat(9600.0f, 17280.0f);
            attr.rotation.x=0;
            attr.rotation.y=0;
            attr.rotation.z=-attr.velocity.x * 0.5f;
            int idx = RandomUtils.nextInt(RandomUtils.nextBoolean() ? 1 : 0, 3);
            GLScreenRaindrop drop = screenRaindrops[index];
            drop.setScale(1);
            drop.setVelocity(attr.velocity);
            drop.setPosition(attr.position);
            drop.setSpeed(attr.duration);
            // setLimit(0) restarts the elapsed-time accumulator that updateScreenRaindrops
            // compares with the duration set through setSpeed.
            drop.setLimit(0);
            drop.setRotation(attr.rotation);
            drop.setRadius(screenRaindropTextures[idx].height);
            drop.setWidth(height * (float)(screenRaindropTextures[idx].width) / 1920);
            drop.setHeight(height * (float)(screenRaindropTextures[idx].height) / 1920);
            drop.fillBuffers();
            drop.setTextureId(screenRaindropTextures[idx].textureId);
        }
        /**
         * Picks a random world point and converts it to screen pixels (x + w/2, h/2 - y) for
         * getIconMargins, then positions a small drop there; without a callback nothing happens.
         * The visible flag marks a placement to retry: onDrawFrame draws only drops whose
         * isVisible() is false, and updateIconSmallRaindrops re-rolls the others while weather is
         * active.
         */
        private void resetIconRaindrop(int index, int width, int height)
        {
            SmallIconDropAttr attr = this.smallIconAttr;
            attr.velocity.x=0;
            attr.velocity.y=-54;
            attr.velocity.z=0;
            attr.position.x=RandomUtils.nextFloat(-0.5f * width, 0.5f * width);
            attr.position.y=RandomUtils.nextFloat(-0.5f * height, 0.5f * height);
            attr.position.z=0;
           int x = (int)(attr.position.x + 0.5f * width);
            int y = -(int)(attr.position.y - 0.5f * height);
            if (iconCallBack != null)
            {
                int[] ints = iconCallBack.getIconMargins(x, y);
                boolean ro = true;
                 // The start and middle points are recomputed only when all four margins are
                 // non-zero. The start lies ints[3] below the point and is raised by 4 plus the
                 // texture height, and the middle is halfway. Otherwise both keep their previous
                 // values and the flag stays true.
                 if(ints != null && ints[0] != 0 && ints[1] != 0 && ints[2] != 0 && ints[3] != 0)
                {
                    {
                        attr.startPoint.x=(attr.position.x);
                        attr.startPoint.y=(attr.position.y - ints[3] + 4.0f + iconSmallTexture[0].height);
                        attr.startPoint.z=(attr.position.z);
                        attr.middlePoint.x=(attr.position.x);
                        attr.middlePoint.y=((attr.startPoint.y + attr.position.y) / 2);
                        attr.middlePoint.z=(attr.position.z);

                        // If ints[0] is under 12 the x moves right by 12, otherwise if ints[2] is
                        // under 12 it moves left; only one shift applies.
                        if (ints[0] < 12)
                        {
                            attr.position.x=(attr.position.x + 12);
                        }
                        else if (ints[2] < 12)
                        {
                            attr.position.x=(attr.position.x - 12);
                        }

                        // The flag stays set when the start lies above the drop point, that is,
                        // when ints[3] is less than 4 plus the texture height.
                        ro=attr.startPoint.y > attr.position.y;
                    }
                }

               
                attr.rotation.x=0;
                attr.rotation.y=0;
                attr.rotation.z=(-attr.velocity.x * 0.5f);
                GLIconSmallRaindrop drop = (GLIconSmallRaindrop)iconSmallRaindrops.get(index);
                drop.setScale(0);
                drop.setVelocity(attr.velocity);
                drop.setFlipped(false);
                drop.setVisible(ro);
                drop.setPosition(attr.position);
                drop.setStartPoint(attr.startPoint);
                drop.setEndPoint(attr.middlePoint);
                drop.setFadeFactor(0.8f);
                drop.setRotation(attr.rotation);
                drop.setWidth(height * iconSmallTexture[0].width * 0.8f / 1920);
                drop.setHeight(height * iconSmallTexture[0].height * 0.8f / 1920);
                drop.fillBuffers();
                drop.setTextureId(iconSmallTexture[0].textureId);
            }
        }
        /// <summary>
        /// Keeps the number of icon raindrops equal to the icon count.
        /// </summary>
        private void syncIconRaindropCount()
        {
            // Trimming removes from the tail, so drops at lower indexes keep their state and their
            // index.
            int listCount = iconSmallRaindrops.size();
            int requiredCount = getIconCount();

            if (listCount != requiredCount)
            {
                if (listCount < requiredCount)
                {
                    // Need more rain drops
                    int needed = requiredCount - listCount;
                    for (int i = 0; i < needed; i++)
                    {
                        iconSmallRaindrops.add(new GLIconSmallRaindrop());
                    }
                }
                else
                {
                    // Need fewer rain drops
                    while (listCount > requiredCount)
                    {
                        iconSmallRaindrops.remove(listCount - 1);
                        listCount--;
                    }
                }
            }
        }
        /**
         * Refreshes the icon profiles and ages pending splashes, then tries one upright and one
         * sideways splash at random columns of each icon rect. Index i of boundsList must match
         * profile key i. A column is usable when its profile value is not -1 and the profile
         * changes by less than the splash height from x-sw to x and from x to x+sw. Each splash
         * moves the first element of pooledSprays into pendingSprays.
         */
        private void spawnSprays(ArrayList boundsList, long interval, long now)
        {
            if (boundsList == null)
            {
                return;
            }
            boolean weatherShow = isWeatherActive() && !iconCallBack.isScrolling();
            int nIcons = iconCallBack.getIconCount();
            // Profiles count as stale while the weather is inactive, during scrolling, or when the
            // icon count differs from the cached map size. They are reloaded only on a frame where
            // the weather is active and no scroll is running.
            if (!isWeatherActive() || iconCallBack.isScrolling() || nIcons != columnPixelData.size())
            {
                pixelDataStale = true;
            }
            if (pixelDataStale && weatherShow)
            {
                for (int i = 0; i < this.iconCallBack.getIconCount(); i++)
                {
                    columnPixelData.put(i, iconCallBack.getIconProfile(i));// may be null
                }
                pixelDataStale = false;
            }

            // Pending sprays age and are recycled even while profiles are stale. Types 1 and 2
            // live 480 ms and type 0 lives 240 ms, measured against the uptime timestamp passed as
            // now. Any other type stays in the list.
            for (int i = 0; i < pendingSprays.size(); i++)
            {
                GLRainSpray spr = (GLRainSpray)pendingSprays.get(i);
                if (spr.mode == 1 || spr.mode == 2)
                {
                    if (now - spr.time <= 480)
                    {
                        spr.update(now - spr.time, 480);
                        continue;
                    }
                }
                else if (spr.mode == 0)
                {

                    if (now - spr.time <= 240)
                    {
                        spr.update(now - spr.time, 240);
                        continue;
                    }
                }
                else
                {
                    continue;
                }
                pendingSprays.remove(i);
                pooledSprays.add(spr);
                i--;
            }
            if (pixelDataStale)
            {
                return;
            }

            // Spray sizes are the texture sizes scaled from a 1080×1920 reference, e.g. a
            // 90-px-wide texture on a 720-wide surface becomes 60.
            float leftSprayWidth = sprayTextures[0].width * surfaceWidth / 1080;
            float sprayHeight = sprayTextures[0].height * surfaceHeight / 1920;
            float middlrMarginX = sprayTextures[1].width * surfaceWidth / 1080;
            float middleheightSize = sprayTextures[1].height * surfaceHeight / 1920;
            for (int i = 0; i < boundsList.size(); i++)
            {
                int[] pixel = (int[])columnPixelData.get(i);
                if (pixel == null)
                    continue;
                Rect bound = (Rect)boundsList.get(i);
                int dropWidth=bound.right-bound.left;
                // Icons whose bottom lies below 88% of the surface height get the upright splash
                // offset with the opposite sign.
                boolean dropFar = bound.bottom > surfaceHeight * 0.88f;


                // Checked once per icon, so with exactly 2 sprays pooled both splashes of one icon
                // can still be taken.
                if (pooledSprays.size() > 1)
                {
                    float sw = leftSprayWidth * 0.5f;
                    float x = RandomUtils.nextFloat(sw, dropWidth - sw);

                    if (x + sw < pixel.length)
                    {
                        // The splash height is one to five scaled texture heights; it is also the
                        // flatness limit for the column test and the speed passed to resetSpray.
                        float dropHeightScreen = RandomUtils.nextFloat(sprayHeight, sprayHeight * 5);
                        float speed=dropHeightScreen;

                        // Column indexes must be positive before the profile is read; x+sw was
                        // already checked against the profile length above.
                        if ((int)(x - sw) > 0 && (int)x > 0 && (int)sw > 0)
                        {
                        float validSpace = pixel[(int)(x - sw)];
                        if (pixel[(int)x] - validSpace < dropHeightScreen && pixel[(int)(x + sw)] - pixel[(int)x] < dropHeightScreen && pixel[(int)x] != -1)
                        {
                            int iconX = (int)(bound.left + x);
                            int iconY = (int)(pixel[(int)x] + bound.top);
                            if (dropFar)
                            {
                                speed= speed - sprayHeight / 1920 * surfaceHeight ;
                            }
                            else
                            {
                                speed = -speed+sprayHeight / 1920 * surfaceHeight;
                            }
                            int[] pos=toWorldCoords(iconX, (int)(iconY + speed));
                            GLRainSpray spr = (GLRainSpray)pooledSprays.get(0);
                            resetSpray(spr, now, 0, leftSprayWidth, sprayHeight, dropHeightScreen,  new Vector3(pos[0], pos[1], 0.0f));
                            pendingSprays.add(spr);
                            pooledSprays.remove(0);
                        }
                        }
                    }

                    sw = middlrMarginX * 0.50f;
                    x = RandomUtils.nextFloat(sw, dropWidth - sw);
                    if (x + sw >= pixel.length)
                    {
                        continue;
                    }

                    // Choice of sideways type: a side is blocked when the profile value at x
                    // exceeds the value tempSpeed columns away by at least tempSpeed, and points
                    // beyond either end count as open. If both sides are blocked, this icon is
                    // skipped. If only the right is blocked, type 1 (negative x velocity) is used.
                    // If the right is open, type 2 is used when the left is blocked, otherwise a
                    // coin flip picks 2 or 1.
                    float tempSpeed = RandomUtils.nextFloat(middleheightSize, middleheightSize * 2.5f);
                    float layout = x + tempSpeed;
                    int type = 0;
                    if (!(layout >= pixel.length) && !(pixel[(int)x] - pixel[(int)layout] < tempSpeed))
                    {
                        layout = x - tempSpeed;
                        if (layout >= 0 && pixel[(int)x] - pixel[(int)layout] >= tempSpeed)
                        {
                            continue;
                        }
                        type = 1;
                    }
                    else
                    {

                        layout = x - tempSpeed;
                        if (layout >= 0 && pixel[(int)x] - pixel[(int)layout] >= tempSpeed || !RandomUtils.nextBoolean())
                        {
                            type = 2;
                        }
                        else
                        {
                            type = 1;
                        }
                    }
                    if ((int)(x - sw) > 0 && (int)x > 0 && (int)middlrMarginX / 2.0f > 0)
                    {
                        if (pixel[(int)x] - pixel[(int)(x - sw)] < tempSpeed && pixel[(int)(x + sw)] - pixel[(int)x] < tempSpeed && pixel[(int)x] != -1)
                        {
                            int iconX = (int)(bound.left + x);
                            int iconY = (int)(pixel[(int)x] + bound.top);
                            // For icons near the bottom, the vertical offset is the splash height
                            // instead of half the scaled sideways width.
                            if(dropFar)
                            {
                                sw = tempSpeed;
                            }
                            int[] coor_arrray=toWorldCoords(iconX, (int)(sw + iconY));
                            GLRainSpray spows = (GLRainSpray)pooledSprays.get(0);
                            resetSpray(spows, now, type, middlrMarginX, middleheightSize, tempSpeed, new Vector3(coor_arrray[0], coor_arrray[1], 0.0f));
                            pendingSprays.add(spows);
                            pooledSprays.remove(0);
                        }
                    }
                }
            }
        }
        /**
         * Ages bottom-edge splashes with the same 480 ms and 240 ms lifetimes as spawnSprays uses;
         * sprays of any other mode are neither updated nor recycled. While more than one idle
         * spray is left, it lays a row of upright splashes along the bottom edge and adds one
         * sideways splash.
         */
        private void updateSprays(long interval, long now)
        {
            for (int i = 0; i < activeSprays.size(); i++)
            {
                GLRainSpray spr = (GLRainSpray)activeSprays.get(i);
                if (spr.mode == 1 || spr.mode == 2)
                {
                    if (now - spr.time <= 480)
                    {
                        spr.update(now - spr.time, 480);
                    }
                    else
                    {
                        activeSprays.remove(i);
                        idleSprays.add(spr);
                        i--;
                    }
                }
                else if (spr.mode == 0)
                {
                    if (now - spr.time <= 240)
                    {
                        spr.update(now - spr.time, 240);
                    }
                    else
                    {
                        activeSprays.remove(i);
                        idleSprays.add(spr);
                        i--;
                    }
                }
            }

            if (idleSprays.size() > 1)
            {
                float leftSprayWidth = sprayTextures[0].width * surfaceWidth / 1080;
                float sprayWidth = sprayTextures[0].height * surfaceHeight / 1920;
                float middlrMarginX = sprayTextures[1].width * surfaceWidth / 1080;
                float middleheightSize = sprayTextures[1].height * surfaceHeight / 1920;
                // Each step advances x by between half a splash width and half of the remaining
                // width. The loop stops at the right edge or when one idle spray remains, and the
                // sideways splash below then takes that last spray.
                for (float x = 0; x + leftSprayWidth / 2 < surfaceWidth && idleSprays.size() > 1; )
                {
                    float sprayHeight = RandomUtils.nextFloat(sprayWidth, sprayWidth * 5);
                    x += RandomUtils.nextFloat(leftSprayWidth / 2,(surfaceWidth - leftSprayWidth / 2) / 2);
                    // The random splash height is subtracted from the surface height, so each
                    // upright splash sits a random distance from the bottom edge.
                    int[] coors=toWorldCoords((int)x, (int)(surfaceHeight - sprayHeight));
                    GLRainSpray spr = (GLRainSpray)idleSprays.get(0);
                    resetSpray(spr, now, 0, leftSprayWidth, sprayWidth, sprayHeight,  new Vector3(coors[0], coors[1], 0.0f));
                    activeSprays.add(spr);
                    idleSprays.remove(0);
                }

                // x is drawn at least two sideways widths from each edge; if x plus half a width
                // reaches the edge, no sideways splash is made this frame.
                float x = RandomUtils.nextFloat(2.0f * middlrMarginX, surfaceWidth - 2.0f * middlrMarginX);
                if (x + middlrMarginX / 2 >= surfaceWidth)
                {
                    return;
                }
                float sprayHeightSize = RandomUtils.nextFloat(middleheightSize, middleheightSize * 2);
                int type = RandomUtils.nextBoolean() ? 1 : 2;

                int[] coor_arrray=toWorldCoords((int)x, surfaceHeight);
                GLRainSpray s = (GLRainSpray)idleSprays.get(0);
                resetSpray(s, now, type, middlrMarginX, middleheightSize, sprayHeightSize,new Vector3(coor_arrray[0], coor_arrray[1], 0.0f));
                activeSprays.add(s);
                idleSprays.remove(0);
            }
        }

       
        /**
         * Used as the distance an icon raindrop has moved from its start point.
         */
        private float absDifference(float a,float b)
        {
            return Math.abs(b - a);
        }

        /**
         * Builds one icon raindrop at world (x, y) whose slide distance is distance, which
         * onDrawFrame passes as the margin pixel[3]. The initial y velocity is -0.001 to -0.002 of
         * the height, e.g. -1.92 to -3.84 on a 1920-high surface. topLeft stores the start point
         * that the slide and removal logic read, and the drop starts at scale 0 and half the base
         * size.
         */
        private GLIconRaindrop createIconRaindrop(int rectIndex, int width, int height, float x, float y, float distance)
        {
            GLIconRaindrop drop = new GLIconRaindrop();
            Vector3 vi = new Vector3();
            Vector3 loc = new Vector3();
           Vector3 rot = new Vector3();
            float startYPortrait = -0.001f * height;
            float endYPortrait = -0.002f * height;
            vi.x=0;
            vi.y=RandomUtils.nextFloat(startYPortrait, endYPortrait);
            vi.z=0;
            loc.x=x;
            loc.y=y ;
            loc.z=0;

            rot.x=0;
            rot.y=0;
            rot.z=0;

            drop.speed = distance;
            drop.setScale(0);
            drop.sizeScale = 1.0f;
            drop.setVelocity(vi);
            drop.setPosition(loc);
            drop.setBottomLeft(vi);
            drop.setRotation(rot);
            drop.setTopLeft(loc);
            drop.iconType = 0;
            drop.setAcceleration(gravity);
            drop.setWidth(dropWidth / 2);
            drop.setHeight(dropHeight / 2);
            drop.landed = false;

            // Slide length in frames is distance / sampleHeight / 2 · 60, e.g. 90 / 180 / 2 · 60 =
            // 15, and results under 10 are raised to 30. updateIconRaindrops marks the drop landed
            // when its frame counter reaches this value.
            drop.frameIndex =(int)(distance / sampleHeight / 2.0f * 60.0f);

            if (drop.frameIndex < 10)
                drop.frameIndex = 30;

            drop.fillBuffers();
            TextureInfo[] textures = iconRaindropTexture;
            drop.setTextureId(textures[0].textureId);
            drop.rectIndex = rectIndex;
            return drop;
        }

        /**
         * Alpha is 1 for the first half of the duration, falls linearly to 0 between 0.5 and 0.625
         * of it, and is 0 after that. For duration 10000, progress 5625 gives 1 - 625/1250 = 0.5,
         * and any progress of 6250 or more gives 0.
         */
        private float computeFadeAlpha(float progress, float duration)
        {
            float alpha = 1.0f;
            if (progress >= 0.5f * duration)
            {
                if (progress - duration > -0.375f * duration)
                {
                    alpha = 0;
                }
                else
                {
                    alpha = 1.0f - (progress - 0.5f * duration) / (0.125f * duration);
                }
            }
            return alpha;
        }
        /**
         * Each screen drop adds the elapsed ms to its limit and is re-seeded once that passes
         * 0.625 of its duration, e.g. 6 s for a 9.6 s duration. Until then it fades through
         * computeFadeAlpha and moves by sineOffset each frame. The x velocity is zeroed every
         * frame, so screen drops move only vertically.
         */
        private void updateScreenRaindrops(long elapsedMs)
        {
            for (int i = 0; i <MAX_POOL_SCREEN; i++)
            {
                GLScreenRaindrop drop = screenRaindrops[i];
                Vector3 loc = drop.getPosition();
                double fv = loc.y - drop.getHeight();

                if (fv > 0.5 * surfaceHeight && (iconCallBack == null || iconCallBack.isHidden()))
                {
                    resetScreenRaindrop(i, surfaceWidth, surfaceHeight);
                    continue;
                }
                float dur = drop.getSpeed();
                float progress = drop.getLimit() + elapsedMs;
                drop.setLimit(progress);
                drop.reset();
                if (progress > 0.625f * dur)
                {
                    resetScreenRaindrop(i, surfaceWidth, surfaceHeight);
                    continue;
                }

                float alpha = computeFadeAlpha(progress, dur);
                drop.setScale(alpha);
                Vector3 vi = drop.getVelocity();
                vi.x=0;
                vi.y=sineOffset(progress, dur);
                vi.z=0;
                loc.add(vi);
                vi.copyFrom(vi);
            }
        }

        /**
         * Drives the small drops that slide along icons; each drop is either held or released,
         * which is its flipped flag. While scrolling, every drop is hidden and released. Held
         * drops get no x motion, while released drops keep their release x velocity, gain -54 in y
         * velocity per frame and fade by 0.017 per frame.
         */
        private void updateIconSmallRaindrops(long elapsedMs,float shakeDelta)
        {
            if (isWeatherActive())
            {
                syncIconRaindropCount();
            }

           

            for (int i = 0; i < iconSmallRaindrops.size(); i++)
            {
                GLIconSmallRaindrop drop = (GLIconSmallRaindrop)iconSmallRaindrops.get(i);
                if (iconCallBack != null && iconCallBack.isScrolling())
                {
                    drop.setScale(0);
                    drop.setFlipped(true);
                    continue;
                }
                if (drop.isVisible()&&isWeatherActive())
                {
                    resetIconRaindrop(i, surfaceWidth, surfaceHeight);
                    continue;
                }
                Vector3 loc = drop.getPosition();
                Vector3 start = drop.getStartPoint();
                Vector3 dest = drop.getEndPoint();
                float alpha = drop.getScale();

                boolean relax = drop.isFlipped();
                Vector3 vi = drop.getVelocity();
                // a strong shake or inactive weather releases the drop
                if ((!relax && (shakeDelta > 2.1f || shakeDelta < -2.1f)) ||( !isWeatherActive() && !relax))
                {
                    relax = true;
                    drop.setFlipped(true);
                    drop.setScale(1);
                    // The release x velocity is ±13 for a shake beyond ±40 and 0.3 of the shake
                    // otherwise, e.g. 10 gives 3 and -50 gives -13.
                    float drop_speed=40.0f;
                    vi.x=  Math.abs(shakeDelta) > drop_speed ? shakeDelta / Math.abs(shakeDelta) * 13: shakeDelta * 0.3f;
                    vi.y=0;
                }
                
                if(!relax){
                	vi.x=0.0f;
                }
                
                if (!relax)
                {
                    // A drop moving down while above the middle point only gets a new scale, from
                    // its distance to the middle relative to the middle-to-start span, and does
                    // not move this frame.
                    if (vi.y < 0 && loc.y > dest.y)
                    {
                        drop.setScale(1.0f - (loc.y - dest.y) / (dest.y - start.y));
                        continue;
                    }
                    // Between the middle and start points the size factor runs from 0.8 at the
                    // middle to 1.0 at the start, and the downward velocity eases by 0.05 per
                    // frame until it reaches 0.
                    if (vi.y < 0 && loc.y < dest.y && loc.y > start.y)
                    {
                    	drop.setScale(1);
                        float s = 0.8f + 0.2f * ((dest.y - loc.y) / (dest.y - start.y));
                        drop.setFadeFactor(s);

                        drop.setWidth(dropWidth * drop.getFadeFactor());
                        drop.setHeight(dropHeight * drop.getFadeFactor());
                        drop.fillBuffers();
                        vi.y+=0.05f;
                        if (vi.y > 0)
                        {
                            vi.y=0.0f;
                        }
                    }
                    else if ((vi.y != 0.0f && loc.y >= start.y))
                    {
                        vi.y=(getFallSpeed());
                    }
                    else
                    {
                    	drop.setScale(alpha - 0.02f);
                        if (alpha < 0 && isWeatherActive())
                        {
                            resetIconRaindrop(i, surfaceWidth, surfaceHeight);
                            continue;
                        }
                        continue;
                    }
                    vi.z=(0);
                    loc.add(vi);
                    vi.copyFrom(vi);
                    drop.setVelocity(vi);
                    continue;
                }

                // A released drop's y velocity grows by -54 each frame, so its steps are -54,
                // -108, -162 and so on.
                vi.y+=(- 54);
                vi.z=(0);
                loc.add(vi);
                vi.copyFrom(vi);
                drop.setVelocity(vi);
                {
                	// Starting from scale 1, falling below -1 at 0.017 per frame takes about
                	// 2/0.017 ≈ 118 frames before the drop is re-rolled.
                	drop.setScale(alpha - 0.017f);
                    if (alpha < -1.0f && isWeatherActive())
                    {
                        resetIconRaindrop(i, surfaceWidth, surfaceHeight);
                        continue;
                    }
                }
            }
        }

        Vector3 tempBasePosition = new Vector3();
        /**
         * Moves each icon raindrop through three phases: a decelerating slide from its topLeft
         * start over speed pixels in frameIndex frames, a hold, and a fall under acceleration
         * scaled by n²/2 with optional wind. Drops leave the list when they pass below -h/2, or
         * when they reach scale 0 while the weather is inactive, which frees their x slot for new
         * drops. Any scroll clears the whole list at once.
         */
        private void updateIconRaindrops(long frameInterval, float shakeOffsetDifference)
        {
            for (int i = 0; i < iconRaindrops.size(); i++)
            {
                if (iconCallBack != null && iconCallBack.isScrolling())
                {
                    iconRaindrops.clear();
                    break;
                }
                // Once the weather is inactive every drop falls; wind is set only when the shake
                // passes 30 (as in GLThunderShowerRender.updateIconRaindrops).
                if (!isWeatherActive() && windSpeed == 0.0f)
                {
                    // windChanged is set even for a shake of 30 or less; windSpeed then stays 0,
                    // and this check runs again on later drops and frames until a shake above 30
                    // sets ±15.
                    windChanged = true;
                    if (Math.abs(shakeOffsetDifference) <= 30)
                    {
                        windSpeed = 0.0f;
                    }
                    else
                    {
                        windSpeed = shakeOffsetDifference / Math.abs(shakeOffsetDifference) * 15;
                    }
                }
                GLIconRaindrop iconRaindrop = (GLIconRaindrop)iconRaindrops.get(i);
                currentPosition = iconRaindrop.getPosition();
                tempPosition.copyFrom(iconRaindrop.getVelocity());
                tempBasePosition = iconRaindrop.getTopRight();

                float yOffset = absDifference(currentPosition.y,iconRaindrop.getTopLeft().y);

                // After the slide the drop holds at its current point while its opacity (scale)
                // and size (sizeScale) grow by 0.01 per frame. From size 1 that takes 100 frames to
                // reach 2; after that, or once wind is set, it falls.
                if (yOffset >= iconRaindrop.speed || iconRaindrop.landed)
                {
                    if (!(iconRaindrop.sizeScale >= 2.0) && !windChanged)
                    {
                        iconRaindrop.setTopRight(currentPosition);
                        iconRaindrop.scale += 0.01f;
                        iconRaindrop.sizeScale += 0.01f;
                        iconRaindrop.setWidth(dropWidth / 2 * iconRaindrop.sizeScale);
                        iconRaindrop.setHeight(dropHeight / 2 * iconRaindrop.sizeScale);
                        iconRaindrop.fillBuffers();
                        // The frame count (iconType) restarts at 0 so the fall begins from rest.
                        iconRaindrop.iconType = 0;
                    }
                    else
                    {
                        if (iconRaindrop.landed)
                        {
                            iconRaindrop.landed = false;
                        }
                        Vector3 firstFrameTranslation = iconRaindrop.getTopRight();
                        iconRaindrop.iconType++;

                        tempAcceleration.copyFrom(iconRaindrop.getAcceleration());

                        if (!windChanged)
                        {
                            tempPosition.set(0.0f, 0, 0);
                        }
                        else
                        {
                            // With wind, x keeps the previous frame's value before windSpeed is
                            // added, so wind moves the drop 15 px per frame; without wind, x
                            // returns to the hold point.
                            tempPosition.set(currentPosition.x - firstFrameTranslation.x, 0, 0);
                        }

                        tempAcceleration.scale(iconRaindrop.iconType* iconRaindrop.iconType / 2.0f);
                        tempPosition.add(tempAcceleration);
                        tempPosition.add(firstFrameTranslation);
                        currentPosition.copyFrom(tempPosition);

                        if (windChanged)
                        {
                            currentPosition.x += windSpeed;
                            // The tilt is atan of the wind step over the scaled acceleration times
                            // the frame count, so its magnitude shrinks as the fall speeds up.
                            iconRaindrop.getRotation().z = (float)Math.atan(windSpeed / (tempAcceleration.y * iconRaindrop.iconType));
                        }
                    }
                }
                else
                {
                    iconRaindrop.iconType++;
                    // Slide phase: t = temp·iconType (frames) with deceleration v²/(2·speed). The
                    // drop covers exactly the slide distance (speed) and stops when iconType
                    // reaches frameIndex. Example: v = -2, D = 100, N = 20 gives temp = 5; at
                    // frame 20, t = 100, offset = -2·100 + (4/200)·100²/2 = -100, speed -2 +
                    // 0.02·100 = 0.
                    float temp = 2 * iconRaindrop.speed / (-(iconRaindrop.getVelocity().y * iconRaindrop.frameIndex));
                    float val = temp * iconRaindrop.iconType;
                    tempPosition.scale(val);

                    tempAcceleration.set(0.0f, iconRaindrop.getVelocity().y * iconRaindrop.getVelocity().y / (iconRaindrop.speed * 2), 0.0f);

                    tempAcceleration.scale(iconRaindrop.iconType * temp * iconRaindrop.iconType * temp / 2);
                    tempPosition.add(tempAcceleration);
                    tempPosition.add(iconRaindrop.getTopLeft());
                    currentPosition.copyFrom(tempPosition);

                    if (iconRaindrop.iconType == iconRaindrop.frameIndex)
                    {
                        iconRaindrop.landed = true;
                    }
                }

                // Removal frees the drop's entry in occupiedXByColumn, matched on the integer x of
                // its start point, which is the same int that onDrawFrame stored.
                if (currentPosition.y < -surfaceHeight / 2 || (!isWeatherActive() && iconRaindrop.scale == 0))
                {
                	iconRaindrops.remove(i);
                	ArrayList processedX = (ArrayList)occupiedXByColumn.get(iconRaindrop.rectIndex);
                    if (processedX != null)
                    {
                        for (int j = 0; j < processedX.size(); j++)
                        {
                            if (((Integer)processedX.get(j)).equals((int)iconRaindrop.getTopLeft().x))
                            {
                                processedX.remove(j);
                                break;
                            }
                        }
                    }
                    i--;
                }
            }

            // Once every icon raindrop is gone after a wind phase, the occupied slots and the wind
            // state are cleared, so onDrawFrame can spawn drops again.
            if (iconRaindrops.size() == 0)
            {
                if (!windChanged)
                {
                    return;
                }
                occupiedXByColumn.clear();
                windChanged = false;
                windSpeed = 0.0f;
            }
        }

        /**
         * Weather counts as active only with a callback whose icon drops are enabled and which is
         * neither hidden nor busy.
         */
        private boolean isWeatherActive()
        {
            if(iconCallBack==null)
                return false;
            return iconCallBack.isIconDropEnabled() && !iconCallBack.isHidden() && !iconCallBack.isBusy();
        }

        /**
         * Draws first and updates after. Each frame clears to transparent, takes one shake decay,
         * draws the placed small icon drops, the in-view small and screen drops and both spray
         * lists, may spawn one icon raindrop, draws all icon raindrops and then advances every
         * group. The shake decays a second time at the end, so with no new scrolling the offset
         * falls by 0.81 per frame: 10 gives shakeDelta 9 and leaves 8.1.
         */
        @Override
        public void onDrawFrame(GL10 gl)
        {
        	super.onDrawFrame(gl);
            long startMs = SystemClock.uptimeMillis();
            gl.glClearColor(0, 0, 0, 0);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            float shakeDelta = decayShake();
            //****draw opaque
            int i = 0;
            for (i = 0; i < iconSmallRaindrops.size(); i++)
            {
                if (!((GLIconSmallRaindrop)iconSmallRaindrops.get(i)).isVisible())
                    ((GLIconSmallRaindrop)iconSmallRaindrops.get(i)).draw(gl,frameAlpha);
            }

            for (i = 0; i < MAX_POOL_ICON_SMALL; i++)
            {
                // Small drops get the current shake through setDensity before drawing; isInView
                // receives half the surface size.
                if (isInView(smallRaindrops[i], surfaceWidth / 2.0f, surfaceHeight / 2.0f))
                {
                    smallRaindrops[i].setDensity(shakeDelta);
                    smallRaindrops[i].draw(gl,frameAlpha);
                }
            }
            for (i = 0; i < MAX_POOL_SCREEN; i++)
            {
                if (isInView(screenRaindrops[i], surfaceWidth / 2.0f, surfaceHeight / 2.0f))
                {
                    screenRaindrops[i].draw(gl,frameAlpha);
                }
            }
            for (i = 0; i < pendingSprays.size(); i++)
            {
                ((GLRainSpray)pendingSprays.get(i)).draw(gl,frameAlpha);
            }
            for (i = 0; i < activeSprays.size(); i++)
            {
                ((GLRainSpray)activeSprays.get(i)).draw(gl,frameAlpha);
            }
            //draw icon droplets
            ArrayList boundsList = null;
            
            // Counted before spawning and incremented on a spawn, so a new drop is drawn in the
            // same frame.
            int iconRainDrops = iconRaindrops.size();                               
            
            if (iconCallBack != null)
            {
                boundsList = iconCallBack.getIconRects();
                if (boundsList != null)
                {
                    int len = boundsList.size();
                    // Spawning needs fewer than 8 live drops, at least one icon rect, active
                    // weather and no wind phase. The point is random inside a random icon rect,
                    // and that rect's height becomes sampleHeight.
                    if (iconRainDrops < MAX_POOL_ICON_RAINDROP && len != 0 && isWeatherActive() && !windChanged)
                    {
                        int rand = RandomUtils.nextInt(0, len);
                        Rect bound = (Rect) boundsList.get(rand);
                          int rand_x = RandomUtils.nextInt(bound.left, bound.right);
                           int rand_y = RandomUtils.nextInt(bound.top, bound.bottom);
                           int[] real_location=toWorldCoords(rand_x,rand_y); 
                           sampleHeight = bound.bottom - bound.top;
                        int[] pixel=iconCallBack.getIconMargins(rand_x,rand_y); 

                        // The random bound shrinks as the icon count grows: 3000/(len·45),
                        // truncated, plus 1 gives 4 for 20 icons and 1 for 67 or more, so the test
                        // passes more often with more icons.
                        if (pixel != null &&  RandomUtils.nextInt(0, (int)(3000.0f / (len * 45)) + 1) < 1)
                        {
                            ArrayList processedX = (ArrayList) occupiedXByColumn.get(rand);
                            // Margins 0 and 2 must each be at least half the base width, and
                            // margins 1 and 3 at least half the base height, before the spot is
                            // used.
                            boolean hasEnoughSpaceLeft = !(pixel[0] < dropWidth / 2) && !(pixel[1] < dropHeight / 2);
                            boolean hasEnoughSpaceRight = !(pixel[2] < dropWidth / 2) && !(pixel[3] < dropHeight / 2);
                            boolean space_enough = hasEnoughSpaceLeft && hasEnoughSpaceRight;
                           
                            if (processedX != null && space_enough)
                            {
                                for (int k = 0; k < processedX.size(); k++)
                                {
                                    // Rejects the spot when its world x lies within one dropWidth
                                    // of any live drop on the same icon.
                                    if (real_location[0] > ((Integer)processedX.get(k)).intValue() - dropWidth && real_location[0] < ((Integer)processedX.get(k)).intValue() + dropWidth)
                                    {
                                        space_enough = false;
                                        break;
                                    }
                                }
                            }
                            if (space_enough)
                            {
                                GLIconRaindrop rd = createIconRaindrop(rand, surfaceWidth, surfaceHeight, real_location[0], real_location[1], pixel[3]);
                                iconRaindrops.add(rd);

                                if (processedX == null)
                                {
                                    processedX = new ArrayList();
                                    processedX.add(real_location[0]);
                                     occupiedXByColumn.put(rand,processedX);

                                }
                                else
                                    processedX.add(real_location[0]);
                                iconRainDrops++;
                            }
                        }
                    }
                }
            }
            for (i = 0; i < iconRainDrops; i++)
                ((GLIconRaindrop)iconRaindrops.get(i)).draw(gl,frameAlpha);
            
            //****
            long interval = frameDelta(45);

            updateIconSmallRaindrops(interval, shakeDelta);
            updateScreenRaindrops(interval);
            updateIconRaindrops(interval, shakeDelta);
            
            if (startMs - lastSprayTime > 1400)
            {
                // The third parameter of both calls receives the uptime timestamp startMs, and
                // spray startTime is compared with it; the second receives the elapsed interval.
                spawnSprays(boundsList, interval, startMs);
                updateSprays(interval, startMs);
            }
           lastShakeOffset = decayShake();
            int elaspsed = (int)(SystemClock.uptimeMillis() - startMs);
            // Frames target 45 ms: a frame that took 12 ms schedules the next one in 33 ms, and
            // slower frames pass 0.
            int diff = Math.max(0,(int) (45 - elaspsed));
            scheduleNextFrame( diff);
        }

        /**
         * The icon drop count is synced on every call. Drops are re-seeded only when the size
         * differs from the stored one, and the stored size is updated afterwards, so
         * resetIconRaindrop and resizeRaindrops get the new size through their parameters.
         */
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
          syncIconRaindropCount();
          if (surfaceWidth != width || surfaceHeight != height)
          {
           if (isWeatherActive()&&!iconCallBack.isScrolling())
           {
            for (int i = 0; i < iconSmallRaindrops.size(); i++)
            {
             resetIconRaindrop(i, width, height);
            }
           }
           resizeRaindrops(width, height);
          }

          surfaceWidth = width;
          surfaceHeight = height;
         gl.glViewport(0, 0, width, height);
         gl.glMatrixMode(GL10.GL_PROJECTION);
         gl.glLoadIdentity();

         // 45° vertical field of view at the surface's aspect ratio, with the near plane at 1 and
         // the far plane at 5000.
         GLU.gluPerspective(gl, 45.0f, (float)width * 1.0f / height, 1.0f, 5000.0f);
         gl.glMatrixMode(GL10.GL_MODELVIEW);     
         gl.glLoadIdentity();
         // View transformation matrix based on the camera location
         {
          // The eye distance height·1.207107 equals height/(2·tan 22.5°), so the plane z = 0 spans
          // exactly height world units vertically. That gives one unit per pixel with the origin
          // at the centre, matching the centred coordinates the reset methods use.
          GLU.gluLookAt(gl, 0, 0,  height*1.207107f, 0, 0, 0, 0, 1, 0);
         }
        }

        /**
         * GL_MODULATE multiplies texels by the current colour. The base icon raindrop size scales
         * with display density: density 3 gives 40×56 px and density 2 about 26.7×37.3.
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
         gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
         gl.glEnable(GL10.GL_TEXTURE_2D);                             // Enable Texture Mapping
         gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
         gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
         loadTextures(gl);
         dropWidth = context.getResources().getDisplayMetrics().density / 3.0f * 40;
         dropHeight = context.getResources().getDisplayMetrics().density / 3.0f * 56;
        }

        /**
         * Called twice per frame from onDrawFrame. Each call with a magnitude of at least 1
         * shrinks scrollOffset by 10% and returns the new value, e.g. 1.05 returns 0.945 and the
         * next call returns 0.
         */
        public float decayShake()
        {
            synchronized(scrollLock)
            {
                // Magnitudes under 1 are set to 0 so the decay ends instead of shrinking forever;
                // scrollConsumed is set in both cases. The read and the write both happen under
                // scrollLock.
                if (scrollOffset >= 1 || scrollOffset <= -1)
                {
                    scrollConsumed = true;
                    return scrollOffset *= 0.9f;
                }
                {
                    scrollOffset = 0;
                    scrollConsumed = true;
                    return 0;
                }
            }
        }

}
