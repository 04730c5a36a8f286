/*
 * Wraps the JCA RSA API around Base64 strings: it generates key pairs and exports them as Base64
 * X.509 or PKCS#8 text, parses such text back into keys, encrypts and decrypts text in fixed-size
 * chunks, and signs or verifies UTF-8 text. The many public overloads only choose padding
 * (NoPadding or PKCS#1), key kind, chunk size or signature algorithm. They then funnel into
 * encryptBlocks, decryptBlocks, signWithAlgorithm or verifyWithAlgorithm. The encrypt, decrypt,
 * sign and verify methods never throw exceptions; each failure prints a stack trace and returns
 * null, or false for verification.
 */
package com.mibetro.electricscooter.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RsaUtils {

    /**
     * A 1024-bit modulus makes every RSA ciphertext block KEY_BYTES = 128 bytes long; generateKeys
     * uses this size, and the decrypt overloads without a keyBytes argument assume it, so keys of
     * another size need those overloads.
     */
    public static final int KEY_SIZE = 1024;
    /**
     * <P>
     * 加密解密的最大字节数
     * </P>
     */
    public static final int KEY_BYTES = KEY_SIZE / 8;
    public static final String ALGORITHM_RSA = "RSA";
    public static final String SIGN_ALGORITHM_SHA1 = "SHA1WithRSA";
    public static final String SIGN_ALGORITHM_SHA256 = "SHA256withRSA";
    public static final String CHARSET_UTF8 = "utf-8";
    public static final String TRANSFORMATION_NO_PADDING = "RSA/ECB/NoPadding";
    /**
     * An RSA Cipher handles one block per doFinal call, so longer data has to be chunked by the
     * caller, as encryptBlocks and decryptBlocks do.
     */
    public static final String TRANSFORMATION_PKCS1 = "RSA/ECB/PKCS1Padding";

    /**
     * Returns a fresh 1024-bit pair in the map layout that getPublicKeyString and
     * getPrivateKeyString read.
     */
    public static Map<String, Key> generateKeys() throws Exception {
        return generateKeyMap(KEY_SIZE);
    }

    /**
     * Expects the Base64, without line breaks, of a DER X.509 public key, the format
     * getPublicKeyString produces; malformed Base64 or key data throws to the caller.
     */
    public static PublicKey parsePublicKey(String key64) throws Exception {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(key64, Base64.NO_WRAP));
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(spec);
    }

    /**
     * <P>
     * 对内容进行 RSA/ECB/NoPadding 加密
     * </P>
     *
     * @param source
     *            原始数据
     * @param key
     *            密钥
     */
    public static String encryptNoPadding(String source, Key key) {
        // Plaintext is cut into 117-byte chunks, the same size as the PKCS#1 variant, and each
        // chunk becomes one 128-byte block for a 1024-bit key.
        return encryptBlocks(source, key, KEY_BYTES - 11, TRANSFORMATION_NO_PADDING);
    }

    /**
     * <P>
     * 对内容进行 RSA/ECB/PKCS1Padding 加密
     * </P>
     *
     * @param source
     *            原始数据
     * @param key
     *            密钥
     */
    public static String encryptPkcs1(String source, Key key) {
        // 117 is KEY_BYTES minus the 11 bytes PKCS#1 v1.5 padding adds to every block, the largest
        // chunk one 1024-bit block can carry.
        return encryptBlocks(source, key, KEY_BYTES - 11, TRANSFORMATION_PKCS1);
    }


    /**
     * <P>
     * 对内容进行 RSA/ECB/NoPadding 加密
     * </P>
     *
     * @param source
     *            原始数据
     * @param key64
     *            Base64字符串编码的密钥
     */
    public static String encryptNoPaddingPrivate(String source, String key64) {
        try {
            // The key-string wrappers differ only in parser and padding: each parses key64 first,
            // and a parse failure is caught here and becomes null, the same result encryptBlocks
            // gives for its own failures.
            return encryptNoPadding(source, parsePrivateKey(key64));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * <P>
     * 对内容进行 RSA/ECB/PKCS1Padding 加密
     * </P>
     *
     * @param source
     *            原始数据
     * @param key64
     *            Base64字符串编码的密钥
     */
    public static String encryptPkcs1Private(String source, String key64) {
        try {
            return encryptPkcs1(source, parsePrivateKey(key64));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * <P>
     * 对内容进行 RSA/ECB/NoPadding 加密
     * </P>
     *
     * @param source
     *            原始数据
     * @param key64
     *            Base64字符串编码的密钥
     */
    public static String encryptNoPaddingPublic(String source, String key64) {
        try {
            return encryptNoPadding(source, parsePublicKey(key64));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * <P>
     * 对内容进行 RSA/ECB/PKCS1Padding 加密
     * </P>
     *
     * @param source
     *            原始数据
     * @param key64
     *            Base64字符串编码的密钥
     */
    public static String encryptPkcs1Public(String source, String key64) {
        try {
            return encryptPkcs1(source, parsePublicKey(key64));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * <P>
     * 使用私钥对内容进行 SHA256withRSA 签名
     * </P>
     *
     * @param content
     *            原始数据
     * @param key64
     *            Base64字符串编码的密钥
     */
    public static String signSha256(String content, String key64) {
        try {
            return signWithAlgorithm(content, key64, SIGN_ALGORITHM_SHA256);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the wrappers, this passes generation errors such as an unsupported key size on to the
     * caller.
     */
    public static Map<String, Key> generateKeyMap(int keySize)
            throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        // A keySize of 0 falls back to the 1024-bit default.
        kpg.initialize(keySize == 0 ? KEY_SIZE : keySize);
        KeyPair keyPair = kpg.generateKeyPair();
        // 公钥
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        // 私钥
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        Map<String, Key> res = new HashMap<>(2);
        // The getters read these exact literal names, so renaming one side breaks the other.
        res.put("RSAPublicKey", publicKey);
        res.put("RSAPrivateKey", privateKey);
        return res;
    }

    /**
     * <P>
     * 对内容进行 RSA/ECB/NoPadding 解密
     * </P>
     *
     * @param encrypted Base64编码的密文
     * @param key64 公钥Base64字符串编码的密钥
     */
    public static String decryptNoPaddingPublic(String encrypted, String key64) {
        try {
            // Decrypts with the public key, the counterpart of the private-key encrypt overloads;
            // the ciphertext is read as 128-byte blocks, as a 1024-bit key produces.
            return decryptNoPadding(encrypted, parsePublicKey(key64));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * <P>
     * 对内容进行 RSA/ECB/PKCS1Padding 解密
     * </P>
     *
     * @param encrypted Base64编码的密文
     * @param key64 公钥Base64字符串编码的密钥
     */
    public static String decryptPkcs1Public(String encrypted, String key64) {
        try {
            return decryptPkcs1(encrypted, parsePublicKey(key64));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * <P>
     * 对内容进行 RSA/ECB/NoPadding 加密
     * </P>
     *
     * @param source 原始数据
     * @param key64 Base64字符串编码的密钥
     * @param blockSize 加密块大小
     */
    public static String encryptNoPaddingPrivate(String source, String key64, int blockSize) {
        try {
            // The caller-chosen blockSize is the plaintext chunk length; with PKCS#1 padding it
            // must not exceed the modulus length minus 11, otherwise the cipher throws and null is
            // returned.
            return encryptBlocks(source, parsePrivateKey(key64), blockSize, TRANSFORMATION_NO_PADDING);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * <P>
     * 对内容进行 RSA/ECB/PKCS1Padding 加密
     * </P>
     *
     * @param source 原始数据
     * @param key64 Base64字符串编码的密钥
     * @param blockSize 加密块大小
     */
    public static String encryptPkcs1Private(String source, String key64, int blockSize) {
        try {
            return encryptBlocks(source, parsePrivateKey(key64), blockSize, TRANSFORMATION_PKCS1);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * <P>
     * 对内容进行 RSA/ECB/NoPadding 加密
     * </P>
     *
     * @param source 原始数据
     * @param key64 Base64字符串编码的密钥
     * @param blockSize 加密块大小
     */
    public static String encryptNoPaddingPublic(String source, String key64, int blockSize) {
        try {
            return encryptBlocks(source, parsePublicKey(key64), blockSize, TRANSFORMATION_NO_PADDING);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * <P>
     * 对内容进行 RSA/ECB/PKCS1Padding 加密
     * </P>
     *
     * @param source 原始数据
     * @param key64 Base64字符串编码的密钥
     * @param blockSize 加密块大小
     */
    public static String encryptPkcs1Public(String source, String key64, int blockSize) {
        try {
            return encryptBlocks(source, parsePublicKey(key64), blockSize, TRANSFORMATION_PKCS1);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * <P>
     * 对内容进行 RSA/ECB/NoPadding 解密
     * </P>
     *
     * @param encrypted Base64编码的密文
     * @param key64 公钥Base64字符串编码的密钥
     * @param keyBytes 密钥字节数
     */
    public static String decryptNoPaddingPublic(String encrypted, String key64, int keyBytes) {
        try {
            // keyBytes must equal the modulus length in bytes (256 for a 2048-bit key), so that
            // each doFinal receives exactly one ciphertext block.
            return decryptBlocks(encrypted, parsePublicKey(key64), keyBytes, TRANSFORMATION_NO_PADDING);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * <P>
     * 对内容进行 RSA/ECB/PKCS1Padding 解密
     * </P>
     *
     * @param encrypted Base64编码的密文
     * @param key64 公钥Base64字符串编码的密钥
     * @param keyBytes 密钥字节数
     */
    public static String decryptPkcs1Public(String encrypted, String key64, int keyBytes) {
        try {
            return decryptBlocks(encrypted, parsePublicKey(key64), keyBytes, TRANSFORMATION_PKCS1);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * getEncoded of an RSA public key yields the X.509 DER form, so the result feeds straight back
     * into parsePublicKey; a map without the entry throws NullPointerException.
     */
    public static String getPublicKeyString(Map<String, Key> keyMap) throws Exception {
        // 获得map中的公钥对象 转为key对象
        Key key = keyMap.get("RSAPublicKey");
        // 编码返回字符串
        return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
    }

    /**
     * <P>
     * 使用公钥对内容进行 SHA256withRSA 验签
     * </P>
     *
     * @param source 原始数据
     * @param sign64 Base64字符串编码的签名
     * @param key64 Base64字符串编码的密钥
     */
    public static boolean verifySha256(String source, String sign64, String key64) {
        try {
            // verifyWithAlgorithm already maps every failure to false, so a malformed signature or
            // key reads the same as a signature that does not match.
            return verifyWithAlgorithm(source, sign64, key64, SIGN_ALGORITHM_SHA256);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * <P>
     * 对内容进行 RSA加密
     * </P>
     *
     * @param encrypted 原始数据
     * @param key 密钥
     * @param keyBytes 加密块大小
     */
    public static String encryptBlocks(String encrypted, Key key, int keyBytes, String algorithm) {
        try {
            // getBytes() uses the platform default charset, unlike the signing methods, which
            // always encode as UTF-8; decryptBlocks rebuilds the string with the default charset
            // as well.
            byte[] data = encrypted.getBytes();
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, key);

            int blockSize = keyBytes;// 加密块大小
            int offSet = 0;// 偏移量
            byte[] resultBytes;
            int i = 0;// 这个是记录当前是第几块
            int inputLen = data.length;// 要处理的字符串的长度
            ByteArrayOutputStream bout = new ByteArrayOutputStream();// 用来保存结果
            // 对数据分段加密
            while (inputLen - offSet > 0) {
                // With keyBytes 117, a 300-byte input is encrypted as chunks of 117, 117 and 66
                // bytes; with a 1024-bit key each yields 128 bytes, so 384 bytes go to Base64,
                // giving 512 characters.
                if (inputLen - offSet > blockSize) {
                    // 对数据分段加密
                    resultBytes = cipher.doFinal(data, offSet, blockSize);

                } else {
                    resultBytes = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                bout.write(resultBytes, 0, resultBytes.length);
                i++;
                // Offsets are recomputed from the chunk count, which equals advancing by blockSize
                // on each pass.
                offSet = i * blockSize;
            }
            byte[] byteArray = bout.toByteArray();// 得到加密后的结果
            bout.close();
            // An empty source skips the loop and returns an empty string; a null source or a
            // cipher failure is caught below and yields null.
            return Base64.encodeToString(byteArray, Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Expects Base64 of a DER PKCS#8 private key, the format getPrivateKeyString produces; invalid
     * input throws to the caller.
     */
    public static PrivateKey parsePrivateKey(String key64) throws Exception {
        // 取得私钥，第一个是秘钥内容库，第二个是秘钥生成的规范
        PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(Base64.decode(key64.getBytes(CHARSET_UTF8), Base64.NO_WRAP));
        // 指定加密方式
        KeyFactory key = KeyFactory.getInstance(ALGORITHM_RSA);
        // 生成私钥对象私钥
        return key.generatePrivate(pkcs8EncodedKeySpec);

    }

    /**
     * An RSA private key encodes as PKCS#8 DER, which parsePrivateKey reads back.
     */
    public static String getPrivateKeyString(Map<String, Key> keyMap) throws Exception {
        // 获得map中的私钥对象 转为key对象
        Key key = keyMap.get("RSAPrivateKey");
        // 编码返回字符串
        return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
    }

    /**
     * Content is always hashed as UTF-8 bytes, so the verifier must also use UTF-8 to match; the
     * signature comes back as Base64 without line breaks, or as null on any failure.
     */
    public static String signWithAlgorithm(String content, String key64, String algorithm) {
        try {
            PrivateKey key = parsePrivateKey(key64);
            // 实例化Signature
            Signature signature = Signature.getInstance(algorithm);
            // 初始化Signature
            signature.initSign(key);
            // 更新
            signature.update(content.getBytes(CHARSET_UTF8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a boxed Boolean but never null: a bad key, bad Base64 or verification error gives
     * false, the same as a mismatch.
     */
    public static Boolean verifyWithAlgorithm(String source, String sign64, String key64, String algorithm) {
        try {
            PublicKey key = parsePublicKey(key64);
            // 实例化Signature
            Signature signature = Signature.getInstance(algorithm);
            // 初始化Signature
            signature.initVerify(key);
            // 更新
            signature.update(source.getBytes(CHARSET_UTF8));
            // 验证
            return signature.verify(Base64.decode(sign64, Base64.NO_WRAP));
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static String decryptPkcs1(String encrypted, Key key) {
        // Fixes the block size at KEY_BYTES (128), so the ciphertext must come from a 1024-bit
        // key; other key sizes need the keyBytes overload.
        return decryptBlocks(encrypted, key, KEY_BYTES, TRANSFORMATION_PKCS1);
    }

    /**
     * Private-key decryption is the counterpart of encryptPkcs1Public, and it also assumes a
     * 1024-bit key.
     */
    public static String decryptPkcs1Private(String encrypted, String key64) {
        try {
            return decryptPkcs1(encrypted, parsePrivateKey(key64));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String decryptPkcs1Private(String encrypted, String key64, int keyBytes) {
        try {
            return decryptBlocks(encrypted, parsePrivateKey(key64), keyBytes, TRANSFORMATION_PKCS1);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String decryptNoPadding(String encrypted, Key key) {
        // Makes the same 128-byte assumption as decryptPkcs1, with raw RSA and no padding check.
        return decryptBlocks(encrypted, key, KEY_BYTES, TRANSFORMATION_NO_PADDING);
    }

    public static String decryptNoPaddingPrivate(String encrypted, String key64) {
        try {
            return decryptNoPadding(encrypted, parsePrivateKey(key64));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String decryptNoPaddingPrivate(String encrypted, String key64, int keyBytes) {
        try {
            return decryptBlocks(encrypted, parsePrivateKey(key64), keyBytes, TRANSFORMATION_NO_PADDING);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * <P>
     * 对内容进行 RSA 解密
     * </P>
     *
     * @param encrypted Base64编码的密文
     * @param key 密钥
     * @param keyBytes 密钥字节数
     * @param algorithm 算法
     */
    public static String decryptBlocks(String encrypted, Key key, int keyBytes, String algorithm) {
        try {
            // The decoded ciphertext is split into keyBytes-sized blocks; for example, 384 decoded
            // bytes with keyBytes 128 give three blocks, decrypted in order.
            byte[] encryptBytes = Base64.decode(encrypted, Base64.NO_WRAP);
            /** 得到Cipher对象来实现对源数据的解密 */
            Cipher cipher = Cipher.getInstance(algorithm);

            // 解密
            cipher.init(Cipher.DECRYPT_MODE, key);
            int inputLen = encryptBytes.length;
            int blockSize = keyBytes;// 块大小
            int offSet = 0;
            int i = 0;// 记录块数量
            byte[] resultBytes;
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // 对数据分段解密
            while (inputLen - offSet > 0) {
                // Each block is decrypted by its own doFinal call, so ciphertext blocks never span
                // a chunk boundary.
                if (inputLen - offSet > blockSize) {
                    resultBytes = cipher.doFinal(encryptBytes, offSet, blockSize);
                } else {
                    resultBytes = cipher.doFinal(encryptBytes, offSet, inputLen - offSet);
                }

                // 跳过开头的零字节
                int i1 = 0;
                // Leading zero bytes of each decrypted block are dropped before it is appended,
                // whatever the padding, so a block that comes back left-filled with zeros
                // contributes only the bytes after them; plaintext that starts with zero bytes
                // loses those too.
                while (i1 < resultBytes.length && resultBytes[i1] == 0) {
                    i1++;
                }
                bout.write(resultBytes, i1, resultBytes.length - i1);
                i++;
                offSet = i * blockSize;
            }
            byte[] byteArray = bout.toByteArray();// 得到解密后的数据
            bout.close();
            // new String uses the platform default charset, matching the plain getBytes() in
            // encryptBlocks; any failure, including a wrong key or bad padding, yields null.
            return new String(byteArray);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
