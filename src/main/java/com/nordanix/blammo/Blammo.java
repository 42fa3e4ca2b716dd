/*
 * Blammo is the app's Android activity: it boots a native game engine and wires platform plugins
 * around it. onCreate loads native libraries, reads the market type and build tag, and sets up the
 * tools, notifications, social, in-app purchase, stats and ad plugins in that order. It then
 * installs the GL surface view as content. Lifecycle callbacks forward to those plugins, track
 * pause state and keep an interruption counter that is persisted in shared preferences. Static
 * fields such as instance, iapInstance and iapInterface are shared with native and plugin code,
 * and many static helpers dereference instance, so they are only usable between onCreate and
 * onDestroy.
 */
package com.nordanix.blammo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.nordanix.plugins.aads.AAds;
import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads.chartboost.ChartboostGlu;
import com.nordanix.plugins.aads.playhaven.PlayHavenCallbacks;
import com.nordanix.plugins.aads.playhaven.PlayHavenGlu;
import com.nordanix.plugins.aads.obvefen.PortalButtonGlu;
import com.nordanix.plugins.aads.obvefen.ObveFenCallbacks;
import com.nordanix.plugins.aads.obvefen.ObveFenGluImpl;
import com.nordanix.plugins.aads.tapjoy.TapjoyCallbacks;
import com.nordanix.plugins.aads.tapjoy.TapjoyGlu;
import com.nordanix.plugins.aads.video.AdColonyVideoManager;
import com.nordanix.plugins.ainapppurchase.AInAppPurchase;
import com.nordanix.plugins.ainapppurchase.AInAppPurchaseFactory;
import com.nordanix.plugins.ainapppurchase.InAppPurchaseType;
import com.nordanix.plugins.ajavatools.AJTGameInfo;
import com.nordanix.plugins.ajavatools.AJTUtil;
import com.nordanix.plugins.ajavatools.AJavaTools;
import com.nordanix.plugins.ajavatools.AJavaToolsCallbacks;
import com.nordanix.plugins.ajavatools.AJavaToolsPlatformEnvironment;
import com.nordanix.plugins.anotificationsmanager.ANotificationManager;
import com.nordanix.plugins.anotificationsmanager.ANotificationsManagerPlatformEnvironment;
import com.nordanix.plugins.asocial.ASocial;
import com.nordanix.plugins.asocial.AmazonGameCircleGlu;
import com.nordanix.plugins.asocial.PlayGameServicesGlu;
import com.nordanix.plugins.astats.AStats;
import com.nordanix.plugins.astats.AStatsPlatformEnvironment;
import com.nordanix.plugins.astats.FlurryGlu;
import com.nordanix.plugins.astats.adx.AdX;
import com.nordanix.plugins.logging.LoggingUtils;
import com.nordanix.zamf1.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Blammo extends Activity {
   
   /**
    * Holds 0 until onCreate stores R.drawable.app_icon here and passes it to the surface view.
    */
   public static int mIcon=0;
   
   private GLSurfaceView mGLView;
   private PowerManager pm;
   private PowerManager.WakeLock wakeLock;
   public static AJavaToolsCallbacks ajtcallbacks;
   private ViewFlipper mFlipper;
   private static String mPayloadContents = null;

   public boolean downloadComplete;
   
   /**
    * Assigned only at the very end of onCreate, so it is still null while the plugins are being
    * initialized; code needing the activity earlier reads instance instead.
    */
   public static Context mContext = null;
   /**
    * Set first thing in onCreate and cleared in onDestroy. The platform environments return it and
    * the static helpers dereference it, so calls outside that window see null.
    */
   public static Activity instance = null;
   public static AInAppPurchase iapInstance;
   
   /**
    * Joined to the external storage root and the package name to form the expansion folder, for
    * example root "/sdcard" and package "a.b" give "/sdcard/Android/obb/a.b".
    */
   private static final String EXP_PATH = "/Android/obb/";
   public static String BLPK_SAVE_FOLDER;
   public static String BLPK_SDCARD;
   public static String BLPK_FILE_NAME;
   private static String TAG = "Blammo";

   public static String TJ_APP_ID;
   /**
    * Preferences file and key under which interruptsOccurred is saved in onStop and read back in
    * onCreate.
    */
   private static final String TJ_PREFS = "Tapjoy";
   private static final String TJ_FA_RECORD = "FA";
   public static final int TJ_FEATURED_ADS_INTERVAL = 8;

   /**
    * Starts true, is cleared in onCreate and onResume, and is set again in onPause.
    */
   public static boolean m_appPaused = true;
   public static boolean gameIsShowing=false;
   public static BlammoIAPEnvironment iapInterface;
   public static int iapAddr;
   
   public static final int MARKET_TYPE_GOOGLE = 0;
   public static final int MARKET_TYPE_AMAZON = 1;
   public static final int MARKET_TYPE_TSTORE = 2;
   /**
    * Stays -1 until onCreate chooses one of the three constants above; any market string other
    * than "amazon" or "tstore", including a missing one, maps to MARKET_TYPE_GOOGLE.
    */
   public static int m_marketType = -1;
   
   /**
    * Maps each product id string to a fixed Double value; it is filled once when the class loads
    * and is publicly mutable.
    */
   public static HashMap<String, Double> IAP_HARDCODED_VALUES = new HashMap<String, Double>();
   static 
   {
	   IAP_HARDCODED_VALUES.put("com.nordanix.zamf1.large_cash_stack_1", 19.99);
	   IAP_HARDCODED_VALUES.put("com.nordanix.zamf1.large_gold_stack_1", 19.99);
	   IAP_HARDCODED_VALUES.put("com.nordanix.zamf1.little_gold_stack_1", 1.99);
	   IAP_HARDCODED_VALUES.put("com.nordanix.zamf1.medium_cash_stack_1", 9.99);
	   IAP_HARDCODED_VALUES.put("com.nordanix.zamf1.medium_gold_stack_1", 9.99);
	   IAP_HARDCODED_VALUES.put("com.nordanix.zamf1.promo_299_1", 2.99);
	   IAP_HARDCODED_VALUES.put("com.nordanix.zamf1.promo_399_1", 3.99);
	   IAP_HARDCODED_VALUES.put("com.nordanix.zamf1.small_cash_stack_1", 4.99);
	   IAP_HARDCODED_VALUES.put("com.nordanix.zamf1.small_gold_stack_1", 4.99);
	   IAP_HARDCODED_VALUES.put("com.nordanix.zamf1.tiny_cash_stack_1", 0.99);
	   IAP_HARDCODED_VALUES.put("com.nordanix.zamf1.tiny_gold_stack_1", 0.99);
	   IAP_HARDCODED_VALUES.put("com.nordanix.zamf1.xl_cash_stack_1", 39.99);
	   IAP_HARDCODED_VALUES.put("com.nordanix.zamf1.xl_gold_stack_1", 39.99);
	   IAP_HARDCODED_VALUES.put("com.nordanix.zamf1.xxl_cash_stack_1", 99.99);
	   IAP_HARDCODED_VALUES.put("com.nordanix.zamf1.xxl_gold_stack_1", 99.99);
   }
   
   /**
    * Kept apart from the wakeLock field and held only between acquireWakeLock and releaseWakeLock.
    */
   private PowerManager.WakeLock m_wakeLock = null;
   
   /**
    * Does nothing when no lock is held; nulling the field lets the next acquireWakeLock create a
    * fresh lock.
    */
   public void releaseWakeLock()
   {
	   if(m_wakeLock != null)
	   {
		   m_wakeLock.release();
		   m_wakeLock = null;
	   }	   
   }
   
   /**
    * The null check makes repeated calls hold a single lock rather than stacking acquisitions;
    * SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness.
    */
   public void acquireWakeLock()
   {
	   if(m_wakeLock == null)
	   {
		   PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		   m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "GluGame");
		   m_wakeLock.acquire();
	   }
   }
   
   /**
    * Reads instance at each call, so the ad plugins get the live activity, or null after onDestroy
    * has run.
    */
   public static AAdsPlatformEnvironment aadsPlatformEnvironment = new AAdsPlatformEnvironment() {
		@Override
		public Activity getCurrentActivity() {
			return instance;
		}
	};

	/**
	 * Created when the class loads and shared by every activity instance for the life of the
	 * process.
	 */
	static PlayHavenCallbacks playHavenCallbacks = new PlayhavenCallbacksBlammo();
	static TapjoyCallbacks tapjoyCallbacks = new TapjoyCallbacksBlammo();

	/**
	 * Both are created only in onCreate when their app id property is longer than 5 characters,
	 * which is why the lifecycle methods null-check them first.
	 */
	public static AdColonyVideoManager videoAdsManager = null;
	public static ObveFenGluImpl obveFen = null;
   public static PortalButtonGlu obveFenPortalButton = null;
   private static ObveFenCallbacks obveFenCallbacks = null;

   public static String USER_APID = null;

   public static String BUILD_TAG = null;
   
   /**
    * Filled by the static block below. If creating the cipher throws, both fields stay null and
    * only a log line records it.
    */
   private static Cipher myCipher = null;
   private static SecretKeySpec skeySpec = null;
   
   public static boolean goingToDie = false;
   
   static {
      try {
         myCipher = Cipher.getInstance("AES");
         skeySpec = new SecretKeySpec("PLACEHOLDER_KEY!".getBytes(), "AES");
      } catch (Exception e) {
         Log.i(TAG, "No encryption can be instantiated. Using plaintext!");
      }
   }

   public static final Object ITEM_MANAGEMENT_LOCK = new Object();

   /**
    * Runs AES with the provider's default mode and padding over the UTF-8 bytes, then
    * Base64-encodes the result without '=' padding; decrypt reverses these steps. Both calls
    * re-init the one shared static cipher.
    */
   @SuppressLint("NewApi") public static String encrypt(String someText) throws Exception {
	   Log.i(TAG, "Encrypting");
      //prepare the cipher:
      myCipher.init(Cipher.ENCRYPT_MODE, skeySpec);
      return android.util.Base64.encodeToString(myCipher.doFinal(someText.getBytes("UTF-8")), android.util.Base64.NO_PADDING);
   }
   @SuppressLint("NewApi") public static String decrypt(String message) throws Exception {
      //prepare the cipher:
      myCipher.init(Cipher.DECRYPT_MODE, skeySpec);
      byte[] encrypted = android.util.Base64.decode(message, android.util.Base64.NO_PADDING);
      return new String(myCipher.doFinal(encrypted));
   }
   
   /**
    * Opens a file in the app's private storage and returns null when it does not exist; the caller
    * owns the stream and must close it.
    */
   public static DataInputStream getDataInputStream(String file)
   {
      DataInputStream result;
      try 
      {
         result = new DataInputStream(instance.openFileInput(file));
      } 
      catch (FileNotFoundException e) 
      {
         result = null;
         android.util.Log.d("Blammo", "cannot open DataInputStream from file: " + file + " - File not found.");
      }
      
      return result;
   }
   
   /**
    * MODE_APPEND adds to an existing file, while MODE_PRIVATE replaces its contents. Any
    * exception, including one from a null instance, is logged and turned into a null result.
    */
   public static DataOutputStream getDataOutputStream(String file, boolean do_append)
   {
      DataOutputStream result;
      try
      {
         result = new DataOutputStream(instance.openFileOutput(file, (do_append?Context.MODE_APPEND:Context.MODE_PRIVATE)));
      }
      catch (Exception ex)
      {
         android.util.Log.d("Blammo", "cannot open DataOutputStream - " + ex.getMessage());
         result = null;
      }
      return result;
   }
   

   /**
    * Walks every installed package and returns true on the first name that matches the fixed list
    * below. Any exception, such as a null instance, is swallowed and the method returns false.
    */
   public static boolean isRooted()
   {
      try
      {
         PackageManager pm = instance.getPackageManager();
         List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
         for (int i = 0; i < apps.size(); i++)
         {
            PackageInfo p = apps.get(i);
            if (p.packageName.equals("com.noshufou.android.su") ||
                p.packageName.equals("com.noshufou.android.su.elite") ||
                p.packageName.equals("com.cih.game_cih") ||
                p.packageName.equals("com.cih.gamecih") ||
                p.packageName.equals("com.keramidas.TitaniumBackup") ||
                p.packageName.equals("com.keramidas.TitaniumBackupPro") ||
                p.packageName.equals("com.speedsoftware.rootexplorer") ||
                p.packageName.equals("com.koushikdutta.rommanager") ||
                p.packageName.equals("com.koushikdutta.rommanager.license"))
               return true;
         }
      }
      catch (Exception ignore)
      {
      }
      return false;
   }
   
   /**
    * Builds the expected main expansion path without checking that the file exists. For example,
    * version 12 and package "a.b" give "<root>/Android/obb/a.b/main.12.a.b.obb". It returns an
    * empty string when storage is not mounted or the version is zero or below.
    */
   static String getObbName (Context context, int obbVersion) {
		String expPath = "";
		final String packageName = context.getPackageName();
		boolean externalStorageAvailable;
		final String mediaStatus = Environment.getExternalStorageState();

		// check the storage status
		if (mediaStatus.equals(Environment.MEDIA_MOUNTED)) {
			externalStorageAvailable = true;
		} else {
			externalStorageAvailable = false;
		}

		if (externalStorageAvailable == false) {

		} else {

			final File sdRoot = Environment.getExternalStorageDirectory();
			final File folder = new File(sdRoot.toString() + EXP_PATH
					+ packageName);

			if (obbVersion > 0) {
				expPath = folder + File.separator + "main." + obbVersion
						+ "." + packageName + ".obb";
			} else {
				expPath = "";
			}

		}
		return expPath;
	}
   /**
    * Returns only the file name, not the full path, when exactly one file starting with "main" and
    * ending in ".obb" is present. It returns null when storage is unmounted, the folder cannot be
    * listed, or no file matches. When several files match, it deletes all of them and tries to
    * delete the folder, which only succeeds if nothing else is left in it.
    */
   static String getMainExpansionFiles(Context context) {
		String expPath = null;
		final String packageName = context.getPackageName();
		boolean externalStorageAvailable;
		final String mediaStatus = Environment.getExternalStorageState();
		
		// check the storage status
		if (mediaStatus.equals(Environment.MEDIA_MOUNTED)) {
			externalStorageAvailable = true;
		} else {
			externalStorageAvailable = false;
		}

		if (externalStorageAvailable == false) {

			return null;

		} else {

			final File sdRoot = Environment.getExternalStorageDirectory();
			final File folder = new File(sdRoot.toString() + EXP_PATH
					+ packageName);

			File[] obbFiles = folder.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
	
					return filename.startsWith("main")
							&& filename.endsWith(".obb");
				}
			});
			// listFiles returns null when the folder is missing or unreadable.
			if (obbFiles == null)
				return null;
			if (obbFiles.length == 1) {
				expPath = obbFiles[0].getName();
			} else if (obbFiles.length > 1) {
				for (File obbFile : obbFiles)
					obbFile.delete();
				folder.delete();
				expPath = null;
			} else
				return null;

		}
		return expPath;

	}
   
   
   
   public native static void refreshIAP();
   /**
    * Holds one of the PURCHASING_STATE_* codes below and starts at NONE.
    */
   public static int m_purchasingState = 0;
   public static final int PURCHASING_STATE_NONE = 0;
   public static final int PURCHASING_STATE_PURCHASE_SUCCEEDED = 1;
   public static final int PURCHASING_STATE_PURCHASE_FAILED = 2;
   public static final int PURCHASING_STATE_PURCHASE_USER_CANCELLED = 3;
   public static final int PURCHASING_STATE_NOT_IN_REGION = 4;
	
   public static void iapTick()
   {
   }
   
   public native static boolean onPurchaseResponse(boolean isSuccess, java.lang.String item_id);
	
	 /**
	  * Lowercases the product code, for example "Gold_Pack" to "gold_pack", and records it in the
	  * shared environment before requesting it as an INAPPPURCHASE. The price argument is ignored
	  * and the method always returns true; iapInterface must already exist, so onCreate must have
	  * run.
	  */
	 public boolean makePurchase(String code, int price) {
		 	iapInterface.currentSku = code.toLowerCase();
	        iapInstance.requestPurchase(iapInterface.currentSku,InAppPurchaseType.INAPPPURCHASE, null);
		    return true;
		}
	 
	 /**
	  * Delegates to the purchase plugin's owned-items query.
	  */
	 public static void restorePurchases()
	 {
		 iapInstance.queryOwnedItems();
	 }
   
	 public native static void notifyAsyncAwarded(boolean result);
	 
	 public native static boolean awardAsyncPurchase(String iapid);
	 
	 public native static void onQueryStoreItemsResponse(String[] iapids);
 
	 /**
	  * There are three outcomes: "LOCAL" when the raw resource yields no line, its first trimmed
	  * line otherwise, and "ERROR" when reading throws. The reader is closed in finally, and any
	  * exception from closing is ignored.
	  */
	 private static void setBuildTag(){
			BUILD_TAG = "LOCAL";
			InputStreamReader isr = null;
			try{
				isr = new InputStreamReader(instance.getResources().openRawResource(R.raw.build));
				final String line = readLine(isr);
				if (line != null){
					BUILD_TAG = line;
				}
			}catch(Exception e){
				Log.i("Stardom", "Failed to get build tag from file.");
				BUILD_TAG = "ERROR";
			}finally{ 
				if (isr != null){
					try{
						isr.close();
					}catch(Exception e){
						
					}
				}
			}
		}
	 
   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) {
	   Log.d(TAG, "Blammo.onCreate()");
	      super.onCreate(savedInstanceState);

	      // Assigned before anything else because the platform environments and helpers used below
	      // return or dereference it.
	      instance = this;
	      goingToDie = false;
	      m_appPaused = false;
	      gameIsShowing = false;
	      
	      // Debug logging is switched on only when a hidden marker file exists at the external
	      // storage root.
	      LoggingUtils.initLoggers(new File(Environment.getExternalStorageDirectory().toString() + "/.gludebug").exists());
	      
	      // load native libraries
	      System.loadLibrary("zamf1");
	      // The game library is loaded first; the native methods declared in this class can only
	      // be called after the library that contains them is loaded.
	      System.loadLibrary("crypto");
	      System.loadLibrary("ssl");
	         
	      mIcon = R.drawable.app_icon;  
	      // Makes the hardware volume keys adjust the music stream while this activity is in
	      // front.
	      instance.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	      
	      setBuildTag();
	      
	      AJavaToolsPlatformEnvironment platEnv = new AJavaToolsPlatformEnvironment() {
	         @Override public Activity getCurrentActivity() { return instance; }
	      };
		
	      ajtcallbacks = new BlammoAJavaToolsCallbacks();
		  // AJavaTools is set up here, before any of the AJTUtil property lookups below.
		  AJavaTools.Init(platEnv, ajtcallbacks, false);
		  
		  // May be null when the property is missing; both the notifications setup and the market
		  // switch below accept that.
		  final String ANDROID_MARKET_TYPE = AJTUtil.GetProperty("Glu-Market-Type");

		  ANotificationsManagerPlatformEnvironment notificationPlatEnv = new ANotificationsManagerPlatformEnvironment() {
	         @Override public Activity getCurrentActivity() { return instance; }
	      };
	      ANotificationManager.Init(notificationPlatEnv, false,  ANDROID_MARKET_TYPE, null, null, null, null);
		  
		  if(ANDROID_MARKET_TYPE!=null && ANDROID_MARKET_TYPE.equals("amazon"))
		  {
			  m_marketType = MARKET_TYPE_AMAZON;
		  }
		  else if(ANDROID_MARKET_TYPE!=null && ANDROID_MARKET_TYPE.equals("tstore"))
		  {
			  m_marketType = MARKET_TYPE_TSTORE;
		  }
		  else {
			  m_marketType = MARKET_TYPE_GOOGLE;
		  }

			ASocial.Init(false);
			final ASocialBlammoEnvironment asEnv = new ASocialBlammoEnvironment();
			final int PGS_CLIENTS = 3;
			PlayGameServicesGlu.Init(asEnv, asEnv, PGS_CLIENTS, false);

	        iapInterface = new BlammoIAPEnvironment(instance);
	        // The factory reads the market type with a default of "google", so a missing property
	        // selects Google here as well as in m_marketType.
	        iapInstance = AInAppPurchaseFactory.newAInAppPurchase(iapInterface, iapInterface,AJTUtil.GetProperty("Glu-Market-Type", "google"),
	                                                              AJTUtil.GetProperty("APP_PUBLIC_KEY"),
	                                                              false, null);
	        iapInstance.init();

		  	// Amazon GameCircle is set up only for the Amazon market; onPause syncs with it under
		  	// the same condition.
		  	if(m_marketType == MARKET_TYPE_AMAZON ) {
				final int AMZ_GC_FEATURES = 3;
				AmazonGameCircleGlu.Init(null, AMZ_GC_FEATURES);
			}

		  AStatsPlatformEnvironment aStatsPlatformEnv = new AStatsPlatformEnvironment() {
	         @Override public Activity getCurrentActivity() { return instance; }
	      };
	      AStats.Init(aStatsPlatformEnv, false);
	      // The second argument is true only on the first run, when the run count is at most 1.
	      AdX.init(aStatsPlatformEnv, AJTUtil.GetRunCount() <= 1, false);
	      
	      // For example, root "/sdcard", package "a.b" and file name "main.3.a.b.obb" give
	      // BLPK_SDCARD "/sdcard/Android/obb/a.b/main.3.a.b.obb".
	      BLPK_SAVE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + EXP_PATH + AJTGameInfo.GetPackageName() + "/";
	      BLPK_FILE_NAME = AJTUtil.GetProperty("OBB_MAIN_FILENAME");
	      BLPK_SDCARD = BLPK_SAVE_FOLDER + BLPK_FILE_NAME;

	      String obbDownloadPlan = AJTUtil.GetOBBDownloadPlan();
	      // Unless the plan is "old", logs one event tagged with the version code and plan: a
	      // first-time install when the run count is at most 1, and an upgrade otherwise.
	      if (!obbDownloadPlan.equals("old") )
	      {
	         if (AJTUtil.GetRunCount() <= 1)
	         {
	            android.util.Log.d(TAG, "OBB Flurry: ANDROID_OBB_FIRST_TIME_INSTALL_SUCCEEDED: " + obbDownloadPlan);
	            FlurryGlu.LogEvent("ANDROID_OBB_FIRST_TIME_INSTALL_SUCCEEDED", new String[]
	            	{ String.valueOf(AJTGameInfo.GetVersionCode()), obbDownloadPlan });
	         }
	         else
	         {
	            android.util.Log.d(TAG, "OBB Flurry: ANDROID_OBB_UPGRADE_SUCCEEDED: " + obbDownloadPlan);
	            FlurryGlu.LogEvent("ANDROID_OBB_UPGRADE_SUCCEEDED", new String[]
	        	  { String.valueOf(AJTGameInfo.GetVersionCode()), obbDownloadPlan });
	         }
	      }
	      
	      if (AJTUtil.IsDataRestored())
	      {
	         android.util.Log.d(TAG, "OBB Flurry: ANDROID_DATA_RESTORED");
	         FlurryGlu.LogEvent("ANDROID_DATA_RESTORED", new String[] { 
	        		 "value", "true" });
	      }
	      
	         AAds.Init(false, aadsPlatformEnvironment);
	         PlayHavenGlu.init(aadsPlatformEnvironment, playHavenCallbacks, 
	                 AJTUtil.GetProperty("PH_APP_TOKEN"),
	                 AJTUtil.GetProperty("PH_APP_SECRET"));
	         ChartboostGlu.init(aadsPlatformEnvironment, 
	                 AJTUtil.GetProperty("CHARTBOOST_APP_ID"),
	                 AJTUtil.GetProperty("CHARTBOOST_APP_SIG"));

	         String tjCurrencyId = AJTUtil.GetProperty("TJ_CURRENCY_ID_1");
	         String tjSecret = AJTUtil.GetProperty("TJ_SECRET_ID_1");
	         String size = "640x100";
	         TapjoyGlu.init(aadsPlatformEnvironment, tapjoyCallbacks, tjCurrencyId, tjSecret, size);

	         String adColonyAppId = AJTUtil.GetProperty("ADCOLONY_APP_ID");
	         // The zone ids and zone names are paired by index, so the gold and cash entries must
	         // be added in the same order in both lists.
	         if(adColonyAppId != null && adColonyAppId.length() > 5) {
	        	 int numZones = 2;
	        	 List<String> zoneIds = new ArrayList<String>(numZones);
	        	 zoneIds.add(AJTUtil.GetProperty("ADCOLONY_ZONEGOLD_ID"));
	        	 zoneIds.add(AJTUtil.GetProperty("ADCOLONY_ZONECASH_ID"));
	        	 List<String> zoneNames = new ArrayList<String>(numZones);
	        	 zoneNames.add("gold");
	        	 zoneNames.add("cash");
	             BlammoVideoAdsCallbacks callbacks = new BlammoVideoAdsCallbacks();
	             videoAdsManager = new AdColonyVideoManager(aadsPlatformEnvironment, callbacks,
	            		 adColonyAppId, AJTGameInfo.GetVersionName(), zoneIds, zoneNames);
	             videoAdsManager.init();
	             
	         }
	         
	         SharedPreferences sp = getSharedPreferences(TJ_PREFS, MODE_PRIVATE);
	         // Restores the counter saved by onStop; it defaults to 0 when nothing has been stored
	         // yet.
	         interruptsOccurred = sp.getInt(TJ_FA_RECORD, 0);
	         
	         String obveFenAppId = AJTUtil.GetProperty("OBVEFEN_APP_ID");
	         if(obveFenAppId != null && obveFenAppId.length() > 5) {
	        	 obveFenCallbacks = new BlammoObveFenCallbacks();
				 // getIdentifier returns 0 when no drawable named obvefen_icon exists in the
				 // package.
				 int smIconId = instance.getResources().getIdentifier("obvefen_icon", "drawable", AJTGameInfo.GetPackageName());
				 
	        	 obveFen = new ObveFenGluImpl(obveFenAppId,
	        			 aadsPlatformEnvironment, obveFenCallbacks);
	        	 obveFenPortalButton = new PortalButtonGlu(aadsPlatformEnvironment, 
	        			 smIconId,
	        			 0);
	        	 obveFen.setAutoPresentModeEnabled(true);
	         }
	         

		// prepare GLSurfaceView
	      mGLView = new BlammoOpenGLES20SurfaceView(this, mIcon);
	      mGLView.setId(424242);	
	      
	      // Set content view to GLSurfaceView so we can get events
	      setContentView(mGLView);
	      mContext = this;
	      // Keeps the screen on while this window is visible, without holding a wake lock.
	      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   }
   
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Every result is passed to the purchase plugin and then to the social plugin, whatever the
      // requestCode, before the superclass sees it.
      iapInstance.onActivityResult(instance, requestCode, resultCode, data);
      ASocial.onActivityResult(requestCode, resultCode, data);
      super.onActivityResult(requestCode, resultCode, data);
   }
   
   @Override
   public void onBackPressed() {
      // super.onBackPressed is not called, so the back key never finishes the activity here.
      ChartboostGlu.onBackPressed();
      if (obveFen != null) {
    	  obveFen.onBackPressed();
      }
   }
   
   @Override
   protected void onStart() {
      super.onStart();
      // A Chartboost session is started only for the Google market.
      if(m_marketType == MARKET_TYPE_GOOGLE) {
         ChartboostGlu.startSession();
      }
      if (obveFen != null && instance != null) {
    	  obveFen.onStart(instance);
      }
   }
   
   
   @Override
   protected void onStop() {
      // Saves the interruption counter with commit, which writes synchronously, before the plugins
      // are stopped and super.onStop runs.
      SharedPreferences sp = getSharedPreferences(TJ_PREFS, MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      editor.putInt(TJ_FA_RECORD, interruptsOccurred);
      editor.commit();
      ASocial.onStop();
      
      if (obveFen != null && instance != null) {
    	  obveFen.onStop(instance);
      }
      
      super.onStop();
   }

   
   
   /**
    * Incremented on every onPause, saved in onStop and reloaded in onCreate, so it counts across
    * launches.
    */
   public static int interruptsOccurred = 0;
   
   @Override
   protected void onPause() {   
	  interruptsOccurred++;
      m_appPaused = true;
      if (wakeLock != null)
         wakeLock.release();
      
      Log.i("BLAMMO", "GLView onPause OK");
      
      if(m_marketType == MARKET_TYPE_AMAZON)
		{
			Date timeEnd = new Date();
			java.sql.Timestamp sql = new java.sql.Timestamp(timeEnd.getTime());
			// The sync name is "SessionEnd-" followed by Timestamp.toString() of the current time,
			// in the form yyyy-mm-dd hh:mm:ss.fffffffff.
			AmazonGameCircleGlu.Sync("SessionEnd-" + sql, "AUTO_RESOLVE_TO_IGNORE");
		}
      if( obveFen != null && instance != null) {
    	  obveFen.onPause(instance);
      }
      if(videoAdsManager != null && instance != null) {
    	  videoAdsManager.onPause(instance);
      }
      if(instance != null) {
    	  PlayHavenGlu.onPause(instance);
      }
      super.onPause();
   }

   @Override
   protected void onResume() {
	   if (wakeLock != null)
	      wakeLock.acquire();
      
	  m_appPaused = false;
      AdX.onResume();
      ASocial.onResume();
      
      if( obveFen != null && instance != null) {
    	  obveFen.onResume(instance);
      }
      if(videoAdsManager != null && instance != null) {
    	  videoAdsManager.onResume(instance);
      }
      if(instance != null) {
    	  PlayHavenGlu.onResume(instance);
      }
      super.onResume();
   }
   
   @Override
   public void onWindowFocusChanged(boolean hasFocus) 
   {
      super.onWindowFocusChanged(hasFocus);
      // GL rendering follows window focus rather than onPause and onResume, so a dialog taking
      // focus pauses the view even while the activity is still resumed.
      if(hasFocus) mGLView.onResume();
      else mGLView.onPause();
   }
   
   @Override
   protected void onDestroy() 
   {
	  // Clears the statics so that a recreated activity rebuilds them. The plugins below are torn
	  // down while instance still points here, and AdX.onDestroy runs after it has been cleared.
	  USER_APID = null;
	  BUILD_TAG = null;

	  ChartboostGlu.onDestroy();
      
      if (obveFen != null) {
    	  obveFen.destroy();
      }
      if(videoAdsManager != null) {
    	  videoAdsManager.destroy();
      }

      iapInstance.destroy();

      instance = null;
      AdX.onDestroy();
      super.onDestroy();
   }

   
   public void showTapjoyBannerView() {
	   TapjoyGlu.show();
   }
   
   public void hideTapjoyBannerView() {
	   TapjoyGlu.hide();
   }

   public void setDownloadComplete(boolean b) {
     downloadComplete = b;
   }
   
   public native static void dismissPleaseWait();
   
   /**
    * Reads one character at a time until '\n' or the end of the stream, then trims, so "abc
    * \r\ndef" yields "abc". A bare "\n" yields "", while a stream that is already at its end
    * yields null.
    */
   public static String readLine(InputStreamReader stream) throws Exception
   {
    String retString = null;
     StringBuffer buffer = new StringBuffer("");
     boolean done = false; // true when we have a full line
     
     // read a byte at a time, until we get a full \n
     while(!done)
     {
         int c = stream.read();
         if(c == -1) // end of stream
         {
            done = true;
        if (!buffer.toString().equals(""))
          retString = buffer.toString().trim();
            break;
         }      
         
         char ch =  (char)c;
         if(ch == '\n') // end of line
         {
        	retString = buffer.toString().trim();
            break;
         }
         buffer.append(ch);
         
     }
       
    return retString;
   }

	private void updateResultsInUi() {
	}
}
