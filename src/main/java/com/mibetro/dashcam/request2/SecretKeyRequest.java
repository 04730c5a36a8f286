/*
 * Runs a key exchange with the device. requestSecretKey makes a fresh 128-bit AES key and packs it
 * into a token with the user id, the capability string and a timestamp. It then RSA-encrypts that
 * token under the supplied Base64 public key and sends it. parseResponse decodes the Base64 token
 * in the reply and decrypts it with the same AES key through DeviceAesCrypt. The aesKey field
 * links the two steps, so the instance that sent the request must parse its reply, and a second
 * request replaces the key.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.SecretKeyConfirmResponse;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.common.util.DeviceAesCrypt;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class SecretKeyRequest extends BaseRequestCallback<String> {

    /**
     * Set by requestSecretKey and read in parseResponse; null before the first request.
     */
    private String aesKey;

    public SecretKeyRequest(Context context, ResponseListener<String> callback) {
        super(context, callback);
    }

    public void requestSecretKey(String publicKey, String capabilities) {
        long userId = BaseApplication.from(context).getCurrentUser().userID;
        aesKey = ByteUtil.byteToString(generateAesKey(128));
        // The token is comma-separated key=value pairs in a fixed order: user, source, aeskey, ts.
        String token = "user=" + userId + ","
                + "source=" + capabilities + ","
                + "aeskey=" + aesKey + ","
                + "ts=" + System.currentTimeMillis();
        String encryPWithPublicKey = encryptWithPublicKey(token, publicKey);
        // The capability string also selects the request variant, since only the exact value "4G"
        // passes true.
        getService().getWithCache(ApiRequests.confirmSecretKey(context, "4G".equals(capabilities), encryPWithPublicKey), this, false, false, false);
    }

    @Override
    public String parseResponse(String data) {
        if (TextUtils.isEmpty(data)) {
            // Failures return an empty string, not null: an empty body, a missing token or a
            // decryption error all yield "".
            return "";
        }
        SecretKeyConfirmResponse response = JSON.parseObject(data, SecretKeyConfirmResponse.class);
        if (response != null && !TextUtils.isEmpty(response.getToken())) {
            byte[] tokenBytes = Base64.decode(response.getToken(), Base64.NO_WRAP);
            try {
                return new String(DeviceAesCrypt.decrypt(aesKey, tokenBytes));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private byte[] generateAesKey(int keySize) {
        // If the AES generator is unavailable, the method returns ByteUtil.EMPTY_BYTES instead of
        // throwing.
        byte[] key = ByteUtil.EMPTY_BYTES;
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(keySize, new SecureRandom());
            SecretKey skey = kgen.generateKey();
            key = skey.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return key;
    }

    private String encryptWithPublicKey(String text, String publicKey) {
        try {
            byte[] tokenByte = text.getBytes();
            X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(Base64.decode(publicKey.getBytes(), Base64.NO_WRAP));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKeys = keyFactory.generatePublic(bobPubKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKeys);
            int length = tokenByte.length;
            int indexOffest = 0;
            int count = 0;
            // RSA with PKCS#1 v1.5 padding accepts at most the modulus size minus 11 bytes per
            // block, which is 117 for a 1024-bit key, so the plaintext is encrypted in chunks.
            int maxLength = 117;
            byte[] cache;
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            while (length - indexOffest > 0) {
                if (length - indexOffest > maxLength) {
                    cache = cipher.doFinal(tokenByte, indexOffest, maxLength);
                } else {
                    cache = cipher.doFinal(tokenByte, indexOffest, length - indexOffest);
                }
                // Ciphertext blocks are concatenated in chunk order, and the whole result is
                // Base64-encoded once.
                bout.write(cache, 0, cache.length);
                count++;
                // Offsets advance by whole chunks: a 250-byte token is encrypted as 117, 117 and
                // 16 bytes at offsets 0, 117 and 234, and the loop stops once the offset reaches
                // 351.
                indexOffest = count * maxLength;
            }

            byte[] encryptedData = bout.toByteArray();
            bout.close();
            return new String(Base64.encode(encryptedData, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, such as an unparsable public key, makes the method return "", and that
        // value is then sent as the encrypted token.
        return "";
    }
}
