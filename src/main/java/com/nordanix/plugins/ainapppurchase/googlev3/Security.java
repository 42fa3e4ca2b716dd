package com.nordanix.plugins.ainapppurchase.googlev3;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Checks a purchase against the app's public key: the store signs the purchase JSON with its
 * private key (SHA1withRSA); the app holds the Base64 X.509 public key.
 */
class Security {
    private static final XLogger log = XLoggerFactory.getXLogger(Security.class);

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the key. Empty
     * input, a malformed key or signature, or a mismatch give false.
     */
    static boolean verifyPurchase(final String base64PublicKey, final String signedData,
            final String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)
                || TextUtils.isEmpty(signature)) {
            log.warn("Purchase verification failed: missing data");
            return false;
        }
        try {
            final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            final Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                log.warn("Signature verification failed");
                return false;
            }
            return true;
        }
        catch (final Exception e) {
            // Bad Base64, a key that is no RSA key, or an unreadable signature.
            log.warn("Purchase verification failed", e);
            return false;
        }
    }
}
