// Stand-in for the SDK maker's RSA helper (com.brplug.encrypt.BRRSA): decrypts text that the holder of
// the private key encrypted, with the public key given (java.security, RSA/ECB/PKCS1Padding).
package com.brplug.encrypt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class BRRSA {

    private final RSAPublicKey publicKey;

    /** @param publicKey Base64 of the X.509 encoded public key */
    public BRRSA(String publicKey) {
        try {
            byte[] encoded = Base64.getMimeDecoder().decode(publicKey);
            this.publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad RSA public key", e);
        }
    }

    /** Decrypts Base64 text block by block (one key size each; no block, no text); throws when it is not such text. */
    public String decryptByPublic(String text) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(text);
        int block = (publicKey.getModulus().bitLength() + 7) / 8;
        if (data.length % block != 0) {
            throw new IllegalBlockSizeException("Encrypted data must be a multiple of " + block + " bytes");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, block));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
