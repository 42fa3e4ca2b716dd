/*
 * Shows Android alerts, an exit prompt, a licensing dialog, toasts and an indeterminate spinner on
 * the current activity, and looks up string resources by name. Almost every UI change is posted
 * with runOnUiThread, so calls from any thread take effect on the UI thread in call order.
 * ShowAlert and ShowLicensingDialog store their dialog in the shared static singleAlert, which
 * blocks further such dialogs until cleared and which the SetAlert methods and CancelAlert act on.
 * Button presses and cancels are reported through AJavaTools.getCallbacks().onAlertDismissed with
 * the caller's id and the button constant.
 */
package com.nordanix.plugins.ajavatools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Joiner;

public class AJTUI {
	
	/**
	 * The dialog from ShowAlert or ShowLicensingDialog; while non-null those methods show nothing.
	 * It is cleared by their listeners, CancelAlert and resetSingleAlert. The ShowAlert overload
	 * that takes caller listeners never clears it itself, so those listeners must call
	 * resetSingleAlert or CancelAlert, or later alerts stay blocked.
	 */
	private static AlertDialog singleAlert;
	/**
	 * Spinner added by StartIndeterminateProgress, or null when none is showing; read and written
	 * only inside UI-thread runnables.
	 */
	private static ProgressBar pb;
	
	/**
	 * Drops the reference without closing the dialog, and runs on the calling thread rather than
	 * being posted to the UI thread.
	 */
	public static void resetSingleAlert()
	{
		singleAlert = null;
	}
	
	public static void CancelAlert()
	{
		AJavaTools.Log("CancelAlert()");
		AJavaTools.getPlatformEnvironment().getCurrentActivity().runOnUiThread(new Runnable() {				
	            @Override 
	            public void run() {
	            	// The field is read and cleared before cancel() so that a new alert may be
	            	// shown at once. cancel() then fires the dialog's OnCancelListener, which for
	            	// the plain ShowAlert reports BUTTON_NEGATIVE.
	            	AlertDialog alertDialog = singleAlert;
					singleAlert = null;
	            	if(alertDialog != null)
					{
						alertDialog.cancel();
					}
	            }
	        });
	}
	
	public static String GetString(final String keyName)
	{
		return AJTUI.GetString(keyName, null);
	}
	
	/**
	 * Finds "string/keyName" in the activity's package and passes it to String.format with
	 * replacements as the arguments; a string "Hello %s" with {"world"} gives "Hello world". Any
	 * exception, including a missing resource (getIdentifier returns 0) or a bad format, is caught
	 * and keyName itself is returned, so callers always get a non-null string.
	 */
	public static String GetString(final String keyName, final String[] replacements)
	{
		AJavaTools.Log("GetString( " + keyName + ", replacement )");
		String output = null;
    	try
    	{
			String pkgName = AJavaTools.getPlatformEnvironment().getCurrentActivity().getPackageName();
	    	Resources res = AJavaTools.getPlatformEnvironment().getCurrentActivity().getApplicationContext().getResources();
	    	output = String.format(res.getString(res.getIdentifier("string/" + keyName, null, pkgName)), (Object[])replacements);
    	}
    	catch(Exception e)
    	{
    		if (AJavaTools.DEBUG) e.printStackTrace();
    		output = keyName;
    	}
    	return output;
	}
	
	/**
	 * Looks up the array by name with type "array"; if none exists, getIdentifier gives 0 and an
	 * empty array is returned. With non-empty replacements each element is formatted against the
	 * whole array, e.g. {"%s uses X", "Plain"} with {"Demo"} gives {"Demo uses X", "Plain"}, as
	 * extra arguments are ignored. Format errors are not caught here.
	 */
	public static String[] GetStringArray(final String keyName, final String[] replacements)
	{
		AJavaTools.Log("GetStringArray( " + keyName + ", replacement )");
    	String pkgName = AJavaTools.getPlatformEnvironment().getCurrentActivity().getPackageName();
    	Resources res = AJavaTools.getPlatformEnvironment().getCurrentActivity().getApplicationContext().getResources();
    	int resID = res.getIdentifier(keyName, "array", pkgName);
    	if(resID == 0) return new String[0];
    	
    	String[] input = res.getStringArray(resID);
    	if(replacements != null && replacements.length > 0)
    	{
    		int len = input.length;
    		for(int i=0; i < len; i++)
    		{
    			input[i] = String.format(input[i], (Object[])replacements);
    		}
    	}
    	return input;
	}
	
	/**
	 * Adds or clears FLAG_DIM_BEHIND on singleAlert's window, doing nothing when no alert is
	 * tracked. ShowAlert also assigns singleAlert inside a UI-thread runnable, so calling this
	 * right after ShowAlert from the same thread still reaches the new dialog.
	 */
	public static void SetAlertDimBehind(final boolean dimBehind) 
	{
		AJavaTools.Log( String.format( "SetAlertDimBehind( %s )", dimBehind ) );
		AJavaTools.getPlatformEnvironment().getCurrentActivity().runOnUiThread(new Runnable() {				
            @Override 
            public void run() {
            	final AlertDialog alertDialog = singleAlert;
            	if(alertDialog != null) {
	            	if (dimBehind)
	            	{
	            		alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	            	}
	            	else
	            	{
	            		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	            	}
            	}
            }
        });
	}
	
	/**
	 * Moves the tracked alert's window to the given gravity, with x and y as pixel offsets from
	 * the edges that gravity selects; Gravity.TOP with y 100 puts the dialog 100 pixels below the
	 * top.
	 */
	public static void SetAlertGravity(final int gravity, final int x, final int y) 
	{
		AJavaTools.Log( String.format( "SetAlertGravity( %s, %s, %s )", gravity, x, y ) );
		AJavaTools.getPlatformEnvironment().getCurrentActivity().runOnUiThread(new Runnable() {				
            @Override 
            public void run() {
            	final AlertDialog alertDialog = singleAlert;
            	if(alertDialog != null) {
	        		Window window = alertDialog.getWindow();
					// The current attributes are copied into a fresh LayoutParams so that only
					// gravity, x and y change and the dialog's size and flags stay as they were.
					WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
					wlp.copyFrom(window.getAttributes());
					wlp.gravity = gravity;
					wlp.x = x;
					wlp.y = y;
					window.setAttributes(wlp);
            	}
            }
        });
	}
	
	/**
	 * FLAG_NOT_FOCUSABLE keeps the dialog from taking input focus, so the activity behind it keeps
	 * receiving input while the alert stays visible.
	 */
	public static void SetAlertModeless(final boolean modeless) 
	{
		AJavaTools.Log( String.format( "SetAlertModeless( %s )", modeless ) );
		AJavaTools.getPlatformEnvironment().getCurrentActivity().runOnUiThread(new Runnable() {				
            @Override 
            public void run() {
            	final AlertDialog alertDialog = singleAlert;
            	if(alertDialog != null) {
	            	if (modeless)
	            	{
	            		alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	            	}
	            	else
	            	{
	            		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	            	}
            	}
            }
        });
	}
	
	/**
	 * Builds an alert whose null or empty button labels are left out, mapping button1, button2 and
	 * button3 to positive, negative and neutral. singleAlert is checked on the calling thread
	 * before posting; when an alert is already tracked the request is dropped rather than queued.
	 */
	public static void ShowAlert(final String id, final String title, final String message, final String button1, final String button2, final String button3) 
	{
		AJavaTools.Log( "ShowAlert( " + title + ", " + message + ", " + button1 + ", " + button2 + ", " + button3 + " )" );
		if(singleAlert == null)
		{
			AJavaTools.getPlatformEnvironment().getCurrentActivity().runOnUiThread(new Runnable() {				
				@Override 
				public void run() {
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the button constant: BUTTON_POSITIVE is -1, BUTTON_NEGATIVE
							// is -2, BUTTON_NEUTRAL is -3.
							AJavaTools.Log( "onAlertDismissed: " + id + "( " + which + " )" );
							AJavaTools.getCallbacks().onAlertDismissed(id, which);
							dialog.dismiss();
							// Clearing here lets the next ShowAlert or ShowLicensingDialog call go
							// through.
							singleAlert = null;
							return;
						}
					};
					DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							AJavaTools.Log( "UnitySendMessage: " + id + "( -2 )" );
							// A cancel is reported as BUTTON_NEGATIVE (-2), so to the callback it
							// looks like the second button.
							AJavaTools.getCallbacks().onAlertDismissed(id, DialogInterface.BUTTON_NEGATIVE);
							// Back presses and CancelAlert end here rather than in onClick, so
							// singleAlert must be cleared in this listener as well.
							singleAlert = null;
							return;
						}
					};
					AlertDialog alertDialog = new AlertDialog.Builder(AJavaTools.getPlatformEnvironment().getCurrentActivity()).create();
					alertDialog.setTitle(title);
					alertDialog.setMessage(message);
					alertDialog.setOnCancelListener(cancelListener);
					if(button1 != null && !button1.equals(""))
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, button1, onClickListener); 
					if(button2 != null && !button2.equals(""))
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, button2, onClickListener); 
					if(button3 != null && !button3.equals(""))
						alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, button3, onClickListener); 
					alertDialog.show(); 
					// Stored only after show(), on the UI thread, which is why the SetAlert
					// methods posted after this call find the dialog.
					singleAlert = alertDialog;
				}
			});
		}
	}
	
	/**
	 * Same layout as the other overload, but the caller's onClickListener serves every button and
	 * the cancel listener is set only when non-null. Neither listener is wrapped, so nothing here
	 * reports to the callbacks or clears singleAlert.
	 */
	public static void ShowAlert(final String id, final String title, final String message, 
			final String button1, final String button2, final String button3,
			final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener cancelListener) 
	{
		AJavaTools.Log( "ShowAlert( " + title + ", " + message + ", " + button1 + ", " + button2 + ", " + button3 + " onClickListener, onCancelListener)" );
		if(singleAlert == null)
		{
			AJavaTools.getPlatformEnvironment().getCurrentActivity().runOnUiThread(new Runnable() {				
				@Override 
				public void run() {
					AlertDialog alertDialog = new AlertDialog.Builder(AJavaTools.getPlatformEnvironment().getCurrentActivity()).create();
					alertDialog.setTitle(title);
					alertDialog.setMessage(message);
					if(cancelListener != null)
						alertDialog.setOnCancelListener(cancelListener);
					if(button1 != null && !button1.equals(""))
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, button1, onClickListener); 
					if(button2 != null && !button2.equals(""))
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, button2, onClickListener); 
					if(button3 != null && !button3.equals(""))
						alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, button3, onClickListener); 
					alertDialog.show(); 
					singleAlert = alertDialog;
				}
			});
		}
	}
	
	/**
	 * Shows an exit confirmation that is not stored in singleAlert, so it is never blocked by
	 * another alert and CancelAlert and the SetAlert methods leave it alone. Its four
	 * exit_prompt_* strings must exist in the app package: with no match getIdentifier returns 0
	 * and getString throws on the UI thread.
	 */
	public static void ShowExitPrompt(final String id)
	{
		AJavaTools.Log( "ShowExitPrompt( " + id );
		
		final String packageName = AJavaTools.getPlatformEnvironment().getCurrentActivity().getPackageName();
		final Resources resources = AJavaTools.getPlatformEnvironment().getCurrentActivity().getApplicationContext().getResources();
		
		AJavaTools.getPlatformEnvironment().getCurrentActivity().runOnUiThread(new Runnable() {
			@Override 
			public void run() {
				
				  DialogInterface.OnClickListener onClickListener = 
					new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				            // Exit finishes the activity without any callback; the other button
				            // reports through the callbacks instead.
				            if (which == DialogInterface.BUTTON_POSITIVE)
				    		{
				            	AJavaTools.getPlatformEnvironment().getCurrentActivity().finish();
				    		}
				            else
				            {
				            	// An empty or null id silences the callback, so the prompt can be
				            	// shown just for the exit choice.
				            	if(id != null && !id.equals(""))
				            	{
				            		AJavaTools.Log("onExitPromptDismissed " + id + "( " + which + " )" );
				            		AJavaTools.getCallbacks().onAlertDismissed(id, which);
				            	}
				                dialog.dismiss();
				            }

				        }
				    };
				    
				    DialogInterface.OnCancelListener cancelListener =
				    	new DialogInterface.OnCancelListener() 
				    {
						@Override
						public void onCancel(DialogInterface dialog) 
						{
							// A cancel reports BUTTON_NEGATIVE, the same value as the cancel
							// button, so the callback cannot tell them apart.
							if(id != null && !id.equals(""))
			            	{
			    				AJavaTools.Log( "onAlertDismissed: " + id + "( -2 )" );
			    				AJavaTools.getCallbacks().onAlertDismissed(id , DialogInterface.BUTTON_NEGATIVE);
			            	}
						}
					};
					
				  AlertDialog alertDialog = new AlertDialog.Builder(AJavaTools.getPlatformEnvironment().getCurrentActivity()).create();
		    	  alertDialog.setTitle(resources.getString(resources.getIdentifier("string/exit_prompt_title", null, packageName)));
		    	  alertDialog.setMessage(resources.getString(resources.getIdentifier("string/exit_prompt_message", null, packageName)));
		    	  alertDialog.setOnCancelListener(cancelListener);
		    	  alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
		    			  resources.getString(resources.getIdentifier("string/exit_prompt_button_exit", null, packageName)),
		    			  onClickListener);
		    	  alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
		    			  resources.getString(resources.getIdentifier("string/exit_prompt_button_cancel", null, packageName)),
		    			  onClickListener);
		    	  alertDialog.show();
			}	
		});
	}
	
	/**
	 * Inflates the licensing_dialog layout and fills its LicenseTextView with the
	 * amiscutils_licenses entries, each formatted with fullAppName and joined by a blank line:
	 * {"%s uses A.", "B"} with "Demo" shows "Demo uses A.", an empty line, then "B". A missing
	 * array yields empty text. The dialog is tracked in singleAlert like ShowAlert's.
	 */
	public static void ShowLicensingDialog(final String id, final String fullAppName)
	{
		AJavaTools.Log( "ShowLicensingDialog( " + id + ")");	
		final String packageName = AJavaTools.getPlatformEnvironment().getCurrentActivity().getPackageName();
		final Resources resources = AJavaTools.getPlatformEnvironment().getCurrentActivity().getApplicationContext().getResources();
		if(singleAlert == null)
		{
			AJavaTools.getPlatformEnvironment().getCurrentActivity().runOnUiThread(new Runnable() {				
				@Override 
				public void run() {
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AJavaTools.Log( "onAlertDismissed: " + id + "( " + which + " )" );
							AJavaTools.getCallbacks().onAlertDismissed(id, which);
							dialog.dismiss();
							singleAlert = null;
							return;
						}
					};
					DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							AJavaTools.Log( "onCancel: " + id + "( -2 )" );
							AJavaTools.getCallbacks().onAlertDismissed(id, DialogInterface.BUTTON_NEGATIVE);
							dialog.dismiss();
							singleAlert = null;
						}
					};
					
					AlertDialog alertDialog = new AlertDialog.Builder(AJavaTools.getPlatformEnvironment().getCurrentActivity()).create();
					LayoutInflater layoutInflater = LayoutInflater.from(AJavaTools.getPlatformEnvironment().getCurrentActivity());
					
					int dialogID = resources.getIdentifier("licensing_dialog", "layout", packageName);
					View alertDialogView = layoutInflater.inflate(dialogID, null);
					
					TextView tv = alertDialogView.findViewById(resources.getIdentifier("LicenseTextView", "id", packageName));
					String[] licenses = GetStringArray("amiscutils_licenses", new String[] {fullAppName});
					tv.setText(Joiner.on("\n\n").join(licenses));
					
					alertDialog.setTitle("Open Source Licenses");
			    	alertDialog.setView(alertDialogView);
			    	alertDialog.setOnCancelListener(cancelListener);
			    	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", onClickListener);
			    	alertDialog.show();
			    	singleAlert = alertDialog;
				}	
			});
		}
		
		
	}
	
	/**
	 * The four notification_prompt_* strings are resolved on the calling thread and handed to
	 * ShowAlert with no third button, so replies arrive as -1 for yes and -2 for no or a cancel.
	 * If an alert is already tracked, the prompt is dropped.
	 */
	public static void ShowNotificationPrompt(String id)
	{
		AJavaTools.Log("ShowNotificationPrompt( " + id + ")");	
		final String packageName = AJavaTools.getPlatformEnvironment().getCurrentActivity().getPackageName();
		final Resources resources = AJavaTools.getPlatformEnvironment().getCurrentActivity().getApplicationContext().getResources();
		AJTUI.ShowAlert(id, 
				resources.getString(resources.getIdentifier("string/notification_prompt_title", null, packageName)), 
				resources.getString(resources.getIdentifier("string/notification_prompt_message", null, packageName)), 
				resources.getString(resources.getIdentifier("string/notification_prompt_button_yes", null, packageName)), 
				resources.getString(resources.getIdentifier("string/notification_prompt_button_no", null, packageName)), 
				null);
	}
	
	public static void ShowToast(final String notification_string)
	{
		AJavaTools.Log( "ShowToast( " + notification_string + " )"); 
		// This is the only method here that checks for a null activity; with none the toast is
		// skipped without error.
		if(AJavaTools.getPlatformEnvironment().getCurrentActivity() != null)
			AJavaTools.getPlatformEnvironment().getCurrentActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					Context context = AJavaTools.getPlatformEnvironment().getCurrentActivity();
					CharSequence text = notification_string;
					int duration = Toast.LENGTH_LONG;

					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
				}
			});
	}
	
	/**
     * @param nativeGravity The Gravity for the layout containing the
     *   Indeterminate Progress Bar (e.g. 'Gravity.CENTER').
     */
	public static void StartIndeterminateProgress(final int nativeGravity)
	{
		AJavaTools.Log( "StartIndeterminateProgress( " + nativeGravity + " )"); 
		AJavaTools.getPlatformEnvironment().getCurrentActivity().runOnUiThread(new Runnable() {				
			@Override 
			public void run() {
				// Only one progress bar is kept at a time. Repeat starts are ignored until
				// StopIndeterminateProgress clears pb. pb is only used on the UI thread, so starts and
				// stops take effect in the order they were called.
				if(pb != null)
					return;
				// The spinner sits in a LinearLayout sized by AJTDeviceInfo.GetScreenWidth and
				// GetScreenHeight, so nativeGravity places it within that area. addContentView
				// lays the wrapper over the activity's existing content instead of replacing it.
				pb = new ProgressBar(AJavaTools.getPlatformEnvironment().getCurrentActivity());
				pb.setIndeterminate(true);
				final LinearLayout layout = new LinearLayout(AJavaTools.getPlatformEnvironment().getCurrentActivity());
				layout.setGravity(nativeGravity);
				layout.addView(pb);
				AJavaTools.getPlatformEnvironment().getCurrentActivity().getWindow().addContentView(
						layout, new ViewGroup.LayoutParams(
								AJTDeviceInfo.GetScreenWidth(),
								AJTDeviceInfo.GetScreenHeight()));
			}
		});
	}
	
	/**
	 * Removes the spinner from its parent on the UI thread and clears pb so
	 * StartIndeterminateProgress can add a new one; a call with no spinner showing does nothing.
	 */
	public static void StopIndeterminateProgress()
	{
		AJavaTools.Log( "StopIndeterminateProgress()"); 
		AJavaTools.getPlatformEnvironment().getCurrentActivity().runOnUiThread(new Runnable() {				
			@Override 
			public void run() {
				if(pb == null)
					return;
				try
				{
					ViewGroup vg = (ViewGroup)pb.getParent();
					if(vg != null)
						vg.removeView(AJTUI.pb);
					pb = null;
				}
				catch(Exception e){}
			}
		});
	}
}
