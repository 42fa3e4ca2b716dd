/*
 * A thread that calls AJTUtil.VerifySignature when started, off the caller's thread, and keeps the
 * activity it was created with.
 */
package com.nordanix.blammo;

import com.nordanix.plugins.ajavatools.AJTUtil;

class BlammoSignatureThread extends Thread
{
   final Blammo blammo;

   BlammoSignatureThread(Blammo activity)
   {
      blammo = activity;
   }

   public void run()
   {
      AJTUtil.VerifySignature();
   }	
}
