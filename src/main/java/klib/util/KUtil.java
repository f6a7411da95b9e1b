/*
 * Static helpers shared across the library: random values from one seeded generator, MD5 and SHA-1
 * digests as lowercase hex, hex encoding, the device's Android ID and a XOR transform of bytes
 * into a string. The digest, ID and XOR helpers print failures and return an empty string instead
 * of throwing.
 */
package klib.util;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.Random;

public class KUtil {
    /**
     * Shared by every random helper here; seeded with the current time when the class loads.
     */
    public static Random s_Random = new Random(System.currentTimeMillis());
    
    public static boolean genRandBool() { return s_Random.nextBoolean(); }
    public static int genRandInt() { return s_Random.nextInt(); }
    public static int genRandInt(int n) { return s_Random.nextInt(n); }
    /**
     * Both ends are inclusive: (3, 5) calls nextInt(3) and adds 3, giving 3, 4 or 5; n2 below n1
     * makes the bound non-positive and nextInt throws.
     */
    public static int genRandInt(int n1, int n2) { return s_Random.nextInt(n2 - n1 + 1) + n1; }
    
    public static float genRandFloat() { return s_Random.nextFloat(); }
    /**
     * nextInt gives 0 to 2147483646, which is divided by 1073741823, so the result runs from -1 up
     * to 1.
     */
    public static float genRand_Minus1_1() { return (float)s_Random.nextInt(Integer.MAX_VALUE) / (float)(Integer.MAX_VALUE / 2) - 1.0f; }
    
	private static final char[] s_HexArray = "0123456789abcdef".toCharArray();
    
    public KUtil() {}
    
    public static String genRandString(int nLength) {
        // 62 letters and digits; each character is drawn independently.
        final char[] strBasis = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        StringBuilder sb = new StringBuilder(nLength);
        
        for(int i=0 ; i<nLength ; i++) {
            sb.append(strBasis[s_Random.nextInt(strBasis.length)]);    
        }
        
        return sb.toString();
    }
    
    public static String md5(String strKey) {
        try {
            return md5(strKey.getBytes("UTF-8"));
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return "";
    }
    
    public static String md5(byte[] nmsg) {
        return digestToHex(nmsg, "MD5");
    }
    
    public static String sha1(String strKey) {
        try {
            return sha1(strKey.getBytes("UTF-8"));
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return "";
    }
    
    public static String sha1(byte[] nmsg) {
        return digestToHex(nmsg, "SHA-1");
    }
    
    /**
     * An unknown algorithm name gives an empty string; MD5 yields 32 hex characters and SHA-1
     * yields 40.
     */
    private static String digestToHex(byte[] source, String algorithm) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.reset();
            messageDigest.update(source);
            byte[] digest = messageDigest.digest();
            return bytesToHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking removes sign extension: byte -1 becomes 255 and is written "ff".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = s_HexArray[v >>> 4];
            hexChars[j * 2 + 1] = s_HexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    
    public static String getAndroidID(Context ctx) {
        try {
            String androidID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(androidID != null && androidID.length() > 0) {
                return androidID.toLowerCase();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // An absent or empty ID also returns an empty string.
        return "";
    }
    
    public static String XORCrypt(String key, byte[] msg) {
        try {
            final char[] keychar = key.toCharArray();
            StringBuilder sb = new StringBuilder(64);
            
            for(int i=0 ; i<msg.length ; i++) {
                // Key characters repeat cyclically: with a 2-character key, bytes 0, 1 and 2 use
                // key indices 0, 1 and 0; an empty key throws on the modulo and gives "".
                sb.append((char)(msg[i] ^ keychar[i % keychar.length]));
            }
            
            return sb.toString();
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return "";
    }
}
