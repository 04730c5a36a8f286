/*
 * Encrypts and decrypts strings with AES, taking the key as Base64 text and carrying the
 * ciphertext as Base64 text. Both methods decode the key and wrap it in a SecretKeySpec. They then
 * run a Cipher made from the bare "AES" name, so the provider's default mode and padding apply. On
 * any exception they print the stack trace and return null.
 */
package com.meldenix.socket.crypto;

import android.util.Base64;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    private static String ALGORITHM = "AES";
    private static String CHARSET = "UTF-8";
    
    /**
     * 
     * @param content 用AES加密过的内容的BASE64编码格式
     * @param decryptKey BASE64编码格式原始key
     * @return String
     */
    public static String decrypt(String content, String decryptKey) {
    	try {
	    	// Flag 0 is Base64.DEFAULT. A malformed key string throws IllegalArgumentException,
	    	// which the catch below turns into a null return.
	    	byte[] keyBytes = Base64.decode(decryptKey, 0);

	    	SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, ALGORITHM);
	    	Cipher cipher = null;
			cipher = Cipher.getInstance(ALGORITHM);// 创建密码器
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);// 初始化
			
			byte[] contentBytes = Base64.decode(content, 0);

			byte[] result = cipher.doFinal(contentBytes);
			
			// The bytes are decoded with the platform default charset, while encrypt encodes with
			// CHARSET.
			return new String(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return null;
    }

    /**
     *
     * @param content 需要加密内容
     * @param encryptKey 加密原始key
     * @return 用AES加密过的内容的BASE64编码格式
     */
    public static String encrypt(String content, String encryptKey){
    	try {
	    	byte[] keyBytes = Base64.decode(encryptKey, 0);

	    	SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, ALGORITHM);
	    	
    	 	Cipher cipher = Cipher.getInstance(ALGORITHM);// 创建密码器
            // Plaintext bytes are taken as UTF-8 through CHARSET.
            byte[] byte_encode = content.getBytes(CHARSET);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);// 初始化
            // URL_SAFE writes '-' and '_' in place of '+' and '/'. Without NO_WRAP the encoder
            // also inserts a line break every 76 output characters and a trailing newline, which
            // the pattern below strips.
            String AES_encode = Base64.encodeToString(cipher.doFinal(byte_encode),
                    Base64.URL_SAFE);
            
            // 将加密后的数据转换为字符串
            // 返回字符串
            
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(AES_encode);
            return m.replaceAll("");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }

}
