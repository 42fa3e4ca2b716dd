package com.nordanix.plugins.ajavatools;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * The backup agent named in the manifest: it backs up the game's private files. A restore is what
 * AJTUtil.IsDataRestored reports at the next start.
 */
public class AJTBackup extends BackupAgentHelper {
	
	public static void DataChanged()
	{
		AJavaTools.Log("DataChanged()");
		new BackupManager(AJavaTools.getPlatformEnvironment().getCurrentActivity()).dataChanged();
	}
	
	@Override
	public void onCreate()
	{
		addHelper("files", new FileBackupHelper(this, fileList()));
	}
	
	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException
	{
		super.onRestore(data, appVersionCode, newState);
		getSharedPreferences(AJTUtil.SHAREDPREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(AJTUtil.SHAREDPREF_KEY_DATA_RESTORED, true).commit();
	}
}
