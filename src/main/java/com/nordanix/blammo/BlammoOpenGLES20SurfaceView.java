/*
 * Hosts the game's OpenGL ES 2.0 surface. The constructor gathers the app name, version, device id
 * and storage folders and passes them to a new BlammoRenderer, which it installs as the renderer.
 * Key events go first to PlayHavenGlu and otherwise to the renderer. Pause and resume are
 * forwarded to the renderer and end or start a Flurry session. onTouchEvent turns motion events
 * into entries of the renderer's pendingTouchEvents array and marks releases as taps, non-taps or
 * double taps by timing and distance.
 */
package com.nordanix.blammo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.nordanix.blammo.BlammoRenderer.BlammoTouchEventType;
import com.nordanix.plugins.aads.playhaven.PlayHavenGlu;
import com.nordanix.plugins.aads.tapjoy.TapjoyGlu;
import com.nordanix.plugins.ajavatools.AJTUtil;
import com.nordanix.plugins.astats.FlurryGlu;

class BlammoOpenGLES20SurfaceView extends GLSurfaceView {
    /**
     * Static, so each new surface replaces the context of any earlier one.
     */
    public static Context mContext;
    private static String curKey = null;
    
    /**
     * Set from TapjoyGlu.getUserID() in the constructor and passed to the renderer.
     */
    public static String mDeviceId;
    /**
     * Session key used by onResume unless Blammo.m_marketType is above -1.
     */
    private static final String FLURRY_STAGE_KEY = "YOUR_FLURRY_API_KEY";

    public String mDataDir;          // internal files folder
    public String mCacheDir;         // internal cache folder
    public String mExternalCacheDir; // external cache folder
    public String mExternalFilesDir; // external files folder
    
    public InputMethodManager mInputMethodMgr;

    private BlammoRenderer mBlammoRenderer;

    public String mAppName;
    public String mAppVersion;

    /**
     * Down time of the gesture recorded at the last secondary-pointer release. It starts at 0 and
     * is read only for double-tap detection.
     */
    private long lastDownTime;
    /**
     * Whether that last secondary-pointer release counted as a tap; false until one occurs.
     */
    private boolean wasTap;
    /**
     * A release at most 300 ms after the gesture's first down can count as a tap.
     */
    private static final int kMaxMsForTouch       = 300;  // ms
    /**
     * A secondary release counts as a second tap when its gesture began less than 250 ms after the
     * previously recorded one.
     */
    private static final int kMaxMsForDoubleTouch = 250;  // ms

    public BlammoOpenGLES20SurfaceView(Context context, int smallIcon) {
        super(context);

        Log.i("Blammo", "In blammoOpenGl surface view now");
        setFocusableInTouchMode(true);

        mContext = context;
        setEGLContextClientVersion(2);
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            mAppName = pm.getApplicationLabel(ai).toString();
            mAppVersion = pi.versionName;
            // The package lookups and folder setup share one try block. An exception leaves any
            // field not yet assigned null, and those nulls are passed to the renderer.
            context.getFilesDir().mkdirs();
            context.getCacheDir().mkdirs();
            mDataDir = context.getFilesDir().getAbsolutePath();
            mCacheDir = context.getCacheDir().getAbsolutePath();
            // Without external storage, the external cache and files paths fall back to the
            // internal cache and files folders.
            if (context.getExternalCacheDir() != null) {
                context.getExternalCacheDir().mkdirs();
                context.getExternalFilesDir(null).mkdirs();
                mExternalCacheDir = context.getExternalCacheDir().getAbsolutePath();
                // The external files path is Blammo's save folder, not the getExternalFilesDir
                // folder created above.
                mExternalFilesDir = Blammo.BLPK_SAVE_FOLDER;
            } else {
                mExternalCacheDir = mCacheDir;
                mExternalFilesDir = mDataDir;
            }
        } catch (Exception e  ) { }
        
        mDeviceId = TapjoyGlu.getUserID();

        mInputMethodMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // Every folder and identity value gathered above is passed here once.
        mBlammoRenderer = new BlammoRenderer(context, this, mAppName, mAppVersion, mDeviceId, mDataDir, mCacheDir, mExternalCacheDir, mExternalFilesDir, smallIcon);

        // check GL errors and log GL calls
        setDebugFlags(3);
        setRenderer(mBlammoRenderer);

        lastDownTime = 0;
        FlurryGlu.LogEvent("EVENT_NATIVE_START");
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // PlayHaven gets the key first; if it consumes the key, the renderer never sees it.
        if(PlayHavenGlu.onKeyDown(Blammo.instance, keyCode, event))
        {
            return true;
        }
        
        Log.d("KEYBOARD", "keyDown from blammo");
		return mBlammoRenderer.onKeyDown(keyCode, event);
	}
	
    @Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    	Log.d("KEYBOARD", "onKeyPreIme from blammo");
    	// Pre-IME keys go straight to the renderer, with no PlayHaven check.
    	return mBlammoRenderer.onKeyPreIme(keyCode, event);
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // Key releases that PlayHaven does not consume go to the default view handling, not to the
	    // renderer.
	    if(PlayHavenGlu.onKeyUp(Blammo.instance, keyCode, event))
        {
	        return true;
        }
		return super.onKeyUp(keyCode, event);	
	}

	@Override
    public void onPause() {
        // The renderer is paused and the Flurry session ended before the surface itself pauses.
        mBlammoRenderer.onPause();
        FlurryGlu.EndSession();
        super.onPause();
    }

    @Override
    public void onResume() {
        // continuous rendering
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        mBlammoRenderer.onResume();
        // Makes the hardware volume keys adjust the music stream for this activity.
        Blammo.instance.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        curKey = FLURRY_STAGE_KEY;
        
        // A market type of 0 or more switches to the live key from the FLURRY_LIVE_KEY property,
        // so -1 keeps the stage key and 0 uses the live one.
        if (Blammo.m_marketType > -1) {
            curKey = AJTUtil.GetProperty("FLURRY_LIVE_KEY");
        }
        
        FlurryGlu.StartSession(curKey);
        super.onResume();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are dropped with false when there is no renderer or its queue already holds
        // kMaxPendingTouchEvents entries, which keeps the slot index below in range.
        if (mBlammoRenderer == null) {
            Log.i("ONTOUCH", "renderer is null");
            return false;
        }

        if (mBlammoRenderer.numPendingTouchEvents >= BlammoRenderer.kMaxPendingTouchEvents) {
            return false;
        }

        try {
            float eventX = event.getX();
            float eventY = event.getY();
            long now = System.currentTimeMillis();
            int pointerIndex = event.getActionIndex();
            int numPointers = event.getPointerCount();

            float XDiff;
            float YDiff;
            // getAction keeps the pointer index bits, so this switch matches only the primary
            // down, move, up and cancel actions. Secondary pointer actions fall through to the
            // masked switch below.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: 
                eventX = event.getX(pointerIndex);
                eventY = event.getY(pointerIndex);
                // Each handled action fills the next free slot and then increments
                // numPendingTouchEvents. A down records one point with its pointer id.
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].type      = BlammoTouchEventType.kBlammoTouchEvent_Down;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].index     = pointerIndex;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].numPoints = 1;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].tapCount  = 0;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x         = new float[1];
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x[0]      = eventX;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y         = new float[1];
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y[0]      = eventY;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id        = new int[1];
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id[0]     = event.getPointerId(pointerIndex);
                mBlammoRenderer.numPendingTouchEvents++;
        
                // The first finger's down position is kept for the drag test when it is released.
                mBlammoRenderer.initialX = eventX;
                mBlammoRenderer.initialY = eventY;

                return true;
                
            case MotionEvent.ACTION_MOVE:
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].type      = BlammoTouchEventType.kBlammoTouchEvent_Move;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].index     = pointerIndex;
                // A move records every pointer. For example, two fingers give x, y and id arrays
                // of length 2, with index i holding pointer i.
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].numPoints = numPointers;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].tapCount  = 0;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x         = new float[numPointers];
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y         = new float[numPointers];
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id        = new int[numPointers];
                for (int i = 0; i < numPointers; i++) {
                    mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x[i]  = event.getX(i);
                    mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y[i]  = event.getY(i);
                    mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id[i] = event.getPointerId(i);
                }
                mBlammoRenderer.numPendingTouchEvents++;
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: 

                // eventX and eventY are still getX() and getY(), the position at pointer index 0.
                XDiff = mBlammoRenderer.initialX - eventX;
                YDiff = mBlammoRenderer.initialY - eventY;
                // Dragged means moved more than 15 pixels on either axis. For example, down at
                // (100,100) and up at (110,120) gives YDiff -20, so it is a drag and tapCount is
                // 0.
                boolean dragged = ((YDiff < 0 ? -YDiff:YDiff) > 15 || (XDiff < 0 ? -XDiff:XDiff) > 15);
                // A release within 300 ms that was not dragged is a tap: up at (105,108) after 200
                // ms gives tapCount 1. A cancel is judged the same way as an up.
                boolean isTap = (event.getEventTime()-event.getDownTime() <= kMaxMsForTouch && !dragged);
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].type      = BlammoTouchEventType.kBlammoTouchEvent_Up;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].index     = pointerIndex;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].numPoints = 1;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].tapCount  = (isTap) ? 1 : 0;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x         = new float[1];
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x[0]      = eventX;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y         = new float[1];
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y[0]      = eventY;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id        = new int[1];
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id[0]     = event.getPointerId(pointerIndex);
                mBlammoRenderer.numPendingTouchEvents++;
                return true;
            }

            // Secondary pointers going down or up.
            switch (event.getActionMasked()) {

            case MotionEvent.ACTION_POINTER_DOWN:
                eventX = event.getX(pointerIndex);
                eventY = event.getY(pointerIndex);
                // A secondary down is recorded like a primary down but leaves initialX and
                // initialY unchanged.
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].type      = BlammoTouchEventType.kBlammoTouchEvent_Down;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].index     = pointerIndex;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].numPoints = 1;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].tapCount  = 0;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x         = new float[1];
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x[0]      = eventX;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y         = new float[1];
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y[0]      = eventY;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id        = new int[1];
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id[0]     = event.getPointerId(pointerIndex);
                mBlammoRenderer.numPendingTouchEvents++;
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                eventX = event.getX(pointerIndex);
                eventY = event.getY(pointerIndex);

                // getDownTime is the gesture's first down, so this times the whole gesture rather
                // than just this finger, and there is no drag test.
                boolean isTap = (event.getEventTime()-event.getDownTime() <= kMaxMsForTouch);

                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].type      = BlammoTouchEventType.kBlammoTouchEvent_Up;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].index     = pointerIndex;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].numPoints = 1;

                // 2 for the second of two quick taps, else 1 for a tap and 0 otherwise, as for the
                // primary pointer.
                if (wasTap && isTap && event.getDownTime()-lastDownTime < kMaxMsForDoubleTouch)
                    mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].tapCount  = 2;
                else
                    mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].tapCount  = (isTap) ? 1 : 0;

                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x         = new float[1];
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].x[0]      = eventX;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y         = new float[1];
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].y[0]      = eventY;
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id        = new int[1];
                mBlammoRenderer.pendingTouchEvents[mBlammoRenderer.numPendingTouchEvents].id[0]     = event.getPointerId(pointerIndex);
                mBlammoRenderer.numPendingTouchEvents++;

                // Example: a tap release from a gesture that began at 1000 ms, then a quick
                // release from one that began at 1200 ms, gives 200 < 250 and so tapCount 2. Only
                // secondary releases update these fields.
                lastDownTime = event.getDownTime();
                wasTap = isTap;

                return true;
            }
        }
        catch (Exception e) { }

        return false;
    }

    public void pauseApp () {
        mBlammoRenderer.pauseApp();
    }
}
