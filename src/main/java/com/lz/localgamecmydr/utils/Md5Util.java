/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or an empty
 * string if the MD5 algorithm cannot be obtained.
 */
package com.lz.localgamecmydr.utils;

import java.security.MessageDigest;

public class Md5Util {
    public static String MD5(String key) {
        //初始化加密数据对象
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        //将key转换为byte字符数组
        char[] temp = key.toCharArray();
        byte[] bytes = new byte[temp.length];
        // Each char keeps only its low 8 bits; for ASCII text this equals the UTF-8 bytes.
        for (int i = 0; i < temp.length; i++)
            bytes[i] = (byte) temp[i];
        //将字符数组传入数据对象
        byte[] md = digest.digest(bytes);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < md.length; i++) {
            int val = md[i] & 0xff;
            // Bytes below 16 get a leading zero so every byte takes two hex digits, e.g. 0x0a
            // becomes "0a", not "a".
            if (val < 16)
                sb.append("0");
            sb.append(Integer.toHexString(val));
        }
        return sb.toString();
    }
}
