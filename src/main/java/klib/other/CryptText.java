/*
 * Encrypts and decrypts strings and byte arrays with a block cipher whose key and IV come from
 * static arrays set by init. It pads input to 16-byte blocks itself and strips that padding after
 * decryption. String results travel as lowercase hex through KUtil.bytesToHex and hexToBytes. Each
 * instance copies the static key and IV when built, so init must run before construction to take
 * effect. Empty input gives null, and encrypt and decrypt failures are printed and also give null.
 */
package klib.other;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import klib.util.KUtil;

public class CryptText {
	private static byte[] s_IvParam = "".getBytes();
	private static byte[] s_SecKey = "".getBytes();
	
	private IvParameterSpec m_IvSpec = null;
	private SecretKeySpec m_KeySpec = null;
	private Cipher m_Cipher = null;
	
	/**
	 * Each call to encrypt or decrypt re-initialises this one Cipher, so calls on one instance
	 * must not overlap.
	 */
	public CryptText() {
		this.m_IvSpec = new IvParameterSpec(s_IvParam);
		this.m_KeySpec = new SecretKeySpec(s_SecKey, new String(new byte[]{'A', 'E', 'S'}));
		try {
			this.m_Cipher = Cipher.getInstance(new String(new byte[]{'A', 'E', 'S', '/', 'C', 'B', 'C', '/', 'N', 'o', 'P', 'a', 'd', 'd', 'i', 'n', 'g'}));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void init(String iv, String key) {
		s_IvParam = iv.getBytes();
		s_SecKey = key.getBytes();
	}
	
	/**
	 * Reads two hex digits per byte and drops a trailing odd digit; "0aff" gives {10, -1}, since
	 * 255 cast to byte is -1, and a non-hex pair throws NumberFormatException.
	 */
	public static byte[] hexToBytes(String str) {
		if(str == null) {
			return null;
		} else if(str.length() < 2) {
			return null;
		}
		
		int len = str.length() / 2;
		byte[] buffer = new byte[len];
		for(int i=0 ; i<len ; i++) {
			int si = i * 2;
			buffer[i] = (byte)Integer.parseInt(str.substring(si, si + 2), 16);
		}
		
		return buffer;
	}
    
    private static String padString(String source) {
        // Always adds 1 to 16 spaces, so a 5-byte string gets 11 and a 16-byte string gets a full
        // extra 16, giving 32.
        int needPad = 16 - source.getBytes().length % 16;
        for(int i=0 ; i<needPad ; i++) source += " ";
        return source;
    }
    
    private static byte[] padByte(byte[] source) {
        int needPad = 16 - source.length % 16;
        byte[] paddedArray = new byte[source.length + needPad];
        // The new array starts zeroed, so += copies each byte; a 20-byte input becomes 32 bytes
        // ending in 12 zeros.
        for(int i=0 ; i<source.length ; i++) paddedArray[i] += source[i];
        for(int i=0 ; i<needPad ; i++) paddedArray[source.length + i] = 0x00;
        return paddedArray;
    }
	
	public String encrypt(String plainText) {
		if(plainText == null || plainText.length() == 0) return null;
		String encryptedText = null;
		try {
			byte[] bufferText;
			this.m_Cipher.init(Cipher.ENCRYPT_MODE, this.m_KeySpec, this.m_IvSpec);
			// The spaces added here are what decrypt(String) trims off again.
			bufferText = this.m_Cipher.doFinal(padString(plainText).getBytes());
			encryptedText = KUtil.bytesToHex(bufferText);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return encryptedText;
	}
	
	public String decrypt(String encryptedText) {
		if(encryptedText == null || encryptedText.length() == 0) return null;
		String plainText = null;
		try {
			this.m_Cipher.init(Cipher.DECRYPT_MODE, this.m_KeySpec, this.m_IvSpec);
			byte[] buffer = this.m_Cipher.doFinal(hexToBytes(encryptedText));
			if(buffer.length > 0) {
				// strip trailing zero padding and the space padding of encrypt(String)
				int padCount = 0;
				// Text that itself ends in spaces or zero bytes comes back without them.
				for(int i=buffer.length - 1 ; i>=0 && (buffer[i] == 0x00 || buffer[i] == ' ') ; i--) padCount ++;
				
				if(padCount > 0) {
					byte[] buffer2 = new byte[buffer.length - padCount];
					System.arraycopy(buffer, 0, buffer2, 0, buffer.length - padCount);
					buffer = buffer2;
				}
				
				plainText = new String(buffer, "UTF-8");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return plainText;
	}
    
    public byte[] encrypt(byte[] plainBuf) {
		if(plainBuf == null || plainBuf.length == 0) return null;
        
        byte[] buffer = null;
		try {
			this.m_Cipher.init(Cipher.ENCRYPT_MODE, this.m_KeySpec, this.m_IvSpec);
			buffer = this.m_Cipher.doFinal(padByte(plainBuf));
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return buffer;
    }
    
	public byte[] decrypt(byte[] encryptedBuf) {
		if(encryptedBuf == null || encryptedBuf.length == 0) return null;
		
        byte[] buffer = null;
		try {
			this.m_Cipher.init(Cipher.DECRYPT_MODE, this.m_KeySpec, this.m_IvSpec);
			buffer = this.m_Cipher.doFinal(encryptedBuf);
			if(buffer.length > 0) {
				// strip trailing zero padding
				int padCount = 0;
				for(int i=buffer.length - 1 ; i>=0 && buffer[i] == 0x00 ; i--) padCount ++;
				
				if(padCount > 0) {
					byte[] buffer2 = new byte[buffer.length - padCount];
					System.arraycopy(buffer, 0, buffer2, 0, buffer.length - padCount);
					buffer = buffer2;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return buffer;
    }
}
