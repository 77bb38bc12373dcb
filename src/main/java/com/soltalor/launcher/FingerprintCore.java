/*
 * Runs fingerprint authentication through the platform FingerprintManager and forwards its
 * outcomes to one weakly held listener. The constructor looks up the manager, checks for hardware
 * and builds a CryptoObjectCreator whose callback starts authenticate with the new crypto object.
 * One shared AuthenticationCallback turns platform events into listener calls; a failed match
 * cancels the running request and, through the main-thread handler, schedules a fresh attempt 300
 * ms later, up to five times until a success resets the count. release cancels and then drops
 * every reference.
 */
package com.soltalor.launcher;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintCore {

	/**
	 * onResult reports whether the authenticate call was accepted, while onSucceeded, onError and
	 * onHelp follow the later scan events.
	 */
	public interface IFingerprintResultListener {
		public void onError(int errMsgId, CharSequence errString);
		public void onSucceeded();
		public void onResult(boolean result);
		public void onHelp(int helpMsgId);
	}

	private FingerprintManager fingerprintManager;
	private CancellationSignal cancellationSignal;
	private FingerprintManager.AuthenticationCallback authCallback;
	private static final int IDLE = 0;
	private static final int CANCELLING = 1;
	private static final int AUTHENTICATING = 2;
	/**
	 * Only read by cancelAuthentication, to skip a second cancel; each callback event sets it back
	 * to IDLE.
	 */
	private int state = IDLE;
	private boolean available = false;
	/**
	 * Failed matches since the last success; scheduleRetry stops retrying once this passes 5.
	 */
	private int failedAttempts;
	/**
	 * Held weakly, so the caller must keep its own strong reference or every event is dropped
	 * silently.
	 */
	private WeakReference<IFingerprintResultListener>listenerRef;
	private Handler handler;
	private CryptoObjectCreator cryptoObjectCreator;
	/**
	 * Retries with a new crypto object from the creator; does nothing if the creator could not be
	 * built.
	 */
	private final Runnable cryptoRetryRunnable =  new Runnable() {
		@Override
		public void run() {
			if (cryptoObjectCreator != null) {
				authenticateWith(FingerprintCore.this, cryptoObjectCreator.getCryptoObject());
			}
		}
	};

	public FingerprintCore(Context context) {
		handler = new Handler(Looper.getMainLooper());
		this.fingerprintManager = getFingerprintManager(context);
		this.available = fingerprintManager != null && checkHardware();
		createCryptoObjectCreator();
	}

	/**
	 * Any failure while building the creator is swallowed and leaves it null, which disables both
	 * the initial start and the retries.
	 */
	private void createCryptoObjectCreator() {
		try {
			cryptoObjectCreator = new CryptoObjectCreator( new CryptoObjectCreator.ICryptoObjectCreateListener() {
				@Override
				public void onCryptoObjectCreated(FingerprintManager.CryptoObject cryptoObject) {
					authenticateWith(FingerprintCore.this, cryptoObject);
				}
			});
		} catch (Throwable ignored){}
	}

	private void dispatchError(int errMsgId, CharSequence errString) {
		if (listenerRef != null && listenerRef.get() != null) {
			listenerRef.get().onError(errMsgId, errString);
		}
	}

	/**
	 * Only the id reaches the listener; the help text is dropped.
	 */
	private void dispatchHelp(int helpMsgId, String helpString) {
		if (listenerRef != null && listenerRef.get() != null) {
			listenerRef.get().onHelp(helpMsgId);
		}
	}

	private void dispatchSucceeded() {
		failedAttempts = 0;
		if (listenerRef != null && listenerRef.get() != null) {
			listenerRef.get().onSucceeded();
		}
	}

	private void dispatchResult(boolean noException, String exception) {
		if (noException) {
			if (listenerRef != null && listenerRef.get() != null) {
				listenerRef.get().onResult(true);
			}
		} else {
			if (listenerRef != null && listenerRef.get() != null) {
				listenerRef.get().onResult(false);
			}
		}
	}

	/**
	 * Example: the sixth consecutive failure raises the count to 6 and returns, so at most five
	 * retries run, and only a success resets the count. Removing before posting keeps at most one
	 * retry pending.
	 */
	private void scheduleRetry(int errMsgId, String errString) {
		if (++failedAttempts > 5) {
			return;
		}
		cancelAuthentication();
		handler.removeCallbacks(cryptoRetryRunnable);
		handler.postDelayed(cryptoRetryRunnable, 300);
	}

	/**
	 * Returns null when the lookup throws anything, errors included.
	 */
	public static FingerprintManager getFingerprintManager(Context context) {
		FingerprintManager fingerprintManager = null;
		try {
			fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
		} catch (Throwable ignored){}
		return fingerprintManager;
	}

	/**
	 * A fresh signal is needed after each cancel because cancelAuthentication discards the
	 * cancelled one; the callback is built once and reused.
	 */
	private void initCallbacks() {
		if (cancellationSignal == null){
			cancellationSignal = new CancellationSignal();
		}
		if (authCallback == null){
			authCallback = new FingerprintManager.AuthenticationCallback() {
				@Override
				public void onAuthenticationError(int errMsgId, CharSequence errString) {
					state = IDLE;
					notifyError(FingerprintCore.this,errMsgId,errString);
				}

				@Override
				public void onAuthenticationFailed() {
					state = IDLE;
					// A failed match first reports help id 0 and then schedules the
					// cancel-and-retry.
					notifyHelp(FingerprintCore.this,0,"onAuthenticationFailed");
					notifyFailure(FingerprintCore.this,-1,"onAuthenticationFailed");
				}

				@Override
				public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
					state = IDLE;
					notifyHelp(FingerprintCore.this,helpMsgId,helpString.toString());
				}

				@Override
				public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
					state = IDLE;
					notifySucceeded(FingerprintCore.this);
				}
			};
		}
	}
	/**
	 * On SecurityException the call is repeated without a crypto object. Any other Throwable
	 * reports a failed result to the listener and returns state to IDLE.
	 */
	private void authenticate(FingerprintManager.CryptoObject cryptoObject) {
		FingerprintManager.CryptoObject crypto = cryptoObject;
		initCallbacks();
		state = AUTHENTICATING;
		SecurityException failure;
		// A null manager, as after release, throws here and ends in the Throwable branch with a
		// false result.
		try {
			try {
				fingerprintManager.authenticate(crypto, cancellationSignal, 0, authCallback, null);
				dispatchResult(true, "");
				return;
			} catch (SecurityException e) {
				// retry without a crypto object
				try {
					fingerprintManager.authenticate(null, cancellationSignal, 0, authCallback, null);
					dispatchResult(true, "");
					return;
				} catch (SecurityException ex) {
					failure = ex;
				}
			}
		} catch (Throwable ex) {
			state = IDLE;
			dispatchResult(false, Log.getStackTraceString(ex));
			return;
		}
		dispatchResult(false, Log.getStackTraceString(failure));
	}

	private static void notifyError(FingerprintCore fingerprintCore,int errMsgId, CharSequence errString) {
		fingerprintCore.dispatchError(errMsgId, errString);
	}

	private static void notifyHelp(FingerprintCore fingerprintCore,int helpMsgId, String helpString) {
		fingerprintCore.dispatchHelp(helpMsgId, helpString);
	}

	private static void notifySucceeded(FingerprintCore fingerprintCore) {
		fingerprintCore.dispatchSucceeded();
	}

    private static void notifyFailure(FingerprintCore fingerprintCore, int errMsgId, String errString) {
		fingerprintCore.scheduleRetry(errMsgId, errString);
    }

	private  static void authenticateWith(FingerprintCore fingerprintCore,FingerprintManager.CryptoObject cryptoObject) {
        fingerprintCore.authenticate(cryptoObject);
    }

	/**
	 * Does nothing without a live signal or while already cancelling; the signal is dropped so the
	 * next authenticate creates a new one.
	 */
	public void cancelAuthentication() {
		if (cancellationSignal != null) {
			if (state != CANCELLING) {
				state = CANCELLING;
				cancellationSignal.cancel();
				cancellationSignal= null;
			}
		}
	}

	/**
	 * Any throwable, including one from a null manager, counts as no hardware.
	 */
	public boolean checkHardware() {
		boolean detected;
		try {
			detected = fingerprintManager.isHardwareDetected();
		} catch (Throwable e) {
			detected = false;
		}
		return detected;
	}

	public void release() {
		// Must run before the signal is cleared below, since cancelAuthentication does nothing
		// without a signal.
		cancelAuthentication();
		this.handler = null;
		this.authCallback = null;
		this.listenerRef = null;
		this.cancellationSignal = null;
		this.fingerprintManager = null;
		if (this.cryptoObjectCreator != null) {
			this.cryptoObjectCreator.release();
			this.cryptoObjectCreator = null;
		}
	}

	public void setResultListener(IFingerprintResultListener listener) {
		this.listenerRef = new WeakReference<>(listener);
	}
}
