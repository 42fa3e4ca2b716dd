/*
 * Holds the plugin's request codes and preference file name, turns debug logging on in Init, and
 * passes activity results and lifecycle calls on to PlayGameServicesGlu. Log and LogError write
 * under the tag ASocial only while DEBUG is set, so messages sent before Init are dropped unless
 * DEBUG was set directly.
 */
package com.nordanix.plugins.asocial;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ASocial 
{
	static public final int FACEBOOK_AUTHORIZE_ACTIVITY_RESULT_CODE   = 64209 - 31544;
	static public final int RC_RESOLVE = 9001;
	static public final int RC_UNUSED = 9002;
	static public final int RC_SELECT_PLAYERS = 10000;
	static public final int RC_CHOOSE_MATCH = 10001;

	public static final String SHAREDPREF_NAME = "asocial";
	
	private static final String VERSION				= "2.5.6";
    
    public static boolean DEBUG = false;
	
    public static void Init( boolean debugBuild )
    {
		// Debug is on for a debug build, or when a .gludebug file exists at the root of external
		// storage, so a release install also logs while that file is present.
		DEBUG = debugBuild || (new File( Environment.getExternalStorageDirectory().toString()+"/.gludebug" )).exists();
    	Log( "ASocial Version: "+VERSION );
    }

	public static void Log( String logMessage )
    {
		if ( DEBUG )
		{
			Log.d("ASocial", logMessage );
		}
    }
    
	public static void LogError( String logMessage )
    {
    	if ( DEBUG )
    	{
	    	Log.e("ASocial", logMessage ); 
    	}
    }
    
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log( "onActivityResult( " + requestCode + ", " + resultCode + ", " + (data == null ? "null" : data.getAction()) + " )" );
		// Only the four Play Games request codes are forwarded; any other code, including the
		// Facebook one, is logged and then ignored.
		switch ( requestCode )
		{
			case RC_CHOOSE_MATCH:
			case RC_SELECT_PLAYERS:
			case RC_RESOLVE:
			case RC_UNUSED:
				PlayGameServicesGlu.onActivityResult( requestCode, resultCode, data );
				break;
		}
	}
    
	public static void onStart()
	{
		Log( "ASocial.onStart()" );
	}
	
	public static void onResume()
	{
		Log( "ASocial.onResume()" );
		
		PlayGameServicesGlu.onResume();
	}
	
	public static void onStop()
	{
		Log( "ASocial.onStop()" );
		PlayGameServicesGlu.onStop();
	}

}
