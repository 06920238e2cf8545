/*
 * Checks SHA256withRSA signatures against an RSA public key given as Base64-encoded X.509 key
 * bytes. Call getPublicKey first to build the key. It logs any decoding failure and returns null,
 * and verifySignature treats that null, or any exception during verification, as a failed check.
 */
package com.quadavio.platform.hgsdk.utils.security;

import android.util.Base64;

import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class RSAUtils {

    public static PublicKey getPublicKey(String base64PublicKey) {
        PublicKey publicKey = null;
        try {
            // Base64转码
            byte[] buffer = Base64.decode(base64PublicKey, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (Throwable e) {
            ULog.e("RSAUtils", "getPublicKey exception",e);
        }
        return publicKey;
    }

    public static boolean verifySignature(String data, String signatureBase64, PublicKey publicKey) {
        if (publicKey == null) {
            return false;
        }

        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            // Only the signature is Base64-decoded. The data is checked over its UTF-8 bytes, so
            // the signer must have signed the same UTF-8 encoding.
            byte[] signatureBytes = Base64.decode(signatureBase64, Base64.DEFAULT);
            return signature.verify(signatureBytes);
        } catch (Exception e) {
            ULog.e("Signature","Verification failed",e);
        }
        return false;
    }

}
