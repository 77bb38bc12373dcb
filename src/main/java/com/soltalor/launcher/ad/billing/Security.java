/*
 * Checks that signed purchase data came from the holder of an RSA key. verifyPurchase rejects
 * empty inputs, decodePublicKey turns a Base64 X.509 key into a PublicKey, and verifySignature
 * checks a Base64 SHA1withRSA signature over the data. A bad signature string or an unusable key
 * gives false, an invalid key spec raises IOException, and a missing algorithm becomes a
 * RuntimeException.
 */
package com.soltalor.launcher.ad.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class Security {

    /**
     * Base64.decode throws IllegalArgumentException on bad Base64; it is not caught here and
     * propagates unchecked.
     */
    public static PublicKey decodePublicKey(String encodedPublicKey) throws IOException   {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            final String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }

    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            // getBytes uses the platform default charset, so the signature matches only if the
            // data was signed as the same bytes.
            signatureAlgorithm.update(signedData.getBytes());
            return signatureAlgorithm.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException e) {
            return false;
        }
    }

    /**
     * Returns false rather than throwing when any of the three strings is null or empty.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key = Security.decodePublicKey(base64PublicKey);
        return verifySignature(key, signedData, signature);
    }

}
