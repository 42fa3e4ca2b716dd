/*
 * Implements the AJavaTools callback interface with empty handlers, so web view events and alert
 * dismissals are ignored.
 */
package com.nordanix.blammo;

import com.nordanix.plugins.ajavatools.AJavaToolsCallbacks;

public class BlammoAJavaToolsCallbacks implements AJavaToolsCallbacks
{
   public void onWebViewEvent(String eventId)
   {
   }

   public void onAlertDismissed(String alertName, int clickedButtonIndex)
   {
   }
}
