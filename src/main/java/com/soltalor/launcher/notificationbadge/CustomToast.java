package com.soltalor.launcher.notificationbadge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.soltalor.launcher.R;
import com.material.widget.Switch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Shows the badge guide as a toast window by calling the toast's internal TN show() and hide()
 * through reflection. The window therefore stays up until hide() runs, not for a fixed toast
 * length.
 */
public class CustomToast {
    private Toast toast;
    private Object tn; // TN
    private Method showMethod; // TN.show()
    private Method hideMethod; // TN.hide()
    private WindowManager.LayoutParams params;// TN.mParams
    private WindowManager windowManager;
    private boolean showing = false;
    private static CustomToast toastCompat;
    public static int animationDuration = 800;
    public static int displayDuration = 1000;
    public static int maxCount = 3;
    private int duration;
    private int count = 0;
    private ImageView iconImage;
    private ImageView badgeImage;
    private View toastView;
    private Context context;
    private Switch switchView;
    private AnimatorSet animatorSet;
    /**
     * Bound to the looper of the thread that builds the instance, so getInstance must first be
     * called on a looper thread. Every runnable below runs on that looper.
     */
    private Handler handler = new Handler();
    private boolean hideScheduled = false;

    private Runnable startAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending copy of itself, so a loop and a touch cannot start the set
            // twice. hideScheduled becomes true only here, so scheduleHide() does nothing until a
            // first run has begun.
            handler.removeCallbacks(startAnimationRunnable);
            animatorSet.start();
            hideScheduled = true;
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private Runnable scheduleHideRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleHide();
        }
    };

    private CustomToast(Context context){
        this.context = context;
        if(toast == null){
            toast = new Toast(this.context);
        }
        initView();
        initAnimator();
    }

    /**
     * The first caller's context is kept; later arguments are ignored.
     */
    public static CustomToast getInstance(Context context){
        if(toastCompat == null){
            toastCompat = new CustomToast(context);
        }
        return toastCompat;
    }

    private void initAnimator(){
        animatorSet = new AnimatorSet();
        final Resources resources = context.getResources();
        ObjectAnimator badgeAnimatorX = ObjectAnimator.ofFloat(this.iconImage, View.TRANSLATION_X,
                resources.getDimensionPixelOffset(R.dimen.Q));
        ObjectAnimator badgeAnimatorY = ObjectAnimator.ofFloat(this.iconImage, View.TRANSLATION_Y,
                -resources.getDimensionPixelOffset(R.dimen.Q));

        // X moves by +offset and Y by -offset, so the icon slides up and right by the same
        // distance. A 12 px dimension ends at (12, -12).
        animatorSet.playTogether(badgeAnimatorX, badgeAnimatorY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The badge takes the icon's final height and replaces it, so it appears where the
                // icon stopped.
                CustomToast.this.badgeImage.setVisibility(View.VISIBLE);
                CustomToast.this.badgeImage.setTranslationY(-resources.getDimensionPixelOffset(R.dimen.Q));
                CustomToast.this.iconImage.setVisibility(View.GONE);
                switchView.setChecked(true);
                // Repeat the animation until it has run more than maxCount times
                if(count <= maxCount){
                    handler.postDelayed(startAnimationRunnable, displayDuration);
                }else{
                    handler.post(scheduleHideRunnable);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // count rises at each start and drives the loop check in onAnimationEnd. Both
                // images return to their origin so every loop replays from the same state.
                count++;
                toastView.setVisibility(View.VISIBLE);
                switchView.setChecked(false);
                badgeImage.setVisibility(View.GONE);
                iconImage.setVisibility(View.VISIBLE);
                iconImage.setTranslationY(0);
                iconImage.setTranslationX(0);
                badgeImage.setTranslationX(0);
                badgeImage.setTranslationY(0);
            }
        });
        animatorSet.setDuration(animationDuration);
    }
    private void initWindowParams() {
        try {
            Field tnField = toast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            tn = tnField.get(toast); // 获取mTN字段 TN
            showMethod = tn.getClass().getMethod("show");
            hideMethod = tn.getClass().getMethod("hide");
            Field paramsField = tn.getClass().getDeclaredField("mParams");
            paramsField.setAccessible(true);
            params = (WindowManager.LayoutParams) paramsField.get(tn); // 获取mTN.mParams字段
            // Assigning replaces every flag the toast had set. The window takes touches, which the
            // listener in initView needs, but never takes focus.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.gravity = Gravity.TOP;
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // A 1920 px tall display gives a 1870 px window.
            params.height = metrics.heightPixels - 50;
            // TN displays mNextView, so this must run after show() has called
            // toast.setView(toastView).
            Field viewField = tn.getClass().getDeclaredField("mNextView");
            viewField.setAccessible(true);
            viewField.set(tn, toast.getView());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(){
        toastView = LayoutInflater.from(context).inflate(R.layout.N0, null);
        toastView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // cancel() triggers onAnimationEnd, which posts another start, so the callbacks
                // are removed after cancelling, not before.
                if (animatorSet.isRunning()) {
                    animatorSet.cancel();
                }
                handler.removeCallbacks(scheduleHideRunnable);
                handler.removeCallbacks(hideRunnable);
                handler.removeCallbacks(startAnimationRunnable);
                count = 0;
                scheduleHide();
                return true;
            }
        });
        iconImage = toastView.findViewById(R.id.h2);
        badgeImage = toastView.findViewById(R.id.i2);
        switchView = toastView.findViewById(R.id.I1);
    }
    public void hide() {
        // showing is cleared even when the invoke throws.
        if (!showing) return;
        if (hideMethod == null) {
            return;
        }
        try {
            hideMethod.invoke(tn);
        } catch (InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        showing = false;
    }

    public void scheduleHide(){
        // Does nothing until an animation run has started. Clearing duration stops a later plain
        // show() from auto-hiding.
        if(!hideScheduled)return;
        count = 0;
        duration = 0;
        handler.removeCallbacks(scheduleHideRunnable);
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(startAnimationRunnable);
        hideScheduled = false;
        // Posted rather than called, so hide runs on the handler's next turn.
        handler.post(hideRunnable);
    }
    public void show() {
        if (showing) return;
        toast.setView(toastView);
        initWindowParams();
        if (showMethod == null) {
            return;
        }
        try {
            showMethod.invoke(tn);
        } catch (InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        showing = true;
        // duration is non-zero only between showWithAnimation and the next scheduleHide.
        if (duration > 0) {
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, duration);
        }
    }

    public void showWithAnimation(){
        count = 0;
        // Stays invisible until the first animation start, 600 ms later, makes it visible.
        toastView.setVisibility(View.INVISIBLE);
        // With the defaults, (800 + 1000) * 3 + 600 = 6000 ms before the auto-hide.
        duration = (animationDuration + displayDuration) * maxCount + 600;
        show();
        handler.postDelayed(startAnimationRunnable, 600);
    }
}
