/*
 * Holds two helpers: one reads a whole input stream into a byte array, and one tells whether the
 * running app is a debuggable build, caching that answer.
 */
package klib.other;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.axmol.lib.AxmolEngine;

public class Tools {
	private static final int READBUFFER = 8196;
	/**
	 * Cache for isDebug: -1 unknown, 0 debuggable, 1 not.
	 */
	private static int m_iDebugRelease = -1;
	
	public static byte[] readBufferStream(InputStream is) throws IOException {
		byte[] readBuffer = new byte[READBUFFER];
		ByteArrayOutputStream baos = new ByteArrayOutputStream(READBUFFER);
		
		int nReadLen = 0;
		// Reads 8196-byte chunks until end of stream; the input stream is left open for the
		// caller.
		while((nReadLen = is.read(readBuffer, 0, READBUFFER)) != -1) {
			baos.write(readBuffer, 0, nReadLen);
		}
		
		byte[] result = baos.toByteArray();
		baos.close();
		
		return result;
	}
    
    public static boolean isDebug() {
        if(m_iDebugRelease != -1) {
            return m_iDebugRelease == 0; // 0 : debug, 1 : release
        }
        
        Activity activity = AxmolEngine.getActivity();
        PackageManager pm = activity.getPackageManager();
        
        try {
            m_iDebugRelease = (pm.getApplicationInfo(activity.getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0 ? 1 : 0;
        } catch(Exception e) {
            // If the lookup fails the cache stays -1, so this returns false and the next call
            // tries again.
            e.printStackTrace();
        }
        
        return m_iDebugRelease == 0; // 0 : debug, 1 : release
    }
}
