/*
 * Reads single values from an AES-encrypted Java properties file, preferring a file on disk and
 * falling back to the app's raw/properties resource. Every getProperty call reopens, decrypts and
 * parses the whole file. Nothing is cached, so a replaced disk file is seen on the next call. Any
 * failure to open, decrypt or parse yields null, the same result as an absent key.
 */
package com.nordanix.plugins.ainapppurchase.common;

import android.content.Context;
import android.content.res.Resources;

import com.nordanix.plugins.ainapppurchase.PropertiesReader;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class PropertiesHelper implements PropertiesReader {
  private final File dynamicPropertiesPath;
  private final Context context;

  private final XLogger log = XLoggerFactory.getXLogger(getClass());

  public PropertiesHelper(Context context, File dynamicPropertiesPath) {
    this.context = context;
    this.dynamicPropertiesPath = dynamicPropertiesPath;
  }

  /**
   * Lets the finally block close streams that may never have been opened; a failure to close is
   * only logged.
   */
  private void close(Closeable c) {
    if (c == null)
      return;
    
    try {
      c.close();
    }
    catch (IOException e) {
      log.warn("Failed to close", e);
    }
  }

  private InputStream openPropertiesFile() throws IOException {
    InputStream input;
    // The disk file wins whenever it exists; a null path goes straight to the bundled resource.
    if (dynamicPropertiesPath != null && dynamicPropertiesPath.exists())
      input = new FileInputStream(dynamicPropertiesPath);
    else {
      Resources res = context.getResources();
      // getIdentifier returns 0 when no such resource exists, and openRawResource then throws
      // Resources.NotFoundException, which getProperty turns into null.
      input = res.openRawResource(res.getIdentifier("raw/properties", null, context.getPackageName()));
    }

    return input;
  }

  @Override
  public String getProperty(String key) {
    Properties prop = new Properties();
    InputStream rawInput = null;
    InputStream input = null;
    // Placeholder for the 16-byte AES key of the encrypted properties file
    byte[] KEY = new byte[16];
    try {
      rawInput = openPropertiesFile();

      Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
      // CBC needs a 16-byte IV, matching the AES block size; the same fixed IV is used for every
      // read, and PKCS5 padding is removed at the end of the decrypted data.
      c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
          new IvParameterSpec(new byte[] {
              (byte) 0xFB, 0x31, 0x04, (byte) 0xBF, (byte) 0xC8, (byte) 0xDB, 
              0x4D, (byte) 0xDB, (byte) 0xBB, (byte) 0xCE, 0x2C, 0x38, 
              (byte) 0xE7, (byte) 0x80, (byte) 0xD6, 0x7E }));
      // Decryption happens as Properties.load reads from this stream, not all at once here.
      input = new CipherInputStream(rawInput, c);

      prop.load(input);
    }
    catch (Resources.NotFoundException e) {
      // A missing properties file is not reported
      return null;
    }
    catch (FileNotFoundException e) {
      // A missing disk file is also not reported, unlike the read and cipher errors below, which
      // are logged.
      return null;
    }
    catch (IOException e) {
      log.warn("Failed to load properties", e);
      return null;
    }
    catch (GeneralSecurityException e) {
      log.warn("Failed to load properties", e);
      return null;
    }
    finally {
      // The cipher stream is closed before the raw stream it wraps; either may still be null if
      // opening failed.
      close(input);
      close(rawInput);
    }

    return prop.getProperty(key);
  }

}
