/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lowercase hex characters.
 * generateUUIDWithMd5 runs a fresh random UUID string through the same path to produce a
 * 32-character random token.
 */
package com.quadavio.platform.hgsdk.utils.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class MD5Util {

    /**
     * 将字符串进行MD5处理并返回16进制格式的结果
     *
     * @param content 字符串
     * @return 处理后的结果
     */
    public static String md5ToHex(String content) {
        try {
            //获取摘要器 MessageDigest
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            //通过摘要器对字符串的二进制字节数组进行hash计算
            byte[] digest = messageDigest.digest(content.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                //将每个字节转化为两位16进制
                String hexString = String.format("%02x", b);
                //转化结果进行字符串拼接
                sb.append(hexString);
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when the MD5 algorithm is unavailable; the caller then gets the input text
        // back instead of a hash.
        return content;
    }

    public static String generateUUIDWithMd5() {
        return md5ToHex(UUID.randomUUID().toString());
    }

}
