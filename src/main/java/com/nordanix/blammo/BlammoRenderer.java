/*
 * Bridges an Android GL surface to a native game engine and gives that engine a set of platform
 * services. The GL thread calls onSurfaceChanged, which creates the native app for landscape
 * sizes. It then calls onDrawFrame each frame, which hands queued touch events to native code
 * before AppUpdate and AppRender. onPause and onResume reach native code through Runnables queued
 * on the GL thread, while onDestroy calls AppDestroy directly and then ends the process. The other
 * public methods cover URLs, Facebook login and requests, keyboard input, purchases, ads,
 * notifications, save sync, time formatting and the clipboard; methods that touch UI post a
 * Runnable to the Activity's UI thread, so mContext must be an Activity. The keyboard fields are
 * shared state between requestKeyboardInput, onKeyDown and the two dismiss methods.
 */
package com.nordanix.blammo;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.nordanix.plugins.aads.chartboost.ChartboostGlu;
import com.nordanix.plugins.aads.playhaven.PlayHavenGlu;
import com.nordanix.plugins.aads.tapjoy.TapjoyGlu;
import com.nordanix.plugins.ainapppurchase.InAppPurchaseType;
import com.nordanix.plugins.ajavatools.AJTBackup;
import com.nordanix.plugins.ajavatools.AJTDeviceInfo;
import com.nordanix.plugins.ajavatools.AJTGameInfo;
import com.nordanix.plugins.ajavatools.AJTInternet;
import com.nordanix.plugins.ajavatools.AJTUI;
import com.nordanix.plugins.ajavatools.AJTUtil;
import com.nordanix.plugins.anotificationsmanager.ANotificationManager;
import com.nordanix.plugins.asocial.ASocial;
import com.nordanix.plugins.asocial.AmazonGameCircleGlu;
import com.nordanix.plugins.astats.FlurryGlu;
import com.nordanix.plugins.astats.adx.AdX;
import com.obvefen.ObveFen;
import com.tapjoy.TapjoyConnect;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts both as the GL renderer and as the login dialog listener: facebookLogin passes mRenderer,
 * which is this object, to authorize, so the onComplete, onFacebookError, onError and onCancel
 * methods below receive login results.
 */
public class BlammoRenderer implements GLSurfaceView.Renderer, Facebook.DialogListener
{
    private String TAG = "BlammoRenderer";

    /**
     * Size of the preallocated touch event pool; numPendingTouchEvents must never exceed it,
     * because onDrawFrame indexes the array up to that count.
     */
    public static final int               kMaxPendingTouchEvents = 64;
    /**
     * Static, so each new renderer overwrites it with its own context's assets; OS_GetAssetManager
     * returns whatever was stored last.
     */
    private static AssetManager            assetManager       = null;

    /**
     * onDrawFrame's switch has no case for kBlammoTouchEvent_Count, so a queued event of that type
     * is skipped.
     */
    public enum BlammoTouchEventType 
    {
        kBlammoTouchEvent_Down,
        kBlammoTouchEvent_Up,
        kBlammoTouchEvent_Move,
        kBlammoTouchEvent_Count
    };

    /**
     * For Down and Up events only element 0 of x, y and id is read, along with index, and tapCount
     * is read only for Up. Move events pass the whole arrays with numPoints as the count.
     */
    public class BlammoTouchEvent
    {
        public BlammoTouchEventType    type;
        public int                     index;
        public float[]                 x;
        public float[]                 y;
        public int[]                   id;
        public int                     numPoints;
        public int                     tapCount;
    }
    
    /**
     * Starts true and becomes false only in onResume after the native app has been created, so a
     * resume before creation leaves it true.
     */
    public static boolean       viewPaused = true; 
    
    /**
     * Set after the first AppCreate; it gates AppResume and AppDestroy so native code is never
     * resumed or destroyed before it exists.
     */
    private boolean             mHasCalledCreate = false;
    /**
     * Set by onSurfaceLost and read, then cleared, inside the GL-thread Runnable that onResume
     * queues, so a single surface loss is reported to one AppResume.
     */
    private boolean             mHasTextureLost = false;
    public boolean             mFirstRun = true;
    
    public float initialX = 0;
    public float initialY = 0;
    public Context             mContext;
    public GLSurfaceView       mView;
    public String              mPackageName;
    public String              mAppName;
    public String              mAppVersion;
    public String              mDeviceId;
    public String              mDataDir;
    public String              mCacheDir;
    public String              mExternalCacheDir;
    public String              mExternalFilesDir;
    public String              mLocale;

    public int                 mIcon;
    private NotificationManager mNotificationMgr;

    /**
     * Holds this so anonymous Runnables and listeners can pass the renderer, since this inside
     * them refers to the inner object.
     */
    public BlammoRenderer mRenderer = null;

    public Facebook mFacebook = null;
    
    /**
     * Fixed pool of kMaxPendingTouchEvents objects; the first numPendingTouchEvents entries are
     * the events waiting for the next frame.
     */
    public BlammoTouchEvent[]  pendingTouchEvents;
    public int                 numPendingTouchEvents;

    /**
     * Stays null until setEglHelper is called, and until then swapBuffer does nothing.
     */
    private GLSurfaceView.EglHelper mEglhelper = null;

    /**
     * Chosen in onSurfaceChanged: true means text is entered through a KeyboardDialog, false means
     * the soft keyboard types straight into mKeyboardText through onKeyDown.
     */
    private boolean isWVGA = false;
    private KeyboardDialog mKeyboardDialog = null;
    public static final int MY_KEYBOARD_ID = -55;
    private String  mKeyboardText              = "Android Beaches";
    private int  mKeyboardType = 0;
    /**
     * onKeyDown appends a character only while the text is shorter than this, so 0 blocks all
     * typed characters while deletes still work.
     */
    private int mKeyboardMaxLen = 0;
    /**
     * Opaque native value that is handed back to KeyboardInputMgrChanged and
     * KeyboardInputMgrDismiss; 0 means no request is active. It is reset to 0 after each dismiss,
     * so one request is dismissed at most once.
     */
    private long mKeyboardMgrAddress = 0;

    /**
     * Lets onPause hide the keyboard and onResume reopen it, and makes onKeyPreIme swallow BACK
     * while it is set.
     */
    private boolean keyboardIsShowing = false;

    private native void     AppCreate(int width, int height, String appName, String appVersion, String deviceId,
                                      String dataDir, String cacheDir, String externalCacheDir, String externalFilesDir, boolean isFirstRun, String locale);
    private native void     AppUpdate();
    private native void     AppRender();
    private native void     AppPause();
    private native void     AppResume(boolean lostSurface);
    private native void     AppTouchDown(float x, float y, int id, int index);
    private native void     AppTouchMove(int numPoints, float[] x, float[] y, int[] indices);
    private native void     AppTouchUp(float x, float y, int id, int index, int tapCount);
    private native void receivedNotification(int id, int payload);
    private native void playbackComplete(int payload);
    private native void KeyboardInputMgrChanged(String text, long address);
    private native void KeyboardInputMgrDismiss(String text, long address);
    private native void AppDestroy();
    private native void AndroidEvent(int event);

    private native void	facebookCallback(String response);
    private native void	facebookRequestCallback(String response, long pfCallback, long pCallbackData);

    /**
     * Stores the paths and names later passed to AppCreate, and fills the touch pool once so no
     * event objects are allocated per touch.
     */
    public BlammoRenderer(Context ctx, GLSurfaceView view, String appName, String appVersion, String deviceId, String dataDir, 
    		String cacheDir, String externalCacheDir, String externalFilesDir, int smallIcon)
    {
        int i;

        mContext = ctx;
        mView = view;
        mRenderer = this;
        
        mNotificationMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        
        mPackageName = ctx.getPackageName();

        mAppName = appName;
        mAppVersion = appVersion;
        mDeviceId = deviceId;
        mDataDir = dataDir;
        mCacheDir = cacheDir;
        mExternalCacheDir = externalCacheDir;
        mExternalFilesDir = externalFilesDir;
        mLocale = AJTDeviceInfo.GetiOSCompatibleDeviceLanguage();


        mIcon = smallIcon;
        // Overwrites the static shared by all instances.
        assetManager = mContext.getAssets();

        pendingTouchEvents = new BlammoTouchEvent[kMaxPendingTouchEvents];
        numPendingTouchEvents = 0;
        for( i = 0; i < kMaxPendingTouchEvents; i++ ) {
            pendingTouchEvents[i] = new BlammoTouchEvent();
        }
        
        keyboardIsShowing = false;
    }
    
    /**
     * Asks the video manager to preload one video for each of the keys "gold" and "cash"; it does
     * nothing while Blammo.videoAdsManager is null.
     */
    public void preapreVideos()
    {
        
       if ( Blammo.videoAdsManager != null )
       {
          Blammo.videoAdsManager.prepareNextVideo("gold");
          Blammo.videoAdsManager.prepareNextVideo("cash");
       }
    }
    
    public void onPause()
    {
        // AndroidEvent runs right away on the calling thread, while AppPause is queued to run
        // later on the GL thread.
        AndroidEvent(100);
        mView.queueEvent( new Runnable() {
            public void run() {
                AppPause();
            }
        });
        viewPaused = true;
        
        // keyboardIsShowing stays true here, so onResume opens the keyboard again.
        if ( keyboardIsShowing )
        {
            showKeyboard( false );
        }
    }
    
    public void onResume()
    {
        // Before the first AppCreate there is nothing to resume, so nothing is queued and
        // viewPaused is left unchanged.
        if (mHasCalledCreate) {
            mView.queueEvent( new Runnable() {
                public void run() {
                    // mHasTextureLost is read when the Runnable runs on the GL thread, not when
                    // onResume is called.
                    AppResume(mHasTextureLost);
                    mHasTextureLost = false;
                }
            });
            viewPaused = false;
        }
    
        if ( keyboardIsShowing )
        {
            showKeyboard( true );
        }
    }
    
    /**
     * AppDestroy runs on the calling thread, not through queueEvent; System.exit(0) then ends the
     * whole process, so no code after this method runs.
     */
    public void onDestroy()
    {
        if (mHasCalledCreate) {
            AppDestroy();
        }
        
        Log.i("BlammoRenderer", "finished app destroy()");
        
        System.exit(0);
    }
    
    public void onSurfaceLost() 
    {
        mHasTextureLost = true;
    }
    
    public void setEglHelper(GLSurfaceView.EglHelper eglhelper)
    {
    	this.mEglhelper = eglhelper;
    }
    
    
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    /**
     * Sizes with width below height are ignored: no AppCreate, no viewport change and isWVGA stays
     * as it was. AppCreate runs again on every landscape size change and always passes true for
     * the first-run flag. Example: 800x480 creates the app and sets isWVGA, because 480 < 580;
     * 1280x720 leaves it false.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (width >= height) {
            AppCreate(width, height, mAppName, mAppVersion, mDeviceId, mDataDir, mCacheDir, mExternalCacheDir, mExternalFilesDir, true, mLocale);
            mHasCalledCreate = true;
            GLES20.glViewport(0, 0, width, height);
            
            isWVGA = Math.min(width, height) < 580;
        }
    }

    public void onDrawFrame(GL10 gl)
    {
        // Touches are handed over before AppUpdate, so the update in this frame already sees this
        // frame's input.
        for (int i = 0; i < numPendingTouchEvents; ++i) {
            switch (pendingTouchEvents[i].type) {
                case kBlammoTouchEvent_Down: {
                    // Down uses only the first point of the arrays, with index telling native code
                    // which pointer changed.
                    AppTouchDown(pendingTouchEvents[i].x[0], pendingTouchEvents[i].y[0], pendingTouchEvents[i].id[0], pendingTouchEvents[i].index);
                }
                break;
                case kBlammoTouchEvent_Up: {
                    AppTouchUp(pendingTouchEvents[i].x[0], pendingTouchEvents[i].y[0], pendingTouchEvents[i].id[0], pendingTouchEvents[i].index, pendingTouchEvents[i].tapCount);
                }
                break;
                case kBlammoTouchEvent_Move: {
                    // Move passes the arrays whole; native code must read only the first numPoints
                    // entries.
                    AppTouchMove(pendingTouchEvents[i].numPoints, pendingTouchEvents[i].x, pendingTouchEvents[i].y, pendingTouchEvents[i].id);
                }
                break;
            }
        }
        numPendingTouchEvents = 0; // all are consumed
    
        AppUpdate();
        AppRender();
    }

    /**
     * Returns a random (version 4) UUID as a 36-character hyphenated string.
     */
    public String genUUID() {
    	return UUID.randomUUID().toString();
    }
    
    public void openUrl(String url)
    {
        String properURL = url.trim();
        
        if (properURL.equals("more_games"))   // keyword resolved to the platform's more-games URL
        {
            properURL = AJTInternet.getMoreGamesURL();    
        }
        
        // Only these four exact lowercase prefixes count as having a scheme; any other string is
        // treated as a host path.
        if (!(properURL.startsWith("http://") || properURL.startsWith("https://") || properURL.startsWith("market://") || properURL.startsWith("amzn://")))
            properURL = "http://" + properURL;
        
        // These are exact string matches made after the prefix step. A scheme-less
        // "play.google.com/store/apps/details?id=com.nordanix.zamf1" therefore matches the third case.
        if (Blammo.m_marketType == Blammo.MARKET_TYPE_AMAZON) // use for amazon app store
        {
            if (properURL.equals("market://details?id=com.nordanix.zamf1"))      // replace google play zamf market url to the amazon one
                properURL = "http://www.amazon.com/gp/mas/dl/android?p=com.nordanix.zamf1";
            else if (properURL.equals("http://portal.example/gcs/android/index.jsp?src=zamf1"))            // replace google play portal url to the amazon one
                properURL = "http://portal.example/gcs/fe?wsid=2&cid=157873&src=zamf_app";
            else if (properURL.equals("http://play.google.com/store/apps/details?id=com.nordanix.zamf1"))      // force google play urls to the amazon one
                properURL = "http://www.amazon.com/gp/mas/dl/android?p=com.nordanix.zamf1";
        }
 
        // The ACTION_VIEW intent is not caught, so an ActivityNotFoundException for a URI no app
        // can open reaches the caller.
        Intent played = new Intent(Intent.ACTION_VIEW,Uri.parse(properURL)); 
        mContext.startActivity(played); 
    }
    
    /**
     * Creates the client only once; an app_id passed in a later call is ignored.
     */
    public void facebookCreate(String app_id)
    {
    	if (mFacebook == null)
    	{
    		// create facebook API
    		mFacebook = new Facebook(app_id);
    	}
    }
    public void facebookLogin()
    {
    	try
    	{
    		// Without a prior facebookCreate this does nothing.
    		if (mFacebook != null)
			{
    			// Logging out first makes every login a fresh authorization.
    			facebookLogout();			
				
    			final Activity act = (Activity) mContext;
				// authorize runs later on the UI thread, so an exception thrown inside it is not
				// caught by the catch block below, which covers only the logout and the Activity
				// cast.
				act.runOnUiThread (new Runnable() {
					public void run() {				
						mFacebook.authorize(act, new String[] { "offline_access", "publish_stream" }, mRenderer);
					}
				});		
			}
		}
		catch (Exception e)
		{
			Log.i(TAG, "facebook login Exception");
		}
    }
    
    @Override
    public void onComplete(Bundle values) {
    	
    	// Only a successful login reaches native code; errors and cancel are just logged, or
    	// ignored, and native code gets no callback for them.
    	String token = values.getString("access_token");
    	
    	if (token==null) token=""; // pass empty string if null.
    	
    	// sending onComplete through to native code
        facebookCallback(token);
    }
    
    @Override
    public void onFacebookError(FacebookError e) {
    	Log.i(TAG, "facebook ~~onFacebookError");
    }                  
    
    @Override
    public void onError(DialogError e) {
    	Log.i(TAG, "facebook ~~onError");
	}
    
    @Override
    public void onCancel() {
	}
    
    public void facebookLogout()
    {
    	try
    	{
    		if (mFacebook != null)
    		{
    			this.mFacebook.logout(mContext);		
    		}
    	}
    	catch (Exception e)
    	{
    		Log.i(TAG, "facebook logout Exception");
    	}
    }
    
    // long is used because those can be used as event pointers in the native side 
    public void facebookRequest(String message, String title, String data, String filters, final long pfCallback, final long pCallbackData)
    {
    	// Does nothing unless facebookCreate has run. Only arguments that are not null become
    	// dialog parameters.
    	if (mFacebook != null)
    	{
    		final Bundle params = new Bundle();
    	    if(message!=null)
                params.putString("message", message);
            if(title!=null)
                params.putString("title", title);
            if(data!=null)
                params.putString("data", data);
            if(filters!=null)
                params.putString("filters", filters);
            
            final Activity act = (Activity) mContext;
            act.runOnUiThread (new Runnable() {
                public void run() {
                mFacebook.dialog(mContext, "apprequests", params, new Facebook.DialogListener() {
                	
                	@Override
                	public void onComplete(Bundle values) {
                		Log.d(TAG, "facebook ~~onComplete");
                		
                		// A zero pfCallback means the caller wants no result; pCallbackData is
                		// passed back unchanged alongside it.
                		if (pfCallback != 0)
                		{
                    		// If the result has no request key, Java string concatenation gives
                    		// "request=null&..." in the response.
                    		String request = values.getString("request");
                			
                            if (request != null) {
                                // Removed so the key is not repeated by Util.encodeUrl. Example:
                                // request "123" plus other values gives "request=123&" followed by
                                // the remaining pairs as encoded by Util.encodeUrl.
                                values.remove("request");
                            }
                            
                			// format standard Android result as a URL query,
                			// with the request key moved to the front
                	        String response = "request=" + request + "&" + Util.encodeUrl(values);
                            
                	        // result
                	        facebookRequestCallback(response, pfCallback, pCallbackData);
                		}
                	}

                	@Override
                	public void onFacebookError(FacebookError e) {
                		Log.i(TAG, "facebook ~~onFacebookError");
                	}

                	@Override
                	public void onError(DialogError e) {
                		Log.i(TAG, "facebook ~~onError");
                	}
                	
                	@Override
                	public void onCancel() {
                		Log.d(TAG, "facebook ~~onCancel");
                	}
                });
		   }
            });
    	}
    }
    
    public int getCurrentMarketType() {
		return Blammo.m_marketType;
    }
    
    /**
     * These event and user-ID methods pass their argument unchanged to the matching plugin.
     */
    public void tapjoySetUserId(String userData)
    {
    	TapjoyGlu.setUserID(userData);
    }
    
    public void adx_logCustomEvent( String event )
    {	
    	AdX.logEvent( event );
    }

    public void mat_logCustomEvent( String event )
    {
    }
    
    public void cb_logCustomEvent( String event )
    {
    	ChartboostGlu.sendEvent( event );
    }
    
    public void ph_openRequest( )
    {
    }
    
    public void tapjoyActionComplete( String event )
    {
    	TapjoyGlu.actionComplete(event);
    }

    public void tapjoyTriggerTutorialComplete()
    {
    	// The action is reported only for MARKET_TYPE_GOOGLE; every other market just logs.
    	if (Blammo.m_marketType == Blammo.MARKET_TYPE_GOOGLE)
    	{
    	    TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_ACTION_ID");	    		
    	}
    	else
    	{
    	    Log.d (TAG, "Tutorial Complete ID not used for martkets other that Google");	    		    		
    	}
    	
    }

    public void tapjoyTriggerFeaturedInstall()
    {
    	// Sets the interrupt counter in Blammo to the interval constant; the counter's effect is
    	// handled by Blammo.
    	Blammo.interruptsOccurred = Blammo.TJ_FEATURED_ADS_INTERVAL;
    }
    
    public void tapjoyShowOffers( String event )
    {
    	// The key is trimmed but the match is case-sensitive: " gold " opens the TJ_CURRENCY_ID_1
    	// offers, while "Gold" is logged as invalid.
    	if (event != null )
    	{
    		//Currency ID 1
    		if (event.trim().equals("gold"))
    		{
    			TapjoyGlu.launch(AJTUtil.GetProperty("TJ_CURRENCY_ID_1"));
    		}
	    	//Currency ID 2
    		else if (event.trim().equals("cash"))
	    	{
    			TapjoyGlu.launch(AJTUtil.GetProperty("TJ_CURRENCY_ID_2"));
	    	}
    		else
    		{
    			Log.d (TAG, "Invalid show offers ID: " + event);
    		}
    	}    	
    	else
    		Log.d (TAG, "TJ Calling show offers on null currecyID");
    }
    
    public void tapjoyShowBannerAd(boolean show)
    {
    	Log.d(TAG, "No banner ads should be shown..... tapjoyShowBannerAd : " + show);
    }
    
    public void pauseApp()
    {	
    }
    
    public void swapBuffer()
    {	
    	if( mEglhelper != null ) {
    		mEglhelper.swap();
    	}
    }

    /**
     * Returns 1 or 0 instead of a boolean.
     */
    public int notificationsAreEnabled ()
    {
      if(ANotificationManager.IsEnabled())
      	return 1;
      return 0;
    }
    
    public void toggleNotifications(boolean enable) {
       // The change check runs before SetEnabled, so it compares against the old state and logs
       // the event only when the value actually changes.
       if (enable != ANotificationManager.IsEnabled())
             FlurryGlu.LogEvent("NOTIFICATIONS_TOGGLED", new String[] { "value", String.valueOf(enable) });
       ANotificationManager.SetEnabled(enable);
    }
    
    public void notificationPrompt()
    {
    }
    
    public void clearAllNotifications()
    {
    	ANotificationManager.ClearScheduledNotifications();
    }
    
    /**
     * Works only in non-WVGA mode; the dialog path is closed by dismissKeyboardDialog. The current
     * mKeyboardText is reported as the final text, and the address is cleared so a second call
     * reports nothing.
     */
    public void dismissKeyboard()
    {
        if (isWVGA == false)
        {
            showKeyboard( false );
            if ( mKeyboardMgrAddress != 0 )
            {
                KeyboardInputMgrDismiss( mKeyboardText, mKeyboardMgrAddress );
                mKeyboardMgrAddress = 0;
            }
            keyboardIsShowing = false;
            mView.requestFocus();
        }
    }
    

  /**
   * Reports the text through Changed and then Dismiss, so native code has the final text before
   * the input closes. The address is cleared on the calling thread, while the dialog is closed
   * later on the UI thread.
   */
  public void dismissKeyboardDialog( final String text )
  {
      if ( mKeyboardMgrAddress != 0 )
      {
          KeyboardInputMgrChanged( text, mKeyboardMgrAddress );
          KeyboardInputMgrDismiss( text, mKeyboardMgrAddress );
          mKeyboardMgrAddress = 0;
      }

      final Activity act = (Activity) mContext;
      act.runOnUiThread (new Runnable() {
          public void run() {  
            // The null check lets repeated calls pass safely when the dialog is already gone.
            if ( mKeyboardDialog == null )
              return;
            mKeyboardDialog.dismiss();
            mKeyboardDialog = null;
        }
      });
      mView.requestFocus();          // need this to force key presses to go back to the game if we're using an IM
  }
    
    /**
     * In WVGA mode only pfMgr is stored and the dialog receives text and hintText; type and maxLen
     * are stored only on the soft-keyboard path, where a null text becomes "".
     */
    public void requestKeyboardInput( final String text, int type, int maxLen, long pfMgr, final String hintText)
    {
        if (isWVGA == true)
        {
            mKeyboardMgrAddress = pfMgr;
    
            final Activity act = (Activity) mContext;
            act.runOnUiThread (new Runnable() {
                public void run() {    
                    // mRenderer is passed because this here would be the Runnable.
                    mKeyboardDialog = new KeyboardDialog(mContext, mRenderer, text, hintText);
                    mKeyboardDialog.show();
                }
            });
        }
        else
        {
            mKeyboardText = text;
            if ( mKeyboardText == null )
                mKeyboardText = "";
            mKeyboardType = type;
            mKeyboardMaxLen = maxLen;
            mKeyboardMgrAddress = pfMgr;
            
            showKeyboard( true );
            keyboardIsShowing = true;
        }
    }
  
    
    private void showKeyboard( boolean open )
    {
        // Focus comes first so the soft keyboard attaches to mView. When opening, the keyboard is
        // hidden before it is shown with SHOW_FORCED.
        mView.requestFocus();
        InputMethodManager keyboard =  (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if ( open == true )
        {
            keyboard.hideSoftInputFromWindow( mView.getWindowToken(), 0 );
            keyboard.showSoftInput( mView, InputMethodManager.SHOW_FORCED );
        } else {
            keyboard.hideSoftInputFromWindow( mView.getWindowToken(), 0 );
        }                
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {    
        Log.d("KEYBOARD", "Catching onKeyCode keyCode: " + keyCode + " event: " + event.getAction());
        
        boolean consume = true;
        // Volume keys return false so the system still changes the volume; every other key, down
        // or up, returns true.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            consume = false;
        }
        else if ( event.getAction() == KeyEvent.ACTION_DOWN )
        {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT)
            {
                // dismiss softkeyboard dialog
                this.dismissKeyboard();
            }
            else if (keyCode == KeyEvent.KEYCODE_DEL)
            {
                // Removes one character, so "abc" becomes "ab", and a text of length 0 or 1
                // becomes "".
                if (mKeyboardText.length() <= 1)
                {
                    mKeyboardText = "";
                }
                else
                {
                    mKeyboardText = mKeyboardText.substring( 0, mKeyboardText.length() - 1 );
                }
                if ( mKeyboardMgrAddress != 0 )
                {
                    KeyboardInputMgrChanged( mKeyboardText, mKeyboardMgrAddress );
                }
            }
            else
            {
                // Example: with mKeyboardMaxLen 3 and text "ab", typing 'c' gives "abc"; the next
                // key appends nothing, but AndroidEvent is still sent.
                if( mKeyboardText.length() < mKeyboardMaxLen )
                {
                    char unicodeChar = (char)event.getUnicodeChar(event.getMetaState());
                    // getCharacters holds text for multi-character key events; otherwise a nonzero
                    // unicode char built from the meta state is used, and keys with no printable
                    // char add nothing.
                    if ( event.getCharacters() != null )
                    {
                        mKeyboardText += event.getCharacters();
                        if ( mKeyboardMgrAddress != 0 )
                        {
                            KeyboardInputMgrChanged( mKeyboardText, mKeyboardMgrAddress );
                        }
                    }
                    else if ( unicodeChar != 0 )
                    {
                        mKeyboardText += unicodeChar;
                        if ( mKeyboardMgrAddress != 0 )
                        {
                            KeyboardInputMgrChanged( mKeyboardText, mKeyboardMgrAddress );
                        }
                    }
                }
                // Every key-down other than ENTER, SELECT and DEL reaches native code, whether or
                // not a character was added.
                AndroidEvent(keyCode);
            }
        }
        return consume;    // defaults to process it
    }
        
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        Log.d("KEYBOARD", "onKeyPreIme - keyCode: " + keyCode + " event: " + event.getAction());
        boolean consume = false;
        
        // While the soft keyboard is up, BACK is swallowed before the input method sees it, and
        // keyboardIsShowing stays set.
        if ( keyboardIsShowing == true && keyCode == KeyEvent.KEYCODE_BACK)
        {
            consume = true;
        }
        
        return consume;
    }
    
    public boolean canMakePurchases() {
        return Blammo.iapInterface.isBillingSupported();
    }
    
    /**
     * Lowercases the caller's array in place before the query, so "Gold_Pack" is sent, and left in
     * skus, as "gold_pack".
     */
    public void queryStoreItems(String[] skus) {
        for (int i = 0; i < skus.length; i++) {
            skus[i] = skus[i].toLowerCase();
        }
        Blammo.iapInstance.queryStoreItems(Arrays.asList(skus));
    }
    
    public String queryStorePrice(String sku) {
        return Blammo.iapInterface.getPrice(sku.toLowerCase());
    }
    
    /**
     * currentSku is stored lowercased before the request, and true is returned whatever the
     * request does.
     */
    public boolean makePurchase(String skuItem, int quantity) {
        Blammo.iapInterface.currentSku = skuItem.toLowerCase();
        Blammo.iapInstance.requestPurchase(Blammo.iapInterface.currentSku, InAppPurchaseType.INAPPPURCHASE, null);
        return true;
    }
    
    public void restorePurchases() {
        Blammo.restorePurchases();
    }
    
    public void iapTick() {
        Blammo.iapTick();
    }
    
    /**
     * Finishes the Activity; onDestroy, if it is wired to this renderer, then ends the process.
     */
    public void quitGame() {
        Log.d(TAG, "quitGame()");
        final Activity act = (Activity) mContext;
        act.finish();
    }
    
    public void showFeaturedInstallAd() {
    	Log.d(TAG, "No featured ads should be used in titles going forward");
    }
    
    public void scheduleNotification(long seconds, String tickText, String titleText, String text, int id, int get_batch)
    {
    	// seconds is multiplied by 1000 and passed as milliseconds, so 90 becomes 90000; only
    	// tickText is forwarded along with it.
    	ANotificationManager.ScheduleNotificationMillisFromEpoch(seconds * 1000, tickText, null);
    }

    public void printCurrentBuildTag()
    {
        System.err.println("Current Build Tag: " + Blammo.BUILD_TAG);
    }
    
    public void printCurrentAPID()
    {
        System.err.println("Current APID: " + Blammo.USER_APID);
    }
    
    public String getCurrentDownloadFilename()
    {
        // A missing property, or any value other than "true" ignoring case, selects "data.blpk".
        String obbEnabledStr = AJTUtil.GetProperty("OBB_ENABLED");
        boolean obbEnabled = false;
        
        if(obbEnabledStr != null){
            obbEnabled = Boolean.parseBoolean(obbEnabledStr);
        }
        
        return (obbEnabled) ? Blammo.BLPK_FILE_NAME : "data.blpk";
    }
    
    public String getCurrentBuildTag()
    {
        return Blammo.BUILD_TAG;
    }
    
    public String getCurrentAPID()
    {
    	// Returns "N/A" instead of null, so callers always get a string.
    	if(Blammo.USER_APID == null){
    		return "N/A";
    	}
        return Blammo.USER_APID;
    }

    public String getCurrentVersionName()
    {
        return AJTGameInfo.GetVersionName();
    }
    
    public void launchRtG()
    {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AJTInternet.getGameURL()));
        mContext.startActivity(myIntent);
    }
    
    public String GetDeviceCountry() {
        return AJTDeviceInfo.GetDeviceCountry();
    }
    
    /**
     * The custom ID is set even for a type other than 0 or 1, in which case no video launches.
     */
    public void launchVideo(int type, String customInfo)
    {
       if ( Blammo.videoAdsManager != null )
       {
          Blammo.videoAdsManager.setCustomID(customInfo);
          if (type == 0) {
        	  Blammo.videoAdsManager.launch("gold");
          }
          else if (type == 1) {
        	  Blammo.videoAdsManager.launch("cash");
          }
       }
    }
    
    /**
     * Returns false when there is no manager or when the type is not 0 or 1.
     */
    public boolean isAdColonyVideoAvailable(int type)
    {
       if ( Blammo.videoAdsManager != null )
       {
         if (type == 0)
         {
            return Blammo.videoAdsManager.isVideoAdAvailable("gold");
         }
         else if (type == 1)
         {
            return Blammo.videoAdsManager.isVideoAdAvailable("cash");
         }
       }
       return false;
    }
    
    public AssetManager OS_GetAssetManager() {
       // Logs the problem but still returns null.
       if(assetManager == null)
       {
          Log.e("BLAMMO", "assetManger is null!!!! Bad times!!!!");
       }
        return assetManager;
    }
    /**
     * True only when an active network exists and reports connected; any exception, such as a
     * missing permission, gives false.
     */
    public boolean OS_IsNetworkConnected() {
        boolean netStatus = false;
        
        try
        {
            ConnectivityManager connec = (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connec.getActiveNetworkInfo();
            if( info != null && info.isConnected())
            {
            	netStatus = true;
            }
        }
        catch(Exception e)
        {
        	//Don't crash on network errors;
        }
        
        return netStatus;
    }

    public void logFlurryEvent( String eventString, HashMap dataMap )
    {
        FlurryGlu.LogEvent(eventString, dataMap, false);
    }

    public void showObveFenButton( boolean show )
    {
        // Showing needs both objects and a session that is starting or started; hiding needs only
        // the button.
        if(show)
        {
            if(Blammo.obveFenPortalButton != null && Blammo.obveFen != null)
            {
                int status = Blammo.obveFen.getSessionStatus();
                if(status == ObveFen.SESSION_STARTING || status == ObveFen.SESSION_STARTED)
                {
                    Blammo.obveFenPortalButton.showPortalButton(53);
                }
            }
        }
        else
        {
            if(Blammo.obveFenPortalButton != null)
            {
                Blammo.obveFenPortalButton.hidePortalButton();
            }
        }
    }

    public void obveFenLogAction( String actionKey )
    {
        if(Blammo.obveFen  != null)
        {
            Blammo.obveFen.logAction(actionKey);
        }
    }
    
    public void StartSpinner( ) {
        AJTUI.StartIndeterminateProgress(85);
    }
    
    public void StopSpinner( ) {
        AJTUI.StopIndeterminateProgress();
    }
    
    public void SaveComplete( int currentLevel, int gold, int cash, int frogs) {
        // Runs only for the Amazon and Google market types and only once Blammo.instance exists.
        // Both stored values default to 0, so the first call with a level of at least 1 always
        // syncs.
        if ((Blammo.m_marketType == Blammo.MARKET_TYPE_AMAZON ||
                Blammo.m_marketType == Blammo.MARKET_TYPE_GOOGLE) && Blammo.instance != null) {
            SharedPreferences prefs = Blammo.instance.getSharedPreferences(ASocial.SHAREDPREF_NAME, Context.MODE_PRIVATE);
            long previousSyncTime = prefs.getLong(AmazonGameCircleGlu.SHAREDPREF_KEY_PREVIOUS_SYNC_TIME, 0);
            int previousSyncLevel = prefs.getInt(AmazonGameCircleGlu.SHAREDPREF_KEY_PREVIOUS_SYNC_LEVEL, 0);
            
            // Syncs when the level has risen or SYNC_INTERVAL has passed. Example: previous level
            // 11, current 12 gives "LevelUp 12 Gold 500 Cash 20 Energy 5"; same level after the
            // interval gives "Level 12 Gold ...".
            if (previousSyncLevel < currentLevel || (System.currentTimeMillis() - previousSyncTime >= AmazonGameCircleGlu.SYNC_INTERVAL)) {
                String description = "Level" + ((previousSyncLevel < currentLevel) ? "Up " : " ") + currentLevel + " Gold " + gold + " Cash " + cash + " Energy " + frogs;
                
                if (Blammo.m_marketType == Blammo.MARKET_TYPE_AMAZON) {
                    AmazonGameCircleGlu.Sync(description, "");
                }
                else {
                    AJTBackup.DataChanged();
                }
                
                SharedPreferences.Editor editor = prefs.edit();
                // The time and level are saved only after a sync, and commit writes synchronously,
                // so the next call compares against this sync.
                editor.putLong(AmazonGameCircleGlu.SHAREDPREF_KEY_PREVIOUS_SYNC_TIME, System.currentTimeMillis());
                editor.putInt(AmazonGameCircleGlu.SHAREDPREF_KEY_PREVIOUS_SYNC_LEVEL, currentLevel);
                editor.commit();
            }
        }
    }
    
    public void SetAchievementProgress(String name, float progress) {
        if (Blammo.m_marketType == Blammo.MARKET_TYPE_AMAZON) {
            AmazonGameCircleGlu.UpdateProgress(name, progress);
        }
    }
    
    public void LaunchAchievements() {
        if (Blammo.m_marketType == Blammo.MARKET_TYPE_AMAZON) {
            AmazonGameCircleGlu.ShowAchievementsOverlay();
        }
    }
    
    public void ph_contentRequest(String requestID ) {
        // Skips everything only for the T Store market type with a more_games request. Otherwise more_games
        // uses showSync and other IDs, null included, use show. Chartboost is shown for every
        // request that passes.
        if (Blammo.m_marketType != Blammo.MARKET_TYPE_TSTORE || requestID == null || !requestID.contains("more_games")) {
            if(requestID != null && requestID.contains("more_games")) {
                PlayHavenGlu.showSync(requestID);
            }
            else {
                PlayHavenGlu.show(requestID);
            }
			
			ChartboostGlu.show(requestID);
        }
    }
    
    public boolean isGCConnected() {
        // Always false outside the Amazon market.
        return Blammo.m_marketType == Blammo.MARKET_TYPE_AMAZON ? AmazonGameCircleGlu.IsConnected() : false;
    }
    
    public void ShowOSPopup(String message, String leftButtonTitle, String rightButtonTitle) {
        AJTUI.ShowAlert("", "", message, leftButtonTitle, rightButtonTitle, "");
    }

    /**
     * t is seconds since the epoch. The (long) cast applies before the multiply, so 12.9 becomes
     * 12000 ms. Output uses the default locale and time zone, and any exception yields "".
     */
    public String formatCurrentTime(double t, boolean insertAt, boolean showDateOnly)
    {
        String result = "";
        try
        {
            // Zero or negative t formats the current clock time as "hh:mm a", ignoring both flags;
            // insertAt takes priority over showDateOnly.
            if (t <= 0)
            {
                Date d = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                result = sdf.format(d);
            }
            else if (insertAt)
            {
                Date d = new Date((long)t * 1000L);
                SimpleDateFormat df = new SimpleDateFormat("MMM d");
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                result = df.format(d) + " at " + sdf.format(d);
            }
            else if (showDateOnly)
            {
                Date d = new Date((long)t * 1000L);
                SimpleDateFormat df = new SimpleDateFormat("MMM d y");
                result = df.format(d);
            }
            else
            {
                Date d = new Date((long)t * 1000L);
                SimpleDateFormat df = new SimpleDateFormat("hh:mm a - MM/dd/yy");
                result = df.format(d);
            }
        }
        catch (Exception ex)
        {
        }

        return result;
    }

    /**
     * The clipboard is written later on the UI thread through the android.text ClipboardManager.
     */
    public void copyStringToClipboard( final String text )
    {
        final Activity act = (Activity) mContext;
        act.runOnUiThread (new Runnable() {
            public void run() {
                    ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE); 
                    clipboard.setText( text );
                }
        });
    }
}
